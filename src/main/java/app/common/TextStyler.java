package app.common;

import android.graphics.Color;

import text.IconDrawable;

public class TextStyler {

    public static void applyHeaderStyle(IconDrawable iconDrawable, int color) {
        setTextSize(iconDrawable, 24);
        iconDrawable.setColor(color);
    }

    public static void setTextSize(IconDrawable iconDrawable, int size) {
        iconDrawable.setSize(size);
    }

    public static void applyStyle(IconDrawable iconDrawable, int textSize, int color) {
        setTextSize(iconDrawable, textSize);
        iconDrawable.setColor(color);
    }

    public static void applyDefaultHeader(IconDrawable iconDrawable) {
        applyHeaderStyle(iconDrawable, Color.parseColor("#FFFFFFFF"));
    }

    public static void applyLargeStyle(IconDrawable iconDrawable) {
        // TV mode uses a larger size.
        iconDrawable.setSize(AppHelper.isTvMode ? 30 : 24);
        iconDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        iconDrawable.setAlpha(255);
    }

    public static void applyExtraLargeStyle(IconDrawable iconDrawable) {
        iconDrawable.setSize(32);
        if (!AppHelper.isTvMode) {
            // Padding is set only outside TV mode and is never reset here.
            iconDrawable.setPadding(4);
        }
        iconDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        iconDrawable.setAlpha(255);
    }
}
