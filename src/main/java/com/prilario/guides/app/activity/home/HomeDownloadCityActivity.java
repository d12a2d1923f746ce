/*
 * Shows one city's image, names and a download button over a background bitmap taken from
 * HomeActivity, as the target of a shared-element transition. onCreate reads the city from the
 * intent, fills the views and holds back the enter transition until the image is about to draw.
 * The button asks the application's cityService to download the city by id. Then, like Back, it
 * closes the screen through the return transition.
 */
package com.prilario.guides.app.activity.home;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.utils.FontAwesomeManager;
import com.prilario.guides.app.utils.FontUtils;

public class HomeDownloadCityActivity extends AppCompatActivity {

    Button btDownload;
    TextView tvCityName, tvCitySubName, tvDownloadCity;
    int position;

    private ImageView mIvImage;
    private TextView mTvTitle;
    private FrameLayout mFlLayout;
    private int mLeftThumbnail;
    private int mTopThumbnail;
    private int mHeightThumbnail;
    private int mWidthThumbnail;
    private int mLeft;
    private int mTop;
    private float mWidthScale;
    private float mHeightScale;
    private ColorDrawable mColorDrawable;
    private static final int DURATION = 200;
    Bitmap bitmap;

    public FCity mFCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_download_city);

        // This must run before the views are filled: mFCity is used right below and stays null if
        // the intent lacks KEY_INTENT_CITY.
        getIntentData();

        mIvImage = findViewById(R.id.imvLogo);
        Glide.with(this).load(mFCity.getImage()).into(mIvImage);

        tvCityName = findViewById(R.id.tvCityName);
        tvCityName.setText(mFCity.getName());
        FontUtils.setFont(tvCityName, 2);

        tvCitySubName = findViewById(R.id.tvCitySubName);
        tvCitySubName.setText(mFCity.getSub_name());
        FontUtils.setFont(tvCitySubName, 2);

        tvDownloadCity = findViewById(R.id.tvDownloadCity);
        FontUtils.setFont(tvDownloadCity, 2);

        btDownload = findViewById(R.id.btDownload);
        FontAwesomeManager.setFont(btDownload, false);

        btDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipApplication.getTipApplication().cityService.downloadCity(mFCity.get_id());
                // The download is requested before the screen closes, and no result is set for the
                // caller.
                supportFinishAfterTransition();
            }
        });

        // HomeActivity.bitmap is a static field read once here, so later changes to it do not
        // reach this background.
        bitmap = HomeActivity.bitmap;

        mFlLayout = findViewById(R.id.main_background);
        mFlLayout.setBackground(new BitmapDrawable(getResources(), bitmap));

        // The enter transition waits for the pre-draw listener below, so it starts only once the
        // views are measured.
        supportPostponeEnterTransition();

        // Only a fresh start registers the listener that resumes the transition; a recreation with
        // saved state does not.
        if (savedInstanceState == null) {
            mIvImage.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removing itself first makes the listener run once, and returning
                            // true lets this frame draw.
                            mIvImage.getViewTreeObserver().removeOnPreDrawListener(this);

                            supportStartPostponedEnterTransition();

                            return true;
                        }
                    });
        }

    }

    private void getIntentData() {
        if (getIntent() == null || !getIntent().hasExtra("KEY_INTENT_CITY")) {
            return;
        }

        mFCity = (FCity) getIntent().getSerializableExtra("KEY_INTENT_CITY");

        // Position falls back to 0 when the extra is absent.
        position = getIntent().getIntExtra("KEY_INTENT_POSITION_KEY", 0);
    }

    @Override
    public void onBackPressed() {
        // Back plays the return transition before finishing, the same exit the download button
        // uses.
        supportFinishAfterTransition();
    }
}
