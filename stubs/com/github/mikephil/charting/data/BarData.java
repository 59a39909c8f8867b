// Stand-in for MPAndroidChart's BarData (MPAndroidChart 3.1, not served here): the data sets of a bar chart and
// the width of a bar (in x units).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Arrays;
import java.util.List;

public class BarData {
    private final List<BarDataSet> dataSets;
    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    /**
     * A fixed-size list from Arrays.asList, so adding a set to it throws.
     */
    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    public BarDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /** The bars of all data sets together. */
    public int getEntryCount() {
        int count = 0;
        for (BarDataSet set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        for (BarDataSet set : dataSets) {
            set.setValueFormatter(formatter);
        }
    }

    public void setValueTextColor(int color) {
        for (BarDataSet set : dataSets) {
            set.setValueTextColor(color);
        }
    }

    public void setValueTextSize(float sizeDp) {
        for (BarDataSet set : dataSets) {
            set.setValueTextSize(sizeDp);
        }
    }
}
