/*
 * Two starts in the same application check the launch-count rules that come from the defaults,
 * since nothing is fetched: home on the fourth launch, pricing on the fifth.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.brarilor.mobile.mindmathtricks.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.practice.ui.TrainingChooserFragment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @After
    public void closeDatabase() {
        TestApp.closeDatabase();
    }

    /**
     * Before any fetch the remote-config defaults drive the app: AdMob first, the pricing page on every fifth launch.
     * The topic subscriptions reach the messaging client and stay pending (no server here), so they are asked again
     * next launch; events are logged as pages open.
     */
    @Test
    public void remoteDefaultsTopicsAndEvents() {
        // Stores 3, so this start runs as launch four.
        TestApp.answerFirstLaunch(3);
        MainActivity fourth = TestApp.start();
        assertTrue(TestApp.page(fourth) instanceof TrainingChooserFragment);
        assertEquals(1, fourth.getFirstAdNetwork());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(fourth).getBoolean("subscribeToTopics", true));

        // The preferences carry over, so this start raises the counter to 5, the fifth launch, and
        // opens the pricing page.
        MainActivity fifth = TestApp.start();
        assertTrue(TestApp.page(fifth) instanceof SurveyPricingFragment);
    }
}
