/*
 * Base for fragments that sets up shared helpers when the view is created and can read the
 * device's last known location. onCreateView takes the preferences cache from the application,
 * builds a fused location client and a Navigator from the host activity, then returns the default
 * view. requestLocationPermission uses that client, so it must run after onCreateView. Subclasses
 * supply categoryInfo and nestedScrollView, and goToTop scrolls the latter back to the origin.
 */
package com.prilario.guides.app.fragment;

import android.Manifest.permission;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.model.CategoryInfo;
import com.prilario.guides.app.navigation.Navigator;
import com.prilario.guides.app.utils.LocationHelper;
import com.prilario.guides.app.utils.RequestLocation;
import com.prilario.guides.app.utils.SharedPrefsCache;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

public abstract class BaseFragment extends Fragment implements RequestLocation {

    public Context context;
    public boolean showLocation = false;
    protected CategoryInfo categoryInfo;
    protected SharedPrefsCache sharedPrefsCache;
    protected Navigator navigator;
    protected FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Only subclasses assign this; goToTop dereferences it, so it must be set before that call.
     */
    protected NestedScrollView nestedScrollView;


    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
        sharedPrefsCache = TipApplication.getTipApplication().getSharedPrefsCache();
        // Built from getActivity(), so this needs the fragment to be attached to an activity.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());

        navigator = new Navigator(getActivity());
        // The fields above are set only here, so a subclass that overrides onCreateView without
        // calling super leaves them null.
        return super.onCreateView(inflater, container, bundle);
    }

    public void goToTop() {
        nestedScrollView.scrollTo(0, 0);
    }


    public CategoryInfo getCategoryInfo() {
        return categoryInfo;
    }

    @Override
    public void requestLocationPermission() {
        // The negated conjunction passes when either fine or coarse location is granted. With both
        // denied nothing happens, and no permission request is made.
        if (!(ActivityCompat.checkSelfPermission(getActivity(), permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            LocationCallback mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    LocationHelper.setCurrentLocation(locationResult.getLastLocation());
                }
            };
            // One-shot read of the cached fix. The client can report null when no fix is known,
            // and that case leaves LocationHelper unchanged.
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(
                    new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                LocationHelper.setCurrentLocation(location);
                            }
                        }
                    });
        }
    }
}
