/*
 * Builds a dialog that asks for a verification code, with a 60-second countdown before a resend
 * link becomes clickable. OK checks only that the code is non-empty, then calls the callback and
 * dismisses. The resend link sets the public resend flag before the same callback, which is how
 * the caller tells the two apart. The modify-number link just dismisses. Every dismissal cancels
 * the countdown through the dismiss listener.
 */
package com.prilario.guides.app.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class DialogVerifyCode {

    private Dialog dialog = null;
    private Context mContext;
    /**
     * Kept in a field so that the dismiss listener and a repeated countDown call can cancel it.
     */
    CountDownTimer countDownTimer;

    EditText etCode;

    private Button buttonOke;

    TextView dialogTitle;
    TextView tvResendCode;
    TextView tvModifyNumber;
    TextView dialogMessage;
    TextView tvErrorCode;

    View VlineButton;

    /**
     * Nothing in this class changes it from "1".
     */
    String state = "1";

    /**
     * Becomes true only when the resend link is clicked, and nothing in this class resets it. A
     * reused instance keeps reporting true.
     */
    public boolean resend = false;

    private DialogCallback dialogCallback;

    public DialogVerifyCode() {
    }

    /**
     * Any exception during setup is logged and swallowed. The returned object may then have null
     * views, and the setters would throw NullPointerException.
     */
    public DialogVerifyCode buildDialog(Context context, DialogCallback dialogCallback) {
        this.mContext = context;
        this.dialogCallback = dialogCallback;
        try {
            dialog = new Dialog(context, R.style.tt_dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            dialog.setContentView(R.layout.dialog_verify_code);

            dialogTitle = dialog.findViewById(R.id.dialogTitle);
            dialogMessage = dialog.findViewById(R.id.dialogMessage);
            tvErrorCode = dialog.findViewById(R.id.error_code);

            etCode = dialog.findViewById(R.id.et_code);
            buttonOke = dialog.findViewById(R.id.buttonOke);
            tvResendCode = dialog.findViewById(R.id.tv_resend_code2);
            tvModifyNumber = dialog.findViewById(R.id.tv_modify_number);

            tvModifyNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses without calling the callback. The dismiss listener still cancels
                    // the countdown.
                    dialog.dismiss();
                }
            });

            buttonOke.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String code = etCode.getText().toString();
                    // Only emptiness is checked here; the code's format is left to the callback.
                    if (TextUtil.isEmpty(code)) {
                        tvErrorCode.setText(context.getString(R.string.error_field_required));
                        tvErrorCode.setVisibility(View.VISIBLE);
                        return;
                    }
                    // On this path resend is still false, so the callback can read it to tell OK
                    // from resend.
                    if (dialogCallback != null) {
                        dialogCallback.OnOkSelected();
                    }
                    dialog.dismiss();
                }
            });
            // The countdown starts when the dialog is built, not when it is shown, and stops when
            // the dialog is dismissed.
            countDown();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Stopping the timer keeps onTick and onFinish from updating the label or
                    // adding its click handler after the dialog is gone.
                    countDownTimer.cancel();
                }
            });

            FontUtils.setFont(buttonOke);
            FontUtils.setFont(etCode);
            FontUtils.setFont(tvResendCode);
            FontUtils.setFont(tvErrorCode);
            FontUtils.setFont(dialogTitle);
            FontUtils.setFont(dialogMessage);

        } catch (Exception exp) {
            LoggerFactory.logStackTrace(exp);
        }
        return this;
    }

    public EditText getEtCode() {
        return etCode;
    }

    public DialogVerifyCode setOkButtonTitle(String title) {
        buttonOke.setText(title);
        return this;
    }

    public DialogVerifyCode setDialogTitle(String title) {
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

    /**
     * Unlike the other setters, this one returns nothing and cannot be chained.
     */
    public void setTvErrorCodeMessage(String message) {
        tvErrorCode.setText(message);
        tvErrorCode.setVisibility(View.VISIBLE);
    }

    public DialogVerifyCode setDialogMessage(String message) {
        dialogMessage.setText(message);
        return this;
    }

    public void show() {
        if (dialog != null) {
            if ((mContext != null) && (mContext instanceof Activity) && (!((Activity) mContext).isFinishing())) {
                dialog.show();
            }
        } else {
            LoggerFactory.e("Dialog Empty");
        }
    }

    public String getState() {
        return state;
    }

    /**
     * Cancelling an earlier timer first keeps two timers from writing to the same label. Each tick
     * appends the seconds left: 45000 ms left gives 45, and 7000 ms gives 7 with one padding
     * character before it, since 7 is below 10.
     */
    private void countDown() {
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long difference = millisUntilFinished / 1000;

                String countString = " (۰۰:";
                if (difference < 10) {
                    countString += "۰" + String.valueOf(difference) + ")";
                } else {
                    countString += String.valueOf(difference) + ")";
                }
                tvResendCode.setText(mContext.getString(R.string.resend_vetrify_code) + countString);
            }

            @Override
            public void onFinish() {
                tvResendCode.setText(mContext.getString(R.string.resend_vetrify_code));
                // The resend click handler is added only here, so clicks on the label during the
                // countdown do nothing.
                tvResendCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is set before the callback so that the callback can read it.
                        // The dismiss that follows cancels the already finished timer through the
                        // listener.
                        resend = true;
                        if (dialogCallback != null) {
                            dialogCallback.OnOkSelected();
                        }
                        dialog.dismiss();
                    }
                });
            }
        }.start();
    }

}
