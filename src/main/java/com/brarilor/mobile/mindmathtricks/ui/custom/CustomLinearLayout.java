/*
 * LinearLayout that lays out its children as usual and then passes the same layout arguments to
 * one optional listener. This lets a host react to sizes and positions after the children are
 * placed.
 */
package com.brarilor.mobile.mindmathtricks.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that tells a listener about each layout pass.
 */
public class CustomLinearLayout extends LinearLayout {

    public interface LayoutChangedListener {
        void onLayoutChanged(boolean changed, int left, int top, int right, int bottom);
    }

    private LayoutChangedListener layoutChangedListener;

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutChangedListener(LayoutChangedListener layoutChangedListener) {
        this.layoutChangedListener = layoutChangedListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The children are placed first, so the listener sees their final positions.
        super.onLayout(changed, left, top, right, bottom);
        // Passing null to the setter stops the callbacks.
        if (layoutChangedListener != null) {
            layoutChangedListener.onLayoutChanged(changed, left, top, right, bottom);
        }
    }
}
