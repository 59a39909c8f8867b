// Stand-in for MPAndroidChart's YAxis (MPAndroidChart 3.1, not served here): a value axis with its labels.
// Where no range is set, it reaches from below zero (or the lowest value) to above the highest value.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    /** Percent of the value range left free above the highest value. */
    private static final float SPACE_TOP = 10f;

    /** Percent of the value range left free below zero or the lowest value. */
    private float spaceBottom = 10f;

    public void setSpaceBottom(float percent) {
        spaceBottom = percent;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        float min = Math.min(0f, dataMin);
        float max = Math.max(0f, dataMax);
        float range = max == min ? 1f : max - min;
        super.calculate(min - range * spaceBottom / 100f, max + range * SPACE_TOP / 100f);
    }
}
