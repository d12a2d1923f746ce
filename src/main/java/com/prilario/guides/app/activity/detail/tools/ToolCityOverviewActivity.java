/*
 * Shows a city's overview page from an FCity passed as the "KEY_INTENT_CITY" extra: a header
 * photo, the name and sub name, then the city's content blocks in a RecyclerView inside a
 * NestedScrollView. onCreate reads the intent first, then builds a flattened content list that
 * DetailCityContentAdapter renders. The page is scrolled to the top at the end.
 */
package com.prilario.guides.app.activity.detail.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.BaseActivity;
import com.prilario.guides.app.activity.detail.DetailCityContentAdapter;
import com.prilario.guides.app.model.Content;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public final class ToolCityOverviewActivity extends BaseActivity {

    TextView tvSubName;

    TextView tvCityName;

    TextView tvTitleActivity;

    NestedScrollView scrollView;

    RecyclerView rvContent;

    ImageView ivPhoto;

    DetailCityContentAdapter contentAdapter;
    public FCity mFCity;

    /**
     * Returns an explicit intent with no extras; the caller adds the city under "KEY_INTENT_CITY".
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ToolCityOverviewActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_overview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Utils.getHomeAsUpIndicator(this, 0.0f));
        tvTitleActivity = findViewById(R.id.title_actionbar);
        tvTitleActivity.setVisibility(View.VISIBLE);
        FontUtils.setFont(tvTitleActivity, 2);
        tvTitleActivity.setText(R.string.tool_overview_title);
        getIntentData();
        this.scrollView = findViewById(R.id.psv_root);
        this.scrollView.setSmoothScrollingEnabled(true);
        this.ivPhoto = findViewById(R.id.iv_photo);

        // The photo is loaded with Glide only when the image string contains "http"; otherwise the
        // view keeps what the layout gives it.
        if (mFCity.getImage() != null && mFCity.getImage().contains("http")) {
            Glide.with(this).load(mFCity.getImage()).into(this.ivPhoto);
        }
        this.tvCityName = findViewById(R.id.tv_name);
        FontUtils.setFont(this.tvCityName, 2);
        this.tvCityName.setText(mFCity.getName());
        this.tvSubName = findViewById(R.id.tv_strapline);
        FontUtils.setFont(this.tvSubName);
        this.tvSubName.setText(mFCity.getSub_name());
        this.rvContent = findViewById(R.id.rvContent);
        // With nested scrolling off, the outer NestedScrollView does all the scrolling and the
        // list moves with the page.
        this.rvContent.setNestedScrollingEnabled(false);
        this.rvContent.setFocusable(false);
        // With no content list, no adapter is attached and the list stays empty.
        if (this.mFCity.getContent() != null) {
            List contentList = new ArrayList();
            for (int i = 0; i < this.mFCity.getContent().size(); i++) {
                Content mContent = this.mFCity.getContent().get(i);
                String type = mContent.getType();
                // Only types "te", "ti", "im" and "vi" are copied to the list; any other type is
                // dropped.
                switch (type) {
                    case "te":
                        // Long texts are split into one item per line
                        if (mContent.getCnt().length() > 500) {
                            // Only texts over 500 characters that also contain a newline are
                            // split. For example, a 900-character text with two newlines becomes
                            // three "te" items, all with the original order value. A 900-character
                            // text with no newline, or any text of 500 characters or fewer, is
                            // kept whole.
                            if (mContent.getCnt().contains("\n")) {
                                // String.split drops trailing empty strings but keeps empty ones
                                // between consecutive newlines, so blank lines become empty text
                                // items.
                                for (String splitstr : mContent.getCnt().split("\n")) {
                                    Content lineContent = new Content();
                                    lineContent.setCnt(splitstr);
                                    lineContent.setType("te");
                                    lineContent.setOrder(mContent.getOrder());
                                    contentList.add(lineContent);
                                }
                                // Leaves the switch once the split items are added, so the
                                // original long item is not added too.
                                break;
                            } else {
                                contentList.add(mContent);
                            }
                        } else {
                            contentList.add(mContent);
                        }
                        break;
                    case "ti":

                        contentList.add(mContent);
                        break;
                    case "im":

                        contentList.add(mContent);
                        break;
                    case "vi":

                        contentList.add(mContent);
                        break;
                }

            }
            this.contentAdapter = new DetailCityContentAdapter(this, contentList);
            this.rvContent.setLayoutManager(new LinearLayoutManager(this));
            this.rvContent.setNestedScrollingEnabled(false);
            this.rvContent.setAdapter(this.contentAdapter);
        }
        // Resets the outer scroll to the top after all views are set.
        this.scrollView.scrollTo(0, 0);
    }

    private void getIntentData() {
        if (getIntent() != null && getIntent().hasExtra("KEY_INTENT_CITY")) {
            this.mFCity = (FCity) getIntent().getSerializableExtra("KEY_INTENT_CITY");
        }
    }


    /**
     * Marks every menu item handled; the home arrow goes back.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
