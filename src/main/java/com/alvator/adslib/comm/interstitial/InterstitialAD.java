/*
 * Takes the activity and listener at construction, and loadAd fetches a config, builds the
 * platform interstitial with InterstitialADFractory and loads it. Unlike the other ad types,
 * retries stay on this same object: the RetryTask replaces interstitialAd with one built from
 * next() and loads it. As a result, isAdReady and show always act on the latest attempt.
 */
package com.alvator.adslib.comm.interstitial;

import android.app.Activity;

import com.alvator.adslib.core.AdConfig;
import com.alvator.adslib.core.AdLoadListener;
import com.alvator.adslib.core.BaseAd;
import com.alvator.adslib.core.RetryTask;

public class InterstitialAD extends BaseAd implements  IInterstitialAD {

    IInterstitialAD interstitialAd;
    Activity activity;
    InterstitialADListener listener;
    public InterstitialAD(Activity activity, String provider, InterstitialADListener listener) {
        super(provider);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public boolean isAdReady() {
        // Returns false until a config has loaded, because interstitialAd is still null at that
        // point.
        return interstitialAd != null && interstitialAd.isAdReady();
    }

    @Override
    public void loadAd() {
        this.loadConfig(activity, new AdLoadListener() {
            @Override
            public void onAdLoadFail(String mess) {
                if (listener != null)
                    listener.onAdFail(mess);
            }

            @Override
            public void onAdLoaded(AdConfig retryAdConfig) {
                createInterstitialAd(retryAdConfig);
                interstitialAd.loadAd();
            }
        });

    }

    private void createInterstitialAd(AdConfig retryAdConfig) {
        // The callback goes into the factory at construction rather than into loadAd, so the
        // platform ad reports its results and failures through it directly.
        interstitialAd = InterstitialADFractory.getInterstitialAD(
                activity, retryAdConfig, new InterstitialAdCallback(listener, new RetryTask(this) {
                    @Override
                    public void run() {
                        createInterstitialAd(next());
                        interstitialAd.loadAd();
                    }
                }));
    }

    @Override
    public void show() {
        // Calling show before the ad is ready does nothing, and no error reaches the listener.
        if (isAdReady()) {
            interstitialAd.show();
        }
    }
}
