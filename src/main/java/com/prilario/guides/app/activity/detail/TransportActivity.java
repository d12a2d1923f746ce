package com.prilario.guides.app.activity.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.BaseActivity;
import com.prilario.guides.app.model.Content;
import com.prilario.guides.app.model.Place;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab's three info screens, chosen by the "INTENT_CLASS" extra: getting around
 * ("INTENT_CLASS_TRANSPORT", the places in HomeFragment.transportData), emergency
 * ("INTENT_CLASS_EMERGENCY", the Place under HomeFragment.EMERGENCY_DATA) and get to know
 * ("INTENT_CLASS_CITY_INFO", the Place under HomeFragment.CITY_INFO_DATA). Each is shown as the
 * places' content blocks; in the transport list each place's name heads its blocks.
 */
public class TransportActivity extends BaseActivity {

    TextView tvTitleActivity;
    RecyclerView rvContent;

    /**
     * The caller adds "INTENT_CLASS" and, for emergency and city info, the place.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, TransportActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transport);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Utils.getHomeAsUpIndicator(this, 0.0f));
        tvTitleActivity = findViewById(R.id.title_actionbar);
        FontUtils.setFont(tvTitleActivity, 2);

        List<Content> contents = new ArrayList<>();
        String intentClass = getIntent().getStringExtra("INTENT_CLASS");
        if ("INTENT_CLASS_EMERGENCY".equals(intentClass)) {
            tvTitleActivity.setText(R.string.emergency);
            addContents(contents, (Place) getIntent().getSerializableExtra(HomeFragment.EMERGENCY_DATA), false);
        } else if ("INTENT_CLASS_CITY_INFO".equals(intentClass)) {
            tvTitleActivity.setText(R.string.get_to_know);
            addContents(contents, (Place) getIntent().getSerializableExtra(HomeFragment.CITY_INFO_DATA), false);
        } else {
            tvTitleActivity.setText(R.string.getting_around);
            for (Place place : HomeFragment.transportData) {
                addContents(contents, place, true);
            }
        }

        rvContent = findViewById(R.id.rvContent);
        // Inside the scroll view every row is laid out once, so no row is reused for another block.
        rvContent.setNestedScrollingEnabled(false);
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(new DetailPlaceContentAdapter(this, contents));
    }

    private void addContents(List<Content> contents, Place place, boolean withName) {
        if (place == null)
            return;
        if (withName) {
            Content title = new Content();
            title.setType("ti");
            title.setCnt(place.getName());
            contents.add(title);
        }
        if (place.getContent() != null)
            contents.addAll(place.getContent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
