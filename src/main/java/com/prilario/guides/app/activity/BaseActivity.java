/*
 * Base screen whose subclasses all get the same setup: onCreate reads the shared preferences
 * cache, lays content out behind a transparent status bar and registers the screen on the
 * application's event bus. onResume records the class's simple name as the app's current screen,
 * and onDestroy undoes both steps. onNotificationEvent compares against that recorded name, so
 * only screens of the class in front open PushNotificationActivity for a push notification. It
 * also wraps the base context through LocaleHelper with a fixed language tag, binds a toolbar
 * found in the layout, caches the status bar height and stores the last known location in
 * LocationHelper when a location permission is held.
 */
package com.prilario.guides.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.splash.PushNotificationActivity;
import com.prilario.guides.app.event.NotificationEvent;
import com.prilario.guides.app.navigation.Navigator;
import com.prilario.guides.app.utils.LayoutUtil;
import com.prilario.guides.app.utils.LocaleHelper;
import com.prilario.guides.app.utils.LocationHelper;
import com.prilario.guides.app.utils.PushNotification;
import com.prilario.guides.app.utils.RequestLocation;
import com.prilario.guides.app.utils.SharedPrefsCache;
import com.prilario.guides.app.utils.Utils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.OnSuccessListener;

import org.greenrobot.eventbus.Subscribe;

/**
 *
 * Activities in this project should extend BaseActivity, to set the app language
 * and apply transparent status bar.
 */

public class BaseActivity extends AppCompatActivity
        implements RequestLocation {

    protected Toolbar toolbar;
    public Navigator navigator;
    /**
     * -1 marks the height as not yet measured; the first getStatusBarHeight call fills it and
     * later calls reuse it.
     */
    private int statusBarHeight = -1;
    protected SharedPrefsCache sharedPrefsCache;
    protected FusedLocationProviderClient fusedLocationProviderClient;
    static boolean locationRequested;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the cache is already set when control returns to the
        // subclass.
        sharedPrefsCache = TipApplication.getTipApplication().getSharedPrefsCache();
        applyImmersiveWindowFlags();
        getWindow().getDecorView();

        // The check stops the same instance from being registered on the bus a second time.
        if (!TipApplication.getTipApplication().getBus().isRegistered(this))
             TipApplication.getTipApplication().getBus().register(this);

        super.onCreate(savedInstanceState);
        // Applied again after super.onCreate; 0 as an ARGB colour is fully transparent, and the
        // flags let content draw under the status bar.
        Utils.setStatusBarColor(this,0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stored by simple name, so every instance of one class shares the value; onDestroy and
        // onNotificationEvent compare against it.
        TipApplication.getTipApplication().currentActivity = this.getClass().getSimpleName();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The other half of the registration in onCreate: a destroyed screen answers no event.
        TipApplication.getTipApplication().getBus().unregister(this);
        // When the screen resumed last is gone, no screen of the app is left in front.
        if (this.getClass().getSimpleName().equals(TipApplication.getTipApplication().currentActivity))
            TipApplication.getTipApplication().currentActivity = null;
    }



    /**
     * Runs before super.onCreate: content is laid out under the status bar with stable insets, and
     * clearing the translucent flag removes the tinted status bar.
     */
    private void applyImmersiveWindowFlags() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each layout set by resource id is searched for vg_toolbar; when it is absent, the field
        // becomes null and overwrites any toolbar given earlier through setToolbar.
        toolbar = findViewById(R.id.vg_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setNavigator(Navigator navigator) {
        this.navigator = navigator;
    }

    public Navigator getNavigator() {
        return navigator;
    }

 //  في اجرا امكانات مختلف زبان----------------------------------------------

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every screen's base context is replaced by the one LocaleHelper returns for the fixed
        // tag "fa", so resources resolve through that context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "fa"));
    }

    public int getStatusBarHeight() {
        if (statusBarHeight == -1)
            statusBarHeight = LayoutUtil.getStatusBarHeight(this);
        return statusBarHeight;
    }

    @Override
    public void requestLocationPermission() {
        // Returns early only when neither fine nor coarse permission is granted, so either one is
        // enough; no permission is requested here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The result arrives later on the success listener; a null location leaves whatever
        // LocationHelper already holds.
        fusedLocationProviderClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null)
                            LocationHelper.setCurrentLocation(location);
                    }
                });
    }

    /**
     * Apply transparency to the status bar.
     */
    protected void transparentStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);


//        상태바 회색칠을 지우기 위하여 flag를 해제한다
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);

//        상태바 색을 transparent색으로 설정한다.
        getWindow().setStatusBarColor(Color.TRANSPARENT);

    }


//    창 flag를 설정하거나 해제한다.
    protected void setWindowFlag(Activity activity, final int bits, boolean on) {
        // With on, the bits are ORed into the window flags, and otherwise they are masked out;
        // other flags are kept. For example, flags 0b0110 with bits 0b0100 turned off give 0b0010.
        // setAttributes applies the change.
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParms = win.getAttributes();
        if (on)
            winParms.flags |= bits;
        else
            winParms.flags &= ~bits;
        win.setAttributes(winParms);
    }

    @Subscribe
    public void onNotificationEvent(NotificationEvent notificationEvent) {
        // Every registered screen receives the event, but only instances of the class recorded as
        // current act. When currentActivity is null, none act.
        if (!this.getClass().getSimpleName().equals(TipApplication.getTipApplication().currentActivity))
            return;
        PushNotification pushNotification = notificationEvent.getPushNotification();
        Intent i = new Intent(this, PushNotificationActivity.class);
        // If PushNotificationActivity is already in the task, the screens above it are closed.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The receiver reads the notification under the key "pushnotification".
        i.putExtra("pushnotification", pushNotification);
        startActivity(i);

    }


}
