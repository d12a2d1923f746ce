package com.prilario.guides.app.utils;

import java.util.Locale;

public class LanguageHelper {

    static Locale locale = null;

    static boolean isRTL = false;

    /**
     * Stores both values as given. isRTL() returns the stored flag and does not derive it from the
     * locale.
     */
    public static void setLocale(Locale locale, boolean isRTL) {
        LanguageHelper.locale = locale;
        LanguageHelper.isRTL = isRTL;
    }

    public static boolean isRTL() {
        return isRTL;
    }

    /**
     * The display name is rendered in the locale's own language, so its first letter shows the
     * locale's script direction.
     */
    public static boolean isRTL(Locale locale) {
        final int directionality = Character.getDirectionality(locale.getDisplayName(locale)
                .charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }
}
