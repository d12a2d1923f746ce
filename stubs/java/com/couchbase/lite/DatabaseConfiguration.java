// Stand-in for Couchbase Lite 2.x (com.couchbase.lite), which is not served: where databases live.
package com.couchbase.lite;

import android.content.Context;

public class DatabaseConfiguration {
    private String directory;

    public DatabaseConfiguration(Context context) {
        directory = context.getFilesDir().getAbsolutePath();
    }

    public DatabaseConfiguration setDirectory(String directory) {
        this.directory = directory;
        return this;
    }

    public String getDirectory() {
        return directory;
    }
}
