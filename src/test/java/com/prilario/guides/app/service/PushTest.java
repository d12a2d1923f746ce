/*
 * Tests the handling of push messages and tokens by calling MyFirebaseIDService directly on a
 * Robolectric service instance. receive wraps the JSON that message builds as the customData of a
 * RemoteMessage, and tap takes the intent of the notification that results. The tests start
 * SplashScreenActivity with that intent and follow what it starts. With a screen of the app alive,
 * the push goes to PushNotificationActivity started from that screen; otherwise the splash carries
 * it on to the introduction slides.
 */
package com.prilario.guides.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.prilario.guides.app.AppTest;
import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.introslide.SlideIntroductionActivity;
import com.prilario.guides.app.activity.setting.SettingsActivity;
import com.prilario.guides.app.activity.splash.PushNotificationActivity;
import com.prilario.guides.app.activity.splash.SplashScreenActivity;
import com.prilario.guides.app.utils.MSharedPreferences;
import com.prilario.guides.app.utils.PushNotification;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

/** Push messages (notification, tap, the screen in front) and the push token. */
public class PushTest extends AppTest {

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    private void receive(String customData) {
        Bundle data = new Bundle();
        data.putString("customData", customData);
        // Calling onMessageReceived directly skips Firebase delivery; the payload sits in the data
        // bundle under the key customData.
        Robolectric.setupService(MyFirebaseIDService.class).onMessageReceived(new RemoteMessage(data));
    }

    /** The intent a tap on the only notification sends. */
    private Intent tap() {
        // Requires exactly one notification. Nothing clicks it, so FLAG_AUTO_CANCEL never removes
        // it, and a second call returns the same saved intent.
        assertEquals(1, notifications().getAllNotifications().size());
        Notification notification = notifications().getAllNotifications().get(0);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static String message(String title, String body, String image) {
        // Joins the fields into JSON without escaping, so arguments must not hold quotes or
        // backslashes; link is always the same fixed address.
        return "{\"title\":\"" + title + "\",\"body\":\"" + body + "\",\"imagelink\":\"" + image
                + "\",\"link\":\"https://travel-app.example/\"}";
    }

    @Test
    public void messageShowsNotificationWhoseTapStartsTheApp() {
        receive(message("شیراز آمد", "راهنمای شیراز آماده است", "https://guides.example/push.jpg"));
        Notification notification = notifications().getAllNotifications().get(0);
        // The notification goes out on the channel "Sesame", which is registered with low
        // importance, and cancels itself when tapped.
        assertEquals("Sesame", notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager().getNotificationChannel("Sesame").getImportance());
        assertEquals("شیراز آمد", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("راهنمای شیراز آماده است", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        Intent tap = tap();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, tap).setup().get();
        // Advances the main looper's clock by one second so that work the splash has queued runs
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent intro = shadowOf(splash).getNextStartedActivity();
        assertEquals(SlideIntroductionActivity.class.getName(), intro.getComponent().getClassName());
        // The push travels to the slides as a serializable PushNotification extra named
        // "pushnotification".
        PushNotification push = (PushNotification) intro.getSerializableExtra("pushnotification");
        assertEquals("https://guides.example/push.jpg", push.getImagelink());
        assertEquals("https://travel-app.example/", push.getLink());
    }

    @Test
    public void messageReachesTheScreenInFront() {
        awaitSession();
        Activity front = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        receive(message("تخفیف", "", ""));
        // With a settings screen open, the splash finishes at once and the push screen is started
        // from that settings activity instead.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, tap()).setup().get();
        assertTrue(splash.isFinishing());
        Intent shown = shadowOf(front).getNextStartedActivity();
        assertEquals(PushNotificationActivity.class.getName(), shown.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(PushNotificationActivity.class, shown).setup().get();
        assertEquals("تخفیف", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        // Empty body and image strings hide their views rather than showing them empty.
        assertEquals(View.GONE, screen.findViewById(R.id.tvBody).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.imvImage).getVisibility());
        screen.findViewById(R.id.btClose).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTapGivesOneMessageScreenOverAClosedScreenAndNoneLeft() {
        awaitSession();
        ActivityController<SettingsActivity> first = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The first screen is destroyed before the message arrives, so only the second, still
        // resumed one may start the push screen.
        first.pause().stop().destroy();
        ActivityController<SettingsActivity> second = Robolectric.buildActivity(SettingsActivity.class).setup();
        receive(message("تخفیف", "", ""));
        assertTrue(Robolectric.buildActivity(SplashScreenActivity.class, tap()).setup().get().isFinishing());
        assertEquals(PushNotificationActivity.class.getName(), shadowOf(second.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(first.get()).getNextStartedActivity());

        // backed out of every screen while the process lives on: the splash takes its own way
        second.pause().stop().destroy();
        // tap() still finds the one notification from before, so this is the same intent a second
        // time.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, tap()).setup().get();
        // With no screen alive the splash stays open; once the clock moves one second it starts
        // the slides carrying the push's title.
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent intro = shadowOf(splash).getNextStartedActivity();
        assertEquals(SlideIntroductionActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("تخفیف", ((PushNotification) intro.getSerializableExtra("pushnotification")).getTitle());
    }

    @Test
    public void malformedMessageIsDropped() {
        // A message with a title only, lacking body, imagelink and link, posts no notification.
        receive("{\"title\":\"بی‌متن\"}");
        assertEquals(0, notifications().getAllNotifications().size());
    }

    @Test
    public void newTokenGoesToTheServer() {
        awaitSession();
        // The mobile is that of the guest account the session stored. The token must reach that
        // account on the server, and the fcm_token_updated preference must become true.
        String mobile = app.getSecurePreferences().getString("mobile");
        Robolectric.setupService(MyFirebaseIDService.class).onNewToken("token-1");
        await(() -> "token-1".equals(server.getAccount(mobile).fcmToken));
        await(() -> MSharedPreferences.getInstance(app).getBoolean("fcm_token_updated", false));
    }

    /** A token that comes before the first session exists reaches the server with the guest account. */
    @Test
    public void tokenFromBeforeTheFirstSessionGoesToTheServer() {
        // no pause here, so the first session is still on its way
        Robolectric.buildService(MyFirebaseIDService.class).get().onNewToken("token-2");
        // buildService().get() above gives an instance whose onCreate has not run, unlike
        // setupService. The mobile is read once the session exists, so the token is checked on the
        // account that session made.
        awaitSession();
        String mobile = app.getSecurePreferences().getString("mobile");
        await(() -> "token-2".equals(server.getAccount(mobile).fcmToken));
    }
}
