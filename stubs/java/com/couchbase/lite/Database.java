// Stand-in for Couchbase Lite 2.x (com.couchbase.lite), which is not served: a document store kept
// in <directory>/<name>.cblite2/, one JSON file per document ({"seq": n, "body": {...}}). Every
// Database object of one name and directory shares one in-memory copy (kept in save order),
// written through to the files on each change.
package com.couchbase.lite;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Database {
    static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Map<String, Map<String, Object[]>> STORES = new HashMap<>();

    private final String name;
    private final File dir;

    public Database(String name, DatabaseConfiguration config) throws CouchbaseLiteException {
        this.name = name;
        File d = new File(config.getDirectory(), name + ".cblite2");
        try {
            d = d.getCanonicalFile();
        } catch (IOException e) {
            d = d.getAbsoluteFile();
        }
        this.dir = d;
        synchronized (STORES) {
            store();
        }
    }

    public String getName() {
        return name;
    }

    public void save(MutableDocument document) throws CouchbaseLiteException {
        synchronized (STORES) {
            Map<String, Object[]> docs = store();
            Object[] old = docs.get(document.getId());
            // An update keeps the document's first sequence, so save order means order of first
            // save; in Couchbase Lite each change gets a new sequence.
            long seq = old != null ? (Long) old[0] : maxSeq(docs) + 1;
            try {
                byte[] body = MAPPER.writeValueAsBytes(document.properties);
                Map<String, Object> file = new LinkedHashMap<>();
                file.put("seq", seq);
                file.put("body", document.properties);
                MAPPER.writeValue(fileOf(document.getId()), file);
                docs.put(document.getId(), new Object[]{seq, body});
            } catch (IOException e) {
                throw new CouchbaseLiteException("Cannot save document " + document.getId(), e);
            }
        }
    }

    public void delete(Document document) throws CouchbaseLiteException {
        synchronized (STORES) {
            // The entry and its file are simply removed, leaving no tombstone, unlike Couchbase
            // Lite, which keeps one for a deleted document.
            store().remove(document.getId());
            File f = fileOf(document.getId());
            if (f.exists() && !f.delete()) {
                throw new CouchbaseLiteException("Cannot delete document " + document.getId());
            }
        }
    }

    /** The stored document, or null when there is none with this id. */
    public Document getDocument(String id) {
        synchronized (STORES) {
            Object[] entry = store().get(id);
            return entry == null ? null : new Document(id, read((byte[]) entry[1]));
        }
    }

    /** Deletes the whole database: its documents and its folder. */
    public void delete() throws CouchbaseLiteException {
        synchronized (STORES) {
            STORES.remove(dir.getPath());
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            if (dir.exists() && !dir.delete()) {
                throw new CouchbaseLiteException("Cannot delete database " + name);
            }
        }
    }

    /** Every document's properties, in save order (read by Query). */
    List<Map<String, Object>> allDocuments() {
        synchronized (STORES) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object[] entry : store().values()) {
                list.add(read((byte[]) entry[1]));
            }
            return list;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> read(byte[] json) {
        try {
            return MAPPER.readValue(json, LinkedHashMap.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private File fileOf(String id) {
        return new File(dir, URLEncoder.encode(id, StandardCharsets.UTF_8) + ".json");
    }

    private static long maxSeq(Map<String, Object[]> docs) {
        long max = 0;
        for (Object[] entry : docs.values()) {
            max = Math.max(max, (Long) entry[0]);
        }
        return max;
    }

    /** The shared copy for this folder, read from the files the first time (caller holds STORES). */
    @SuppressWarnings("unchecked")
    private Map<String, Object[]> store() {
        Map<String, Object[]> docs = STORES.get(dir.getPath());
        if (docs != null) {
            return docs;
        }
        dir.mkdirs();
        TreeMap<Long, Object[]> bySeq = new TreeMap<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                try {
                    Map<String, Object> file = MAPPER.readValue(f, Map.class);
                    String id = URLDecoder.decode(f.getName().substring(0, f.getName().length() - 5), StandardCharsets.UTF_8);
                    long seq = ((Number) file.get("seq")).longValue();
                    bySeq.put(seq, new Object[]{id, seq, MAPPER.writeValueAsBytes(file.get("body"))});
                } catch (IOException | RuntimeException e) {
                    // not a document file
                }
            }
        }
        docs = new LinkedHashMap<>();
        for (Object[] e : bySeq.values()) {
            docs.put((String) e[0], new Object[]{e[1], e[2]});
        }
        STORES.put(dir.getPath(), docs);
        return docs;
    }
}
