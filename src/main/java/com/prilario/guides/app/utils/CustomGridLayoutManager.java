/*
 * A GridLayoutManager whose layout direction comes from LanguageHelper.isRTL() rather than from
 * the RecyclerView's own layout direction.
 */
package com.prilario.guides.app.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class CustomGridLayoutManager extends GridLayoutManager {



    public CustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * When isRTL returns true, the grid lays out its spans from right to left, whatever direction
     * the view reports.
     */
    @Override
    public boolean isLayoutRTL() {
        return LanguageHelper.isRTL();
    }
}
