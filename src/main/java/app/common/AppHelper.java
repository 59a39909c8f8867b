/*
 * Gathers static helpers around one Android activity: opening store pages, web pages, settings
 * screens and share or email choosers, asking for ratings, and answering device and entitlement
 * questions from preferences, remote config and Play services. Most launchers build an ACTION_VIEW
 * or ACTION_SEND intent, check it with canHandleIntent or catch ActivityNotFoundException, log the
 * choice through the App instance, then start it. The rating path runs checkRatingPrompt, then
 * promptRating, which picks the in-app review flow or showRateDialog; that dialog's callbacks
 * share the static selectedRating and lead to rateApp or sendFeedbackEmail. Public static flags
 * and lazily filled caches are process-wide state shared with callers.
 */
package app.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import androidx.core.text.TextUtilsCompat;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.ActionDialog;
import com.brarilor.mobile.mindmathtricks.ui.App;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.instantapps.InstantApps;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.storage.Formats;

public class AppHelper {

	/**
	 * On API 33 and above the speech package name is chosen, below it the search app's package;
	 * the choice is fixed once, when the class loads.
	 */
	public static final String voiceSearchPackage = Build.VERSION.SDK_INT >= 33 ?
			"com.google.android.tts" : "com.google.android.googlequicksearchbox";

	/**
	 * Mutable process-wide flags. Within this class only isTvMode, isTrialMode, ratingEnabled,
	 * disablePlayServices, allowUnsupportedPlayServices and promoActive are read; changing any of
	 * them changes the helpers below for every caller.
	 */
	public static boolean debugEnabled = true;
	public static boolean rateDialogShown = false;
	public static boolean feedbackSent = false;
	public static boolean shareEnabled = false;
	public static int rewardedVideoCount = 0;
	public static boolean purchaseRestored = false;
	public static boolean adsDisabled = false;
	public static boolean trialExpired = false;
	public static boolean promoActive = false;
	public static boolean rewardedVideoPending = false;
	public static boolean updateChecked = false;
	public static boolean handsFreeEnabled = false;
	public static boolean isTvMode = false;
	public static boolean isTrialMode = false;
	public static boolean lowRamMode = false;
	public static boolean lowStorageMode = false;
	public static boolean unusedFlagV = false;
	public static boolean ratingPromptAllowed = true;
	public static boolean disablePlayServices = false;
	public static boolean allowUnsupportedPlayServices = true;
	public static boolean orientationLocked = true;
	public static boolean reviewEnabled = true;
	public static boolean premiumUnlocked = false;
	public static boolean ratingEnabled = true;
	public static boolean adsEnabled = true;
	public static boolean unusedFlagJ = false;

	/**
	 * Build flags, as the store build has them: billing on, nothing forced or skipped. The licence
	 * check is for licensed builds; a store build holds no licence (isLicenseValid), so pro comes
	 * only from a purchase.
	 */
	public static boolean billingEnabled = true;
	public static boolean forcePro = false;
	public static boolean licenseCheckEnabled = false;
	public static boolean limitedMode = false;
	public static boolean hideExtraButtons = false;
	public static boolean multiplayerEnabled = true;
	public static boolean crossAdsEnabled = true;
	public static boolean openLinksInApp = false;
	public static boolean disableExternalLinks = false;
	public static boolean useAlternativePolicyUrl = false;
	public static boolean skipAgeCheck = false;
	public static boolean skipAgeSelection = false;
	public static boolean themeSwitcherDisabled = false;
	public static boolean loadDatabaseOnStart = true;

	/**
	 * openSubscriptions swaps the REPLACE placeholder for ProSale.discountTag; with no tag it
	 * opens the plain subscriptionsUrl below instead.
	 */
	static String subscriptionsUrlTemplate = "https://play.google.com/store/account/subscriptions?sku=REPLACE&package=com.example.quizapp";
	static String subscriptionsUrl = "https://play.google.com/store/account/subscriptions";

	/**
	 * Written by the rating dialog's onRatingSelected callback and read by its threshold and form
	 * callbacks, so it carries the last star value picked between them; it starts at 0 and keeps
	 * its value across dialogs.
	 */
	private static int selectedRating;
	/**
	 * Starts null, is filled on the first isTclDevice call and then kept for the life of the
	 * process.
	 */
	private static Boolean cachedTclDevice = null;
	/**
	 * Starts null, is filled on the first hasWebBrowserCached call and then kept for the life of
	 * the process.
	 */
	private static Boolean cachedHasWebBrowser = null;

	/**
	 * Voice command words, filled once by the static block below; the sets are public and mutable,
	 * so any caller can add to them.
	 */
	public static Set<String> repeatWords = new HashSet<>();
	public static Set<String> cancelWords = new HashSet<>();
	/**
	 * isTclDevice lowercases brand and model before the lookup, so entries here must be lowercase
	 * to ever match.
	 */
	public static Set<String> tclBrands = new HashSet<>();
	public static Set<String> tclModels = new HashSet<>();

	static {
		// available voice commands for repeat task
		repeatWords.add("повторить");
		repeatWords.add("repeat");
		repeatWords.add("wiederholen");
		repeatWords.add("كرر");
		repeatWords.add("επαναλαμβάνω");
		repeatWords.add("repetir");
		repeatWords.add("reiterar");
		repeatWords.add("répéter");
		repeatWords.add("ulangi");
		repeatWords.add("repeatrepeat");
		repeatWords.add("repeatrepeati");
		repeatWords.add("ripetere");
		repeatWords.add("繰り返し");
		repeatWords.add("繰り返す");
		repeatWords.add("반복");
		repeatWords.add("atkārtojiet");
		repeatWords.add("atkārtoties");
		repeatWords.add("gjenta");
		repeatWords.add("herhalen");
		repeatWords.add("powtarzać");
		repeatWords.add("powtórzyć");
		repeatWords.add("\u0e22\u0e49\u0e33");
		repeatWords.add("tekrarlamak");
		repeatWords.add("повторити");
		repeatWords.add("повторювати");
		repeatWords.add("重複");
		repeatWords.add("重复");


		// available voice commands for cancelling
		cancelWords.add("cancel");
		cancelWords.add("abbrechen");
		cancelWords.add("إلغاء");
		cancelWords.add("aκύρωση");
		cancelWords.add("cancelar");
		cancelWords.add("annuler");
		cancelWords.add("pembatalan");
		cancelWords.add("annulla");
		cancelWords.add("annullare");
		cancelWords.add("cancellare");
		cancelWords.add("取り消す");
		cancelWords.add("キャンセル");
		cancelWords.add("취소");
		cancelWords.add("atcelt");
		cancelWords.add("avlys");
		cancelWords.add("annuleren");
		cancelWords.add("anuluj");
		cancelWords.add("отменить");
		cancelWords.add("ยกเลิก");
		cancelWords.add("İptal");
		cancelWords.add("скасувати");
		cancelWords.add("анулювати");
		cancelWords.add("取消");

		// Device match lists for isTclDevice: a device counts only when its brand is in the first
		// set and its model is in the second.
		tclBrands.add("tcl");
		tclBrands.add("alcatel");
		tclModels.add("8094x");
		tclModels.add("8094x_eea");
		tclModels.add("8094x_ru");
		tclModels.add("8094x_tr");
		tclModels.add("8094m");
		tclModels.add("8094t");
		tclModels.add("8094t_eea");
		tclModels.add("8094t_ru");
		tclModels.add("8094t_tr");
	}

	/**
	 * Rating is the store-opening path with the store taken from the activity rather than forced
	 * to Google Play.
	 */
	public static void rateApp(Activity activity, String source, String pkg) {
		openAppInStore(activity, source, pkg, false);
	}

	public static void openAppInStore(Activity activity, String source, String pkg, boolean isGooglePlay) {
		if (activity == null) {
			return;
		}
		// isGooglePlay forces the Google entry; otherwise InstallerStore.fromInstallingStore picks
		// the store from the activity, and that store supplies both the market-link prefix and the
		// web fallback prefix below.
		InstallerStore installerStore = isGooglePlay ? InstallerStore.GOOGLE : InstallerStore.fromInstallingStore(activity);
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(installerStore.getMarketUrlPrefix() + pkg));

		// NO_HISTORY keeps the store screen off the back stack, and NEW_DOCUMENT with
		// MULTIPLE_TASK opens it as its own task entry.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		if (canHandleIntent(activity, intent)) {
			// pkg must be non-null. The app's own package is logged as a rating, any other package
			// as a store visit, with the channel (Store, Browser or None) in the event name.
			if (pkg.equals("com.example.quizapp")) {
				((App) activity.getApplication()).logContentSelection("Rate App - Store - " + source);
			} else {
				((App) activity.getApplication()).logContentSelection("Open App On Market - Store - " + pkg + " - " + source);
			}
			activity.startActivity(intent);
		} else {
			// No app handles the market link, so the same store's web URL is tried in a browser,
			// with the same flags.
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(installerStore.getWebUrlPrefix() + pkg));

			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
					Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			if (canHandleIntent(activity, intent)) {
				if (pkg.equals("com.example.quizapp")) {
					((App) activity.getApplication()).logContentSelection("Rate App - Browser - " + source);
				} else {
					((App) activity.getApplication()).logContentSelection("Open App On Market - Browser - " + pkg + " - " + source);
				}
				activity.startActivity(intent);
			} else {
				// When neither link resolves, only the app's own package shows the cannot-open
				// toast; for other packages the failure is logged without telling the user.
				if (pkg.equals("com.example.quizapp")) {
					Toast.makeText(activity, activity.getResources().getString(R.string.cannot_open_market), Toast.LENGTH_LONG).show();
				}
				if (pkg.equals("com.example.quizapp")) {
					((App) activity.getApplication()).logContentSelection("Rate App - None - " + source);
				} else {
					((App) activity.getApplication()).logContentSelection("Open App On Market - None - " + pkg + " - " + source);
				}
			}
		}
	}

	public static void openAppSettings(Activity activity) {
		if (activity == null) {
			return;
		}
		// Any failure to open the app's details screen is swallowed; 231 is the request code the
		// activity's result handler receives.
		try {
			Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
			i.addCategory(Intent.CATEGORY_DEFAULT);
			activity.startActivityForResult(i, 231);
		} catch (Throwable e) {

		}
	}

	/**
	 * activity must be non-null, because the event is logged through its App first, even when no
	 * app can open the URL and nothing starts.
	 */
	public static void openPage(Activity activity, String url) {
		((App) activity.getApplication()).logContentSelection("Open App Page - " + url);
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		if (canHandleIntent(activity, it)) {
			activity.startActivity(it);
		}
	}

	public static void openVoiceSearchSettings(MainActivity activity) {
		if (activity == null) {
			return;
		}
		// One intent is reused: each loop pass swaps only its component, and the first component
		// that starts without an exception ends the method.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ComponentName voiceSearchActivity = new ComponentName("com.google.android.voicesearch",
				"com.google.android.voicesearch.VoiceSearchPreferences");
		// Tried in order: two voice-search settings screens in different packages, a newer
		// settings screen, then the system language settings as the last resort.
		for (ComponentName name : new ComponentName[]{
				voiceSearchActivity,
				new ComponentName("com.google.android.googlequicksearchbox",
						"com.google.android.voicesearch.VoiceSearchPreferences"),
				new ComponentName("com.google.android.googlequicksearchbox",
						"com.google.android.apps.gsa.velvet.ui.settings.VoiceSearchPreferences"),
				new ComponentName("com.android.settings", "com.android.settings.LanguageSettings")}) {

			try {
				intent.setComponent(name);
				activity.startActivity(intent);
				activity.logEvent("STT - Open Settings - Success");
				activity.refreshAds();
				return; // return if success
			} catch (Exception ignored) {
			}
		}
		// Reached only when all four components threw; ads are refreshed on both the success and
		// the failure path.
		activity.refreshAds();
		Toast.makeText(activity, activity.getString(R.string.cannot_open_stt_settings), Toast.LENGTH_LONG).show();
		activity.logEvent("STT - Open Settings - Failure");
	}

	public static void openSubscriptions(Activity activity) {
		String discountTag = ProSale.discountTag;
		// replaceAll reads its arguments as a regex and a replacement, so a tag containing $ or a
		// backslash is taken as a group reference or escape rather than literal text.
		if (discountTag != null) {
			openPage(activity, subscriptionsUrlTemplate.replaceAll("REPLACE", discountTag));
		} else {
			openPage(activity, subscriptionsUrl);
		}
	}

	public static void sendFeedbackEmail(MainActivity activity, String subject, String feedback, boolean isRating) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		String[] address = {"feedback@quizapp.example"};
		emailIntent.putExtra(Intent.EXTRA_EMAIL, address);

		// A null subject falls back to the feedback subject resource filled with the version
		// string.
		if (subject == null) {
			subject = activity.getResources().getString(R.string.feedback_subject, "4.6.8");
		}
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// Body order: the request line, then the user's text if any, then, for ratings only, a
		// pipe-separated line of app version, Android release, brand and model, install id and pro
		// state.
		String text = activity.getResources().getString(R.string.feedback_request) + "\n\n";
		if (feedback != null) {
			text += feedback + "\n\n";
		}
		if (isRating) {
			text += "4.6.8 | " + Build.VERSION.RELEASE + " | " + Build.BRAND + " " + Build.MODEL + " | " + activity.getInstallId() + " | " + activity.isProUser();
			// Trial builds append the stored licence key, or Trial when none is stored, and its
			// expiry as a short date and time.
			if (AppHelper.isTrialMode) {
				String licenseKey = PreferenceStore.getStringOrDefault(activity, "licenseKey", "Trial");
				// A missing expiration date is read as the value getLong returns, which is
				// formatted as it stands.
				Date date = new Date(PreferenceStore.getLong(activity, "licenseExpirationDate"));
				String formattedDate = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
				text += " | " + licenseKey + " - " + formattedDate;
			}
		}
		emailIntent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser lets the user pick a mail app; with none installed the toast explains the
		// failure.
		try {
			activity.startActivity(Intent.createChooser(emailIntent, null));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, activity.getResources().getString(R.string.cannot_send_email),
					Toast.LENGTH_LONG).show();
		}
	}

	public static void shareApp(MainActivity activity, String source) {
		if (activity == null) {
			return;
		}
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = activity.getString(R.string.share_text, activity.getString(R.string.app_name), "https://quizapp.example/install");
		// Everything from the last '.' on is dropped, such as a trailing period after the link.
		// The link itself contains a dot, so the index is never -1, but the resource text must end
		// with a '.' after the link or the cut lands inside the link.
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody.substring(0, shareBody.lastIndexOf(".")));
		try {
			// Logging follows the start, so a chooser that throws logs nothing and only shows the
			// toast.
			activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.share_via_text)));
			((App) activity.getApplication()).logContentSelection("Share App - " + source);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, activity.getString(R.string.cannot_share), Toast.LENGTH_LONG).show();
		}
	}

	public static void shareResults(Activity activity, String text, String source) {
		// activity must be non-null, as no guard precedes its use.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// A space and the install link are appended to the caller's text; a null text becomes the
		// string "null" followed by the link.
		text += " https://quizapp.example/install";
		sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
		try {
			activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.share_train_results_text)));
			((App) activity.getApplication()).logContentSelection(source + " - Share Results - Other");
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, activity.getString(R.string.cannot_share), Toast.LENGTH_LONG).show();
		}
	}

	private static void showInAppReview(Context context, Activity activity) {
		// Requests a review token asynchronously; the listener hands the finished task to
		// onReviewTaskComplete, so this method returns before anything is shown.
		ReviewManager reviewManager = ReviewManagerFactory.create(context);
		Task<ReviewInfo> reviewInfo = reviewManager.requestReviewFlow();
		reviewInfo.addOnCompleteListener(task -> onReviewTaskComplete(reviewManager, activity, task));
	}

	public static void showRateDialog(final MainActivity activity, final boolean promptForReview) {
		// threshold(4) splits the ratings: ratings that clear it reach onThresholdCleared and open
		// the store listing, lower ones reach the feedback form whose submit sends an email.
		RatingDialog.Builder builder = new RatingDialog.Builder(activity)
				.threshold(4)
				.icon(activity.getResources().getDrawable(R.drawable.launcher_icon))
				.title(activity.getString(R.string.rating_dialog_title))
				.titleTextColor(R.color.dark_text)
				.positiveButtonText(activity.getString(R.string.rate_dialog_rate_button).toUpperCase())
				.positiveButtonTextColor(R.color.link_text)
				.negativeButtonTextColor(R.color.link_text)
				.formTitle(activity.getString(R.string.rate_dialog_feedback_prompt))
				.formHint(null)
				.formSubmitText(activity.getString(R.string.submit_button_text).toUpperCase())
				.formCancelText(activity.getString(R.string.cancel_button_text).toUpperCase())
				.ratingBarBackgroundColor(R.color.dialog_background)
				.onRatingChanged(new RatingDialog.Builder.RatingDialogListener() {
					@Override
					public void onRatingSelected(float rating, boolean canceled) {
						// Stored as an int, so 4.0 becomes 4, for the other two callbacks to name
						// in the log event and the email subject.
						selectedRating = (int) rating;
					}
				})
				.onThresholdCleared(new RatingDialog.Builder.RatingThresholdClearedListener() {
					@Override
					public void onThresholdCleared(RatingDialog dialog, float rating, boolean canceled) {
						dialog.dismiss();

						activity.logEvent("Rate Dialog - Rate " + selectedRating);

						// The dialog is dismissed before the store opens; rateApp uses the store
						// chosen from the activity.
						AppHelper.rateApp(activity, "Rate Dialog", "com.example.quizapp");
					}
				})
				.onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
					@Override
					public void onFormSubmitted(String comment) {
						activity.logEvent("Rate Dialog - Rate " + selectedRating);
						// The subject carries the rating, as in a subject ending ": 2", and
						// isRating true adds the device line to the body.
						sendFeedbackEmail(activity, activity.getString(R.string.feedback_rating_subject) + ": " + selectedRating, comment, true);
					}
				});
		// The session(3) call is applied only when promptForReview is false.
		if (!promptForReview) {
			builder.session(3);
		}
		RatingDialog ratingDialog = builder.build();

		// Any error while showing is printed and otherwise ignored, so the user then sees no
		// dialog.
		try {
			ratingDialog.show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void promptRating(Context context, MainActivity activity, boolean promptForReview, boolean force) {
		// In TV mode the action dialog is shown once; the stored flag blocks repeats unless force
		// is true.
		if (AppHelper.isTvMode) {
			boolean shownOnTV = PreferenceStore.getBooleanOrDefault(context, "ratingDialogShownOnTV", false);
			if (!shownOnTV || force) {
				ActionDialog.show(ActionDialog.DialogAction.RATE_US, activity, true);
				PreferenceStore.putBoolean(context, "ratingDialogShownOnTV", true);
			}
		} else {
			// Elsewhere the in-app review is used when the API is 21 or above, the Play Store is
			// available and the call is not forced; a forced call, or one without the store, shows
			// the custom dialog with promptForReview true, so session(3) is not applied.
			if (Build.VERSION.SDK_INT >= 21 && activity.isPlayStoreAvailable() && !force) {
				showInAppReview(context, activity);
			} else {
				AppHelper.showRateDialog(activity, true);
			}
		}
	}

	public static void checkRatingPrompt(MainActivity activity) {
		if (activity != null) {
			int i = PreferenceStore.getInt(activity, "propertyLaunchCount", 0);
			boolean allowPromptingForRating = PreferenceStore.getBooleanOrDefault(activity, "askRatingNow", true);
			// Prompts on launch count 1 and every even count: 1, 2, 4 and 6 pass, 3 and 5 do not.
			// askRatingNow is stored false before prompting, so this method prompts at most once
			// while that preference stays false.
			if ((i == 1 || (i % 2 == 0)) && AppHelper.ratingEnabled && allowPromptingForRating) {
				PreferenceStore.putBoolean(activity, "askRatingNow", false);
				AppHelper.promptRating(activity, activity, true, false);
			}
		}
	}

	public static boolean isTclDevice() {
		if (cachedTclDevice == null) {
			// Brand and model go through toLatin1 and lowercase before the lookup; ASCII values
			// pass toLatin1 unchanged, so a brand reported in capitals still matches its lowercase
			// entry.
			cachedTclDevice = tclBrands.contains(AppHelper.toLatin1(Build.BRAND).toLowerCase())
					&& tclModels.contains(AppHelper.toLatin1(Build.MODEL).toLowerCase());
		}
		return cachedTclDevice;
	}

	public static boolean canHandleIntent(Context context, Intent intent) {
		if (context == null) {
			return false;
		}
		PackageManager packageManager = context.getPackageManager();
		// Flags 0 do not restrict the query to default-category activities; any resolving activity
		// makes the result true.
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
		if (activities == null) {
			return false;
		}
		return activities.size() > 0;
	}

	public static String toLatin1(String text) {
		String s = null;
		try {
			// Encodes as UTF-8 and reads those bytes back as ISO-8859-1, so ASCII text is
			// unchanged and each non-ASCII character turns into two to four Latin-1 characters.
			// Both charsets are required on every Java platform, so the catch does not run; a null
			// text throws.
			s = new String(text.getBytes("UTF-8"), "ISO-8859-1");
		} catch (UnsupportedEncodingException ignored) {
		}
		return s;
	}

	public static void saveBuildHash(Context context, String buildHash, boolean disableArchProp) {
		// isTvDevice reports instant-app status: an instant app stores full or instant by
		// disableArchProp, any other install stores the given hash or "0", which matchesBuildHash
		// treats as unset.
		if (isTvDevice(context)) {
			PreferenceStore.putString(context, "build_hash", disableArchProp ? "full" : "instant");
		} else {
			PreferenceStore.putString(context, "build_hash", disableArchProp ? buildHash : "0");
		}
	}

	@SafeVarargs
	public static <T> void executeInParallel(AsyncTask<T, ?, ?> task, T... params) {
		// Runs on the shared thread pool, so such tasks run concurrently instead of on the default
		// serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	public static int getRewardedVideoCount(Context context) {
		return PreferenceStore.getInt(context, "rewarded_video", 0);
	}


	public static boolean hasEnoughRam(Context context) {
		// Remote config deviceRam is scaled by 1024 and compared with RAM in MiB: a value of 2
		// gives 2048, so a device reporting 3,000 MiB passes and one reporting 1,900 MiB does not.
		// Without an activity manager the result is false.
		long threshold = (long) ((int) FirebaseRemoteConfig.getInstance().getLong("deviceRam")
				* 1024);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		ActivityManager service = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (service != null) {
			service.getMemoryInfo(memInfo);
			// totalMem is the device's total RAM, not free RAM, divided down to MiB.
			long availableMegs = memInfo.totalMem / 1048576L;
			return availableMegs >= threshold;
		}
		return false;
	}

	public static boolean matchesBuildHash(Context context, String appId) {
		boolean hasMatch = false;

		// build_number is checked first: a value other than null or "0" matches when it equals
		// appId, and any such value matches when appId is defaultId.
		String buildNumberString = PreferenceStore.getStringOrDefault(context, "build_number", null);
		if (buildNumberString != null && !buildNumberString.equals("0")) {
			if (buildNumberString.equals(appId) || "defaultId".equals(appId)) {
				hasMatch = true;
			}
		}

		// build_hash follows the same rule, and an instant app whose stored hash is full always
		// matches. Example: no build_number, build_hash "0" and appId defaultId give false.
		if (!hasMatch) {
			String buildHashString = PreferenceStore.getStringOrDefault(context, "build_hash", null);
			if (buildHashString != null && !buildHashString.equals("0")) {
				if (buildHashString.equals(appId) || "defaultId".equals(appId)) {
					hasMatch = true;
				}
			}
			if (AppHelper.isTvDevice(context) && "full".equals(buildHashString)) {
				hasMatch = true;
			}
		}
		return hasMatch;
	}

	public static boolean matchesBuildNumber(Context context, String appId) {
		String buildNumberString = PreferenceStore.getStringOrDefault(context, "build_number", null);
		// Exact match only: unlike matchesBuildHash, defaultId gets no special case and "0" is
		// compared like any other string.
		return buildNumberString != null && buildNumberString.equals(appId);
	}

	public static boolean isAdsFree(Context context) {
		// Only matching devices qualify, and only from firstRunTime until tclAdsFreePeriodInDays
		// days later; a remote value of 7 gives a window of 604,800,000 ms.
		if (!isTclDevice()) {
			return false;
		}
		final long firstRunTime = PreferenceStore.getLong(context, "firstRunTime");
		return System.currentTimeMillis() >= firstRunTime
				&& System.currentTimeMillis() < firstRunTime + FirebaseRemoteConfig.getInstance().getLong("tclAdsFreePeriodInDays") * 24 * 60 * 60 * 1000L;
	}

	public static boolean isPromoActive() {
		// The promo flag counts only while the current time is at or before this fixed
		// epoch-millisecond cut-off.
		long discountExpirationTime = 1643874810929L;
		return promoActive && discountExpirationTime >= System.currentTimeMillis();
	}

	public static boolean isRewardedVideoAvailable(Context context) {

		long endTimestamp = PreferenceStore.getLong(context, "rewarded_video_end");
		// A stored end of 0 means no rewarded period was set.
		if (endTimestamp == 0) {
			return false;
		}
		long now = System.currentTimeMillis();
		int videoCount = getRewardedVideoCount(context);
		// The window is the 24 hours ending at endTimestamp. Inside it, access needs the watched
		// count to equal rewardedVideosCount exactly: with the end 3 hours away and a target of 3,
		// a count of 3 returns true and 2 returns false.
		boolean radiusBasedFlow = endTimestamp >= now && now >= endTimestamp - 24 * 60 * 60 * 1000L;

		if (radiusBasedFlow) {
			return videoCount == FirebaseRemoteConfig.getInstance().getLong("rewardedVideosCount");
		} else {
			// Outside the window a completed count is reset to 0, so after expiry the full set
			// must be watched again; a partial count is kept.
			if (videoCount == FirebaseRemoteConfig.getInstance().getLong("rewardedVideosCount")) {
				PreferenceStore.putInt(context, "rewarded_video", 0);
			}
			return false;
		}
	}

	public static boolean checkPlayServices(Activity activity, boolean showDownloadDialog) {
		if (activity == null) {
			return false;
		}
		if (AppHelper.disablePlayServices) {
			return false;
		}
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(activity);
		// SUCCESS returns true. A resolvable error may show the Play services dialog (request code
		// 1357, failures ignored) and returns allowUnsupportedPlayServices; any other error may
		// show a toast and returns false.
		if (result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				if (showDownloadDialog) {
					try {
						googleAPI.getErrorDialog(activity, result, 1357).show();
					} catch (Throwable e) {

					}
				}
				return AppHelper.allowUnsupportedPlayServices;
			} else {
				if (showDownloadDialog) {
					Toast.makeText(activity, R.string.play_services_required, Toast.LENGTH_LONG).show();
				}
			}
			return false;
		} else {
			return true;
		}
	}

	public static boolean isPlayServicesAvailable(Context context) {
		if (context == null) {
			return false;
		}
		if (AppHelper.disablePlayServices) {
			return false;
		}
		// Same decision as checkPlayServices, without any dialog or toast, so it needs only a
		// Context.
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(context);
		if (result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				return AppHelper.allowUnsupportedPlayServices;
			}
			return false;
		} else {
			return true;
		}
	}

	public static boolean isHandsFreeAllowed(MainActivity activity) {
		boolean allowed;
		if (activity == null) {
			return false;
		}
		if (activity.isProUser()) {
			return true;
		}
		// Pro users have returned already; with the remote flag off every free user is allowed.
		boolean handsFreeOnlyInPro = FirebaseRemoteConfig.getInstance().getBoolean("handsFreeModeOnlyInPro");

		if (handsFreeOnlyInPro) {
			// checked once: free users keep hands-free mode if the app was launched at least 5 times by then
			boolean alreadyCheckedFreeHandsFreeMode = PreferenceStore.getBooleanOrDefault(activity, "checkedFreeHandsFreeMode", false);
			// Both preferences are written on the first check, so later calls only read
			// allowFreeHandsFreeMode; a stored false stays false however many launches follow.
			if (!alreadyCheckedFreeHandsFreeMode) {
				PreferenceStore.putBoolean(activity, "checkedFreeHandsFreeMode", true);
				allowed = PreferenceStore.getInt(activity, "propertyLaunchCount", 0) >= 5;
				PreferenceStore.putBoolean(activity, "allowFreeHandsFreeMode", allowed);
			} else {
				allowed = PreferenceStore.getBooleanOrDefault(activity, "allowFreeHandsFreeMode", false);
			}
		} else {
			allowed = true;
		}

		return allowed;
	}

	public static boolean isTvDevice(Context context) {
		boolean isTv;
		if (context == null) {
			return false;
		}
		// Returns whether the app runs as an instant app; no other device property is consulted.
		isTv = InstantApps.isInstantApp(context);
		return isTv;
	}

	public static boolean isLtrLocale() {
		// 0 is the left-to-right layout direction, so right-to-left locales return false.
		return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == 0;
	}

	public static boolean isLowRamDevice(Context context) {
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		ActivityManager service = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (service != null) {
			service.getMemoryInfo(memInfo);
			// totalMem is total RAM; 1024 MiB or less counts as low, so a 1,024 MiB device is low
			// and a 1,025 MiB device is not.
			long availableMegs = memInfo.totalMem / 1048576L;
			return availableMegs <= 1024;
		}
		return false;
	}

	public static boolean isLowStorage(Context context) {
		// A null receiver only reads the current sticky storage-low broadcast; a non-null intent
		// means that broadcast is in effect, and no receiver stays registered.
		Intent filter = context.registerReceiver(null, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW));
		return filter != null;
	}

	public static boolean isGooglePlayOrder(String orderId) {
		// A prefix test only; orderId must be non-null.
		return orderId.startsWith("GPA.");
	}

	public static boolean hasWebBrowser(Context context) {
		// Asks which activities open an https link; only exported ones count, the first whose
		// package is outside the skipped prefixes returns true, and an empty list or only skipped
		// entries give false.
		Uri uri = Uri.parse("https://google.com");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
		if (activities.size() == 0) {
			return false;
		}
		for (ResolveInfo resolveInfo : activities) {
			if (resolveInfo.activityInfo != null && resolveInfo.activityInfo.exported) {
				if (resolveInfo.activityInfo.packageName.startsWith("com.mxtech.videoplayer")) {
					continue;
				}
				if (resolveInfo.activityInfo.packageName.startsWith("com.mobisystems")) {
					continue;
				}

				if (resolveInfo.activityInfo.packageName.startsWith("com.megalabs.megafon.tv")) {
					continue;
				}
				if (resolveInfo.activityInfo.packageName.startsWith("com.analiti.fastest.android")) {
					continue;
				}
				if (resolveInfo.activityInfo.packageName.startsWith("com.google.android.tv.frameworkpackagestubs")) {
					continue;
				}
				return true;
			}
		}
		return false;
	}

	public static boolean hasWebBrowserCached(Context context) {
		if (cachedHasWebBrowser == null) {
			// The first result is kept for the process; later calls ignore their context.
			cachedHasWebBrowser = hasWebBrowser(context);
		}
		return cachedHasWebBrowser;
	}

	private static void onReviewTaskComplete(ReviewManager reviewManager, Activity activity, Task<ReviewInfo> task) {
		// A failed token request ends here without notice; the task returned by launchReviewFlow
		// is not observed.
		if (task.isSuccessful()) {
			ReviewInfo reviewInfo = task.getResult();
			reviewManager.launchReviewFlow(activity, reviewInfo);
		}
	}

	public static void setOrientation(Activity activity, boolean on) {
		// on fixes the orientation and ignores the sensor; off follows the device's orientation
		// sensor.
		activity.setRequestedOrientation(on ? ActivityInfo.SCREEN_ORIENTATION_NOSENSOR :
				ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	public static boolean isInstantApp(Activity activity) {
		// Same check as isTvDevice, without its null guard.
		return InstantApps.isInstantApp(activity);
	}

	/**
	 * A store build is issued no licence: pro comes only from a verified purchase.
	 */
	public static boolean isLicenseValid() {
		return false;
	}

	public static boolean useBiddingAdUnits() {
		// Read from remote config on every call, so a config refresh changes the result at once.
		return FirebaseRemoteConfig.getInstance().getBoolean("useBiddingAdUnits");
	}

	public static boolean shouldSkipAds(MainActivity activity) {
		// Ads are skipped only inside the ads-free window computed by isAdsFree.
		return isAdsFree(activity);
	}

	/**
	 * Besides pro, a rewarded video unlocks the full content for a while.
	 */
	public static boolean isFullVersionUnlocked(MainActivity activity) {
		// Delegates to isRewardedVideoAvailable, so a call outside the reward window can reset the
		// stored video count as a side effect.
		return isRewardedVideoAvailable(activity);
	}

	/**
	 * Stores and applies the app locale again; a silent update does not restart the activity.
	 */
	public static void updateLocale(MainActivity activity, boolean silent) {
		Formats.setLocale(activity, Formats.getLocale(activity), silent);
	}

	public static void openFaq(Activity activity) {
		openPage(activity, "https://vendor.example/faq");
	}

	/**
	 * Billing needs the Play services; without them no purchase can be made.
	 */
	public static boolean isBillingSupported(Context context) {
		// Inherits isPlayServicesAvailable's rules, so a resolvable error still counts as
		// supported when allowUnsupportedPlayServices is true.
		return isPlayServicesAvailable(context);
	}
}
