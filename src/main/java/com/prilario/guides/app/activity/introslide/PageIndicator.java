/*
 * Draws a row of dots, one per page of the bound ViewPager, sized from the screen density and
 * centred in the view. setViewPager stores the pager, reads its current page and asks for a new
 * measure, because the width depends on the page count. After that, the page listener only updates
 * current and redraws. With no pager, or a pager with no adapter, getCount gives zero and nothing
 * is drawn.
 */
package com.prilario.guides.app.activity.introslide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of the bound ViewPager; the current page's dot is drawn opaque, the others
 * faded. It follows the pager through its own page change listener.
 */
public class PageIndicator extends View {

    public enum IndicatorType {
        CIRCLE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This is 4 dp in pixels: each dot has a slot 4 radii wide (8 dp) and the view is 2 radii
     * tall, so a density of 2 gives a radius of 8 px.
     */
    private final float radius = 4 * getResources().getDisplayMetrics().density;
    private ViewPager viewPager;
    private IndicatorType indicatorType = IndicatorType.CIRCLE;
    private int current;

    public PageIndicator(Context context) {
        super(context);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        current = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        requestLayout();
    }

    public void setIndicatorType(IndicatorType type) {
        indicatorType = type;
        invalidate();
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 5 pages at radius 8 px need 5 * 8 * 4 = 160 px plus horizontal padding;
        // resolveSize then keeps within an exact or at-most spec from the parent.
        int width = (int) (getCount() * radius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        // The first centre is the empty margin plus half a slot, which centres the row: width 200,
        // 5 pages, radius 8 gives (200 - 160) / 2 + 16 = 36, and the centres fall at 36, 68, 100,
        // 132 and 164.
        float left = (getWidth() - count * radius * 4) / 2 + radius * 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // The current page is opaque white; the others use white at about half alpha.
            paint.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            if (indicatorType == IndicatorType.CIRCLE)
                canvas.drawCircle(left + i * radius * 4, cy, radius, paint);
        }
    }
}
