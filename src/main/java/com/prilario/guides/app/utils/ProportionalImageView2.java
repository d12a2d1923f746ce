/*
 * Image view whose height is tied to its measured width by a fixed ratio, whatever height the
 * parent allowed.
 */
package com.prilario.guides.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProportionalImageView2 extends ImageView {

    public ProportionalImageView2(Context context) {
        super(context);
    }

    public ProportionalImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProportionalImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measure runs first, so getMeasuredWidth already reflects the parent's
        // width constraints.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Integer division truncates: 750 gives 517, and 1080 gives 1080*517/750 = 744.
        int width = getMeasuredWidth();
        // Fixed 750:517 aspect ratio
        setMeasuredDimension(width,width*517/750);
    }
}
