// Stand-in for AdMob's AdSize (play-services-ads, not served here): the size of a banner in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    /** Height of a standard banner, in dp. */
    private static final int BANNER_HEIGHT = 50;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A full-width banner of the standard height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The height is always 50 here; AdMob works out an adaptive banner's height from the
        // device and the width.
        return new AdSize(width, BANNER_HEIGHT);
    }
}
