package com.brarilor.mobile.mindmathtricks.ui.rangebar;

/**
 * An interface which can be used to format the labels which is drawn by
 * {@link RangeBar}.
 * 
 */
public interface IRangeBarFormatter {

    /**
     * Format label to draw by {@link RangeBar}.
     * 
     * @param value
     *            Original value.
     * @return Text to draw.
     */
    public String format(String value);
}
