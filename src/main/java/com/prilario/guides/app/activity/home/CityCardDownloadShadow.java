/*
 * Draws a solid shadow-coloured layer with a transparent circle cut out of its centre. On request
 * it grows that circle until the whole view is uncovered, then hides itself. onSizeChanged
 * allocates the offscreen bitmap and works out the radius limit. onDraw repaints the layer,
 * punches the circle into the bitmap and copies the bitmap to the screen. onDownloadCompleted or
 * hide posts AnimationStep, which enlarges radius by radiusStep on each frame.
 */
package com.prilario.guides.app.activity.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.prilario.guides.app.R;
import com.prilario.guides.app.utils.LayoutUtil;

public class CityCardDownloadShadow extends View {

    private int radius;
    private int maxRadius;
    private int radiusStep;
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private Runnable animationStep = new AnimationStep(this);


    public CityCardDownloadShadow(Context context) {
        super(context);
        init();
    }

    public CityCardDownloadShadow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CityCardDownloadShadow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);

        // With CLEAR, anything this paint draws erases pixels to transparent, so the circle
        // becomes a hole in the offscreen layer rather than a painted disc.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        radius = getResources().getDimensionPixelSize(R.dimen.city_download_progress_size)/2 +  LayoutUtil.densityMultiply(getContext(), 4);
        // The starting margin added above and each animation step are both 4 dp, scaled by
        // density.
        radiusStep = LayoutUtil.densityMultiply(getContext(), 4);
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        if (newWidth != oldWidth || newHeight != oldHeight) {
            // The radius limit is the distance from the centre to a corner, where the circle first
            // covers every corner; a 300 x 400 view gives hypot(150, 200) = 250.
            maxRadius = (int) Math.hypot((getWidth()/2), (getHeight()/2));
            // The bitmap height comes from the width in a 1022:700 ratio, not from getHeight; a
            // 700 px wide view gets a 1022 px tall bitmap.
            bitmap = Bitmap.createBitmap(getWidth(), (getWidth() * 1022) / 700, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // SRC overwrites every pixel, including those cleared on the previous frame, so each frame
        // starts from a full layer and only the current radius shows through.
        this.canvas.drawColor(getResources().getColor(R.color.city_download_shadow), PorterDuff.Mode.SRC);

        if (paint != null) {
            this.canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        }

        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    public void onDownloadCompleted() {
        // A finished opening starts again from its first size, so a later start plays it again.
        if (radius >= maxRadius)
            radius = getResources().getDimensionPixelSize(R.dimen.city_download_progress_size)/2 + radiusStep;
        setVisibility(VISIBLE);
        // The blur softens the edge of the hole from this point on, over 4 dp.
        paint.setMaskFilter(new BlurMaskFilter(LayoutUtil.densityMultiply(getContext(), 4), BlurMaskFilter.Blur.NORMAL));
        // Dropping any pending step first keeps a second call from running two chains at once,
        // which would grow the radius twice per frame.
        removeCallbacks(animationStep);
        post(animationStep);
    }

    public void hide() {
        onDownloadCompleted();
    }

    class AnimationStep implements Runnable {

        final CityCardDownloadShadow shadow;

        AnimationStep(CityCardDownloadShadow shadow) {
            this.shadow = shadow;
        }

        @Override
        public void run() {
            // Runs every 15 ms until radius reaches maxRadius, then the view goes GONE. A later
            // start resets radius only once it has reached maxRadius.
            shadow.radius += shadow.radiusStep;
            shadow.invalidate();
            if (shadow.radius < shadow.maxRadius) {
                shadow.postDelayed(this, 15);
            } else {
                shadow.setVisibility(GONE);
            }
        }
    }
}
