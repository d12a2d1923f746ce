/*
 * Checks the settings screen for a logged-in subscriber, an expired subscriber and a guest, and
 * the pages, dialogs and system screens its entries open. logIn creates a uniquely numbered
 * account on the test server and logs it in. subscribe then asks for a card, marks that order paid
 * with a backdated creation time and reloads the user detail, so it must run after logIn. The
 * click helper idles the main looper after each click, and next takes the intent each click starts
 * so the following activity is built from it.
 */
package com.prilario.guides.app.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.prilario.guides.app.AppTest;
import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.home.HomeActivity;
import com.prilario.guides.app.activity.home.MenuWebViewActivity;
import com.prilario.guides.app.activity.login.LoginActivity;
import com.prilario.guides.app.event.CardEvent;
import com.prilario.guides.app.event.DetailUserEvent;
import com.prilario.guides.app.event.LoginEvent;
import com.prilario.guides.app.utils.SecureDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.GuideServer;

/** The settings screen: account and subscription status, distance unit, notifications, guide, pages. */
public class SettingsTest extends AppTest {
    static final long HOUR = 3600000L;
    /**
     * Static counter so each logIn gets its own mobile: 1000 + 0 gives 09120001000, and the next
     * call gives 09120001001.
     */
    static int accounts;

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private Activity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Clicks and lets the main looper run (debounced listeners re-arm there). */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void logIn() {
        awaitSession();
        String mobile = "0912000" + (1000 + accounts++);
        server.addAccount(mobile, "sara@example.com", "pass1234", "سارا");
        app.userService.login(mobile, "pass1234");
        assertTrue(awaitEvent(LoginEvent.class).isLogined());
    }

    /** A paid order made through card, dated by the server the given hours before the app's server clock. */
    private void subscribe(double hoursAgo) {
        // The card reply's order id keys the server's order, which the test then edits directly.
        app.userService.cardAPI("guides.sub.1m", "direct");
        GuideServer.Order order = server.orders.get(awaitEvent(CardEvent.class).getOid());
        // Backdates from SecureDate's time, not the device clock; for example 35.5 hours is
        // 127800000 ms earlier.
        order.created = SecureDate.getInstance().getDate().getTime() - (long) (hoursAgo * HOUR);
        order.paid = true;
        // Reloading the user detail is what lets the app see the order that is now paid.
        app.userService.detailAPI();
        assertTrue(awaitEvent(DetailUserEvent.class).isLoaded());
    }

    @Test
    public void subscriberSeesNameAndTimeLeftFromHome() {
        logIn();
        // With a 30-day plan, 720 − 35.5 = 684.5 hours remain, which is shown truncated as 28 days
        // and 12 hours.
        subscribe(35.5);
        Activity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.createIntent(app)).setup().get();
        click(home, R.id.iv_settings);
        // Built from the intent HomeActivity started, as the real navigation would be.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, next(home, SettingsActivity.class)).setup().get();
        assertEquals("تنظیمات", text(settings, R.id.tv_toolbar_title));
        assertEquals("سارا", text(settings, R.id.tv_edit_account));
        assertEquals("اشتراک شما: 28روز و 12ساعت دیگر ", text(settings, R.id.tv_subs_account));
        assertTrue(shown(settings, R.id.tv_subs_account) && shown(settings, R.id.tv_logout));
        assertFalse(shown(settings, R.id.tv_login));
    }

    @Test
    public void expiredSubscriptionShowsNoStatus() {
        logIn();
        // Dated 31 × 24 = 744 hours ago; the status line must then be hidden while the name still
        // shows.
        subscribe(31 * 24);
        Activity settings = settings();
        assertEquals("سارا", text(settings, R.id.tv_edit_account));
        assertFalse(shown(settings, R.id.tv_subs_account));
    }

    @Test
    public void guestOnlyGetsLoginWhichReplacesSettings() {
        awaitSession();
        Activity settings = settings();
        // A guest sees none of the account entries: no logout, no name and no subscription status.
        assertFalse(shown(settings, R.id.tv_logout) || shown(settings, R.id.tv_edit_account) || shown(settings, R.id.tv_subs_account));
        click(settings, R.id.tv_login);
        next(settings, LoginActivity.class);
        // The login entry starts LoginActivity and finishes Settings, so Settings is not left
        // below it.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void menuPagesOpenWithTheirTitles() {
        awaitSession();
        Activity settings = settings();
        // Parallel arrays: entry i must open a MenuWebViewActivity titled titles[i] that loads
        // urls[i].
        int[] ids = {R.id.tv_about_app, R.id.settings_vote_for_city, R.id.tv_privacy, R.id.tv_guides_support};
        String[] urls = {"https://travel-app.example/page-app/about-app-fa",
                "https://docs.google.com/forms/d/e/YOUR_FORM_ID/viewform?entry.852619764",
                "https://travel-app.example/page-app/privacy-app-fa", "https://travel-app.example/page-app/guides-support-app-fa"};
        String[] titles = {"درباره اپ", "شهر بعدی", "قوانین و مقررات", "راهنما و پشتیبانی"};
        for (int i = 0; i < ids.length; i++) {
            click(settings, ids[i]);
            Activity page = Robolectric.buildActivity(MenuWebViewActivity.class, next(settings, MenuWebViewActivity.class)).setup().get();
            assertEquals(titles[i], text(page, R.id.title_actionbar));
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.wv_main)).getLastLoadedUrl());
        }
    }

    @Test
    public void distanceUnitChoiceIsStoredAndShown() {
        awaitSession();
        Activity settings = settings();
        // Before any choice, the unit label shows the default unit's text.
        assertEquals("مایل", text(settings, R.id.tvSetting_distance_units));
        click(settings, R.id.distance_units);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the list item at position 1; the choice takes effect only when the positive button
        // is pressed.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("کیلومتر", text(settings, R.id.tvSetting_distance_units));
        // The choice is stored in the shared-preferences cache, and a newly built Settings reads
        // it back.
        assertTrue(app.getSharedPrefsCache().isMetricUnits());
        assertEquals("کیلومتر", text(settings(), R.id.tvSetting_distance_units));
    }

    @Test
    public void notificationPreferencesShowTheSystemSwitchAndLeadToIt() {
        awaitSession();
        // Turned off so the preferences screen shows its notifications-off text.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        Activity settings = settings();
        click(settings, R.id.btn_notification);
        Activity preferences = Robolectric.buildActivity(NotificationPreferencesActivity.class,
                next(settings, NotificationPreferencesActivity.class)).setup().get();
        assertEquals("اعلان های برنامه خاموش است", text(preferences, R.id.tv_notification_status));
        click(preferences, R.id.bt_notification_settings);
        Intent system = shadowOf(preferences).getNextStartedActivity();
        // The button must open the system's per-app notification settings for this package.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());
        assertEquals(app.getPackageName(), system.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
