// Stand-in for Couchbase Lite 2.x (com.couchbase.lite), which is not served: the database a query reads.
package com.couchbase.lite;

public final class DataSource {
    final Database database;

    private DataSource(Database database) {
        this.database = database;
    }

    public static DataSource database(Database database) {
        return new DataSource(database);
    }
}
