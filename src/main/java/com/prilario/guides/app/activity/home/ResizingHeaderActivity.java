package com.prilario.guides.app.activity.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.BaseActivity;

/**
 * Base for screens that shrink HomeActivity's header bar as content scrolls; the header views are
 * looked up in homeActivity, not in this activity.
 */
public abstract class ResizingHeaderActivity extends BaseActivity {
    HomeActivity homeActivity ;
    RelativeLayout rlActionbar;
    ImageView ivBarShadow;
    View vDivider;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // homeActivity must be set before setContentView is called. The null check means the views
        // are looked up only on the first call.
        if (vDivider == null) {
            vDivider = homeActivity.findViewById(R.id.v_divider);
            ivBarShadow = homeActivity.findViewById(R.id.iv_bar_shadow);
            rlActionbar = homeActivity.findViewById(R.id.rl_actionbar);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    public interface ResizingHeader {
        int resizeHeader(int scrollY);
    }

    /**
     * Set of methods to reside the ActivityBar height and padding.
     */
    public int resizeHeader(int scrollY) {
        int headerMaxSize = getResources().getDimensionPixelSize(R.dimen.header_logo_height_max);
        int headerMinSize = getResources().getDimensionPixelSize(R.dimen.header_logo_height_min);

        // For example, with max 200 px, min 80 px and scrollY 50, the height is 150 px; a negative
        // scrollY is clamped back to max.
        int newHeaderSize = (headerMaxSize - scrollY);
        boolean reachedMinimum = false;

        //header size Min when scrolled
        if (newHeaderSize <= headerMinSize) {
            newHeaderSize = headerMinSize;
            reachedMinimum = true;
            //header size Max when at top
        } else if (newHeaderSize >= headerMaxSize) {
            newHeaderSize = headerMaxSize;
        }

        int maxRangeChange = (headerMaxSize - headerMinSize);
        int currentRangeChange = (newHeaderSize - headerMinSize);
        // Integer percent of the range still open: (150-80)*100/120 = 58. The max and min
        // dimensions must differ, or this divides by zero.
        int myPercent = (currentRangeChange * 100) / maxRangeChange;

        setActionBarPadding(myPercent);
        setActionBarHeight(newHeaderSize);
        toggleShadowDividerVisibility(reachedMinimum);

        return myPercent;
    }

    /**
     * Set the padding on the activity bar elements
     * @param myPercent percent the activity bar is at
     */
    public void setActionBarPadding(int myPercent) {
        //Set the padding of the the images and text in the toolbar header
        int paddingSizeMax = getResources().getDimensionPixelSize(R.dimen.header_logo_padding_max);
        // Padding scales linearly, e.g. a max of 24 px at 58% gives 13 px.
        int newPadding = paddingSizeMax * myPercent / 100;
        // Top padding equals the status bar height so the bar's content sits below the status bar.
        rlActionbar.setPadding(newPadding, getStatusBarHeight(), newPadding, 0);
    }

    /**
     * Set the Height on the activity bar
     * @param newHeight the new height to set
     */
    public void setActionBarHeight(int newHeight) {
        //Set the Height of the the images and text in the toolbar header
        rlActionbar.getLayoutParams().height = newHeight + getStatusBarHeight();
        // Changing the LayoutParams fields alone does not lay the view out again.
        rlActionbar.requestLayout();
    }

    /**
     * The shadow shows only at minimum height and the divider otherwise, so scrolling back up
     * brings the divider back.
     */
    public void toggleShadowDividerVisibility(boolean reachedMinimum) {
        if (reachedMinimum) {
            ivBarShadow.setVisibility(View.VISIBLE);
            vDivider.setVisibility(View.GONE);
        } else { //Edge case if we reach minimum then go back to top.
            ivBarShadow.setVisibility(View.GONE);
            vDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the activity bars height to be at the max size
     */
    public void resetHeaderToMax() {
        int newPadding = getResources().getDimensionPixelSize(R.dimen.header_logo_padding_max);
        int headerMaxSize = getResources().getDimensionPixelSize(R.dimen.header_logo_height_max);

        //Only set the header to max size once the views have been initialized.
        if (rlActionbar != null) {
            rlActionbar.setPadding(newPadding, getStatusBarHeight(), newPadding, 0);
            rlActionbar.getLayoutParams().height = headerMaxSize + getStatusBarHeight();
            toggleShadowDividerVisibility(false);
        }
    }
}
