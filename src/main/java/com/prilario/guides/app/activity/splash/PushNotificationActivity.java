/*
 * Shows a received push notification as a full screen. onCreate reads a PushNotification from the
 * "pushnotification" intent extra and fills in the title, an optional body and an optional image.
 * A close button finishes the activity. If the extra is missing, the activity finishes at once and
 * builds no views.
 */
package com.prilario.guides.app.activity.splash;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.prilario.guides.app.R;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.PushNotification;
import com.prilario.guides.app.utils.TextViewEx;

public class PushNotificationActivity extends Activity {

    TextView tvTitle;
    TextViewEx tvBody;
    ImageView imvImage;
    Button btClose;
    PushNotification pushNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Clearing the translucent-status flag and asking the window to draw system bar
        // backgrounds is what lets setStatusBarColor below take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.md_grey_300));
        setContentView(R.layout.activity_push_notification);
        // Everything that touches the views sits inside this branch, so a launch without the extra
        // never reads a null pushNotification.
        if (getIntent().hasExtra("pushnotification")) {
            pushNotification = (PushNotification) getIntent().getSerializableExtra("pushnotification");
            tvTitle = findViewById(R.id.tvTitle);
            FontUtils.setFont(tvTitle);
            tvTitle.setText(pushNotification.getTitle());
            tvBody = findViewById(R.id.tvBody);
            // An empty body hides the body view entirely so no blank gap is left. getBody() must
            // not return null here, because equals is called on it.
            if (!pushNotification.getBody().equals("")) {
                FontUtils.setFont(tvBody);
                tvBody.setText(pushNotification.getBody(), true);
                tvBody.setVisibility(View.VISIBLE);
            } else {
                tvBody.setVisibility(View.GONE);
            }
            imvImage = findViewById(R.id.imvImage);
            // Same rule for the image link: it must be non-null, and an empty link hides the
            // ImageView.
            if (!pushNotification.getImagelink().equals("")) {
                // Glide loads the image asynchronously, tied to this activity, so onCreate does
                // not wait for the download.
                Glide.with(this)
                        .load(pushNotification.getImagelink())
                        .into(imvImage);
            } else {
                imvImage.setVisibility(View.GONE);
            }
            btClose = findViewById(R.id.btClose);
            FontUtils.setFont(btClose);
            btClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }
}
