/*
 * Tests location handling on a downloaded Tehran guide. fix feeds a GPS fix through the shadow
 * LocationManager, placeSubtitles reads the places tab's distance texts, and tapNearby presses
 * Nearby on the filter screen. With permission, a fix is sent to the server and places show
 * kilometres; a fix that the test's name places beyond ten kilometres shows none, and Nearby then
 * shows not_in_city. Without permission the screen asks for it, ignores fixes and shows
 * no_location_permission until the request's result arrives.
 */
package com.prilario.guides.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.prilario.guides.app.activity.detail.CityGuideTestBase;
import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.detail.CityActivity;
import com.prilario.guides.app.activity.detail.DetailPlaceActivity;
import com.prilario.guides.app.activity.filter.FilterActivity;
import com.prilario.guides.app.fragment.BaseLocationActivity;
import com.prilario.guides.app.model.FCity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The device's location, reported to the server, shown as distances, checked against the city. */
public class LocationTest extends CityGuideTestBase {

    /** A fix from the GPS, as Android's LocationManager hands it on to the screen. */
    private void fix(Activity screen, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to registered listeners, and idling the main looper then
        // runs whatever they queue before the test reads the screen.
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The place subtitles shown on the first category's tab of the places tab. */
    private List<String> placeSubtitles(CityActivity city) {
        ((BottomNavigationView) city.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_places);
        // Idles after each step so the screen switch completes; tab 1 is selected, and its list
        // gets 500 ms more to fill.
        shadowOf(Looper.getMainLooper()).idle();
        ((TabLayout) city.findViewById(R.id.tl_places_tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> texts = new ArrayList<>();
        for (View view : shownViews(city.getWindow().getDecorView(), R.id.tvCityDistance, new ArrayList<>()))
            texts.add(((TextView) view).getText().toString());
        // A non-empty list means the callers' loops over subtitles actually check rows rather than
        // passing on none.
        assertFalse(texts.isEmpty());
        return texts;
    }

    private static List<View> shownViews(View view, int id, List<View> found) {
        // Searches depth-first in child order and visits every group. A match counts only while it
        // and all its ancestors are visible.
        if (view.getId() == id && view.isShown()) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shownViews(((ViewGroup) view).getChildAt(i), id, found);
        }
        return found;
    }

    /** The first category's filter screen, opened from its tab, and a tap on Nearby there. */
    private void tapNearby(CityActivity city) {
        city.findViewById(R.id.imvFilter).performClick();
        // Robolectric only records the started intent, so the filter screen is built from it by
        // hand.
        Intent filter = shadowOf(city).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        Robolectric.buildActivity(FilterActivity.class, filter).setup().get().findViewById(R.id.tv_nearby).performClick();
    }

    @Test
    public void grantedLocationIsReportedAndPlacesShowDistances() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CityActivity city = openCity(downloadCity(TEHRAN));
        fix(city, 35.77, 51.389);
        // The server records locations as "latitude,longitude", so the fix 35.77, 51.389 arrives
        // as "35.77,51.389".
        await(() -> server.getLocations().contains("35.77,51.389"));
        for (String subtitle : placeSubtitles(city)) assertTrue(subtitle, subtitle.endsWith(" کیلومتر"));
    }

    @Test
    public void locationBeyondTenKilometresIsNotInTheCity() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FCity tehran = downloadCity(TEHRAN);
        CityActivity city = openCity(tehran);
        fix(city, 35.80, 51.389);
        for (String subtitle : placeSubtitles(city)) assertFalse(subtitle, subtitle.contains("کیلومتر"));
        tapNearby(city);
        // not_in_city takes the city's name twice as format arguments.
        assertEquals(app.getString(R.string.not_in_city, tehran.getName(), tehran.getName()), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPermissionTheAppAsksAndSaysWhy() {
        CityActivity city = openCity(downloadCity(TEHRAN));
        // Without a grant, opening the city screen already requests permission with
        // BaseLocationActivity's request code.
        assertEquals(BaseLocationActivity.MY_PERMISSIONS_REQUEST_LOCATION, shadowOf(city).getLastRequestedPermission().requestCode);
        fix(city, 35.71, 51.41);
        // A fix without permission is not reported, and no subtitle shows a distance.
        for (String subtitle : placeSubtitles(city)) assertFalse(subtitle, subtitle.contains("کیلومتر"));
        assertFalse(server.getLocations().contains("35.71,51.41"));
        tapNearby(city);
        assertEquals(app.getString(R.string.no_location_permission), ShadowToast.getTextOfLatestToast());

        // The first shown place logo opens the place detail, whose direction button gives the same
        // toast.
        shownViews(city.getWindow().getDecorView(), R.id.imvLogo, new ArrayList<>()).get(0).performClick();
        Intent detail = shadowOf(city).getNextStartedActivity();
        Activity placeScreen = Robolectric.buildActivity(DetailPlaceActivity.class, detail).setup().get();
        placeScreen.findViewById(R.id.tv_direction).performClick();
        assertEquals(app.getString(R.string.no_location_permission), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not answer the request, so the test grants the permission and delivers
        // the result itself; after that a new fix does reach the server.
        city.onRequestPermissionsResult(BaseLocationActivity.MY_PERMISSIONS_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        fix(city, 35.72, 51.42);
        await(() -> server.getLocations().contains("35.72,51.42"));
    }
}
