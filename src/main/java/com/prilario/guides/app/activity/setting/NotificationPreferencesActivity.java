/*
 * Shows whether the system currently lets this app post notifications, and opens the system screen
 * where the user changes that. onCreate looks up the views, wires the button and styles the
 * toolbar once. onResume reads the status again each time the activity comes to the front.
 * openNotificationSettings runs only from the button's debounced click, and the toolbar's Up arrow
 * closes the screen.
 */
package com.prilario.guides.app.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.BaseActivity;
import com.prilario.guides.app.utils.DebouncingOnClickListener;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.Utils;

/**
 * Notification preferences, opened from Settings. The app keeps no notification switch of its
 * own, so this shows whether the system lets it notify and leads to the system's notification
 * settings for the app.
 */
public class NotificationPreferencesActivity extends BaseActivity {

    /**
     * Set in onCreate from the layout and null before it runs; the activity lifecycle runs
     * onCreate before onResume, which reads tvNotificationStatus.
     */
    TextView tvToolbarTitle;
    TextView tvNotificationStatus;
    Button btNotificationSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_preferences);

        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        tvNotificationStatus = findViewById(R.id.tv_notification_status);
        btNotificationSettings = findViewById(R.id.bt_notification_settings);
        btNotificationSettings.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openNotificationSettings();
            }
        });

        // The same font setting, 2, is applied to all three views.
        FontUtils.setFont(tvToolbarTitle, 2);
        FontUtils.setFont(tvNotificationStatus, 2);
        FontUtils.setFont(btNotificationSettings, 2);

        // The action bar's own title is cleared so the title text shows only once, in
        // tv_toolbar_title.
        getSupportActionBar().setTitle("");
        tvToolbarTitle.setText(getString(R.string.notification_preferences_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Utils.getHomeAsUpIndicator(this, 0.0f));
        // Adds the status bar height to the toolbar's top padding and keeps its other three
        // paddings, so the toolbar's content sits below the status bar.
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + getStatusBarHeight(), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on return from the system settings.
        boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        // setText receives a string resource id here, so the status is one of two fixed texts
        // chosen from the system's app-wide notification setting.
        tvNotificationStatus.setText(enabled ? R.string.notification_status_on : R.string.notification_status_off);
    }

    private void openNotificationSettings() {
        Intent intent;
        // From Android 8.0 (API 26), the app's own notification screen is opened, with the app
        // named by EXTRA_APP_PACKAGE. Older versions lack that action, so they get the app details
        // screen, addressed by a URI of the form "package:" plus the package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        }
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up only finishes this activity, returning to whatever screen lies under it in the back
        // stack; every other item goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
