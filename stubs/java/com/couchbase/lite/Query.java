// Stand-in for Couchbase Lite 2.x (com.couchbase.lite), which is not served: a query to run.
package com.couchbase.lite;

public interface Query {
    ResultSet execute() throws CouchbaseLiteException;
}
