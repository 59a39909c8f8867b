/*
 * Fetches an ad config with loadConfig, builds the matching content ad with ContentAdFactory, and
 * hands loading to it with a ContentAdCallback wrapped around the caller's listener. When that
 * platform fails, the RetryTask starts a new ContentAd from next() with the same context,
 * type_Float, type and listener.
 */
package com.alvator.adslib.comm.contentad;

import android.content.Context;

import com.alvator.adslib.core.AdConfig;
import com.alvator.adslib.core.AdLoadListener;
import com.alvator.adslib.core.BaseAd;
import com.alvator.adslib.core.RetryTask;

/**
 *   内容广告。
 */
public class ContentAd extends BaseAd implements IContentAd {

    //**********************************************************************************************
    // 如果是由{@see RetryTask}创建子广告，这里的构造函数就会被使用。
    //**********************************************************************************************
    protected ContentAd(AdConfig retryAdConfig) {
        super(retryAdConfig);
    }


    public ContentAd(String provider){
        super(provider);
    }

    /**
     * Set on every onAdLoaded, so it holds the platform instance for the latest config.
     */
    IContentAd contentAd;
    @Override
    public void loadAd(final Context context, final int type_Float,final int type, final ContentAdListener listener) {
        this.loadConfig(context, new AdLoadListener() {
            @Override
            public void onAdLoadFail(String mess) {
                // A config failure reaches only the caller's listener, and nothing is reported
                // when the listener is null.
                if (listener != null){
                    listener.onAdFail(mess);
                }
            }

            @Override
            public void onAdLoaded(AdConfig retryAdConfig) {

                createContentAd(retryAdConfig);
                contentAd.loadAd(context, type_Float, type, new ContentAdCallback(listener,
                        new RetryTask(ContentAd.this) {
                    @Override
                    public void run() {
                        // No state from this instance is copied into the retry, since setType
                        // stores nothing and the type travels only as a loadAd argument.
                        new ContentAd(next()).loadAd(context, type_Float, type, listener);
                    }
                }));
            }
        });
    }

    private void createContentAd(AdConfig retryAdConfig) {

        contentAd = ContentAdFactory.getContentAd(retryAdConfig);
    }

    /**
     * Has an empty body, so the type reaches the platform ad only through the type argument of
     * loadAd.
     */
    @Override
    public void setType(int type) {

    }
}
