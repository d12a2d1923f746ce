/*
 * Drives sign-up by mobile number through LoginActivity opened in its register mode. signUpPage
 * builds the screen, askCode submits the mobile and returns the code dialog, and enterCode types a
 * code and presses that dialog's confirm button. askCode reads the latest shown dialog, so the
 * helpers must run in that order on the same activity. The tests then check the login state,
 * stored preferences and next screen after a right code, two sign-ups made straight through
 * userService, a wrong code followed by a resend, and empty input.
 */
package com.prilario.guides.app.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilario.guides.app.AppTest;
import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.home.HomeActivity;
import com.prilario.guides.app.activity.setting.SettingsActivity;
import com.prilario.guides.app.event.RegisterEvent;
import com.prilario.guides.app.event.VerifyEvent;
import com.prilario.guides.app.utils.MSharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Sign up with a mobile number and the SMS code. */
public class RegisterTest extends AppTest {
    /**
     * Shared by the UI tests; the two-account test builds its own numbers, which differ from this
     * one and from each other.
     */
    static final String MOBILE = "09351112233";

    /** LoginActivity as the intro opens it. */
    private Activity signUpPage() {
        awaitSession();
        // The extras put the screen in its sign-up mode and make it go to HomeActivity afterwards,
        // which smsCodeVerifiesAndLogsIn checks through the next started activity.
        Intent intent = new Intent(app, LoginActivity.class).putExtra("WINDOW_TYPE", "REGISTER")
                .putExtra("NEED_GO_HOME", true);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Sends the mobile and returns the code dialog that the server's answer opens. */
    private Dialog askCode(Activity login) {
        ((EditText) login.findViewById(R.id.et_mobile_email)).setText(MOBILE);
        // Runs the tasks the text change posted on the main looper before the submit click reads
        // the field.
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.bt_login_submit).performClick();
        assertFalse(awaitEvent(RegisterEvent.class).isHasError());
        // Read right after the register reply, so the latest dialog shown is the code dialog that
        // reply opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void enterCode(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.et_code)).setText(code);
        dialog.findViewById(R.id.buttonOke).performClick();
    }

    @Test
    public void smsCodeVerifiesAndLogsIn() {
        Activity login = signUpPage();
        // The code is read from the test server for the same mobile, so it is the right one.
        enterCode(askCode(login), server.getSmsCode(MOBILE));
        assertFalse(awaitEvent(VerifyEvent.class).isHasError());
        assertTrue(app.userService.isLogedin);
        assertEquals(MOBILE, app.getSecurePreferences().getString("mobile"));
        assertEquals(MOBILE, app.userService.getUser().getMobile());
        assertTrue(MSharedPreferences.getInstance(app).getBoolean("KEY_IS_LOGIN_PASS", false));
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // an account with no name or e-mail goes by its mobile in Settings
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(MOBILE, ((TextView) settings.findViewById(R.id.tv_edit_account)).getText().toString());
    }

    /** Two sign-ups get passwords of their own; the app keeps the one the server holds. */
    @Test
    public void eachSignUpHasItsOwnPassword() {
        awaitSession();
        String[] passwords = new String[2];
        for (int i = 0; i < 2; i++) {
            // Gives 09351112240 and 09351112241, two fresh numbers that differ from MOBILE.
            String mobile = "0935111224" + i;
            // Dropping earlier events makes each awaitEvent below return this round's reply, not
            // the first round's.
            events.clear();
            app.userService.register(mobile);
            assertFalse(awaitEvent(RegisterEvent.class).isHasError());
            app.userService.registerVerify(mobile, server.getSmsCode(mobile));
            assertFalse(awaitEvent(VerifyEvent.class).isHasError());
            // The app's stored password must match the one the server assigned to this account;
            // the check after the loop then shows the two differ.
            passwords[i] = app.getSecurePreferences().getString("password");
            assertEquals(server.getAccount(mobile).password, passwords[i]);
        }
        assertNotEquals(passwords[0], passwords[1]);
    }

    @Test
    public void wrongCodeShowsTheErrorInTheDialogAndAResendSendsANewCode() {
        Activity login = signUpPage();
        Dialog dialog = askCode(login);
        // Picks a code that cannot be the real one: 11111 when the server's code is 00000,
        // otherwise 00000.
        enterCode(dialog, "00000".equals(server.getSmsCode(MOBILE)) ? "11111" : "00000");
        assertTrue(awaitEvent(VerifyEvent.class).isHasError());
        Dialog again = ShadowDialog.getLatestDialog();
        // The error comes back in a new dialog instance, so the later steps use again, not the
        // first dialog.
        assertNotEquals(dialog, again);
        assertTrue(again.isShowing());
        TextView error = again.findViewById(R.id.error_code);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("کد تایید اشتباه است", error.getText().toString());
        assertFalse(app.userService.isLogedin);
        assertFalse(login.isFinishing());
        // after the countdown the link asks the server for a new code for the same mobile
        events.clear();
        // Advancing the main looper's clock by 61 seconds runs the delayed tasks due by then
        // without real waiting, so a countdown of up to that length has ended before the link is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        again.findViewById(R.id.tv_resend_code2).performClick();
        assertFalse(awaitEvent(RegisterEvent.class).isHasError());
        // The resend opens yet another code dialog, and its code is read again from the server for
        // the same mobile.
        assertTrue(ShadowDialog.getLatestDialog() != again && ShadowDialog.getLatestDialog().isShowing());
        enterCode(ShadowDialog.getLatestDialog(), server.getSmsCode(MOBILE));
        assertFalse(awaitEvent(VerifyEvent.class).isHasError());
        assertTrue(app.userService.isLogedin);
    }

    @Test
    public void emptyMobileOrCodeIsRefusedOnTheSpot() {
        Activity login = signUpPage();
        // Submitting with an empty field shows the required-field error and sends nothing, so no
        // RegisterEvent is recorded.
        login.findViewById(R.id.bt_login_submit).performClick();
        assertEquals(app.getString(R.string.error_field_required),
                ((TextView) login.findViewById(R.id.tv_login_error)).getText().toString());
        assertNull(last(RegisterEvent.class));
        Dialog dialog = askCode(login);
        // An empty code keeps the dialog open and puts the same required-field error inside it.
        enterCode(dialog, "");
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.error_field_required),
                ((TextView) dialog.findViewById(R.id.error_code)).getText().toString());
    }
}
