/*
 * Covers the plans screen and a purchase through the checkout and the payment page, with the test
 * server's orders edited to decide whether a payment went through. The helpers share state in
 * fields: account sets mobile, openPlans sets plans and buy sets checkoutIntent. So account must
 * come before logIn, and openPlans must come before planList, plan and buy. Activities built
 * separately do not hand results to each other, so payAndReturn and the paid-order test pass each
 * result back by hand. Tokens are swapped for an expired value to make the server refuse a call,
 * then restored to test the retry dialogs.
 */
package com.prilario.guides.app.activity.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.AppTest;
import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.login.LoginActivity;
import com.prilario.guides.app.event.CardEvent;
import com.prilario.guides.app.event.DetailUserEvent;
import com.prilario.guides.app.event.LoginEvent;
import com.prilario.guides.app.event.LogoutEvent;
import com.prilario.guides.app.event.SubscriptionsBuyedEvent;
import com.prilario.guides.app.event.SubscriptionsEvent;
import com.prilario.guides.app.service.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The plans screen, and buying a plan (card, payment page, order check). */
public class SubscriptionsTest extends AppTest {
    /**
     * Static counter giving each account its own mobile, from 09350001000 upwards.
     */
    static int accounts;
    /**
     * The failure message the checkout must show; the failure tests compare against it.
     */
    static final String FAILED = "خطا در انجام عملیات بانکی. مجددا تلاش کنید";

    private String mobile;
    private Activity plans;
    private Intent checkoutIntent;

    private void logIn(String password) {
        events.clear();
        app.userService.login(mobile, password);
        // Waits for the reply without checking it, so the failed-login test can use this helper
        // too.
        awaitEvent(LoginEvent.class);
    }

    private void account() {
        awaitSession();
        mobile = "0935000" + (1000 + accounts++);
        server.addAccount(mobile, "ali@example.com", "pass1234", "علی");
    }

    /** A guest whose account the app has loaded, as after a restart. */
    private void returningGuest() {
        awaitSession();
        // A new UserService loads the stored guest as a restarted app would; the await holds until
        // its user is loaded.
        app.userService = new UserService(app);
        await(() -> app.userService.getUser() != null);
        // The server account is created but not logged in, so the plans screen still sees a guest.
        account();
    }

    private void openPlans() {
        // Cleared before the screen is built, so the SubscriptionsEvent awaited is this screen's
        // load.
        events.clear();
        plans = Robolectric.buildActivity(SubscriptionsActivity.class).setup().get();
    }

    private RecyclerView planList() {
        assertTrue(awaitEvent(SubscriptionsEvent.class).isLoaded());
        return plans.findViewById(R.id.cardView);
    }

    private View plan(int position) {
        // Only laid-out rows have a view holder, so this is reached only after planList has
        // awaited the load.
        return planList().findViewHolderForAdapterPosition(position).itemView;
    }

    private void plansLoggedIn() {
        account();
        logIn("pass1234");
        openPlans();
    }

    /** Buy on the first plan: the checkout screen, which asks the server for a card (order). */
    private Activity buy() {
        plan(0).findViewById(R.id.bt_buy).performClick();
        // Kept for the paid-order test, which uses it to hand the checkout's result back to the
        // plans screen.
        checkoutIntent = next(plans, CheckoutActivity.class);
        // Cleared so the CardEvent awaited afterwards is the one the new checkout asks for.
        events.clear();
        return Robolectric.buildActivity(CheckoutActivity.class, checkoutIntent).setup().get();
    }

    private Activity checkout() {
        plansLoggedIn();
        return buy();
    }

    /** Pay, then the payment page returns with the given URL; its result goes back to checkout. */
    private void payAndReturn(Activity checkout, String returnUrl) {
        checkout.findViewById(R.id.bt_pay).performClick();
        Intent payIntent = next(checkout, WebViewActivity.class);
        Activity page = Robolectric.buildActivity(WebViewActivity.class, payIntent).setup().get();
        WebView webView = page.findViewById(R.id.webView1);
        // The payment page loads the pay address of the order named in the last CardEvent.
        assertEquals("https://guides.example/pay/" + last(CardEvent.class).getOid(), shadowOf(webView).getLastLoadedUrl());
        // Calling onPageFinished with the return address makes the page's client finish the page
        // with a result.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, returnUrl);
        assertTrue(page.isFinishing());
        // Delivers the page's result to checkout by hand, since separately built activities do not
        // pass results.
        shadowOf(checkout).receiveResult(payIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    private int closeCheckout(Activity checkout) {
        checkout.findViewById(R.id.imvClose).performClick();
        assertTrue(checkout.isFinishing());
        return shadowOf(checkout).getResultCode();
    }

    @Test
    public void loggedInUserSeesPlansWithPrices() {
        plansLoggedIn();
        assertEquals(3, planList().getAdapter().getItemCount());
        View first = plan(0);
        assertEquals("اشتراک یک‌ماهه", ((TextView) first.findViewById(R.id.tvCard)).getText().toString());
        assertEquals("49000تومان ", ((TextView) first.findViewById(R.id.tvName)).getText().toString());
        assertEquals("یک ماه", ((TextView) first.findViewById(R.id.tvPrice)).getText().toString());
    }

    @Test
    public void guestLogsInFirstThenSeesPlans() {
        returningGuest();
        openPlans();
        Intent login = next(plans, LoginActivity.class);
        // A guest is first sent to log in, with an extra marking that the login came from the
        // plans screen.
        assertEquals("LOGIN", login.getStringExtra("WINDOW_TYPE"));
        assertTrue(login.getBooleanExtra("KEY_INTENT_LOGIN_SUBSCRIPTION", false));
        // Logging in while plans is open loads the three plans, and the screen stays open.
        logIn("pass1234");
        assertEquals(3, planList().getAdapter().getItemCount());
        assertFalse(plans.isFinishing());
    }

    @Test
    public void guestWhoseLoginFailsIsSentBack() {
        returningGuest();
        openPlans();
        logIn("wrong");
        assertFalse(last(LoginEvent.class).isLogined());
        // A failed login closes the plans screen.
        assertTrue(plans.isFinishing());
    }

    @Test
    public void subscribedUserIsSentBack() {
        checkout();
        // The order is only marked paid on the server, with no payment page, yet the account
        // counts as subscribed after its next login.
        server.orders.get(awaitEvent(CardEvent.class).getOid()).paid = true;
        app.userService.logout();
        awaitEvent(LogoutEvent.class);
        assertTrue(app.userService.isGuest());
        openPlans();
        next(plans, LoginActivity.class);
        logIn("pass1234");
        // A subscribed account that logs in on the plans screen is sent back: the screen finishes.
        assertTrue(plans.isFinishing());
    }

    @Test
    public void failedPlansLoadOffersRetry() {
        account();
        logIn("pass1234");
        String token = app.getSecurePreferences().getString("token");
        // The server refuses the expired token, so the load fails and the retry dialog opens; the
        // real token is put back before the retry.
        app.getSecurePreferences().put("token", "expired");
        openPlans();
        assertFalse(awaitEvent(SubscriptionsEvent.class).isLoaded());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        app.getSecurePreferences().put("token", token);
        events.clear();
        dialog.findViewById(R.id.btRetry).performClick();
        assertEquals(3, planList().getAdapter().getItemCount());
    }

    @Test
    public void unpaidOrderReportsFailure() {
        Activity checkout = checkout();
        // Before paying, the checkout shows the plan, the price, and the user's name and mobile.
        assertTrue(awaitEvent(CardEvent.class).isStatus());
        assertEquals("اشتراک یک‌ماهه", text(checkout, R.id.tvName));
        assertEquals("49000", text(checkout, R.id.tvPrice));
        assertEquals("علی", text(checkout, R.id.tvUserName));
        assertEquals(mobile, text(checkout, R.id.tvUserMobile));
        // A success address still leads to a reload of the user detail; with the order unpaid, the
        // checkout shows the failure and keeps the pay button.
        payAndReturn(checkout, "https://guides.example/mcallback-success");
        assertTrue(awaitEvent(DetailUserEvent.class).isLoaded());
        assertEquals(FAILED, text(checkout, R.id.tvMessage));
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.bt_pay).getVisibility());
        assertFalse(app.userService.hasSubscription());
        // A result code of 0 is Activity.RESULT_CANCELED.
        assertEquals(0, closeCheckout(checkout));
    }

    @Test
    public void paidOrderSucceedsAndClosesThePlans() {
        Activity checkout = checkout();
        server.orders.get(awaitEvent(CardEvent.class).getOid()).paid = true;
        payAndReturn(checkout, "https://guides.example/mcallback-success");
        assertTrue(awaitEvent(SubscriptionsBuyedEvent.class).isLoaded());
        assertTrue(app.userService.hasSubscription());
        assertEquals("پرداخت با موفقیت انجام شد.\nبه دنیای بی نهایت نمونه خوش آمدید.", text(checkout, R.id.tvMessage));
        assertEquals(View.GONE, checkout.findViewById(R.id.bt_pay).getVisibility());
        // The checkout's result on close makes the plans screen finish.
        shadowOf(plans).receiveResult(checkoutIntent, closeCheckout(checkout), null);
        assertTrue(plans.isFinishing());
    }

    @Test
    public void failedOrCancelledPaymentIsReportedWithoutAskingTheServer() {
        Activity checkout = checkout();
        awaitEvent(CardEvent.class);
        // A failed address gives the failure message at once; no DetailUserEvent is recorded, so
        // the server was not asked.
        payAndReturn(checkout, "https://guides.example/mcallback-failed");
        assertEquals(FAILED, text(checkout, R.id.tvMessage));
        assertEquals(null, last(DetailUserEvent.class));
        assertEquals(0, closeCheckout(checkout));
    }

    @Test
    public void failedCardOffersRetry() {
        plansLoggedIn();
        String token = app.getSecurePreferences().getString("token");
        app.getSecurePreferences().put("token", "expired");
        Activity checkout = buy();
        // The expired token makes the card request fail; after the token is restored, the retry
        // dialog's button asks again and the card section is shown.
        assertFalse(awaitEvent(CardEvent.class).isStatus());
        app.getSecurePreferences().put("token", token);
        events.clear();
        ShadowDialog.getLatestDialog().findViewById(R.id.btRetry).performClick();
        assertTrue(awaitEvent(CardEvent.class).isStatus());
        assertEquals("اشتراک یک‌ماهه", text(checkout, R.id.tvName));
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.ll_card).getVisibility());
    }
}
