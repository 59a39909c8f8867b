// Stand-in for AdMob's VideoOptions (play-services-ads, not served here): options for video in native ads.
// No native ad loads here, so no option is kept.
package com.google.android.gms.ads;

public final class VideoOptions {

    private VideoOptions() {
    }

    public static final class Builder {

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
