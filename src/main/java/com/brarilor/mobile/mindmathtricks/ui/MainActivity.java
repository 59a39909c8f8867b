/*
 * Hosts every screen of the app in one activity: pages are fragments that switchPage swaps into
 * the content frame, picked by MenuSection id from the drawer, the toolbar, deep links and the
 * open... calls made by the pages. Navigation keeps two deques side by side: history holds page
 * ids and theoryHistory holds content or training ids. onBackPressed pops both, and both survive
 * recreation through onSaveInstanceState and restoreState. Around that core the activity drives
 * ads (banners, native ads, and interstitials that hold back the requested page until dismissal)
 * and Google sign-in. Sign-in feeds Play Games achievements, leaderboards and a saved-game
 * snapshot of the local database. It also keeps the pro state in step with the billing model,
 * switches themes and reacts to text-to-speech progress on the practice page. Many asynchronous
 * callbacks check the destroyed flag, set in onDestroy, before they touch views or fragments.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.transition.Fade;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import backup.ProgressStore;
import backup.SnapshotsHelper;
import billing.BillingViewModel;
import app.common.AppHelper;
import app.common.AppIdentity;
import app.common.BitmapLoader;
import app.common.CupLevel;
import app.common.DebugUtils;
import app.common.DisplayUtils;
import app.common.ExerciseType;
import common.GoogleClientHelper;
import app.common.MenuSection;
import app.common.NativeAdManager;
import app.common.PreferenceStore;
import app.common.ProSale;
import app.common.ResourceUtils;
import app.common.ResultCallback;
import app.common.SoundManager;
import app.common.SpeechLanguageReceiver;
import app.common.TopicSubscriber;
import app.common.TtsManager;
import app.practice.ui.AchievementsFragment;
import app.practice.ui.ComplexityConfigFragment;
import app.practice.ui.ComplexityFragment;
import app.practice.ui.ContentsFragment;
import app.practice.ui.EnduranceTimeFragment;
import app.practice.ui.FeedbackFragment;
import app.practice.ui.FirstLaunchAgeFragment;
import app.practice.ui.FirstLaunchSurveyFragment;
import app.practice.ui.MistakeResultsFragment;
import app.practice.ui.MultiplayerConfigFragment;
import app.practice.ui.MultiplayerFragment;
import app.practice.ui.MultiplayerResultsFragment;
import app.practice.ui.PracticeFragment;
import app.practice.ui.RateUsFragment;
import app.practice.ui.SpeedResultsFragment;
import app.practice.ui.TheoryFragment;
import app.practice.ui.TheoryResultFragment;
import app.practice.ui.TrainingChooserFragment;
import app.practice.ui.TrainingFragment;
import app.practice.ui.TrainingResultFragment;
import app.training.Content;
import app.training.Formula;
import app.training.TaskResult;
import multiplayer.MultiplayerManager;
import settings.ThemeConfigurationFragment;
import settings.ui.KeyboardTypeFragment;
import settings.ui.LanguageFragment;
import settings.ui.MainSettingsFragment;
import settings.ui.NotificationsFragment;
import storage.LocaleHelper;
import app.storage.Logger;
import app.storage.MindMathDatabase;
import storage.ThemeSwitcher;
import app.tasks.DatabaseLoadTask;
import app.tasks.StatsReportTask;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.util.BootReceiver;
import com.brarilor.mobile.mindmathtricks.util.IconUtils;
import com.brarilor.mobile.mindmathtricks.util.ProVersionDiscountNotificationReceiver;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.instantapps.InstantApps;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsButton;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem;
import com.mikepenz.materialdrawer.model.BaseDrawerItem;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileSettingDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Implements the preference start-screen callback so that nested preference screens of the
 * settings fragments open as separate pages in the same content frame, through
 * onPreferenceStartScreen and navigateTo.
 */
public class MainActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
    /**
     * Page used when no deep link names a valid page id; onCreate may still replace it with the
     * pricing, survey or age page before the first switch.
     */
    public static final MenuSection DEFAULT_PAGE = MenuSection.CHOOSE_TRAINING_TYPE;
    /**
     * When true, a theme reported by themeSwitcher recreates the activity at once. A manual theme
     * change sets it, and so does afterAppFullyStarted, so detections during startup only set
     * themeSwitched and are applied after startup ends.
     */
    private boolean themeChangePending;
    /**
     * Holds the content_frame view, assigned late in onCreate but before the first switch. Its
     * foreground carries the header shadow, and it is the view Play Games popups attach to.
     */
    private FrameLayout dimOverlay;
    private IconicsDrawable checkedIcon;
    private IconicsDrawable uncheckedIcon;
    private IconicsDrawable tooltipTextIcon;
    private IconicsDrawable tooltipImageIcon;
    private IconicsDrawable plusIcon;
    private IconicsDrawable bookIcon;
    private IconicsDrawable lockIcon;
    private IconicsDrawable unlockIcon;
    private IconicsDrawable starOffIcon;
    private IconicsDrawable starIcon;
    private InputMethodManager inputMethodManager;
    private View customAdView;
    /**
     * Set per page inside switchPage and read right after by updateTitleFor, which draws or
     * removes the header shadow from it.
     */
    private boolean contentShadowEnabled;
    /**
     * Decided by prepareLeavePage before each forward switch. False keeps the page being left out
     * of history, for example practice and result pages, or a theory page reopened with the
     * content it already showed.
     */
    private boolean recordHistory;
    private ProgressStore progressStore;
    private AccountHeader accountHeader;
    private FrameLayout lockOverlay;
    private Drawer drawer;
    private PrimaryDrawerItem pricingDrawerItem;
    private MenuItem lockMenuItem;
    /**
     * Page ids in visit order, oldest first; onBackPressed takes from the tail. It is saved and
     * restored as an int array in the same order.
     */
    private Deque<Integer> history;
    private PrimaryDrawerItem installDrawerItem;
    private MenuItem statsMenuItem;
    /**
     * Runs alongside history. Every THEORY id pushed into history pushes its content id here, and
     * every CHOOSE_TRAINING_TYPE push adds that page's training id, so onBackPressed can pop one
     * entry and restore what the page showed.
     */
    private Deque<Integer> theoryHistory;
    private InterstitialAd adMobInterstitialAd;
    /**
     * True while lockDrawer is in effect. onBackPressed ignores back, onDrawerOpened closes the
     * drawer again, and onPrepareOptionsMenu reapplies the lock on the practice page.
     */
    private boolean screenLocked;
    private GoogleSignInClient signInClient;
    private AdRequest adRequest;
    private Toolbar toolbar;
    private AchievementsFragment achievementsPage;
    private LinearLayout toolbarContainer;
    private TheoryFragment theoryPage;
    private IconicsButton toolbarButton;
    private ContentsFragment qualityTrainingPage;
    private IconicsImageView drawerToggle;
    private ContentsFragment learningPage;
    private AdView bannerAd;
    private TextView titleView;
    private PracticeFragment practicePage;
    private TextView subtitleView;
    private TrainingFragment questionPage;
    private SharedPreferences preferences;
    private TextView footerView;
    private SpeedResultsFragment speedResultsPage;
    private TheoryResultFragment qualityResultsPage;
    /**
     * Counts armed navigations since the last full-screen ad. shouldShowInterstitial compares it
     * with the remote delayBetweenFullScreenAdsNew value, and resetAdCounters sets it back to 0.
     */
    private int bigAdCounter;
    private FrameLayout bannerContainer;
    private TrainingResultFragment resultTrainingResultsPage;
    /**
     * Page to open once an interstitial is dismissed; -1 means none. switchPage sets it when an ad
     * is shown instead of switching, and showAfterBigAddFragment opens it and resets it.
     */
    private int pendingPageId;
    private Menu optionsMenu;
    private AboutFragment aboutPage;
    /**
     * Set at the start of onDestroy. switchPage, the ad callbacks and the dialog helpers check it
     * so nothing is changed after destruction.
     */
    private boolean destroyed;
    /**
     * Becomes true only after the Mobile Ads SDK reports its first adapter READY;
     * loadInterstitialAd does nothing until then.
     */
    private boolean adsInitialized;
    private MainSettingsFragment settingsPage;
    /**
     * True when onCreate received saved state; onSignedIn then skips the StatsReportTask run so
     * recreation does not report statistics again.
     */
    private boolean stateRestored;
    /**
     * Prevents overlapping interstitial loads. It is cleared on a failed load, a finished load, a
     * dismissal, a show failure and when loading throws.
     */
    private boolean interstitialLoading;
    private RateUsFragment ratePage;
    private boolean firstLaunchPending;
    private FeedbackFragment helpPage;
    private EnduranceTimeFragment enduranceConfigPage;
    private BillingViewModel discountState;
    private MultiplayerConfigFragment multiplayerConfigPage;
    /**
     * Set when startup opened the buy-pro or pricing page, by deep link or by launch rules.
     * onCreate passes it to observeDiscount as the silent flag of the Play services check, and it
     * is cleared when a pro or pricing page is left.
     */
    private boolean proPending;
    private MultiplayerFragment multiplayerGamePage;
    /**
     * True when startup already sent the user to a chosen page (deep link, pricing, survey or
     * age). afterAppFullyStarted then skips the cross-promotion dialog and clears the flag.
     */
    private boolean startupChecked;
    private MultiplayerResultsFragment multiplayerResultsPage;
    private NotificationsFragment notificationsSettingsPage;
    private TrainingChooserFragment trainingTypePage;
    private LanguageFragment languageSettingsPage;
    private MistakeResultsFragment mistakesResultsPage;
    private FirstLaunchAgeFragment agePage;
    private RelativeLayout loadingLayout;
    private FirstLaunchSurveyFragment surveyPage;
    private FrameLayout progressFrame;
    private SurveyPricingFragment pricingPage;
    private MenuItem selectAllMenuItem;
    private MenuItem theoryModeMenuItem;
    private TtsManager speechHelper;
    private SpeechLanguageReceiver sttHelper;
    private MenuItem bookMenuItem;
    private Fragment currentFragment;
    private FrameLayout adFrame;
    /**
     * The page now shown. switchPage compares against it to ignore repeat selections, and the
     * menu, the toolbar button and the speech listener read it to decide what to do.
     */
    private MenuSection currentPage;
    private boolean splitLayout;
    /**
     * True after restoration, while the fragment manager already shows the restored fragment.
     * switchPage skips its own transaction while it is set, unless forced, and clears it after
     * every switch.
     */
    private boolean pageChanged;
    private AlertDialog alertDialog;
    private boolean drawerLearned;
    private MenuItem addTranslationMenuItem;
    private ThemeSwitcher themeSwitcher;
    /**
     * Set when themeSwitcher reported a theme; afterAppFullyStarted recreates the activity if this
     * happened during startup.
     */
    private boolean themeSwitched;
    /**
     * Local sign-in flag used for the account header and saved state. isSignedIn asks GoogleSignIn
     * for the last account instead, so the two can differ while a sign-in is still running.
     */
    private boolean signedIn = false;
    private int userGender = 1000;
    private String pendingError = null;
    /**
     * Cached answer of isProUser; null means not yet computed. activatePro, deactivatePro and
     * restoreState write it directly.
     */
    private Boolean adsStatus = null;
    /**
     * Armed through setInterstitialPending. shouldShowInterstitial returns false at once unless it
     * is set or the call comes from a play page; falling short of the counter disarms it again.
     */
    private boolean interstitialPending = false;
    private boolean playServicesAvailable = false;
    /**
     * Counts consecutive back steps taken through history. Back walks history only while it is
     * below 3, and a recorded forward switch sets it to 0 again.
     */
    private int historyIndex = 0;
    protected Integer[] contentIds = {3, 31, 9, 35, 58, 40, 13, 66, 45, 16};
    private boolean nativeAdLoaded = false;
    /**
     * Keeps getDatabase from posting more error dialogs once showErrorDialog has shown one;
     * cleared by exitApp and refreshAndRestart.
     */
    private boolean dbErrorShown = false;
    private GoogleClientHelper googleClientHelper = new GoogleClientHelper();
    private boolean adFrameShown = false;
    private boolean bannerLoaded = false;
    private boolean interstitialShown = false;
    private boolean remoteConfigFetched = false;
    private boolean onboardingShown = false;
    private boolean remoteConfigRestored = false;
    private boolean interstitialPreloadingDone = false;
    private boolean bannerFailedLoad = false;
    private boolean adFrameFresh = false;
    /**
     * -1 until getFirstAdNetwork reads firstAdNetworkNew from remote config; the value then stays
     * for the life of the activity. The values 1, 2 and 10 each choose an order of ad sources.
     */
    private int firstAdNetwork = -1;
    private boolean leaderboardPending = false;
    private boolean wearLinked = false;
    private boolean interstitialOnPause = false;
    private boolean customAdLoaded = false;
    /**
     * Null until onSignedIn creates it, and null again after signOut completes; saveSnapshot and
     * loadSnapshot do nothing while it is null.
     */
    private SnapshotsClient snapshotsClient = null;
    private String snapshotName = "savedProgress";
    /**
     * Cache for getPlatformSdkLevel, filled from PreferenceStore.getUserAge. 0 means not read yet,
     * so a stored 0 is read again on every call.
     */
    private int platformSdkCache = 0;

    private void placeholderInit() {
    }

    private boolean isAdFallbackAvailable() {
        return false;
    }

    /**
     * Starts a sign-in whose silent failure falls through to the interactive sign-in screen,
     * because signOutOnFailure is passed as false. silent false also shows the progress frame
     * while waiting.
     */
    private void signInSilently(boolean silent) {
        startSignIn(silent, false);
    }

    /**
     * silentSignIn may already be complete, and then its result is handled right away. Otherwise
     * the progress frame is shown unless silent, and onSilentSignInComplete handles the outcome
     * once the task finishes.
     */
    private void startSignIn(boolean silent, boolean signOutOnFailure) {
        Task<GoogleSignInAccount> task = getSignInClient().silentSignIn();
        if (task.isSuccessful()) {
            handleSignInResult(task);
        } else {
            if (!silent) {
                setProgressVisible(true);
            }
            task.addOnCompleteListener(result -> onSilentSignInComplete(signOutOnFailure, result));
        }
    }

    private void handleException(Exception exception, String message) {
        if (exception instanceof ApiException) {
            ((ApiException) exception).getStatusCode();
        }
        exception.getLocalizedMessage();
    }

    /**
     * Handles an immediately successful silent sign-in as well as the sign-in screen result from
     * onActivityResult. getResult rethrows a failure as ApiException, and its status code goes to
     * handlePlayServicesError with request code 0 before the user is marked signed out.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            task.getResult(ApiException.class);
            setSignedIn(true);
            onSignedIn();
        } catch (ApiException e) {
            Log.w("GoogleSignIn", "signInResult:failed code=" + e.getStatusCode());
            handlePlayServicesError(e.getStatusCode(), 0);
            setSignedIn(false);
        }
    }

    /**
     * Parses the cloud snapshot bytes into progressStore, builds a second store from the local
     * database, and merges both into the database. It runs on every successful snapshot load after
     * sign-in, and it fails with IOException when the contents cannot be read.
     */
    private void readSnapshot(Snapshot snapshot) throws IOException {
        progressStore = new ProgressStore(snapshot.getSnapshotContents().readFully());
        ProgressStore localProgress = new ProgressStore(getDatabase());
        progressStore.merge(getDatabase(), localProgress);
    }

    /**
     * Clears the database error flag and finishes the activity; used by the exit dialog, the
     * database error dialog and a failed license check.
     */
    private void exitApp() {
        dbErrorShown = false;
        finish();
    }

    /**
     * Applies a fixed set of system UI visibility flags to the decor view. The visibility listener
     * and onWindowFocusChanged call it again whenever the bars could have come back.
     */
    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(5380);
    }

    /**
     * permanentlyDenied picks the snackbar action. When true it opens the app's settings page,
     * because the system no longer shows the prompt. When false it asks again with request code
     * 14, which onRequestPermissionsResult handles.
     */
    private void showMicPermissionSnackbar(boolean permanentlyDenied) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_coordinator), getString(R.string.mic_permission_needed), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.permission_action), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (permanentlyDenied) {
                    AppHelper.openAppSettings(MainActivity.this);
                } else {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{"android.permission.RECORD_AUDIO"}, 14);
                }
            }
        }).setActionTextColor(getResources().getColor(R.color.snackbar_text_color));
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(getResources().getColor(R.color.snackbar_text_color));
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.snackbar_background));
        snackbar.show();
    }

    /**
     * Draws the header shadow over the content frame by setting the frame's foreground; null
     * removes it. updateTitleFor calls it on every switch.
     */
    private void setContentForeground(boolean showShadow) {
        if (showShadow) {
            dimOverlay.setForeground(getResources().getDrawable(R.drawable.header_shadow));
        } else {
            dimOverlay.setForeground(null);
        }
    }

    /**
     * Increments all four math achievements by the same number of steps; unlockAchievement skips
     * each one when no account is signed in.
     */
    private void unlockMathAchievements(int steps) {
        unlockAchievement(R.string.achievement_math_1, steps);
        unlockAchievement(R.string.achievement_math_2, steps);
        unlockAchievement(R.string.achievement_math_3, steps);
        unlockAchievement(R.string.achievement_math_4, steps);
    }

    /**
     * Rebuilds the drawer's account header from the signedIn flag. When signed in, the
     * switch-account entry (2001) and the sign-out entry (2010) are added at once. Once the player
     * and avatar load, the header is cleared and rebuilt with an email profile followed by the
     * same two entries. When signed out, only a sign-in profile (2000) appears, and only if Play
     * services exist. onProfileChanged in onCreate dispatches on these identifiers.
     */
    private void updateAccountHeader() {
        if (signedIn) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            if (account != null) {
                Games.getPlayersClient(this, account).getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> playerTask) {
                        if (playerTask.isSuccessful()) {
                            Player player = playerTask.getResult();
                            if (player != null) {
                                ImageManager.create(MainActivity.this).loadImage(new ImageManager.OnImageLoadedListener() {
                                    @Override
                                    public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
                                        accountHeader.clear();
                                        if (drawable != null) {
                                            accountHeader.addProfile(new ProfileDrawerItem().withName("").withEmail(account.getEmail()).withIcon(drawable), 0);
                                        } else {
                                            accountHeader.addProfile(new ProfileDrawerItem().withName("").withEmail(account.getEmail()), 0);
                                        }
                                        accountHeader.addProfile((IProfile) new ProfileSettingDrawerItem()
                                                .withIcon(CommunityMaterial.Icon.cmd_account_switch)
                                                .withName(getResources().getString(R.string.switch_account)).withIdentifier(2001L),
                                                accountHeader.getProfiles().size());
                                        accountHeader.addProfile((IProfile) new ProfileSettingDrawerItem().withIcon(CommunityMaterial.Icon2.cmd_logout)
                                                .withName(getResources().getString(R.string.sign_out)).withIdentifier(2010L),
                                                accountHeader.getProfiles().size());
                                    }
                                }, player.getIconImageUri());
                            }
                        }
                    }
                });
            }
            accountHeader.addProfile((IProfile) new ProfileSettingDrawerItem().withIcon(CommunityMaterial.Icon.cmd_account_switch)
                    .withName(getResources().getString(R.string.switch_account)).withIdentifier(2001L), accountHeader.getProfiles().size());
            accountHeader.addProfile((IProfile) new ProfileSettingDrawerItem().withIcon(CommunityMaterial.Icon2.cmd_logout)
                    .withName(getResources().getString(R.string.sign_out)).withIdentifier(2010L), accountHeader.getProfiles().size());
        } else {
            accountHeader.clear();
            if (playServicesAvailable) {
                Drawable drawable = getResources().getDrawable(R.drawable.user);
                accountHeader.addProfile((IProfile) new ProfileDrawerItem().withIcon(drawable).withName("")
                        .withEmail(getResources().getString(R.string.sign_in)).withIdentifier(2000L), 0);
            }
        }
        // Closes the profile selection list if it is open, so the rebuilt header starts collapsed.
        if (accountHeader.isSelectionListShown()) {
            accountHeader.toggleSelectionList(getApplicationContext());
        }
    }

    /**
     * Shows a long toast with Google's error text for any code other than the two noted below;
     * those two produce no message.
     */
    private void showPlayServicesError(int errorCode) {
        // 12501: sign-in cancelled by the user, 4: sign-in required
        if (errorCode != 12501 && 4 != errorCode) {
            String message = getResources().getString(R.string.play_services_error,
                    GoogleApiAvailability.getInstance().getErrorString(errorCode));
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The adaptive banner needs the screen width in dp, which is pixels divided by density. For
     * example, 1080 px at density 3.0 gives 360 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density));
    }

    /**
     * Increments all four streak achievements by the same step count; like the math group, nothing
     * is sent while signed out.
     */
    private void unlockStreakAchievements(int steps) {
        unlockAchievement(R.string.achievement_streak_1, steps);
        unlockAchievement(R.string.achievement_streak_2, steps);
        unlockAchievement(R.string.achievement_streak_3, steps);
        unlockAchievement(R.string.achievement_streak_4, steps);
    }

    /**
     * Requests a banner only when the view exists, no load is running and no loaded banner is
     * held. The listener clears bannerLoaded after a failure or a click, which allows the next
     * refresh to request again. Exceptions from loadAd are dropped.
     */
    private void requestBannerAd() {
        BaseAdView view = bannerAd;
        if (view != null && !view.isLoading() && !bannerLoaded) {
            try {
                Log.d("ads", "Banner - Admob - Requested");
                bannerAd.loadAd(getAdRequest());
            } catch (Exception x) {
            }
        }
    }

    /**
     * Moves customAdView into the ad frame and hides the banner when a custom ad is loaded. It
     * returns false otherwise, so showBannerAds can try the next source.
     */
    private boolean showCustomAd() {
        if (customAdLoaded) {
            hideBanner();
            adFrame.removeAllViews();
            adFrame.addView(customAdView);
            adFrame.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Loads at most one interstitial into adMobInterstitialAd. It is skipped after destruction,
     * before the SDK is ready, while an ad is already held or loading, and for pro users.
     * AppHelper decides between the bidding unit id and the regular one.
     */
    private void loadInterstitialAd() {
        if (!destroyed && adsInitialized && adMobInterstitialAd == null && !isProUser() && !interstitialLoading) {
            try {
                interstitialLoading = true;
                InterstitialAd.load(this, AppHelper.useBiddingAdUnits() ? getString(R.string.bidding_interstitial_ad_unit_id) : getString(R.string.interstitial_ad_unit_id),
                        new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("GoogleGamesSnapshot", loadAdError.toString());
                        adMobInterstitialAd = null;
                        interstitialLoading = false;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        adMobInterstitialAd = interstitialAd;
                        Log.i("GoogleGamesSnapshot", "onAdLoaded");
                        // Registers the show callbacks before showInterstitial can display the ad.
                        // The ad is cleared on dismissal and on show failure, so each loaded ad is
                        // shown at most once.
                        adMobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                logEventWithFlag("Interstitial - Admob - Clicked", true);
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("GoogleGamesSnapshot", "Ad dismissed fullscreen content.");
                                // Clearing the reference lets the next loadInterstitialAd call
                                // fetch a fresh ad.
                                adMobInterstitialAd = null;
                                interstitialLoading = false;
                                if (!destroyed) {
                                    // Opens the page that switchPage held in pendingPageId while
                                    // the ad covered the screen.
                                    scheduleAfterAdRefresh();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.e("GoogleGamesSnapshot", "Ad failed to show fullscreen content.");
                                adMobInterstitialAd = null;
                                interstitialLoading = false;
                            }

                            @Override
                            public void onAdImpression() {
                                Log.d("GoogleGamesSnapshot", "Ad recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("GoogleGamesSnapshot", "Ad showed fullscreen content.");
                            }
                        });
                        interstitialLoading = false;
                    }
                });
            } catch (Exception x) {
                adMobInterstitialAd = null;
                interstitialLoading = false;
            }
        }
    }

    /**
     * Called from refreshAds on every page switch for non-pro users; the secondary banner hook
     * does nothing.
     */
    private void refreshBannerAds() {
        requestBannerAd();
        requestSecondaryBanner();
    }

    /**
     * Looked up lazily by its service name and kept for later hideKeyboard calls.
     */
    private void ensureInputMethodManager() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService("input_method");
        }
    }

    private void requestSecondaryBanner() {
    }

    /**
     * Creates the switcher with a listener that stores the detected theme under isDarkTheme, which
     * the next onCreate reads before setTheme. The listener recreates the activity only while
     * themeChangePending is set; otherwise it only records themeSwitched for afterAppFullyStarted.
     */
    private void initThemeSwitcher(boolean isDarkTheme) {
        (themeSwitcher = new ThemeSwitcher(this)).setListener(new ThemeSwitcher.ThemeListener() {
            @Override
            public void onThemeDetected(boolean dark) {
                PreferenceStore.putBoolean(MainActivity.this, "isDarkTheme", dark);
                if (dark) {
                    logEvent("Theme - Dark - Auto");
                } else {
                    logEvent("Theme - Light - Auto");
                }
                themeSwitched = true;
                if (themeChangePending) {
                    recreate();
                }
            }
        });
        // Passes isManual false, so this first apply does not set themeChangePending and cannot
        // recreate the activity during startup.
        updateThemeSwitch(false, isDarkTheme);
    }

    private void loadSecondaryInterstitial() {
    }

    /**
     * Has to run before the drawer is built, because drawerBuilder.withToolbar needs the toolbar
     * found here. In TV mode the plain toolbar is hidden, and the custom container with its single
     * toolbarButton stands in for the options menu; otherwise the container is hidden.
     */
    private void setupToolbarAndViews() {
        toolbarContainer = findViewById(R.id.tv_toolbar);
        (toolbarButton = findViewById(R.id.tv_toolbar_button)).setVisibility(View.GONE);
        toolbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's role depends on the page. On endurance, result-training and
                // multiplayer pages it submits the content selection. On practice it shows the
                // formula hint. On theory it flips between image and text mode and logs the
                // choice. On language settings it opens the help page to add a translation.
                if (MenuSection.ENDURANCE_TRAINING != currentPage && MenuSection.RESULT_TRAINING != currentPage
                        && MenuSection.MULTIPLAYER != currentPage) {
                    if (MenuSection.PRACTICE == currentPage) {
                        getPracticePage().showFormulaHint();
                    } else if (MenuSection.THEORY == currentPage) {
                        boolean imageMode = !getTheoryPage().getImageMode();
                        getTheoryPage().setImageMode(imageMode);
                        updateTheoryToggleIcon();
                        logEvent(new StringBuilder().append("Theory - ").append(getTheoryPage().getContentId())
                                .append(" - ").append(imageMode ? "Image Mode" : "Text Mode").toString());
                    } else if (MenuSection.LANGUAGE_SETTINGS == currentPage) {
                        logEventWithFlag("Add Translation", false);
                        navigateTo(MenuSection.HELP_US.getId());
                    }
                } else {
                    getQualityTrainingPage().submitSelection();
                }
            }
        });
        (drawerToggle = findViewById(R.id.drawer_toggle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawer.isDrawerOpen()) {
                    drawer.closeDrawer();
                } else {
                    drawer.openDrawer();
                }
            }
        });
        titleView = findViewById(R.id.tv_title);
        subtitleView = findViewById(R.id.tv_subtitle);
        footerView = findViewById(R.id.tv_footer);
        // Failures of setSupportActionBar are dropped; getSupportActionBar may then be null, and
        // later callers check for that.
        Toolbar toolbarView = toolbar = findViewById(R.id.toolbar);
        try {
            setSupportActionBar(toolbarView);
        } catch (Throwable x) {
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0.0F);
        }
        if (AppHelper.isTvMode) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbarContainer.setVisibility(View.GONE);
        }
    }

    private void refreshFacebookConfig() {
        FirebaseRemoteConfig.getInstance().getBoolean("facebookNativeDisabled");
    }

    private void fetchFacebookConfig() {
        FirebaseRemoteConfig.getInstance().getBoolean("facebookNativeDisabled");
    }

    /**
     * Keeps array order, so a deque saved through toIntArray comes back oldest first, as
     * onBackPressed expects.
     */
    private Deque<Integer> toDeque(int[] array) {
        Deque<Integer> deque = new ArrayDeque<>(array.length);
        for (int i : array) {
            deque.add(i);
        }
        return deque;
    }

    /**
     * Reuses the fragment the manager holds under this page's tag, for example after recreation,
     * and creates one otherwise. Unlike most page getters it keeps no field, so every miss makes a
     * new instance.
     */
    private KeyboardTypeFragment getKeyboardSettings() {
        KeyboardTypeFragment page = (KeyboardTypeFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.KEYBOARD_SETTINGS.getTag());
        return page == null ? new KeyboardTypeFragment() : page;
    }

    /**
     * Stores isDefaultProfile as the inverse of the flag. onStart tries a silent sign-in only when
     * it is false, that is, when the last known state was signed in. The method also rebuilds the
     * account header and hides the progress frame.
     */
    private void setSignedIn(boolean isSignedIn) {
        signedIn = isSignedIn;
        PreferenceStore.putBoolean(this, "isDefaultProfile", !isSignedIn);
        updateAccountHeader();
        setProgressVisible(false);
    }

    /**
     * Lazy getter: the field first, then the fragment manager by tag for a restored fragment, then
     * a new instance. The result is cached, so arguments set by onPreferenceStartScreen stay on
     * the instance that switchPage shows.
     */
    private LanguageFragment getLanguageSettings() {
        if (languageSettingsPage == null && (languageSettingsPage = (LanguageFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.LANGUAGE_SETTINGS.getTag())) == null) {
            languageSettingsPage = new LanguageFragment();
        }
        return languageSettingsPage;
    }

    /**
     * On failure, signOutOnFailure true (the onStart path) only records signed-out. False opens
     * the interactive sign-in screen with request code 0, and onActivityResult passes its result
     * to handleSignInResult.
     */
    private void onSilentSignInComplete(boolean signOutOnFailure, Task<GoogleSignInAccount> task) {
        try {
            task.getResult(ApiException.class);
            setSignedIn(true);
            onSignedIn();
        } catch (ApiException e) {
            if (!signOutOnFailure) {
                startActivityForResult(getSignInClient().getSignInIntent(), 0);
            } else {
                setSignedIn(false);
            }
        }
    }

    /**
     * Logs which package installed the app, once per fresh start with the database load.
     */
    private void logInstallerPackage() {
        logEvent("Installer Package - " + getPackageManager().getInstallerPackageName(getPackageName()) + " Version - 4.6.8");
    }

    /**
     * On TV, focuses the dialog's positive button (-1 is DialogInterface.BUTTON_POSITIVE) so the
     * remote lands on it first.
     */
    private static void focusPositiveButton(AlertDialog dialog, DialogInterface dialogInterface) {
        if (AppHelper.isTvMode) {
            dialog.getButton(-1).requestFocus();
        }
    }

    /**
     * Waits for any earlier close of the same snapshot to finish before opening it again, then
     * opens it through SnapshotsHelper with create set to true. Failures of either step only go to
     * handleException. The returned task still fails, and each caller decides what that means.
     */
    private Task<SnapshotsClient.DataOrConflict<Snapshot>> openSnapshot() {
        return SnapshotsHelper.getInstance().waitForClosed(snapshotName).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                handleException(e, "There was a problem waiting for the file to close!");
            }
        }).continueWithTask(new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
            @Override
            public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(Task<Result> task) {
                return SnapshotsHelper.getInstance().open(snapshotsClient, snapshotName, true, 3)
                        .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        handleException(e, "Error while open file");
                    }
                });
            }
        });
    }

    /**
     * On TV, focuses the negative button (-2 is DialogInterface.BUTTON_NEGATIVE), so a stray click
     * of the remote does not confirm exit.
     */
    private static void focusNegativeButton(AlertDialog dialog, DialogInterface dialogInterface) {
        if (AppHelper.isTvMode) {
            dialog.getButton(-2).requestFocus();
        }
    }

    /**
     * onActivityResult checks request code 9264, together with 9265, for the result code that
     * saves progress and signs in again.
     */
    private void startAchievementsActivity(Intent intent) {
        startActivityForResult(intent, 9264);
        logEvent("Play Leaderboards");
        trackScreen("Leaderboards");
    }

    /**
     * Replaces the snapshot contents with the whole local database serialized by ProgressStore. It
     * sets the logo as cover and the current time as description, then commits and closes. The
     * snapshot must come from openSnapshot.
     */
    private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot) {
        snapshot.getSnapshotContents().writeBytes(new ProgressStore(getDatabase()).toBytes());
        SnapshotMetadataChange change = new SnapshotMetadataChange.Builder()
                .setCoverImage(BitmapFactory.decodeResource(getResources(), R.drawable.logo))
                .setDescription(Calendar.getInstance().getTime().toString()).build();
        return SnapshotsHelper.getInstance().commitAndClose(snapshotsClient, snapshot, change);
    }

    /**
     * Request code 9265 shares the handling of 9264 in onActivityResult.
     */
    private void startLeaderboardsActivity(Intent intent) {
        startActivityForResult(intent, 9265);
        logEvent("Play Leaderboards");
        trackScreen("Leaderboards");
    }

    /**
     * Cached like getLanguageSettings, so the PREFERENCE_ROOT arguments set in
     * onPreferenceStartScreen reach the shown instance.
     */
    private NotificationsFragment getNotificationsSettings() {
        if (notificationsSettingsPage == null && (notificationsSettingsPage = (NotificationsFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.NOTIFICATIONS_SETTINGS.getTag())) == null) {
            notificationsSettingsPage = new NotificationsFragment();
        }
        return notificationsSettingsPage;
    }

    /**
     * Uses the server step counts of streak_3 and math_3 as the progress already recorded, and
     * increments each whole group by the gap. For example, streakScore 12 against 9 server steps
     * increments all four streak achievements by 3. If the server is ahead or equal, nothing is
     * sent. The buffer is released only after the two values were copied out.
     */
    private void onAchievementsLoaded(int streakScore, int mathScore, Task<AnnotatedData<AchievementBuffer>> task) {
        if (!task.isSuccessful()) {
            return;
        }
        AchievementBuffer buffer = task.getResult().get();
        if (buffer == null) {
            return;
        }
        int count = buffer.getCount();
        int streakSteps = 0;
        int mathSteps = 0;
        for (int i = 0; i < count; i++) {
            Achievement achievement = buffer.get(i);
            String achievementId = achievement.getAchievementId();
            if (achievementId.equals(getString(R.string.achievement_streak_3))) {
                streakSteps = achievement.getCurrentSteps();
            }
            if (achievementId.equals(getString(R.string.achievement_math_3))) {
                mathSteps = achievement.getCurrentSteps();
            }
        }
        buffer.release();
        if (streakSteps < streakScore) {
            unlockStreakAchievements(streakScore - streakSteps);
        }
        if (mathSteps < mathScore) {
            unlockMathAchievements(mathScore - mathSteps);
        }
    }

    /**
     * Checks Play services without showing a dialog; the result gates sign-in, the sign-in
     * profile, billing and pricing pages.
     */
    private void detectPlayServices() {
        playServicesAvailable = AppHelper.checkPlayServices(this, false);
    }

    /**
     * Reconciles one leaderboard with local data in both directions: a higher server score is
     * copied into local storage, and a higher local score is submitted. For example, local 40
     * against server 55 on the total-stars board sets the statistic stars to 55. A missing server
     * score counts as 0, so any positive local score is submitted.
     */
    private void onLeaderboardLoaded(int leaderboardId, int score, Task<AnnotatedData<LeaderboardScore>> task) {
        if (!task.isSuccessful()) {
            return;
        }
        Logger.log("Board - " + getString(leaderboardId));
        LeaderboardScore scoreResult = task.getResult().get();
        long numericScore;
        if (scoreResult == null) {
            numericScore = 0L;
        } else {
            numericScore = scoreResult.getRawScore();
        }
        long localScore = score;
        if (localScore < numericScore) {
            if (leaderboardId == R.string.leaderboard_wear_stars) {
                // The wear board's value is kept in the wearDeviceId preference, which
                // getWearDeviceId returns.
                preferences.edit().putInt("wearDeviceId", (int) numericScore).apply();
            } else if (leaderboardId == R.string.leaderboard_brain_storm_stars) {
                if (getDatabase() != null) {
                    getDatabase().updateStatistic("bsstars", (int) numericScore);
                }
            } else if (leaderboardId == R.string.leaderboard_total_stars) {
                if (getDatabase() != null) {
                    getDatabase().updateStatistic("stars", (int) numericScore);
                }
            } else if (leaderboardId == R.string.leaderboard_match_wins && getDatabase() != null) {
                getDatabase().updateStatistic("mrw", (int) numericScore);
            }
        } else if (localScore > numericScore) {
            incrementLeaderboard(leaderboardId, score);
        }
    }

    /**
     * Whenever the reported visibility has bit 4 clear, the whole flag set is applied again, so
     * bars the user reveals are hidden once more.
     */
    private void setUiVisibilityListener() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & 4) == 0) {
                    hideSystemUi();
                }
            }
        });
    }

    /**
     * Requests a window feature and sets fade enter and exit transitions that may overlap. Window
     * features must be requested before content is set, which is why onCreate calls this before
     * setContentView.
     */
    private void configureWindowTransitions() {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(ResourceUtils.resolveThemeColor(this, R.attr.colorStatusBar));
            getWindow().requestFeature(12);
            getWindow().setAllowEnterTransitionOverlap(true);
            getWindow().setAllowReturnTransitionOverlap(true);
            getWindow().setEnterTransition(new Fade());
            getWindow().setExitTransition(new Fade());
        }
    }

    /**
     * Applies the app locale again when DisplayUtils reports that it is not applied yet.
     */
    private void ensureStartupChecks() {
        if (!DisplayUtils.isLocaleApplied()) {
            AppHelper.updateLocale(this, true);
        }
    }

    /**
     * Returns true, after activating pro, when pro is forced, when the install id equals one fixed
     * value, or when the license is valid. observeDiscount then skips billing setup entirely.
     */
    private boolean activateLicenseIfValid() {
        if (!AppHelper.forcePro && !"dDB6v8JvROi_ke8rB6_U1C".equals(getInstallId()) && !AppHelper.isLicenseValid()) {
            return false;
        }
        activatePro();
        return true;
    }

    /**
     * Posted to the main looper, so showAfterBigAddFragment runs after the ad callback has
     * returned and on the UI thread.
     */
    private void scheduleAfterAdRefresh() {
        if (!destroyed) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showAfterBigAddFragment();
                }
            });
        }
    }

    /**
     * Shows the banner container only once a banner has loaded, and hides the ad frame first so
     * only one ad area is visible.
     */
    private boolean showBannerFallback() {
        BaseAdView view = bannerAd;
        if (view != null && !view.isLoading() && bannerLoaded) {
            hideAdFrame();
            bannerContainer.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Same lazy field, tag, new-instance lookup as the other cached page getters.
     */
    private MainSettingsFragment getSettingsPage() {
        if (settingsPage == null && (settingsPage = (MainSettingsFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.SETTINGS.getTag())) == null) {
            settingsPage = new MainSettingsFragment();
        }
        return settingsPage;
    }

    /**
     * Clears the ad counters first, so the deferred switch cannot trigger another interstitial,
     * since switchPage's check then sees no armed ad. It then opens pendingPageId and resets it to
     * -1.
     */
    private void showAfterBigAddFragment() {
        resetAdCounters();
        Logger.log(String.valueOf(getClass()) + " showAfterBigAddFragment: start");
        if (destroyed) {
            Logger.log(String.valueOf(getClass()) + " showAfterBigAddFragment: destroyed");
            return;
        }
        int pageId = this.pendingPageId;
        if (pageId != -1) {
            navigateToPage(pageId, false, false);
            this.pendingPageId = -1;
        }
    }

    /**
     * Created only once the ads SDK is ready and outside TV mode. The listener keeps bannerLoaded
     * current: true after a load, false after a failure or a click, so the next refresh requests a
     * new banner.
     */
    private void createBannerAd() {
        bannerAd = new AdView(this);
        bannerContainer = findViewById(R.id.banner_container);
        bannerAd.setAdUnitId(AppHelper.useBiddingAdUnits() ? getString(R.string.bidding_banner_ad_unit_id) : getString(R.string.banner_ad_unit_id));
        bannerContainer.addView(bannerAd);
        bannerAd.setAdSize(getAdSize());
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d("ads", "Banner - Admob - Failed - " + loadAdError.getCode());
                bannerLoaded = false;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("ads", "Banner - Admob - Loaded");
                bannerLoaded = true;
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                bannerLoaded = false;
                logEventWithFlag("Banner - Admob - Clicked", true);
            }
        });
    }

    /**
     * Chooses per page, through MenuSection.shouldShowBanner, whether a banner area is shown or
     * every ad area is hidden; pro users always get the hidden branch.
     */
    private void maybeShowAd(MenuSection page) {
        if (page.shouldShowBanner(NativeAdManager.hasAds(), getResources()) && !isProUser()) {
            showBannerAds();
        } else {
            hideAds();
        }
    }

    private void initFacebookSdk() {
    }

    /**
     * Tries the ad sources in the order that firstAdNetwork selects (1, 2 or 10) and stops at the
     * first that shows. Any other value shows nothing. showFacebookBanner always returns false, so
     * order 2 starts in effect with the AdMob banner.
     */
    private boolean showBannerAds() {
        int firstNetwork = getFirstAdNetwork();
        boolean shown = false;
        if (firstNetwork == 1) {
            shown = showBannerFallback() || showFacebookBanner() || showCustomAd();
        } else if (firstNetwork == 2) {
            shown = showFacebookBanner() || showBannerFallback() || showCustomAd();
        } else if (firstNetwork == 10) {
            shown = showCustomAd() || showBannerFallback() || showFacebookBanner();
        }
        if (DebugUtils.isEnabled(this)) {
            logEvent("Ad - Banner - " + shown + " - " + Locale.getDefault().getCountry());
        }
        return shown;
    }

    private void initFacebookAudience() {
    }

    /**
     * No field, like getKeyboardSettings: a miss creates a fresh fragment each time.
     */
    private ThemeConfigurationFragment getThemeConfiguration() {
        ThemeConfigurationFragment page = (ThemeConfigurationFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.THEME_CONFIGURATION.getTag());
        return page == null ? new ThemeConfigurationFragment() : page;
    }

    private void initFacebookPlacements() {
    }

    private void initFacebookNative() {
    }

    private void initFacebookInterstitial() {
    }

    /**
     * Errors the user cannot resolve, other than code 6, mark the user signed out and show a
     * toast. Resolvable errors and code 6 open Google's error dialog with the given request code
     * while the activity is alive, and cancelling that dialog marks the user signed out. Failures
     * to show the dialog are dropped.
     */
    private void handlePlayServicesError(int errorCode, int requestCode) {
        if (!GoogleApiAvailability.getInstance().isUserResolvableError(errorCode) && errorCode != 6) {
            setSignedIn(false);
            showPlayServicesError(errorCode);
        } else if (!this.destroyed && !isFinishing()) {
            try {
                GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, requestCode,
                        new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        setSignedIn(false);
                    }
                }).show();
            } catch (Throwable x) {
            }
        }
    }

    /**
     * Starts native ad loading only for non-pro users; called once the SDK reports ready.
     */
    private void initAdsIfNeeded() {
        if (!isProUser()) {
            NativeAdManager.init(this);
        }
    }

    private boolean showFacebookBanner() {
        return false;
    }

    public int getUserGender() {
        return userGender;
    }

    /**
     * Prepares the question page with the mode and content before switching. QUESTION may reopen
     * itself, so this also works when it is already shown.
     */
    public void openQuestion(ExerciseType mode, Content content) {
        getQuestionPage().setupResultsPractice(mode, content);
        navigateTo(MenuSection.QUESTION.getId());
    }

    public void openResultDetail(ExerciseType mode, Content content) {
        openQuestion(mode, content);
    }

    public int getWearDeviceId() {
        return preferences.getInt("wearDeviceId", -1);
    }

    /**
     * Fills the speed results page, with the content fetched again from the database by id, before
     * navigating there.
     */
    public void openSpeedTrainingResults(List<TaskResult> taskResults, CupLevel cupLevel, int time, ExerciseType mode,
                                         int contentId) {
        getSpeedResultsPage().setResults(cupLevel, time);
        getSpeedResultsPage().setTaskResults(taskResults);
        getSpeedResultsPage().setupResultsPractice(mode, getDatabase().getContent(contentId));
        navigateTo(MenuSection.SPEED_TRAINING_RESULTS.getId());
    }

    /**
     * Forward navigation that records history; the usual entry point for pages and drawer items.
     */
    public void navigateTo(int pageId) {
        openPage(pageId, false);
    }

    public void openTheory(int contentId, int fragmentId) {
        openTheoryPage(contentId, fragmentId, true);
    }

    /**
     * noHistory true keeps the page being left out of history; back navigation uses this form.
     */
    public void openPage(int pageId, boolean noHistory) {
        navigateToPage(pageId, noHistory, false);
    }

    public void openPage(int pageId) {
        navigateTo(pageId);
    }

    /**
     * Copies from head to tail, so restoreState's toDeque rebuilds the same order.
     */
    public int[] toIntArray(Deque<Integer> deque) {
        int[] array = new int[deque.size()];
        Iterator<Integer> iterator = deque.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            array[i] = iterator.next().intValue();
            i++;
        }
        return array;
    }

    /**
     * Sets the theory fragment's content and target fragment before the switch. addToHistory false
     * switches with noHistory, so the page being left is not recorded.
     */
    public void openTheoryPage(int contentId, int fragmentId, boolean addToHistory) {
        getTheoryPage().setContentId(contentId);
        getTheoryPage().setGoToFragmentId(fragmentId);
        openPage(MenuSection.THEORY.getId(), !addToHistory);
    }

    public void navigateToPage(int pageId, boolean noHistory, boolean fromBackPress) {
        switchPage(pageId, noHistory, fromBackPress, false);
    }

    /**
     * Stores the pro hash and caches adsStatus as true. It marks discount notifications as done
     * and stops their rescheduling after reboot, pushes the state into the billing model, hides
     * ads and drops the pricing drawer item. The observer in observeDiscount then sees true while
     * isProUser is already true, so it does not call back in.
     */
    public void activatePro() {
        AppHelper.saveBuildHash(this, getInstallId(), true);
        Boolean isPro = Boolean.TRUE;
        adsStatus = isPro;
        PreferenceStore.putBoolean(this, "isDiscountNotificationShown", true);
        PreferenceStore.putBoolean(this, "scheduleDiscountNotificationAfterReboot", false);
        BillingViewModel billingModel = this.discountState;
        if (billingModel != null) {
            billingModel.proState.setValue(isPro);
        }
        hideAds();
        updateDrawerItems(isPro);
    }

    /**
     * Hides only the banner container; the view and its loaded ad stay, so showBannerFallback can
     * show it again.
     */
    public void hideBanner() {
        if (bannerAd != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * performIdentifierAction routes through onOptionsItemSelected, so this flips theory image
     * mode as if the menu item were tapped. It does nothing before the menu exists.
     */
    public void triggerTheoryMenuAction() {
        if (theoryModeMenuItem != null) {
            Menu menu = this.optionsMenu;
            if (menu != null) {
                menu.performIdentifierAction(R.id.action_theory_modes, 0);
            }
        }
    }

    /**
     * Central page switch, in a fixed order. Repeat selections are ignored and ads are refreshed.
     * An interstitial may take over, parking the page in pendingPageId. prepareLeavePage may
     * cancel the switch. Then the fragment is picked, history recorded and the transaction run.
     * fromBackPress skips both the leave hook and history, noHistory skips only history, and
     * forceTransaction commits even while pageChanged is set.
     */
    public void switchPage(int pageId, boolean noHistory, boolean fromBackPress, boolean forceTransaction) {
        if (destroyed) {
            return;
        }
        // QUESTION may reopen itself so that new question content can be shown on the same page.
        if (pageId == this.currentPage.getId() && !fromBackPress && pageId != MenuSection.QUESTION.getId()) {
            return;
        }
        // Every switch refreshes banner and interstitial ads for non-pro users, so a loaded ad is
        // ready for the next page.
        refreshAds();
        // LOGOUT is excluded, so the exit dialog never waits behind an ad.
        if (pageId != MenuSection.LOGOUT.getId() && shouldShowInterstitial(noHistory, fromBackPress, false)) {
            this.pendingPageId = pageId;
            return;
        }
        // A cancelled switch leaves currentPage as it is; prepareLeavePage has already run the
        // action that replaces it.
        if (!fromBackPress && prepareLeavePage(pageId)) {
            return;
        }
        // An unknown id is ignored here, after the ad and leave steps have already run.
        MenuSection page = MenuSection.fromId(pageId);
        if (page == null) {
            return;
        }
        // Banner visibility is set for the target page before its fragment is in place.
        maybeShowAd(page);
        contentShadowEnabled = false;
        switch (page) {
            case THEORY:
                currentFragment = getTheoryPage();
                contentShadowEnabled = true;
                break;
            case PRACTICE:
                currentFragment = getPracticePage();
                contentShadowEnabled = true;
                break;
            case RATE_US:
                currentFragment = getRateUsPage();
                contentShadowEnabled = true;
                break;
            case CHOOSE_TRAINING_TYPE:
                currentFragment = getTrainingTypePage();
                contentShadowEnabled = true;
                break;
            case GET_PRO_VERSION:
            case BUY_PRO_VERSION:
                currentFragment = getPricingPage();
                contentShadowEnabled = false;
                // Pro and pricing pages are full screen: drawer and action bar stay locked away
                // until prepareLeavePage unlocks them on the way out.
                setDrawerLocked(true);
                break;
            case RESULT_TRAINING:
                currentFragment = getQualityTrainingPage();
                // All training-type pages share one ContentsFragment and differ only in the
                // practice mode set on it.
                qualityTrainingPage.setPracticeMode(ExerciseType.RESULT);
                contentShadowEnabled = false;
                break;
            case ENDURANCE_TRAINING:
                currentFragment = getQualityTrainingPage();
                qualityTrainingPage.setPracticeMode(ExerciseType.ENDURANCE);
                contentShadowEnabled = false;
                break;
            case AGE:
                currentFragment = getAgePage();
                contentShadowEnabled = false;
                setDrawerLocked(true);
                break;
            case PRICING:
                currentFragment = getPricingPage();
                contentShadowEnabled = false;
                setDrawerLocked(true);
                break;
            case SPEED_TRAINING_RESULTS:
                currentFragment = getSpeedResultsPage();
                contentShadowEnabled = true;
                break;
            case QUALITY_TRAINING_RESULTS:
                currentFragment = getQualityResultsPage();
                contentShadowEnabled = true;
                break;
            case RESULT_TRAINING_RESULTS:
                currentFragment = getResultTrainingResultsPage();
                contentShadowEnabled = true;
                break;
            case ACHIEVEMENTS:
                currentFragment = getAchievementsPage();
                contentShadowEnabled = true;
                break;
            case LEARNING:
                currentFragment = getLearningPage();
                learningPage.setPracticeMode(ExerciseType.THEORY);
                contentShadowEnabled = false;
                break;
            case QUALITY_TRAINING:
                currentFragment = getQualityTrainingPage();
                qualityTrainingPage.setPracticeMode(ExerciseType.QUALITY);
                contentShadowEnabled = false;
                break;
            case SPEED_TRAINING:
                currentFragment = getQualityTrainingPage();
                qualityTrainingPage.setPracticeMode(ExerciseType.SPEED);
                contentShadowEnabled = false;
                break;
            case COMPLEXITY_TRAINING:
                currentFragment = getComplexityPage();
                contentShadowEnabled = true;
                break;
            case MULTIPLAYER:
                currentFragment = getQualityTrainingPage();
                qualityTrainingPage.setPracticeMode(ExerciseType.MULTIPLAYER);
                contentShadowEnabled = false;
                break;
            case MULTIPLAYER_CONFIGURATION:
                currentFragment = getMultiplayerConfigPage();
                contentShadowEnabled = true;
                break;
            case MULTIPLAYER_GAME:
                currentFragment = getMultiplayerGamePage();
                contentShadowEnabled = true;
                break;
            case MULTIPLAYER_RESULTS:
                currentFragment = getMultiplayerResultsPage();
                contentShadowEnabled = true;
                break;
            case QUESTION:
                currentFragment = getQuestionPage();
                contentShadowEnabled = true;
                break;
            case MISTAKES_TRAINING_RESULTS:
                currentFragment = getMistakesResultsPage();
                contentShadowEnabled = true;
                break;
            case SETTINGS:
                currentFragment = getSettingsPage();
                contentShadowEnabled = true;
                break;
            case LANGUAGE_SETTINGS:
                currentFragment = getLanguageSettings();
                contentShadowEnabled = true;
                break;
            case NOTIFICATIONS_SETTINGS:
                currentFragment = getNotificationsSettings();
                contentShadowEnabled = true;
                break;
            case ABOUT:
                currentFragment = getAboutPage();
                contentShadowEnabled = true;
                break;
            case HELP_US:
                currentFragment = getHelpPage();
                contentShadowEnabled = true;
                break;
            case KEYBOARD_SETTINGS:
                currentFragment = getKeyboardSettings();
                contentShadowEnabled = true;
                break;
            case THEME_CONFIGURATION:
                currentFragment = getThemeConfiguration();
                contentShadowEnabled = true;
                break;
            case MT_COMPLEXITY_TRAINING:
                currentFragment = getMtComplexityPage();
                contentShadowEnabled = true;
                break;
            case MULTIPLICATION_TABLE:
                // The multiplication table reuses the theory page, opened at fixed content and
                // fragment ids without the initial scroll.
                getTheoryPage().setContentId(83);
                getTheoryPage().setGoToFragmentId(3);
                getTheoryPage().setStartWithoutScroll(true);
                currentFragment = getTheoryPage();
                contentShadowEnabled = true;
                break;
            case ENDURANCE_CONFIGURATION:
                currentFragment = getEnduranceConfigPage();
                contentShadowEnabled = true;
                break;
            case SURVEY:
                currentFragment = getSurveyPage();
                contentShadowEnabled = false;
                setDrawerLocked(true);
                break;
            case LOGOUT:
                // LOGOUT only asks whether to exit; currentPage and history stay as they were.
                showExitDialog(false);
                return;
            default:
                break;
        }
        if (currentFragment != null) {
            // Records the page being left, and for theory and chooser pages also their content or
            // training id, so back can restore what they showed.
            if (!noHistory && !fromBackPress && recordHistory) {
                history.add(this.currentPage.getId());
                MenuSection previousPage = this.currentPage;
                if (MenuSection.THEORY == previousPage) {
                    theoryHistory.add(getTheoryPage().getContentId());
                } else if (MenuSection.CHOOSE_TRAINING_TYPE == previousPage) {
                    theoryHistory.add(getTrainingTypePage().getTrainingId());
                    // The chooser's training type is cleared once its id is saved, so a forward
                    // visit opens it empty while back restores it.
                    getTrainingTypePage().setTrainingType(null);
                }
            }
            // both pages share the theory fragment, so once shown it is only reattached
            boolean reattach = this.currentPage.isTheoryLike() && page.isTheoryLike() && currentFragment.isAdded();
            // currentPage is updated before the tag is chosen, because the tag depends on the new
            // page.
            this.currentPage = page;
            drawer.setSelection(page.getId(), false);
            // After restoration the fragment manager already shows the fragment, so the
            // transaction is skipped unless forced.
            if (!pageChanged || forceTransaction) {
                if (!noHistory) {
                    // A recorded forward step resets the back-step counter, which allows three new
                    // back steps.
                    historyIndex = 0;
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (reattach) {
                    transaction.detach(currentFragment);
                    transaction.attach(currentFragment);
                } else {
                    // Tags follow shared fragments. Training modes use the QUALITY_TRAINING tag
                    // and theory-like pages the THEORY tag, the tags that getQualityTrainingPage
                    // and getTheoryPage search after recreation. Pro pages share the
                    // GET_PRO_VERSION tag.
                    String tag = this.currentPage.isTrainingMode() ? MenuSection.QUALITY_TRAINING.getTag()
                            : this.currentPage.isTheoryLike() ? MenuSection.THEORY.getTag()
                            : this.currentPage.isProVersionItem() ? MenuSection.GET_PRO_VERSION.getTag()
                            : this.currentPage.getTag();
                    transaction.replace(R.id.content_frame, currentFragment, tag);
                }
                // Allows switches that arrive after state was saved, for example from asynchronous
                // callbacks; such a change can be lost if the activity is then recreated from the
                // earlier state.
                transaction.commitAllowingStateLoss();
            }
            updateTitleFor(page);
            updateNavigationMode(this.currentPage.hasBackNavigation());
            pageChanged = false;
            // Rebuilds the options menu, so onPrepareOptionsMenu shows the items the new page
            // needs.
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * wasPro holds the inverse of isProUser read before the change, so the refresh-and-recreate
     * branch runs only when the user counted as pro until now. That branch clears the banner and
     * ad frame flags so ads are requested again after recreation.
     */
    public void deactivatePro() {
        boolean wasPro = !isProUser();
        AppHelper.saveBuildHash(this, getInstallId(), false);
        Boolean isPro = Boolean.FALSE;
        adsStatus = isPro;
        updateDrawerItems(isPro);
        discountState.proState.setValue(isPro);
        if (!wasPro) {
            bannerLoaded = false;
            adFrameShown = false;
            refreshAndRestart();
        }
    }

    /**
     * Hides both ad areas; loaded ads are kept.
     */
    public void hideAds() {
        hideBanner();
        hideAdFrame();
    }

    /**
     * Runs leave actions for the current page and returns true to cancel the switch. A non-pro
     * user who leaves an unfinished complexity or endurance practice, with no pricing prompt
     * pending, gets finishPractice instead of the requested page. The method also decides
     * recordHistory for the switch that follows.
     */
    public boolean prepareLeavePage(int pageId) {
        boolean leaveBlocked;
        switch (this.currentPage) {
            case THEORY:
                getTheoryPage().resetState();
                leaveBlocked = false;
                break;
            case PRACTICE:
                // The practice timer is paused on every exit attempt, including one that gets
                // cancelled.
                getPracticePage().pauseChronometer();
                if (!getPracticePage().shouldShowPricing()
                        && (getPracticePage().getPracticeMode() == ExerciseType.COMPLEXITY
                        || getPracticePage().getPracticeMode() == ExerciseType.ENDURANCE)
                        && !getPracticePage().isPracticeCompleted() && !isProUser()) {
                    getPracticePage().finishPractice();
                    leaveBlocked = true;
                } else {
                    leaveBlocked = false;
                }
                clearKeepScreenOn();
                break;
            case RATE_US:
                // Leaving the rate page puts the rating request off, with its state stored in the
                // shared preferences.
                getRateUsPage().postpone(preferences);
                leaveBlocked = false;
                break;
            case GET_PRO_VERSION:
            case BUY_PRO_VERSION:
                proPending = false;
                leaveBlocked = false;
                break;
            case RESULT_TRAINING:
            case ENDURANCE_TRAINING:
                getQualityTrainingPage().setCurrentSelected(false);
                leaveBlocked = false;
                break;
            case AGE:
            case PRICING:
                // Leaving the age or pricing page unlocks the drawer and clears the startup
                // redirect flags.
                setDrawerLocked(false);
                proPending = false;
                startupChecked = false;
                leaveBlocked = false;
                break;
            case SPEED_TRAINING_RESULTS:
            case QUALITY_TRAINING_RESULTS:
            case RESULT_TRAINING_RESULTS:
                // On TV, leaving a results page offers the rate dialog.
                if (AppHelper.isTvMode) {
                    AppHelper.showRateDialog(this, false);
                }
                leaveBlocked = false;
                break;
            default:
                leaveBlocked = false;
                break;
        }
        // A theory-to-theory switch is not recorded when the current content equals the last saved
        // theory id, which keeps identical pairs out of history.
        MenuSection theory = MenuSection.THEORY;
        if (theory == this.currentPage && theory.getId() == pageId
                && getTheoryPage().getContentId().equals(theoryHistory.peekLast())) {
            recordHistory = false;
        } else {
            // Practice, question, result, rate, age, survey and multiplayer game pages are
            // transient, so back never returns to them.
            recordHistory = !(MenuSection.PRACTICE == currentPage
                    || MenuSection.QUESTION == currentPage
                    || MenuSection.SPEED_TRAINING_RESULTS == currentPage
                    || MenuSection.QUALITY_TRAINING_RESULTS == currentPage
                    || MenuSection.RESULT_TRAINING_RESULTS == currentPage
                    || MenuSection.RATE_US == currentPage
                    || MenuSection.MULTIPLAYER_RESULTS == currentPage
                    || MenuSection.MISTAKES_TRAINING_RESULTS == currentPage
                    || MenuSection.AGE == currentPage
                    || MenuSection.SURVEY == currentPage
                    || MenuSection.MULTIPLAYER_RESULTS == currentPage
                    || MenuSection.MULTIPLAYER_GAME == currentPage);
        }
        return leaveBlocked;
    }

    /**
     * Shows the instant-app install prompt for this package's launch intent with request code 133.
     * Without a launch intent, or on any failure, nothing happens.
     */
    public void installInstantApp() {
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                InstantApps.showInstallPrompt(this, intent, 133, "instant");
            }
        } catch (Exception x) {
        }
    }

    /**
     * Applies the theme only when the switcher is available and the isSwitchThemeEnabled
     * preference, which defaults to true, allows it. A manual call sets themeChangePending, so the
     * resulting detection recreates the activity.
     */
    public void updateThemeSwitch(boolean isManual, boolean isDarkTheme) {
        if (themeSwitcher.isAvailable() && PreferenceStore.getBoolean(this, "isSwitchThemeEnabled", true)) {
            if (isManual) {
                themeChangePending = true;
            }
            themeSwitcher.apply(isDarkTheme);
        }
    }

    /**
     * Acts only when the frame is visible (0 is View.VISIBLE), and marks the frame as no longer
     * shown.
     */
    public void hideAdFrame() {
        View frame = adFrame;
        if (frame != null && frame.getVisibility() == 0) {
            adFrameShown = false;
            adFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when an interstitial was really shown; switchPage then holds the page
     * back. The gates, in order: the ad is armed or the call comes from a play page; not a back
     * press and not pro; on TV, remote flags allow ads; the counter has reached
     * delayBetweenFullScreenAdsNew; the page being left is a result, practice or pro page. For
     * example, with a delay of 3 and counter 0, three armed switches raise the counter to 3 and
     * return false, and the fourth may show an ad.
     */
    public boolean shouldShowInterstitial(boolean noHistory, boolean fromBackPress, boolean fromPlayPage) {
        boolean shown = false;
        if (!interstitialPending && !fromPlayPage) {
            return false;
        }
        if (!fromBackPress && !isProUser()) {
            if (AppHelper.isTvMode) {
                if (!FirebaseRemoteConfig.getInstance().getBoolean("showTVAds")) {
                    return false;
                }
                if (!AppHelper.hasWebBrowser(this)
                        && !FirebaseRemoteConfig.getInstance().getBoolean("showTVAdsWithoutWebBrowser")) {
                    return false;
                }
            }
            int minCount = (int) FirebaseRemoteConfig.getInstance().getLong("delayBetweenFullScreenAdsNew");
            if (fromPlayPage) {
                // A play page sets the counter to the limit, so only the page checks remain.
                this.bigAdCounter = minCount;
            }
            int counter = this.bigAdCounter;
            if (counter < minCount) {
                this.bigAdCounter = counter + 1;
                // Falling short disarms the ad, so the next switch counts only after something
                // arms it again.
                interstitialPending = false;
                return false;
            }
            if (currentPage.getId() != MenuSection.SPEED_TRAINING_RESULTS.getId()
                    && currentPage.getId() != MenuSection.RESULT_TRAINING_RESULTS.getId()
                    && currentPage.getId() != MenuSection.QUALITY_TRAINING_RESULTS.getId()
                    && currentPage.getId() != MenuSection.MULTIPLAYER_RESULTS.getId()
                    && currentPage.getId() != MenuSection.MISTAKES_TRAINING_RESULTS.getId()
                    && currentPage.getId() != MenuSection.PRACTICE.getId()
                    && currentPage.getId() != MenuSection.BUY_PRO_VERSION.getId()
                    && currentPage.getId() != MenuSection.PRICING.getId()
                    && currentPage.getId() != MenuSection.GET_PRO_VERSION.getId()) {
                return false;
            }
            // isAdTypeAvailable and isAdFallbackAvailable always return false, so in every order
            // only showInterstitial can show an ad; a network value other than 1, 2 or 10 shows
            // nothing.
            int firstNetwork = getFirstAdNetwork();
            if (firstNetwork == 1) {
                shown = showInterstitial() || isAdTypeAvailable("video") || isAdFallbackAvailable();
            } else if (firstNetwork == 2) {
                shown = isAdFallbackAvailable() || showInterstitial() || isAdTypeAvailable("video");
            } else if (firstNetwork == 10) {
                shown = isAdTypeAvailable("video") || showInterstitial() || isAdFallbackAvailable();
            }
            if (DebugUtils.isEnabled(this)) {
                logEvent("Ad - Interstitial - " + shown + " - " + Locale.getDefault().getCountry());
            }
        }
        return shown;
    }

    /**
     * On TV it toggles the custom toolbar (8 is View.GONE, 0 View.VISIBLE); elsewhere it hides or
     * shows the action bar. The drawer is locked closed or unlocked to match.
     */
    public void setDrawerLocked(boolean locked) {
        if (AppHelper.isTvMode) {
            toolbarContainer.setVisibility(locked ? 8 : 0);
        } else if (getSupportActionBar() != null) {
            if (locked) {
                getSupportActionBar().hide();
            } else {
                getSupportActionBar().show();
            }
        }
        drawer.getDrawerLayout().setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void showNavigation() {
        setDrawerLocked(false);
    }

    /**
     * Finishes startup on the page id it receives. A theme detected during startup is applied now
     * by recreating. Otherwise themeChangePending is set, so later detections recreate at once.
     * The switch is forced with fromBackPress true, so no history is recorded and the leave hook
     * does not run.
     */
    public void afterAppFullyStarted(int pageId) {
        if (isDestroyedState()) {
            return;
        }
        if (themeSwitched) {
            recreate();
            return;
        }
        themeChangePending = true;
        switchPage(pageId, false, true, true);
        // Hides the loading overlay that handleStartupPage showed, once the first page is in
        // place.
        View loading = this.loadingLayout;
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
        if (!startupChecked && !AppHelper.isInstantApp(this) && !AppHelper.limitedMode) {
            // Cross-promotion appears on every third launch (3, 6, 9…) for non-pro users when at
            // least one of the two promoted apps is not yet flagged, and only when startup did not
            // redirect. Only the MATH_FOR_KIDS dialog is shown, and only if its own flag is unset.
            if (getLaunchCount() % 3 == 0 && AppHelper.crossAdsEnabled && !isProUser()
                    && (!isAdFlagSet(CrossAdDialog.CrossAdApp.SPLIT_CHECK)
                    || !isAdFlagSet(CrossAdDialog.CrossAdApp.MATH_FOR_KIDS))) {
                CrossAdDialog.CrossAdApp app = CrossAdDialog.CrossAdApp.MATH_FOR_KIDS;
                if (!isAdFlagSet(app)) {
                    showDialog(app);
                }
            } else {
                int launchParity = getLaunchCount() % 2;
            }
        }
        // startupChecked is used up here, whichever branch ran.
        startupChecked = false;
        BillingViewModel billingModel = this.discountState;
        // The discount check runs on every full start outside TV mode.
        if (billingModel != null && !AppHelper.isTvMode) {
            billingModel.checkDiscount(this);
        }
    }

    /**
     * Rebinds statistics only while the achievements page is the one on screen.
     */
    public void refreshAchievements() {
        if (currentPage == MenuSection.ACHIEVEMENTS) {
            getAchievementsPage().bindStats();
        }
    }

    /**
     * Opens the drawer once as a hint and stores drawer_learned so it never repeats;
     * onDrawerOpened writes the same key when the user opens the drawer on their own.
     */
    public void showDrawerHint() {
        if (!PreferenceStore.getBoolean(this, "drawer_learned", false)) {
            Drawer navigationDrawer = drawer;
            if (navigationDrawer != null) {
                navigationDrawer.openDrawer();
                PreferenceStore.putBoolean(this, "drawer_learned", true);
            }
        }
    }

    /**
     * Needs the focused view's window token; with no focus the keyboard is left as it is.
     */
    public void hideKeyboard() {
        ensureInputMethodManager();
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Called at the start of every page switch; does nothing for pro users.
     */
    public void refreshAds() {
        if (isProUser()) {
            return;
        }
        refreshBannerAds();
        refreshInterstitialAds();
        refreshFacebookConfig();
        fetchFacebookConfig();
    }

    /**
     * Returns the native ad that NativeAdManager placed into the container, or null. For network 1
     * the manager is tried first. For network 2 the showImageInNativeAd flag picks which fallback
     * check comes first, but both fallbacks return false. The container is made visible only when
     * something was placed, and exceptions are printed and yield null.
     */
    public NativeAd loadNativeAd(ViewGroup adContainer) {
        if (isProUser()) {
            return null;
        }
        try {
            int firstNetwork = getFirstAdNetwork();
            switch (firstNetwork) {
                case 1:
                    NativeAd nativeAd = NativeAdManager.showNativeAd(this, adContainer);
                    if (nativeAd != null) {
                        adContainer.setVisibility(View.VISIBLE);
                        return nativeAd;
                    }
                    if (isNativeFallbackAvailable(adContainer)) {
                        adContainer.setVisibility(View.VISIBLE);
                        return null;
                    }
                    break;
                case 2:
                    if (!FirebaseRemoteConfig.getInstance().getBoolean("showImageInNativeAd")) {
                        if (isImageAdFallback(adContainer)) {
                            adContainer.setVisibility(View.VISIBLE);
                            return null;
                        }
                        NativeAd nativeAdO = NativeAdManager.showNativeAd(this, adContainer);
                        if (nativeAdO != null) {
                            adContainer.setVisibility(View.VISIBLE);
                            return nativeAdO;
                        }
                    } else {
                        if (isNativeFallbackAvailable(adContainer)) {
                            adContainer.setVisibility(View.VISIBLE);
                            return null;
                        }
                        NativeAd nativeAdX = NativeAdManager.showNativeAd(this, adContainer);
                        if (nativeAdX != null) {
                            adContainer.setVisibility(View.VISIBLE);
                            return nativeAdX;
                        }
                    }
                    break;
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        return null;
    }

    /**
     * Starts fetch and activate in the background; onCreate keeps reading remote values without
     * waiting for it.
     */
    public void fetchRemoteConfig() {
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
            }
        });
    }

    /**
     * On TV only the tabs are refreshed. Elsewhere the select-all icon shows checked when
     * toggleCurrentContent(true) returns true, and the page then refreshes its action button.
     */
    public void refreshQualityMenu() {
        ContentsFragment page = qualityTrainingPage;
        if (page == null) {
            return;
        }
        if (AppHelper.isTvMode) {
            getQualityTrainingPage().updateTabsVisibility();
            return;
        }
        MenuItem item = this.selectAllMenuItem;
        if (item != null) {
            item.setIcon(page.toggleCurrentContent(true) ? checkedIcon : uncheckedIcon);
        }
        getQualityTrainingPage().updateActionButton();
    }

    /**
     * 0 is View.VISIBLE and 8 View.GONE. onBackPressed treats a visible frame as a running
     * operation and only hides it.
     */
    public void setProgressVisible(boolean visible) {
        View target = this.progressFrame;
        if (target != null) {
            target.setVisibility(visible ? 0 : 8);
        }
    }

    /**
     * Same lazy field, tag, new-instance lookup as the other cached page getters.
     */
    public AboutFragment getAboutPage() {
        if (aboutPage == null && (aboutPage = (AboutFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.ABOUT.getTag())) == null) {
            aboutPage = new AboutFragment();
        }
        return aboutPage;
    }

    /**
     * Called only on a fresh start from restoreState, so recreation is not counted as a launch.
     * The count drives the pricing page, onboarding and cross-promotion rules.
     */
    public void incrementLaunchCount() {
        int count = getLaunchCount() + 1;
        PreferenceStore.putInt(this, "propertyLaunchCount", count);
        logEvent("Open App - " + count);
    }

    /**
     * A hidden-stats preference shows the filled star, otherwise the crossed-out one.
     */
    public void updateStatsIcon() {
        MenuItem item = statsMenuItem;
        if (item != null) {
            item.setIcon(PreferenceStore.getBoolean(this, "statsHidden", false) ? starIcon : starOffIcon);
        }
    }

    public AchievementsFragment getAchievementsPage() {
        if (achievementsPage == null && (achievementsPage = (AchievementsFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.ACHIEVEMENTS.getTag())) == null) {
            achievementsPage = new AchievementsFragment();
        }
        return achievementsPage;
    }

    /**
     * Increments an incremental achievement by steps and logs unlock_achievement with its id to
     * Analytics. An IllegalStateException from the games client is dropped.
     */
    public void unlockAchievement(int achievementId, int steps) {
        if (isSignedIn()) {
            try {
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).increment(getString(achievementId), steps);
                Bundle bundle = new Bundle();
                bundle.putString("achievement_id", getString(achievementId));
                FirebaseAnalytics.getInstance(this).logEvent("unlock_achievement", bundle);
            } catch (IllegalStateException x) {
            }
        }
    }

    public void updateLockIcon() {
        MenuItem item = lockMenuItem;
        if (item != null) {
            item.setIcon(screenLocked ? unlockIcon : lockIcon);
        }
    }

    /**
     * Builds one AdRequest and reuses it for every banner request.
     */
    public AdRequest getAdRequest() {
        if (adRequest == null) {
            adRequest = new AdRequest.Builder().build();
        }
        return adRequest;
    }

    /**
     * Shows the icon of the other mode: image mode displays the text icon and text mode the image
     * icon. TV mode writes the same icons as Iconics text into the toolbar button.
     */
    public void updateTheoryToggleIcon() {
        TheoryFragment page = theoryPage;
        if (page == null) {
            return;
        }
        if (AppHelper.isTvMode) {
            toolbarButton.setText(page.getImageMode() ? "{cmd-tooltip-text}" : "{cmd-tooltip-image}");
        } else {
            MenuItem item = this.theoryModeMenuItem;
            if (item != null) {
                item.setIcon(page.getImageMode() ? tooltipTextIcon : tooltipImageIcon);
            }
        }
    }

    public boolean isAdTypeAvailable(String adType) {
        return false;
    }

    /**
     * Same lazy field, tag, new-instance lookup as the other cached page getters.
     */
    public FirstLaunchAgeFragment getAgePage() {
        if (agePage == null && (agePage = (FirstLaunchAgeFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.AGE.getTag())) == null) {
            agePage = new FirstLaunchAgeFragment();
        }
        return agePage;
    }

    /**
     * With saved state, it restores navigation (page, both deques, back counter), sign-in, pro
     * state, ad counters and the lock from the keys onSaveInstanceState writes. It also sets
     * pageChanged, so the first switch does not replace the fragment the manager restored. Without
     * saved state everything starts empty and the launch is counted. Both paths then load
     * preferences, build the menu icons and look up views, so this must run after setContentView.
     */
    public void restoreState(Bundle savedState) {
        if (savedState != null) {
            currentPage = MenuSection.fromId(savedState.getInt("position"));
            history = toDeque(savedState.getIntArray("history"));
            historyIndex = savedState.getInt("historyIndex", 0);
            theoryHistory = toDeque(savedState.getIntArray("theory_ids"));
            signedIn = savedState.getBoolean("signedIn");
            // Comes back as a plain boolean; onSaveInstanceState stores false for a null value, so
            // isProUser then returns that false without asking AppIdentity.
            adsStatus = savedState.getBoolean("adsStatus");
            pendingPageId = savedState.getInt("nextFragmentId", -1);
            bigAdCounter = savedState.getInt("showBigAdCounter");
            interstitialPending = savedState.getBoolean("showInterstitialAd");
            screenLocked = savedState.getBoolean("screenLocked");
            pageChanged = true;
            stateRestored = true;
        } else {
            history = new ArrayDeque<>();
            historyIndex = 0;
            bigAdCounter = 0;
            theoryHistory = new ArrayDeque<>();
            pendingPageId = -1;
            pageChanged = false;
            stateRestored = false;
            firstLaunchPending = false;
            incrementLaunchCount();
        }
        // Also keeps the default shared preferences for later drawer and leaderboard writes.
        drawerLearned = (preferences = PreferenceManager.getDefaultSharedPreferences(this)).getBoolean("drawer_learned", false);
        IconUtils.styleCheckboxIcon(checkedIcon = new IconicsDrawable(this, FontAwesome.Icon.faw_check_square));
        IconUtils.styleCheckboxIcon(uncheckedIcon = new IconicsDrawable(this, FontAwesome.Icon.faw_square));
        IconUtils.styleMenuIcon(tooltipImageIcon = new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_tooltip_image));
        IconUtils.styleMenuIcon(plusIcon = new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_plus));
        IconUtils.styleMenuIcon(tooltipTextIcon = new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_tooltip_text));
        IconUtils.styleMenuIcon(bookIcon = new IconicsDrawable(this, CommunityMaterial.Icon.cmd_book_open_page_variant));
        IconUtils.styleMenuIcon(lockIcon = new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_lock_outline));
        IconUtils.styleMenuIcon(unlockIcon = new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_lock_open_outline));
        IconUtils.styleMenuIcon(starOffIcon = new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_star_off));
        IconUtils.styleMenuIcon(starIcon = new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_star_outline));
        progressFrame = findViewById(R.id.progress_frame);
        adFrame = findViewById(R.id.ad_frame);
        lockOverlay = findViewById(R.id.lock_overlay);
    }

    public BillingViewModel getDiscountState() {
        return discountState;
    }

    /**
     * Returns the application-wide billing model instead of the field set by observeDiscount.
     */
    public BillingViewModel getBillingManager() {
        return BillingViewModel.getInstance((App) getApplication());
    }

    /**
     * Billing counts as available once at least one product detail has arrived.
     */
    public boolean isBillingAvailable() {
        return !getBillingManager().skuDetails.isEmpty();
    }

    /**
     * Sets ad request options before the SDK starts. The maximum rating is PG. When
     * getPlatformSdkLevel is below 13 and enableAdContentRatingForKids is on, the request is
     * tagged child-directed with rating G. From 13 to 15 it is tagged under the age of consent.
     * The SDK starts only when admobEnabled is set.
     */
    public void initAds() {
        long start = System.currentTimeMillis();
        if (AppHelper.shouldSkipAds(this)) {
            return;
        }
        RequestConfiguration.Builder requestBuilder = MobileAds.getRequestConfiguration().toBuilder();
        requestBuilder.setMaxAdContentRating("PG");
        if (getPlatformSdkLevel() < 13 && FirebaseRemoteConfig.getInstance().getBoolean("enableAdContentRatingForKids")) {
            requestBuilder.setTagForChildDirectedTreatment(1);
            requestBuilder.setMaxAdContentRating("G");
        } else if (getPlatformSdkLevel() >= 13 && getPlatformSdkLevel() < 16) {
            requestBuilder.setTagForUnderAgeOfConsent(1);
        }
        requestBuilder.setTestDeviceIds(Arrays.asList(new String[]{"9FDADC282E1D58D2185EF576DBDFD8F7",
                "B3EEABB8EE11C2BE770B684D95219ECB"})).build();
        MobileAds.setRequestConfiguration(requestBuilder.build());
        if (FirebaseRemoteConfig.getInstance().getBoolean("admobEnabled")) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // Only the state of the first adapter in the status map decides whether ads
                    // count as ready.
                    AdapterStatus status = initializationStatus.getAdapterStatusMap().values().iterator().next();
                    if (AdapterStatus.State.READY.equals(status.getInitializationState())) {
                        adsInitialized = true;
                        // Banner and native ads are set up only outside TV mode, and only after
                        // the SDK reported ready.
                        if (!AppHelper.isTvMode) {
                            initAdsIfNeeded();
                            createBannerAd();
                        }
                    } else {
                        adsInitialized = false;
                    }
                }
            });
        }
        if (FirebaseRemoteConfig.getInstance().getBoolean("facebookEnabled") && getPlatformSdkLevel() >= 13) {
            initFacebookSdk();
            initFacebookAudience();
            initFacebookPlacements();
            initFacebookNative();
            initFacebookInterstitial();
        }
        Log.d("initAds", Long.toString(System.currentTimeMillis() - start));
    }

    /**
     * Uploads progress, then signs out without signing in again.
     */
    public void saveGameProgressAndSignOut() {
        saveGameProgress(false);
    }

    public TrainingChooserFragment getTrainingTypePage() {
        if (trainingTypePage == null && (trainingTypePage = (TrainingChooserFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.CHOOSE_TRAINING_TYPE.getTag())) == null) {
            trainingTypePage = new TrainingChooserFragment();
        }
        return trainingTypePage;
    }

    /**
     * A valid license activates pro and skips billing. Otherwise, with billing enabled and Play
     * services present, the shared billing model is bound to this lifecycle and its proState is
     * mirrored into the activity. true activates pro and false deactivates it, each only when the
     * current state differs. silentMode goes to the Play services check.
     */
    public void observeDiscount(boolean silentMode) {
        if (activateLicenseIfValid()) {
            proPending = false;
            return;
        }
        if (AppHelper.billingEnabled && AppHelper.checkPlayServices(this, silentMode)) {
            discountState = BillingViewModel.getInstance((App) getApplication());
            getLifecycle().addObserver(discountState);
            discountState.proState.observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isPro) {
                    if (isPro) {
                        if (!isProUser()) {
                            activatePro();
                        }
                    } else if (isProUser()) {
                        deactivatePro();
                    }
                }
            });
        }
    }

    /**
     * Uploads progress, then signs out; addAccount true starts a new sign-in afterwards, which the
     * switch-account entry uses. Only a successful save also wipes the local database, after the
     * sign-out has started, so a failed upload keeps local data. With no snapshots client
     * saveSnapshot never calls back, so neither branch runs.
     */
    public void saveGameProgress(boolean addAccount) {
        saveSnapshot(new ResultCallback<Void>() {
            @Override
            public void onCode(int code) {
                resetPlayerState(addAccount);
            }

            @Override
            public void onResult(Void result) {
                resetPlayerState(addAccount);
                getDatabase().clearAllData();
            }
        });
    }

    /**
     * No field: a miss creates a new fragment, so state lives only in the attached instance.
     */
    public ComplexityFragment getComplexityPage() {
        ComplexityFragment page = (ComplexityFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.COMPLEXITY_TRAINING.getTag());
        return page == null ? new ComplexityFragment() : page;
    }

    /**
     * After Google sign-out completes, drops the snapshots client so saves and loads stop, and
     * marks the user signed out. If asked, it starts a new sign-in that can show the account
     * picker.
     */
    public void signOut(boolean signInAgain) {
        getSignInClient().signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                snapshotsClient = null;
                setSignedIn(false);
                if (signInAgain) {
                    signInSilently(false);
                }
            }
        });
    }

    /**
     * Cached, since every training-type page and the toolbar button work on this one instance.
     */
    public ContentsFragment getQualityTrainingPage() {
        if (qualityTrainingPage == null && (qualityTrainingPage = (ContentsFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.QUALITY_TRAINING.getTag())) == null) {
            qualityTrainingPage = new ContentsFragment();
        }
        return qualityTrainingPage;
    }

    /**
     * Opens the Play Games achievements screen when an account is signed in. Otherwise it starts a
     * sign-in, if Play services exist, and returns false so the caller knows nothing opened.
     */
    public boolean showAchievements() {
        if (isSignedIn()) {
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).getAchievementsIntent()
                    .addOnSuccessListener(intent -> startAchievementsActivity(intent));
            return true;
        }
        if (playServicesAvailable) {
            signInSilently(false);
        }
        return false;
    }

    public ContentsFragment getLearningPage() {
        if (learningPage == null && (learningPage = (ContentsFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.LEARNING.getTag())) == null) {
            learningPage = new ContentsFragment();
        }
        return learningPage;
    }

    /**
     * Same flow as showAchievements, for the screen listing all leaderboards.
     */
    public boolean showLeaderboards() {
        if (isSignedIn()) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).getAllLeaderboardsIntent()
                    .addOnSuccessListener(intent -> startLeaderboardsActivity(intent));
            return true;
        }
        if (playServicesAvailable) {
            signInSilently(false);
        }
        return false;
    }

    /**
     * Returns the database singleton, or null when opening it throws, so callers must check for
     * null. On failure it posts an error dialog, with the low-storage text when storage is low,
     * unless one was shown already. It also records the error in Crashlytics, wrapped in a new
     * exception that keeps the original message and stack trace.
     */
    public MindMathDatabase getDatabase() {
        try {
            return MindMathDatabase.getInstance(getApplicationContext());
        } catch (Throwable x) {
            if (AppHelper.isLowStorage(this)) {
                if (!dbErrorShown) {
                    // Posted to the main looper, so the dialog is built on the UI thread whichever
                    // thread called getDatabase.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog(getString(R.string.low_storage_message));
                        }
                    });
                }
                Throwable wrapped = new Exception("Not enough space. Original message: " + x.getMessage());
                if (x.getStackTrace() != null) {
                    wrapped.setStackTrace(x.getStackTrace());
                }
                logException(wrapped);
            } else {
                if (!dbErrorShown) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog(getString(R.string.something_went_wrong));
                        }
                    });
                }
                Throwable wrapped = new Exception("Something went wrong. Original message: " + x.getMessage());
                if (x.getStackTrace() != null) {
                    wrapped.setStackTrace(x.getStackTrace());
                }
                logException(wrapped);
            }
            return null;
        }
    }

    public MindMathDatabase getDb() {
        return getDatabase();
    }

    /**
     * Computes the pro state once from AppIdentity.isAdAllowed and caches it in adsStatus. While
     * the install id is still defaultId the answer is not cached, so each call computes it again
     * until a real id exists.
     */
    public boolean isProUser() {
        if (adsStatus == null) {
            String id = getInstallId();
            boolean isPro = AppIdentity.isAdAllowed(this, id);
            if ("defaultId".equals(id)) {
                return isPro;
            }
            adsStatus = isPro;
        }
        return adsStatus;
    }

    public boolean isProVersion() {
        return isProUser();
    }

    public void startTtsCheckActivity(Intent intent) {
        try {
            startActivityForResult(intent, 1122);
        } catch (ActivityNotFoundException x) {
        }
    }

    public String getInstallId() {
        return AppIdentity.getInstallationId(getBaseContext());
    }

    /**
     * True when either the AdMob banner or a custom ad has loaded.
     */
    public boolean isBannerVisible() {
        return bannerLoaded || customAdLoaded;
    }

    public void refreshInterstitialAds() {
        loadInterstitialAd();
        loadSecondaryInterstitial();
    }

    /**
     * Clears window flag 128; called when practice is left and in onStop.
     */
    public void clearKeepScreenOn() {
        getWindow().clearFlags(128);
    }

    /**
     * Cached, so content ids set by openEnduranceConfiguration stay on the shown instance.
     */
    public EnduranceTimeFragment getEnduranceConfigPage() {
        if (enduranceConfigPage == null && (enduranceConfigPage = (EnduranceTimeFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.ENDURANCE_CONFIGURATION.getTag())) == null) {
            enduranceConfigPage = new EnduranceTimeFragment();
        }
        return enduranceConfigPage;
    }

    public boolean isPlayStoreAvailable() {
        return playServicesAvailable;
    }

    /**
     * Disarms the interstitial and restarts the count of switches before the next one; called
     * whenever an interstitial is shown and before a held-back page opens.
     */
    public void resetAdCounters() {
        interstitialPending = false;
        bigAdCounter = 0;
    }

    /**
     * Pages with back navigation show the up arrow in place of the drawer indicator; nothing
     * changes before the drawer and action bar exist.
     */
    public void updateNavigationMode(boolean showsBackButton) {
        if (drawer != null && getSupportActionBar() != null) {
            if (showsBackButton) {
                drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
            }
        }
    }

    /**
     * Reads remote config on the first call only; later remote changes do not apply until the
     * activity is created again.
     */
    public int getFirstAdNetwork() {
        if (firstAdNetwork == -1) {
            firstAdNetwork = (int) FirebaseRemoteConfig.getInstance().getLong("firstAdNetworkNew");
        }
        return firstAdNetwork;
    }

    public boolean isDestroyedState() {
        return destroyed;
    }

    /**
     * Like refreshQualityMenu but always shows the unchecked icon, without asking the page about
     * its selection.
     */
    public void updateQualityMenu() {
        if (qualityTrainingPage == null) {
            return;
        }
        if (AppHelper.isTvMode) {
            getQualityTrainingPage().updateTabsVisibility();
            return;
        }
        MenuItem item = this.selectAllMenuItem;
        if (item != null) {
            item.setIcon(uncheckedIcon);
        }
        getQualityTrainingPage().updateActionButton();
    }

    /**
     * Loads all achievements without forcing a reload, then lets onAchievementsLoaded send only
     * the missing steps; any exception is dropped.
     */
    public void unlockAchievementAsync(int streakScore, int mathScore) {
        if (!isSignedIn()) {
            return;
        }
        try {
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).load(false)
                    .addOnCompleteListener(task -> onAchievementsLoaded(streakScore, mathScore, task));
        } catch (Exception x) {
        }
    }

    /**
     * Scores only the two upper bounds, indexes 1 and 3, which are the maximums of the two ranges
     * built in openComplexityPractice. Each bound earns one point per threshold it exceeds among
     * 1, 10, 50, 100, 500 and 1000, so the total is 0 to 12, doubled for multiplication and
     * division. For example, bounds [1, 20, 1, 600] give 2 + 5 = 7, or 14 when doubled.
     */
    public int calculateScore(List<Integer> bounds, boolean doubled) {
        int score = 0;
        // i takes only the values 1 and 3.
        for (int i = 1; i <= 3; i += 2) {
            if (bounds.get(i).intValue() > 1) {
                score++;
            }
            if (bounds.get(i).intValue() > 10) {
                score++;
            }
            if (bounds.get(i).intValue() > 50) {
                score++;
            }
            if (bounds.get(i).intValue() > 100) {
                score++;
            }
            if (bounds.get(i).intValue() > 500) {
                score++;
            }
            if (bounds.get(i).intValue() > 1000) {
                score++;
            }
        }
        return doubled ? score * 2 : score;
    }

    public boolean isSplitView() {
        return splitLayout;
    }

    /**
     * Lets the error dialog appear again, reopens the database if it can be reached, and recreates
     * the activity.
     */
    public void refreshAndRestart() {
        dbErrorShown = false;
        if (getDatabase() != null) {
            getDatabase().openDatabase();
        }
        recreate();
    }

    /**
     * Loads the player's current score on the board and hands it to onLeaderboardLoaded, which
     * either copies a higher server score into local data or submits the local one.
     */
    public void submitLeaderboardScore(int leaderboardId, int score) {
        if (!isSignedIn()) {
            return;
        }
        try {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .loadCurrentPlayerLeaderboardScore(getString(leaderboardId), 2, 0)
                    .addOnCompleteListener(task -> onLeaderboardLoaded(leaderboardId, score, task));
        } catch (Exception x) {
        }
    }

    /**
     * Created once with games sign-in options plus the email, which updateAccountHeader shows, and
     * the Drive app-folder scope that saved-game snapshots need.
     */
    public GoogleSignInClient getSignInClient() {
        if (signInClient == null) {
            signInClient = GoogleSignIn.getClient(this,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestEmail().requestScopes(Drive.SCOPE_APPFOLDER).build());
        }
        return signInClient;
    }

    /**
     * Asks GoogleSignIn for the last account, so it stays true until Google sign-out completes,
     * whatever signedIn says.
     */
    public boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    /**
     * Undoes lockDrawer: re-enables the formula book item, unlocks the drawer and its indicator,
     * hides the lock overlay and updates the lock icon. bookMenuItem must exist, so the options
     * menu has to have been created.
     */
    public void exitRestrictedMode() {
        screenLocked = false;
        bookMenuItem.setEnabled(true);
        drawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
        lockOverlay.setVisibility(View.GONE);
        updateLockIcon();
    }

    public FeedbackFragment getHelpPage() {
        if (helpPage == null && (helpPage = (FeedbackFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.HELP_US.getTag())) == null) {
            helpPage = new FeedbackFragment();
        }
        return helpPage;
    }

    /**
     * False when the theme switcher was never created because switching is disabled.
     */
    public boolean isThemeSwitchAvailable() {
        ThemeSwitcher switcher = this.themeSwitcher;
        if (switcher != null) {
            return switcher.isAvailable();
        }
        return false;
    }

    /**
     * Opens the snapshot, writes the local database into it and commits. The callback gets
     * onResult(null) on success and onCode(0) on a failed save or an exception while writing. With
     * no snapshots client it returns at once without calling back. The client is checked again
     * after the open, because signOut may have cleared it in between.
     */
    public void saveSnapshot(ResultCallback<Void> callback) {
        try {
            if (snapshotsClient == null) {
                return;
            }
            openSnapshot().addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask) {
                    if (snapshotsClient == null) {
                        return;
                    }
                    try {
                        // getResult throws when the open failed, and the catch below turns that
                        // into onCode(0).
                        Snapshot snapshot = openTask.getResult().getData();
                        Log.d("GoogleGamesSnapshot", "Writing data to snapshot: " + snapshot.getMetadata().getUniqueName());
                        writeSnapshot(snapshot).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                            @Override
                            public void onComplete(Task<SnapshotMetadata> saveTask) {
                                if (saveTask.isSuccessful()) {
                                    Log.i("GoogleGamesSnapshot", "Snapshot saved!");
                                    if (callback != null) {
                                        callback.onResult(null);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onCode(0);
                                    }
                                    handleException(saveTask.getException(), "Error while saving a snapshot");
                                }
                            }
                        });
                    } catch (Exception x) {
                        if (callback != null) {
                            callback.onCode(0);
                        }
                    }
                }
            });
        } catch (Exception x) {
        }
    }

    /**
     * Submits the score as given for the board; any failure is dropped.
     */
    public void incrementLeaderboard(int leaderboardId, int score) {
        if (isSignedIn()) {
            try {
                Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(leaderboardId), score);
            } catch (Throwable x) {
            }
        }
    }

    /**
     * Every override configuration passes through LocaleHelper, so the app's chosen locale
     * replaces the system one.
     */
    @Override
    public void applyOverrideConfiguration(Configuration configuration) {
        super.applyOverrideConfiguration(LocaleHelper.updateConfiguration(LocaleHelper.getLocale(this), configuration));
    }

    /**
     * Wraps the base context for the locale first, then with ViewPump, and applies an empty
     * override so applyOverrideConfiguration puts the locale into it.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.wrap(context)));
        applyOverrideConfiguration(new Configuration());
    }

    public boolean isProPending() {
        return proPending;
    }

    /**
     * Starts a sale when no notification was scheduled, the user is not pro, billing and the Play
     * Store exist and no sale runs. The reminder time is end_of_sale minus an offset. The offset
     * is half of instantSalePeriod when showDiscountAfterProPageClose is on, otherwise the fixed
     * 7200000. For example, an end of 10,000,000 with the fixed offset stores 2,800,000. Outside
     * TV it schedules the reminder and flags it for rescheduling after reboot, a flag that
     * activatePro later clears.
     */
    public void scheduleDiscountNotification() {
        if (!PreferenceStore.getBoolean(this, "isScheduledProVersionNotification", false) && !isProUser()
                && AppHelper.billingEnabled && isPlayStoreAvailable() && !ProSale.isSaleActive(this)) {
            ProSale.startSale(this);
            long endTime;
            long notificationOffset;
            if (FirebaseRemoteConfig.getInstance().getBoolean("showDiscountAfterProPageClose")) {
                endTime = PreferenceStore.getLong(this, "end_of_sale");
                notificationOffset = FirebaseRemoteConfig.getInstance().getLong("instantSalePeriod") / 2L;
            } else {
                endTime = PreferenceStore.getLong(this, "end_of_sale");
                notificationOffset = 7200000L;
            }
            PreferenceStore.putLong(this, "discount_reminder_time", endTime - notificationOffset);
            if (!AppHelper.isTvMode) {
                BootReceiver.scheduleDiscountReminder(this, false, false);
                PreferenceStore.putBoolean(this, "scheduleDiscountNotificationAfterReboot", true);
            }
        }
    }

    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Records a non-fatal report in Crashlytics; getDatabase and the practice openers report
     * through here.
     */
    public void logException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    public void logError(Throwable throwable) {
        logException(throwable);
    }

    /**
     * Adds description as a Crashlytics log line before recording the exception, so the report
     * carries it.
     */
    public void sendException(String description, Throwable throwable) {
        FirebaseCrashlytics.getInstance().log(description);
        logException(throwable);
    }

    /**
     * On TV the toolbar button stands in for the menu item.
     */
    public void setTheoryModeButtonVisible(boolean visible) {
        if (AppHelper.isTvMode) {
            toolbarButton.setVisibility(visible ? 0 : 8);
        } else {
            MenuItem item = this.theoryModeMenuItem;
            if (item != null) {
                item.setVisible(visible);
            }
        }
    }

    public ComplexityConfigFragment getMtComplexityPage() {
        ComplexityConfigFragment page = (ComplexityConfigFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.MT_COMPLEXITY_TRAINING.getTag());
        return page == null ? new ComplexityConfigFragment() : page;
    }

    /**
     * Clears the subtitle on every page but theory, and sets the title from the page's resource
     * except on practice, question, age and survey. The header shadow is applied from
     * contentShadowEnabled in every case.
     */
    public void updateTitleFor(MenuSection page) {
        if (MenuSection.THEORY != page) {
            setSubtitle("");
        }
        if (MenuSection.PRACTICE != page && MenuSection.QUESTION != page && MenuSection.AGE != page
                && MenuSection.SURVEY != page) {
            setTitleText(getResources().getString(page.getTitleRes()));
            setContentForeground(contentShadowEnabled);
            return;
        }
        setContentForeground(contentShadowEnabled);
    }

    public MistakeResultsFragment getMistakesResultsPage() {
        if (mistakesResultsPage == null && (mistakesResultsPage = (MistakeResultsFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.MISTAKES_TRAINING_RESULTS.getTag())) == null) {
            mistakesResultsPage = new MistakeResultsFragment();
        }
        return mistakesResultsPage;
    }

    /**
     * Sends the bare event name through the application's content-selection log.
     */
    public void logEvent(String event) {
        logEventWithValues(event, null, null);
    }

    public MultiplayerConfigFragment getMultiplayerConfigPage() {
        if (multiplayerConfigPage == null && (multiplayerConfigPage = (MultiplayerConfigFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.MULTIPLAYER_CONFIGURATION.getTag())) == null) {
            multiplayerConfigPage = new MultiplayerConfigFragment();
        }
        return multiplayerConfigPage;
    }

    public void logEventWithFlag(String event, boolean flag) {
        logEvent(event);
    }

    /**
     * Reads a preference keyed by the enum name, for example AD_APP_MATH_FOR_KIDS.
     */
    public boolean isAdFlagSet(CrossAdDialog.CrossAdApp app) {
        return PreferenceStore.getBoolean(this, "AD_APP_" + app.name(), false);
    }

    public MultiplayerFragment getMultiplayerGamePage() {
        if (multiplayerGamePage == null && (multiplayerGamePage = (MultiplayerFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.MULTIPLAYER_GAME.getTag())) == null) {
            multiplayerGamePage = new MultiplayerFragment();
        }
        return multiplayerGamePage;
    }

    /**
     * Logs only during the first launch; the count is already 1 by then because restoreState
     * incremented it.
     */
    public void logFirstLaunchEvent(String event) {
        if (getLaunchCount() <= 1) {
            logEvent(event);
        }
    }

    public MultiplayerResultsFragment getMultiplayerResultsPage() {
        if (multiplayerResultsPage == null && (multiplayerResultsPage = (MultiplayerResultsFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.MULTIPLAYER_RESULTS.getTag())) == null) {
            multiplayerResultsPage = new MultiplayerResultsFragment();
        }
        return multiplayerResultsPage;
    }

    /**
     * Joins the event and values with " - ", so ("Theory", 3, 5) gives "Theory - 3 - 5".
     * secondValue is ignored when firstValue is null.
     */
    public void logEventWithValues(String event, Integer firstValue, Integer secondValue) {
        if (firstValue != null) {
            if (secondValue != null) {
                ((App) getApplication()).logContentSelection(event + " - " + firstValue + " - " + secondValue);
            } else {
                ((App) getApplication()).logContentSelection(event + " - " + firstValue);
            }
        } else {
            ((App) getApplication()).logContentSelection(event);
        }
    }

    /**
     * Overrides the platform method to return the flag set at the start of onDestroy;
     * onPrepareOptionsMenu uses it.
     */
    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    public void trackScreen(String screenName) {
    }

    public void sendScreenView(String screenName) {
        trackScreen(screenName);
    }

    /**
     * 0 before the first counted launch; incrementLaunchCount stores the new value.
     */
    public int getLaunchCount() {
        return PreferenceStore.getInt(this, "propertyLaunchCount", 0);
    }

    /**
     * Cached like the other first-launch pages, found again by tag after recreation.
     */
    public FirstLaunchSurveyFragment getSurveyPage() {
        if (surveyPage == null && (surveyPage = (FirstLaunchSurveyFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.SURVEY.getTag())) == null) {
            surveyPage = new FirstLaunchSurveyFragment();
        }
        return surveyPage;
    }

    /**
     * Opens the snapshot, merges its contents into local data through readSnapshot, then discards
     * and closes it without committing, since nothing was written. A failed open is ignored and a
     * read error is only logged.
     */
    void loadSnapshot() {
        try {
            if (snapshotsClient == null) {
                return;
            }
            openSnapshot().addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {
                    Snapshot snapshot = result.getData();
                    try {
                        readSnapshot(snapshot);
                        Log.i("GoogleGamesSnapshot", "Snapshot loaded.");
                    } catch (IOException e) {
                        Log.e("GoogleGamesSnapshot", "Error while reading snapshot contents: " + e.getMessage());
                    }
                    SnapshotsHelper.getInstance().discardAndClose(snapshotsClient, snapshot)
                            .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            handleException(e, "There was a problem discarding the snapshot!");
                        }
                    });
                }
            });
        } catch (Exception x) {
        }
    }

    /**
     * Shows or hides the lock menu item, refreshing its icon when it becomes visible.
     */
    public void setAchievementMenuVisible(boolean visible) {
        MenuItem item = lockMenuItem;
        if (item != null) {
            item.setVisible(visible);
            if (visible) {
                updateLockIcon();
            }
        }
    }

    public boolean isNativeFallbackAvailable(ViewGroup adContainer) {
        return false;
    }

    /**
     * Cached, since the speech listener, the menu and the open... helpers all work on this one
     * instance.
     */
    public PracticeFragment getPracticePage() {
        if (practicePage == null && (practicePage = (PracticeFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.PRACTICE.getTag())) == null) {
            practicePage = new PracticeFragment();
        }
        return practicePage;
    }

    /**
     * Locks the drawer closed, disables its indicator and the formula book item, and covers the
     * content with the lock overlay. onBackPressed and onDrawerOpened honor screenLocked until
     * exitRestrictedMode undoes it.
     */
    public void lockDrawer() {
        screenLocked = true;
        bookMenuItem.setEnabled(false);
        drawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        lockOverlay.setVisibility(View.VISIBLE);
        updateLockIcon();
    }

    /**
     * Routes the engine's utterance callbacks to the practice page through SpeechProgressListener.
     */
    public void setSpeechListener(TextToSpeech textToSpeech) {
        textToSpeech.setOnUtteranceProgressListener(new SpeechProgressListener());
    }

    public boolean isImageAdFallback(ViewGroup adContainer) {
        return false;
    }

    /**
     * Looked up by the PRICING tag, and used for both the pricing page and the pro purchase pages.
     */
    public SurveyPricingFragment getPricingPage() {
        if (pricingPage == null && (pricingPage = (SurveyPricingFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.PRICING.getTag())) == null) {
            pricingPage = new SurveyPricingFragment();
        }
        return pricingPage;
    }

    public void setInterstitialPending(boolean value) {
        interstitialPending = value;
    }

    /**
     * On a fresh start that was not restarted after a crash, with loadDatabaseOnStart set, it
     * shows the loading layout (except in instant apps) and logs the installer. It then runs
     * DatabaseLoadTask in parallel with the page id and returns false, so onCreate does not switch
     * now. Otherwise it returns true and onCreate switches at once.
     */
    public boolean handleStartupPage(int pageId, boolean appRestarted) {
        if (AppHelper.loadDatabaseOnStart && !pageChanged && !appRestarted) {
            loadingLayout = findViewById(R.id.loading_layout);
            if (!AppHelper.isInstantApp(this)) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            logInstallerPackage();
            AppHelper.executeInParallel(new DatabaseLoadTask(this), new Integer[]{pageId});
            return false;
        }
        return true;
    }

    public TheoryResultFragment getQualityResultsPage() {
        if (qualityResultsPage == null && (qualityResultsPage = (TheoryResultFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.QUALITY_TRAINING_RESULTS.getTag())) == null) {
            qualityResultsPage = new TheoryResultFragment();
        }
        return qualityResultsPage;
    }

    public void onSignedIn() {
        if (!isSignedIn()) {
            return;
        }
        // Play Games popups are anchored to the content frame with a fixed gravity.
        Games.getGamesClient(this, GoogleSignIn.getLastSignedInAccount(this)).setGravityForPopups(81);
        Games.getGamesClient(this, GoogleSignIn.getLastSignedInAccount(this)).setViewForPopups(dimOverlay);
        // The snapshots client is created here, which enables saveSnapshot and loadSnapshot; the
        // cloud progress is then loaded and merged.
        snapshotsClient = Games.getSnapshotsClient(this, GoogleSignIn.getLastSignedInAccount(this));
        loadSnapshot();
        if (MenuSection.ACHIEVEMENTS == currentPage) {
            getAchievementsPage().openPendingIntent();
        }
        // Statistics are reported only on a fresh start, not after recreation.
        if (isSignedIn() && !stateRestored) {
            AppHelper.executeInParallel(new StatsReportTask(this), new Void[0]);
        }
    }

    /**
     * On TV the subtitle view and the footer are shown only when the text is not empty; elsewhere
     * the action bar subtitle is set.
     */
    public void setSubtitle(String subtitle) {
        if (AppHelper.isTvMode) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(subtitle != null && !subtitle.isEmpty() ? 0 : 8);
            footerView.setVisibility(subtitle == null || subtitle.isEmpty() ? 8 : 0);
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(subtitle);
        }
    }

    /**
     * Skipped for pro users and TV. When getPlatformSdkLevel is 16 or more and checkConsent is on,
     * ads are not started from here.
     */
    public void initAdsIfNeededForStart() {
        if (!isProUser() && !AppHelper.isTvMode) {
            if (getPlatformSdkLevel() >= 16 && FirebaseRemoteConfig.getInstance().getBoolean("checkConsent")) {
                return;
            }
            splitLayout = false;
            initAds();
        }
    }

    public TrainingFragment getQuestionPage() {
        if (questionPage == null && (questionPage = (TrainingFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.QUESTION.getTag())) == null) {
            questionPage = new TrainingFragment();
        }
        return questionPage;
    }

    /**
     * Flips the hidden-stats preference only once the menu exists, then updates the star icon.
     */
    public void toggleStats() {
        if (statsMenuItem != null) {
            PreferenceStore.putBoolean(this, "statsHidden", !PreferenceStore.getBoolean(this, "statsHidden", false));
            updateStatsIcon();
        }
    }

    public void setTitleText(String text) {
        if (AppHelper.isTvMode) {
            titleView.setText(text);
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(text);
        }
    }

    /**
     * Dispatches by request code: 0 is the interactive sign-in, 111 goes to MultiplayerManager,
     * 1122 is the text-to-speech data check from startTtsCheckActivity, and 9264 and 9265 are the
     * achievements and leaderboards screens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 0) {
            if (requestCode != 111) {
                if (requestCode != 1122) {
                    // 10001: the user signed out from the Play Games screens
                    if ((requestCode == 9264 || requestCode == 9265) && resultCode == 10001) {
                        // Saves progress, then signs out and starts a new sign-in.
                        saveGameProgress(true);
                    }
                } else {
                    // The speech engine is initialized again after its data check; the
                    // availableVoices extra, when present, supplies the locale codes.
                    speechHelper.initTts();
                    if (data != null && data.getStringArrayListExtra("availableVoices") != null) {
                        speechHelper.setLocaleCodes(data.getStringArrayListExtra("availableVoices"));
                    }
                }
            } else {
                MultiplayerManager.getInstance().onSignInResult(this);
            }
        } else {
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    /**
     * Handles back in a fixed order. A locked screen ignores it and an open drawer closes. A
     * visible progress frame is hidden and any multiplayer search cancelled. Otherwise history is
     * popped. Up to three back steps in a row walk history; after that, or with empty history, the
     * exit dialog appears. For example, after A, B, C, D, E, four backs show D, C, B and then the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        try {
            if (screenLocked) {
                return;
            }
            if (drawer.isDrawerOpen()) {
                drawer.closeDrawer();
            } else {
                View progress = this.progressFrame;
                if (progress == null || progress.getVisibility() != 0) {
                    Integer previousPageId;
                    // Skips entries equal to the current page, so duplicate entries from repeated
                    // visits never leave back on the same page.
                    do {
                        previousPageId = history.pollLast();
                    } while (previousPageId != null && currentPage.getId() == previousPageId.intValue());
                    if (previousPageId != null && historyIndex < 3) {
                        if (MenuSection.THEORY.getId() == previousPageId.intValue()) {
                            // Restores the theory content that was saved with this page in
                            // theoryHistory.
                            getTheoryPage().setContentId(theoryHistory.pollLast());
                        } else if (MenuSection.CHOOSE_TRAINING_TYPE.getId() == previousPageId.intValue()) {
                            // -1 means no training type was set, so the chooser opens without one.
                            int trainingId = theoryHistory.pollLast().intValue();
                            if (trainingId != -1 && getDatabase() != null) {
                                getTrainingTypePage().setTrainingType(getDatabase().getContent(trainingId));
                            }
                        }
                        historyIndex++;
                        // noHistory keeps the back step itself out of history, and the counter is
                        // not reset.
                        openPage(previousPageId, true);
                        return;
                    }
                    showExitDialog(false);
                    return;
                }
                // Back while the progress frame is visible only hides it, and cancels multiplayer
                // when that feature is on.
                setProgressVisible(false);
                if (AppHelper.multiplayerEnabled) {
                    MultiplayerManager.getInstance().cancel();
                }
            }
        } catch (Throwable x) {
            // Any failure during back handling is logged, and back does nothing.
            Log.e("onBackPressed", x.getLocalizedMessage());
        }
    }

    /**
     * Startup order: theme and window features before super.onCreate and setContentView. Then the
     * first page is chosen (deep link, pricing, survey, age), state restored, and the account
     * header and drawer built. First-run setup follows, and finally either the first switch or the
     * background database load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme saved by the theme switcher has to be set before super.onCreate creates any
        // views.
        boolean isDarkTheme = PreferenceStore.getBoolean(this, "isDarkTheme", false);
        configureWindowTransitions();
        setTheme(isDarkTheme ? R.style.AppTheme_Dark : R.style.AppTheme_Light);
        if (!AppHelper.themeSwitcherDisabled) {
            initThemeSwitcher(isDarkTheme);
        }
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideSystemUi();
        setUiVisibilityListener();
        ensureStartupChecks();
        setVolumeControlStream(3);
        fetchRemoteConfig();
        setContentView(R.layout.activity_main);
        detectPlayServices();
        placeholderInit();
        Intent intent = getIntent();
        // A deep link's last path segment is parsed as a page id. A missing or unknown id falls
        // back to DEFAULT_PAGE; a valid one marks startup as redirected and is logged as a push
        // open.
        if (intent != null && intent.getData() != null && intent.getData().getPath() != null) {
            try {
                this.currentPage = MenuSection.fromId(Integer.parseInt(intent.getData().getLastPathSegment()));
            } catch (Exception x) {
            }
            if (this.currentPage == null) {
                this.currentPage = DEFAULT_PAGE;
            } else {
                startupChecked = true;
            }
            MenuSection buyPro = MenuSection.BUY_PRO_VERSION;
            MenuSection openedPage = this.currentPage;
            if (buyPro == openedPage) {
                // A buy-pro link marks the purchase as pending, which also sets the silent flag of
                // the Play services check in observeDiscount.
                proPending = true;
            }
            if (startupChecked) {
                if (buyPro == openedPage) {
                    logEventWithFlag("Push - " + this.currentPage.name() + " " + ProSale.getDiscountPercentText(this), true);
                } else {
                    logEventWithFlag("Push - " + this.currentPage.name(), true);
                }
            }
        } else {
            this.currentPage = DEFAULT_PAGE;
        }
        // Runs after setContentView because it looks up the progress, ad and lock views.
        restoreState(savedInstanceState);
        // Serves profile images from BitmapLoader's cache and loads misses straight into the view;
        // cancel and placeholder do nothing.
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void cancel(ImageView imageView) {
            }

            @Override
            public Drawable placeholder(Context context) {
                return null;
            }

            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                if (BitmapLoader.getDrawableCache().get(uri.toString()) != null) {
                    imageView.setImageDrawable((Drawable) BitmapLoader.getDrawableCache().get(uri.toString()));
                } else {
                    BitmapLoader.loadIntoView(imageView, uri.toString(), MainActivity.this.getResources());
                }
            }
        });
        // The selection list opens only when Play services exist. Profile identifiers map to
        // actions: 2000 starts sign-in, 2001 saves progress and signs in again for another
        // account, and 2010 saves progress and signs out.
        accountHeader = new AccountHeaderBuilder().withActivity(this).withHeaderBackground(R.drawable.header).withSelectionListEnabledForSingleProfile(true).withOnAccountHeaderSelectionViewClickListener(new AccountHeader.OnAccountHeaderSelectionViewClickListener() {
            @Override
            public boolean onClick(View view, IProfile profile) {
                if (playServicesAvailable) {
                    accountHeader.toggleSelectionList(getApplicationContext());
                    return true;
                }
                return false;
            }
        }).withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
            @Override
            public boolean onProfileChanged(View view, IProfile profile, boolean current) {
                int profileId = (int) profile.getIdentifier();
                if (profileId != 2000) {
                    if (profileId != 2001) {
                        if (profileId == 2010) {
                            saveGameProgressAndSignOut();
                            trackScreen("Sign Out");
                        }
                    } else {
                        saveGameProgress(true);
                        trackScreen("Add Account");
                    }
                } else {
                    signInSilently(false);
                    trackScreen("Sign In");
                }
                return true;
            }
        }).build();
        // Badge styles differ only in background color; the first marks the multiplayer item.
        BadgeStyle clickableDescriptionStyle = new BadgeStyle();
        clickableDescriptionStyle.withPaddingLeftRightDp(2);
        clickableDescriptionStyle.withPaddingTopBottomDp(2);
        clickableDescriptionStyle.withCornersDp(5).withTextColorRes(R.color.snackbar_text_color).withColorRes(R.color.snackbar_background);
        BadgeStyle defaultDescriptionStyle = new BadgeStyle();
        defaultDescriptionStyle.withPaddingLeftRightDp(2);
        defaultDescriptionStyle.withPaddingTopBottomDp(2);
        defaultDescriptionStyle.withCornersDp(5).withTextColorRes(R.color.snackbar_text_color).withColorRes(R.color.badge_background);
        // The up arrow acts as back only while the current page has back navigation and fewer than
        // three back steps were taken; returning false leaves the tap to the drawer.
        DrawerBuilder builder = new DrawerBuilder().withActivity(this).withHasStableIds(true).withAccountHeader(accountHeader).withOnDrawerNavigationListener(new Drawer.OnDrawerNavigationListener() {
            @Override
            public boolean onNavigationClickListener(View view) {
                if (currentPage.hasBackNavigation() && historyIndex < 3) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        }).withOnDrawerListener(new Drawer.OnDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // A locked screen closes the drawer again as soon as it opens.
                if (screenLocked) {
                    drawer.closeDrawer();
                }
                hideKeyboard();
                if (!drawerLearned) {
                    drawerLearned = true;
                    preferences.edit().putBoolean("drawer_learned", true).apply();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
        });
        // Nine fixed items. updateDrawerItems later inserts pricing at position 6 and, in instant
        // apps, an install item at position 1, and it removes multiplayer when that is disabled.
        IDrawerItem[] drawerItems = new IDrawerItem[9];
        BaseDrawerItem<PrimaryDrawerItem, AbstractBadgeableDrawerItem.ViewHolder> achievementsItem = new PrimaryDrawerItem();
        MenuSection achievements = MenuSection.ACHIEVEMENTS;
        drawerItems[0] = achievementsItem.withName(getResources().getString(achievements.getTitleRes()))
                .withIcon(CommunityMaterial.Icon.cmd_chart_areaspline).withIdentifier(achievements.getId());
        drawerItems[1] = (IDrawerItem) new PrimaryDrawerItem().withName(getResources().getString(R.string.drawer_training_type)).withIcon(FontAwesome.Icon.faw_trophy)
                .withIdentifier(MenuSection.CHOOSE_TRAINING_TYPE.getId());
        drawerItems[2] = ((PrimaryDrawerItem) new PrimaryDrawerItem().withName(getResources().getString(R.string.multiplayer))
                .withIcon(CommunityMaterial.Icon.cmd_account_multiple).withIdentifier(MenuSection.MULTIPLAYER.getId()))
                .withBadgeStyle(clickableDescriptionStyle);
        BaseDrawerItem<PrimaryDrawerItem, AbstractBadgeableDrawerItem.ViewHolder> learningItem = new PrimaryDrawerItem();
        MenuSection learning = MenuSection.LEARNING;
        drawerItems[3] = learningItem.withName(getResources().getString(learning.getTitleRes()))
                .withIcon(FontAwesome.Icon.faw_graduation_cap).withIdentifier(learning.getId());
        BaseDrawerItem<PrimaryDrawerItem, AbstractBadgeableDrawerItem.ViewHolder> tableItem = new PrimaryDrawerItem();
        MenuSection multiplicationTable = MenuSection.MULTIPLICATION_TABLE;
        drawerItems[4] = tableItem.withName(getResources().getString(multiplicationTable.getTitleRes()))
                .withIcon(CommunityMaterial.Icon2.cmd_table_remove).withIdentifier(multiplicationTable.getId());
        drawerItems[5] = new DividerDrawerItem();
        BaseDrawerItem<PrimaryDrawerItem, AbstractBadgeableDrawerItem.ViewHolder> settingsItem = new PrimaryDrawerItem();
        MenuSection settings = MenuSection.SETTINGS;
        drawerItems[6] = settingsItem.withName(getResources().getString(settings.getTitleRes()))
                .withIcon(FontAwesome.Icon.faw_cog).withIdentifier(settings.getId());
        BaseDrawerItem<PrimaryDrawerItem, AbstractBadgeableDrawerItem.ViewHolder> aboutItem = new PrimaryDrawerItem();
        MenuSection about = MenuSection.ABOUT;
        drawerItems[7] = aboutItem.withName(getResources().getString(about.getTitleRes()))
                .withIcon(CommunityMaterial.Icon2.cmd_information_outline).withIdentifier(about.getId());
        BaseDrawerItem<PrimaryDrawerItem, AbstractBadgeableDrawerItem.ViewHolder> logoutItem = new PrimaryDrawerItem();
        MenuSection logout = MenuSection.LOGOUT;
        drawerItems[8] = logoutItem.withName(logout.getTitleRes()).withIcon(FontAwesome.Icon.faw_power_off).withIdentifier(logout.getId());
        DrawerBuilder drawerBuilder = builder.addDrawerItems(drawerItems);
        // Must come before withToolbar, which needs the toolbar found there.
        setupToolbarAndViews();
        drawerBuilder.withToolbar(toolbar).withActionBarDrawerToggleAnimated(true);
        drawer = drawerBuilder.build();
        // The pricing item and billing observation depend on the pro state computed here.
        updateDrawerItems(isProUser());
        observeDiscount(proPending);
        drawer.setOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                if (drawerItem != null) {
                    // The install item starts the instant-app install prompt; every other item
                    // navigates by its identifier.
                    if ((int) drawerItem.getIdentifier() == MenuSection.INSTALL_FULL_VERSION.getId()) {
                        logEvent("Instant - Install - Menu");
                        installInstantApp();
                    } else {
                        navigateTo((int) drawerItem.getIdentifier());
                    }
                }
                // Returning false lets the drawer close itself after the click.
                return false;
            }
        });
        drawer.getDrawerLayout().setStatusBarBackgroundColor(ResourceUtils.resolveThemeColor(this, R.attr.colorStatusBar));
        // Must be set before the first switch, which draws the header shadow on this view.
        dimOverlay = findViewById(R.id.content_frame);
        // First-run setup runs once per install, keyed by isDBInitialized, and never in instant
        // apps.
        boolean initializeDatabase = !PreferenceStore.getBoolean(this, "isDBInitialized", false)
                && !AppHelper.isInstantApp(this);
        if (!AppHelper.isTvMode) {
            TopicSubscriber.subscribeDefaultTopics(this);
        }
        if (initializeDatabase) {
            if (AppHelper.isLowRamDevice(this)) {
                logEventWithFlag("Low memory device", true);
                FirebaseAnalytics.getInstance(this).setUserProperty("low_memory", "1");
            }
            PreferenceStore.putLong(this, "multiplayer_reminder_time", BootReceiver.getNextMultiplayerReminderTime());
            if (!AppHelper.isTvMode) {
                BootReceiver.scheduleMultiplayerReminder(this, false, false);
            }
            PreferenceStore.putBoolean(this, "isDBInitialized", true);
            PreferenceStore.putLong(this, "firstRunTime", System.currentTimeMillis());
        }
        // From the second launch on, onboarding counts as shown even when the survey was never
        // finished.
        if (getLaunchCount() >= 2) {
            PreferenceStore.putBoolean(this, "onboardingPageShown", true);
        }
        // An active sale opens the pricing page once, after onboarding, for non-pro users with
        // billing and the Play Store.
        if (ProSale.isSaleActive(this) && PreferenceStore.getBoolean(this, "onboardingPageShown", false)
                && !PreferenceStore.getBoolean(this, "pro_sale_was_shown", false)
                && isPlayStoreAvailable() && AppHelper.billingEnabled && !isProUser()) {
            this.currentPage = MenuSection.PRICING;
            proPending = true;
            startupChecked = true;
        }
        // Every Nth launch, with N from showPricingPageEveryNLaunch, also opens pricing; with N 5
        // that is launches 5, 10 and 15.
        if (getLaunchCount() % FirebaseRemoteConfig.getInstance().getLong("showPricingPageEveryNLaunch") == 0L
                && isPlayStoreAvailable() && AppHelper.billingEnabled && !isProUser()) {
            this.currentPage = MenuSection.PRICING;
            proPending = true;
            startupChecked = true;
        }
        boolean appRestarted = getIntent().getBooleanExtra("appExceptionHandler_restarted", false);
        // The survey wins over pricing because it is decided last. The age page follows when
        // getPlatformSdkLevel is -1 and the age check is not skipped. Only in the remaining case
        // are ads started here.
        if (!PreferenceStore.getBoolean(this, "onboardingPageShown", false) && !isProUser()
                && !AppHelper.isInstantApp(this)) {
            this.currentPage = MenuSection.SURVEY;
            startupChecked = true;
        } else if (getPlatformSdkLevel() == -1 && !AppHelper.skipAgeCheck) {
            this.currentPage = MenuSection.AGE;
            startupChecked = true;
        } else {
            initAdsIfNeededForStart();
        }
        // A false return means DatabaseLoadTask will lead to the first page instead of this
        // switch.
        if (handleStartupPage(this.currentPage.getId(), appRestarted)) {
            switchPage(this.currentPage.getId(), false, true, true);
        }
        // With license checking on, an invalid license closes the app right after startup.
        if (AppHelper.licenseCheckEnabled && !AppHelper.isLicenseValid()) {
            exitApp();
        }
    }

    /**
     * Keeps the items so that onPrepareOptionsMenu and the icon updaters can show and restyle
     * them; supportInvalidateOptionsMenu rebuilds visibility on every switch.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        lockMenuItem = menu.findItem(R.id.action_lock);
        (statsMenuItem = menu.findItem(R.id.action_stats)).setIcon(starOffIcon);
        selectAllMenuItem = menu.findItem(R.id.action_select_all);
        theoryModeMenuItem = menu.findItem(R.id.action_theory_modes);
        (addTranslationMenuItem = menu.findItem(R.id.action_add_translation)).setIcon(plusIcon);
        theoryModeMenuItem.setIcon(tooltipImageIcon);
        (bookMenuItem = menu.findItem(R.id.action_formula_hint)).setIcon(bookIcon);
        this.optionsMenu = menu;
        return true;
    }

    /**
     * Cancels an open alert dialog first, then sets destroyed before the database closes, so later
     * callbacks stop early. Database close failures are dropped.
     */
    @Override
    protected void onDestroy() {
        Dialog dialog = this.alertDialog;
        if (dialog != null && dialog.isShowing()) {
            this.alertDialog.cancel();
        }
        this.destroyed = true;
        if (getApplication() != null) {
            try {
                MindMathDatabase.getInstance(getApplicationContext()).close();
            } catch (Throwable x) {
            }
        }
        if (AppHelper.multiplayerEnabled) {
            MultiplayerManager.getInstance().release(this);
        }
        NativeAdManager.onReady();
        super.onDestroy();
    }

    /**
     * Lock toggles restricted mode. Stats flips the hidden-stats preference and refreshes the
     * practice page. Select-all sets every item to the opposite of toggleCurrentContent(true). The
     * theory and translation items mirror the TV toolbar button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_lock) {
            if (screenLocked) {
                exitRestrictedMode();
            } else {
                lockDrawer();
            }
        } else if (itemId == R.id.action_stats) {
            toggleStats();
            getPracticePage().updateStatsVisibility();
        } else if (itemId == R.id.action_select_all) {
            getQualityTrainingPage().setAllSelected(!getQualityTrainingPage().toggleCurrentContent(true));
            refreshQualityMenu();
        } else if (itemId == R.id.action_formula_hint) {
            getPracticePage().showFormulaHint();
        } else if (itemId == R.id.action_theory_modes) {
            boolean imageMode = !getTheoryPage().getImageMode();
            getTheoryPage().setImageMode(imageMode);
            updateTheoryToggleIcon();
            logEvent(new StringBuilder().append("Theory - ").append(getTheoryPage().getContentId()).append(" - ")
                    .append(imageMode ? "Image Mode" : "Text Mode").toString());
        } else if (itemId == R.id.action_add_translation) {
            logEventWithFlag("Add Translation", false);
            navigateTo(MenuSection.HELP_US.getId());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses the banner along with the activity; onResume resumes it.
     */
    @Override
    protected void onPause() {
        BaseAdView view = bannerAd;
        if (view != null) {
            view.pause();
        }
        super.onPause();
    }

    /**
     * Hides every item and the TV toolbar button, then shows the ones the current page needs. It
     * returns false, so no menu is shown, when destroyed or before onCreateOptionsMenu ran
     * (theoryModeMenuItem still null).
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean isActivityDestroyed = isDestroyed();
        if (!isActivityDestroyed && theoryModeMenuItem != null) {
            lockMenuItem.setVisible(false);
            statsMenuItem.setVisible(false);
            theoryModeMenuItem.setVisible(false);
            selectAllMenuItem.setVisible(false);
            bookMenuItem.setVisible(false);
            addTranslationMenuItem.setVisible(false);
            toolbarButton.setVisibility(View.GONE);
            switch (currentPage) {
                case THEORY: {
                    updateTheoryToggleIcon();
                    if (AppHelper.isTvMode) {
                        toolbarButton.setTextSize(25.0F);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                DisplayUtils.dpToPx(40, getResources()), DisplayUtils.dpToPx(40, getResources()));
                        toolbarButton.setLayoutParams(params);
                        toolbarButton.setNextFocusDownId(-1);
                        toolbarButton.setVisibility(!getTheoryPage().isImageModeAvailable() ? 8 : 0);
                        break;
                    }
                    theoryModeMenuItem.setVisible(getTheoryPage().isImageModeAvailable());
                    break;
                }
                case PRACTICE: {
                    // The formula book appears only in practice modes other than result,
                    // multiplayer, endurance and complexity.
                    if (ExerciseType.RESULT != getPracticePage().getPracticeMode()
                            && ExerciseType.MULTIPLAYER != getPracticePage().getPracticeMode()
                            && ExerciseType.ENDURANCE != getPracticePage().getPracticeMode()
                            && ExerciseType.COMPLEXITY != getPracticePage().getPracticeMode()) {
                        if (AppHelper.isTvMode) {
                            toolbarButton.setTextSize(25.0F);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    DisplayUtils.dpToPx(40, getResources()), DisplayUtils.dpToPx(40, getResources()));
                            toolbarButton.setLayoutParams(params);
                            toolbarButton.setText("{cmd-book-open-page-variant}");
                            toolbarButton.setNextFocusDownId(-1);
                            toolbarButton.setVisibility(View.VISIBLE);
                        } else {
                            bookMenuItem.setVisible(true);
                        }
                    }
                    // keyboard_mode 2 outside TV shows the lock item and applies an active lock
                    // again.
                    if (2 == PreferenceStore.getInt(this, "keyboard_mode", 0) && !AppHelper.isTvMode) {
                        setAchievementMenuVisible(true);
                        if (screenLocked) {
                            lockDrawer();
                        }
                    } else {
                        setAchievementMenuVisible(false);
                    }
                    // The stats toggle appears only in endurance and complexity practice.
                    if (ExerciseType.ENDURANCE != getPracticePage().getPracticeMode()
                            && ExerciseType.COMPLEXITY != getPracticePage().getPracticeMode()) {
                        break;
                    }
                    updateStatsIcon();
                    statsMenuItem.setVisible(true);
                    break;
                }
                case RESULT_TRAINING:
                case ENDURANCE_TRAINING:
                case MULTIPLAYER: {
                    // On TV the button becomes a wide Start label for the training selection, with
                    // focus moving down to the page's focus target.
                    if (AppHelper.isTvMode) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                        params.rightMargin = DisplayUtils.dpToPx(10, getResources());
                        params.leftMargin = DisplayUtils.dpToPx(10, getResources());
                        toolbarButton.setLayoutParams(params);
                        toolbarButton.setTextSize(18.0F);
                        toolbarButton.setText("  " + getResources().getString(R.string.start_button) + "  ");
                        toolbarButton.setNextFocusDownId(R.id.tv_focus_target);
                        getQualityTrainingPage().updateTabsVisibility();
                        break;
                    }
                    updateQualityMenu();
                    selectAllMenuItem.setVisible(true);
                    break;
                }
                case LANGUAGE_SETTINGS: {
                    // In limited mode on TV the add-translation button stays hidden.
                    if (AppHelper.isTvMode && !AppHelper.limitedMode) {
                        toolbarButton.setTextSize(25.0F);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                DisplayUtils.dpToPx(40, getResources()), DisplayUtils.dpToPx(40, getResources()));
                        toolbarButton.setLayoutParams(params);
                        toolbarButton.setText("{cmd-plus}");
                        toolbarButton.setVisibility(View.VISIBLE);
                        toolbarButton.setNextFocusDownId(-1);
                        break;
                    }
                    addTranslationMenuItem.setVisible(true);
                    break;
                }
                default:
                    break;
            }
            return super.onPrepareOptionsMenu(menu);
        }
        return false;
    }

    /**
     * Request 14 is the microphone, asked by ensureMicPermission and the snackbar. 4322 is
     * notifications, asked by requestNotificationPermission, and the discount notification is
     * scheduled once it is granted (0 is PERMISSION_GRANTED).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 12) {
            if (requestCode != 14) {
                if (requestCode == 4322 && grantResults.length > 0 && grantResults[0] == 0) {
                    ProVersionDiscountNotificationReceiver.scheduleNotification(this);
                }
            } else if (grantResults.length <= 0 || grantResults[0] != 0) {
                // When a rationale may still be shown, asking again can bring the prompt back;
                // otherwise the snackbar sends the user to the app settings.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO")) {
                    showMicPermissionSnackbar(false);
                } else {
                    showMicPermissionSnackbar(true);
                }
            }
        } else if (grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    /**
     * Resumes the banner paused in onPause.
     */
    @Override
    public void onResume() {
        BaseAdView view = bannerAd;
        if (view != null) {
            view.resume();
        }
        super.onResume();
    }

    /**
     * Writes the keys that restoreState reads; both deques are stored as int arrays in order. A
     * null adsStatus is stored as false, and any exception is dropped.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            outState.putInt("position", currentPage.getId());
            outState.putIntArray("history", toIntArray(history));
            outState.putInt("historyIndex", historyIndex);
            outState.putInt("historyIndex", historyIndex);
            outState.putIntArray("theory_ids", toIntArray(theoryHistory));
            outState.putBoolean("signedIn", signedIn);
            outState.putInt("nextFragmentId", pendingPageId);
            outState.putInt("showBigAdCounter", bigAdCounter);
            Boolean isPro = adsStatus;
            if (isPro != null && isPro) {
                outState.putBoolean("adsStatus", true);
            } else {
                outState.putBoolean("adsStatus", false);
            }
            outState.putBoolean("showInterstitialAd", interstitialPending);
            outState.putBoolean("screenLocked", screenLocked);
        } catch (Exception x) {
        }
    }

    /**
     * Sound and text-to-speech start here and are released in onStop. A silent sign-in that signs
     * out on failure runs only when Play services exist and the last recorded state was signed in;
     * otherwise the header is rebuilt as signed out.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SoundManager.init(getApplicationContext());
        if (destroyed) {
            return;
        }
        getSpeechHelper().initTts();
        getGoogleClientHelper().connect(this);
        Logger.logTagged("googleClient", "onStart for class" + toString());
        if (playServicesAvailable && !PreferenceStore.getBoolean(this, "isDefaultProfile", true)) {
            startSignIn(true, true);
        } else {
            setSignedIn(false);
        }
    }

    /**
     * Saves the snapshot on every stop, without a callback, then releases sound, the window flag
     * and text-to-speech.
     */
    @Override
    protected void onStop() {
        super.onStop();
        saveSnapshot(null);
        SoundManager.release();
        clearKeepScreenOn();
        speechHelper.shutdown();
        Logger.logTagged("googleClient", "onStop for class" + toString());
    }

    /**
     * Hides the system bars again whenever the window gets focus back, for example after a dialog.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }

    /**
     * Cached, so postpone in prepareLeavePage acts on the shown instance.
     */
    public RateUsFragment getRateUsPage() {
        if (ratePage == null && (ratePage = (RateUsFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.RATE_US.getTag())) == null) {
            ratePage = new RateUsFragment();
        }
        return ratePage;
    }

    /**
     * Below API 33 no runtime permission exists, so the notification is scheduled at once. From 33
     * on it asks only when the permission is not granted, and onRequestPermissionsResult schedules
     * after a grant. When it is already granted, nothing is scheduled here.
     */
    public void requestNotificationPermission() {
        if (AppHelper.isTvMode) {
            return;
        }
        if (Build.VERSION.SDK_INT < 33) {
            ProVersionDiscountNotificationReceiver.scheduleNotification(this);
        } else if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.POST_NOTIFICATIONS")) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 4322);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 4322);
            }
        }
    }

    public TrainingResultFragment getResultTrainingResultsPage() {
        if (resultTrainingResultsPage == null && (resultTrainingResultsPage = (TrainingResultFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.RESULT_TRAINING_RESULTS.getTag())) == null) {
            resultTrainingResultsPage = new TrainingResultFragment();
        }
        return resultTrainingResultsPage;
    }

    public TrainingResultFragment getResultTrainingResultFragment() {
        return getResultTrainingResultsPage();
    }

    /**
     * Clears player fields and the signed-in flag before the asynchronous sign-out.
     */
    public void resetPlayerState(boolean signInAgain) {
        pendingError = null;
        userGender = 1000;
        signedIn = false;
        signOut(signInAgain);
    }

    /**
     * Shows the held interstitial and resets the counters; the show callback set in
     * loadInterstitialAd clears the reference afterwards.
     */
    public boolean showInterstitial() {
        InterstitialAd interstitialAd = adMobInterstitialAd;
        if (interstitialAd != null) {
            interstitialAd.show(this);
            resetAdCounters();
            return true;
        }
        return false;
    }

    /**
     * Returns true when recording is already allowed. Otherwise it requests permission with code
     * 14 and returns false, leaving the caller to try again after the result.
     */
    public boolean ensureMicPermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO")) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 14);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 14);
            }
            return false;
        }
        return true;
    }

    /**
     * Sets the training type before the switch, so the chooser opens on that content.
     */
    public void openTrainingChooser(Content content) {
        getTrainingTypePage().setTrainingType(content);
        navigateTo(MenuSection.CHOOSE_TRAINING_TYPE.getId());
    }

    public SpeedResultsFragment getSpeedResultsPage() {
        if (speedResultsPage == null && (speedResultsPage = (SpeedResultsFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.SPEED_TRAINING_RESULTS.getTag())) == null) {
            speedResultsPage = new SpeedResultsFragment();
        }
        return speedResultsPage;
    }

    /**
     * Passes the ids to the endurance setup page before navigating there.
     */
    public void openEnduranceConfiguration(List<Integer> contentIds) {
        getEnduranceConfigPage().setContentIds(contentIds);
        navigateTo(MenuSection.ENDURANCE_CONFIGURATION.getId());
    }

    public void openEnduranceConfig(List<Integer> contentIds) {
        openEnduranceConfiguration(contentIds);
    }

    public GoogleClientHelper getGoogleClientHelper() {
        return googleClientHelper;
    }

    /**
     * Resets first, then loads MISTAKE mode with the stored mistakes and no formula list.
     */
    public void openMistakesPractice() {
        getPracticePage().resetPractice();
        getPracticePage().setPractice(ExerciseType.MISTAKE, null);
        getPracticePage().setMistakes(getDatabase().getMistakes());
        navigateTo(MenuSection.PRACTICE.getId());
    }

    /**
     * Opens nested preference screens as pages: the screen key goes into the PREFERENCE_ROOT
     * argument so the target fragment shows that subtree. Only language_key and notifications_key
     * are routed, but the method always returns true, so other keys open nothing.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen preferenceScreen) {
        Bundle args = new Bundle();
        args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", preferenceScreen.getKey());
        if (preferenceScreen.getKey().equals("language_key")) {
            getLanguageSettings().setArguments(args);
            navigateTo(MenuSection.LANGUAGE_SETTINGS.getId());
        } else if (preferenceScreen.getKey().equals("notifications_key")) {
            getNotificationsSettings().setArguments(args);
            navigateTo(MenuSection.NOTIFICATIONS_SETTINGS.getId());
        }
        return true;
    }

    /**
     * Passes the results to the mistakes results page before navigating.
     */
    public void openMistakesResults(List<TaskResult> taskResults) {
        getMistakesResultsPage().setTaskResults(taskResults);
        navigateTo(MenuSection.MISTAKES_TRAINING_RESULTS.getId());
    }

    public void onConsentResult(boolean granted) {
    }

    public void onAdsUpdated(boolean granted) {
        onConsentResult(granted);
    }

    /**
     * Cached and shared by the theory, multiplication table and theory-like pages; switchPage
     * commits it under the THEORY tag so this lookup finds it after recreation.
     */
    public TheoryFragment getTheoryPage() {
        if (theoryPage == null && (theoryPage = (TheoryFragment) getSupportFragmentManager()
                .findFragmentByTag(MenuSection.THEORY.getTag())) == null) {
            theoryPage = new TheoryFragment();
        }
        return theoryPage;
    }

    /**
     * Non-text modes take the single formula at formulaIndex from the content; with no formulas it
     * logs and stays on the current page. Text tasks pass null formulas. A content id of 0 is only
     * reported, not rejected.
     */
    public void openPractice(ExerciseType mode, int contentId, int formulaIndex) {
        List<Formula> formulas;
        if (ExerciseType.TEXT_TASKS != mode) {
            formulas = new ArrayList<>(1);
            List<Formula> contentFormulas = getDatabase().getFormulas(contentId);
            if (contentFormulas == null || contentFormulas.size() == 0) {
                logEvent("OpenPractice - Formulas are NULL for contentId = " + contentId + " mode = " + mode);
                return;
            }
            formulas.add(contentFormulas.get(formulaIndex));
        } else {
            formulas = null;
        }
        if (contentId == 0) {
            String message = "Content id is 0 for: " + mode + " " + formulaIndex;
            logException(new Exception(message));
        }
        getPracticePage().setPractice(mode, formulas);
        getPracticePage().resetPractice();
        navigateTo(MenuSection.PRACTICE.getId());
    }

    /**
     * Non-cancelable cross-promotion dialog, skipped while finishing or destroyed; failures to
     * show it are dropped.
     */
    public void showDialog(CrossAdDialog.CrossAdApp app) {
        if (!isFinishing() && !this.destroyed) {
            CrossAdDialog dialog = new CrossAdDialog(this);
            dialog.setCancelable(false);
            dialog.setCrossAd(app);
            try {
                dialog.show();
            } catch (Throwable x) {
            }
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Only result, endurance and multiplayer modes load formulas for the ids; other modes keep
     * whatever practice was set before. A null or empty list sets an empty practice and reports
     * it.
     */
    public void openContentsPractice(ExerciseType mode, List<Integer> contentIds) {
        if (contentIds != null && contentIds.size() != 0) {
            if (ExerciseType.RESULT == mode || ExerciseType.ENDURANCE == mode || ExerciseType.MULTIPLAYER == mode) {
                getPracticePage().setPractice(mode, getDatabase().getFormulasByContentIds(contentIds));
            }
        } else {
            getPracticePage().setPractice(mode, new ArrayList<>(0));
            String message = "Content ids are empty for: " + mode;
            logException(new Exception(message));
        }
        getPracticePage().resetPractice();
        navigateTo(MenuSection.PRACTICE.getId());
    }

    /**
     * Non-cancelable. Restart reopens the database and recreates, and exit finishes. dbErrorShown
     * is set only after a successful show, so getDatabase queues no further dialogs; on TV the
     * restart button gets focus.
     */
    public void showErrorDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.db_error_title));
            builder.setPositiveButton(getString(R.string.restart), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    refreshAndRestart();
                    logEvent("App Restart - DB issue");
                }
            });
            builder.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logEvent("App Exit - DB issue");
                    exitApp();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(dialogInterface -> focusPositiveButton(dialog, dialogInterface));
            dialog.show();
            dbErrorShown = true;
        } catch (Throwable x) {
        }
    }

    /**
     * Created lazily; onStart initializes it and onStop shuts it down.
     */
    public TtsManager getSpeechHelper() {
        if (speechHelper == null) {
            speechHelper = new TtsManager(this);
        }
        return speechHelper;
    }

    public TtsManager getTtsModule() {
        return getSpeechHelper();
    }

    /**
     * Created once, and asks for language details on creation.
     */
    public SpeechLanguageReceiver getSttHelper() {
        if (sttHelper == null) {
            sttHelper = new SpeechLanguageReceiver();
            sttHelper.requestLanguageDetails(this);
        }
        return sttHelper;
    }

    public SpeechLanguageReceiver getSttModule() {
        return getSttHelper();
    }

    /**
     * operation -1 builds one multiplication formula x|*|y over both ranges, scored doubled, with
     * content 88 for pro or unlocked users and 83 otherwise. Any other value builds one formula
     * per enabled operation flag: index 0 is +, 1 is -, 2 is * and 3 is /, with * and / scored
     * doubled. For example, bounds [2, 99, 2, 9] with + and * enabled give a|+|b scored 4 and
     * a|*|b scored 8.
     */
    public void openComplexityPractice(List<Integer> bounds, int operation) {
        if (operation == -1) {
            Formula formula = new Formula();
            formula.setId(-1);
            formula.setContentId(isProUser() || AppHelper.isFullVersionUnlocked(this) ? 88 : 83);
            // Bounds 0 and 1 give the first operand's range and bounds 2 and 3 the second's; the
            // two conditions are joined by "!".
            formula.setCondition(String.format(Locale.getDefault(), "x=random[%d:%d]!y=random[%d:%d]", bounds.get(0),
                    bounds.get(1), bounds.get(2), bounds.get(3)));
            formula.setFormula("x|*|y");
            formula.setScore(calculateScore(bounds, true));
            List<Formula> formulas = new ArrayList<>(1);
            formulas.add(formula);
            getPracticePage().setPractice(ExerciseType.COMPLEXITY, formulas);
        } else {
            boolean[] selectedOperations = ComplexityFragment.loadOperationFlags(this);
            List<Formula> formulas = new ArrayList<>();
            for (int i = 0; i < selectedOperations.length; i++) {
                if (selectedOperations[i]) {
                    String sign;
                    boolean doubled;
                    if (i != 0) {
                        if (i != 1) {
                            if (i != 2) {
                                if (i != 3) {
                                    sign = "";
                                    doubled = false;
                                } else {
                                    sign = "/";
                                    doubled = true;
                                }
                            } else {
                                sign = "*";
                                doubled = true;
                            }
                        } else {
                            sign = "-";
                            doubled = false;
                        }
                    } else {
                        sign = "+";
                        doubled = false;
                    }
                    Formula formula = new Formula();
                    formula.setId(0);
                    formula.setScore(calculateScore(bounds, doubled));
                    formula.setCondition(String.format("a=random[%d:%d]!b=random[%d:%d]", bounds.get(0), bounds.get(1),
                            bounds.get(2), bounds.get(3)));
                    formula.setFormula("a|" + sign + "|b");
                    formulas.add(formula);
                }
            }
            getPracticePage().setPractice(ExerciseType.COMPLEXITY, formulas);
        }
        getPracticePage().resetPractice();
        navigateTo(MenuSection.PRACTICE.getId());
    }

    /**
     * Adds the pricing item once for non-pro users and updates its discount badge while a sale
     * with a discount runs. It removes pricing for pro users and multiplayer when that is
     * disabled, and adds the install item in instant apps.
     */
    public void updateDrawerItems(Boolean isPro) {
        if (pricingDrawerItem == null && !isPro) {
            PrimaryDrawerItem item = pricingDrawerItem = new PrimaryDrawerItem();
            MenuSection pricing = MenuSection.PRICING;
            item.withIdentifier(pricing.getId());
            pricingDrawerItem.withName(pricing.getTitleRes());
            pricingDrawerItem.withIcon(CommunityMaterial.Icon2.cmd_professional_hexagon);
            drawer.addItemAtPosition(pricingDrawerItem, 6);
        }
        if (pricingDrawerItem != null) {
            if (AppHelper.billingEnabled && isPlayStoreAvailable()) {
                // The badge shows the discount icon and percentage; with no active discount it is
                // cleared.
                if (ProSale.isSaleActive(this) && !isProUser() && ProSale.hasDiscount(this)) {
                    pricingDrawerItem.withBadge(ProSale.getDiscountIcon() + ProSale.getDiscountPercentText(this));
                    BadgeStyle discountDescriptionStyle = new BadgeStyle();
                    discountDescriptionStyle.withPaddingLeftRightDp(5);
                    discountDescriptionStyle.withPaddingTopBottomDp(5);
                    discountDescriptionStyle.withCornersDp(5).withTextColorRes(R.color.snackbar_text_color).withColorRes(R.color.snackbar_background);
                    pricingDrawerItem.withBadgeStyle(discountDescriptionStyle);
                } else {
                    pricingDrawerItem.withBadge((String) null);
                }
            }
            drawer.updateItem(pricingDrawerItem);
        }
        // Becoming pro removes the item and drops the reference, so a later non-pro call can add
        // it again.
        if (pricingDrawerItem != null && isPro) {
            drawer.removeItem(MenuSection.PRICING.getId());
            pricingDrawerItem = null;
        }
        if (!AppHelper.multiplayerEnabled) {
            drawer.removeItem(MenuSection.MULTIPLAYER.getId());
        }
        if (AppHelper.isInstantApp(this) && installDrawerItem == null) {
            PrimaryDrawerItem item = installDrawerItem = new PrimaryDrawerItem();
            MenuSection install = MenuSection.INSTALL_FULL_VERSION;
            item.withIdentifier(install.getId());
            installDrawerItem.withName(install.getTitleRes());
            installDrawerItem.withIcon(CommunityMaterial.Icon.cmd_download);
            drawer.addItemAtPosition(installDrawerItem, 1);
        }
    }

    public void refreshMenu() {
        updateDrawerItems(isProUser());
    }

    public void updateProState(boolean isPro) {
        updateDrawerItems(isPro);
    }

    public IconicsButton getToggleButton() {
        return toolbarButton;
    }

    /**
     * The first flag goes to setFailedExam and the second to setTheoryPassed; the content is
     * reloaded from the database by id.
     */
    public void openQualityResults(boolean newRecord, boolean perfectResult, ExerciseType mode, Content content,
                                   List<TaskResult> taskResults) {
        getQualityResultsPage().setFailedExam(newRecord);
        getQualityResultsPage().setTheoryPassed(perfectResult);
        getQualityResultsPage().setupResultsPractice(mode, getDatabase().getContent(content.getId()));
        getQualityResultsPage().setTaskResults(taskResults);
        navigateTo(MenuSection.QUALITY_TRAINING_RESULTS.getId());
    }

    /**
     * Yes finishes the app. The neutral button, absent in limited mode, installs the instant app
     * or shares it, through ActionDialog on TV. On TV, No gets focus when the dialog shows.
     */
    public void showExitDialog(boolean exitWithInstall) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.exit) + "?").setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logFirstLaunchEvent("FirstLaunch - Exit Dialog - Yes");
                exitApp();
            }
        }).setNegativeButton(getResources().getString(R.string.no), null);
        if (!AppHelper.limitedMode) {
            builder.setNeutralButton(exitWithInstall ? getResources().getString(R.string.install)
                            : getResources().getString(R.string.share),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (exitWithInstall) {
                        installInstantApp();
                    } else if (AppHelper.isTvMode) {
                        ActionDialog.show(ActionDialog.DialogAction.SHARE, MainActivity.this, true);
                    } else {
                        AppHelper.shareApp(MainActivity.this, "Exit");
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> focusNegativeButton(dialog, dialogInterface));
        dialog.show();
    }

    /**
     * Returns the cached PreferenceStore.getUserAge value. The ad setup thresholds 13 and 16 and
     * the -1 case in onCreate are tested against it.
     */
    public int getPlatformSdkLevel() {
        if (platformSdkCache == 0) {
            platformSdkCache = PreferenceStore.getUserAge(this);
        }
        return platformSdkCache;
    }

    /**
     * Sets up result-mode questions for the ids, then opens the question page, which may reopen
     * itself.
     */
    public void openResultQuestions(List<Integer> contentIds) {
        getQuestionPage().setupQuestions(ExerciseType.RESULT, contentIds);
        navigateTo(MenuSection.QUESTION.getId());
    }

    public void openQuestionResults(List<Integer> contentIds) {
        openResultQuestions(contentIds);
    }

    /**
     * Keeps the practice page in step with speech: timers pause while an utterance plays and
     * restart when it ends, fails or stops. Timer and listening calls are posted to the main
     * looper so they run on the UI thread.
     */
    private class SpeechProgressListener extends UtteranceProgressListener {
        /**
         * Turns off the speech button and the hands-free flag, then restarts the practice timer.
         */
        private void resetSpeechState() {
            getPracticePage().setTtsButtonActive(false);
            getPracticePage().setHandsFreeFlag(false);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    getPracticePage().startTimer();
                }
            });
        }

        @Override
        public void onDone(String utteranceId) {
            if (currentPage == MenuSection.PRACTICE) {
                resetSpeechState();
                if (getSpeechHelper().hasPendingUtterances()) {
                    return;
                }
                if (getPracticePage().isVoiceInputEnabled() && !getPracticePage().isFinished()
                        && !getPracticePage().isPaused()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            getPracticePage().startListening();
                        }
                    });
                }
                getPracticePage().setSpeakRight(false);
            }
        }

        @Override
        public void onError(String utteranceId) {
            // Any error resets the speech state so the timer runs again.
            resetSpeechState();
        }

        @Override
        public void onStart(String utteranceId) {
            if (currentPage == MenuSection.PRACTICE) {
                getPracticePage().setHandsFreeFlag(true);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getPracticePage().pauseTimers();
                    }
                });
                getPracticePage().setTtsButtonActive(true);
            }
        }

        @Override
        public void onStop(String utteranceId, boolean interrupted) {
            // An interrupted utterance resets state like a finished one, without starting to
            // listen.
            super.onStop(utteranceId, interrupted);
            resetSpeechState();
        }

        @Override
        public void onError(String utteranceId, int errorCode) {
            // super.onError passes on to the one-argument onError, which resets the speech state.
            // The code then picks a dialog: network errors and missing voice data offer offline
            // packages, and anything else reports an engine error.
            super.onError(utteranceId, errorCode);
            if (errorCode == TextToSpeech.ERROR_NETWORK
                    || errorCode == TextToSpeech.ERROR_NETWORK_TIMEOUT
                    || errorCode == TextToSpeech.ERROR_NOT_INSTALLED_YET) {
                speechHelper.showOfflinePackageDialog();
            } else {
                speechHelper.showEngineErrorDialog();
            }
        }
    }
}
