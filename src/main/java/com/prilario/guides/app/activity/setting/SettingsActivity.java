/*
 * Builds the settings screen: it binds each row of the layout, routes taps to click handlers,
 * applies font style 2 to most text views, and shows either the logged-in or the logged-out
 * account rows depending on the user service's login flag. onCreate binds all views first, then
 * sets up the toolbar and calls refreshState, which runs updateLoginViews and then setupButtons.
 * setupButtons reads the metric-units preference and shows the current unit in bold. The units
 * dialog writes that preference as soon as an item is tapped, but the label is only redrawn when
 * Done is pressed, reusing the bold span that setupButtons created. Information rows open web
 * pages through the Navigator, and leaving the screen finishes it with a slide animation.
 */
package com.prilario.guides.app.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.BaseActivity;
import com.prilario.guides.app.activity.login.LoginActivity;
import com.prilario.guides.app.event.ShowGuideEvent;
import com.prilario.guides.app.navigation.Navigator;
import com.prilario.guides.app.utils.DebouncingOnClickListener;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.Utils;

public class SettingsActivity extends BaseActivity {

    Button notificationButton;
    Button distanceUnitsButton;
    TextView distanceUnitValueTextView;
    SwitchCompat swSGear;

    TextView travel_quote;
    TextView travel_quote_author;

    TextView tvAboutApp;
    TextView tvVoteForCity;
    TextView tvFeedback;
    TextView tvEditAccount;
    TextView tvLogout;
    TextView tvLogin;
    TextView tvToolbarTitle;
    TextView tvPrivacy;
    TextView tvGuide;
    TextView tvNotificationCount;
    TextView tvSubsStatus;
    /**
     * Bold span created in setupButtons and reused by updateDistanceUnitText, so setupButtons must
     * have run before the units dialog's Done handler redraws the label.
     */
    StyleSpan unitSpan;

    /**
     * Explicit intent for this screen; no extras are added, so the screen reads everything it
     * needs from the application and the preferences cache.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Used by every web-page row handler, so it has to be assigned before any listener can
        // fire.
        navigator = new Navigator(this);

        tvAboutApp = findViewById(R.id.tv_about_app);
        tvAboutApp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                clickAboutApp();
            }
        });

        tvPrivacy = findViewById(R.id.tv_privacy);
        tvPrivacy.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                clickPrivacy();
            }
        });

        tvLogout = findViewById(R.id.tv_logout);
        tvLogout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                clickLogout();
            }
        });


        tvLogin = findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                clickLogin();
            }
        });

        tvEditAccount = findViewById(R.id.tv_edit_account);
        tvSubsStatus = findViewById(R.id.tv_subs_account);
        // The account row shows the first non-null value among name, mobile and email. For
        // example, with a null name and a set mobile, the mobile is shown; if all three are null,
        // the row keeps its layout text.
        if (TipApplication.getTipApplication().userService.isLogedin) {
            String name = TipApplication.getTipApplication().userService.getUser().getName();
            String mobile = TipApplication.getTipApplication().userService.getUser().getMobile();
            String email = TipApplication.getTipApplication().userService.getUser().getEmail();
            if (name != null)
                tvEditAccount.setText(name);
            else
                if (mobile != null)
                    tvEditAccount.setText(mobile);
                else
                    if (email != null)
                        tvEditAccount.setText(email);
            // The subscription deadline is substituted into the setting_subscription format
            // string. This row is made visible only here; showLoggedInState never shows it again
            // after a logout hid it.
            if (TipApplication.getTipApplication().userService.hasSubscription())
            {
                tvSubsStatus.setText(String.format( getResources().getString(R.string.setting_subscription), TipApplication.getTipApplication().userService.deadLineSubscription()));
                tvSubsStatus.setVisibility(View.VISIBLE);
            }
        }
        // The listener is attached whether or not a user is logged in; for logged-out users the
        // row is hidden later by showLoggedOutState.
        tvEditAccount.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                clickEditAccount();
            }
        });

        distanceUnitsButton = findViewById(R.id.distance_units);
        distanceUnitValueTextView = findViewById(R.id.tvSetting_distance_units);

        travel_quote = findViewById(R.id.travel_quote);
        travel_quote_author = findViewById(R.id.travel_quote_author);

        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);

        tvVoteForCity = findViewById(R.id.settings_vote_for_city);
        tvVoteForCity.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                clickVoteForCity();
            }
        });

        tvFeedback = findViewById(R.id.tv_guides_support);

        tvFeedback.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                clickGuidesSupport();
            }
        });

        tvGuide= findViewById(R.id.tv_guide);
        // Unlike the other rows, this one uses a plain OnClickListener, so its taps do not go
        // through onDebouncedClick.
        tvGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickShowGuide();
            }
        });

        // Style 2 is applied to each of these views; the three section headers below use the
        // single-argument overload instead.
        FontUtils.setFont(tvGuide, 2);
        FontUtils.setFont(tvAboutApp, 2);
        FontUtils.setFont(tvPrivacy, 2);
        FontUtils.setFont(tvEditAccount, 2);
        FontUtils.setFont(tvSubsStatus, 2);
        FontUtils.setFont(tvLogout, 2);
        FontUtils.setFont(tvLogin, 2);
        FontUtils.setFont(distanceUnitsButton, 2);
        FontUtils.setFont(distanceUnitValueTextView, 2);
        FontUtils.setFont(travel_quote, 2);
        FontUtils.setFont(travel_quote_author, 2);
        FontUtils.setFont(tvToolbarTitle, 2);
        FontUtils.setFont(tvVoteForCity, 2);
        FontUtils.setFont(tvFeedback, 2);

        FontUtils.setFont(findViewById(R.id.tv_your_account));
        FontUtils.setFont(findViewById(R.id.tv_notifications));
        FontUtils.setFont(findViewById(R.id.tv_information));

        // Both calls depend on the views bound above: setupToolbar writes tvToolbarTitle, and
        // refreshState toggles the login, logout, account and subscription rows, so they must stay
        // after all findViewById calls.
        setupToolbar();
        refreshState(savedInstanceState == null);
    }

    /**
     * Sets the application's isGuideRun flag and posts a ShowGuideEvent with an empty string and
     * false on the application bus, then closes this screen through onBackPressed with its slide
     * animation.
     */
    private void clickShowGuide() {
        TipApplication.getTipApplication().isGuideRun=true;
        TipApplication.getTipApplication().getBus().post(new ShowGuideEvent("",false));
        onBackPressed();
    }

    /**
     * Redraws the account rows and the button section; onCreate calls it once after the toolbar is
     * set up.
     */
    public void refreshState(boolean componentsSame) {
        refreshContent();
    }

    /**
     * Reads the login flag through isLoggedIn and switches the visibility of the account rows to
     * match.
     */
    private void updateLoginViews() {

        if (this.isLoggedIn()) {
            showLoggedInState();
        } else {
            showLoggedOutState();
        }

    }




    private void refreshContent() {
        updateLoginViews();
        setupButtons();
    }

    /**
     * The action bar's own title is cleared because the screen title is shown in tvToolbarTitle;
     * the up arrow comes from Utils.getHomeAsUpIndicator with 0.0f.
     */
    private void setupToolbar() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");
        tvToolbarTitle.setText(getString(R.string.title_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Utils.getHomeAsUpIndicator(this, 0.0f));
        try {
            // Extends the toolbar's top padding by the status bar height so its content sits below
            // the status bar; a NullPointerException from a missing toolbar is caught and ignored.
            toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + getStatusBarHeight(), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        } catch (NullPointerException e) {
            // the toolbar may be absent
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkNotificationsEnabled();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void handleResult(String result) {
    }

    public void onDataChanged() {
    }

    public void onSubscriptionChanged() {
    }

    /**
     * Looks up the notification and units views again and attaches fresh listeners. Each call also
     * replaces unitSpan with a new bold span.
     */
    public void setupButtons() {
        notificationButton = findViewById(R.id.btn_notification);
        FontUtils.setFont(notificationButton, 2);
        notificationButton.setOnClickListener(new NotificationClickListener(this));


        distanceUnitsButton = findViewById(R.id.distance_units);
        distanceUnitsButton.setOnClickListener(new DistanceUnitsClickListener(this));

        String distanceUnitsValue;
        // A true preference selects the metric label and a false one the imperial label;
        // updateDistanceUnitText repeats the same choice.
        if (sharedPrefsCache.isMetricUnits()) {
            distanceUnitsValue = getResources().getString(R.string.setting_unit_metric);
        } else {
            distanceUnitsValue = getResources().getString(R.string.setting_unit_imperial);
        }
        SpannableStringBuilder str = new SpannableStringBuilder(distanceUnitsValue);
        unitSpan = new StyleSpan(Typeface.BOLD);
        // Bold covers the whole label, from 0 to its length; with the inclusive-inclusive flag,
        // text inserted at either edge would also be bold.
        str.setSpan(unitSpan, 0, distanceUnitsValue.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        distanceUnitValueTextView = findViewById(R.id.tvSetting_distance_units);
        distanceUnitValueTextView.setText(str);
        getClass().getSimpleName();
    }

    public void checkNotificationsEnabled() {
        boolean notificationEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    void clickAboutApp() {
        // Opens the page in the app's web-view screen with a fixed title; the next three handlers
        // work the same way with other pages.
        navigator.startMenuWebViewActivity("https://travel-app.example/page-app/about-app-fa","درباره اپ");
    }
    void clickVoteForCity() {
        navigator.startMenuWebViewActivity("https://docs.google.com/forms/d/e/YOUR_FORM_ID/viewform?entry.852619764","شهر بعدی");
    }
    void clickEditAccount(){

    }
    void clickPrivacy() {
        navigator.startMenuWebViewActivity("https://travel-app.example/page-app/privacy-app-fa","قوانین و مقررات");
    }

    void clickGuidesSupport() {
        navigator.startMenuWebViewActivity("https://travel-app.example/page-app/guides-support-app-fa", "راهنما و پشتیبانی");
    }

    void clickReview() {

    }

    /**
     * Logs out through the user service and then hides the account rows on this screen; the screen
     * stays open.
     */
    void clickLogout() {
        TipApplication.getTipApplication().userService.logout();
        showLoggedOutState();
    }

    /**
     * Opens the login screen with the upward animation and finishes this activity, so this screen
     * is not on the back stack while the login screen is shown.
     */
    void clickLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.activity_enter_up, R.anim.activity_exit_up );
        this.finish();
    }

    private String getResourceString(int resourceId) {
        return getResources().getString(resourceId);
    }

    public boolean isLoggedIn() {
        return TipApplication.getTipApplication().userService.isLogedin;
    }

    /**
     * Also hides the subscription status row.
     */
    public void showLoggedOutState() {
        tvLogout.setVisibility(View.GONE);
        tvEditAccount.setVisibility(View.GONE);
        tvSubsStatus.setVisibility(View.GONE);
        tvLogin.setVisibility(View.VISIBLE);
    }

    public void showLoggedInState() {
        tvLogout.setVisibility(View.VISIBLE);
        tvEditAccount.setVisibility(View.VISIBLE);
        tvLogin.setVisibility(View.GONE);
    }


    class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        final SettingsActivity settingsActivity;

        CheckedChangeListener(SettingsActivity settingsActivity) {
            this.settingsActivity = settingsActivity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    }

    /**
     * Created in setupButtons with this activity and opens the notification preferences screen
     * through that stored reference.
     */
    class NotificationClickListener implements View.OnClickListener {
        final SettingsActivity settingsActivity;

        NotificationClickListener(SettingsActivity settingsActivity) {
            this.settingsActivity = settingsActivity;
        }

        @Override
        public void onClick(View v) {
            settingsActivity.startActivity(new Intent(settingsActivity, NotificationPreferencesActivity.class));
        }
    }

    /**
     * Created in setupButtons; passes the stored activity to showDistanceUnitsDialog, which uses
     * it for the dialog's context and strings.
     */
    class DistanceUnitsClickListener implements View.OnClickListener {
        final SettingsActivity settingsActivity;

        DistanceUnitsClickListener(SettingsActivity settingsActivity) {
            this.settingsActivity = settingsActivity;
        }

        @Override
        public void onClick(View v) {
            settingsActivity.showDistanceUnitsDialog(settingsActivity);
        }
    }

    /**
     * Same label choice as setupButtons, but it attaches the existing unitSpan to the new text
     * instead of creating a span.
     */
    private void updateDistanceUnitText(Context context) {
        String distanceUnitsValue;
        if (sharedPrefsCache.isMetricUnits()) {
            distanceUnitsValue = context.getResources().getString(R.string.setting_unit_metric);
        } else {
            distanceUnitsValue = context.getResources().getString(R.string.setting_unit_imperial);
        }
        SpannableStringBuilder str = new SpannableStringBuilder(distanceUnitsValue);
        str.setSpan(unitSpan, 0, distanceUnitsValue.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        distanceUnitValueTextView.setText(str);
    }

    private void showDistanceUnitsDialog(Activity settingsActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity);
        builder.setTitle(settingsActivity.getResources().getString(R.string.setting_distance_units));
        // Imperial is item 0 and metric is item 1, so the preselected index is 1 when the
        // preference is metric and 0 otherwise.
        builder.setSingleChoiceItems(new String[]{
                settingsActivity.getResources().getString(R.string.setting_unit_imperial),
                settingsActivity.getResources().getString(R.string.setting_unit_metric),
        }, sharedPrefsCache.isMetricUnits() ? 1 : 0, new DialogInterface.OnClickListener() {
            // Each tap writes the preference at once; pressing Done only refreshes the label.
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        sharedPrefsCache.setMetricUnits(false);
                        break;
                    case 1:
                        sharedPrefsCache.setMetricUnits(true);
                        break;
                }
            }
        });

        // Because the dialog is not cancelable, Done is the way it closes, which keeps the label
        // in step with the preference.
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (distanceUnitValueTextView != null) {
                    // The builder's context is used here only to look up the unit strings.
                    updateDistanceUnitText(builder.getContext());
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Finishes the activity directly without calling super, then plays the slide-out animation.
     */
    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than the home arrow go to the default handling; the home arrow acts like
        // back and reports the event as consumed.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }
}
