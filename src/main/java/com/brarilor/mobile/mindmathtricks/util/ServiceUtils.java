/*
 * Static helpers for an Android app that check whether intents, Google Play services and Google
 * billing are usable, build and launch share intents for invites and results, open store or web
 * pages, run AsyncTasks, and keep a capped rewarded-video counter in the default shared
 * preferences. The public static flags act as shared, mutable configuration:
 * disableGoogleServicesIfNotInstalled changes both the Play services check and the text appended
 * to shared messages. Most user-facing actions also report a screen view label through the App
 * instance. The rewarded-video counter lives under one preference key and holds either a decimal
 * count or, once the cap is hit, the device id.
 */
package com.brarilor.mobile.mindmathtricks.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.preference.PreferenceManager;
import android.widget.Toast;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.App;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusShare;

import java.util.List;

public class ServiceUtils {
    public static final String GOOGLE_STT_PACKAGE = "com.google.android.googlequicksearchbox";
    public static final String GOOGLE_TTS_PACKAGE = "com.google.android.tts";

    /**
     * Cap for rewarded videos; when the count reaches it, the stored preference switches from a
     * number to the device id.
     */
    public static final int MAXIMUM_NUMBER_OF_REWARDED_VIDEO = 3;

    /**
     * When true, a Play services error always makes the availability check return false, and
     * shared texts drop the invite or results link in favour of an empty string or the app name.
     */
    public static boolean disableGoogleServicesIfNotInstalled = true;

    /**
     * Compared with the target package in openAppPageOnMarket to choose the rate label over the
     * open-app label, and to decide whether a failure toast is shown.
     */
    private static final String APP_PACKAGE = "com.example.mobile.mindmathtricks";

    public static final String GOOGLE_PLUS_PAGE = "https://plus.google.com/communities/000000000000000000000";
    public static final String TWITTER_PAGE = "https://twitter.com/example_account";
    public static final String VK_PAGE = "https://vk.com/example_page";
    public static final String FACEBOOK_PAGE = "https://www.facebook.com/example-page";

    public static final String GOOGLE_PLAY_ADDRESS_FOR_IN_APP_RESULTS_SHARING_GOOGLE_PLUS = "https://goo.gl/exampleGPlus";
    public static final String GOOGLE_PLAY_ADDRESS_FOR_IN_APP_RESULTS_SHARING_OTHER = "https://goo.gl/exampleOther";
    private static final String GOOGLE_PLAY_ADDRESS_FOR_INVITE_SHARING = "https://goo.gl/exampleInvite";

    private static final String APP_PAGE_NAME = "Open App Page - ";
    private static final String SHARE_APP_NAME = "Share App - ";
    private static final String SHARE_RESULTS_GOOGLE_PLUS = "Share Results - Google Plus";
    private static final String SHARE_RESULTS_OTHER = "Share Results - Other";
    private static final String OPEN_APP_ON_MARKET_NAME = "Open App On Market - ";
    private static final String RATE_APP_NAME = "Rate App - ";

    /**
     * Preference key whose value is either a decimal count such as "2" or a device id, so readers
     * must check for the id before parsing.
     */
    private static final String REWARDED_VIDEO_COUNT = "rewardedVideo";

    public static boolean isGooglePaymentEnabled = false;
    public static boolean isTTSandSTTEnabled = true;
    public static boolean isSNEnabled = false;

    /**
     * Returns true only when the context is non-null and the package manager lists at least one
     * activity for the intent; a null context gives false without querying.
     */
    public static boolean canBeHandled(Context context, Intent intent) {
        boolean result = false;
        if (context != null) {
            // Verify that the intent will resolve to an activity
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

            if (activities != null && activities.size() > 0) {
                result = true;
            }
        }
        return result;
    }

    // Google Services in Play Market is available
    // Boolean showErrorDialog = false means the dialog like: "This application requires Google Play Services..." is not shown
    public static boolean isGooglePlayServicesAvailable(Activity activity, boolean showErrorDialog) {
        // Delegates with error logging turned off.
        return isGooglePlayServicesAvailable(activity, showErrorDialog, false);
    }

    /**
     * Returns false for a null activity, when gamification is off, or on the Amazon market;
     * otherwise true on SUCCESS. Any other code is accepted only if
     * disableGoogleServicesIfNotInstalled is false and the error is user-recoverable. Example: the
     * flag is true and an update is required, so the result is false and no dialog appears.
     */
    public static boolean isGooglePlayServicesAvailable(Activity activity, boolean showErrorDialog, boolean logErrors) {
        boolean result = false;

        if (activity != null && Gamification.TURN_ON_GAMIFICATION) {
            // checking only if market type is not Amazon
            MarketType marketType = MarketType.getMarketType(activity);
            if (MarketType.AMAZON != marketType) {
                int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
                // The Google Play services package is up to date
                if (errorCode == ConnectionResult.SUCCESS) {
                    result = true;
                } else {
                    // The Google Play services are missing or not up to date
                    if (!disableGoogleServicesIfNotInstalled) {
                        if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                            if (showErrorDialog) {
                                // The error dialog delivers its outcome to the activity's
                                // onActivityResult under request code 10.
                                final int REQUEST_CODE = 10;
                                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, REQUEST_CODE);
                                dialog.show();
                                if (logErrors) {
                                    ((App) activity.getApplication()).sendScreenView("Invite Friends - Recoverable error dialog was shown");
                                }
                            }
                            // Set whether or not the dialog was shown, so callers go on as if
                            // services are usable once the user resolves the error.
                            result = true; // recoverable error
                        }
                    }
                }
            }
        }

        return result;
    }

    // Google billing is available only outside the Amazon market and when Google Play services are up to date
    public static boolean isGoogleBillingAvailable(Activity activity) {
        // Stricter than isGooglePlayServicesAvailable: it ignores the gamification and disable
        // flags, and a recoverable error still yields false.
        boolean result = false;

        if (activity != null) {
            // checking only if market type is not Amazon
            MarketType marketType = MarketType.getMarketType(activity);
            if (MarketType.AMAZON != marketType) {
                int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
                // The Google Play services package is up to date
                if (errorCode == ConnectionResult.SUCCESS) {
                    result = true;
                }
            }
        }

        return result;
    }

    public static String getInviteMessage(Activity activity) {
        // Format arguments are the app name, then the invite link or an empty string depending on
        // the flag, then the device invite id.
        return activity.getString(R.string.shareAppText, activity.getString(R.string.app_name), disableGoogleServicesIfNotInstalled ? "" : GOOGLE_PLAY_ADDRESS_FOR_INVITE_SHARING, ParseUtils.getUserDeviceInviteId());
    }

    public static void shareApp(MainActivity mainActivity, String defaultFragment) {
        if (mainActivity != null) {
            // Without an invite id this call shares nothing: offline it only shows a toast, and
            // online it starts device registration unless one is already running.
            if (ParseUtils.getUserDeviceInviteId() == null) {
                if (!NetworkUtils.isInternetAvailable(mainActivity)) {
                    Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.connectToInternetToGenerateInviteId), Toast.LENGTH_LONG).show();
                } else if (!ParseUtils.isDeviceRegistrationInProgress()) {
                    mainActivity.registerDevice(true);
                }
            } else {
                // we will reach here only if invite Id exists
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                // Builds the same text as getInviteMessage.
                shareIntent.putExtra(Intent.EXTRA_TEXT, mainActivity.getString(R.string.shareAppText, mainActivity.getString(R.string.app_name), disableGoogleServicesIfNotInstalled ? "" : GOOGLE_PLAY_ADDRESS_FOR_INVITE_SHARING, ParseUtils.getUserDeviceInviteId()));

                try {
                    // The screen view is logged only if the chooser starts without throwing; on
                    // ActivityNotFoundException a toast replaces it.
                    mainActivity.startActivity(Intent.createChooser(shareIntent, mainActivity.getString(R.string.shareAppAndInviteCodeChooserText)));
                    ((App) mainActivity.getApplication()).sendScreenView(SHARE_APP_NAME + defaultFragment);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(mainActivity, mainActivity.getString(R.string.noShareClients), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Final text is the given text, then an invite-code sentence if an id exists, then either
     * "(AppName)" or the results link. Example: "Scored 10" with no id and the flag true becomes
     * "Scored 10 (AppName)".
     */
    public static void shareResultsViaOtherApps(Activity activity, String text, String defaultFragment) {
        // if invite Id exists, then we append it to the text
        String allText = text;
        if (ParseUtils.getUserDeviceInviteId() != null) {
            allText += " " + activity.getResources().getString(R.string.enterInviteCode, ParseUtils.getUserDeviceInviteId());
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, allText + " " + (disableGoogleServicesIfNotInstalled ? "(" + activity.getString(R.string.app_name) + ")" : GOOGLE_PLAY_ADDRESS_FOR_IN_APP_RESULTS_SHARING_OTHER));

        try {
            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.shareResultsCodeChooserText)));
            ((App) activity.getApplication()).sendScreenView(defaultFragment + " - " + SHARE_RESULTS_OTHER);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, activity.getString(R.string.noShareClients), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shares through the Google+ builder, which always attaches the Google+ results link as
     * content URL whatever disableGoogleServicesIfNotInstalled says; a missing handler shows the
     * noGooglePlus toast.
     */
    public static void shareResultsViaGoogle(Activity activity, String text, String defaultFragment) {
        // if invite Id exists, then we append it to the text
        String allText = text;
        if (ParseUtils.getUserDeviceInviteId() != null) {
            allText += " " + activity.getResources().getString(R.string.enterInviteCode, ParseUtils.getUserDeviceInviteId());
        }

        Intent shareIntent = null;
        try {
            shareIntent = new PlusShare.Builder(activity)
                    .setType("text/plain")
                    .setText(allText)
                    .setContentUrl(Uri.parse(GOOGLE_PLAY_ADDRESS_FOR_IN_APP_RESULTS_SHARING_GOOGLE_PLUS))
                    .getIntent();
            activity.startActivity(shareIntent);
            ((App) activity.getApplication()).sendScreenView(defaultFragment + " - " + SHARE_RESULTS_GOOGLE_PLUS);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, activity.getString(R.string.noGooglePlus), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Executes the asyncTask in parallel if API version >= 11, otherwise just executes it serially.
     */
    @TargetApi(11)
    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> asyncTask, T... params) {
        // From API 11 the task runs on the shared thread pool so several tasks can run at once;
        // older versions fall back to execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            asyncTask.execute(params);
        }
    }

    // Default method is for opening the parent app on the Market
    public static void openAppPageOnMarket(Activity activity, String defaultFragment) {
        // Uses the running app's own package name as the target.
        openAppPageOnMarket(activity, defaultFragment, activity.getPackageName());
    }

    // Allows for opening any app's page on the Market
    public static void openAppPageOnMarket(Activity activity, String defaultFragment, String appPackage) {
        if (activity != null) {
            MarketType marketType = MarketType.getMarketType(activity);

            // The store URI is the market type's intent prefix followed by the package name.
            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(marketType.getIntentURLPrefix() + appPackage));
            // flag to close activity after opening the market or opening browser
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            // Logged before the launch attempt, so the label is sent even when nothing can open
            // the page.
            if (appPackage.equals(APP_PACKAGE)) {
                ((App) activity.getApplication()).sendScreenView(RATE_APP_NAME + defaultFragment);
            } else {
                ((App) activity.getApplication()).sendScreenView(OPEN_APP_ON_MARKET_NAME + appPackage + " - " + defaultFragment);
            }

            // Tries the store app first, then the same package on the market's web URL; if neither
            // resolves, only APP_PACKAGE gets a toast and any other package fails silently.
            if (canBeHandled(activity, goToMarket)) {
                activity.startActivity(goToMarket);
            } else {
                Intent goToBrowser = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(marketType.getWebURLPrefix() + appPackage));
                // flag to close activity after opening the market or opening browser
                goToBrowser.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                if (canBeHandled(activity, goToBrowser)) {
                    activity.startActivity(goToBrowser);
                } else {
                    if (appPackage.equals(APP_PACKAGE)) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.noAppForRank), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Logs the URL, then opens it only if some activity resolves it; otherwise nothing happens.
     * The activity must be non-null.
     */
    public static void openHTMLPage(Activity activity, String url) {
        ((App) activity.getApplication()).sendScreenView("Open App Page - " + url);
        Intent goToBrowser = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
        // flag to close activity after opening the market or opening browser
        goToBrowser.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (canBeHandled(activity, goToBrowser)) {
            activity.startActivity(goToBrowser);
        }
    }

    public static boolean isValidGoogleOrderId(String orderId) {
        boolean result = false;

        // A plain prefix check; a null orderId throws NullPointerException.
        result = orderId.startsWith("GPA.");

        return result;
    }

    /**
     * True only after the cap was reached, because incrementRewardedVideoCount then stores the
     * device id in place of a count.
     */
    public static boolean isAdsDisabledAfterRewardedVideo(Context context, String deviceId) {
        String rewardedVideoString = PreferenceManager.getDefaultSharedPreferences(context).getString(REWARDED_VIDEO_COUNT, "0");
        return rewardedVideoString.equals(deviceId);
    }

    public static int getRewardedVideoCount(Context context, String deviceId) {
        String rewardedVideoString = PreferenceManager.getDefaultSharedPreferences(context).getString(REWARDED_VIDEO_COUNT, "0");
        // Maps the stored device id to the cap and parses anything else. Example: missing key
        // gives "0" and 0, "2" gives 2, the device id gives 3; a value that is neither makes
        // parseInt throw NumberFormatException.
        return rewardedVideoString.equals(deviceId) ? MAXIMUM_NUMBER_OF_REWARDED_VIDEO : Integer.parseInt(rewardedVideoString);
    }

    /**
     * Returns true when the cap is reached by this call or was already reached, false while still
     * below it.
     */
    public static boolean incrementRewardedVideoCount(Context context, String deviceId) {
        boolean result = true;
        int rewardedVideoCount = ServiceUtils.getRewardedVideoCount(context, deviceId);
        // At the cap nothing is written, so repeated calls stay at 3 and keep returning true.
        if (ServiceUtils.MAXIMUM_NUMBER_OF_REWARDED_VIDEO != rewardedVideoCount) {
            ++rewardedVideoCount;
            if (ServiceUtils.MAXIMUM_NUMBER_OF_REWARDED_VIDEO == rewardedVideoCount) {
                // Reaching the cap stores the device id instead of "3". Example: count 2 becomes
                // 3, the id is saved, and the method returns true.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(REWARDED_VIDEO_COUNT, deviceId).apply();
            } else {
                // Below the cap the new count is saved as text, e.g. 1 becomes "2"; apply() writes
                // asynchronously, so the value is visible in memory right away but not yet on
                // disk.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(REWARDED_VIDEO_COUNT, Integer.toString(rewardedVideoCount)).apply();
                result = false;
            }
        }

        return result;
    }

}
