/*
 * Fetches an ad config, creates the platform native ad with NativeAdFactory, copies the stored
 * type and download-confirm policy into it, and hands it the load with the count. On failure the
 * RetryTask builds a new NativeAd from next(), copies type and policy over, and loads again with
 * the same context, count and listener. Settings are copied only at creation, so setType and
 * setDownloadAppConfirmPolicy must be called before loadAd to take effect.
 */
package com.alvator.adslib.comm.nativead;

import android.content.Context;

import com.alvator.adslib.core.AdConfig;
import com.alvator.adslib.core.AdLoadListener;
import com.alvator.adslib.core.BaseAd;
import com.alvator.adslib.core.RetryTask;

/**
 *  【原生】
 */
public class NativeAd  extends BaseAd implements INativeAd {

    //**********************************************************************************************
    // 如果是由{@see RetryTask}创建子广告，这里的构造函数就会被使用。
    //**********************************************************************************************
    protected NativeAd(AdConfig retryAdConfig) {
        super(retryAdConfig);
    }


    public NativeAd(String provider){
        super(provider);
    }

    /**
     * Replaced for every loaded config, so it holds the platform instance for the latest attempt.
     */
    INativeAd nativeAd;
    @Override
    public void loadAd(final Context context, final int count, final NativeAdListener listener) {
        this.loadConfig(context, new AdLoadListener() {
            @Override
            public void onAdLoadFail(String mess) {
                if (listener != null){
                    listener.onAdFail(mess);
                }
            }

            @Override
            public void onAdLoaded(AdConfig retryAdConfig) {
                createNativeAd(retryAdConfig);
                nativeAd.loadAd(context, count, new NativeAdCallback(listener, new RetryTask(NativeAd.this) {
                    @Override
                    public void run() {
                        NativeAd retryAd = new NativeAd(next());
                        retryAd.setType(NativeAd.this.type);
                        retryAd.setDownloadAppConfirmPolicy(NativeAd.this.downloadAppConfirmPolicy);
                        retryAd.loadAd(context, count, listener);
                    }
                }));
            }
        });
    }

    private void createNativeAd(AdConfig retryAdConfig) {
        //创建广告提供商
        nativeAd = NativeAdFactory.getNativeMediaAd(retryAdConfig);
        // Because these values are copied here, changing them later does not reach an ad that has
        // already been created.
        nativeAd.setDownloadAppConfirmPolicy(downloadAppConfirmPolicy);
        nativeAd.setType(type);
    }

    /**
     * Stays null until setType is called, and is passed unchanged to each platform ad and each
     * retry.
     */
    private String type;
    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Defaults to 0 when never set, and the same value is given to the platform ad and to every
     * retry.
     */
    private int downloadAppConfirmPolicy;
    @Override
    public void setDownloadAppConfirmPolicy(int i) {
        this.downloadAppConfirmPolicy = i;
    }
}
