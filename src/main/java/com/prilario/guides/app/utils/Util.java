/*
 * Shows or hides the soft keyboard through the input method service.
 */
package com.prilario.guides.app.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class Util {

    public static void showKeyboard(Activity activity, View view, boolean forced) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forced shows the keyboard even without an explicit user request; implicit leaves that to
        // the system.
        imm.showSoftInput(view, forced ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window for anything to
        // hide.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
