/*
 * Shows a splash ad inside a caller-supplied container, either as a SplashAdView built from adInfo
 * or through a SplashAdLoader over the third-party ad list, and reports show, click and close to
 * the callback. The constructor hides the placeholder, and loadAd starts the request. The
 * adClicked and adClosed flags are shared by openAd, closeAzAD, onResume and onDestroy, so a click
 * that leaves the activity is closed once on return.
 */
package com.priravan.sdk.ad.main;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.sdk.ad.control.SplashAdLoader;
import com.priravan.sdk.ad.manage.AnzhiAdCallBack;
import com.priravan.sdk.ad.widget.SplashAdView;

public class AzSplashAd extends AdBaseView {
	private SplashAdView splashView;
	private SplashAdLoader splashLoader;
	/**
	 * Countdown value passed to SplashAdLoader when third-party ads render; it is read only at
	 * that moment, so setDelayTimes must come before the render to take effect.
	 */
	private int delayTimes = 3;
	private boolean adClicked = false;
	private boolean adClosed = false;
	private ViewGroup container;
	private View placeholderView;


	public AzSplashAd(final Activity activity, String appKey, String adId,
                      AnzhiAdCallBack callback, final ViewGroup container,
                      final View placeholderView) {
		super(activity, appKey, adId, callback);
		this.container = container;
		this.placeholderView = placeholderView;
		// Posted through runOnUiThread so the visibility change happens on the UI thread whatever
		// thread constructs this object.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				placeholderView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onDestroy() {
		adClosed = true;
		// The loader is released only when the own-ad path is not in use; with isLoadAzAD true,
		// splashLoader is left untouched.
		if (!isLoadAzAD()) {
			if (splashLoader != null){
				splashLoader.onDestroy();
			}
		}
	}

	public void loadAd(){
		startMarket();
		requestAd();
	}

	@Override
	protected void renderThirdParty() {
		// With no third-party entries the load fails at once and no loader is created, so
		// splashLoader stays null.
		if (thirdPartyAds == null || thirdPartyAds.size() == 0) {
			callBack.onLoadFailed("第三方广告参数为空");
			return;
		}
		splashLoader = new SplashAdLoader(this, thirdPartyAds,
				activity, delayTimes, true, container,
				callBack, placeholderView);
		splashLoader.LoadfirstAd();
	}

	@Override
	protected void renderAzAd() {
		splashView = new SplashAdView(activity,adInfo,this);
		container.addView(splashView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		placeholderView.setVisibility(View.GONE);
		callBack.onShow();
		subShowAd();
	}

	public void setDelayTimes(int delayTimes) {
		this.delayTimes = delayTimes;
	}

	public int getDelayTimes() {
		return delayTimes;
	}

	public void onResume() {
		// After a click has taken the user away, the next resume sends onCloseAd once; setting
		// adClosed first keeps later resumes from closing again.
		if (adClicked && !adClosed) {
			adClosed = true;
			callBack.onCloseAd();
		}
	}

	public void closeAzAD(){
		// A close after a click is skipped here; onResume delivers it instead.
		if (callBack != null && !adClicked) {
			callBack.onCloseAd();
			adClosed = true;
		}
	}

	public void openAd() {
		callBack.onAdClik();
		adClicked = true;
		clickAd();
		// Content type 1 closes the ad right after the click, and because adClosed is then true,
		// onResume sends no second close.
		if(adInfo.getAdContentType()==1){
			callBack.onCloseAd();
			adClosed = true;
		}
	}

}
