/*
 * Picks the content ad for the config's platform: "GDT" and "BAIDU" have their own classes, and a
 * null config, a null platform or an unknown value falls back to IContentAd.EMPTY.
 */
package com.alvator.adslib.comm.contentad;

import com.alvator.adslib.core.AdConfig;

public class ContentAdFactory {
    public static IContentAd getContentAd(AdConfig adConfig){
        String adId = null;
        if (adConfig != null){
            adId = adConfig.getPlatform();
        }
        IContentAd contentAd = IContentAd.EMPTY;
        // A null platform is switched as "" so that it reaches the EMPTY default instead of
        // throwing.
        switch (adId == null ? "" : adId){

            case "GDT":
                contentAd = new GdtContentAd(adConfig);
                break;
            case "BAIDU":
                contentAd = new BaiduContentAd(adConfig);
                break;
        }
        return contentAd;
    }
}
