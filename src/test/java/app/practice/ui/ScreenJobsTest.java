/*
 * Opens the app's non-training pages as a user reaches them, from the drawer or a deep link, and
 * checks what each page shows and where its buttons lead. Every test first calls start, which
 * answers the first-launch question and launches MainActivity. It then moves on through the
 * TestApp helpers, which settle the main looper after each tap. State carries through storage: the
 * achievements test writes statistics before opening its page, and the rate-us tests read stored
 * preferences after leaving. closeDatabase runs after every test.
 */
package app.practice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import app.common.DateFormatter;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.TestApp;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.mikepenz.iconics.IconicsDrawable;

/** Learning, theory, the multiplication table, achievements, help us and rate us, opened as a user opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ScreenJobsTest {

    private MainActivity activity;

    @After
    public void closeDatabase() {
        TestApp.closeDatabase();
    }

    @Test
    public void learningShowsTheTopicsAndATrickOpensItsTheoryInTextAndImageMode() {
        start();
        TestApp.tapDrawerItem(activity, "Learning");
        // The Learning page holds three tabs; index 1 is the second one.
        TabLayout tabs = TestApp.find(page(), TabLayout.class);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Addition and subtraction", tabs.getTabAt(1).getText().toString());
        assertTrue(TestApp.shows(page(), "Quick multiplication"));
        // A pro trick's row shows the lock resource, while a free trick's row shows an
        // IconicsDrawable, so the two checks tell locked and open rows apart.
        assertEquals(R.drawable.lock, shadowOf(icon("Multiplying numbers close to 100").getDrawable()).getCreatedFromResId());
        assertTrue(icon("Multiplying by 11").getDrawable() instanceof IconicsDrawable);

        TestApp.tap(page(), "Multiplying by 11");
        assertTrue(TestApp.page(activity) instanceof TheoryFragment);
        assertEquals("Multiplying by 11", activity.getSupportActionBar().getSubtitle().toString());
        assertTrue(TestApp.shows(page(), "Two-digit numbers. Write the first digit, then the sum of the digits"));
        // In text mode the theory holds no ImageView at all; the mode switch below replaces the
        // text with a picture.
        assertNull(TestApp.find(activity.findViewById(R.id.theory), ImageView.class));

        // performIdentifierAction runs the item's handler just as a tap on it would; the settle
        // call then lets the fragment redraw.
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_theory_modes, 0);
        TestApp.settle();
        assertTrue(TestApp.find(activity.findViewById(R.id.theory), ImageView.class).getDrawable() instanceof PictureDrawable);
        assertFalse(TestApp.shows(page(), "Two-digit numbers. Write the first digit, then the sum of the digits"));

        activity.findViewById(R.id.fab).performClick();
        TestApp.settle();
        assertTrue(TestApp.page(activity) instanceof TrainingChooserFragment);
    }

    @Test
    public void multiplicationTablePageShowsTrick83AndGoesOnToTraining() {
        start();
        TestApp.tapDrawerItem(activity, "Multiplication table");
        assertTrue(TestApp.page(activity) instanceof TheoryFragment);
        // getContentId returns an Integer, and intValue would throw on null before the assert
        // could report it.
        assertEquals(83, ((TheoryFragment) TestApp.page(activity)).getContentId().intValue());
        assertEquals("Multiplication table 2–9", activity.getSupportActionBar().getSubtitle().toString());
        assertTrue(TestApp.shows(page(), "The multiplication table is the base of all mental arithmetic"));

        activity.findViewById(R.id.fab).performClick();
        TestApp.settle();
        assertTrue(TestApp.page(activity) instanceof TrainingChooserFragment);
    }

    @Test
    public void achievementsShowTheStatisticsAndTheWeekOfStarsWithTodays() {
        start();
        // The statistics are written before the page opens, so its first load reads them; 40 is
        // shown both as the total and as today's legend entry.
        activity.getDatabase().updateStatistic("stars", 40, 40);
        activity.getDatabase().updateStatistic("bsstars", 25);
        activity.getDatabase().updateStatistic("sgt", 0);
        TestApp.tapDrawerItem(activity, "Achievements");
        assertEquals("40", TestApp.text(activity, R.id.stats_stars));
        assertEquals("25", TestApp.text(activity, R.id.stats_brainstorm_stars));
        assertEquals("1", TestApp.text(activity, R.id.stats_small_golden_cup));
        assertEquals("0", TestApp.text(activity, R.id.stats_big_golden_cup));
        assertEquals(week(-6, 0), TestApp.text(activity, R.id.chart_title_text));
        BarChart chart = activity.findViewById(R.id.chart);
        assertEquals("Today: 40", chart.getLegend().getExtraLabels()[0]);

        // One step back moves the range by seven days, from -6..0 to -13..-7, and shows the next
        // arrow again.
        activity.findViewById(R.id.date_previous).performClick();
        TestApp.settle();
        assertEquals(week(-13, -7), TestApp.text(activity, R.id.chart_title_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.date_next).getVisibility());
    }

    /** Signed out, the Play Games buttons ask to sign in; coming back without signing in leaves the page as it was. */
    @Test
    public void playGamesButtonsAskToSignInWhileSignedOut() {
        start();
        TestApp.tapDrawerItem(activity, "Achievements");
        activity.findViewById(R.id.leaderboardsButton).performClick();
        Intent signIn = null;
        // Sign-in starts asynchronously, so the loop settles and checks until an activity started
        // for result shows up or 20000 ms of uptime pass; peek looks without removing, and get
        // then takes the intent.
        for (long end = SystemClock.uptimeMillis() + 20000; signIn == null && SystemClock.uptimeMillis() < end; ) {
            TestApp.settle();
            signIn = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
                    : shadowOf(activity).getNextStartedActivityForResult().intent;
        }
        assertNotNull(signIn);
        assertTrue(signIn.getComponent().getClassName().endsWith("SignInHubActivity"));

        // Returning RESULT_CANCELED with no data leaves the user signed out; the progress frame
        // must be hidden and the achievements page still shown.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        TestApp.settle();
        assertFalse(activity.isSignedIn());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_frame).getVisibility());
        assertTrue(TestApp.page(activity) instanceof AchievementsFragment);
    }

    @Test
    public void helpUsSendsFeedbackAndTranslationHelpByEmail() {
        start();
        TestApp.tapDrawerItem(activity, "About");
        activity.findViewById(R.id.helpUsButton).performClick();
        TestApp.settle();
        assertTrue(TestApp.page(activity) instanceof FeedbackFragment);

        activity.findViewById(R.id.send_feedback_button).performClick();
        // The started intent carries the email intent in its EXTRA_INTENT extra, as a chooser
        // intent does, so the email's fields are read from that inner intent.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("feedback@quizapp.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(activity.getString(R.string.feedback_subject, "4.6.8"), email.getStringExtra(Intent.EXTRA_SUBJECT));

        // The translation button follows the same path; only its subject is checked.
        activity.findViewById(R.id.translate_button).performClick();
        email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.help_us_translation_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateUsStartsTheRatingDialogAndRatingIsNotPutOff() {
        // The deep link to page id 108 must land on RateUsFragment.
        start(108);
        assertTrue(TestApp.page(activity) instanceof RateUsFragment);
        activity.findViewById(R.id.retry_button).performClick();
        TestApp.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        // The dialog is dismissed so that the drawer tap below reaches the activity.
        ShadowDialog.getLatestDialog().dismiss();

        TestApp.tapDrawerItem(activity, "Learning");
        // Once rating has been started, leaving the page stores no put-off, so "extraLaunches" is
        // absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("extraLaunches"));
    }

    @Test
    public void leavingRateUsWithoutRatingPutsThePromptOffTwoLaunchesAndTwoDays() {
        start(108);
        TestApp.tapDrawerItem(activity, "Learning");
        // Leaving without rating stores 2 extra launches and 2 × 24 × 3600 × 1000 = 172800000 ms,
        // that is two days.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getLong("extraLaunches", 0));
        assertEquals(2 * 24 * 3600 * 1000L, PreferenceManager.getDefaultSharedPreferences(activity).getLong("extraDays", 0));
    }

    // ---- the user's side

    private void start() {
        TestApp.answerFirstLaunch();
        activity = TestApp.start();
    }

    /** A later launch through the app's deep link to a page. */
    private void start(int pageId) {
        TestApp.answerFirstLaunch();
        // TestApp.deepLink builds the intent for the page, and start launches with it after the
        // first-launch question was answered.
        activity = TestApp.start(TestApp.deepLink(pageId));
    }

    private View page() {
        return activity.findViewById(R.id.content_frame);
    }

    private ImageView icon(String trick) {
        // Finds the row by the trick's shown name and returns that row's topic image.
        return TestApp.row(page(), trick).findViewById(R.id.topic_image);
    }

    private static String week(int from, int to) {
        // listDateRange gives one formatted string per day; the title joins the first and the last
        // with " - ", so (-6, 0) covers the seven days ending today.
        List<String> days = new DateFormatter().listDateRange(from, to);
        return days.get(0) + " - " + days.get(days.size() - 1);
    }
}
