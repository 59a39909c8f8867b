/*
 * Sets size, color, padding and alpha on Iconics drawables in place, so that screens share the
 * same icon dimensions, and converts dp to pixels. The plain setters chain through setIconSize.
 * The toolbar variants call the drawable directly and add a white tint and a shared alpha.
 */
package com.brarilor.mobile.mindmathtricks.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;

import com.mikepenz.iconics.IconicsDrawable;

public class IconUtil {

    /**
     * Icon sizes in dp, for callers to pass to setIconSize or setIconSizeAndColor.
     */
    public static final int BIGGEST_ICON_SIZE = 300;
    public static final int STANDARD_ICON_SIZE = 24;
    public static final int LIST_ICON_SIZE = 30;

    public static final int BIG_ICON_SIZE = 32;

    private static final int SMALL_STATUS_ICON_SIZE = 28;

    private static final int ANDROID_ACTIONBAR_ICON_SIZE_DP = 24;
    private static final int ANDROID_ACTIONBAR_ICON_SIZE_PADDING_DP = 4;
    private static final int ACTIONBAR_ICON_ALPHA = 204;

    /**
     * Applies the standard 24 dp size with opaque white.
     */
    public static void setStandardIconAttributes(IconicsDrawable icon) {
        setIconColorAndStandardSize(icon, Color.parseColor("#FFFFFFFF"));
    }

    public static void setIconColorAndStandardSize(IconicsDrawable icon, int color) {
        setIconSize(icon, STANDARD_ICON_SIZE);
        icon.color(color);
    }

    public static void setIconSize(IconicsDrawable icon, int sizeInDP) {
        icon.sizeDp(sizeInDP);
    }

    public static void setIconSizeAndColor(IconicsDrawable icon, int sizeInDP, int color) {
        setIconSize(icon, sizeInDP);
        icon.color(color);
    }

    public static void setSmallStatusIconAttributes(IconicsDrawable icon, int color) {
        setIconSizeAndColor(icon, SMALL_STATUS_ICON_SIZE, color);
    }

    /**
     * Uses the 32 dp big size plus 4 dp padding. ANDROID_ACTIONBAR_ICON_SIZE_DP is used only by
     * the checkbox variant below.
     */
    public static void setToolbarIconSize(IconicsDrawable icon) {
        icon.sizeDp(BIG_ICON_SIZE);
        icon.paddingDp(ANDROID_ACTIONBAR_ICON_SIZE_PADDING_DP);
        icon.color(Color.parseColor("#FFFFFFFF"));
        icon.setAlpha(ACTIONBAR_ICON_ALPHA);
    }

    public static void setToolbarCheckboxSize(IconicsDrawable icon) {
        icon.sizeDp(ANDROID_ACTIONBAR_ICON_SIZE_DP);
        icon.color(Color.parseColor("#FFFFFFFF"));
        icon.setAlpha(ACTIONBAR_ICON_ALPHA);
    }

    public static void setListCheckBoxSize(IconicsDrawable icon) {
        icon.sizeDp(24);
    }

    /**
     * applyDimension multiplies by the display density, and the cast truncates the result. For
     * example, 24 dp at density 2.0 gives 48 px, and 3 dp at density 1.5 gives 4.5, returned as 4.
     */
    public static int getPixelsFromDP(int valueInDP, Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDP, resources.getDisplayMetrics());
    }

}
