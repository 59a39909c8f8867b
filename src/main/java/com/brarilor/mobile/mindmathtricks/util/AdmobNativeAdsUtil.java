/*
 * Builds and fills Google Mobile Ads native views for MainActivity screens: express ads sized to a
 * card or a full-width bottom strip, and advanced app-install or content ads inflated from layouts
 * into a placeholder. The static nativeAdWidth is state shared across calls:
 * buildAndShowNativeAdmobAd stores it when given a width, reads it on every call, reset clears it,
 * and isNativeAdWidthSet reports it. One third of the display height in dp decides between big and
 * medium layouts. When an express ad is too narrow or fails to load, its card is hidden and the
 * activity's small ad is shown instead.
 */
package com.brarilor.mobile.mindmathtricks.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

public class AdmobNativeAdsUtil {

    /**
     * Threshold in dp, compared against one third of the display height. At exactly 250 dp (a 750
     * dp display) the express ad counts as big, while canShowBigAd returns false.
     */
    private final static int BIG_AD_HEIGHT_STANDART = 250;
    /**
     * Height in dp of the full-width small ad.
     */
    private final static int SMALL_AD_HEIGHT = 102;
    /**
     * Height in dp used for the express ad when the display is too short for the big size.
     */
    private final static int MEDIUM_AD_HEIGHT = 132;
    /**
     * Minimum express ad width in dp; anything narrower falls back to the activity's small ad.
     */
    public final static int MIN_AD_WIDTH = 280;

    /**
     * Express ad width in dp. It is null until a width is stored and again after reset.
     */
    private static Integer nativeAdWidth = null;

    /**
     * Centres the ad inside the card at its own wrap-content size.
     */
    public static void addToCard(NativeExpressAdView nativeExpressAdView, CardView cardView) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        cardView.addView(nativeExpressAdView, lp);
    }

    /**
     * Dispatches on the ad's subtype. It inflates the matching layout into the container,
     * replacing the container's children, then fills it. A null container or any other subtype
     * does nothing.
     */
    public static void buildAndShowNativeAdAdvanced(final ViewGroup container, NativeAd ad) {
        if (container == null) {
            return;
        }
        if (ad instanceof NativeAppInstallAd) {
            populateAppInstallAdView((NativeAppInstallAd) ad,
                    buildNativeAdAdvancedInstall(container));
        } else if (ad instanceof NativeContentAd) {
            populateContentAdView((NativeContentAd) ad, buildNativeAdAdvancedContent(container));
        }
    }

    /**
     * Returns an ad view already placed in the card and loading. It returns null when the card,
     * its context or the activity is missing, or when the width is too narrow. adWidth is in
     * pixels; -1 keeps the width stored by an earlier call.
     */
    public static NativeExpressAdView buildAndShowNativeAdmobAd(final CardView rootView, int adWidth, final MainActivity activity) {
        if (rootView == null || rootView.getContext() == null) {
            return null;
        }

        if (activity == null) {
            return null;
        }

        if (adWidth != -1) {
            // The pixel width is converted to dp and reduced by 4; for example, a card measuring
            // 360 dp stores 356.
            nativeAdWidth = DisplayUtils.pxToDp(adWidth, rootView.getResources()) - 4;
        }

        // For example, a 900 dp tall display gives 300, which selects the big unit at 300 dp high;
        // a 600 dp display gives 200, which selects the medium unit at 132 dp.
        int bigAdHeight = DisplayUtils.getDisplayHeightInDP(rootView.getResources()) / 3;

        // On this path the card is hidden and the small ad shown. Otherwise the small ad is
        // hidden, so only one of the two is visible.
        if (nativeAdWidth < MIN_AD_WIDTH) {
            rootView.setVisibility(View.GONE);
            activity.showSmallAd();
            return null;
        } else {
            activity.hideSmallAd();
        }

        final NativeExpressAdView adView = new NativeExpressAdView(rootView.getContext());
        // Both the ad unit id and the size follow the same height test, so the big unit always
        // gets the big size.
        if (bigAdHeight >= BIG_AD_HEIGHT_STANDART) {
            adView.setAdUnitId(rootView.getResources().getString(R.string.native_express_big_ad_unit_id ));
            adView.setAdSize(new com.google.android.gms.ads.AdSize(nativeAdWidth, bigAdHeight));
        } else {
            adView.setAdUnitId(rootView.getResources().getString(R.string.native_express_medium_ad_unit_id));
            adView.setAdSize(new com.google.android.gms.ads.AdSize(nativeAdWidth, MEDIUM_AD_HEIGHT));
        }


        // The listener captures the card and the activity. A load failure triggers the same
        // fallback as a too-narrow width.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                rootView.setVisibility(View.GONE);
                activity.showSmallAd();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if (activity != null) {
                    // The screen-view label repeats the big/medium test, so a click is logged
                    // under the size that was requested.
                    if (bigAdHeight >= BIG_AD_HEIGHT_STANDART) {
                        activity.sendScreenView("Ads - Admob Native Big", true);
                    } else {
                        activity.sendScreenView("Ads - Admob Native Med", true);
                    }
                    AdwordCampaingTracker.trackAdClick(activity);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        addToCard(adView, rootView);

        // The request comes from the activity, so every ad shares its settings.
        AdRequest adRequest = activity.getAdRequest();
        adView.loadAd(adRequest);

        return adView;
    }

    /**
     * Only creates and configures a full-width small ad. The caller must add it to a layout and
     * call loadAd. A failure hides the given layout and flags the activity to refresh the bottom
     * ad.
     */
    public static NativeExpressAdView buildAndShowSmallNativeAd(final View linearLayout, final MainActivity activity) {

        NativeExpressAdView adView = new NativeExpressAdView(activity);
        adView.setAdUnitId(activity.getResources().getString(R.string.native_express_small_ad_unit_id));
        adView.setAdSize(new com.google.android.gms.ads.AdSize(com.google.android.gms.ads.AdSize.FULL_WIDTH, SMALL_AD_HEIGHT));
        adView.setAdListener(new AdListener() {
                 @Override
                 public void onAdFailedToLoad(int errorCode) {
                     super.onAdFailedToLoad(errorCode);
                     linearLayout.setVisibility(View.GONE);
                     if (activity != null) {
                         activity.setNeedToRefreshBottomNative(true);
                     }
                 }

                 @Override
                 public void onAdLeftApplication() {
                     super.onAdLeftApplication();
                     if (activity != null) {
                         activity.sendScreenView("Ads - Admob Native Small", true);
                         AdwordCampaingTracker.trackAdClick(activity);
                     }
                 }

                 @Override
                 public void onAdLoaded() {
                     super.onAdLoaded();
                 }

                 @Override
                 public void onAdOpened() {
                     super.onAdOpened();
                 }
             }
        );

        return adView;
    }

    /**
     * Populates a {@link NativeAppInstallAdView} object with data from a given
     * {@link NativeAppInstallAd}.
     *
     * @param nativeAppInstallAd the object containing the ad's assets
     */
    private static void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                                 NativeAppInstallAdView adView) {
        // Some assets are guaranteed to be in every NativeAppInstallAd.
        ((ImageView) adView.getIconView())
                .setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());


        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView())
                .setText(nativeAppInstallAd.getCallToAction());

        // The star rating is hidden when it is absent or exactly zero, and shown only for a
        // positive rating.
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            if (nativeAppInstallAd.getStarRating().floatValue() == 0) {
                adView.getStarRatingView().setVisibility(View.GONE);
            } else {
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }
        // The media view is shown only when canShowBigAd holds for the current display.
        if (canShowBigAd(adView.getResources())) {
            adView.getMediaView().setVisibility(View.VISIBLE);
        } else {
            adView.getMediaView().setVisibility(View.GONE);
        }

        // setNativeAd comes after every asset view has been filled.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Populates a {@link NativeContentAdView} object with data from a given
     * {@link NativeContentAd}.
     *
     * @param nativeContentAd the object containing the ad's assets
     */
    private static void populateContentAdView(NativeContentAd nativeContentAd,
                                              NativeContentAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        // Images aren't guaranteed, so they are checked.
        List<NativeAd.Image> images = nativeContentAd.getImages();

        // Only the first image is used. With no images, the image view is hidden rather than left
        // empty.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView())
                    .setImageDrawable(images.get(0).getDrawable());
        } else {
            adView.getImageView().setVisibility(View.GONE);
        }

        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Shows the activity's loaded advanced ad and returns it for a later destroyNativeAd. It does
     * so only when ads are enabled, CommonUtils.nativeAdsType is 0 and a placeholder exists. If no
     * ad is loaded yet, it asks the activity to show one after loading and returns null.
     */
    public static NativeAd showNativeAdAdvanced(MainActivity context, ViewGroup adPlaceHolder) {
        if (!context.isAdsDisabled() && CommonUtils.nativeAdsType == 0 && adPlaceHolder != null) {
            if (context.isNativeAdExists()) {
                NativeAd nativeAd = context.getAdmobNativeAd();
                buildAndShowNativeAdAdvanced(adPlaceHolder, nativeAd);
                return nativeAd;
            } else {
                context.setShowNativeAdAfterLoad(true);
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Inflates the content layout without a parent. It registers the headline, body and button
     * views so that populateContentAdView can read them back.
     */
    private static NativeContentAdView buildNativeAdAdvancedContent(final ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater)container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        NativeContentAdView adView = (NativeContentAdView) inflater
                .inflate(R.layout.native_ad_content, null);

        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

        // The big or small image view is chosen once here and the other is hidden;
        // populateContentAdView then fills whichever was registered.
        boolean isBigAd = canShowBigAd(container.getResources());
        if (isBigAd) {
            adView.setImageView(adView.findViewById(R.id.contentad_image_big));
            adView.findViewById(R.id.contentad_image).setVisibility(View.GONE);
        } else {
            adView.setImageView(adView.findViewById(R.id.contentad_image));
            adView.findViewById(R.id.contentad_image_big).setVisibility(View.GONE);
        }


        // Clearing the container first means repeated calls replace the ad instead of stacking
        // views.
        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);

        return adView;
    }

    /**
     * Inflates a {@link NativeAppInstallAdView} that is in the res/layout folder.
     *
     * @return returns a view NativeAppInstallAdView
     */
    private static NativeAppInstallAdView buildNativeAdAdvancedInstall(final ViewGroup container) {
        // Every asset view, including the media view, is registered here because
        // populateAppInstallAdView reads each of them through the ad view's getters.
        LayoutInflater inflater = (LayoutInflater)container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        NativeAppInstallAdView adView = (NativeAppInstallAdView) inflater
                .inflate(R.layout.native_ad_app_install, null);

        adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);

        return adView;
    }

    /**
     * For example, a 900 dp tall display gives 300 > 250, which is true; a 750 dp display gives
     * 250, which is false.
     */
    public static boolean canShowBigAd(Resources resources) {
        return DisplayUtils.getDisplayHeightInDP(resources) / 3 > BIG_AD_HEIGHT_STANDART;
    }

    /**
     * False before the first stored width and after reset.
     */
    public static boolean isNativeAdWidthSet() {
        return nativeAdWidth != null;
    }

    /**
     * Releases an advanced ad through its subtype's destroy. Null or any other subtype is ignored.
     */
    public static void destroyNativeAd(NativeAd nativeAd) {
        if (nativeAd == null) {
            return;
        }

        if (nativeAd instanceof NativeAppInstallAd) {
            ((NativeAppInstallAd)nativeAd).destroy();
        } else if (nativeAd instanceof NativeContentAd) {
            ((NativeContentAd)nativeAd).destroy();
        }
    }

    /**
     * Clears the stored width, so isNativeAdWidthSet returns false until buildAndShowNativeAdmobAd
     * is given a width other than -1.
     */
    public static void reset() {
        nativeAdWidth = null;
    }
}
