// Stand-in for Couchbase Lite 2.x (com.couchbase.lite), which is not served: one query row; with
// SelectResult.all() the document sits under its database's name.
package com.couchbase.lite;

import java.util.Map;

public final class Result {
    private final String databaseName;
    private final Map<String, Object> document;

    Result(String databaseName, Map<String, Object> document) {
        this.databaseName = databaseName;
        this.document = document;
    }

    /** The document when key is the database name, else null. */
    public Dictionary getDictionary(String key) {
        return databaseName.equals(key) ? new Dictionary(document) : null;
    }
}
