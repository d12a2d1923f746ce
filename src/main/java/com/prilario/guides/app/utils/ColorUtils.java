/*
 * Reads a color resource by id, using Context.getColor on API 25 and newer and Resources.getColor
 * below that.
 */
package com.prilario.guides.app.utils;

import android.content.Context;
import android.os.Build;

public class ColorUtils {

    public static int getColor(Context context, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            return context.getColor(color);
        }
        return context.getResources().getColor(color);
    }

}
