// Stand-in for MPAndroidChart's ValueFormatter (com.github.PhilJay:MPAndroidChart 3.1, not served here): turns a
// value into the label the chart draws.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
