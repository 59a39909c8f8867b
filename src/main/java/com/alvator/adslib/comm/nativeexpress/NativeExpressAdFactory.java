/*
 * Picks the native express ad for the config's platform: "GDT" and "BAIDU" have their own classes,
 * and a null config, a null platform or any other string gives INativeExpressAd.EMPTY.
 */
package com.alvator.adslib.comm.nativeexpress;

import com.alvator.adslib.core.AdConfig;

/**
 * 原生广告工厂
 */
public class NativeExpressAdFactory  {

    public static INativeExpressAd getNativeExpressAd(AdConfig adConfig){
        String adId = null;
        if (adConfig != null){
            adId = adConfig.getPlatform();
        }
        INativeExpressAd iNativeExpressAd = INativeExpressAd.EMPTY;
        // null becomes "" because a switch on a null String throws, so a missing platform stays on
        // the EMPTY path.
        switch (adId == null ? "" : adId){

            case "GDT":
                iNativeExpressAd = new GdtNativeExpressAd(adConfig);
                break;
            case "BAIDU":
                iNativeExpressAd = new BaiduNativeExpressAd(adConfig);
                break;
        }
        return iNativeExpressAd;
    }
}
