/*
 * ViewPager that turns off saving of its own state in the constructor and otherwise behaves like
 * the base class.
 */
package com.brarilor.mobile.mindmathtricks.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager used for the topic tabs. Its host rebuilds the pages and keeps the position itself each time its view is
 * made, so the pager saves no state of its own (restored, it would name pages that were removed).
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With saving disabled, no state is saved or restored for this view.
        setSaveEnabled(false);
    }
}
