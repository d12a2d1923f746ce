/*
 * Splash entry point that picks one of three paths. If it was launched with a push notification
 * while the app already has a current activity, it posts a NotificationEvent on the default
 * EventBus and closes, so the running screen handles the notification. If the home screen is
 * already loaded, it just closes. Otherwise, after one second it opens the slide introduction and
 * hands the notification on.
 */
package com.prilario.guides.app.activity.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.introslide.SlideIntroductionActivity;
import com.prilario.guides.app.event.NotificationEvent;
import com.prilario.guides.app.utils.PushNotification;

import org.greenrobot.eventbus.EventBus;

public class SplashScreenActivity extends Activity {


    TextView tvWebsite;
    ImageView imvLogo;
    PushNotification pushNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        tvWebsite = findViewById(R.id.tvWebsite);
        imvLogo = findViewById(R.id.imvLogo);
        if (getIntent().hasExtra("pushnotification"))
            pushNotification = (PushNotification) getIntent().getSerializableExtra("pushnotification");
        // Both conditions are needed: a notification alone, with no live activity, falls through
        // to the normal startup path.
        if(pushNotification!=null && TipApplication.getTipApplication().currentActivity!=null) {
            EventBus.getDefault().post(new NotificationEvent(pushNotification));
            finish();
        } else if(TipApplication.getTipApplication().HomeLoaded) {
            finish();
        } else {
            // The Handler is created on the main thread in onCreate, so the runnable runs there
            // after the 1000 ms delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent introIntent = new Intent(SplashScreenActivity.this, SlideIntroductionActivity.class);
                    // The notification is forwarded so it is not lost when the app starts cold.
                    if (pushNotification != null)
                        introIntent.putExtra("pushnotification", pushNotification);
                    startActivity(introIntent);
                    finish();
                }
            }, 1000);
        }
    }

}
