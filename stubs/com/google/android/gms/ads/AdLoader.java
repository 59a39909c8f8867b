// Stand-in for AdMob's AdLoader (play-services-ads, not served here): loads native ads; every load fails
// (no fill) on the main thread, so the native ad listener is never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loading;

    private AdLoader() {
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * No failure is reported either, because this builder keeps no AdListener; AdMob's loader
     * reports failures to the listener given to its builder.
     */
    public void loadAds(AdRequest request, int maxNumberOfAds) {
        loading = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
            }
        });
    }

    public static class Builder {

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
