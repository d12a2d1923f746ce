/*
 * Builds a dimmed full-window frame once, in the constructor, and shows or hides it by adding it
 * to or removing it from the activity's decor view. Whether it is showing is read from the frame's
 * parent, so no separate flag can go out of step.
 */
package com.prilario.guides.app.utils.SVprogressHUD;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading overlay: a spinner and an optional status text over a dimmed frame laid on the
 * activity's decor view. The frame takes every touch while it shows.
 */
public class SVProgressHUD {

    private final Context context;
    private final ViewGroup decorView;
    private final FrameLayout rootView;
    private final TextView tvStatus;

    public SVProgressHUD(Context context) {
        this.context = context;
        // The context must be an Activity or this cast fails; the overlay lives on that activity's
        // window.
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x66000000);
        // Being clickable makes the frame consume touches, so views beneath it cannot be tapped.
        rootView.setClickable(true);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.addView(new ProgressBar(context));
        tvStatus = new TextView(context);
        tvStatus.setTextColor(Color.WHITE);
        // Hidden until a status is given, so a plain show displays only the spinner.
        tvStatus.setVisibility(View.GONE);
        box.addView(tvStatus);
        rootView.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public Context getContext() {
        return context;
    }

    public void show() {
        // Adding the frame a second time would throw, because a view can have only one parent.
        if (!isShowing())
            decorView.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showWithStatus(String status) {
        // The text is not cleared on dismiss, so a later plain show displays the last status
        // again.
        tvStatus.setText(status);
        tvStatus.setVisibility(View.VISIBLE);
        show();
    }

    public void dismiss() {
        // Removing a view that is not a child does nothing, so dismiss may be called while hidden.
        decorView.removeView(rootView);
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }
}
