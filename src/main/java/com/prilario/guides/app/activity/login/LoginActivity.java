/*
 * Checks the typed mobile or e-mail locally, then hands it to UserService, whose answers come back
 * as bus events to the onEvent methods. Sign-up runs register, then a code dialog, then
 * registerVerify; log-in runs login alone; recovery loops through RememberEvent, where each answer
 * reopens the forgot-password dialog at the next step. The field mobile carries the number across
 * those requests and dialogs. showProgress(true) runs before each service call, and every event
 * handler starts with showProgress(false). complete marks the login gate as passed, then opens
 * Home, sets a result for the caller, or only finishes.
 */
package com.prilario.guides.app.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.BaseActivity;
import com.prilario.guides.app.activity.introslide.SlideIntroductionActivity;
import com.prilario.guides.app.event.LoginEvent;
import com.prilario.guides.app.event.RegisterEvent;
import com.prilario.guides.app.event.RememberEvent;
import com.prilario.guides.app.event.VerifyEvent;
import com.prilario.guides.app.interfaces.DialogCallback;
import com.prilario.guides.app.service.UserService;
import com.prilario.guides.app.utils.DebouncingOnClickListener;
import com.prilario.guides.app.utils.DialogHelper;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.MSharedPreferences;
import com.prilario.guides.app.utils.NetworkUtil;
import com.prilario.guides.app.utils.TextUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * Sign-up with a mobile number and an SMS code (REGISTER), log-in with a mobile or e-mail and a
 * password (LOGIN), and password recovery. Extras: "WINDOW_TYPE" ("REGISTER" or "LOGIN"; none
 * means REGISTER), "NEED_GO_HOME" (opened by the intro: Home follows), and
 * "KEY_INTENT_LOGIN_SUBSCRIPTION" (opened for a result by the paywall or the plans screen).
 */
public class LoginActivity extends BaseActivity {

    public static final String REGISTER = "REGISTER";
    public static final String LOGIN = "LOGIN";

    TextView tvTitle, tvMessage, tvError, tvForgotPassword, tvSwitchMode, tvSkip;
    EditText etMobileEmail, etPassword;
    Button btSubmit;
    ProgressBar pbLogin;
    Dialog dialogConnection;
    UserService userService;
    /**
     * windowType is the mode on screen and flips with the switch link; startType is the mode the
     * screen opened in, and complete reads it to choose the result code.
     */
    String windowType, startType;
    boolean needGoHome, forSubscription;
    /**
     * The mobile (or e-mail) a code was sent to, kept for the code dialogs and for a resend.
     */
    String mobile;

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userService = TipApplication.getTipApplication().userService;
        // Any value other than LOGIN, a missing extra included, opens in REGISTER mode.
        startType = LOGIN.equals(getIntent().getStringExtra("WINDOW_TYPE")) ? LOGIN : REGISTER;
        needGoHome = getIntent().getBooleanExtra("NEED_GO_HOME", false);
        forSubscription = getIntent().getBooleanExtra("KEY_INTENT_LOGIN_SUBSCRIPTION", false);

        View vgRoot = findViewById(R.id.vg_login_root);
        vgRoot.setPadding(0, getStatusBarHeight(), 0, 0);
        tvTitle = findViewById(R.id.tv_login_title);
        tvMessage = findViewById(R.id.tv_login_message);
        tvError = findViewById(R.id.tv_login_error);
        etMobileEmail = findViewById(R.id.et_mobile_email);
        etPassword = findViewById(R.id.et_password);
        btSubmit = findViewById(R.id.bt_login_submit);
        pbLogin = findViewById(R.id.pb_login);
        tvForgotPassword = findViewById(R.id.tv_forgot_password);
        tvSwitchMode = findViewById(R.id.tv_switch_mode);
        tvSkip = findViewById(R.id.tv_skip);

        btSubmit.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                submit();
            }
        });
        tvForgotPassword.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Clears the kept mobile, so step 1 opens empty rather than prefilled with a
                // number left from an earlier sign-up or recovery (see showForgotPassword).
                mobile = null;
                showForgotPassword("1", null);
            }
        });
        tvSwitchMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWindowType(LOGIN.equals(windowType) ? REGISTER : LOGIN);
            }
        });
        // From the intro this link continues as a guest; otherwise it only goes back, as skip
        // shows.
        tvSkip.setText(needGoHome ? R.string.login_skip : R.string.login_back);
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });

        setWindowType(startType);
        // setWindowType also sets etMobileEmail's font on each mode switch, after its input type
        // changes.
        FontUtils.setFont(vgRoot, 2);
    }

    /**
     * REGISTER hides the password field and the forgot link because sign-up sends a code to the
     * mobile. LOGIN accepts e-mail text, while sign-up gets a phone keyboard. Each switch also
     * hides any earlier error.
     */
    private void setWindowType(String type) {
        windowType = type;
        boolean login = LOGIN.equals(type);
        tvTitle.setText(login ? R.string.login_title_login : R.string.login_title_register);
        tvMessage.setText(login ? R.string.login_message_login : R.string.login_message_register);
        etMobileEmail.setHint(login ? R.string.login_hint_mobile_email : R.string.login_hint_mobile);
        etMobileEmail.setInputType(login ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                : InputType.TYPE_CLASS_PHONE);
        etPassword.setVisibility(login ? View.VISIBLE : View.GONE);
        tvForgotPassword.setVisibility(login ? View.VISIBLE : View.GONE);
        btSubmit.setText(login ? R.string.login_submit_login : R.string.login_submit_register);
        tvSwitchMode.setText(login ? R.string.login_switch_to_register : R.string.login_switch_to_login);
        tvError.setVisibility(View.GONE);
        FontUtils.setFont(etMobileEmail, 2);
    }

    /**
     * Checks run in order: empty field (the password counts only in LOGIN), then mobile or e-mail
     * format, then connectivity. The first failure shows a message or the connection dialog, and
     * no request goes out.
     */
    private void submit() {
        String value = etMobileEmail.getText().toString().trim();
        String password = etPassword.getText().toString();
        boolean login = LOGIN.equals(windowType);
        if (TextUtil.isEmpty(value) || (login && TextUtil.isEmpty(password))) {
            showError(getString(R.string.error_field_required));
            return;
        }
        if (!TextUtil.isMobileEmailValid(value)) {
            showError(getString(R.string.error_invalid_email));
            return;
        }
        if (!NetworkUtil.INSTANCE.isConnected(this)) {
            showConnectionDialog();
            return;
        }
        tvError.setVisibility(View.GONE);
        showProgress(true);
        if (login) {
            userService.login(value, password);
        } else {
            // Only sign-up keeps the value, because the code dialog and a resend are addressed to
            // it.
            mobile = value;
            userService.register(value);
        }
    }

    /**
     * Continuing as a guest passes the intro's login gate too; opened from elsewhere it just
     * closes.
     */
    private void skip() {
        if (needGoHome) {
            // Passes the intro's gate without any account.
            MSharedPreferences.getInstance(this).putBoolean("KEY_IS_LOGIN_PASS", true);
            SlideIntroductionActivity.gotoHomeWindow(this);
        }
        finish();
    }

    /**
     * The paywall (opened as REGISTER) refreshes on 1000. The plans screen (opened as LOGIN) goes
     * on with the LoginEvent itself and closes on 999 or more, so a log-in returns RESULT_OK there.
     */
    private void complete(boolean byLogin) {
        // This is set on every path, so any finished sign-up, log-in or password reset counts as
        // passing the gate.
        MSharedPreferences.getInstance(this).putBoolean("KEY_IS_LOGIN_PASS", true);
        if (needGoHome)
            SlideIntroductionActivity.gotoHomeWindow(this);
        else if (forSubscription)
            setResult(byLogin && LOGIN.equals(startType) ? RESULT_OK : 1000);
        finish();
    }

    private void showError(String message) {
        tvError.setText(message);
        tvError.setVisibility(View.VISIBLE);
    }

    private void showProgress(boolean show) {
        pbLogin.setVisibility(show ? View.VISIBLE : View.GONE);
        // The disabled button stops a second request while one is pending, until the matching
        // event turns progress off.
        btSubmit.setEnabled(!show);
    }

    private void showConnectionDialog() {
        // A connection dialog already on screen is kept instead of stacking a second one.
        if (dialogConnection != null && dialogConnection.isShowing())
            return;
        dialogConnection = needGoHome ? DialogHelper.createOnboardingLoginConnectionErrorDialog(this)
                : DialogHelper.createLoginConnectionErrorDialog(this);
        dialogConnection.findViewById(R.id.bt_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogConnection.dismiss();
                // Accept opens the system Settings screen so a connection can be turned on;
                // decline only closes the dialog.
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
        dialogConnection.findViewById(R.id.bt_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogConnection.dismiss();
            }
        });
        dialogConnection.show();
    }

    /**
     * The code dialog of sign-up; a resend asks for a new code for the same mobile.
     */
    private void showVerifyDialog(String error) {
        // Each call builds a new dialog, so every error or resend shows a fresh one.
        final DialogVerifyCode dialog = new DialogVerifyCode();
        dialog.buildDialog(this, new DialogCallback() {
            @Override
            public void OnOkSelected() {
                showProgress(true);
                // A resend repeats the sign-up request for the kept mobile, and its RegisterEvent
                // reopens this dialog; otherwise the typed code is checked for that mobile.
                if (dialog.resend)
                    userService.register(mobile);
                else
                    userService.registerVerify(mobile, dialog.getEtCode().getText().toString());
            }

            @Override
            public void OnCancelSelected() {
            }
        });
        dialog.setDialogTitle(getString(R.string.login_verify_title))
                .setDialogMessage(String.format(getString(R.string.login_verify_message), mobile))
                .setOkButtonTitle(getString(R.string.login_verify_ok));
        // The message from a failed check shows in the new dialog, so the code can be typed again.
        if (error != null)
            dialog.setTvErrorCodeMessage(error);
        dialog.show();
    }

    /**
     * Step "1" asks the mobile or e-mail, "2" the SMS code, "3" the new password. A resend in step
     * "2" comes back as "1" with no field shown, so the kept mobile is sent again.
     */
    private void showForgotPassword(final String state, String error) {
        final DialogForotPassword dialog = new DialogForotPassword();
        dialog.buildDialog(state, this, new DialogCallback() {
            @Override
            public void OnOkSelected() {
                showProgress(true);
                switch (dialog.getState()) {
                    case "1":
                        // For example, opened at step 2 and then resent: getState() is 1 but state
                        // is 2, so mobile is not read from any field and remember(mobile) asks for
                        // a new code.
                        if ("1".equals(state))
                            mobile = dialog.getEtMobileEmail().getText().toString().trim();
                        userService.remember(mobile);
                        break;
                    case "2":
                        userService.rememberVerify(mobile, dialog.getEtCode().getText().toString());
                        break;
                    case "3":
                        userService.rememberPassword(mobile, dialog.getEtPassword().getText().toString(),
                                dialog.getEtPasswordConfirm().getText().toString());
                        break;
                }
            }

            @Override
            public void OnCancelSelected() {
            }
        });
        dialog.setDialogTitle(getString(R.string.login_forgot_title));
        // When step 1 reopens after an error, the kept mobile is prefilled; the forgot link clears
        // mobile first, so a fresh start shows an empty field.
        if ("1".equals(state) && mobile != null)
            dialog.setEtMobileEmailValue(mobile);
        if (error != null)
            dialog.setTvErrorMessage(error);
        dialog.show();
    }

    /**
     * A failure whose message is exactly "dialog" opens the connection dialog; any other message
     * shows as the inline error.
     */
    @Subscribe
    public void onEvent(LoginEvent loginEvent) {
        showProgress(false);
        if (loginEvent.isLogined())
            complete(true);
        else if ("dialog".equals(loginEvent.getMessage()))
            showConnectionDialog();
        else
            showError(loginEvent.getMessage());
    }

    @Subscribe
    public void onEvent(RegisterEvent registerEvent) {
        showProgress(false);
        // A guest registration that found no connection reports no mobile.
        if (registerEvent.getMobile() == null) {
            // A missing mobile with no error changes nothing but hiding the progress.
            if (registerEvent.isHasError())
                showConnectionDialog();
        } else if (registerEvent.isHasError()) {
            showError(registerEvent.getMessage());
        } else {
            // The mobile the server reports replaces the typed one, and the code dialog opens for
            // it; a resend lands here again and opens a new dialog.
            mobile = registerEvent.getMobile();
            showVerifyDialog(null);
        }
    }

    @Subscribe
    public void onEvent(VerifyEvent verifyEvent) {
        showProgress(false);
        // A wrong code reopens the code dialog with the message. Success completes with byLogin
        // false, so a paywall caller gets 1000.
        if (verifyEvent.isHasError())
            showVerifyDialog(verifyEvent.getMessage());
        else
            complete(false);
    }

    /**
     * State "4" is an error of step "3" that the server marks apart; that step shows again.
     */
    @Subscribe
    public void onEvent(RememberEvent rememberEvent) {
        showProgress(false);
        String state = rememberEvent.getState();
        // mobile is taken from each answer, so the next step and any resend use the number the
        // server reports.
        mobile = rememberEvent.getMobile();
        // Trace: success at state 1 opens step 2, success at state 2 opens step 3, and success at
        // any other state completes. An error at state 4 reopens step 3 with the message, and an
        // error at any other state reopens that same step.
        if (rememberEvent.isHasError())
            showForgotPassword("4".equals(state) ? "3" : state, rememberEvent.getMessage());
        else if ("1".equals(state))
            showForgotPassword("2", null);
        else if ("2".equals(state))
            showForgotPassword("3", null);
        else
            complete(false);
    }
}
