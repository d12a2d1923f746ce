// Stand-in for Couchbase Lite 2.x (com.couchbase.lite), which is not served: a document's
// properties as a query result gives them.
package com.couchbase.lite;

import java.util.Map;

public class Dictionary {
    private final Map<String, Object> map;

    Dictionary(Map<String, Object> map) {
        this.map = map;
    }

    /** Numbers come back as Integer/Long/Double, objects as Map, arrays as List. */
    public Map<String, Object> toMap() {
        return map;
    }
}
