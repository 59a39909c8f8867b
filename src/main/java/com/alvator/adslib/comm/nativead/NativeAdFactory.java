/*
 * Selects the native ad for the config's platform: "GDT" and "BAIDU" each have their own class,
 * and a null config, a null platform or any other string falls back to INativeAd.EMPTY.
 */
package com.alvator.adslib.comm.nativead;

import com.alvator.adslib.core.AdConfig;

/**
 * 原生广告工厂
 */
public class NativeAdFactory  {


    public static INativeAd getNativeMediaAd(AdConfig adConfig){
        String adId = null;
        if (adConfig != null){
            adId = adConfig.getPlatform();
        }
        INativeAd iNativeAd = INativeAd.EMPTY;
        // Switching on "" instead of null avoids the exception that a string switch throws on
        // null.
        switch (adId == null ? "" : adId){

            case "GDT":
                iNativeAd = new GdtNativeAd(adConfig);
                break;
            case "BAIDU":
                iNativeAd = new BaiduNativeAd(adConfig);
                break;
        }
        return iNativeAd;
    }


}
