/*
 * RecyclerView animator that skips change animations but keeps DefaultItemAnimator's add, remove
 * and move animations.
 */
package com.prilario.guides.app.utils;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

public class NotAnimatedChangeItemAnimator extends DefaultItemAnimator {
    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        if (oldHolder != null) {
            // Both holders are reported as finished at once, so the old view can be recycled and
            // the new one shown without a cross-fade.
            dispatchChangeFinished(oldHolder, true);
        }
        if (newHolder != null) {
            dispatchChangeFinished(newHolder, false);
        }

        // False tells RecyclerView that nothing was queued for runPendingAnimations.
        return false;
    }
}
