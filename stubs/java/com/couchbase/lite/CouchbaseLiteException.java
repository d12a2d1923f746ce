// Stand-in for Couchbase Lite 2.x (com.couchbase.lite), which is not served: the error its calls throw.
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {
    public CouchbaseLiteException(String message) {
        super(message);
    }

    public CouchbaseLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
