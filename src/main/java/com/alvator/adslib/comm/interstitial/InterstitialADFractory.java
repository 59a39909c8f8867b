/*
 * Chooses the interstitial for the config's platform and passes the activity, config and listener
 * into its constructor. "GDT" and "BAIDU" have their own classes, and anything else, including a
 * null config or platform, gives IInterstitialAD.EMPTY.
 */
package com.alvator.adslib.comm.interstitial;

import android.app.Activity;

import com.alvator.adslib.core.AdConfig;

public class InterstitialADFractory {
    public static IInterstitialAD getInterstitialAD(Activity activity, AdConfig adConfig, InterstitialADListener listener){
        String adId = null;
        if (adConfig != null){
            adId = adConfig.getPlatform();
        }
        IInterstitialAD interstitialAD = IInterstitialAD.EMPTY;
        // Mapping null to "" keeps the string switch from throwing and sends that case to the
        // EMPTY default.
        switch (adId == null ? "" : adId){

            case "GDT":
                interstitialAD = new GdtInterstitialAD(activity,adConfig,listener);
                break;
            case "BAIDU":
                interstitialAD = new BaiduInterstitialAD(activity,adConfig,listener);
                break;
        }
        return interstitialAD;
    }
}
