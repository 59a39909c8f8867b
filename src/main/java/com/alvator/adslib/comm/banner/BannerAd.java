/*
 * Loads a banner by first fetching a platform config through the inherited loadConfig, then
 * building a platform-specific banner with BannerViewFactory and handing the load to it. Width and
 * size type are kept on this manager and copied into the concrete banner only when it is built, so
 * they must be set before laodAd. If the concrete banner fails, the RetryTask builds a new
 * BannerAd from next(), copies width and size type over, and loads again into the same container
 * with the same listener.
 */
package com.alvator.adslib.comm.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.alvator.adslib.core.AdConfig;
import com.alvator.adslib.core.AdLoadListener;
import com.alvator.adslib.core.BaseAd;
import com.alvator.adslib.core.RetryTask;

/**
 *  横幅广告。这里做为一个管理类，只负责加载参数配置和Ad类的创建。
 */
public class BannerAd extends BaseAd implements IBannerAd{

    //**********************************************************************************************
    // 如果是由{@see RetryTask}创建子广告，这里的构造函数就会被使用。
    //**********************************************************************************************
    protected BannerAd(AdConfig retryAdConfig) {
        super(retryAdConfig);
    }


    /**
     * The concrete banner for the most recent loaded config, replaced on each onAdLoaded and the
     * only object that destroy releases.
     */
    private IBannerAd bannerView;
    private int width;
    private String sizeType;
    public BannerAd(String provider){
        super(provider);
    }

    @Override
    public void laodAd(Activity activity, final ViewGroup container, final BannerAdListener listener) {
        this.loadConfig(activity, new AdLoadListener() {
            @Override
            public void onAdLoadFail(String mess) {
                // Config fetch failures go straight to the caller's listener, and a null listener
                // means the failure is dropped.
                if (listener != null){
                    listener.onAdFail(mess);
                }
            }

            @Override
            public void onAdLoaded(AdConfig retryAdConfig) {
                createBannerView(retryAdConfig);
                bannerView.laodAd(activity, container, new BannerAdCallback(listener, new RetryTask(BannerAd.this) {
                    @Override
                    public void run() {
                        // Each retry is a separate BannerAd, so the banner it creates is held in
                        // that new object's bannerView, not in this one.
                        BannerAd retryAd = new BannerAd(next());
                        retryAd.setWidth(BannerAd.this.width);
                        retryAd.setSizeType(BannerAd.this.sizeType);
                        retryAd.laodAd(activity, container, listener);
                    }
                }));
            }
        });

    }

    /**
     * 根据ID创建具体的广告View
     * @param adConfig
     */
    private void createBannerView(AdConfig adConfig) {
        bannerView = BannerViewFactory.getBannerView(adConfig);
        bannerView.setWidth(width);
        bannerView.setSizeType(sizeType);
    }




    @Override
    public void destroy() {
        if (bannerView != null){
            bannerView.destroy();
        }

    }



    @Override
    public void setSizeType(String sizeType) {
        this.sizeType = sizeType;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }
}
