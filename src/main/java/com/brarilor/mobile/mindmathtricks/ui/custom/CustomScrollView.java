/*
 * ScrollView that checks after every scroll step whether the bottom of its last child lies within
 * the visible area, and if so calls one optional listener. The listener fires on every scroll
 * change made while at the bottom, not only once.
 */
package com.brarilor.mobile.mindmathtricks.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells a listener when it has been scrolled to the bottom of its child.
 */
public class CustomScrollView extends ScrollView {

    public interface OnBottomReachedListener {
        void onBottomReached();
    }

    private OnBottomReachedListener onBottomReachedListener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A ScrollView holds a single child, so the last child is that child. Example: child
        // bottom 2000, view height 800 and scrollY 1200 give 2000 - 2000 = 0, which counts as
        // reached.
        View child = getChildAt(getChildCount() - 1);
        // the bottom is reached when the child's bottom edge is inside the visible area
        if (onBottomReachedListener != null && child.getBottom() - (getHeight() + getScrollY()) <= 0) {
            onBottomReachedListener.onBottomReached();
        }
    }
}
