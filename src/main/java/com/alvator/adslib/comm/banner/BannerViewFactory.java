/*
 * Maps the config's platform string to a concrete banner: "GDT" and "BAIDU" have their own
 * classes, while a null config, a null platform or any other value gives IBannerAd.EMPTY.
 */
package com.alvator.adslib.comm.banner;

import com.alvator.adslib.core.AdConfig;

/**
 *  BannerView工厂，用于创建具体的广告View
 */
public class BannerViewFactory {

    public static IBannerAd getBannerView(AdConfig adConfig){
        String adId = null;
        if (adConfig != null){
            adId = adConfig.getPlatform();
        }
        IBannerAd bannerAd = IBannerAd.EMPTY;
        // A null platform is switched as "" because a switch on a null String throws.
        switch (adId == null ? "" : adId) {
            case "GDT":
                bannerAd = new GdtBannerAd(adConfig);
                break;
            case "BAIDU":
                bannerAd = new BaiduBannerAd(adConfig);
                break;
        }
        return bannerAd;
    }
}
