/*
 * Runs MainActivity as a free user and as a pro user with no ad server, so no ad request gets
 * filled. For a free user, the banner stays hidden and native slots stay GONE. For a pro user, the
 * banner container stays empty. start(launch) seeds the launch counter, so a test can reach the
 * launch where the cross-promotion dialog appears.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.TestApp;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.common.ExerciseType;
import app.common.MenuSection;
import app.practice.ui.PracticeFragment;
import app.practice.ui.TrainingChooserFragment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void closeDatabase() {
        TestApp.closeDatabase();
    }

    /** A free user: banner, native and interstitial requests get no fill, no ad shows and every page still opens. */
    @Test
    public void freeUserGetsNoFillAndTheAppGoesOn() {
        // The counter is stored as 0 and raised to 1 at start.
        MainActivity activity = start(1);
        ViewGroup banner = activity.findViewById(R.id.banner_container);
        // The AdView is added even though nothing fills it, and the banner stays hidden.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertFalse(activity.isBannerVisible());
        // The native slot gets no ad, so the load returns null and the slot stays GONE.
        assertNull(activity.loadNativeAd(TestApp.page(activity).getView().findViewById(R.id.adMobNativeBaldingBanner)));
        assertEquals(View.GONE, TestApp.page(activity).getView().findViewById(R.id.adMobNativeBaldingBanner).getVisibility());

        // Leaving a practice twice: the first time the interstitial waits its turn, the second it finds none.
        for (int i = 0; i < 2; i++) {
            activity.openPractice(ExerciseType.SPEED, 57, 0);
            TestApp.settle();
            assertTrue(TestApp.page(activity) instanceof PracticeFragment);
            // Marks an interstitial as due, so the navigation below tries to show one.
            activity.setInterstitialPending(true);
            activity.navigateTo(MenuSection.CHOOSE_TRAINING_TYPE.getId());
            TestApp.settle();
            assertTrue(TestApp.page(activity) instanceof TrainingChooserFragment);
        }
        assertFalse(activity.isBannerVisible());
    }

    /** A pro user (pro stored as a verified purchase stores it): no ad is asked for. */
    @Test
    public void proUserGetsNoAds() {
        TestApp.answerFirstLaunch();
        TestApp.storeVerifiedPurchase();
        MainActivity activity = TestApp.start();
        assertTrue(activity.isProUser());
        // Pro means no AdView is ever added to the container.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.banner_container)).getChildCount());
        assertNull(activity.loadNativeAd(TestApp.page(activity).getView().findViewById(R.id.adMobNativeBaldingBanner)));
        assertEquals(View.GONE, TestApp.page(activity).getView().findViewById(R.id.adMobNativeBaldingBanner).getVisibility());
        assertFalse(activity.shouldShowInterstitial(false, false, true));
    }

    /** The cross-promotion dialog: every third launch until it is dismissed for good. */
    @Test
    public void crossPromotionShowsEveryThirdLaunch() {
        // Launch 3, the first third launch, shows the dialog.
        start(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CrossAdDialog);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_cross_ad_math_header),
                ((TextView) dialog.findViewById(2131296340)).getText().toString());
        // Cancel closes the dialog for good.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());

        // Clears the recorded dialogs, so null below means that no dialog was shown on that
        // launch.
        ShadowDialog.reset();
        start(4);
        assertNull(ShadowDialog.getLatestDialog());
        // 6 is again a multiple of three. No dialog shows because the cancel at launch 3 is
        // remembered across launches in the stored preferences.
        start(6);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A later launch, the given one (the launch counter is raised at start). */
    private static MainActivity start(int launch) {
        // For example, start(3) stores 2, which start raises to 3.
        TestApp.answerFirstLaunch(launch - 1);
        return TestApp.start();
    }
}
