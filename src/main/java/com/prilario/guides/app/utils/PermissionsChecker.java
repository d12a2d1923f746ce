/*
 * Boolean wrapper around ContextCompat's self-permission check: true only when the named
 * permission is granted to this app.
 */
package com.prilario.guides.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public final class PermissionsChecker {

    public static final boolean hasPermission(Context context, String name) {
        return ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
    }
}
