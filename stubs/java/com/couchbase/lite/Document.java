// Stand-in for Couchbase Lite 2.x (com.couchbase.lite), which is not served: a stored document
// (its id and a copy of its properties).
package com.couchbase.lite;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Document {
    final String id;
    final Map<String, Object> properties;

    Document(String id, Map<String, Object> properties) {
        this.id = id != null ? id : "-" + UUID.randomUUID();
        this.properties = new LinkedHashMap<>(properties);
    }

    public String getId() {
        return id;
    }

    /** The number under key, or 0 when it is missing or not a number. */
    public int getInt(String key) {
        Object value = properties.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public Map<String, Object> toMap() {
        return Database.read(serialize());
    }

    public MutableDocument toMutable() {
        return new MutableDocument(id, toMap());
    }

    private byte[] serialize() {
        try {
            return Database.MAPPER.writeValueAsBytes(properties);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
