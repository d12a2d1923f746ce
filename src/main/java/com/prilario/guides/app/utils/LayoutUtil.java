package com.prilario.guides.app.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Window sizes, dp to px, and the shadow padding a CardView adds around its content.
 */
public class LayoutUtil {

    private static final double COS_45 = Math.cos(Math.toRadians(45));

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * For example 64 dp at density 3 gives 192 px.
     */
    public static int densityMultiply(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int calculateVerticalShadowInset(int elevation, int radius) {
        return (int) Math.ceil(elevation * 1.5f + (1 - COS_45) * radius);
    }

    public static int calculateHorizontalShadowInset(int elevation, int radius) {
        return (int) Math.ceil(elevation + (1 - COS_45) * radius);
    }

    public static int cardVerticalInset(int elevation, int radius) {
        return calculateVerticalShadowInset(elevation, radius);
    }

    public static int cardHorizontalInset(int elevation, int radius) {
        return calculateHorizontalShadowInset(elevation, radius);
    }

    /**
     * The platform's status bar height (framework dimen "status_bar_height"), 0 if it has none.
     */
    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
