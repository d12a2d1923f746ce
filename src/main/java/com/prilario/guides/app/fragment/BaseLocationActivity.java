/*
 * Activity base that tracks the device location and offers checks that screens run before using
 * location features. onCreate takes the LocationManager, picks the passive provider and asks for
 * fine location. Once the permission is held, updates are registered in onResume or right after a
 * grant, and removed in onPause. Each fix goes to the user service and to LocationHelper. The
 * helpers locationStatus, locationStatusNoAirplan, direction and location create locationUtils and
 * locationHelper on first use, test permission and device state, and show a Toast for each failed
 * check.
 */
package com.prilario.guides.app.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import az.openweatherapi.model.gson.common.Coord;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.BaseActivity;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.model.Place;
import com.prilario.guides.app.utils.LocationHelper;
import com.prilario.guides.app.utils.LocationUtils;
import com.prilario.guides.app.utils.PermissionsChecker;
import com.prilario.guides.app.utils.Utils;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.functions.Action1;

public class BaseLocationActivity extends BaseActivity implements LocationListener {
    /**
     * Request code that links both requestPermissions calls to the branch in
     * onRequestPermissionsResult; results with any other code are ignored there.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private static final String TAG = "BaseLocationActivity";
    /**
     * Created lazily by whichever helper method runs first, then reused by the others.
     */
    protected LocationUtils locationUtils;
    protected LocationHelper locationHelper;
    LocationManager locationManager;
    String provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // The passive provider only passes on fixes that other requesters cause, so this listener
        // adds no requests of its own but may wait long for a first fix.
        provider = LocationManager.PASSIVE_PROVIDER;
        // Runs on every creation, so the request or the explanation dialog can appear again for as
        // long as the permission is missing.
        checkLocationPermission();
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it starts the request,
     * either directly or behind an explanation dialog whose accept button makes the same request,
     * and returns false. The user's answer arrives later in onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.title_location_permission)
                        .setMessage(R.string.text_location_permission)
                        .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(BaseLocationActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            // False even though a request is now pending, so callers cannot read it as a final
            // denial.
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Checked again before the call because requestLocationUpdates throws
                    // SecurityException without the permission.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        // Same parameters as onResume: at least 30000 ms and 500 m between
                        // updates, with this activity as the listener.
                        locationManager.requestLocationUpdates(provider, 30000, 500, this);


                    }

                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            // Registered on every resume and removed on every pause, so updates reach this
            // activity only while it is in the foreground.
            locationManager.requestLocationUpdates(provider, 30000, 500, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same guard as onResume, so when the permission is missing neither registration
        // nor removal happens.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        // Each fix is sent to the user service first and then stored as the current location in
        // LocationHelper.
        TipApplication.getTipApplication().userService.locationApi(location);
        LocationHelper.setCurrentLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


    /**
     * Returns true only when locationUtils reports permission, airplane mode is off and
     * locationHelper places the device inside city. The checks run in that order and stop at the
     * first failure; when showMsg is true, that failure shows its own Toast. Example: permission
     * held, airplane mode off and device outside city gives false plus the not_in_city message.
     */
    public boolean locationStatus(FCity city, boolean showMsg) {

        if (locationUtils == null) {
            locationUtils = new LocationUtils(TipApplication.getTipApplication(),
                    new PermissionsChecker());
        }
        if (locationHelper == null) {
            locationHelper = new LocationHelper();
        }

        boolean hasPermission = false;

        if (!locationUtils.hasPermission(this, this)) {
            hasPermission = false;
            if (showMsg) {
                Toast.makeText(this, getResources().getString(R.string.no_location_permission), Toast.LENGTH_SHORT).show();
            }

        } else {
            // Reads the system airplane-mode flag with 0 as the default, so an absent setting
            // counts as off and any non-zero value as on.
            if (android.provider.Settings.System.getInt(TipApplication.getTipApplication().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0) {
                hasPermission = false;
                if (showMsg) {
                    Toast.makeText(this, getResources().getString(R.string.phone_in_airplane_mode), Toast.LENGTH_SHORT).show();
                }
            } else {

                if (locationHelper.isInCity(city, this)) {
                    hasPermission = true;
                } else {
                    hasPermission = false;
                    if (showMsg) {
                        // The city name is passed twice as format arguments for the not_in_city
                        // text.
                        Toast.makeText(this, getResources().getString(R.string.not_in_city, city.getName(), city.getName()), Toast.LENGTH_SHORT).show();
                    }
                }

            }

        }
        if (hasPermission)
            return hasPermission;
        else {
            if (hasPermission && showMsg) {

                Toast.makeText(this, getResources().getString(R.string.no_gps_position), Toast.LENGTH_SHORT).show();
            }
        }
        return hasPermission;
    }


    /**
     * Same sequence as locationStatus without the airplane-mode step: permission first, then city
     * membership, each failure with an optional Toast.
     */
    public boolean locationStatusNoAirplan(FCity city, boolean showMsg) {

        if (locationUtils == null) {
            locationUtils = new LocationUtils(TipApplication.getTipApplication(),
                    new PermissionsChecker());
        }
        if (locationHelper == null) {
            locationHelper = new LocationHelper();
        }

        boolean hasPermission = false;

        if (!locationUtils.hasPermission(this, this)) {
            hasPermission = false;
            if (showMsg) {
                Toast.makeText(this, getResources().getString(R.string.no_location_permission), Toast.LENGTH_SHORT).show();
            }

        } else {
            if (locationHelper.isInCity(city, this)) {
                hasPermission = true;
            } else {
                hasPermission = false;
                if (showMsg) {
                    Toast.makeText(this, getResources().getString(R.string.not_in_city, city.getName(), city.getName()), Toast.LENGTH_SHORT).show();
                }
            }


        }
        if (hasPermission)
            return hasPermission;
        else {
            if (hasPermission && showMsg) {

                Toast.makeText(this, getResources().getString(R.string.no_gps_position), Toast.LENGTH_SHORT).show();
            }
        }
        return hasPermission;
    }

    /**
     * Opens directions from the device's last known position to place. Without granted permission,
     * or with location disabled, it only shows a Toast. Otherwise it subscribes to the reactive
     * provider; for each emitted location it passes the latitude and longitude as strings,
     * together with place's coordinates, to Utils.getDirection using mContext.
     */
    public void direction(Place place, Context mContext) {
        if (locationUtils == null) {
            locationUtils = new LocationUtils(TipApplication.getTipApplication(),
                    new PermissionsChecker());
        }
        if (locationHelper == null) {
            locationHelper = new LocationHelper();
        }


        // Uses hasGrantPermission here, not the hasPermission(this, this) call that the status
        // checks use.
        if (!locationUtils.hasGrantPermission(this)) {

            Toast.makeText(this, getResources().getString(R.string.no_location_permission), Toast.LENGTH_SHORT).show();


        } else if (locationUtils.isLocationEnable(this)) {
            // A new provider is created on each call, and the subscription is not kept.
            ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(this);
            // A SecurityException caught here shows a long Toast through mContext; any other
            // exception is only printed.
            try {
                locationProvider.getLastKnownLocation().subscribe(new Action1<Location>() {
                    @Override
                    public void call(Location location) {
                        Coord userCoord = new Coord();
                        userCoord.setLat(location.getLatitude());
                        userCoord.setLon(location.getLongitude());


                        Utils.getDirection(mContext, String.valueOf(location.getLatitude()),
                                String.valueOf(location.getLongitude()),
                                place.getLatitude(), place.getLongitude()
                        );


                    }
                });
            } catch (SecurityException sec) {
                sec.printStackTrace();
                Toast.makeText(mContext, "Please accept location permission", Toast.LENGTH_LONG).show();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else{
            Toast.makeText(this, getResources().getString(R.string.location_disable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when permission is granted and location is enabled, checking permission
     * first. On either failure it shows the matching Toast and returns false.
     */
    public boolean location() {
        if (locationUtils == null) {
            locationUtils = new LocationUtils(TipApplication.getTipApplication(),
                    new PermissionsChecker());
        }
        if (locationHelper == null) {
            locationHelper = new LocationHelper();
        }

        if (!locationUtils.hasGrantPermission(this)) {
            Toast.makeText(this, getResources().getString(R.string.no_location_permission), Toast.LENGTH_SHORT).show();
            return false;
        }

        else if (!locationUtils.isLocationEnable(this)) {
            Toast.makeText(this, getResources().getString(R.string.location_disable), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }


    }
}
