/*
 * Shared steps for tests that start on CityActivity. A city is loaded from the catalogue and
 * downloaded through a fresh CityService, and can be padded with extra place documents in its
 * database. It is then opened with the intent the app builds, and its screens are driven by
 * selecting tabs, clicking rows and idling the main looper. Each wait goes through AppTest's await
 * and so checks the bus events collected so far. cityController is kept so tests can pause, resume
 * or destroy the activity afterwards.
 */
package com.prilario.guides.app.activity.detail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.couchbase.lite.MutableDocument;
import com.prilario.guides.app.AppTest;
import com.prilario.guides.app.R;
import com.prilario.guides.app.database.DatabaseManager;
import com.prilario.guides.app.event.CityDataChanged;
import com.prilario.guides.app.event.CityDownloadingEvent;
import com.prilario.guides.app.event.PlacesLoadingProgressEvent;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.service.CityService;

import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The city guide's tests start from CityActivity with a city downloaded from the server replacement. */
public abstract class CityGuideTestBase extends AppTest {
    protected ActivityController<CityActivity> cityController;

    /** Loads the catalogue and downloads the city, as the home screen does. */
    protected FCity downloadCity(String id) {
        awaitSession();
        // A new CityService replaces the app's, so this download starts on a service made for this
        // test.
        app.cityService = new CityService(app);
        app.cityService.loadCities(true);
        // The catalogue counts as loaded only when the last CityDataChanged has mode "LOADED" and
        // getAllCities is no longer null.
        await(() -> last(CityDataChanged.class) != null && "LOADED".equals(last(CityDataChanged.class).getMode())
                && app.cityService.getAllCities() != null);
        app.cityService.downloadCity(id);
        // The download is complete when the last CityDownloadingEvent reports progress 100.
        await(() -> last(CityDownloadingEvent.class) != null
                && last(CityDownloadingEvent.class).getDownloadProgressStatus().getProgress() == 100);
        for (FCity city : app.cityService.getCities()) {
            if (id.equals(city.get_id())) return city;
        }
        // Reaching here means the downloaded id is not in getCities(), so the test fails with that
        // id as the message.
        throw new AssertionError(id);
    }

    /** Adds cafes "thr-cafe-0".. to a downloaded city's places, as a larger city would hold. */
    protected void addPlaces(String cityId, int n) {
        try {
            // For n = 3 the documents get ids thr-cafe-0, thr-cafe-1 and thr-cafe-2, each with
            // cat_id cat-cafe, category_ids cat-food and cat-cafe, and "s" false.
            for (int i = 0; i < n; i++) {
                Map<String, Object> place = new HashMap<>();
                place.put("_id", "thr-cafe-" + i);
                place.put("name", "کافه " + i);
                place.put("lat", "35.69");
                place.put("long", "51.41");
                place.put("cat_id", "cat-cafe");
                place.put("category_ids", Arrays.asList("cat-food", "cat-cafe"));
                place.put("s", false);
                DatabaseManager.getDatabaseByName(cityId).save(new MutableDocument("thr-cafe-" + i, place));
            }
        } catch (Exception e) {
            // Database errors become unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Opens the city with the intent Navigator.startCityDetailTabs builds; its places are loaded when it returns. */
    protected CityActivity openCity(FCity city) {
        Intent intent = new Intent(app, CityActivity.class);
        intent.putExtra("KEY_INTENT_CITY_KEY", city.get_id());
        intent.putExtra("KEY_INTENT_CITY", city);
        cityController = Robolectric.buildActivity(CityActivity.class, intent).setup();
        CityActivity activity = cityController.get();
        // 10000000 is the progress CityPlacesWorker posts after every place is loaded, so the
        // activity is returned only after the full load.
        await(() -> last(PlacesLoadingProgressEvent.class) != null && last(PlacesLoadingProgressEvent.class).getProgress() == 10000000);
        return activity;
    }

    protected CityActivity openCity(String id) {
        return openCity(downloadCity(id));
    }

    protected void idle() {
        // Runs the main-looper tasks due within the next 100 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The next screen this one started, passing over location permission requests. */
    protected Intent nextScreen(Activity from) {
        Intent intent;
        // Keeps taking started intents until one names a component; if the list runs out, null is
        // returned.
        do intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null);
        return intent;
    }

    @Override
    protected Intent next(Activity from, Class<? extends Activity> expected) {
        // Overrides AppTest.next so the expected-screen check also passes over intents without a
        // component.
        Intent intent = nextScreen(from);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }

    /** Shows a bottom navigation tab and returns its fragment. */
    protected Fragment tab(CityActivity city, int menuId) {
        ((BottomNavigationView) city.findViewById(R.id.bottom_navigation)).setSelectedItemId(menuId);
        idle();
        // The first visible fragment is taken as the tab's fragment; null means none was visible
        // after idling.
        for (Fragment f : city.getSupportFragmentManager().getFragments()) if (f.isVisible()) return f;
        return null;
    }

    /** Selects a tab of the places tab and returns the fragment it shows. */
    protected Fragment placesTab(PlacesTabsFragment places, int position) {
        ((TabLayout) places.getView().findViewById(R.id.tl_places_tabs)).getTabAt(position).select();
        idle();
        // Only a visible child fragment whose container id is ll_places counts.
        for (Fragment f : places.getChildFragmentManager().getFragments()) if (f.isVisible() && f.getId() == R.id.ll_places) return f;
        return null;
    }

    protected static int count(View root, int recyclerId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) root.findViewById(recyclerId)).getAdapter();
        // A list with no adapter yet counts as empty.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Clicks the given view of the row at this position (0: the row itself). */
    protected void clickRow(View root, int recyclerId, int position, int viewId) {
        RecyclerView rv = root.findViewById(recyclerId);
        // Measuring and laying out into a 1000 by 5000 box makes the RecyclerView bind its rows.
        // Without it, findViewHolderForAdapterPosition can return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        idle();
    }

    /** No subscriber threw while handling an event. */
    protected void assertNoSubscriberFailed() {
        SubscriberExceptionEvent failure = last(SubscriberExceptionEvent.class);
        // The failed event becomes the message and the subscriber's exception the cause.
        if (failure != null) throw new AssertionError(String.valueOf(failure.causingEvent), failure.throwable);
    }
}
