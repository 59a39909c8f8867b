/*
 * Keeps a small queue of preloaded AdMob native ads and puts one into a given container on demand.
 * init builds the shared AdLoader and starts the first request, and each loaded ad is queued until
 * onReady; after that, arriving ads and everything still queued are destroyed instead.
 * showNativeAd checks the activity and remote config, then pulls an ad through takeAd, which also
 * tops the queue back up through requestAd. attachAd then inflates a layout sized to the screen
 * and bindAdView fills it. The queue keeps no reference to a taken ad, so releasing it falls to
 * the caller, for example via destroyAd.
 */
package app.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NativeAdManager {
    /**
     * Built once by init; requestAd does nothing while it is still null.
     */
    private static AdLoader adLoader;
    /**
     * Nothing here clears it once onReady sets it, so from then on every loaded ad is destroyed
     * rather than queued.
     */
    private static boolean ready;
    /**
     * Holds loaded ads in arrival order; takeAd polls the oldest first.
     */
    private static Queue<NativeAd> pendingAds = new ConcurrentLinkedQueue<>();

    /**
     * Switches the manager into discard mode: it drains and destroys every queued ad, and the load
     * listener then destroys later arrivals too.
     */
    public static void onReady() {
        ready = true;
        while(pendingAds.size() != 0) {
            destroyAd(pendingAds.poll());
        }
    }

    public static void attachAd(ViewGroup holder, NativeAd ad) {
        // With a null holder the ad is neither bound nor destroyed here.
        if(holder == null)
            return;
        NativeAdView adView = inflateAdView(holder);
        bindAdView(ad, adView);
    }

    private static NativeAdView inflateAdView(ViewGroup holder) {
        LayoutInflater inflater = (LayoutInflater) holder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A width of 330 dp or more picks the full layout, otherwise the small one; for example, a
        // 320 dp wide screen gets ad_unified_small.
        int resource = isLargeScreen(holder.getResources()) ? R.layout.ad_unified : R.layout.ad_unified_small;
        NativeAdView adView = (NativeAdView) inflater.inflate(resource, holder, false);
        // Registering each asset view tells NativeAdView which child shows which asset; bindAdView
        // reads them back through the matching getters.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        // Clears whatever the holder showed before, so only this ad remains in it.
        holder.removeAllViews();
        holder.addView(adView);
        holder.setVisibility(View.VISIBLE);
        return adView;
    }

    private static boolean shouldShowBody(Resources res) {
        return FirebaseRemoteConfig.getInstance().getBoolean("showBodyInNativeAd");
    }

    private static boolean shouldShowImage(Resources res) {
        return FirebaseRemoteConfig.getInstance().getBoolean("showImageInNativeAd");
    }

    private static boolean isLargeScreen(Resources res) {
        return DisplayUtils.getScreenWidthDp(res) >= 330;
    }

    public static void init(Context context) {
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        // A device check in AppHelper chooses between two ad unit id string resources.
        AdLoader.Builder builder = new AdLoader.Builder(context, AppHelper.isTclDevice() ? context.getString(R.string.native_ad_unit_id_tcl) : context.getString(R.string.native_ad_unit_id));
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Ads arriving after onReady are destroyed at once; earlier ones wait in
                        // the queue for takeAd.
                        if(ready) {
                            destroyAd(nativeAd);
                        } else {
                            pendingAds.add(nativeAd);
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setReturnUrlsForImageAssets(false)
                        .setVideoOptions(videoOptions)
                        .build());
        adLoader = builder.build();
        // Starts the first batch load right away, so ads can be queued before the first
        // showNativeAd call.
        requestAd();
    }

    public static void destroyAd(NativeAd ad) {
        if(ad != null) {
            ad.destroy();
        }
    }

    public static NativeAd takeAd() {
        // Returns null when the queue is empty; requestAd still runs, so a later call may succeed.
        NativeAd nativeAd = pendingAds.poll();
        requestAd();
        return nativeAd;
    }

    public static NativeAd showNativeAd(MainActivity activity, ViewGroup container) {
        NativeAd nativeAd = null;
        // If the activity is gone or finishing, the user is pro, or there is no container, no ad
        // is taken and null is returned.
        if(activity != null && !activity.isFinishing() && !activity.isDestroyed() && !activity.isProUser() && container != null) {
            // Unless the nativeBeforeBanner flag is true, a visible banner wins and the queue is
            // left untouched.
            if(!FirebaseRemoteConfig.getInstance().getBoolean("nativeBeforeBanner") && activity.isBannerVisible()) {
                return null;
            }
            nativeAd = NativeAdManager.takeAd();
            if (nativeAd != null) {
                // Other ads are hidden only when a native ad is actually available to show.
                activity.hideAds();
                NativeAdManager.attachAd(container, nativeAd);
            }
            if (DebugUtils.isDebugBuild(activity)) {
                activity.logEvent("Ad - Native - " + (nativeAd != null) + " - " + Locale.getDefault().getCountry());
            }
        }
        return nativeAd;
    }

    public static boolean hasAds() {
        return pendingAds.size() >= 1;
    }

    private static void bindAdView(NativeAd nativeAd, NativeAdView adView) {

        // Without an icon asset the icon view is hidden instead of showing an empty image.
        if(nativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        } else {
            ((ImageView) adView.getIconView()).setVisibility(View.GONE);
        }
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            // A rating of 0 is treated like a missing rating, so the stars stay hidden.
            if (nativeAd.getStarRating().floatValue() == 0) {
                adView.getStarRatingView().setVisibility(View.GONE);
            } else {
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }
        if(nativeAd.getMediaContent() != null) {
            adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
            adView.getMediaView().setVisibility(View.VISIBLE);
        } else {
            adView.getMediaView().setVisibility(View.GONE);
        }

        // This block has the last word on media visibility. With at least one image and
        // showImageInNativeAd on, media shows and the body hides. Otherwise media hides and the
        // body follows showBodyInNativeAd.
        boolean hasImage = nativeAd.getImages().size() > 0;
        if(hasImage && shouldShowImage(adView.getResources())) {
            adView.getMediaView().setVisibility(View.VISIBLE);
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getMediaView().setVisibility(View.GONE);
            if(shouldShowBody(adView.getResources())) {
                adView.getBodyView().setVisibility(View.VISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.GONE);
            }
        }
        // Called after every asset view is filled, so the ad is registered with a fully bound
        // view.
        adView.setNativeAd(nativeAd);
    }

    public static void requestAd() {
        // Skips when two or more ads are queued; with zero or one queued, a batch of up to two is
        // requested, so the queue can reach three.
        if(pendingAds.size() > 1)
            return;
        // Skips before init and while a batch is still loading, so batches never overlap.
        if(adLoader == null || adLoader.isLoading())
            return;
        Log.d("ads", "Native - Admob - Requested");
        adLoader.loadAds(new AdRequest.Builder().build(), 2);
    }
}
