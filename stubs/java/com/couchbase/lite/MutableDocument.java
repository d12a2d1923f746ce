// Stand-in for Couchbase Lite 2.x (com.couchbase.lite), which is not served: a document to save.
package com.couchbase.lite;

import java.util.Map;

public class MutableDocument extends Document {
    /** A new document with a generated id. */
    public MutableDocument(Map<String, Object> data) {
        super(null, data);
    }

    public MutableDocument(String id, Map<String, Object> data) {
        super(id, data);
    }

    public MutableDocument setInt(String key, int value) {
        properties.put(key, value);
        return this;
    }
}
