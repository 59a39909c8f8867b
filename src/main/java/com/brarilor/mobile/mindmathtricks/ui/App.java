/*
 * Sets up process-wide services before any activity runs. attachBaseContext applies the stored
 * locale and installs MultiDex. onCreate initialises Firebase, installs the crash handler,
 * registers Remote Config defaults, creates the analytics instance and sets up text and icon
 * fonts. It then sets analytics and Crashlytics properties from the AppHelper device flags.
 * logContentSelection uses the analytics field, so it only works after onCreate has run.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import app.common.AppHelper;
import app.common.AppIdentity;
import app.common.PreferenceStore;
import app.storage.CrashHandler;
import app.storage.Formats;

import com.brarilor.mobile.mindmathtricks.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.Iconics;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.HashMap;
import java.util.Map;

public class App extends Application {

    /**
     * Null until onCreate assigns it, so logContentSelection called any earlier would throw
     * NullPointerException.
     */
    private FirebaseAnalytics analytics;

    /**
     * Initializes remote config settings and default values.
     */
    public void initRemoteConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Limits fetches from the Remote Config backend to at most one every 3600 seconds.
        remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build());

        // Set default Remote Config parameter values.

        // Set in-app defaults
        Map<String, Object> remoteConfigDefaults = new HashMap<>();
        remoteConfigDefaults.put("nativeBeforeBanner", true);
        remoteConfigDefaults.put("numberOfRewards", 2);
        remoteConfigDefaults.put("numberOfTasksBeforePause", 30);
        remoteConfigDefaults.put("proVersionAfterRewardPeriod", 86400000L);
        remoteConfigDefaults.put("salePeriod", 86400000L);
        remoteConfigDefaults.put("rewardedVideosCount", 5);
        remoteConfigDefaults.put("unityEnabled", false);
        remoteConfigDefaults.put("delayBetweenFullScreenAds", 0);
        remoteConfigDefaults.put("delayBetweenFullScreenAdsNew", 1);
        remoteConfigDefaults.put("showImageInNativeAd", true);
        remoteConfigDefaults.put("extendedBannerPlacement", true);
        remoteConfigDefaults.put("discountIcon", 5);
        remoteConfigDefaults.put("facebookEnabled", true);
        remoteConfigDefaults.put("firstAdNetworkNew", 1);
        remoteConfigDefaults.put("admobEnabled", true);
        remoteConfigDefaults.put("facebookNativeDisabled", false);
        remoteConfigDefaults.put("saleMode", 1);
        remoteConfigDefaults.put("enableAdContentRatingForKids", true);
        remoteConfigDefaults.put("saleDelayInDays", 10);
        remoteConfigDefaults.put("deviceRam", 0);
        remoteConfigDefaults.put("enableFreeDaysFree", true);
        remoteConfigDefaults.put("purchasePageMode", 0);
        remoteConfigDefaults.put("showBodyInNativeAd", true);
        remoteConfigDefaults.put("hideMultiplayerAfterDate", 1585720800000L);
        remoteConfigDefaults.put("tclAdsFreePeriodInDays", 90);
        remoteConfigDefaults.put("tclEnableFreeDaysFree", true);
        remoteConfigDefaults.put("enableReward", false);
        remoteConfigDefaults.put("disableOneMonthDiscount", true);
        remoteConfigDefaults.put("checkConsent", false);
        remoteConfigDefaults.put("showTVAdsWithoutWebBrowser", false);
        remoteConfigDefaults.put("showTVAds", true);
        remoteConfigDefaults.put("hidePurchaseFAQ", false);
        remoteConfigDefaults.put("showPricingPageEveryNLaunch", 5);
        remoteConfigDefaults.put("showDiscountAfterProPageClose", true);
        // The product 10 × 60 × 1000 evaluates to 600000 and is stored as a long.
        remoteConfigDefaults.put("instantSalePeriod", 10L * 60L * 1000L);
        remoteConfigDefaults.put("handsFreeModeOnlyInPro", true);
        remoteConfigDefaults.put("freeDaysFreeTrialCTAEnabled", true);
        remoteConfigDefaults.put("discountModeAfterProPageClose", 1);
        // The binary literal equals 65, with bits 0 and 6 set.
        remoteConfigDefaults.put("discountModeFocusOn", 0b01000001);
        remoteConfigDefaults.put("cta", 0);
        remoteConfigDefaults.put("enableHandsFreeAnimation", true);
        remoteConfigDefaults.put("hideSoundSwitch", true);
        remoteConfigDefaults.put("fullFeaturesTable", false);

        // Registers the map asynchronously. Remote Config returns these values for any key that
        // has not been fetched from the server.
        remoteConfig.setDefaultsAsync(remoteConfigDefaults);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale is applied to the base context before it is attached, so all resources the
        // application loads use that locale. MultiDex is installed right after attaching, before
        // onCreate runs.
        super.attachBaseContext(Formats.applyLocale(base));
        MultiDex.install(this);
    }

    public void logContentSelection(String contentType) {
        Bundle bundle = new Bundle();
        // On TV the content type gets a prefix, so "Quiz" is logged as "TV - Quiz".
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ((AppHelper.isTvMode) ? "TV - " : "") + contentType);
        this.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored locale each time the system configuration changes.
        Formats.applyLocale(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first because the Crashlytics, Remote Config and Analytics calls below all use the
        // default Firebase app.
        FirebaseApp.initializeApp(this);

        // Installed before the rest of setup, so a crash later in onCreate already goes through
        // CrashHandler.
        installCrashHandler();

        initRemoteConfig();

        // Initialises firebase analytics
        this.analytics = FirebaseAnalytics.getInstance(this);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // ViewPump with the Calligraphy interceptor gives inflated text views a default font, and
        // the fontPath attribute lets a layout choose another one.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/NotoSans-Regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build()
        );

        // The three registered icon fonts let IconicsDrawable resolve glyphs such as those built
        // in AboutFragment.
        Iconics.registerFont(new GoogleMaterial());
        Iconics.registerFont(new CommunityMaterial());
        Iconics.registerFont(new FontAwesome());

        // One device check sets both the app_type user property and the InstantApp Crashlytics
        // key.
        if (AppHelper.isTvDevice(this)) {
            this.analytics.setUserProperty("app_type", "instant");
            FirebaseCrashlytics.getInstance().setCustomKey("InstantApp", true);
        } else {
            this.analytics.setUserProperty("app_type", "installed");
            FirebaseCrashlytics.getInstance().setCustomKey("InstantApp", false);
        }

        // Only in trial mode is the installation id attached to crash reports.
        if (AppHelper.isTrialMode)
            FirebaseCrashlytics.getInstance().setCustomKey("ELMODeviceId", AppIdentity.getInstallationId(getApplicationContext()));

        if (AppHelper.isTvMode)
            this.analytics.setUserProperty("device_type", "tv");
        else
            this.analytics.setUserProperty("device_type", "handheld");

        if (AppHelper.isTclDevice())
            this.analytics.setUserProperty("tcl", "1");
        else
            this.analytics.setUserProperty("tcl", "0");

        // Sets askRatingNow to true on every process start.
        PreferenceStore.putBoolean(this, "askRatingNow", true);
    }

    /**
     * Installs crash handler that wraps the previous default handler
     */
    private void installCrashHandler() {
        // Captures the current default handler before replacing it; CrashHandler receives it
        // together with this application.
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(null);

        final Thread.UncaughtExceptionHandler mainUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(defaultUncaughtExceptionHandler, mainUncaughtExceptionHandler, this));
    }
}
