package com.brarilor.mobile.mindmathtricks.ui.rangebar;

import android.view.View;

/**
 * MeasureSpec mode values enum container.
 */
public enum MeasureSpecMode {

    AT_MOST(View.MeasureSpec.AT_MOST), EXACTLY(View.MeasureSpec.EXACTLY), UNSPECIFIED(
            View.MeasureSpec.UNSPECIFIED);

    /**
     * Original MeasureSpec mode value.
     */
    private final int mModeValue;

    /**
     * @param modeValue
     *            Original MeasureSpec mode value.
     */
    private MeasureSpecMode(final int modeValue) {
        mModeValue = modeValue;
    }

    /**
     * @param measureSpec
     *            MeasureSpec to get mode from.
     * @return MeasureSpecMode object or null if failed to find corresponding
     *         mode.
     */
    public static MeasureSpecMode getMode(final int measureSpec) {
        // Only the top two bits of the spec hold the mode; this strips the size so it can be
        // compared with the stored constants.
        final int mode = View.MeasureSpec.getMode(measureSpec);
        for (final MeasureSpecMode m : values()) {
            if (m.getModeValue() == mode) {
                return m;
            }
        }
        // Never reached for a spec built by View.MeasureSpec, since all three modes are listed
        // above.
        return null;
    }

    /**
     * @return Original MeasureSpec mode value.
     */
    public int getModeValue() {
        return mModeValue;
    }

}
