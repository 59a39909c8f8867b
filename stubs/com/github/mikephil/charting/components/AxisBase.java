// Stand-in for MPAndroidChart's AxisBase (MPAndroidChart 3.1, not served here): an axis's range and labels.
// This plain chart draws no axis or grid lines.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private float axisMinimum;
    private float axisMaximum;
    private boolean customAxisMin;
    private boolean customAxisMax;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private int labelCount = 6;
    private ValueFormatter valueFormatter;

    /** Sets the range from the data, where no minimum or maximum was set. */
    public void calculate(float dataMin, float dataMax) {
        if (!customAxisMin) {
            axisMinimum = dataMin;
        }
        if (!customAxisMax) {
            axisMaximum = dataMax;
        }
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public boolean isAxisMinCustom() {
        return customAxisMin;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
        customAxisMin = true;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public boolean isAxisMaxCustom() {
        return customAxisMax;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
        customAxisMax = true;
    }

    /**
     * Does nothing in this stub, unlike MPAndroidChart, which keeps the flag and draws the axis
     * line by it.
     */
    public void setDrawAxisLine(boolean enabled) {
    }

    /**
     * Does nothing in this stub, unlike MPAndroidChart, which keeps the flag and draws the grid
     * lines by it.
     */
    public void setDrawGridLines(boolean enabled) {
    }

    /** The smallest step between two labels, when granularity is enabled. */
    public float getGranularity() {
        // Gives 0 while granularity is off, unlike MPAndroidChart, which returns the stored
        // granularity either way.
        return granularityEnabled ? granularity : 0f;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setLabelCount(int count) {
        // Only the lower bound is kept here; MPAndroidChart also caps the count at 25.
        labelCount = Math.max(2, count);
    }

    /** Null when the chart formats the labels itself. */
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
