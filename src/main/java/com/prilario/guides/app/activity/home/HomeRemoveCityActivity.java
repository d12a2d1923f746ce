/*
 * Shows a confirmation screen for removing one city. The city and a set of thumbnail bounds come
 * from the launching intent, and the city's image is drawn at those bounds over a full-screen
 * background taken from HomeActivity.bitmap. The remove button hands the city to the application's
 * cityService.cityRemove and closes the screen. The shared-element enter transition is postponed
 * and then started on the image's first pre-draw. Back navigation finishes through
 * supportFinishAfterTransition so the return transition plays.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.utils.FontAwesomeManager;
import com.prilario.guides.app.utils.FontUtils;

public class HomeRemoveCityActivity extends AppCompatActivity {
    private float mWidthScale;
    private float mHeightScale;
    private ImageView mIvImage;

    private int mTop;
    private int mLeft;
    private int mWidthThumbnail;
    private int mHeightThumbnail;
    private int mTopThumbnail;
    private int mLeftThumbnail;
    private FrameLayout mFlLayout;
    private ColorDrawable mColorDrawable;
    Bitmap bitmap;
    /**
     * Set only by getIntentData; it stays null when the intent lacks KEY_INTENT_CITY.
     */
    public FCity mFCity;
    private static final int DURATION = 200;
    TextView tvRemoveCity ;
    Button btRemove ;
    int position ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_remove_city);
        // Must run before the lines below, which read mFCity and the thumbnail geometry; without the
        // "KEY_INTENT_CITY" extra, mFCity stays null.
        getIntentData();
        mIvImage=findViewById(R.id.imvLogo);
        // Dereferences mFCity directly, so the screen requires the city extra to be present.
        Glide.with(this).load(mFCity.getImage()).into(mIvImage);
        // The thumbnail sizes are pixel values read in getIntentData. A missing extra reads as 0,
        // so both the image and its container would collapse to zero size.
        mIvImage.getLayoutParams().height=mHeightThumbnail;
        mIvImage.getLayoutParams().width=mWidthThumbnail;
        ConstraintLayout constraintLayout =findViewById(R.id.content_main);
        constraintLayout.getLayoutParams().height=mHeightThumbnail;
        constraintLayout.getLayoutParams().width=mWidthThumbnail;
        // setX and setY move the container so its drawn top-left corner lands on the thumbnail's
        // left and top, matching the bounds the transition starts from.
        constraintLayout.setX(mLeftThumbnail);
        constraintLayout.setY(mTopThumbnail);
        tvRemoveCity=findViewById(R.id.tvRemoveCity);
        FontUtils.setFont(tvRemoveCity, 2);
        btRemove=findViewById(R.id.btRemove);
        FontAwesomeManager.setFont(btRemove, false);
        btRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The removal runs through the shared TipApplication instance before finish(), so
                // the screen closes only after cityRemove returns.
                TipApplication.getTipApplication().cityService.cityRemove(mFCity);
                finish();
            }
        });
        bitmap=HomeActivity.bitmap;
        mFlLayout=findViewById(R.id.main_background);
        // The background reuses the static bitmap field of HomeActivity rather than loading an
        // image of its own.
        mFlLayout.setBackground(new BitmapDrawable(getResources(),bitmap));
        // postpone the shared element enter transition (only do it the first time the activity is created)
        supportPostponeEnterTransition();
        if (savedInstanceState == null) {

            mIvImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {

                    // make sure to remove the listener to only postpone the enter transition once
                    mIvImage.getViewTreeObserver().removeOnPreDrawListener(this);

                    supportStartPostponedEnterTransition();
                    return true;
                }
            });
        }
    }

    /**
     * obtient les donnees
     */
    private void getIntentData() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("KEY_INTENT_CITY")) {

                mFCity = (FCity) getIntent().getSerializableExtra("KEY_INTENT_CITY");
                // Bundle getters return 0 for any missing key. The same applies to top, left,
                // width and height below, all of which are read only when the city extra exists.
                position=getIntent().getIntExtra("KEY_INTENT_POSITION_KEY",0);
                Bundle extras = getIntent().getExtras();
                mTopThumbnail = extras.getInt("top");
                mLeftThumbnail = extras.getInt("left");
                mWidthThumbnail = extras.getInt("width");
                mHeightThumbnail = extras.getInt("height");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing through supportFinishAfterTransition lets the shared-element return transition
        // play before the activity closes, instead of closing at once.
        supportFinishAfterTransition();
    }
}
