package com.prilario.guides.app.utils;

import android.view.View;

/**
 * A {@link android.view.View.OnClickListener} that calls
 * {@link #onDebouncedClick(View)} at most once until a reset posted
 * to the clicked view has run.
 */
public abstract class DebouncingOnClickListener implements View.OnClickListener {

    /**
     * This flag is static and shared by every instance. One click blocks all debounced listeners
     * until the reset runs.
     */
    static boolean clickEnabled = true;

    private static final Runnable resetClickRunnable = new ResetClickRunnable();
    /**
     * Implement this in your subclass instead of {@link View.OnClickListener#onClick(View)}
     *
     * @param view The view you registered with, for convenience
     */
    public abstract void onDebouncedClick(View view);

    @Override
    public final void onClick(View view) {
        if (clickEnabled) {
            clickEnabled = false;
            // The reset is posted before the callback runs, so it is queued even if
            // onDebouncedClick throws.
            view.post(resetClickRunnable);
            onDebouncedClick(view);
        }
    }
    static class ResetClickRunnable implements Runnable {
        @Override
        public void run() {
            clickEnabled = true;
        }
    }
}
