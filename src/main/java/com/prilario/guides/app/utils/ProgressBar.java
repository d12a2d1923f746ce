/*
 * Subclasses the platform ProgressBar under the same simple name and adds no behaviour. Each of
 * the four constructors forwards its arguments unchanged to the matching superclass constructor,
 * so inflation from XML and styles work as they do for the base widget.
 */
package com.prilario.guides.app.utils;

import android.content.Context;
import android.util.AttributeSet;

public final class ProgressBar extends android.widget.ProgressBar {
    public ProgressBar(Context context) {
        super(context);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
