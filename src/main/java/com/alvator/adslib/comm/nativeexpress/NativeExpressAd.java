/*
 * Follows the same load-and-retry path as the other ad types. loadConfig fetches a config,
 * createNativeExpressAd picks the platform instance, and loading is handed to it with a
 * NativeExpressAdCallback around the caller's listener. On failure the RetryTask starts a new
 * NativeExpressAd from next() with the same context, count and listener. The instance comes from
 * getNativeExpressAd in the NativeExpressBaseAd hierarchy rather than from a factory called in
 * this file.
 */
package com.alvator.adslib.comm.nativeexpress;

import android.content.Context;

import com.alvator.adslib.core.AdConfig;
import com.alvator.adslib.core.AdLoadListener;
import com.alvator.adslib.core.RetryTask;

public class NativeExpressAd extends NativeExpressBaseAd {

    //**********************************************************************************************
    // 如果是由{@see RetryTask}创建子广告，这里的构造函数就会被使用。
    //**********************************************************************************************
    protected NativeExpressAd(AdConfig retryAdConfig) {
        super(retryAdConfig);
    }

    public NativeExpressAd(String provider) {
        super(provider);
    }


    INativeExpressAd nativeExpressAd;//Ad实例。
    @Override
    public void loadAd(final Context context, final int count, final NativeExpressAdListener listener) {

        this.loadConfig(context, new AdLoadListener() {
            @Override
            public void onAdLoadFail(String mess) {
                if (listener != null){
                    listener.onAdFail(mess);
                }
            }

            @Override
            public void onAdLoaded(AdConfig retryAdConfig) {
                createNativeExpressAd(retryAdConfig);//创建Ad实例
                nativeExpressAd.loadAd(context, count, new NativeExpressAdCallback(listener, new RetryTask(NativeExpressAd.this) {
                    @Override
                    public void run() {
                        // No settings are carried into the retry, only the context, count and
                        // listener.
                        new NativeExpressAd(next()).loadAd(context, count, listener);
                    }
                }));
            }
        });


    }

    private void createNativeExpressAd(AdConfig retryAdConfig) {
        nativeExpressAd = getNativeExpressAd(retryAdConfig);
    }
}
