/*
 * Opens five Couchbase Lite databases (cities, options, provinces, categories and transports) in
 * one private app directory, and holds them on a shared instance created on first request. The
 * constructor stores the configuration in a static field. getDatabaseByName reuses that field to
 * open any other database by name in the same directory, so a manager must be constructed before
 * that method is called.
 */
package com.prilario.guides.app.database;

import android.content.Context;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseConfiguration;

import java.io.File;

public class DatabaseManager {
    private static final String CITIES_DATABASE_NAME = "cities";
    private static final String OPTIONS_DATABASE_NAME = "options";
    private static final String PROVINCES_DATABASE_NAME = "provinces";
    private static final String CATEGORIES_DATABASE_NAME = "categories";
    private static final String TRANSPORTS_DATABASE_NAME = "transports";

    private static DatabaseManager instance = null;
    /**
     * Shared by every instance and by the static lookup, and null until a constructor has run.
     */
    private static DatabaseConfiguration config = null;

    public Database citiesDatabase;
    public Database optionsDatabase;
    public Database provinceDatabase;
    public Database categoriesDatabase;
    public Database transportsDatabase;

    public DatabaseManager(Context context) {
        try {
            config = new DatabaseConfiguration(context);
            // getDir returns the private "CBL" folder and creates it if it is not there yet.
            File dbDir = context.getDir("CBL", Context.MODE_PRIVATE);
            config.setDirectory(dbDir.toString());
            citiesDatabase = new Database(CITIES_DATABASE_NAME, config);
            optionsDatabase = new Database(OPTIONS_DATABASE_NAME, config);
            categoriesDatabase = new Database(CATEGORIES_DATABASE_NAME, config);
            provinceDatabase = new Database(PROVINCES_DATABASE_NAME, config);
            transportsDatabase = new Database(TRANSPORTS_DATABASE_NAME, config);
        } catch (CouchbaseLiteException e) {
            // If one open fails, the databases after it in this order stay null, yet construction
            // still completes.
            e.printStackTrace();
        }
    }

    public static Database getDatabaseByName(String name) {
        try {
            return new Database(name, config);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        // Reached only when opening the named database threw.
        return null;
    }

    public static DatabaseManager getSharedInstance(Context mContext) {
        if (instance == null) {
            instance = new DatabaseManager(mContext);
        }
        return instance;
    }

}
