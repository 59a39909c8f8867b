/*
 * Full-screen interstitial ad that reads its id, tip time and icon URL from the launching Intent
 * and shows an InterstitialAdView. closeAd or openAd report the outcome to AdCallbackManager,
 * keyed by the tip time, and then finish.
 */
package com.priravan.sdk.ad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.priravan.sdk.ad.control.AdCallbackManager;
import com.priravan.sdk.ad.util.Logger;
import com.priravan.sdk.ad.widget.InterstitialAdView;

public class InterstitialAzADActivity extends BaseActivity {
    private String iconUrl;
    private InterstitialAdView adView;
    private long adId;
    private long tipTime;
    private boolean resumedOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resumedOnce = false;
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // Missing extras default to 0; adId is only logged.
        adId = intent.getLongExtra("INTER_AD_ADID", 0);
        tipTime = intent.getLongExtra("INTER_AD_TIP_TIME", 0);
        Logger.e("---intent---adid---" + adId + "=======" + tipTime);

        iconUrl = intent.getStringExtra("INTER_AD_ICONURL");
        adView = new InterstitialAdView(this, iconUrl);

        setContentView(adView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume is the initial display; any later resume means the user left and came
        // back, so the ad closes itself.
        if (resumedOnce) {
            finish();
        }
        resumedOnce = true;
    }

    /**
     * Left empty so the back key cannot dismiss the ad; only closeAd, openAd or a second resume
     * end it.
     */
    @Override
    public void onBackPressed() {
    }

    public void closeAd() {
        // Code 1 marks a close and carries no view or event; openAd sends code 2 with the touched
        // view and event.
        AdCallbackManager.getInstance().callback(tipTime, 1, null, null);
        finish();
    }

    public void openAd(final View view, final MotionEvent event) {
        AdCallbackManager.getInstance().callback(tipTime, 2, view, event);
        finish();
    }

}
