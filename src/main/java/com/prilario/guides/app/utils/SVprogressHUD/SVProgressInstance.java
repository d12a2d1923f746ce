package com.prilario.guides.app.utils.SVprogressHUD;

import android.content.Context;

/**
 * Keeps one HUD per activity, so showing it again does not stack a second overlay.
 */
public class SVProgressInstance {

    private static SVProgressHUD instance;

    public static SVProgressHUD showWithStatus(Context context, String status) {
        if (instance == null || instance.getContext() != context)
            instance = new SVProgressHUD(context);
        instance.showWithStatus(status);
        return instance;
    }
}
