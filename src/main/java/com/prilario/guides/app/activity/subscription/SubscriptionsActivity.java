/*
 * Lists purchasable subscription plans. Guests are first sent to LoginActivity for a result; other
 * users go straight to userService.subscriptionAPI. The LoginEvent and SubscriptionsEvent replies
 * arrive through the application bus. A loaded list fills the RecyclerView with a
 * SubscriptionAdapter, and a failure offers a retry dialog. The screen closes itself when a child
 * activity returns a result of 999 or more, which is what CheckoutActivity returns after a
 * confirmed payment.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.BaseActivity;
import com.prilario.guides.app.activity.login.LoginActivity;
import com.prilario.guides.app.event.LoginEvent;
import com.prilario.guides.app.event.SubscriptionsEvent;
import com.prilario.guides.app.service.UserService;
import com.prilario.guides.app.utils.Bus;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.NetworkUtil;
import com.prilario.guides.app.utils.Utils;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import org.greenrobot.eventbus.Subscribe;

public class SubscriptionsActivity extends BaseActivity {

    String TAG = "SubscriptionsActivity";

    Context mContext;
    RecyclerView rvSubscriptions;
    ImageView imvClose;
    SubscriptionAdapter subscriptionAdapter;
    Bus bus;
    private Dialog dialogNetwork;
    private View mProgressView;
    boolean needGoHome = false;
    UserService userService;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SubscriptionsActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);
        bus = TipApplication.getTipApplication().getBus();
        // Registration is what routes LoginEvent and SubscriptionsEvent to the @Subscribe handlers
        // below.
        bus.register(this);
        RelativeLayout activitySubscription = findViewById(R.id.activity_subscription);
        // Top padding equal to the status bar height keeps the content below the status bar.
        activitySubscription.setPadding(0, getStatusBarHeight(), 0, 0);
        FontUtils.setFont(activitySubscription);
        mContext = this;
        imvClose = findViewById(R.id.imvClose);
        imvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mProgressView = findViewById(R.id.subscription_progress);
        rvSubscriptions = findViewById(R.id.cardView);
        parseParentIntent();
        Utils.setStatusBarColor(this, 0);
        userService = TipApplication.getTipApplication().userService;
        // For a guest, the plan list is loaded only after a LoginEvent reports the login result.
        if(userService.isGuest()) {
            attemptLogin();
        }
        else {
            attemptSubscriptions();
        }
    }

    private void parseParentIntent() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // LoginActivity and CheckoutActivity are both started with request code 0, so only the
        // result code decides. 999 from a confirmed checkout closes this screen; lower values keep
        // it open.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode >= 999)
            finish();
    }

    private void attemptLogin() {
        Intent addDataIntent = LoginActivity.createIntent(this);
        addDataIntent.putExtra("KEY_INTENT_LOGIN_SUBSCRIPTION", true);
        addDataIntent.putExtra("WINDOW_TYPE", "LOGIN");
        startActivityForResult(addDataIntent, 0);
        overridePendingTransition(R.anim.activity_enter_back, R.anim.activity_exit_back);
    }

    private void attemptSubscriptions() {
        // The analytics event is sent on every load attempt, including retries, and the spinner
        // shows until SubscriptionsEvent arrives.
        AdTrace.trackEvent(new AdTraceEvent("1bqa46"));
        showProgress(true);
        userService.subscriptionAPI();
    }

    @Subscribe
    public void onEvent(LoginEvent loginEvent) {
        // A failed login closes the screen; a successful one goes on to request the plans.
        showProgress(false);
        if (loginEvent.isLogined()) {
            if (userService.hasSubscription())
                finish();
            attemptSubscriptions();
        } else
            finish();
    }

    @Subscribe
    public void onEvent(SubscriptionsEvent subscriptionsEvent) {
        showProgress(false);
        if(subscriptionsEvent.isLoaded()) {
            // A new adapter and layout manager are built on each successful load from the list
            // held by userService.
            subscriptionAdapter = new SubscriptionAdapter(this, userService.getSubscriptions());
            LinearLayoutManager layoutManger = new LinearLayoutManager(this);
            layoutManger.setSmoothScrollbarEnabled(false);
            layoutManger.setOrientation(LinearLayoutManager.VERTICAL);
            rvSubscriptions.setLayoutManager(layoutManger);
            rvSubscriptions.setAdapter(subscriptionAdapter);
            showProgress(false);
        } else {
            dialogNetwork = NetworkUtil.INSTANCE.networkDialog(mContext);
            dialogNetwork.findViewById(R.id.btRetry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogNetwork.dismiss();
                    // Retry hides the spinner, then attemptSubscriptions shows it again and
                    // repeats the request.
                    showProgress(false);
                    attemptSubscriptions();
                }
            });
            dialogNetwork.findViewById(R.id.btClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogNetwork.dismiss();
                    // Closing the dialog closes this screen without setting a result.
                    finish();
                }
            });
            // Only the spinner is hidden, so the list stays hidden behind the dialog.
            mProgressView.setVisibility(View.GONE);
            dialogNetwork.show();
        }
    }

    /**
     * Same cross-fade as in CheckoutActivity, between the plan list and the spinner, and it also
     * dismisses the soft keyboard.
     */
    private void showProgress(final boolean show) {
        int animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        rvSubscriptions.setVisibility(show ? View.GONE : View.VISIBLE);
        rvSubscriptions.animate()
                .setDuration(animTime)
                .alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rvSubscriptions.setVisibility(show ? View.GONE : View.VISIBLE);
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
