/*
 * Walks the forgot-password flow of the log-in screen through its dialogs. stepOne opens the
 * log-in page for an account on the test server and taps the forgotten-password link. ok fills one
 * field, presses OK and waits for the RememberEvent of the expected step before returning the
 * dialog shown next. Each step replaces the dialog on screen, so the tests pass the returned
 * dialog along. error reads the inline error only while it is visible, and SMS codes are taken
 * from the server rather than fixed.
 */
package com.prilario.guides.app.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.prilario.guides.app.event.RememberEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Recover a password in three steps (mobile, SMS code, new password twice). */
public class RecoverPasswordTest extends AppTest {
    /**
     * Registered with no e-mail and an old password that the tests check is unchanged after a
     * failed flow.
     */
    static final String MOBILE = "09127654321";
    /**
     * Kept so the first test can check that the screen finishes.
     */
    Activity login;

    /** The forgot-password link of the log-in page (Settings opens sign-up; the switch leads here). */
    private Dialog stepOne() {
        awaitSession();
        server.addAccount(MOBILE, "", "old-password", "علی");
        login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        login.findViewById(R.id.tv_switch_mode).performClick();
        // Idling lets the mode switch's posted work run before the link is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.tv_forgot_password).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the given field of the dialog on screen, presses OK and returns the next dialog. */
    private Dialog ok(Dialog dialog, int field, String value, String step) {
        ((EditText) dialog.findViewById(field)).setText(value);
        // Clearing first makes awaitEvent wait for this click's event, not one from an earlier
        // step.
        events.clear();
        dialog.findViewById(R.id.buttonOke).performClick();
        assertEquals(step, awaitEvent(RememberEvent.class).getState());
        Dialog next = ShadowDialog.getLatestDialog();
        // Identity check: each step, failed ones included, shows a new dialog.
        assertTrue(next != dialog && next.isShowing());
        return next;
    }

    private String error(Dialog dialog) {
        TextView error = dialog.findViewById(R.id.error_username);
        // null means no error is shown.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    @Test
    public void threeStepsSetANewPasswordAndLogIn() {
        // State "1" follows the mobile step and "2" the code step.
        Dialog dialog = ok(stepOne(), R.id.et_mobile_email, MOBILE, "1");
        dialog = ok(dialog, R.id.et_code, server.getSmsCode(MOBILE), "2");
        ((EditText) dialog.findViewById(R.id.et_new_password)).setText("new-password");
        ((EditText) dialog.findViewById(R.id.et_password_confirm)).setText("new-password");
        events.clear();
        dialog.findViewById(R.id.buttonOke).performClick();
        RememberEvent done = awaitEvent(RememberEvent.class);
        // State "3" without error ends in a log-in: the new password is set on the server and
        // saved with the mobile in secure preferences, and the screen finishes.
        assertEquals("3", done.getState());
        assertFalse(done.isHasError());
        assertTrue(app.userService.isLogedin);
        assertEquals("new-password", server.getAccount(MOBILE).password);
        assertEquals(MOBILE, app.getSecurePreferences().getString("mobile"));
        assertEquals("new-password", app.getSecurePreferences().getString("password"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongCodeShowsTheServersErrorAndAResendSendsANewCode() {
        Dialog dialog = ok(stepOne(), R.id.et_mobile_email, MOBILE, "1");
        // Picks whichever of two codes differs from the real one, so the code is always wrong.
        String wrong = "00000".equals(server.getSmsCode(MOBILE)) ? "11111" : "00000";
        dialog = ok(dialog, R.id.et_code, wrong, "2");
        assertTrue(last(RememberEvent.class).isHasError());
        assertEquals("کد تایید اشتباه است", error(dialog));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.et_code).getVisibility());
        assertFalse(app.userService.isLogedin);
        // after the countdown the link goes back to step "1" with the mobile the screen kept
        events.clear();
        // 61 seconds of main-looper time lets the resend countdown finish before the link is
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        dialog.findViewById(R.id.tv_resend_code).performClick();
        RememberEvent resent = awaitEvent(RememberEvent.class);
        assertEquals("1", resent.getState());
        assertFalse(resent.isHasError());
        // The resend shows a new dialog; the new code moves the flow on to the password fields.
        dialog = ok(ShadowDialog.getLatestDialog(), R.id.et_code, server.getSmsCode(MOBILE), "2");
        assertFalse(last(RememberEvent.class).isHasError());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.et_new_password).getVisibility());
    }

    @Test
    public void unknownMobileAndMismatchedPasswordsGetTheirErrors() {
        Dialog dialog = ok(stepOne(), R.id.et_mobile_email, "09120000000", "1");
        // An unknown mobile stays at state "1" with the server's error, and the same step can be
        // retried.
        assertEquals("کاربری با این مشخصات پیدا نشد", error(dialog));
        dialog = ok(dialog, R.id.et_mobile_email, MOBILE, "1");
        dialog = ok(dialog, R.id.et_code, server.getSmsCode(MOBILE), "2");
        events.clear();
        ((EditText) dialog.findViewById(R.id.et_new_password)).setText("new-password");
        ((EditText) dialog.findViewById(R.id.et_password_confirm)).setText("other-password");
        // Mismatched passwords are caught on the device: the dialog stays, no event arrives and
        // the server keeps the old password.
        dialog.findViewById(R.id.buttonOke).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.error_passwords_not_match), error(dialog));
        assertNull(last(RememberEvent.class));
        assertEquals("old-password", server.getAccount(MOBILE).password);
    }
}
