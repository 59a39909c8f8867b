// Stand-in for MPAndroidChart's ComponentBase (MPAndroidChart 3.1, not served here): what the legend and the
// axes share (shown or not, text colour and size).
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;
    /** In dp. */
    private float textSize = 10f;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public float getTextSize() {
        // Gives dp in this stub; MPAndroidChart converts the size to pixels when it is set and
        // returns pixels.
        return textSize;
    }

    /** In dp, kept between 6 and 24. */
    public void setTextSize(float size) {
        textSize = Math.max(6f, Math.min(24f, size));
    }
}
