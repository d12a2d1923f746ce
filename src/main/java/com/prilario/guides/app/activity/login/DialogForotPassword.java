/*
 * Builds a password-reset dialog for one of three steps chosen by a state string. "1" asks for a
 * mobile number or email, "2" asks for a code and starts a 60-second resend countdown, and "3"
 * asks for a new password twice. buildDialog must run first, since the setters, getters and show
 * all use the views and dialog it creates. Pressing OK checks the fields of that step and shows an
 * error in place, or else calls the callback and dismisses. The callback gets no arguments, so the
 * caller reads the entered values and the step through the getters.
 */
package com.prilario.guides.app.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.interfaces.DialogCallback;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.LoggerFactory;
import com.prilario.guides.app.utils.TextUtil;
import com.prilario.guides.app.utils.Utils;

public class DialogForotPassword {

    /**
     * Stays null until buildDialog succeeds; show only logs while it is null.
     */
    private Dialog dialog = null;

    private Context mContext;

    private EditText etMobileEmail;

    private EditText etCode;

    private EditText etPassword;

    private EditText etPasswordConfirm;

    private Button buttonOke;

    TextView dialogTitle;

    TextView dialogMessage;

    View VlineButton;

    /**
     * Step code for the dialog. With any value other than "1", "2" or "3", no input is made
     * visible and OK goes straight to the callback without checks. The resend link sets it back to
     * "1".
     */
    String state = "1";

    private DialogCallback dialogCallback;

    private TextView tvError;
    private TextView tvResendCode;

    public DialogForotPassword() {
    }

    /**
     * Any exception during setup is logged and swallowed, and this still returns, possibly with
     * the dialog or some views left null.
     */
    public DialogForotPassword buildDialog(String state, Context context, DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
        this.mContext = context;
        this.state = state;
        try {
            dialog = new Dialog(context, R.style.tt_dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the input fields
            // and button stay reachable.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            dialog.setContentView(R.layout.dialog_forgot_password);

            dialogTitle = dialog.findViewById(R.id.dialogTitle);
            dialogMessage = dialog.findViewById(R.id.dialogMessage);
            tvError = dialog.findViewById(R.id.error_username);
            buttonOke = dialog.findViewById(R.id.buttonOke);
            etMobileEmail = dialog.findViewById(R.id.et_mobile_email);
            etCode = dialog.findViewById(R.id.et_code);
            etPassword = dialog.findViewById(R.id.et_new_password);
            etPasswordConfirm = dialog.findViewById(R.id.et_password_confirm);
            tvResendCode = dialog.findViewById(R.id.tv_resend_code);

            switch (state) {
                case "1": {

                    etMobileEmail.setVisibility(View.VISIBLE);
                    dialogMessage.setText(context.getText(R.string.msg_dialog_forgot_password));
                    break;

                }
                case "2": {
                    etCode.setVisibility(View.VISIBLE);
                    tvResendCode.setVisibility(View.VISIBLE);
                    // The resend link gets its click handler only when the countdown finishes, so
                    // it can be used no sooner than 60 seconds after the build.
                    countDown();
                    dialogMessage.setText(context.getText(R.string.msg_dialog_forgot_password_2));
                    break;
                }
                case "3": {
                    etPassword.setVisibility(View.VISIBLE);
                    etPasswordConfirm.setVisibility(View.VISIBLE);
                    dialogMessage.setText(context.getText(R.string.msg_dialog_forgot_password_3));
                    break;
                }
            }

            buttonOke.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Inside this listener, state is the buildDialog parameter, not the field. A
                    // later change to the field, such as the resend link setting "1", does not
                    // change which checks run here.
                    switch (state) {
                        case "1": {

                            String mobileEmail = etMobileEmail.getText().toString();
                            // The empty check comes before the format check, so an empty field
                            // shows the required-field message. Focus returns to the field in both
                            // cases.
                            if (TextUtil.isEmpty(mobileEmail)) {
                                tvError.setText(context.getString(R.string.error_field_required));
                                tvError.setVisibility(View.VISIBLE);
                                etMobileEmail.requestFocus();
                                return;
                            } else if (!TextUtil.isMobileEmailValid(mobileEmail)) {
                                tvError.setText(context.getString(R.string.error_invalid_email));
                                tvError.setVisibility(View.VISIBLE);
                                etMobileEmail.requestFocus();
                                return;
                            }
                            // After a valid entry, control leaves the switch and reaches the
                            // callback below.
                            dialog.dismiss();
                            break;
                        }
                        case "2": {
                            if (TextUtil.isEmpty(etCode.getText().toString())) {
                                tvError.setText(context.getString(R.string.error_field_required));
                                tvError.setVisibility(View.VISIBLE);
                                return;
                            }
                            dialog.dismiss();
                            break;
                        }
                        case "3": {
                            String pass = etPassword.getText().toString();
                            String confirmPass = etPasswordConfirm.getText().toString();
                            if (TextUtil.isEmpty(pass) || TextUtil.isEmpty(confirmPass)) {
                                tvError.setText(context.getString(R.string.error_both_fields_require));
                                tvError.setVisibility(View.VISIBLE);
                                return;
                            } else if (!pass.equals(confirmPass)) {
                                tvError.setText(context.getString(R.string.error_passwords_not_match));
                                tvError.setVisibility(View.VISIBLE);
                                return;
                            }
                            dialog.dismiss();
                            break;
                        }
                    }

                    // This is reached only when the step's checks pass or the state matches no
                    // step. After OK, the field still holds the value given to buildDialog, which
                    // lets the caller tell OK apart from a resend, which sets "1".
                    if (dialogCallback != null) {
                        dialogCallback.OnOkSelected();
                    }
                    dialog.dismiss();
                }
            });
            FontUtils.setFont(buttonOke);
            FontUtils.setFont(etMobileEmail);
            FontUtils.setFont(tvError);
            FontUtils.setFont(tvResendCode);
            FontUtils.setFont(etCode);
            FontUtils.setFont(etPassword);
            FontUtils.setFont(etPasswordConfirm);
            FontUtils.setFont(dialogTitle);
            FontUtils.setFont(dialogMessage);

        } catch (Exception exp) {
            LoggerFactory.logStackTrace(exp);
        }
        return this;
    }

    /**
     * Counts down 60 seconds in one-second ticks, adding the seconds left to the resend label. For
     * example, 45000 ms left gives 45, appended after the fixed prefix. 7000 ms gives 7, which is
     * below 10, so one padding character goes before it to keep two digits. When the count ends,
     * the label loses the count and becomes clickable.
     */
    private void countDown() {

        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 9999 ms left shows as 9.
                long diferance = millisUntilFinished / 1000;

                String countString = " (۰۰:";
                if (diferance < 10) {
                    countString += "۰" + String.valueOf(diferance) + ")";
                } else {
                    countString += String.valueOf(diferance) + ")";
                }
                tvResendCode.setText(mContext.getString(R.string.resend_vetrify_code) + countString);
            }

            @Override
            public void onFinish() {
                tvResendCode.setText(mContext.getString(R.string.resend_vetrify_code));
                tvResendCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sets the field to "1" before the callback, so the callback sees getState
                        // as "1" after a resend but as "2" after OK.
                        state = "1";
                        if (dialogCallback != null) {
                            dialogCallback.OnOkSelected();
                        }
                        dialog.dismiss();
                    }
                });
            }
        }.start();
    }

    public EditText getEtMobileEmail() {
        return etMobileEmail;
    }

    public EditText getEtCode() {
        return etCode;
    }

    public EditText getEtPassword() {
        return etPassword;
    }

    public EditText getEtPasswordConfirm() {
        return etPasswordConfirm;
    }

    public String getState() {
        return state;
    }

    /**
     * This and the following setters return this for chaining. They dereference views set by
     * buildDialog and throw NullPointerException if called before it.
     */
    public DialogForotPassword setOkButtonTitle(String title) {
        buttonOke.setText(title);
        return this;
    }

    public DialogForotPassword setDialogTitle(String title) {
        if (title == null) {
            dialogTitle.setVisibility(View.GONE);
            // The dialog's layout has no line under the title, so VlineButton may be unset.
            if (VlineButton != null)
                VlineButton.setVisibility(View.GONE);
        } else {
            dialogTitle.setText(title);
        }
        return this;
    }

    public DialogForotPassword setDialogMessage(String message) {
        dialogMessage.setText(message);
        return this;
    }

    public DialogForotPassword setTvErrorMessage(String message) {
        tvError.setText(message);
        tvError.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Fills the field and colours its text with the green colour resource.
     */
    public DialogForotPassword setEtMobileEmailValue(String value) {
        etMobileEmail.setText(value);
        etMobileEmail.setTextColor(Utils.getColor(mContext, R.color.md_green_700));
        return this;
    }

    public void show() {
        if (dialog != null) {
            // The dialog is shown only when the context is an Activity that is not finishing.
            // Otherwise nothing happens and nothing is logged.
            if ((mContext != null) && (mContext instanceof Activity) && (!((Activity) mContext).isFinishing())) {
                dialog.show();
            }
        } else {
            LoggerFactory.e("Dialog Empty");
        }
    }
}
