// Stand-in for Couchbase Lite 2.x (com.couchbase.lite), which is not served: SELECT, awaiting FROM.
package com.couchbase.lite;

public final class Select {
    Select() {
    }

    public From from(DataSource dataSource) {
        return new From(dataSource.database, null);
    }
}
