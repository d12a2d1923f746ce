/*
 * Gives a current time anchored to a stored server timestamp rather than the device's wall clock.
 * It stores the server date together with the elapsedRealtime at that moment, and adds the
 * monotonic time elapsed since then. initServerDate must run before getDate.
 */
package com.prilario.guides.app.utils;

import android.os.SystemClock;

import com.prilario.guides.app.TipApplication;

import java.util.Date;

public class SecureDate {

    private static final SecureDate INSTANCE = new SecureDate();

    private long mElapsedRealtime;
    private long mLastElapsed;
    private long mLastServerDate;
    private SecurePreferences securePreferences;


    public static SecureDate getInstance() {
        return INSTANCE;
    }

    public Date getDate() {
        // Example: stored date 1,000,000 and elapse 5,000, with elapsedRealtime now 8,000, gives
        // 1,003,000. Before initServerDate runs, both fields are 0.
        return new Date(mLastServerDate + SystemClock.elapsedRealtime() - mLastElapsed);
    }

    public void initServerDate() {
        securePreferences = TipApplication.getTipApplication().getSecurePreferences();
        if (securePreferences.containsKey("date")) {
            mLastServerDate = Long.parseLong(securePreferences.getString("date"));
            mLastElapsed = Long.parseLong(securePreferences.getString("elapse"));
        } else {
            mLastServerDate = new Date().getTime();
            mLastElapsed = SystemClock.elapsedRealtime();
        }
    }

    /**
     * The date string must be a millisecond count readable by Long.parseLong, or the reload below
     * throws NumberFormatException.
     */
    public void storeServerDate(String date) {
        securePreferences = TipApplication.getTipApplication().getSecurePreferences();
        securePreferences.put("date", date);
        securePreferences.put("elapse", String.valueOf(SystemClock.elapsedRealtime()));
        // Reloading from preferences puts the new anchor into effect for the next getDate call.
        initServerDate();
    }
}
