/*
 * Applies fixed sizes, padding, white color and full opacity to IconicsDrawable icons. The
 * toolbar, checkbox, list and status variants are built on a few shared setters, and every method
 * changes the drawable passed in and returns nothing.
 */
package com.brarilor.mobile.mindmathtricks.util;

import android.graphics.Color;

import com.mikepenz.iconics.IconicsDrawable;

public class IconUtils {

    /**
     * The sizes used here are passed to sizeDp, so they are dp values.
     */
    public static final int SMALL_STATUS_ICON_SIZE = 28;
    public static final int BIGGEST_ICON_SIZE = 300;
    public static final int BIG_ICON_SIZE = 32;
    public static final int STANDARD_ICON_SIZE = 24;
    public static final int LIST_ICON_SIZE = 30;
    public static final int LIST_ICON_SIZE_BIG = 40;
    /**
     * 255 is the largest alpha, meaning fully opaque.
     */
    public static final int ACTIONBAR_ICON_ALPHA = 255;

    public static final int ANDROID_ACTIONBAR_ICON_SIZE_DP = 24;
    public static final int ANDROID_ACTIONBAR_ICON_SIZE_PADDING_DP = 4;


    /**
     * Toolbar icons are 32 dp with 4 dp padding, while checkbox icons below use the 24 dp
     * action-bar size with no padding.
     */
    public static void setToolbarIconSize(IconicsDrawable icon){
        icon.sizeDp(BIG_ICON_SIZE);
        icon.paddingDp(ANDROID_ACTIONBAR_ICON_SIZE_PADDING_DP);
        icon.color(Color.parseColor("#FFFFFFFF"));
        icon.setAlpha(ACTIONBAR_ICON_ALPHA);
    }

    public static void setToolbarCheckboxSize(IconicsDrawable icon){
        icon.sizeDp(ANDROID_ACTIONBAR_ICON_SIZE_DP);
        icon.color(Color.parseColor("#FFFFFFFF"));
        icon.setAlpha(ACTIONBAR_ICON_ALPHA);
    }

    /**
     * Menu and checkbox styling only delegate, so editing the toolbar setters changes them too.
     */
    public static void styleMenuIcon(IconicsDrawable icon) {
        setToolbarIconSize(icon);
    }

    public static void styleCheckboxIcon(IconicsDrawable icon) {
        setToolbarCheckboxSize(icon);
    }

    public static void setIconSize(IconicsDrawable icon, int size) {
        icon.sizeDp(size);
    }

    public static void setListCheckBoxSize(IconicsDrawable icon) {
        icon.sizeDp(STANDARD_ICON_SIZE);
    }

    /**
     * Sets the size before the color; the helpers below reuse this pair with 24 dp or the 28 dp
     * status size.
     */
    public static void setIconColorAndStandardSize(IconicsDrawable icon, int color) {
        setIconSize(icon, STANDARD_ICON_SIZE);
        icon.color(color);
    }

    public static void setIconSizeAndColor(IconicsDrawable icon, int size, int color) {
        setIconSize(icon, size);
        icon.color(color);
    }

    public static void setSmallStatusIconAttributes(IconicsDrawable icon, int iconColor) {
        setIconSizeAndColor(icon, SMALL_STATUS_ICON_SIZE, iconColor);
    }

    public static void setStandardIconAttributes(IconicsDrawable icon) {
        setIconColorAndStandardSize(icon, Color.parseColor("#FFFFFFFF"));
    }

}
