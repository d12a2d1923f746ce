/*
 * Receives Firebase Cloud Messaging callbacks. A refreshed registration token goes to the
 * application's user service and then to its token-change handler. A data message carrying a JSON
 * "customData" string becomes a PushNotification, which is posted as a system notification.
 * Tapping that notification opens SplashScreenActivity with the PushNotification in the
 * "pushnotification" extra. A static counter, shared by all calls, supplies each notification's id
 * and PendingIntent request code.
 */
package com.prilario.guides.app.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.splash.SplashScreenActivity;
import com.prilario.guides.app.utils.PushNotification;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import java.util.Map;

public class MyFirebaseIDService extends FirebaseMessagingService {


    private static final String TAG = "FCM Service";
    /**
     * Serves as both the notification id and the PendingIntent request code, and is incremented
     * after posting, so notifications 0, 1, 2 and so on don't replace one another. Being static,
     * it restarts at 0 whenever the process restarts.
     */
    private static int count = 0;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);

        // The token is stored on the user service first, and only then passed to the application's
        // change handler.
        TipApplication.getTipApplication().userService.setFCMToken(token);
        TipApplication.getTipApplication().FCMTokenChange(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {

            // Only messages with a data payload are handled here; a message without data does
            // nothing.
            if (remoteMessage.getData().size() > 0) {
                Map<String,String> data= remoteMessage.getData();

                String customData= data.get("customData");

                // customData must be a JSON object string with the keys title, body, imagelink and
                // link. getString throws if any key is missing, and that exception, like any other
                // in this block, is printed and the message is dropped without a notification.
                JSONObject pushObject= new JSONObject(customData);

                PushNotification pushNotification= new PushNotification();
                pushNotification.setTitle(pushObject.getString("title"));
                pushNotification.setBody(pushObject.getString("body"));
                pushNotification.setImagelink(pushObject.getString("imagelink"));
                pushNotification.setLink(pushObject.getString("link"));

                sendNotification(pushNotification);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void sendNotification(PushNotification pushNotification) {


        Context context = getApplicationContext();

        Intent intent = new Intent(context, SplashScreenActivity.class);
        // If SplashScreenActivity is already in the task, the activities above it are finished
        // rather than a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pushnotification", pushNotification);
        PendingIntent pendingIntent;

        // Android 12 (S) and later requires every PendingIntent to declare its mutability, so
        // IMMUTABLE is used there. Older versions use ONE_SHOT, which lets the intent fire only
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, count,
                    intent, PendingIntent.FLAG_IMMUTABLE);
        } else
            pendingIntent = PendingIntent.getActivity(this, count,
                    intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android 8 (O). Creating a channel with an id that
        // already exists only updates its name and description, so the low importance set the
        // first time stays in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Sesame";
            CharSequence name = "Sesame";
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel mChannel =
                    new NotificationChannel(channelId, name, importance);
            // Configure the notification channel.
            mChannel.setDescription(pushNotification.getBody());
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Values alternate between wait and vibrate durations in milliseconds: a 100 ms wait,
            // then a 200 ms vibration, then a 300 ms pause, and so on.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder  builder = new NotificationCompat.Builder(this, "Seasame");
        // setChannelId("Sesame") ties the notification to the channel created above. PRIORITY_LOW
        // applies only before Android 8, where channel importance does not exist.
        builder.setContentTitle(pushNotification.getTitle())
                .setContentText(pushNotification.getBody())
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_icon))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setColor(getResources().getColor(R.color.colorBlue500))
                .setContentIntent(pendingIntent)
                .setChannelId("Sesame")
                .setPriority(NotificationCompat.PRIORITY_LOW);


        // The notification is posted under the current count, and the counter is advanced
        // afterwards so the next message gets a fresh id and request code.
        notificationManager.notify(count, builder.build());
        count++;

    }
}
