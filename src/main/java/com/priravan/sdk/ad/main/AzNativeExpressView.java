/*
 * Native express placement that reports to an AnzhiNativeAdCallBack instead of the base callback,
 * which it sets to null. For a first-party ad, renderAzAd builds a text, image, video or carousel
 * view chosen by the server's adtype (14 to 17) and passes a one-item list containing this object
 * to onADLoaded. The host then calls bindView, which sends the show report, moves the view into
 * its container and fires onAdExposure. Third-party ads go to NativeController with the requested
 * adType and an optional size.
 */
package com.priravan.sdk.ad.main;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.sdk.ad.control.NativeController;
import com.priravan.sdk.ad.util.Logger;
import com.priravan.sdk.ad.manage.AnzhiNativeAdCallBack;
import com.priravan.sdk.ad.widget.CarouselAdView;
import com.priravan.sdk.ad.widget.ImageAdView;
import com.priravan.sdk.ad.widget.TextAdView;
import com.priravan.sdk.ad.widget.VideoAdView;
import com.alvator.adslib.comm.nativeexpress.NativeExpressViewData;

import java.util.ArrayList;
import java.util.List;

public class AzNativeExpressView extends AdBaseView implements NativeExpressViewData {

    private View expressView;
    private NativeController expressController;
    private int adType;
    private ImageAdView imageAdView;
    private VideoAdView videoAdView;
    private TextAdView textAdView;
    private CarouselAdView carouselAdView;
    private AnzhiNativeAdCallBack nativeCallBack;
    private int width, height;
    /**
     * A one-element list holding this object, handed to onADLoaded so the host binds through the
     * NativeExpressViewData interface.
     */
    List<NativeExpressViewData> expressViews;

    /**
     * adType is passed only to NativeController; the first-party view is chosen from adInfo's
     * adtype instead.
     */
    public AzNativeExpressView(Activity activity, String appKey, String adid, AnzhiNativeAdCallBack nativeCallBack, int adType) {
        super(activity, appKey, adid, null);
        this.adType = adType;
        this.nativeCallBack = nativeCallBack;
        expressViews=new ArrayList<>();
        expressViews.add(this);
    }


    public View getExpressView() {
        return expressView;
    }

    @Override
    public void onDestroy() {
        if (expressController != null) {
            expressController.onDestroy();
        }
    }

    /**
     * An empty adId fires onAdFail here; requestAd still runs, and its own check then fires
     * onAdFail a second time through reportLoadFailure.
     */
    public void loadAd() {
        startMarket();
        if (TextUtils.isEmpty(adId)) {
            nativeCallBack.onAdFail("本地原生广告 id 为空");
        }
        requestAd();
    }

    /**
     * Applied only on the third-party path, and only when both values are positive.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected void renderThirdParty() {
        if (thirdPartyAds == null || thirdPartyAds.size() == 0) {
            nativeCallBack.onAdFail("获取广告失败");
        } else {
            expressController = new NativeController(this, thirdPartyAds, activity, nativeCallBack, adType);
            if (this.width > 0 && this.height > 0) {
                expressController.setSize(width, height);
            }
            expressController.LoadfirstAd();
        }
    }

    @Override
    protected void renderAzAd() {
        Logger.e("adInfo.getAdContentType()  :" + adInfo.getAdContentType());
        // The view is chosen by getAdtype, not by the content type logged above. Any value outside
        // 14 to 17 creates no view, and onADLoaded is never called.
        switch (adInfo.getAdtype()) {
            case 14:
                textAdView = new TextAdView(activity, adInfo, this);
                nativeCallBack.onADLoaded(expressViews);
                break;
            case 15:
                imageAdView = new ImageAdView(activity, adInfo, this);
                nativeCallBack.onADLoaded(expressViews);
                break;
            case 16:
                videoAdView = new VideoAdView(activity, adInfo,this);
                nativeCallBack.onADLoaded(expressViews);
                break;
            case 17:
                carouselAdView = new CarouselAdView(activity, adInfo, this);
                nativeCallBack.onADLoaded(expressViews);
                break;

        }
    }


    @Override
    public void bindView(ViewGroup viewGroup) {
        // The show report is sent on every call, before attaching, even when the chosen view is
        // null.
        subShowAd();
        switch (adInfo.getAdtype()) {
            case 14:
                attachView(viewGroup, textAdView);
                break;
            case 15:
                attachView(viewGroup, imageAdView);
                break;
            case 16:
                attachView(viewGroup, videoAdView);
                break;
            case 17:
                attachView(viewGroup, carouselAdView);
                break;

        }
    }


    /**
     * A null view or container does nothing. Existing children are removed so the container holds
     * only this ad. The view is detached from any previous parent first, because a view can have
     * only one parent. Exposure is reported after the view is added.
     */
    private void attachView(ViewGroup container, View mView) {
        if (mView == null || container == null) {
            return;
        }
        if (container.getChildCount() > 0) {
            if (container.getChildAt(0) == container) {
                return;
            } else {
                container.removeAllViews();
            }
        }
        if (mView.getParent() != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            parent.removeView(mView);
        }

        container.addView(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (nativeCallBack != null) {
            nativeCallBack.onAdExposure(this);
        }
    }

    @Override
    protected void reportLoadFailure(String errInfo) {
        if (nativeCallBack != null) {
            nativeCallBack.onAdFail(errInfo);
        }
    }

    @Override
    public void destroy() {

    }


    /**
     * Runs the base click handling (report plus web page or download) before notifying the host.
     */
    public void loadadUrl() {
        clickAd();
        if (nativeCallBack!=null){
            nativeCallBack.onAdClik(this);
        }
    }

    /**
     * Returns the width given to setSize, or 0 if setSize was never called.
     */
    public int getWidth() {
        return width;
    }
}
