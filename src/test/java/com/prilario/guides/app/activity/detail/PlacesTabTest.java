/*
 * Exercises PlacesTabActivity, the collection and category screen whose list fragment (tag "A")
 * sits beside a map fragment, together with its free-views paywall. open builds the screen, then
 * settle advances the main looper past the one-second check after resume. It then waits until the
 * stub server account shows the expected views left, so each assertion sees the paywall state for
 * that count. login seeds a stub account with a paid 30-day order ending at a chosen time, which
 * decides whether the server reports a live subscription. Other tests cover a category reached
 * through search, places loaded after the screen opens, and recycled place cards.
 */
package com.prilario.guides.app.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.detail.seedoo.SeeDoFullScreenAdapter;
import com.prilario.guides.app.activity.detail.seedoo.SeeDoViewHolder;
import com.prilario.guides.app.activity.login.LoginActivity;
import com.prilario.guides.app.activity.subscription.SubscriptionsActivity;
import com.prilario.guides.app.event.LoginEvent;
import com.prilario.guides.app.model.Place;
import com.prilario.guides.app.service.PlaceService;
import com.prilario.guides.app.worker.CityPlacesWorker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import stubs.server.GuideServer;

/** A collection's screen with its list beside the map, and the free-views paywall on it. */
public class PlacesTabTest extends CityGuideTestBase {
    /**
     * One day in milliseconds, used to place subscription end times relative to now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Holds the latest screen's controller so a test can drive its lifecycle, as with the pause
     * and resume that must not spend a view.
     */
    private ActivityController<PlacesTabActivity> controller;

    /** Taps the first collection card on the cover. */
    private Intent collectionIntent(CityActivity city) {
        // cardViewC1 is the first collection list on the cover page, and the logo of its first
        // card opens the collection.
        clickRow(city.getSupportFragmentManager().findFragmentByTag("1").getView(), R.id.cardViewC1, 0, R.id.imvLogo);
        // The returned intent can open the screen several times, which the free-views test does.
        return next(city, PlacesTabActivity.class);
    }

    /** Opens the screen and lets its paywall check (one second after resume) and the views update run. */
    private PlacesTabActivity open(Intent intent, int viewsLeft) {
        // setup runs the screen through create, start and resume, so the delayed paywall check is
        // already posted when settle runs the looper.
        controller = Robolectric.buildActivity(PlacesTabActivity.class, intent).setup();
        settle(viewsLeft);
        return controller.get();
    }

    private void settle(int viewsLeft) {
        // 1100 ms clears the one-second delay with a small margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        String mobile = app.getSecurePreferences().getString("mobile");
        // The views count is polled until it reaches the value expected after this opening, for
        // example 1 on the second opening of the free-views test.
        await(() -> server.getAccount(mobile).views == viewsLeft);
    }

    private String remaining(PlacesTabActivity screen) {
        return ((TextView) screen.findViewById(R.id.bs_collapsed_remaining_tv)).getText().toString();
    }

    private static boolean visible(PlacesTabActivity screen, int id) {
        return shown(screen.findViewById(id));
    }

    private void login(String mobile, long subscriptionEnd) {
        // The password must match the one passed to login below; the email is built from the
        // mobile, so each account is distinct.
        server.addAccount(mobile, mobile + "@mail.example", "secret1", "Sara");
        GuideServer.Order order = new GuideServer.Order();
        order.oid = "o-" + mobile;
        order.mobile = mobile;
        order.sku = "guides.sub.1m";
        order.days = 30;
        // The order is created 30 days before subscriptionEnd and lasts 30 days, so it ends at
        // subscriptionEnd; now plus 10 days gives an order created 20 days ago that is still
        // running.
        order.created = subscriptionEnd - 30 * DAY;
        order.paid = true;
        server.orders.put(order.oid, order);
        // The test waits for a LoginEvent without error, so the session is in place before the
        // screen opens.
        app.userService.login(mobile, "secret1");
        assertFalse(awaitEvent(LoginEvent.class).isHasError());
    }

    @Test
    public void collectionOpensWithTitleAndListWhileTheMapNeedsPlayServices() {
        CityActivity city = openCity(TEHRAN);
        PlacesTabActivity screen = open(collectionIntent(city), 2);
        assertEquals("یک روز در تهران قدیم", ((TextView) screen.findViewById(R.id.title_actionbar)).getText().toString());
        Fragment list = screen.getSupportFragmentManager().findFragmentByTag("A");
        // The list fragment tagged "A" shows the collection's four places.
        assertEquals(4, count(list.getView(), R.id.cardView));
        // Only the fragment's type is checked, because drawing the map needs Play services.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.map) instanceof MySupportMapFragment);
        // no marker was tapped: the info bar stays hidden and opens nothing
        assertFalse(visible(screen, R.id.llViewPlaceInfo));
        // Clicking the hidden bar anyway must start no screen.
        screen.findViewById(R.id.llViewPlaceInfo).performClick();
        assertNull(nextScreen(screen));
        clickRow(list.getView(), R.id.cardView, 0, R.id.imvLogo);
        // A card in the list still opens the place's detail screen.
        next(screen, DetailPlaceActivity.class);
        assertNoSubscriberFailed();
    }

    @Test
    public void categoryFoundBySearchOpensWithItsPlaces() {
        CityActivity city = openCity(TEHRAN);
        city.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.ll_search).performClick();
        SearchPlaceActivity search = Robolectric.buildActivity(SearchPlaceActivity.class, next(city, SearchPlaceActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("بازار");
        idle();
        // Clicks the first category result for the query, whose screen is then titled with the
        // category's name.
        clickRow(search.getWindow().getDecorView(), R.id.rv_search_cat_result, 0, R.id.card_view);
        PlacesTabActivity screen = open(next(search, PlacesTabActivity.class), 2);
        assertEquals("بازار", ((TextView) screen.findViewById(R.id.title_actionbar)).getText().toString());
        // That category holds a single place.
        assertEquals(1, count(screen.getSupportFragmentManager().findFragmentByTag("A").getView(), R.id.cardView));
    }

    @Test
    public void eachScreenUsesOneFreeViewThenTheSheetClosesIt() {
        CityActivity city = openCity(TEHRAN);
        Intent intent = collectionIntent(city);
        // Opens the same collection three times; each opening spends one free view, so the server
        // count and the collapsed bar read 2, 1 and 0 in turn.
        for (int left = 2; left >= 0; left--) {
            PlacesTabActivity screen = open(intent, left);
            assertTrue(visible(screen, R.id.bs_collapsed_container));
            assertEquals(String.valueOf(left), remaining(screen));
            if (left == 2) {
                // coming back to the same screen uses no other view
                controller.pause().resume();
                // settle(2) confirms that returning to the same screen left the server count
                // unchanged.
                settle(2);
                assertEquals("2", remaining(screen));
                // "show more" opens the sheet, whose back arrow only hides it
                screen.findViewById(R.id.bs_collapsed_buy_btn).performClick();
                // While views remain, the expanded sheet opens without the ended notice.
                assertTrue(visible(screen, R.id.bs_expanded_container));
                assertFalse(visible(screen, R.id.bs_expanded_ended_tv));
                screen.findViewById(R.id.bs_expanded_back_arrow).performClick();
                // With views left the back arrow hides the whole paywall and the screen keeps
                // running.
                assertFalse(visible(screen, R.id.paywall));
                assertFalse(screen.isFinishing());
            }
        }
        // An opening with no views left shows the sheet already expanded with the ended notice.
        PlacesTabActivity ended = open(intent, 0);
        assertTrue(visible(ended, R.id.bs_expanded_container));
        assertTrue(visible(ended, R.id.bs_expanded_ended_tv));
        // Subscribing while logged out opens LoginActivity in REGISTER mode with the subscription
        // flag set.
        ended.findViewById(R.id.bs_expanded_subscribe_btn).performClick();
        Intent signUp = next(ended, LoginActivity.class);
        assertEquals("REGISTER", signUp.getStringExtra("WINDOW_TYPE"));
        assertTrue(signUp.getBooleanExtra("KEY_INTENT_LOGIN_SUBSCRIPTION", false));
        // Unlike the case with views left, the back arrow now closes the screen.
        ended.findViewById(R.id.bs_expanded_back_arrow).performClick();
        assertTrue(ended.isFinishing());
    }

    @Test
    public void subscriptionTheServerReportsHidesThePaywall() {
        CityActivity city = openCity(TEHRAN);
        // The subscription ends ten days from now, so the server reports it as running.
        login("09121111111", System.currentTimeMillis() + 10 * DAY);
        PlacesTabActivity screen = open(collectionIntent(city), 2);
        assertFalse(visible(screen, R.id.paywall));
    }

    @Test
    public void expiredSubscriptionKeepsThePaywallAndOffersThePlans() {
        CityActivity city = openCity(TEHRAN);
        // The subscription ended a day ago: the paywall stays, and subscribing leads to the plans
        // screen instead of sign-up.
        login("09122222222", System.currentTimeMillis() - DAY);
        PlacesTabActivity screen = open(collectionIntent(city), 2);
        assertTrue(visible(screen, R.id.bs_collapsed_container));
        screen.findViewById(R.id.bs_collapsed_buy_btn).performClick();
        screen.findViewById(R.id.bs_expanded_subscribe_btn).performClick();
        next(screen, SubscriptionsActivity.class);
    }

    @Test
    public void categoryOpenedBeforeTheCityPlacesLoadListsThemOnceLoaded() {
        CityActivity city = openCity(TEHRAN);
        // The intent carries the city and a category directly instead of coming from a click.
        Intent intent = new Intent(app, PlacesTabActivity.class);
        intent.putExtra("KEY_INTENT_CITY", city.mFCity);
        intent.putExtra("KEY_INTENT_CATEGORY", app.categoryInfoService.getCategoryByKey("cat-bazaar"));
        // as CityActivity leaves the city's place service until its worker starts
        app.placeService = new PlaceService(app);
        // The new service has the city set but no places loaded yet when the screen opens.
        app.placeService.setCity(city.mFCity);
        PlacesTabActivity screen = open(intent, 2);
        // The places worker runs only after the screen is open, so the list must fill in once the
        // places arrive instead of staying empty.
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(CityPlacesWorker.class));
        idle();
        assertEquals(1, count(screen.getSupportFragmentManager().findFragmentByTag("A").getView(), R.id.cardView));
        assertNoSubscriberFailed();
    }

    @Test
    public void aReusedPlaceCardWithAPhotoGetsItsMaskAndLightTextBack() {
        Place bare = new Place();
        Place photo = new Place();
        // Only the second place has an image, pointing at the stub server.
        photo.setImage(server.origin() + "/photo.jpg");
        SeeDoFullScreenAdapter adapter = new SeeDoFullScreenAdapter(app, Arrays.asList(bare, photo), 0, null, false);
        // The holder is inflated in a context themed with AppTheme, so the layout's theme
        // attributes resolve.
        SeeDoViewHolder card = (SeeDoViewHolder) adapter.onCreateViewHolder(new FrameLayout(new ContextThemeWrapper(app, R.style.AppTheme)), 0);
        // The bare place is bound first and the photo place second into the same holder, so the
        // second bind must bring back the filter view and white name text.
        adapter.onBindViewHolder(card, 0);
        adapter.onBindViewHolder(card, 1);
        assertEquals(View.VISIBLE, card.imvCityFilter.getVisibility());
        assertEquals(Color.WHITE, card.tvName.getCurrentTextColor());
    }
}
