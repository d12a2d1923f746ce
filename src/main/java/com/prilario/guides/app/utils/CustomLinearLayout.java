/*
 * A LinearLayout that takes every touch for itself. onInterceptTouchEvent feeds each event to
 * onTouchEvent and returns true, so children never receive touches, and onTouchEvent shows a short
 * "Touched layout" toast.
 */
package com.prilario.guides.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

public class CustomLinearLayout extends LinearLayout {
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        onTouchEvent(ev);
        return true;
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context) {
        super(context);
    }

    /**
     * Shows the toast for every event it receives, whether down, move or up, and returns true so
     * the event is consumed here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Toast.makeText(getContext(), "Touched layout", Toast.LENGTH_SHORT).show();
        return true;
    }
}
