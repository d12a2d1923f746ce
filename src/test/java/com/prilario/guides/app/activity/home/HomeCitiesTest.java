/*
 * Drives the home screen under Robolectric against the test server from AppTest. Each test starts
 * HomeActivity through startHome and waits in awaitGrid for the city service to load. It then acts
 * through real clicks or direct cityService calls and checks the grid's rows, the cities database
 * and a city's own places database. The main looper is advanced by hand with idle, so steps that
 * post animations or delayed work are followed by a fixed idle. Tests that cut the network point
 * guides.api.origin away from the server and restore it in a finally block. The download and
 * remove screens are built as separate activities from the intents home starts, with home paused
 * and stopped around them.
 */
package com.prilario.guides.app.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.DataSource;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.Result;
import com.couchbase.lite.SelectResult;
import com.prilario.guides.app.AppTest;
import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.detail.CityActivity;
import com.prilario.guides.app.activity.setting.SettingsActivity;
import com.prilario.guides.app.database.DatabaseManager;
import com.prilario.guides.app.event.CitiesUpdeteEvent;
import com.prilario.guides.app.event.CityDownloadingEvent;
import com.prilario.guides.app.fragment.CitiesFragment;
import com.prilario.guides.app.model.FCity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

/**
 * The city catalogue, downloading and removing a city, the catalogue and app update check and the
 * guided tour on the home screen, from the app's start against the server replacement.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class HomeCitiesTest extends AppTest {
    /**
     * Numeric value stored under downloadState in a city's document once its download has
     * finished, compared against state(id).
     */
    private static final int DOWNLOADED = FCity.DownloadState.DOWNLOADED.getDownload_state();

    /**
     * Kept so tests can pause, stop, restart and destroy the same home instance, as when the user
     * leaves and returns.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    /**
     * Waits for the session before touching preferences, so the onboarding flag set here is the
     * one HomeActivity reads while setup() runs create, start and resume; guide true lets home run
     * its tour once the grid has loaded.
     */
    private void startHome(boolean guide) {
        awaitSession();
        app.getSharedPrefsCache().setShowOnboarding(guide);
        controller = Robolectric.buildActivity(HomeActivity.class, HomeActivity.createIntent(app)).setup();
        home = controller.get();
    }

    /**
     * Ready once the service exists, is loaded and has a city list; the extra 100 ms idle lets the
     * grid bind its rows on the main looper before they are read.
     */
    private void awaitGrid() {
        await(() -> app.cityService != null && app.cityService.isLoaded && app.cityService.getAllCities() != null);
        idle(100);
    }

    /**
     * The paused main looper runs only work that falls due within the given time, so delayed posts
     * such as animations or tour steps need a long enough value.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The grid's rows on screen: section titles and card names. */
    private String grid() {
        return rows(home.findViewById(R.id.rv_cities), R.id.tvTitle);
    }

    /**
     * Expected text of one section: the localized title, then each card name, all joined by "|";
     * with no names it is just the title, so a title T and one name A give "T|A".
     */
    private String section(int title, String... names) {
        return home.getString(title) + (names.length > 0 ? "|" + String.join("|", names) : "");
    }

    /**
     * Searches only the grid's attached children and returns null when no card with that exact
     * name is laid out.
     */
    private View card(String name) {
        RecyclerView grid = home.findViewById(R.id.rv_cities);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.tv_name);
            if (text != null && name.contentEquals(text.getText())) return grid.getChildAt(i);
        }
        return null;
    }

    /**
     * Reads the stored state straight from the city's document in the cities database, independent
     * of what the service holds in memory.
     */
    private int state(String id) {
        return app.dbMgr.citiesDatabase.getDocument(id).getInt("downloadState");
    }

    /**
     * indexOf finds the service's in-memory city through FCity.equals against a new FCity holding
     * only the id; an id not in the list gives -1 and get then throws.
     */
    private FCity city(String id) {
        return app.cityService.getCities().get(app.cityService.getCities().indexOf(new FCity(id)));
    }

    /**
     * Counts the documents of the city's own database with an unfiltered select; 0 means the
     * city's content is gone.
     */
    private int places(String id) throws Exception {
        int n = 0;
        for (Result ignored : QueryBuilder.select(SelectResult.all()).from(DataSource.database(DatabaseManager.getDatabaseByName(id))).execute()) n++;
        return n;
    }

    /**
     * Done once the latest CityDownloadingEvent belongs to this city and reports progress 100; the
     * one-second idle then lets home move the card to its new section.
     */
    private void awaitDownloaded(String id) {
        await(() -> {
            CityDownloadingEvent e = last(CityDownloadingEvent.class);
            return e != null && e.getDownloadProgressStatus().getCityId().equals(id) && e.getDownloadProgressStatus().getProgress() == 100;
        });
        idle(1000);
    }

    /** The city card's Download: the card closes and the download screen opens. */
    private Intent confirmOnCard(String name) {
        // Tapping a card opens its detail card inside home; each idle lets the open and close
        // animations finish before the next step.
        card(name).performClick();
        idle(1000);
        home.findViewById(R.id.bt_download_city).performClick();
        idle(1000);
        // next checks that home started the download screen and hands back its intent for
        // download().
        return next(home, HomeDownloadCityActivity.class);
    }

    /** Download on the download screen, then back home. */
    private void download(Intent downloadScreen) {
        // Home is paused and stopped while the download screen is in front and resumed afterwards,
        // so its resume handling runs as on a real return.
        controller.pause().stop();
        Robolectric.buildActivity(HomeDownloadCityActivity.class, downloadScreen).setup().get().findViewById(R.id.btDownload).performClick();
        controller.restart().start().resume();
    }

    private Dialog awaitDialog() {
        // Returns the latest dialog only once one has been shown.
        await(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_text)).getText().toString();
    }

    /**
     * Tour steps are looked for among the decor view's direct children; null means no step is
     * showing.
     */
    private static GuideView guide(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) return (GuideView) decor.getChildAt(i);
        }
        return null;
    }

    /** The texts of the tour's steps, each dismissed with a tap. */
    private List<String> tour() {
        List<String> steps = new ArrayList<>();
        // Capped at nine steps so a tour that keeps showing steps cannot loop forever; each pass
        // records the first child's text, then an ACTION_UP at (1,1) is sent to the step.
        for (GuideView step = guide(home); step != null && steps.size() < 9; step = guide(home)) {
            steps.add(((TextView) step.getChildAt(0)).getText().toString());
            long now = SystemClock.uptimeMillis();
            step.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        return steps;
    }

    /**
     * Resource ids become strings in the given order, for comparing with tour().
     */
    private List<String> texts(int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) texts.add(home.getString(id));
        return texts;
    }

    @Test
    public void firstStartFillsGridWithAvailableCityGuides() {
        startHome(false);
        awaitGrid();
        // A first start lists all three cities under the available section only.
        assertEquals(section(R.string.available_city_guides, "اصفهان", "تهران", "شیراز"), grid());
        CardView tehran = card("تهران").findViewById(R.id.city_card_holder);
        assertEquals(Color.parseColor("#c0392b"), tehran.getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void noConnectionAtFirstStartShowsNetworkDialogWhoseRetryLoads() {
        awaitSession();
        // The origin changes only after the session exists, so just home's first load fails; it is
        // restored before Retry so that retry reaches the server.
        System.setProperty("guides.api.origin", "http://127.0.0.1:1");
        Dialog dialog;
        try {
            startHome(false);
            dialog = awaitDialog();
        } finally {
            System.setProperty("guides.api.origin", server.origin());
        }
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btRetry).performClick();
        awaitGrid();
        assertFalse(dialog.isShowing());
        assertEquals(section(R.string.available_city_guides, "اصفهان", "تهران", "شیراز"), grid());
    }

    @Test
    public void downloadFromCardMovesCityToMyCityGuides() throws Exception {
        startHome(false);
        awaitGrid();
        Intent downloadScreen = confirmOnCard("شیراز");
        download(downloadScreen);
        awaitDownloaded(SHIRAZ);
        // After the download the city heads a new my-city-guides section and leaves the available
        // one.
        assertEquals(section(R.string.my_city_guides, "شیراز") + "|" + section(R.string.available_city_guides, "اصفهان", "تهران"), grid());
        assertEquals(View.GONE, card("شیراز").findViewById(R.id.pb_progress).getVisibility());
        assertEquals(100, city(SHIRAZ).getProgress());
        assertEquals(DOWNLOADED, state(SHIRAZ));
        assertTrue(places(SHIRAZ) > 0);
        // A downloaded card opens CityActivity instead of the download card.
        card("شیراز").performClick();
        next(home, CityActivity.class);
    }

    @Test
    public void downloadCutOffStaysDownloadingAndResumesAtNextStart() {
        startHome(false);
        awaitGrid();
        Intent downloadScreen = confirmOnCard("شیراز");
        // The origin is redirected only after the download screen's intent is in hand, so only the
        // download request itself fails.
        System.setProperty("guides.api.origin", "http://127.0.0.1:1");
        try {
            download(downloadScreen);
            idle(1000);
            // the request has failed on the network thread before the origin is restored
            long failed = System.currentTimeMillis() + 1000;
            await(() -> System.currentTimeMillis() > failed);
        } finally {
            System.setProperty("guides.api.origin", server.origin());
        }
        // The city already counts as the user's while its download is unfinished and still shows
        // its progress bar.
        assertEquals(section(R.string.my_city_guides, "شیراز") + "|" + section(R.string.available_city_guides, "اصفهان", "تهران"), grid());
        assertEquals(View.VISIBLE, card("شیراز").findViewById(R.id.pb_progress).getVisibility());
        // Tapping a card that is still downloading opens neither the detail card nor another
        // screen.
        card("شیراز").performClick();
        idle(1000);
        assertEquals(View.GONE, home.findViewById(R.id.vg_card_container).getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());

        // the next start of the app (no city service yet) takes the download up again
        controller.pause().stop().destroy();
        // Without a service the new home builds it again, and the unfinished download is taken up
        // from there.
        app.cityService = null;
        startHome(false);
        awaitDownloaded(SHIRAZ);
        assertEquals(DOWNLOADED, state(SHIRAZ));
        assertEquals(View.GONE, card("شیراز").findViewById(R.id.pb_progress).getVisibility());
    }

    @Test
    public void downloadOfflineShowsConnectionDialogAndLaterClosesCard() {
        startHome(false);
        awaitGrid();
        // With no active network the download button reports no connection instead of starting the
        // download screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        card("شیراز").performClick();
        idle(1000);
        home.findViewById(R.id.bt_download_city).performClick();
        // The click shows the dialog at once, so no wait is needed before reading it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.dialog_text_conn_err_download), text(dialog));
        dialog.findViewById(R.id.bt_decline).performClick();
        idle(1000);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(View.GONE, home.findViewById(R.id.vg_card_container).getVisibility());
        assertEquals(section(R.string.available_city_guides, "اصفهان", "تهران", "شیراز"), grid());
    }

    @Test
    public void lastAvailableCityDownloadedLeavesNoAvailableHeader() {
        startHome(false);
        awaitGrid();
        // The first two cities are downloaded one at a time because awaitDownloaded only looks at
        // the latest event.
        app.cityService.downloadCity(ISFAHAN);
        awaitDownloaded(ISFAHAN);
        app.cityService.downloadCity(TEHRAN);
        awaitDownloaded(TEHRAN);
        download(confirmOnCard("شیراز"));
        awaitDownloaded(SHIRAZ);
        // With no available city left only the my-city-guides section remains.
        assertEquals(section(R.string.my_city_guides, "اصفهان", "تهران", "شیراز"), grid());
    }

    @Test
    public void longPressRemovesDownloadedCityBackToAvailable() throws Exception {
        startHome(false);
        awaitGrid();
        app.cityService.downloadCity(SHIRAZ);
        awaitDownloaded(SHIRAZ);
        // performLongClick returns true when the card handles the long press.
        assertTrue(card("شیراز").performLongClick());
        idle(500);
        Intent removeScreen = next(home, HomeRemoveCityActivity.class);
        controller.pause().stop();
        HomeRemoveCityActivity remove = Robolectric.buildActivity(HomeRemoveCityActivity.class, removeScreen).setup().get();
        remove.findViewById(R.id.btRemove).performClick();
        // Remove finishes its screen straight from the click.
        assertTrue(remove.isFinishing());
        controller.restart().start().resume();
        idle(1000);
        assertEquals(section(R.string.available_city_guides, "اصفهان", "تهران", "شیراز"), grid());
        // Removal resets the stored state and empties the city's places database.
        assertEquals(FCity.DownloadState.NOT_DOWNLOADED.getDownload_state(), state(SHIRAZ));
        assertEquals(0, places(SHIRAZ));
    }

    @Test
    public void longClickOnAFullyShownDownloadedCityOpensOneRemoveScreen() {
        startHome(false);
        awaitGrid();
        app.cityService.downloadCity(SHIRAZ);
        awaitDownloaded(SHIRAZ);
        CitiesFragment cities = (CitiesFragment) home.getSupportFragmentManager().findFragmentByTag("cities");
        // The fragment's handler is called directly with the city and its position in the
        // fragment's list; true means the long click was handled.
        assertTrue(cities.cityLongClicked(city(SHIRAZ), cities.getCities().indexOf(city(SHIRAZ))));
        idle(500);
        next(home, HomeRemoveCityActivity.class);
        ((RecyclerView) home.findViewById(R.id.rv_cities)).smoothScrollBy(0, 1);
        idle(500);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void headerResetBeforeTheScreenHasItsViewsLeavesItAlone() {
        // The activity is only constructed, never created, so resetHeaderToMax runs before any
        // view exists; the test passes if nothing is thrown.
        Robolectric.buildActivity(HomeActivity.class).get().resetHeaderToMax();
    }

    @Test
    public void newerCatalogueRefreshesCitiesAndDownloadsUpdatedCityAgain() {
        startHome(false);
        awaitGrid();
        app.cityService.downloadCity(SHIRAZ);
        awaitDownloaded(SHIRAZ);
        // The first catalogue check on start reports no update.
        assertFalse(awaitEvent(CitiesUpdeteEvent.class).isUpdated());
        String version = server.version;
        // Cleared so the following waits see only events from the refresh.
        events.clear();
        // Appending a digit gives a catalogue version different from the one the app holds, and
        // the city's version "2" marks it changed.
        server.version = version + "1";
        server.setCityVersion(SHIRAZ, "2");
        try {
            // Pause then resume makes home check the catalogue again.
            controller.pause().resume();
            assertTrue(awaitEvent(CitiesUpdeteEvent.class).isUpdated());
            awaitDownloaded(SHIRAZ);
        } finally {
            // Restored so later tests see the original catalogue.
            server.version = version;
            server.setCityVersion(SHIRAZ, "1");
        }
        // The city's document now holds the new version under "v" and is downloaded again.
        assertEquals("2", app.dbMgr.citiesDatabase.getDocument(SHIRAZ).toMap().get("v"));
        assertEquals(DOWNLOADED, state(SHIRAZ));
        assertEquals(section(R.string.my_city_guides, "شیراز") + "|" + section(R.string.available_city_guides, "اصفهان", "تهران"), grid());
    }

    /** Home's first start while the server answers this app version; the update dialog it shows. */
    private Dialog updateDialog(String appVersion) {
        // Set before start so home's update check sees it, and reset afterwards for later starts.
        server.appVersion = appVersion;
        try {
            startHome(false);
            return awaitDialog();
        } finally {
            server.appVersion = "";
        }
    }

    @Test
    public void appUpdateShowsUpdateDialogWhoseNoIsRemembered() {
        Dialog dialog = updateDialog("351");
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.dialog_text_update), text(dialog));
        // The version from the server is stored as the known app update.
        assertEquals(351, app.getSharedPrefsCache().getAppUpdate());
        dialog.findViewById(R.id.bt_decline).performClick();
        assertFalse(dialog.isShowing());
        // Declining is remembered in the no-update flag.
        assertTrue(app.getSharedPrefsCache().getNoAppUpdate());
    }

    @Test
    public void forcedAppUpdateCannotBeDismissed() {
        // A negative version makes the app show the forced update text and hide the decline
        // button.
        Dialog dialog = updateDialog("-351");
        assertEquals(home.getString(R.string.dialog_text_force_update), text(dialog));
        assertEquals(View.GONE, dialog.findViewById(R.id.bt_decline).getVisibility());
        // Neither accept nor back closes the dialog.
        dialog.findViewById(R.id.bt_accept).performClick();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void firstLoadRunsTourOverHomeAndCityScreenContinuesIt() {
        startHome(true);
        awaitGrid();
        // 1100 ms gives the tour's delayed start time to show its first step.
        idle(1100);
        assertEquals(texts(R.string.guide_home_search, R.string.guide_home_settings, R.string.guide_home_download), tour());
        // Finishing the tour clears the onboarding flag so it does not run again on its own.
        assertFalse(app.getSharedPrefsCache().getShowOnboarding());

        app.cityService.downloadCity(SHIRAZ);
        awaitDownloaded(SHIRAZ);
        card("شیراز").performClick();
        // CityActivity opened for a downloaded city goes on with its own guide step.
        Activity city = Robolectric.buildActivity(CityActivity.class, next(home, CityActivity.class)).setup().get();
        idle(1100);
        assertNotNull(guide(city));
    }

    @Test
    public void settingsGuideRunsTourAgainIncludingDownloadedCity() {
        startHome(false);
        awaitGrid();
        app.cityService.downloadCity(SHIRAZ);
        awaitDownloaded(SHIRAZ);
        idle(1100);
        // Without the onboarding flag home shows no tour by itself.
        assertNull(guide(home));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Settings' guide link finishes settings and runs the home tour again, which now adds a
        // step for opening the downloaded city.
        settings.findViewById(R.id.tv_guide).performClick();
        assertTrue(settings.isFinishing());
        idle(1100);
        assertEquals(texts(R.string.guide_home_search, R.string.guide_home_settings, R.string.guide_home_download,
                R.string.guide_home_open), tour());
        // The app-wide isGuideRun flag is set by this run.
        assertTrue(app.isGuideRun);
    }
}
