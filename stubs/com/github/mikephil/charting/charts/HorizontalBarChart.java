// Stand-in for MPAndroidChart's HorizontalBarChart (MPAndroidChart 3.1, not served here): the plain bar chart of
// BarChart turned on its side: x positions go up, bars grow to the right, the left axis labels the top and the
// right axis the bottom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    boolean isHorizontal() {
        return true;
    }
}
