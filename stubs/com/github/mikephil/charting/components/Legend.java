// Stand-in for MPAndroidChart's Legend (MPAndroidChart 3.1, not served here): one row, centred at the top of
// the chart, of square colour marks with labels: one per data set, then the extra entries.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    private int[] extraColors = new int[0];
    private String[] extraLabels = new String[0];
    /** In dp. */
    private float xEntrySpace = 6f;
    private boolean drawInside;

    /**
     * The form, both alignments and the orientation are ignored in this stub; MPAndroidChart keeps
     * them and lays the legend out by them.
     */
    public void setForm(LegendForm form) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public int[] getExtraColors() {
        return extraColors;
    }

    public String[] getExtraLabels() {
        return extraLabels;
    }

    public void setExtra(int[] colors, String[] labels) {
        extraColors = colors;
        extraLabels = labels;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    /** The space between two entries, in dp. */
    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public boolean isDrawInsideEnabled() {
        return drawInside;
    }

    /** Inside: drawn over the bars rather than above them. */
    public void setDrawInside(boolean enabled) {
        drawInside = enabled;
    }

    public enum LegendForm {
        SQUARE
    }

    public enum LegendHorizontalAlignment {
        CENTER
    }

    public enum LegendVerticalAlignment {
        TOP
    }

    public enum LegendOrientation {
        HORIZONTAL
    }
}
