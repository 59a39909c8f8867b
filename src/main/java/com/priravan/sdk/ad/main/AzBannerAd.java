/*
 * Banner placement that shows either a first-party BannerView or third-party banners through
 * BannerController. loadAd checks the id, makes sure there is a container, then calls the base
 * requestAd, which later calls renderAzAd or renderThirdParty. Without a supplied container,
 * initRootView creates a floating 320x50 dp panel window placed by the offsets; closeAzAD removes
 * it. openAd reports the click, then hands it to the base clickAd.
 */
package com.priravan.sdk.ad.main;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.priravan.sdk.ad.control.BannerController;
import com.priravan.sdk.ad.util.AdUtils;
import com.priravan.sdk.ad.util.ScreenUtils;
import com.priravan.sdk.ad.manage.AnzhiAdCallBack;
import com.priravan.sdk.ad.widget.BannerView;

public class AzBannerAd extends AdBaseView {

    /**
     * -1 unless setWidthSize runs before rendering; it is passed unchanged to BannerController.
     */
    private int widthSize = -1;
    private ViewGroup rootView;
    private BannerView bannerView;
    /**
     * Used only for the floating window. A value of 0 or more is a pixel position, -1 is the start
     * edge, -2 the far edge and -3 the centre; any other negative leaves the coordinate at 0.
     */
    private int offsetX,offsetY;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private BannerController bannerController;


    /**
     * With a supplied container the banner is added to it and no window is created.
     */
    public AzBannerAd(Activity activity,String appKey,String adid,AnzhiAdCallBack callBack,ViewGroup rootView) {
        super(activity,appKey,adid,callBack);
        this.rootView=rootView;
    }

    /**
     * rootView stays null here, so initRootView builds the floating window from these offsets.
     */
    public AzBannerAd(Activity activity,String appKey,String adid,AnzhiAdCallBack callBack,int offsetX,int offsetY) {
        super(activity,appKey,adid,callBack);
        this.offsetX=offsetX;
        this.offsetY=offsetY;
    }

    /**
     * callBack is dereferenced here without a check, so this path needs a non-null callback. An
     * empty adId stops before any window is created.
     */
    public void loadAd(){
        startMarket();
        if (TextUtils.isEmpty(adId)) {
            callBack.onLoadFailed("banner adid is null");
            return;
        }
        initRootView();
        requestAd();
    }

    // without a given root view, the banner floats in its own window
    private void initRootView() {
        // Creates a panel window tied to the activity, not focusable so key input stays with the
        // activity, and anchored at the top left so x and y count from that corner. Example at 3x
        // density: the height is 150 px, so on a 1920 px screen offsetY -2 gives y=1770 and -3
        // gives 960-75=885.
        if (rootView == null) {
            rootView =new LinearLayout(activity);
            //dp
            int widdp = ScreenUtils.dip2px(activity, 320);
            int heightdp = ScreenUtils.dip2px(activity, 50);
            layoutParams = new WindowManager.LayoutParams();
            windowManager = activity.getWindowManager();

            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

            layoutParams.width = widdp;
            layoutParams.height = heightdp;

            if (offsetY==-1){
                layoutParams.y = 0;
            }
            if (offsetY==-2){
                layoutParams.y = AdUtils.getScreenHeight(activity)-heightdp;
            }
            if (offsetY==-3){
                layoutParams.y = AdUtils.getScreenHeight(activity)/2 - heightdp/2;
            }
            if (offsetY>=0){
                layoutParams.y = offsetY;
            }

            if (offsetX==-1){
                layoutParams.x = 0;
            }
            if (offsetX==-2){
                layoutParams.x = AdUtils.getScreenWidth(activity)-widdp;
            }
            if (offsetX==-3){
                layoutParams.x = AdUtils.getScreenWidth(activity)/2 - widdp/2;
            }
            if (offsetX>=0){
                layoutParams.x = offsetX;
            }
            // The window is added once here; only closeAzAD removes it.
            windowManager.addView(rootView, layoutParams);
        }

    }

    @Override
    public void onDestroy() {
        if (bannerController!=null){
            bannerController.onDestroy();
        }
    }



    @Override
    protected void renderThirdParty() {
        // An empty third-party list reaches the callback as "no ad".
        if (thirdPartyAds == null || thirdPartyAds.size() == 0) {
            callBack.onLoadFailed("no ad");
        } else {
            bannerController = new BannerController(this,thirdPartyAds, activity, callBack,rootView,widthSize);
            bannerController.LoadfirstAd();
        }
    }

    @Override
    protected void renderAzAd() {
        // The banner is 50 dp high; the show report and onShow follow right after it is attached.
        bannerView = new BannerView(activity,adInfo,this);
        rootView.addView(bannerView, ViewGroup.LayoutParams.WRAP_CONTENT,AdUtils.dip2px(activity,50));
        subShowAd();
        if (callBack != null) {
            callBack.onShow();
        }

    }

    public void setWidthSize(int widthSize) {
        this.widthSize = widthSize;
    }

    /**
     * windowManager is set only when the floating window was created, so a supplied container is
     * left attached.
     */
    public void closeAzAD() {
        if (windowManager != null) {
            windowManager.removeView(rootView);
        }
        if (callBack != null) {
            callBack.onCloseAd();
        }
    }

    /**
     * The host's click callback runs before the base click handling; callBack is not null-checked.
     */
    public void openAd() {
        callBack.onAdClik();
        clickAd();
    }

    public ViewGroup getRootView() {
        return rootView;
    }
}
