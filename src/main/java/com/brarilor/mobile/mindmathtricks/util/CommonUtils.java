/*
 * Static helpers shared across screens. They keep rewarded-video, sale and ad-removal state in
 * preferences through PreferenceUtils, check Google Play services, and build the intents that
 * email support, share the app or results, and open settings, web pages and store listings. Global
 * flags such as disableGoogleServices and isBB are plain static fields read by these helpers on
 * each call, so a change takes effect on the next call. Store opening goes through
 * openAppPageOnMarket, which picks a MarketType, tries the store app, then its web page, and
 * reports the outcome as a screen view on App. Page and store launches are guarded by
 * canBeHandled, while the share and email launches catch ActivityNotFoundException instead.
 */
package com.brarilor.mobile.mindmathtricks.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.App;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.plus.PlusShare;

import java.util.List;

public class CommonUtils {

    /**
     * Number of rewarded videos that earns the reward; incrementRewardedVideoCount starts the
     * reward window only on the call where the new count equals exactly this value.
     */
    public static final int MAXIMUM_NUMBER_OF_REWARDED_VIDEO = 3;
    /**
     * Length of the reward window in milliseconds; it is added to the current time to get the
     * stored end, and subtracted from the end again to find the window start when checking for a
     * clock set back.
     */
    public static final long PRO_VERSION_AFTER_REWARD_VIDEO_PERIOD = 24 * 60 * 60 * 1000; // 24 hours
    public static final long SALE_PERIOD = 172800000L;

    /**
     * Package names passed to openAppPageOnMarket for the speech engines; openOnBlackBerryMarket
     * maps them to store searches, and the STT package also hosts two of the settings screens
     * tried by openSTTSettings.
     */
    public static final String GOOGLE_TTS_PACKAGE = "com.google.android.tts";
    public static final String GOOGLE_STT_PACKAGE = "com.google.android.googlequicksearchbox";

    private static final String REWARDED_VIDEO_COUNT = "rewardedVideo";

    public static final String GOOGLE_PLAY_ADDRESS_FOR_IN_APP_RESULTS_SHARING_OTHER = "https://links.example/results-other";
    public static final String GOOGLE_PLAY_ADDRESS_FOR_IN_APP_RESULTS_SHARING_GOOGLE_PLUS =
            "https://links.example/results-gplus";

    private static  final  String GOOGLE_PLAY_ADDRESS_FOR_INVITE_SHARING =  "https://links.example/invite";

    private static final String APP_PACKAGE = "com.brarilor.mobile.mindmathtricks";
    public static final String GOOGLE_PLUS_PAGE = "https://plus.google.com/communities/000000000000000000000";
    public static final String FACEBOOK_PAGE = "https://www.facebook.com/examplepage";
    public static final String VK_PAGE = "https://vk.com/examplepage";
    public static final String TWITTER_PAGE = "https://twitter.com/examplehandle";
    public static final String EMAIL = "support@mailbox.example";
    public static final String DEVELOPER_PAGE = "https://links.example/developer";

    /**
     * Prefixes for screen-view names sent to App.sendScreenView; the caller's uuid, address or
     * package is appended to them.
     */
    private static final String APP_PAGE_NAME = "Open App Page - ";
    private static final String OPEN_APP_ON_MARKET_NAME = "Open App On Market - ";
    private static final String RATE_APP_NAME = "Rate App - ";
    private static final String SHARE_APP_NAME = "Share App - ";
    private static final String SHARE_RESULTS_GOOGLE_PLUS = "Share Results - Google Plus";
    private static final String SHARE_RESULTS_OTHER = "Share Results - Other";

    /**
     * When set, openAppPageOnMarket skips the usual store intents and hands every request to
     * openOnBlackBerryMarket.
     */
    public static boolean isBB;
    /**
     * Store path that openOnBlackBerryMarket opens for this app's own package.
     */
    public static final String BB_ID = "content/YOUR_BB_APP_ID";

    public static boolean isTTSandSTTEnabled = true;
    public static boolean isSNEnabled = true;
    public static boolean isGooglePaymentEnabled = true;
    public static boolean enableFullScreenVideoForAppodeal;

    public static boolean enableOneAudience;

    public static boolean chinaBannerAd;

    public static boolean showCrossAds = true;
    public static boolean smartBottom;

    /**
     * When set, isGooglePlayServicesAvailable returns false at once, and the share texts leave out
     * the store link; results sharing shows the app name in brackets instead.
     */
    public static boolean disableGoogleServices;
    public static boolean showLogoScreen = true;
    /**
     * Makes isGooglePlayServicesAvailable report true for an error the user can resolve, after the
     * optional resolution dialog.
     */
    public static boolean tryToInstallGoogleServicesIfNotInstalled = true;

    public static boolean disableInterstitialAd;
    public static boolean isCheckGetAccountsPermission;

    /**
     * Selects the ad network, compared against ADMOB, APPODEAL and XIAOMI by the three checks
     * below; an unset value is 0, which isAdmobAds reads as ADMOB.
     */
    public static int adsType;

    public static boolean isAdmobAds() {
        return adsType == CommonUtils.ADMOB;
    }

    public static boolean isAppodealAds() {
        return adsType == CommonUtils.APPODEAL;
    }

    public static boolean isXiaomiAds() {
        return adsType == CommonUtils.XIAOMI;
    }

    public static int nativeAdsType;

    public static final int ADMOB = 0;
    public static final int APPODEAL = 1;
    public static final int XIAOMI = 2;

    public static final int DISABLED_NATIVE = -1;


    private static final String RATE_DIALOG = "Rate Dialog";
    /**
     * Star count from the latest rating change in showRatingDialog, kept static so both the
     * threshold listener and the form listener can report it; nothing resets it between dialogs.
     */
    private static int numberOfStars;

    /**
     * Reads the stored number of watched rewarded videos, 0 when none has been saved.
     */
    public static int getRewardedVideoCount(Context context) {
        return PreferenceUtils.getInteger(context, "rewarded_video", 0);
    }

    /**
     * Saves the incremented count and, when it hits the maximum, stores the window end. Example: a
     * stored count of 2 becomes 3, so the end is saved as now plus 86,400,000 ms; a later call
     * making it 4 stores no new end.
     */
    public static int incrementRewardedVideoCount(Context context) {
        int rewardedVideoCount = getRewardedVideoCount(context) + 1;
        PreferenceUtils.saveInteger(context, "rewarded_video", rewardedVideoCount);
        if (MAXIMUM_NUMBER_OF_REWARDED_VIDEO == rewardedVideoCount) {
            PreferenceUtils.saveLong(context, "rewarded_video_end",
                    System.currentTimeMillis() + PRO_VERSION_AFTER_REWARD_VIDEO_PERIOD);
        }
        return rewardedVideoCount;
    }

    /**
     * True once a non-zero window end has been stored, whether or not that window has expired;
     * isDemoPeriodAfterRewardedVideoActive decides whether it is still running.
     */
    public static boolean isAlreadyRewarded(Context context) {
        return PreferenceUtils.getLong(context, "rewarded_video_end") != 0;
    }

    /**
     * With no stored end the result is false. A window is over when now is past the end or earlier
     * than its start (end minus the period), which also catches a clock set backwards; then a
     * count at the maximum is reset to 0. Example: third video at T stores T+86,400,000; at
     * T+3,600,000 this returns true, at T+90,000,000 it resets the count and returns false.
     */
    public static boolean isDemoPeriodAfterRewardedVideoActive(Context context) {
        long end = PreferenceUtils.getLong(context, "rewarded_video_end");
        if (end == 0) {
            return false;
        }

        long current = System.currentTimeMillis();
        int rewardedVideoCount = getRewardedVideoCount(context);

        if (end < current || current < end - PRO_VERSION_AFTER_REWARD_VIDEO_PERIOD) {
            if (rewardedVideoCount == MAXIMUM_NUMBER_OF_REWARDED_VIDEO) {
                PreferenceUtils.saveInteger(context, "rewarded_video", 0);
            }
            return false;
        }
        return rewardedVideoCount == MAXIMUM_NUMBER_OF_REWARDED_VIDEO;
    }

    /**
     * A missing end of sale (stored as 0) counts as an active sale; otherwise the sale is active
     * until the stored end time passes.
     */
    public static boolean isSalePeriodActive(Context context) {
        long end = PreferenceUtils.getLong(context, "end_of_sale");
        if (end == 0) {
            return true;
        }
        return end > System.currentTimeMillis();
    }

    /**
     * Stores the purchased sku under the build_number key, which isAdsDisabled and
     * isAdsDisabledOriginally compare against.
     */
    public static void disableAdsOriginally(Context context, String sku) {
        PreferenceUtils.saveString(context, "build_number", sku);
        PreferenceUtils.saveString(context, "build_number", sku);
    }

    /**
     * Writes the hash under build_hash when disable is true, and the string "0" otherwise.
     */
    public static void disableAds(Context context, String hash, boolean disable) {
        PreferenceUtils.saveString(context, "build_hash", disable ? hash : "0");
    }

    /**
     * True when either build_number or build_hash equals sku, checking build_number first and
     * returning early on a match; a missing key reads as null and fails its check.
     */
    public static boolean isAdsDisabled(Context context, String sku) {
        boolean isAdsDisabled = false;
        String buildNumber = PreferenceUtils.getString(context, "build_number", null);
        if (buildNumber != null && buildNumber.equals(sku)) {
            isAdsDisabled = true;
        }
        if (isAdsDisabled) {
            return true;
        }
        String buildHash = PreferenceUtils.getString(context, "build_hash", null);
        if (buildHash != null && buildHash.equals(sku)) {
            isAdsDisabled = true;
        }
        return isAdsDisabled;
    }

    /**
     * Checks build_number alone, so a value stored through disableAds does not count here.
     */
    public static boolean isAdsDisabledOriginally(Context context, String sku) {
        boolean isAdsDisabled = false;
        String buildNumber = PreferenceUtils.getString(context, "build_number", null);
        if (buildNumber != null && buildNumber.equals(sku)) {
            isAdsDisabled = true;
        }
        return isAdsDisabled;
    }

    /**
     * Judges an order id only by its "GPA." prefix; the rest of the id is not checked.
     */
    public static boolean isValidGoogleOrderId(String orderId) {
        return orderId.startsWith("GPA.");
    }

    /**
     * Fills shareAppText with the app name, the invite link (empty when Google services are
     * disabled) and an empty third argument, the same text shareApp builds.
     */
    public static String getInviteMessage(Activity a) {
        return a.getString(R.string.shareAppText,
                a.getString(R.string.app_name), disableGoogleServices ? "" : GOOGLE_PLAY_ADDRESS_FOR_INVITE_SHARING,
                "");
    }

    /**
     * Checks run in order: a null activity, the disableGoogleServices flag and an Amazon market
     * each return false before GoogleApiAvailability is queried. A resolvable error optionally
     * shows the platform error dialog with request code 1357, then returns true only if
     * tryToInstallGoogleServicesIfNotInstalled is set; an unresolvable error optionally shows a
     * failure toast and returns false.
     */
    public static boolean isGooglePlayServicesAvailable(Activity activity, boolean showDialog) {

        if (activity == null) {
            return false;
        }

        if (disableGoogleServices) {
            return false;
        }

        if (MarketType.AMAZON == MarketType.getMarketType(activity)) {
            return false;
        }

        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

        final int result = googleAPI.isGooglePlayServicesAvailable(activity);

        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                if (showDialog) {
                    googleAPI.getErrorDialog(activity, result, 1357).show();
                }
                if (tryToInstallGoogleServicesIfNotInstalled) {
                    return true;
                }
            } else {
                if (showDialog) {
                    Toast.makeText(activity, R.string.failure, Toast.LENGTH_LONG).show();
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Registering a null receiver only returns the current sticky broadcast for the filter, so a
     * non-null result means the storage-low broadcast is currently in effect.
     */
    public static boolean isLowStorage(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
        Intent lowSystemBroadcast = context.registerReceiver(null, ifilter);
        return lowSystemBroadcast != null;
    }

    /**
     * A null subject falls back to emailSubject with the fixed version string. The text is the
     * emailBody resource, then the caller's body if given, then, when requested, version, Android
     * release, brand with model and MainActivity's device id joined by " | ".
     */
    public static void sendEmail(MainActivity activity, String subject, String body, boolean sendSupportInformation) {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{EMAIL});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject == null
                ? activity.getResources().getString(R.string.emailSubject, "2.1.3")
                : subject);
        String text = activity.getResources().getString(R.string.emailBody) + "\n\n";
        if (body != null) {
            text += body + "\n\n";
        }
        if (sendSupportInformation) {
            text += "2.1.3" + " | " + Build.VERSION.RELEASE + " | "
                    + Build.BRAND + " " + Build.MODEL + " | " + activity.getDeviceId_2();
        }
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        // When no app accepts the chooser intent, the user gets a noEmailClients toast instead of
        // a crash.
        try {
            activity.startActivity(Intent.createChooser(emailIntent, null));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.noEmailClients), Toast
                    .LENGTH_LONG).show();
        }
    }

    /**
     * Shares the invite text through a chooser; the screen view with uuid is sent only after
     * startActivity returns without throwing.
     */
    public static void shareApp(MainActivity activity, String uuid) {

        if (activity == null) {
            return;
        }

        Intent shareAppIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareAppIntent.setType("text/plain");
        String message = activity.getString(R.string.shareAppText,
                activity.getString(R.string.app_name), disableGoogleServices ? ""
                        : GOOGLE_PLAY_ADDRESS_FOR_INVITE_SHARING, "");
        // The text is cut just before its last period, dropping that period and anything after it;
        // for "Get X here: link." the extra becomes "Get X here: link".
        shareAppIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                message.substring(0, message.lastIndexOf(".")));
        try {
            activity.startActivity(Intent.createChooser(shareAppIntent,
                    activity.getString(R.string.shareAppAndInviteCodeChooserText)));
            ((App) activity.getApplication()).sendScreenView(SHARE_APP_NAME + uuid);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.noShareClients), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the intent with the Google+ PlusShare builder, using the results link as content URL,
     * and logs screenName with the Google Plus suffix; an ActivityNotFoundException shows the
     * noGooglePlus toast.
     */
    public static void shareResultsViaGoogle(Activity activity, String shareText, String screenName) {

        try {
            activity.startActivity(new PlusShare.Builder(activity)
                    .setType("text/plain")
                    .setText(shareText)
                    .setContentUrl(Uri.parse(CommonUtils.GOOGLE_PLAY_ADDRESS_FOR_IN_APP_RESULTS_SHARING_GOOGLE_PLUS))
                    .getIntent());
            ((App) activity.getApplication()).sendScreenView(screenName + " - " + SHARE_RESULTS_GOOGLE_PLUS);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.noGooglePlus), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Appends the results store link to the text, or the app name in brackets when Google services
     * are disabled, then opens a chooser and logs screenName with the Other suffix.
     */
    public static void shareResultsViaOtherApps(Activity activity, String shareText, String screenName) {

        Intent shareResultsIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareResultsIntent.setType("text/plain");
        shareResultsIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText + " "
                + (disableGoogleServices ? ("(" + activity.getString(R.string.app_name) + ")") :
                GOOGLE_PLAY_ADDRESS_FOR_IN_APP_RESULTS_SHARING_OTHER));
        try {
            activity.startActivity(Intent.createChooser(shareResultsIntent,
                    activity.getString(R.string.shareResultsCodeChooserText)));
            ((App) activity.getApplication()).sendScreenView(screenName + " - " + SHARE_RESULTS_OTHER);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.noShareClients), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tries each speech-recognition settings screen in turn until one starts, since catching any
     * Exception moves on to the next entry. resetSTTInit runs both on success and after every
     * entry fails; the failure path also shows cannotOpenSettings and logs a failure screen view.
     */
    public static void openSTTSettings(MainActivity activity) {

        if (activity == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Order matters: the standalone voice-search package first, then the two screens inside
        // the Google search app, and the system language settings last as the general fallback.
        ComponentName[] names =
                new ComponentName[]{new ComponentName("com.google.android.voicesearch",
                        "com.google.android.voicesearch.VoiceSearchPreferences"),

                        new ComponentName(GOOGLE_STT_PACKAGE,
                                "com.google.android.voicesearch.VoiceSearchPreferences"),
                        new ComponentName(GOOGLE_STT_PACKAGE,
                                "com.google.android.apps.gsa.velvet.ui.settings.VoiceSearchPreferences"),

                        new ComponentName("com.android.settings",
                                "com.android.settings.LanguageSettings")};

        for (ComponentName cn : names) {
            try {
                intent.setComponent(cn);
                activity.startActivity(intent);
                activity.sendScreenView("STT - Open Settings - Success");
                activity.resetSTTInit();
                return;
            } catch (Exception ignored) {
                // try the next settings screen
            }
        }

        activity.resetSTTInit();
        Toast.makeText(activity, activity.getString(R.string.cannotOpenSettings),
                Toast.LENGTH_LONG).show();
        activity.sendScreenView("STT - Open Settings - Failure");
    }

    /**
     * Ratings that clear the threshold of 4 dismiss the dialog, log the star count and open this
     * app's store page; the feedback form's submit sends a support email with the star count in
     * the subject and device details in the body. session(4) is set only when the dialog is not
     * shown manually.
     */
    public static void showRatingDialog(final MainActivity mActivity, boolean manually) {

        RatingDialog.Builder builder = new RatingDialog.Builder(mActivity)
                .threshold(4)
                .icon(mActivity.getResources().getDrawable(R.drawable.logo))
                .title(mActivity.getString(R.string.rateText))
                .titleTextColor(R.color.material_drawer_primary_text)

                .positiveButtonText(mActivity.getString(R.string.remindLater).toUpperCase())
                .negativeButtonText(mActivity.getString(R.string.noAnswer).toUpperCase())
                .positiveButtonTextColor(R.color.text_gray)
                .negativeButtonTextColor(R.color.text_gray)

                .formTitle(mActivity.getString(R.string.emailSupport))
                .formHint(null)
                .formSubmitText(mActivity.getString(R.string.sendEmail).toUpperCase())
                .formCancelText(mActivity.getString(R.string.cancel).toUpperCase())
                .ratingBarColor(R.color.material_drawer_accent)
                .onRatingChanged(new RatingDialog.Builder.RatingDialogListener() {
                    @Override
                    public void onRatingSelected(float rating, boolean thresholdCleared) {
                        // Records the latest rating, truncated to whole stars, for the two
                        // listeners below.
                        numberOfStars = (int) rating;
                    }
                })
                .onThresholdCleared(new RatingDialog.Builder.RatingThresholdClearedListener() {
                    @Override
                    public void onThresholdCleared(RatingDialog ratingDialog, float rating, boolean thresholdCleared) {
                        ratingDialog.dismiss();
                        mActivity.sendScreenView(RATE_DIALOG + " - Rate " + numberOfStars);
                        // Passes APP_PACKAGE explicitly, so openAppPageOnMarket logs the visit
                        // under the Rate App names.
                        openAppPageOnMarket(mActivity, RATE_DIALOG, APP_PACKAGE);
                    }
                })
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        mActivity.sendScreenView(RATE_DIALOG + " - Rate " + numberOfStars);
                        sendEmail(mActivity, mActivity.getString(R.string.starsStatistics) + ": " + numberOfStars, feedback, true);
                    }
                });
        if (!manually) {
            builder.session(4);
        }
        builder.build()
                .show();
    }

    /**
     * Logs the address, then opens it only if some activity can handle it; otherwise nothing is
     * shown to the user.
     */
    public static void openHTMLPage(Activity activity, String address) {
        ((App) activity.getApplication()).sendScreenView(APP_PAGE_NAME + address);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        // Same flags as the store intents: no history entry, and a separate new document task for
        // each launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (canBeHandled(activity, intent)) {
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the store page for the running app's own package name.
     */
    public static void openAppPageOnMarket(Activity activity, String uuid) {
        openAppPageOnMarket(activity, uuid, activity.getPackageName());
    }

    public static void openAppPageOnMarket(Activity activity, String uuid, String application) {
        openAppPageOnMarket(activity, uuid, application, false);
    }

    /**
     * fromGoogle forces Google's URL prefixes regardless of the detected market. The market's app
     * URL is tried first, then its web URL, and the outcome is logged as Store, Browser or None;
     * requests for this app's package log under RATE_APP_NAME, and only they show a toast when
     * nothing can open the page.
     */
    public static void openAppPageOnMarket(Activity activity, String uuid, String application, boolean fromGoogle) {

        if (activity == null) {
            return;
        }

        final MarketType marketType = fromGoogle ? MarketType.GOOGLE : MarketType.getMarketType(activity);

        // This path ignores the chosen marketType, including a forced Google one.
        if (isBB) {
            openOnBlackBerryMarket(activity, uuid, application);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketType.getIntentURLPrefix()
                + application));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (canBeHandled(activity, intent)) {
            if (application.equals(APP_PACKAGE)) {
                ((App) activity.getApplication()).sendScreenView(RATE_APP_NAME + "Store - " + uuid);
            } else {
                ((App) activity.getApplication()).sendScreenView(OPEN_APP_ON_MARKET_NAME + "Store - "
                        + application + " - " + uuid);
            }
            activity.startActivity(intent);
        } else { // fallback
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketType.getWebURLPrefix()
                    + application));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            if (canBeHandled(activity, webIntent)) {
                if (application.equals(APP_PACKAGE)) {
                    ((App) activity.getApplication())
                            .sendScreenView(RATE_APP_NAME + "Browser - " + uuid);
                } else {
                    ((App) activity.getApplication()).sendScreenView(OPEN_APP_ON_MARKET_NAME
                            + "Browser - " + application + " - " + uuid);
                }
                activity.startActivity(webIntent);
            } else {
                if (application.equals(APP_PACKAGE)) {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.noAppForRank), Toast.LENGTH_LONG)
                            .show();
                }
                if (application.equals(APP_PACKAGE)) {
                    ((App) activity.getApplication()).sendScreenView(RATE_APP_NAME + "None - " + uuid);
                } else {
                    ((App) activity.getApplication()).sendScreenView(OPEN_APP_ON_MARKET_NAME + "None - "
                            + application + " - " + uuid);
                }
            }
        }
    }

    /**
     * Maps the three known packages to a BlackBerry World path; any other package leaves the path
     * empty, so only the bare prefix is opened. On failure only this app's own package gets a
     * toast and a failure screen view.
     */
    private static void openOnBlackBerryMarket(Activity activity, String uuid, String application) {
        String path = "";
        switch (application) {
            case APP_PACKAGE:
                path = BB_ID;
                break;
            case GOOGLE_TTS_PACKAGE:
                path = "search/" + "Text%20to%20Speech";
                break;
            case GOOGLE_STT_PACKAGE:
                path = "search/" + "Speech%20to%20text";
                break;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MarketType.BBW.getIntentURLPrefix()
                + path));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        if (canBeHandled(activity, intent)) {
            activity.startActivity(intent);
            ((App) activity.getApplication()).sendScreenView(OPEN_APP_ON_MARKET_NAME + "BB Success - " + path + " - " + uuid);
        } else {
            if (application.equals(APP_PACKAGE)) {
                Toast.makeText(activity,
                        activity.getResources().getString(R.string.noAppForRank), Toast.LENGTH_LONG)
                        .show();

                ((App) activity.getApplication()).sendScreenView(OPEN_APP_ON_MARKET_NAME + "BB Failure - " + path + " - " + uuid);
            }
        }
    }

    /**
     * Locking uses NOSENSOR, which ignores the orientation sensor; unlocking returns to SENSOR,
     * which follows it.
     */
    public static void lockScreenRotation(Activity activity, boolean lock) {
        activity.setRequestedOrientation(lock ? ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Asks PackageManager for activities matching the intent; a null context or an empty match
     * list gives false.
     */
    public static boolean canBeHandled(Context ctx, Intent intent) {
        if (ctx == null) {
            return false;
        }
        List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(intent, 0);
        return list != null && list.size() > 0;
    }

    /**
     * From Honeycomb on, execute runs tasks one after another on a single background thread, so
     * the thread pool executor is chosen to let tasks run in parallel; older versions fall back to
     * execute.
     */
    @SafeVarargs
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> asyncTask, T... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            asyncTask.execute(params);
        }
    }

}
