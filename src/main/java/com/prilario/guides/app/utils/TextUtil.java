package com.prilario.guides.app.utils;

import android.util.Patterns;

/**
 * Null-safe string checks.
 */
public class TextUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * True for an Iranian mobile number (09 and nine digits) or an e-mail address.
     */
    public static boolean isMobileEmailValid(String text) {
        return text != null && (text.matches("09\\d{9}") || Patterns.EMAIL_ADDRESS.matcher(text).matches());
    }
}
