/*
 * Static helpers that convert between pixels and density-independent units and inspect screen
 * shape, reading metrics from the passed Resources or from the system Resources.
 */
package com.brarilor.mobile.mindmathtricks.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils {

    public static int getDisplayWidthInPx(Resources resources) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getDisplayHeightInDP(Resources resources) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int heightPixels = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        // The int cast truncates, so 1920 px at density 3.0 gives 640 dp, and any fractional
        // result is rounded down.
        return (int) (heightPixels / density);
    }

    public static int dpToPx(int dp, Resources resources) {
        float density = resources.getDisplayMetrics().density;
        // Truncates as well, so 10 dp at density 2.75 gives 27.5, which is returned as 27.
        return (int) (dp * density);
    }

    public static int pxToDp(int px, Resources resources) {
        float density = resources.getDisplayMetrics().density;
        return (int) (px / density);
    }

    public static int getPixelsFromDP(int pixel, Resources resources) {
        // Converts its argument as a dp value through TypedValue, then truncates the float result.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixel, resources.getDisplayMetrics());
    }


    public static boolean isPortraitMode() {
        // Portrait means taller than wide, so a square screen counts as not portrait.
        return Resources.getSystem().getDisplayMetrics().heightPixels > Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static boolean isTablet() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        int maxInches = Math.max(metrics.heightPixels, metrics.widthPixels);
        int minInches = Math.min(metrics.heightPixels, metrics.widthPixels);
        // Divides the longer pixel side by vertical dpi and the shorter by horizontal dpi to get
        // inches; 1920 and 1200 px at 240 dpi give 8 and 5 inches, a diagonal near 9.43, so the
        // result is true.
        float actualHeightInches = maxInches / metrics.ydpi;
        float actualWidthInches = minInches / metrics.xdpi;
        //return true if in inches it is a screen with diagonal >= 6.7
        return Math.sqrt(actualHeightInches * actualHeightInches + actualWidthInches * actualWidthInches) >= 6.7d;
    }

}
