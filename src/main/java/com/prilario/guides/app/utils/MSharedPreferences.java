package com.prilario.guides.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilario.guides.app.TipApplication;

/**
 * Plain app preferences (flags, FCM tokens, cities version) in one private file. The secure store
 * it hands out is the application's own, so both access paths see the same values.
 */
public class MSharedPreferences {
    private static MSharedPreferences instance;
    private final Context context;
    private final SharedPreferences preferences;

    private MSharedPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    // One instance per application object.
    public static synchronized MSharedPreferences getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MSharedPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public SecurePreferences getSecurePreferences() {
        return TipApplication.getTipApplication().getSecurePreferences();
    }
}
