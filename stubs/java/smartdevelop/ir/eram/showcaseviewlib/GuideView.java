// Stand-in for showcaseview's GuideView, which is not served: a full-window overlay added to the
// activity's decor view that dims everything but the target view, frames the target, shows the
// content text next to it and is dismissed as its DismissType says (or by dismiss()), then tells
// its GuideListener.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

/**
 * Builder settings feed one overlay: onLayout finds the target's rectangle in the overlay's own
 * coordinates and places the message next to it, onDraw dims the four bands around that rectangle,
 * and onTouchEvent closes the overlay.
 */
public class GuideView extends FrameLayout {
    private static final int MARGIN = 24;
    private final View target;
    private final Gravity gravity;
    private final DismissType dismissType;
    private final GuideListener listener;
    private final TextView message;
    private final Rect targetRect = new Rect();
    private final Paint dim = new Paint();
    private final Paint frame = new Paint();

    private GuideView(Context context, Builder builder) {
        super(context);
        target = builder.targetView;
        gravity = builder.gravity;
        dismissType = builder.dismissType;
        listener = builder.guideListener;
        setWillNotDraw(false);
        dim.setColor(0xB3000000);
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(6);
        message = new TextView(context);
        message.setText(builder.contentText);
        message.setTypeface(builder.contentTypeFace);
        message.setTextColor(Color.BLACK);
        message.setBackgroundColor(Color.WHITE);
        message.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] at = new int[2];
        int[] own = new int[2];
        target.getLocationInWindow(at);
        getLocationInWindow(own);
        targetRect.set(at[0] - own[0], at[1] - own[1], at[0] - own[0] + target.getWidth(), at[1] - own[1] + target.getHeight());
        int x = gravity == Gravity.center ? targetRect.centerX() - message.getWidth() / 2 : targetRect.left;
        x = Math.max(0, Math.min(x, getWidth() - message.getWidth()));
        // below the target when it fits, otherwise above it
        int y = targetRect.bottom + MARGIN + message.getHeight() <= getHeight()
                ? targetRect.bottom + MARGIN : Math.max(0, targetRect.top - MARGIN - message.getHeight());
        message.setX(x);
        message.setY(y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), targetRect.top, dim);
        canvas.drawRect(0, targetRect.bottom, getWidth(), getHeight(), dim);
        canvas.drawRect(0, targetRect.top, targetRect.left, targetRect.bottom, dim);
        canvas.drawRect(targetRect.right, targetRect.top, getWidth(), targetRect.bottom, dim);
        canvas.drawRect(targetRect, frame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (dismissType == DismissType.anywhere) {
                dismiss();
            } else if (targetRect.contains((int) event.getX(), (int) event.getY())) {
                target.performClick();
                dismiss();
            }
        }
        return true;
    }

    public void show() {
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Removes the overlay and tells the listener; does nothing when it is not shown. */
    public void dismiss() {
        if (getParent() == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        if (listener != null) {
            listener.onDismiss(target);
        }
    }

    public static class Builder {
        private final Context context;
        private View targetView;
        private String contentText;
        private Gravity gravity;
        private DismissType dismissType;
        private Typeface contentTypeFace;
        private GuideListener guideListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTargetView(View view) {
            targetView = view;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setGravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public Builder setContentTypeFace(Typeface typeface) {
            contentTypeFace = typeface;
            return this;
        }

        /** The app gives no title, so only the content text shows and this has nothing to style. */
        public Builder setTitleTypeFace(Typeface typeface) {
            return this;
        }

        public Builder setGuideListener(GuideListener listener) {
            guideListener = listener;
            return this;
        }

        public GuideView build() {
            return new GuideView(context, this);
        }
    }
}
