// Stand-in for Couchbase Lite 2.x (com.couchbase.lite), which is not served: starts a query.
package com.couchbase.lite;

public final class QueryBuilder {
    private QueryBuilder() {
    }

    public static Select select(SelectResult... results) {
        return new Select();
    }
}
