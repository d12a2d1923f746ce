/*
 * Answers location questions for the app: whether fine-location permission is granted and whether
 * any location provider is switched on. hasPermission combines the permission check with the
 * application's never-ask flag and returns a single boolean. The permission check delegates to the
 * static PermissionsChecker; the injected checker field is stored but not read by these methods.
 * hasGrantPermission has a side effect: when permission is granted, it resets the never-ask flag
 * on the application object.
 */
package com.prilario.guides.app.utils;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;

import com.prilario.guides.app.TipApplication;

public final class LocationUtils {

    private final TipApplication tipApplication;
    private final PermissionsChecker permissionsChecker;


    public LocationUtils(TipApplication tipApplication,
                  PermissionsChecker permissionsChecker) {
        this.tipApplication = tipApplication;
        this.permissionsChecker = permissionsChecker;
    }

    public final boolean hasGrantPermission(Context context) {
        // Only ACCESS_FINE_LOCATION is checked; coarse location alone counts as not granted.
        if (!PermissionsChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return false;
        } else {
            if (this.tipApplication != null) {
                // A granted permission clears the never-ask flag so a later denial starts fresh.
                this.tipApplication.setNeverAskLocation(false);
            }

            return true;
        }
    }

    public final boolean isLocationEnable(Context context) {
        boolean gps_enabled = false;
        boolean network_enabled = false;
        // With no LocationManager available, both flags stay false and the method reports location
        // as disabled.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            try {
                // An exception from a provider query is swallowed, which leaves that provider
                // counted as disabled.
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
            }

            try {
                network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
            }
        }

        // One enabled provider is enough; GPS off with network on still returns true.
        return gps_enabled || network_enabled;
    }

    /**
     * Returns false for null arguments, or when permission is missing. With permission missing and
     * never-ask not set, it also clears that flag.
     */
    public final boolean hasPermission(Context context, RequestLocation requestLocation) {
        if (context != null && requestLocation != null) {
            if (this.hasGrantPermission(context)) {
                // The result comes from requestLocation, which returns true without using its
                // arguments, so a granted permission means true.
                return this.requestLocation(context, requestLocation);
            } else if (!this.hasGrantPermission(context) && this.tipApplication.isNeverAskLocation()) {
                return false;
            } else {
                this.tipApplication.setNeverAskLocation(false);
                return false;
            }
        } else {
            return false;
        }
    }


    private final boolean requestLocation(Context context, RequestLocation requestLocation) {
        return true;
    }


}
