// Stand-in for MPAndroidChart's BarEntry (MPAndroidChart 3.1, not served here): one bar, its x position, its
// value and an optional data object. setXIndex and setLabel are the forms the app's chart code calls: they set
// the x position and the data (the bar's label).
package com.github.mikephil.charting.data;

public class BarEntry {
    private float x;
    private final float y;
    private Object data;

    public BarEntry(float x, float y) {
        this(x, y, null);
    }

    public BarEntry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }

    public void setXIndex(int index) {
        x = index;
    }

    public void setLabel(String label) {
        data = label;
    }
}
