/*
 * Static wrappers that write debug and error messages to the platform log. They use the fixed tag
 * below unless the caller passes its own tag.
 */
package com.prilario.guides.app.utils;

import android.util.Log;

/**
 * Static logging helpers over android.util.Log.
 */
public class LoggerFactory {
    private static final String TAG = "TipApp";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    /**
     * Another name for e, logging under the default tag.
     */
    public static void error(String message) {
        e(message);
    }

    public static void logStackTrace(Exception e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }
}
