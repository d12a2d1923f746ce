// Stand-in for Couchbase Lite 2.x (com.couchbase.lite), which is not served: what a query returns
// (all(): each row holds the whole document under the data source's database name).
package com.couchbase.lite;

public final class SelectResult {
    private SelectResult() {
    }

    public static SelectResult all() {
        return new SelectResult();
    }
}
