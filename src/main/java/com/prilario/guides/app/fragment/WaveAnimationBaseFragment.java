/*
 * Animates the visible items of a RecyclerView horizontally in a staggered wave, row by row.
 * Subclasses supply the views through getItemRows and describe the grid through getRowSpan and
 * isRowBreak, which getVisibleItemRows uses to group visible positions into rows. animateSlideOut
 * fades and slides each visible view off screen, then calls a callback. animateInOnLayout waits
 * for the next layout pass and then slides the views back in from the opposite side.
 */
package com.prilario.guides.app.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.utils.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class WaveAnimationBaseFragment extends BaseFragment {


    /**
     * Milliseconds added to the start delay per item; the item at offset 4 starts 40 ms after the
     * first.
     */
    private final int itemDelay = 10;

    public interface AnimationCallback {

        void onFinished();
    }

    /**
     * direction is multiplied by the window width, so 1 moves items to the right edge and -1 to
     * the left.
     */
    public void animateSlideOut(int direction, final AnimationCallback callback) {
        List<List<View>> itemRows = getItemRows();
        float width = LayoutUtil.getWindowWidth(getActivity());

        int offset = 0;
        List<Animator> allAnimator = new ArrayList<>();

        if (null != itemRows && itemRows.size() > 0) {
            for (List<View> list : itemRows) {
                for (View view : list) {

                    if (view.getVisibility() == View.VISIBLE) {
                        Animator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
                        alphaAnim.setStartDelay(offset * itemDelay);
                        allAnimator.add(alphaAnim);

                        Animator transAnim = ObjectAnimator.ofFloat(view, "translationX", 0f, direction * width);
                        transAnim.setStartDelay(offset * itemDelay);
                        allAnimator.add(transAnim);
                    }

                    // Incremented for hidden views too, so each visible view keeps the delay of
                    // its position in the list.
                    offset += 1;
                }
            }
        }


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(allAnimator);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The callback is skipped when the fragment has no activity or it is finishing,
                // since the callback usually continues UI work.
                if (callback != null && getActivity() != null && !getActivity().isFinishing()) {
                    callback.onFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        // Applied to every child animator, so each item moves for 50 ms after its own start delay.
        animatorSet.setDuration(50);
        animatorSet.start();
    }


    /**
     * Defers the slide-in until the RecyclerView has laid out its children, so getItemRows can
     * return the item views.
     */
    public void animateInOnLayout(final RecyclerView recyclerView, final int direction) {


        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed before starting so this listener runs only on the first layout after the
                // call.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                startSlideIn(direction);
            }
        });
    }

    private void startSlideIn(int direction) {
        float width = LayoutUtil.getWindowWidth(getActivity());


        List<List<View>> itemRows = getItemRows();

        int offset = 0;
        if (null != itemRows) {
            List<Animator> allAnimator = new ArrayList<>();
            for (List<View> list : itemRows) {
                for (View view : list) {

                    if (view.getVisibility() == View.VISIBLE) {
                        // Moves each view off screen immediately, so it does not appear in its
                        // final place while it waits for its start delay.
                        view.setTranslationX(-direction * width);
                        // Restores full opacity, which animateSlideOut leaves at 0.
                        view.setAlpha(1.0f);
                        Animator animator = ObjectAnimator.ofFloat(view, "translationX", -direction * width, 0f);
                        animator.setStartDelay(offset * itemDelay);
                        allAnimator.add(animator);
                    }

                    offset += 1;
                }
            }

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(allAnimator);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.start();
        }
    }

    /**
     * Groups visible adapter positions into rows: a span of 1 makes a one-item row; otherwise up
     * to span consecutive positions are collected until isRowBreak or the last visible position
     * stops it. With positions 0 to 4 visible, a span of 3 and no breaks, rows become [0,1,2] and
     * [3,4].
     */
    protected List<List<View>> getVisibleItemRows(RecyclerView.LayoutManager layoutManager) {

        int firstVisibleItem, lastVisibleItem;
        if (layoutManager instanceof GridLayoutManager) {

            GridLayoutManager manager = (GridLayoutManager) layoutManager;
            firstVisibleItem = manager.findFirstVisibleItemPosition();
            lastVisibleItem = manager.findLastVisibleItemPosition();
        } else {
            // Any manager that is not a GridLayoutManager is cast to LinearLayoutManager, and a
            // null manager returns null instead of a list.
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            if (null != manager) {

                firstVisibleItem = manager.findFirstVisibleItemPosition();
                lastVisibleItem = manager.findLastVisibleItemPosition();
            } else {
                return null;
            }
        }

        List<List<View>> rows = new ArrayList<List<View>>();

        // An empty RecyclerView reports NO_POSITION, which ends the loop at once and returns an
        // empty list.
        while (firstVisibleItem <= lastVisibleItem && lastVisibleItem != RecyclerView.NO_POSITION) {
            int rownum = getRowSpan(firstVisibleItem);
            List<View> row = new ArrayList<View>();
            if (rownum == 1) {
                View view = layoutManager.findViewByPosition(firstVisibleItem);
                row.add(view);
                rows.add(row);
                firstVisibleItem++;
            } else {
                int start = firstVisibleItem;
                int end = start + rownum - 1;
                for (int i = start; i <= end; i++) {
                    // i advances in step with firstVisibleItem, so this only stops the row at the
                    // last visible position.
                    if (i <= lastVisibleItem && i <= firstVisibleItem) {

                        if (!isRowBreak(i)) {
                            View view = layoutManager.findViewByPosition(i);
                            row.add(view);
                            firstVisibleItem++;
                        } else {

                            break;
                        }
                    } else {
                        break;
                    }
                    if (firstVisibleItem > lastVisibleItem) {


                        break;
                    }
                }
                rows.add(row);
            }

        }
        return rows;
    }

    /**
     * Returns true when position i must start a new row, ending the row being collected.
     */
    protected abstract boolean isRowBreak(int firstVisibleItem);

    /**
     * Number of items in the row that starts at position i; 1 yields a row with one view.
     */
    protected abstract int getRowSpan(int i);

    /**
     * Views to animate, grouped by row in display order; null makes both animations skip their
     * loops.
     */
    protected abstract List<List<View>> getItemRows();


}
