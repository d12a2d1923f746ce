/*
 * Runs the purchase of one Subscription passed in the "KEY_INTENT_SUBSCRIPTION" extra. On start it
 * calls userService.cardAPI, and the CardEvent reply supplies the order id and payment URL and
 * fills the summary. Pay opens WebViewActivity with that URL. A 999 result from it triggers
 * userService.detailAPI, and the DetailUserEvent reply checks orderStatus(oid) to decide success.
 * The outcome goes back to the caller through resultCode when the screen closes. A network failure
 * in either step shows a retry/close dialog.
 */
package com.prilario.guides.app.activity.subscription;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.BaseActivity;
import com.prilario.guides.app.event.CardEvent;
import com.prilario.guides.app.event.DetailUserEvent;
import com.prilario.guides.app.model.Subscription;
import com.prilario.guides.app.model.User;
import com.prilario.guides.app.service.UserService;
import com.prilario.guides.app.utils.Bus;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.NetworkUtil;
import com.prilario.guides.app.utils.Utils;

import org.greenrobot.eventbus.Subscribe;

public class CheckoutActivity extends BaseActivity {

    String TAG = "CheckoutActivity";

    Context mContext;
    LinearLayout llCard;
    View mProgressView;
    TextView tvCard, tvName, tvBillingInfo, tvPrice, tvUserName, tvUserMobile, tvUserEmail, tvMessage;
    Button btPay;
    ImageView imvClose;
    Bus bus;
    private Dialog dialogNetwork;
    /**
     * Result handed back by close(). It stays 0 until DetailUserEvent confirms the order, then
     * becomes 999, which SubscriptionsActivity treats as a reason to finish (>= 999).
     */
    int resultCode = 0;
    Subscription subscription;
    UserService userService;
    /**
     * Filled by a successful CardEvent: url is what attemptCheckout opens, and oid is the order
     * checked after payment.
     */
    String oid, url, params;

    /**
     * Returns a bare explicit intent. The caller must add the KEY_INTENT_SUBSCRIPTION extra,
     * because the subscription is read from it.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CheckoutActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        bus = TipApplication.getTipApplication().getBus();
        // Registration is what routes CardEvent and DetailUserEvent to the @Subscribe handlers
        // below.
        bus.register(this);
        RelativeLayout activityCard = findViewById(R.id.activity_card);
        // Top padding equal to the status bar height keeps the content below the status bar.
        activityCard.setPadding(0, getStatusBarHeight(), 0, 0);
        FontUtils.setFont(activityCard);
        mContext = this;
        imvClose = findViewById(R.id.imvClose);
        imvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        mProgressView = findViewById(R.id.card_progress);
        userService = TipApplication.getTipApplication().userService;
        llCard = findViewById(R.id.ll_card);
        tvCard = findViewById(R.id.tvCard);
        tvName = findViewById(R.id.tvName);
        tvPrice = findViewById(R.id.tvPrice);
        tvBillingInfo = findViewById(R.id.tvBillInfo);
        tvUserName = findViewById(R.id.tvUserName);
        tvUserMobile = findViewById(R.id.tvUserMobile);
        tvUserEmail = findViewById(R.id.tvUserEmail);
        tvMessage = findViewById(R.id.tvMessage);
        btPay = findViewById(R.id.bt_pay);
        btPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptCheckout();
            }
        });
        Utils.setStatusBarColor(this, 0);
        // This must run before attemptCard, which reads subscription.getSku().
        parseParentIntent();
        attemptCard();
    }

    /**
     * Every exit through this method reports the current resultCode: 0 before a confirmed payment,
     * 999 after one.
     */
    private void close() {
        Intent intent = new Intent();
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through close() so it returns the same result as the close icon.
        close();
    }

    private void parseParentIntent() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("KEY_INTENT_SUBSCRIPTION")
                    ) {
                subscription = (Subscription) getIntent().getSerializableExtra("KEY_INTENT_SUBSCRIPTION");
            } else
                finish();
        } else
            finish();
    }

    /**
     * The resultCode parameter shadows the field and is the payment page's result. Only 999 leads
     * on to verification; any other value shows the failure message and removes the spinner.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 999) {
            userService.detailAPI();
        } else {
            fail();
            showProgress(false);
        }
    }

    /**
     * The spinner stays until the CardEvent reply arrives.
     */
    private void attemptCard() {
        showProgress(true);
        userService.cardAPI(subscription.getSku(), "direct");
    }

    private void attemptCheckout() {
        // The spinner is kept up while the payment page is open and is cleared by onActivityResult
        // or the DetailUserEvent handler. The url used is the one from the last successful
        // CardEvent.
        showProgress(true);
        Intent intent = WebViewActivity.createIntent(this);
        intent.putExtra("KEY_INTENT_PAY_URL",
                url);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.activity_enter_back, R.anim.activity_exit_back);
    }

    /**
     * Success stores the order data and fills the plan and user details. Failure opens the network
     * dialog.
     */
    @Subscribe
    public void onEvent(CardEvent cardEvent) {
        if (cardEvent.isStatus()) {
            oid = cardEvent.getOid();
            url = cardEvent.getUrl();
            params = cardEvent.getParams();
            tvName.setText(subscription.getName());
            tvPrice.setText(subscription.getPrice());
            User user = userService.getUser();
            tvUserName.setText(user.getName());
            tvUserMobile.setText(user.getMobile());
            tvUserEmail.setText(user.getEmail());
            showProgress(false);
        } else {
            dialogNetwork = NetworkUtil.INSTANCE.networkDialog(mContext);
            dialogNetwork.findViewById(R.id.btRetry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry hides the spinner, then attemptCard shows it again and repeats the
                    // request.
                    dialogNetwork.dismiss();
                    showProgress(false);
                    attemptCard();
                }
            });
            dialogNetwork.findViewById(R.id.btClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogNetwork.dismiss();
                    // Closing here calls finish() without setResult, so the caller gets the
                    // default canceled result.
                    finish();
                }
            });
            // Only the spinner is hidden, not via showProgress, so the card content stays hidden
            // behind the dialog.
            mProgressView.setVisibility(View.GONE);
            dialogNetwork.show();
        }
    }

    /**
     * Shows the failure text in red. The pay button stays visible, so the user can try again.
     */
    private void fail() {
        tvMessage.setText("خطا در انجام عملیات بانکی. مجددا تلاش کنید");
        tvMessage.setTextColor(Utils.getColor(mContext, R.color.md_red_500));
        tvMessage.setVisibility(View.VISIBLE);
    }

    /**
     * The refreshed user details decide whether order oid succeeded. Success hides the pay button,
     * shows the green message and sets resultCode to 999, so closing reports the purchase.
     */
    @Subscribe
    public void onEvent(DetailUserEvent detailUserEvent) {
        if (detailUserEvent.isLoaded()) {
            if (userService.orderStatus(oid)) {
                btPay.setVisibility(View.GONE);
                tvMessage.setText("پرداخت با موفقیت انجام شد.\nبه دنیای بی نهایت نمونه خوش آمدید.");
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setTextColor(Utils.getColor(mContext, R.color.md_green_500));
                resultCode = 999;
            } else {
                fail();
            }
            showProgress(false);
        } else {
            dialogNetwork = NetworkUtil.INSTANCE.networkDialog(mContext);
            dialogNetwork.findViewById(R.id.btRetry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogNetwork.dismiss();
                    showProgress(false);
                    // Retry repeats only the details request, not the payment.
                    userService.detailAPI();
                }
            });
            dialogNetwork.findViewById(R.id.btClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogNetwork.dismiss();
                    finish();
                }
            });
            mProgressView.setVisibility(View.GONE);
            dialogNetwork.show();
        }
    }

    /**
     * Cross-fades between the card content and the spinner over the system short animation time.
     * Visibility is set both before and at the end of each animation, so the final state holds
     * whichever way the fade runs. It also dismisses the soft keyboard.
     */
    private void showProgress(final boolean show) {
        int animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        llCard.setVisibility(show ? View.GONE : View.VISIBLE);
        llCard.animate()
                .setDuration(animTime)
                .alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        llCard.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate()
                .setDuration(animTime)
                .alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
        // Check if no view has focus:
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view == null) {
            // When nothing has focus, a fresh View stands in so getWindowToken has something to be
            // called on.
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
