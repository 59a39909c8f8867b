/*
 * Applies size and color presets to Iconics icon drawables. The header preset is 24 dp, the large
 * presets are opaque white, and the sizes or padding depend on AppHelper.isTvMode.
 */
package app.common;

import android.graphics.Color;

import com.mikepenz.iconics.IconicsDrawable;

public class TextStyler {

    public static void applyHeaderStyle(IconicsDrawable iconDrawable, int color) {
        setTextSize(iconDrawable, 24);
        iconDrawable.color(color);
    }

    public static void setTextSize(IconicsDrawable iconDrawable, int size) {
        iconDrawable.sizeDp(size);
    }

    public static void applyStyle(IconicsDrawable iconDrawable, int textSize, int color) {
        setTextSize(iconDrawable, textSize);
        iconDrawable.color(color);
    }

    public static void applyDefaultHeader(IconicsDrawable iconDrawable) {
        // Opaque white.
        applyHeaderStyle(iconDrawable, Color.parseColor("#FFFFFFFF"));
    }

    public static void applyLargeStyle(IconicsDrawable iconDrawable) {
        // 30 dp on TV and 24 dp elsewhere, with alpha reset to fully opaque.
        iconDrawable.sizeDp(AppHelper.isTvMode ? 30 : 24);
        iconDrawable.color(Color.parseColor("#FFFFFFFF"));
        iconDrawable.setAlpha(255);
    }

    public static void applyExtraLargeStyle(IconicsDrawable iconDrawable) {
        iconDrawable.sizeDp(32);
        if (!AppHelper.isTvMode) {
            // Padding of 4 px is added only outside TV mode.
            iconDrawable.paddingPx(4);
        }
        iconDrawable.color(Color.parseColor("#FFFFFFFF"));
        iconDrawable.setAlpha(255);
    }
}
