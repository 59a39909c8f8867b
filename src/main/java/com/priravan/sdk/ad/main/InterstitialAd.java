/*
 * Loads an interstitial ad and shows it either by starting InterstitialAzADActivity with the ad's
 * id, icon URL and a creation timestamp, or by handing off to an InterstitialAdLoader for
 * third-party ads. Each instance registers with AdCallbackManager when built, and interCallByid
 * acts only on events whose id equals this object's startTime, turning them into click or close
 * callbacks. adReady, set in renderAzAd, and the loader's own readiness back both showAD and
 * isAdReady.
 */
package com.priravan.sdk.ad.main;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.sdk.ad.activity.InterstitialAzADActivity;
import com.priravan.sdk.ad.control.AdCallbackManager;
import com.priravan.sdk.ad.control.InterAdCallback;
import com.priravan.sdk.ad.control.InterstitialAdLoader;
import com.priravan.sdk.ad.util.Logger;
import com.priravan.sdk.ad.manage.AnzhiAdCallBack;

public class InterstitialAd extends AdBaseView implements InterAdCallback {

	/**
	 * Intent extra keys; showAD fills only the id, icon URL and tip time keys.
	 */
	public static final String INTER_AD_ADID = "INTER_AD_ADID";
	public static final String INTER_AD_ICONURL = "INTER_AD_ICONURL";
	public static final String INTER_AD_LOADURL = "INTER_AD_LOADURL";
	public static final String INTER_AD_NAME = "INTER_AD_NAME";
	public static final String INTER_AD_TYPE = "INTER_AD_TYPE";
	public static final String INTER_AD_TIP_TIME = "INTER_AD_TIP_TIME";

	private boolean adReady = false;
	private InterstitialAdLoader adLoader;

	/**
	 * Creation time in milliseconds, used both as the TIP_TIME extra and as the id that
	 * interCallByid checks.
	 */
	private Long startTime;

	public InterstitialAd(Activity activity, String appKey, String adId, AnzhiAdCallBack callback) {
		super(activity, appKey, adId, callback);
		// Registration lets AdCallbackManager route events to interCallByid for this instance.
		AdCallbackManager.getInstance().addCalls(this);
		startTime = System.currentTimeMillis();
	}

	@Override
	public void onDestroy() {
		if (adLoader != null) {
			adLoader.onDestroy();
		}
	}


	public void loadAd(){
		if (TextUtils.isEmpty(adId)) {
			callBack.onLoadFailed("adid is null");
		}
		startMarket();
		requestAd();
	}

	@Override
	protected void renderThirdParty() {
		// Without third-party entries no loader is built, so on that path showAD does nothing and
		// isAdReady returns false.
		if (thirdPartyAds != null && thirdPartyAds.size() > 0) {
			adLoader = new InterstitialAdLoader(this, thirdPartyAds, activity, callBack);
			adLoader.LoadfirstAd();
		}
	}

	@Override
	protected void renderAzAd() {
		// adReady is set on both paths, but onReceiveAd is sent only on the own-ad path.
		adReady = true;
		if (isLoadAzAD()) {
			callBack.onReceiveAd();
		}
	}


	public void showAD() {
		if (isLoadAzAD()) {
			// On the own-ad path the activity is launched only once adReady is true; otherwise a
			// log line is the only effect.
			if (adReady) {
				Logger.e("-----插屏广告----showAD-");
				Intent intent = new Intent();
				intent.setClass(activity, InterstitialAzADActivity.class);
				// 广告ID
				intent.putExtra(INTER_AD_ADID, adInfo.getAdId());
				// 广告icon
				intent.putExtra(INTER_AD_ICONURL, adInfo.getIconUrl());
				// Carries startTime, the same value interCallByid compares incoming ids against.
				intent.putExtra(INTER_AD_TIP_TIME, startTime);
				activity.startActivity(intent);
				callBack.onShow();
				subShowAd();
			}else{
				Logger.e("------安智插屏广告初始化未完成----");
			}
		} else {
			if (adLoader != null) {
				adLoader.showAd();
			}
		}
	}

	/**
	 * Own-ad path answers from adReady, third-party path asks the loader, and false is returned
	 * when no loader exists.
	 */
	public boolean isAdReady() {
		if (isLoadAzAD()) {
			return adReady;
		} else {
			if (adLoader != null) {
				return adLoader.isAdReady();
			}
		}
		return false;
	}

	public void openAd(ViewGroup tip_page, MotionEvent event) {
		callBack.onAdClik();
		setlocation(tip_page, event);
		clickAd();
	}


	public void closeAd(){
		callBack.onCloseAd();
	}


	@Override
	public void interCallByid(long id, int type, View tip_page, MotionEvent event){
		// id is compared with the unboxed startTime, so events meant for other registered
		// instances are ignored. Type 2 reports a click and records its position, type 1 reports a
		// close, and any other type does nothing.
		if (id == startTime) {
			// 2: 点击广告
			if (2 == type) {
				callBack.onAdClik();
				setlocation(tip_page, event);
				clickAd();
			}
			// 1: 关闭广告
			if (1 == type) {
				callBack.onCloseAd();
			}
		}
	}

}
