/*
 * Covers the log-in screen reached from Settings and UserService's account checks against the test
 * server. loginFromSettings adds an account on the server, opens the login screen from the intent
 * Settings starts and switches it to log-in. submit fills both fields and presses the submit
 * button. Results are read from LoginEvent and DetailUserEvent through awaitEvent, and from the
 * views. Tests that change guides.api.origin or the connectivity shadow save the previous value
 * and put it back. The last test builds a UserService by hand to see its subscription check follow
 * the server's orders and dates.
 */
package com.prilario.guides.app.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilario.guides.app.AppTest;
import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.setting.SettingsActivity;
import com.prilario.guides.app.event.DetailUserEvent;
import com.prilario.guides.app.event.LoginEvent;
import com.prilario.guides.app.service.UserService;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;

import stubs.server.GuideServer;

/** Log in with a mobile or an e-mail and a password, and the subscription check's date. */
public class LoginTest extends AppTest {
    /**
     * Credentials given to the server's account and typed into the form; the account's display
     * name is what Settings shows after log-in.
     */
    static final String MOBILE = "09121234567", EMAIL = "sara@example.com", PASSWORD = "pass1234";
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000, used to set order creation times.
     */
    static final long DAY = 24L * 3600 * 1000;

    /** Settings' login control, then the screen's switch from sign-up to log-in. */
    private Activity loginFromSettings() {
        // The session must exist before the server account and the activities are used.
        awaitSession();
        server.addAccount(MOBILE, EMAIL, PASSWORD, "سارا");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_login).performClick();
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(settings).getNextStartedActivity())
                .setup().get();
        login.findViewById(R.id.tv_switch_mode).performClick();
        return login;
    }

    private void submit(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_mobile_email)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Idling after setText lets any posted work from the text changes run before the submit
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.bt_login_submit).performClick();
    }

    @Test
    public void rightPasswordLogsInAndSettingsShowsTheAccount() {
        Activity login = loginFromSettings();
        submit(login, MOBILE, PASSWORD);
        assertTrue(awaitEvent(LoginEvent.class).isLogined());
        // A successful log-in finishes the screen; a fresh Settings then shows the account's name
        // and a logout control in place of login.
        assertTrue(login.isFinishing());
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("سارا", text(settings, R.id.tv_edit_account));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_logout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.tv_login).getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        Activity login = loginFromSettings();
        submit(login, EMAIL, "wrong");
        assertFalse(awaitEvent(LoginEvent.class).isLogined());
        // The server's error text appears unchanged on the screen, which stays open while the user
        // remains logged out.
        assertEquals("شماره موبایل یا رمز عبور اشتباه است", text(login, R.id.tv_login_error));
        assertFalse(login.isFinishing());
        assertFalse(app.userService.isLogedin);
    }

    @Test
    public void noConnectionShowsTheNetworkDialog() {
        Activity login = loginFromSettings();
        String noConnection = app.getString(R.string.dialog_text_conn_err_login);
        // the device has no network: the screen itself stops
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        // The current network is saved so it can be restored for the second half.
        NetworkInfo network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        connectivity.setActiveNetworkInfo(null);
        submit(login, MOBILE, PASSWORD);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(noConnection, ((TextView) dialog.findViewById(R.id.tv_text)).getText().toString());
        // Declining closes the first dialog so the next one can be told apart.
        dialog.findViewById(R.id.bt_decline).performClick();
        // a network, but the server is out of reach: the request fails with no connection
        connectivity.setActiveNetworkInfo(network);
        String origin = System.getProperty("guides.api.origin");
        System.setProperty("guides.api.origin", "http://127.0.0.1:1");
        try {
            submit(login, MOBILE, PASSWORD);
            // A request that gets no response ends in a LoginEvent whose message is "dialog".
            assertEquals("dialog", awaitEvent(LoginEvent.class).getMessage());
        } finally {
            System.setProperty("guides.api.origin", origin);
        }
        // Identity comparison makes sure a second dialog is showing, not the first one left open.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(noConnection, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_text)).getText().toString());
    }

    /** An answer that is not JSON (e.g. a network's sign-in page) ends the log-in with an error. */
    @Test
    public void answerThatIsNotJsonShowsAnError() throws Exception {
        Activity login = loginFromSettings();
        // Port 0 lets the system choose a free port; the handler answers with status 200 and the
        // six bytes of "<html>", matching the declared length.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        page.start();
        String origin = System.getProperty("guides.api.origin");
        System.setProperty("guides.api.origin", "http://127.0.0.1:" + page.getAddress().getPort());
        try {
            submit(login, MOBILE, PASSWORD);
            assertFalse(awaitEvent(LoginEvent.class).isLogined());
        } finally {
            System.setProperty("guides.api.origin", origin);
            page.stop(0);
        }
        // The generic error text is shown and submit is enabled again for another try.
        assertEquals("خطایی رخ داده", text(login, R.id.tv_login_error));
        assertTrue(login.findViewById(R.id.bt_login_submit).isEnabled());
    }

    @Test
    public void codeAndRecoveryDialogsHideTheirTitleWhenGivenNone() {
        awaitSession();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A null title hides the title view of both dialogs.
        DialogVerifyCode verify = new DialogVerifyCode().buildDialog(login, null).setDialogTitle(null);
        DialogForotPassword recover = new DialogForotPassword().buildDialog("1", login, null).setDialogTitle(null);
        assertEquals(View.GONE, verify.dialogTitle.getVisibility());
        assertEquals(View.GONE, recover.dialogTitle.getVisibility());
    }

    /** A subscription that ended a month ago no longer counts once the server's date is known. */
    @Test
    public void subscriptionIsJudgedByTheServersDate() {
        awaitSession();
        server.addAccount(MOBILE, EMAIL, PASSWORD, "سارا");
        // Ended: created 60 days ago with 30 days, so it ran out about 30 days ago.
        paidOrder("ended", System.currentTimeMillis() - 60 * DAY);
        app.getSecurePreferences().put("mobile", MOBILE);
        app.getSecurePreferences().put("password", PASSWORD);
        // Built with saved credentials, the new service logs in by itself; await waits for that.
        app.userService = new UserService(app);
        await(() -> app.userService.isLogedin);
        assertFalse(app.userService.hasSubscription());
        // Running: created 10 days ago with 30 days, so about 20 days remain.
        paidOrder("running", System.currentTimeMillis() - 10 * DAY);
        // detailAPI fetches the user's details again; once its event arrives the running order
        // counts.
        app.userService.detailAPI();
        awaitEvent(DetailUserEvent.class);
        assertTrue(app.userService.hasSubscription());
    }

    /**
     * Builds a paid 30-day order for MOBILE and stores it under its oid, replacing any order with
     * the same oid.
     */
    private void paidOrder(String oid, long created) {
        GuideServer.Order order = new GuideServer.Order();
        order.oid = oid;
        order.mobile = MOBILE;
        order.sku = "test";
        order.created = created;
        order.days = 30;
        order.paid = true;
        server.orders.put(oid, order);
    }
}
