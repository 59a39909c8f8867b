/*
 * Drives Play Games features while signed out. It checks that each call returns false or does
 * nothing, and that the sign-in round trip and the later lifecycle steps do not crash.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    @After
    public void closeDatabase() {
        TestApp.closeDatabase();
    }

    /**
     * Signed out: the drawer header offers sign-in, the achievements button asks for it and the user comes back
     * signed out; achievements, leaderboards and the progress snapshot then go nowhere, without a crash.
     */
    @Test
    public void signInAnswersSignedOutAndTheGamesCallsGoThrough() throws InterruptedException {
        TestApp.answerFirstLaunch();
        // A controller is kept, rather than calling TestApp.start(), so the test can pause and
        // stop the activity at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.settle();
        MainActivity activity = controller.get();
        assertFalse(activity.isSignedIn());
        assertNotNull(TestApp.find(activity.getWindow().getDecorView(), activity.getString(R.string.sign_in)));

        // Signed out, the call returns false and starts the sign-in flow.
        assertFalse(activity.showAchievements());
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // The silent sign-in fails on a thread of the Play services client, then the sign-in screen is asked for.
        for (int i = 0; i < 100 && signIn == null; i++) {
            Thread.sleep(50);
            TestApp.settle();
            signIn = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull(signIn);
        // RESULT_CANCELED stands for a user backing out of the sign-in screen.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        TestApp.settle();
        assertFalse(activity.isSignedIn());
        assertFalse(activity.showLeaderboards());

        // Each of these runs while signed out, and only a thrown exception would fail the test.
        activity.unlockAchievementAsync(3, 2);
        activity.submitLeaderboardScore(R.string.leaderboard_total_stars, 10);
        activity.incrementLeaderboard(R.string.leaderboard_total_stars, 10);
        activity.onSignedIn();
        activity.saveGameProgress(false);
        // Pause and stop run the activity's lifecycle handlers with no signed-in account.
        controller.pause().stop();
        TestApp.settle();
        assertFalse(activity.isSignedIn());
    }
}
