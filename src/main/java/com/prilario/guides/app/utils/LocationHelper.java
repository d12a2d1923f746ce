/*
 * Decides whether the device is within a fixed radius of a city, using a location cached in a
 * static field. isInCity subscribes to the last known location to refresh that cache, then
 * measures from the city's parsed coordinates to whatever location the cache holds at that moment.
 * setCurrentLocation writes the same shared field, and both static getters read it, so all
 * instances and callers see one location.
 */
package com.prilario.guides.app.utils;

import android.content.Context;
import android.location.Location;

import com.prilario.guides.app.model.FCity;
import com.google.android.gms.location.LocationRequest;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.functions.Action1;

public class LocationHelper {

    /**
     * Radius in metres, because Location.distanceTo returns metres.
     */
    private long radiosDistanse = 10000;
    /**
     * Static, so a value from an earlier call or from setCurrentLocation is reused when no fresh
     * fix arrives.
     */
    private static Location currentLoaction;

    LocationRequest locationRequest;
    private float defaultDistance = 10;



    public boolean isInCity(FCity fCity, Context context) {
        ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(context);

        try {
            // Any exception thrown while subscribing is printed and swallowed, so the check goes
            // on with the previously cached location.
            locationProvider.getLastKnownLocation().subscribe(new Action1<Location>() {
                @Override
                public void call(Location location) {
                    currentLoaction = location;
                }
            });
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (fCity != null && fCity != null && currentLoaction != null) {
            Location locationA = new Location("locationA");
            // Latitude and longitude are stored as strings; a non-numeric value makes parseDouble
            // throw NumberFormatException out of this method.
            locationA.setLatitude(Double.parseDouble(fCity.getLatitude()));
            locationA.setLongitude(Double.parseDouble(fCity.getLongitude()));

            double distance = locationA.distanceTo(currentLoaction);

            // Strictly less than the radius counts as inside: a city 9,999 m away gives true, one
            // 12,000 m away gives false.
            if (distance < radiosDistanse) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    public static Location getCachedLocation() {
        return currentLoaction;
    }

    public static void setCurrentLocation(Location location){
        currentLoaction=location;
    }

    public static Location getCurrentLoaction(){
        return currentLoaction;
    }
}
