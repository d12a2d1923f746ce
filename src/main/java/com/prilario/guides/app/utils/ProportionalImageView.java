/*
 * Image view that takes the full measured width and derives its height from the drawable's
 * intrinsic aspect ratio. Without a drawable, it falls back to normal ImageView measuring.
 */
package com.prilario.guides.app.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ProportionalImageView extends ImageView {

    public ProportionalImageView(Context context) {
        super(context);
    }

    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProportionalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // With no drawable there is no ratio to keep, so standard measuring applies.
        if (d!=null) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Integer math scales the intrinsic height by the width: a 400x300 drawable at width
            // 800 gives 300*800/400 = 600.
            int height = d.getIntrinsicHeight()*width/d.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
