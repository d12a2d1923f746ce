/*
 * Logs an account in through userService, opens Settings and presses its logout entry, then checks
 * the views and the stored credentials. settingsLoggedIn must run first; it leaves a LoginEvent
 * recorded and Settings showing the logout entry. The first test follows a normal logout and the
 * second one whose token the server rejects. Both must end with a guest account the server knows
 * and with logged-out views.
 */
package com.prilario.guides.app.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.prilario.guides.app.AppTest;
import com.prilario.guides.app.R;
import com.prilario.guides.app.event.LoginEvent;
import com.prilario.guides.app.event.LogoutEvent;
import com.prilario.guides.app.utils.SecurePreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Log out from Settings; the server's fresh guest credentials replace the account. */
public class LogoutTest extends AppTest {
    static final String MOBILE = "09131234567";

    private Activity settingsLoggedIn() {
        awaitSession();
        // Creates an account with an empty e-mail and a name on the test server before the login
        // asks for it.
        server.addAccount(MOBILE, "", "pass1234", "مریم");
        app.userService.login(MOBILE, "pass1234");
        assertTrue(awaitEvent(LoginEvent.class).isLogined());
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_logout).getVisibility());
        return settings;
    }

    private void assertLoggedOutViews(Activity settings) {
        assertEquals(View.GONE, settings.findViewById(R.id.tv_logout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.tv_edit_account).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_login).getVisibility());
    }

    @Test
    public void logoutReplacesTheAccountWithAFreshGuest() {
        Activity settings = settingsLoggedIn();
        SecurePreferences secure = app.getSecurePreferences();
        // Kept so the test can show that the guest gets a token different from the account's.
        String token = secure.getString("token");
        settings.findViewById(R.id.tv_logout).performClick();
        // Checked before awaiting the LogoutEvent, so the views switch on the click itself.
        assertLoggedOutViews(settings);
        assertTrue(awaitEvent(LogoutEvent.class).isLogedout());
        String guest = secure.getString("mobile");
        // The test takes xx inside the stored mobile as the mark of a guest account.
        assertTrue(guest.contains("xx"));
        assertEquals(server.getAccount(guest).password, secure.getString("password"));
        assertNotEquals(token, secure.getString("token"));
        assertEquals(guest, app.userService.getUser().getMobile());
        assertFalse(app.userService.isLogedin);
        assertLoggedOutViews(Robolectric.buildActivity(SettingsActivity.class).setup().get());
    }

    @Test
    public void rejectedTokenStillEndsAsAGuest() {
        Activity settings = settingsLoggedIn();
        SecurePreferences secure = app.getSecurePreferences();
        // A token the server will refuse, so the logout reply carries an error.
        secure.put("token", "expired");
        settings.findViewById(R.id.tv_logout).performClick();
        assertTrue(awaitEvent(LogoutEvent.class).isHasError());
        // Polls the condition because the guest credentials are stored after the error event, not
        // with it.
        await(() -> secure.getString("mobile").contains("xx"));
        assertNotNull(server.getAccount(secure.getString("mobile")));
        assertLoggedOutViews(settings);
        // A freshly built Settings reads the stored state and must show the guest views as well.
        assertLoggedOutViews(Robolectric.buildActivity(SettingsActivity.class).setup().get());
    }
}
