/*
 * A floating action button that keeps a checked flag, exposes it through the Checkable interface
 * and as the platform state_checked drawable state, and notifies an optional listener each time
 * the flag actually changes.
 */
package com.prilario.guides.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class CheckableFAB extends FloatingActionButton implements Checkable {

  public interface OnCheckedChangeListener {
    void onCheckedChanged(View view, boolean isChecked);
  }

  private boolean checked = false;
  /**
   * This state is merged into the drawable state while checked, so state lists keyed on
   * state_checked apply to the button.
   */
  private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
  private OnCheckedChangeListener listener;

  public CheckableFAB(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean isChecked() {
    return this.checked;
  }

  @Override
  public void setChecked(boolean checked) {
    // Setting the current value again does nothing and fires no callback. refreshDrawableState
    // leads to onCreateDrawableState, which picks up the new flag.
    if (checked != this.checked) {
      this.checked = checked;
      refreshDrawableState();
      invalidate();
      if (listener != null) {
        listener.onCheckedChanged(this, this.checked);
      }
    }
  }

  @Override
  public void toggle() {
    this.setChecked(!this.checked);
  }

  @Override
  public int[] onCreateDrawableState(int extraSpace) {
    // One extra slot is reserved, because mergeDrawableStates writes state_checked into the
    // array's free space.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

    if (isChecked()) {
      mergeDrawableStates(drawableState, CHECKED_STATE_SET);
    }

    return drawableState;
  }

  /**
   * Only one listener is held; a new one replaces the old, and null stops notifications.
   */
  public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    this.listener = listener;
  }

}
