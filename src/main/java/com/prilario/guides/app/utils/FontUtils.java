package com.prilario.guides.app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's text font (IRANSans with Persian digits), loaded once from the assets and kept here.
 * The asset folder holds the bold cut only, so every style is drawn with it.
 */
public class FontUtils {

    public static final String ROOT = "IRANSans/";

    public static final String IRANSANSBOLD = ROOT + "IRANSansMobile(FaNum)_Bold.ttf";

    public static Typeface sTypefaceBold;

    public static void loadFont(Context context) {
        sTypefaceBold = Typeface.createFromAsset(context.getAssets(), IRANSANSBOLD);
    }

    public static void setFont(View view) {
        setFont(view, Typeface.NORMAL);
    }

    /**
     * Gives the font to the view, or to every TextView below it when it is a ViewGroup. A null
     * view is skipped. The style (0 regular .. 3) picks no other file, see the class comment.
     */
    public static void setFont(View view, int style) {
        if (view == null)
            return;
        if (sTypefaceBold == null)
            loadFont(view.getContext());
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++)
                setFont(vg.getChildAt(i), style);
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(sTypefaceBold);
        }
    }
}
