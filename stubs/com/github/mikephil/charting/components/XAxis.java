// Stand-in for MPAndroidChart's XAxis (MPAndroidChart 3.1, not served here): the axis of the bars' x
// positions; this plain chart draws no x labels.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /** The bottom is the one place offered. */
    public void setPosition(XAxisPosition position) {
    }

    /**
     * MPAndroidChart also offers top, both-sided and inside positions.
     */
    public enum XAxisPosition {
        BOTTOM
    }
}
