package com.prilario.guides.app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

public class MapIconsManager {
    public static final String ROOT = "fonts/";
    public static final String MAPICONSREGULAR = ROOT + "map_icons.ttf";

    /**
     * Null until loadFont runs; both styling methods apply whatever is stored here at call time.
     */
    public static Typeface sTypefaceRegular;

    /**
     * Loads the map icon font into memory.
     *
     * @param context Application context.
     */
    public static void loadFont(Context context) {
        // Call this before setFont or markAsIconContainer, since both read the stored typeface.
        sTypefaceRegular = Typeface.createFromAsset(context.getAssets(), MAPICONSREGULAR);
    }

    /**
     * Applies the map icon font to the view.
     *
     * @param view View.
     */

    public static void setFont(View view) {
        final Typeface tfs = sTypefaceRegular;
        // EditText and Button are TextView subclasses, so the first test alone decides. Other view
        // types are left untouched.
        if (view instanceof TextView ||
                view instanceof EditText ||
                view instanceof Button) {
            ((TextView) view).setTypeface(tfs);
        } else if (view instanceof TextInputLayout) {
            ((TextInputLayout) view).setTypeface(tfs);
            ((TextInputLayout) view).getEditText().setTypeface(tfs);
        }
    }

    /**
     * Recursively iterates the view and its children and applies the map icon typeface.
     *
     * @param iconContainer Container view.
     * @param regular       Passed on to the children; otherwise unused.
     */
    public static void markAsIconContainer(View iconContainer, boolean regular) {
        final Typeface tfs = sTypefaceRegular;
        // Containers are walked depth first. Only TextViews, including EditText and Button,
        // receive the typeface; other leaf views are skipped.
        if (iconContainer instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) iconContainer;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                markAsIconContainer(child, regular);

            }
        } else if (iconContainer instanceof TextView) {
            ((TextView) iconContainer).setTypeface(tfs);
        }
    }
}
