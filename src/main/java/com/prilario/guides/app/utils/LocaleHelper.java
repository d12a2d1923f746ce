package com.prilario.guides.app.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Gives a context the app's language, and tells LanguageHelper whether it is written right to left.
 */
public class LocaleHelper {

    public static Context onAttach(Context context, String defaultLanguage) {
        Locale locale = new Locale(defaultLanguage);
        LanguageHelper.setLocale(locale, TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }
}
