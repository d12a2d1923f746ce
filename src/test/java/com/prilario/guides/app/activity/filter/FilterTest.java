/*
 * Opens the filter screen from a places tab of Tehran and checks its subcategory list and count,
 * price toggles, nearby versus recommended order, and how the result narrows the tab's list.
 * openFilter clicks the tab's filter icon and checks that the city screen started FilterActivity
 * for result with request code 1. It keeps that intent and builds the screen from it. submit
 * clicks the submit text, checks the returned category id and feeds the result back to the city
 * screen through its shadow, so the tab's rows can be counted. Location is faked through the
 * shadow LocationManager, and LocationHelper's location is cleared after each test.
 */
package com.prilario.guides.app.activity.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.detail.CityActivity;
import com.prilario.guides.app.activity.detail.CityGuideTestBase;
import com.prilario.guides.app.activity.detail.PlacesTabsFragment;
import com.prilario.guides.app.utils.LocationHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

/** The filter of a category tab, its count, price, nearby and recommended, and the filtered list. */
public class FilterTest extends CityGuideTestBase {
    /**
     * These three fields are set by openFilter and read by submit and rowName, so every test must
     * call openFilter first.
     */
    private CityActivity city;
    private View places;
    /**
     * The restore test replaces this with a parcelled copy, which submit then hands back with the
     * result.
     */
    private Intent filterIntent;

    @After
    public void forgetLocation() {
        // LocationHelper keeps a static current location, so it is reset to keep one test's
        // position out of the next.
        LocationHelper.setCurrentLocation(null);
    }

    /** Opens a tab of Tehran's places (2: food) and taps its filter icon. */
    private FilterActivity openFilter(int tab) {
        city = openCity(TEHRAN);
        // The index picks a page of the places pager: 2 is food, and 6 is the tab whose result id
        // is "all".
        places = placesTab((PlacesTabsFragment) tab(city, R.id.nav_places), tab).getView();
        places.findViewById(R.id.imvFilter).performClick();
        ShadowActivity.IntentForResult started = shadowOf(city).getNextStartedActivityForResult();
        // The filter is started for result, so the chosen filter comes back to the city screen
        // with request code 1.
        assertEquals(1, started.requestCode);
        assertEquals(FilterActivity.class.getName(), started.intent.getComponent().getClassName());
        filterIntent = started.intent;
        return Robolectric.buildActivity(FilterActivity.class, filterIntent).setup().get();
    }

    private String submitText(FilterActivity filter) {
        return ((TextView) filter.findViewById(R.id.tv_total_submit)).getText().toString();
    }

    /** Taps the subcategory row at this position (the header is row 0). */
    private void tapRow(FilterActivity filter, int position) {
        // Passing 0 as the view id taps the row view itself.
        clickRow(filter.getWindow().getDecorView(), R.id.rv_subtypes, position, 0);
    }

    private String rowName(int position) {
        RecyclerView list = places.findViewById(R.id.cardView);
        // The list is measured and laid out at 1000 by 5000 pixels so its holders exist; without a
        // layout pass findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvCityName)).getText().toString();
    }

    /** Submits and hands the result back to the city screen, as Android does. */
    private void submit(FilterActivity filter, String categoryId) {
        filter.findViewById(R.id.tv_total_submit).performClick();
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        // extra:poi_id carries the id of the category the filter was opened for.
        assertEquals(categoryId, result.getStringExtra("extra:poi_id"));
        // receiveResult delivers the result to the city screen as the system would once the filter
        // finishes.
        shadowOf(city).receiveResult(filterIntent, Activity.RESULT_OK, result);
        idle();
    }

    @Test
    public void subcategoryFilterNarrowsTheCategoryList() {
        FilterActivity filter = openFilter(2);
        View root = filter.getWindow().getDecorView();
        // Three rows: the header plus two food subcategories.
        assertEquals(3, count(root, R.id.rv_subtypes));
        // Before any tap the submit text shows the no-result label.
        assertEquals("نتیجه‌ای نیست", submitText(filter));
        // Row 2 holds a subcategory with one place, so the label switches to showing one result.
        tapRow(filter, 2);
        assertEquals("نمایش 1 نتیجه", submitText(filter));
        // Row 1 is the restaurant subcategory with its own count of one.
        View restaurant = ((RecyclerView) filter.findViewById(R.id.rv_subtypes)).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("رستوران", ((TextView) restaurant.findViewById(R.id.tv_subCategory_name)).getText().toString());
        assertEquals("1", ((TextView) restaurant.findViewById(R.id.tv_subCategory_count)).getText().toString());
        submit(filter, "cat-food");
        // Back on the tab only the one matching place remains, and its name is read from row 0.
        assertEquals(1, count(places, R.id.cardView));
        assertEquals("کافه نادری", rowName(0));
        assertNoSubscriberFailed();
    }

    @Test
    public void filterRestoredAfterTheProcessWasKilledStillFilters() {
        openFilter(2);
        // the process dies: the application forgets the filter, the system keeps the intent
        app.setPoiFilter(null);
        // The intent is written to a Parcel and read back, dropping object references as the
        // system does when it recreates the screen.
        Parcel kept = Parcel.obtain();
        filterIntent.writeToParcel(kept, 0);
        kept.setDataPosition(0);
        filterIntent = Intent.CREATOR.createFromParcel(kept);
        // Passing a Bundle to setup gives onCreate a saved state, taking the restore path.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, filterIntent).setup(new Bundle()).get();
        tapRow(filter, 2);
        submit(filter, "cat-food");
        assertEquals(1, count(places, R.id.cardView));
    }

    @Test
    public void countIsTheChosenSubcategoriesOrTheWholeCategoryAndResetClearsThem() {
        FilterActivity filter = openFilter(2);
        // Choosing rows 1 and 2 together counts two places.
        tapRow(filter, 1);
        tapRow(filter, 2);
        assertEquals("نمایش 2 نتیجه", submitText(filter));
        assertEquals(2, filter.getPoiFilter().getSubCategories().size());
        // Tapping the same two rows again clears both choices.
        tapRow(filter, 1);
        tapRow(filter, 2);
        // none chosen: the whole category counts
        assertEquals("نمایش 2 نتیجه", submitText(filter));
        tapRow(filter, 1);
        // Reset clears the choice, leaves the count at the whole category's 2 and turns
        // recommended order back on.
        filter.findViewById(R.id.tv_reset).performClick();
        assertTrue(filter.getPoiFilter().isEmptyFilter());
        assertEquals(2, filter.getResultCount());
        assertTrue(filter.findViewById(R.id.tv_recommended).isActivated());
    }

    @Test
    public void priceButtonsToggleTheirLevel() {
        FilterActivity filter = openFilter(2);
        View cheap = filter.findViewById(R.id.tv_price_0);
        cheap.performClick();
        // Levels 0 and 2 both stay on and print as [0, 2]; tapping 0 again removes it, leaving
        // [2].
        filter.findViewById(R.id.tv_price_2).performClick();
        assertTrue(cheap.isActivated());
        assertEquals("[0, 2]", filter.getPoiFilter().getPrices().toString());
        cheap.performClick();
        assertFalse(cheap.isActivated());
        assertEquals("[2]", filter.getPoiFilter().getPrices().toString());
    }

    private void locate(FilterActivity filter, double latitude, double longitude) {
        LocationManager manager = (LocationManager) filter.getSystemService(Context.LOCATION_SERVICE);
        // Turns on location and the GPS provider on the shadow manager, then sets a GPS fix at the
        // given point stamped with the current time.
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Taps "nearby": it stays on "recommended" with this toast, or (null) switches to nearby. */
    private void nearby(FilterActivity filter, String toast) {
        filter.findViewById(R.id.tv_nearby).performClick();
        // Exactly one order button is active: nearby when the tap succeeds, recommended when it is
        // refused.
        assertEquals(toast == null, filter.findViewById(R.id.tv_nearby).isActivated());
        assertEquals(toast != null, filter.findViewById(R.id.tv_recommended).isActivated());
        if (toast != null) assertTrue(ShadowToast.getTextOfLatestToast().startsWith(toast));
    }

    @Test
    public void nearbyNeedsTheDeviceInTheCityAndSortsByDistance() throws Exception {
        FilterActivity filter = openFilter(2);
        assertEquals("کافه نادری", rowName(0));
        // Without the location permission the tap is refused with the permission toast.
        nearby(filter, "اجازه‌ی دسترسی به موقعیت");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A position outside Tehran is refused with the not-in-the-city toast.
        locate(filter, 32.6546, 51.6680);
        nearby(filter, "شما در تهران نیستید");
        // A position inside Tehran lets nearby switch on, after which getLocationType reads 0.
        locate(filter, 35.7580, 51.4100);
        nearby(filter, null);
        assertEquals(0, filter.getPoiFilter().getLocationType());
        // the filter near the user can still be put into a bundle or an intent as a serializable
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(filter.getPoiFilter());
        submit(filter, "cat-food");
        // After submit the tab is sorted by distance from that position, so the first and second
        // rows swap compared with the start.
        assertEquals("رستوران شاندیز", rowName(0));
        assertEquals("کافه نادری", rowName(1));
    }

    @Test
    public void allPlacesTabFiltersByOrderOnly() {
        FilterActivity filter = openFilter(6);
        // The all-places tab lists only the header and no subcategories.
        assertEquals(1, count(filter.getWindow().getDecorView(), R.id.rv_subtypes));
        filter.findViewById(R.id.tv_recommended).performClick();
        // Its count covers all five places.
        assertEquals("نمایش 5 نتیجه", submitText(filter));
        // This tab returns "all" as its category id.
        submit(filter, "all");
        assertEquals(5, count(places, R.id.cardView));
        assertNoSubscriberFailed();
    }
}
