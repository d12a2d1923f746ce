/*
 * Works out the name and download address of a city database and checks whether that database is
 * already on the device. The staging base URL is a static field shared by every instance. It is
 * read from the default shared preferences and reused until it is empty or a reload is forced.
 */
package com.prilario.guides.app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

public class DbDownloader {

    private Context context;
    private Downloader downloader;
    private SharedPreferences preferences;
    static String stagingUrl = "";
    /**
     * When true, the next URL build rereads preferences once and then clears the flag.
     */
    static boolean forceUrlReload;


    /**
     * Download state of a city database.
     */
    public enum DbDownloadState {
        CITY_DB_ALREADY_DOWNLOADED(0), CITY_DB_DOWNLOAD_SUCCESS(1), CITY_DB_DOWNLOAD_FAIL(2), CITY_DB_DOWNLOADING(3);

        private final int download_state;

        DbDownloadState(int i) {
            download_state = i;
        }
    }

    public DbDownloader(Context context, Downloader downloader) {
        this.context = context;
        this.downloader = downloader;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    protected String dbFileName(String cityId) {
        return cityId + ".db";
    }

    /**
     * Leaves the current base unchanged unless the staging toggle is on and the stored URL is
     * non-empty.
     */
    public void loadStagingUrl() {
        Boolean useStaging = preferences.getBoolean("pref:use_staging_db", false);
        if (useStaging) {
            String value = preferences.getString("pref:staging_database_url", "");
            if (!value.isEmpty()) {
                DbDownloader.stagingUrl = value;
            }
        }
    }


    /**
     * For dbName city.db this returns the base URL followed by v1/city.db.zip.
     */
    private String buildDownloadUrl(String dbName) {
        if (!stagingUrl.isEmpty() && !forceUrlReload) {
            return stagingUrl + "v1/" + dbName + ".zip";
        }
        forceUrlReload = false;
        this.loadStagingUrl();
        return stagingUrl + "v1/" + dbName + ".zip";
    }


    private boolean isDbNotDownloaded(String cityId, String dbName) throws Exception {
        File dbFile = null;
        try {
            dbFile = context.getDatabasePath(dbName);
        } catch (Exception e) {
            throw e;
        }
        // True when no file exists at the app's database path for that name.
        return dbFile.exists() ? false : true;
    }

}
