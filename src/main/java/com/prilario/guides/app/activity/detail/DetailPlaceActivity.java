/*
 * Shows one place whose data arrives entirely in the intent extras, so getIntentData runs before
 * any view is filled. The title, photo, name and strapline come from that place. The save label is
 * read back from sharedPrefsCache each time it changes, so the label follows the stored state. The
 * content blocks go to DetailPlaceContentAdapter in a vertical list.
 */
package com.prilario.guides.app.activity.detail;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prilario.guides.app.R;
import com.prilario.guides.app.fragment.BaseLocationActivity;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.model.Place;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.Utils;

/**
 * The place screen every place tap opens (Navigator.startPlaceDetailActivity, extras
 * KEY_INTENT_PLACE, KEY_INTENT_CITY_KEY and KEY_INTENT_CITY): image, name, category, the content
 * blocks, a favourite toggle kept in SharedPrefsCache, and directions to the place.
 */
public class DetailPlaceActivity extends BaseLocationActivity {

    /**
     * Read from the "KEY_INTENT_PLACE" extra; every view in onCreate reads from it, so the sender
     * must put a Place there.
     */
    public Place mPlace;
    public FCity mFCity;
    public String cityKey;

    TextView tvTitleActivity;
    TextView tvName;
    TextView tvSubName;
    TextView tvSave;
    TextView tvDirection;
    ImageView ivPhoto;
    RecyclerView rvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_place);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Utils.getHomeAsUpIndicator(this, 0.0f));
        // Has to come before the first use of mPlace just below.
        getIntentData();

        tvTitleActivity = findViewById(R.id.title_actionbar);
        FontUtils.setFont(tvTitleActivity, 2);
        // The action-bar title and the large name both show the place's name.
        tvTitleActivity.setText(mPlace.getName());

        ivPhoto = findViewById(R.id.iv_photo);
        // Without an image the view is hidden, as the neighbours do for a missing photo.
        if (mPlace.getImage() != null) {
            Glide.with(this).load(mPlace.getImage())
                    .placeholder(getDrawable(R.drawable.img_default_placeholder))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(ivPhoto);
        } else {
            ivPhoto.setVisibility(View.GONE);
        }

        tvName = findViewById(R.id.tv_name);
        FontUtils.setFont(tvName, 2);
        tvName.setText(mPlace.getName());
        tvSubName = findViewById(R.id.tv_strapline);
        FontUtils.setFont(tvSubName, 1);
        // Falls back to the category name when sub_name is null, so a place with no sub_name shows
        // its category under its name.
        tvSubName.setText(mPlace.getSub_name() != null ? mPlace.getSub_name() : mPlace.getCategoryName());

        tvSave = findViewById(R.id.tv_save_place);
        FontUtils.setFont(tvSave, 2);
        // Sets the label from the stored state before the first tap.
        showSaved();
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // savePlace and removePlace also send the whole list to the server
                // (subscriber/favorites-update).
                if (sharedPrefsCache.isPlacesSaved(mPlace.get_id())) {
                    sharedPrefsCache.removePlace(mPlace.get_id());
                } else {
                    sharedPrefsCache.savePlace(mPlace.get_id());
                }
                // Re-reads the stored state instead of flipping the label, so the label always
                // matches what sharedPrefsCache now holds.
                showSaved();
            }
        });

        tvDirection = findViewById(R.id.tv_direction);
        FontUtils.setFont(tvDirection, 2);
        tvDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // direction comes from BaseLocationActivity and gets this activity as its context.
                direction(mPlace, DetailPlaceActivity.this);
            }
        });

        rvContent = findViewById(R.id.rvContent);
        // The list does not scroll on its own and moves with its parent layout.
        rvContent.setNestedScrollingEnabled(false);
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        // With no content the list gets no adapter and stays empty.
        if (mPlace.getContent() != null) {
            rvContent.setAdapter(new DetailPlaceContentAdapter(this, mPlace.getContent()));
        }
    }

    /**
     * With no intent all three fields stay null; the extras are cast, so a wrong type under a key
     * fails here.
     */
    private void getIntentData() {
        if (getIntent() != null) {
            mPlace = (Place) getIntent().getSerializableExtra("KEY_INTENT_PLACE");
            mFCity = (FCity) getIntent().getSerializableExtra("KEY_INTENT_CITY");
            cityKey = getIntent().getStringExtra("KEY_INTENT_CITY_KEY");
        }
    }

    private void showSaved() {
        // Shows the "unsave" text while the place is saved and the "save" text otherwise.
        tvSave.setText(sharedPrefsCache.isPlacesSaved(mPlace.get_id()) ? R.string.place_unsave : R.string.place_save);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // True for every item, so any item other than up is consumed without an action.
        return true;
    }
}
