/*
 * Runs each training mode as a user would: from the home chooser through the topic and level pages
 * and the practice screen to the results page, checking what is stored. All navigation goes
 * through the helpers at the end. page() is the fragment shown now, and click and clickRow tap and
 * then idle the main looper. Answers are typed on the number pad using the right result, read by
 * reflection from the practice fragment's taskGenerator. Time moves only when advance,
 * answerRightEvery or pauseAndResume idle the looper, so countdowns, per-task limits and the
 * chronometer follow the test exactly. Stored results are read through the app's getters and
 * through raw SQL in count.
 */
package app.practice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.TestApp;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.brarilor.mobile.mindmathtricks.ui.SurveyPricingFragment;
import com.brarilor.mobile.mindmathtricks.ui.rangebar.RangeBar;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.common.CupLevel;
import app.common.Level;
import app.common.MenuSection;
import app.common.ResourceUtils;
import app.common.TaskGenerator;
import app.storage.MindMathDatabase;
import app.training.Formula;
import app.training.TaskAnswer;
import billing.BillingViewModel;

/**
 * Each training job from home through its topic and level pages, the practice screen and its results page, on the
 * shipped database; then the practice screen's own features and the rules the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingJobsTest {

    private MainActivity app;

    @Before
    public void shippedDatabase() {
        // Runs before each test, so every test begins with the database closed and opened again by
        // the app on start.
        TestApp.closeDatabase();
    }

    @After
    public void unpaid() {
        // the billing state lives on in the JVM: a purchase made in a test ends with it
        ReflectionHelpers.setStaticField(BillingViewModel.class, "instance", null);
    }

    @Test
    public void qualityPassWithTwoWrongRaisesTheLevelAndTheCapCounter() throws Exception {
        openTrick(R.id.speedChecksBaldingQuality, 48);
        click(R.id.fab);
        // Two wrong answers and then eight right ones make ten tasks, one wrong answer short of
        // the three that fail a run.
        answerWrong();
        answerWrong();
        for (int i = 0; i < 8; i++) {
            answerRight();
        }
        assertTrue(page() instanceof TheoryResultFragment);
        assertEquals(Level.BACHELOR, app.getDatabase().getContent(48).getTheoryLevel());
        assertEquals(1, app.getDatabase().getStatistics().getBlueGraduateCap());
        // Each wrong answer leaves one row in mistake for content 48, so there are exactly two.
        assertEquals(2, count("SELECT COUNT(*) FROM mistake WHERE contentId = 48"));
        // 8 right answers at level 1 (1 star each): the total and today's stars
        assertEquals(8, app.getDatabase().getStatistics().getStars());
        assertEquals(8, count("SELECT value FROM day_statistics WHERE type = 'TSPD'"));
        assertEquals(app.getString(R.string.results_quality_training), text(R.id.menu_button));
        assertEquals(app.getString(R.string.results_speed_training), text(R.id.retry_button));
        // turned, the page counts the cap no second time
        turn();
        assertEquals(1, app.getDatabase().getStatistics().getBlueGraduateCap());
        click(R.id.retry_button);
        assertTrue(page() instanceof TrainingFragment);
        assertEquals(app.getString(R.string.title_speed_training), app.getSupportActionBar().getSubtitle());
    }

    @Test
    public void speedTimeChoosesTheCupThatIsStoredAndCounted() throws Exception {
        openTrick(R.id.speedChecksBaldingSpeed, 57);
        click(R.id.fab);
        // 10 tasks in 15 s: within level 1's gold limit (20 s)
        answerRightEvery(1500);
        assertTrue(page() instanceof SpeedResultsFragment);
        assertEquals(CupLevel.SMALL_GOLDEN_CUP, app.getDatabase().getContent(57).getTrainingLevel());
        assertEquals(1, app.getDatabase().getStatistics().getSmallGoldenCup());
        // the next run is for the medium cups (level 2: 30, 45, 60 s); 100 s wins none and the gold stays
        click(R.id.menu_button);
        click(R.id.fab);
        // 10000 ms before each of the ten answers makes 100 s, beyond every level-2 limit.
        answerRightEvery(10000);
        assertTrue(page() instanceof SpeedResultsFragment);
        assertEquals(CupLevel.SMALL_GOLDEN_CUP, app.getDatabase().getContent(57).getTrainingLevel());
        assertEquals(0, app.getDatabase().getStatistics().getMediumBronzeCup());
    }

    @Test
    public void resultTrainingEndsAfterItsCountdownAndKeepsTheBestStars() throws Exception {
        home();
        click(R.id.speedChecksBaldingResults);
        // Several tricks can be picked here; both rows are tapped before the action button shows.
        clickRow(app.getDatabase().getContent(57).getName());
        clickRow(app.getDatabase().getContent(60).getName());
        assertTrue(page().getView().findViewById(R.id.action_button).isShown());
        click(R.id.action_button);
        assertTrue(page() instanceof TrainingFragment);
        click(R.id.fab);
        answerRight();
        answerRight();
        String stars = text(R.id.starsTextView);
        // 90000 ms without an answer runs the countdown out, and the results page opens by itself.
        advance(90000);
        assertTrue(page() instanceof TrainingResultFragment);
        // The stars last shown on the practice screen must equal the coins on the results page and
        // the stored brainstorm stars.
        assertEquals(stars, text(R.id.coinsCount));
        assertEquals(Integer.parseInt(stars), app.getDatabase().getStatistics().getBrainStormStars());
    }

    @Test
    public void enduranceScalesItsStarsByAccuracy() throws Exception {
        home();
        click(R.id.speedChecksBaldingEndurance);
        clickRow(app.getDatabase().getContent(58).getName());
        click(R.id.action_button);
        assertTrue(page() instanceof EnduranceTimeFragment);
        // the per-task time limit is for pro users
        assertFalse(page().getView().findViewById(R.id.enduranceTimeLimitSwitch).isEnabled());
        click(R.id.startButtonEndurance);
        answerRight();
        answerRight();
        answerRight();
        answerWrong();
        int stars = Integer.parseInt(text(R.id.starsTextView));
        // click asserts that performClick returned true, so the stop icon's parent must be the
        // view with the click listener.
        click((View) page().getView().findViewById(R.id.stopTrainingIcon).getParent());
        assertTrue(page() instanceof TrainingResultFragment);
        // Three right answers out of four give 0.75, so 4 shown stars become Math.round(3.0f) = 3
        // stored endurance stars.
        int scaled = Math.round(stars * 0.75f);
        assertEquals(scaled, app.getDatabase().getStatistics().getEnduranceStars());
        String title = ((TextView) page().getView().findViewById(R.id.primaryCard).findViewById(R.id.card_title)).getText().toString();
        // turned, the page shows the same
        turn();
        assertEquals(Integer.toString(scaled), text(R.id.coinsCount));
        assertEquals(title, ((TextView) page().getView().findViewById(R.id.primaryCard).findViewById(R.id.card_title)).getText().toString());
        click(R.id.retry_button);
        assertTrue(page() instanceof EnduranceTimeFragment);
    }

    @Test
    public void complexityTasksFollowTheChosenOperationsAndRanges() throws Exception {
        home();
        click(R.id.speedChecksBaldingComplexity);
        assertTrue(page() instanceof ComplexityFragment);
        // + and − are on at first: × alone
        for (int toggle : new int[]{R.id.operation_addition, R.id.operation_subtraction, R.id.operation_multiplication}) {
            page().getView().findViewById(toggle).performClick();
        }
        // type sets the text directly, with no key events; the ranges are read when the action
        // button is clicked.
        type(R.id.first_number_min_input, "12");
        type(R.id.first_number_max_input, "14");
        type(R.id.second_number_min_input, "3");
        type(R.id.second_number_max_input, "5");
        click(R.id.action_button);
        for (int i = 0; i < 3; i++) {
            int[] operands = operands();
            // Every task must keep its first operand in 12..14 and its second in 3..5.
            assertTrue(operands[0] >= 12 && operands[0] <= 14 && operands[1] >= 3 && operands[1] <= 5);
            answerRight();
        }
        int stars = Integer.parseInt(text(R.id.starsTextView));
        click((View) page().getView().findViewById(R.id.stopTrainingIcon).getParent());
        assertTrue(page() instanceof TrainingResultFragment);
        assertEquals(stars, app.getDatabase().getStatistics().getComplexityStars());
    }

    @Test
    public void multiplicationTableComplexityTakesItsRangesFromTheBars() throws Exception {
        home();
        // navigateTo opens the table's theory page directly by its menu section id, without the
        // drawer.
        app.navigateTo(MenuSection.MULTIPLICATION_TABLE.getId());
        TestApp.idle();
        click(R.id.fab);
        assertTrue(page() instanceof TrainingChooserFragment);
        // turned, the page stays the table's: no mistakes card
        turn();
        assertEquals(View.GONE, page().getView().findViewById(R.id.speedChecksBaldingMistakes).getVisibility());
        click(R.id.speedChecksBaldingComplexity);
        assertTrue(page() instanceof ComplexityConfigFragment);
        // the first number's right pin dragged from 9 to 6 (ticks 2..9)
        drag((RangeBar) page().getView().findViewById(R.id.firstPartRange), 7, 4);
        assertEquals("2..6", text(R.id.firstPartMultiplication));
        click(R.id.startButtonMTComplexity);
        for (int i = 0; i < 3; i++) {
            int[] operands = operands();
            assertTrue(operands[0] >= 2 && operands[0] <= 6 && operands[1] >= 2 && operands[1] <= 9);
            answerRight();
        }
        click((View) page().getView().findViewById(R.id.stopTrainingIcon).getParent());
        assertTrue(page() instanceof TrainingResultFragment);
        // From the table's results, the menu button leads back to the table's config page, not to
        // the chooser.
        click(R.id.menu_button);
        assertTrue(page() instanceof ComplexityConfigFragment);
    }

    @Test
    public void mistakesPracticeNeedsTenAndARightAnswerRemovesTheMistake() throws Exception {
        // The database is opened directly before the app starts, so the nine mistakes are already
        // there when home first draws the card.
        MindMathDatabase database = MindMathDatabase.getInstance(RuntimeEnvironment.getApplication());
        database.openDatabase();
        for (int i = 1; i <= 9; i++) {
            // The nine mistakes for content 57 run from "11 × 5 = " with 55 to "19 × 5 = " with
            // 95.
            database.addMistake(new TaskAnswer(57, (10 + i) + " × 5 = ", (10 + i) * 5, null, 1));
        }
        home();
        // fewer than 10 mistakes: the card is dimmed
        assertEquals(ResourceUtils.defaultAlpha, page().getView().findViewById(R.id.speedChecksBaldingMistakes).getAlpha(), 0);
        // The tenth mistake is added while home is shown; the card is checked again only after a
        // trip to the quality page and back, when home is drawn anew.
        database.addMistake(new TaskAnswer(57, "20 × 5 = ", 100, null, 1));
        click(R.id.speedChecksBaldingQuality);
        back();
        assertEquals(1f, page().getView().findViewById(R.id.speedChecksBaldingMistakes).getAlpha(), 0);
        // the card is for pro users: others get the pricing page; a pro user's click opens the practice
        click(R.id.speedChecksBaldingMistakes);
        assertTrue(page() instanceof SurveyPricingFragment);
        // This opens the practice directly, the way a pro user's click would, without any
        // purchase.
        app.openMistakesPractice();
        TestApp.idle();
        // One wrong and nine right: the assertions require nine mistakes gone, one row left and 9
        // stars earned.
        answerWrong();
        for (int i = 0; i < 9; i++) {
            answerRight();
        }
        assertTrue(page() instanceof MistakeResultsFragment);
        assertEquals(1, count("SELECT COUNT(*) FROM mistake"));
        assertEquals(9, app.getDatabase().getStatistics().getStars());
        assertEquals(app.getString(R.string.changeTrainingType), text(R.id.menu_button));
    }

    // ---- the practice screen

    @Test
    public void fourChoiceAnswersAreCheckedAndAWrongOneIsShownAndCounted() throws Exception {
        openTrick(R.id.speedChecksBaldingQuality, 60);
        click(R.id.fab);
        // The four-choice input is turned on through the container of the choices icon; the 1000
        // ms advance lets the option keyboard appear.
        click((View) page().getView().findViewById(R.id.varientsIcon).getParent());
        advance(1000);
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.optionsKeyboardLayout).getVisibility());
        // option(false) returns the first of the four buttons whose label is not the result.
        Button wrong = option(false);
        wrong.performClick();
        // the wrong choice is shown in the wrong answer's colour and counted
        assertEquals(wrong.getText(), text(R.id.result_TextView));
        assertEquals(app.getColor(R.color.wrong_answer), ((TextView) page().getView().findViewById(R.id.result_TextView)).getCurrentTextColor());
        assertEquals("1", text(R.id.wrongAnswersTextView));
        // Idling lets the app move on from the wrong answer before the right option is clicked.
        TestApp.idle();
        click(option(true));
        assertEquals("1", text(R.id.rightAnswersTextView));
        assertEquals(1, app.getDatabase().getStatistics().getStars());
    }

    @Test
    public void practicePausesAndResumesWithItsTaskAndTime() throws Exception {
        openTrick(R.id.speedChecksBaldingSpeed, 57);
        click(R.id.fab);
        answerRight();
        // The task is read after the first answer, so it is the task that must survive the pause.
        String task = text(R.id.practice_TextView);
        advance(5000);
        // The 30000 ms spent paused must not count: the chronometer still shows the 5 seconds
        // advanced before the pause.
        pauseAndResume(30000);
        assertEquals(task, text(R.id.practice_TextView));
        assertEquals("1", text(R.id.rightAnswersTextView));
        assertEquals("00:05", text(R.id.chronometer));
    }

    @Test
    public void formulaHintShowsTheTheoryAndReturnsToThePractice() throws Exception {
        openTrick(R.id.speedChecksBaldingQuality, 48);
        click(R.id.fab);
        answerRight();
        String task = text(R.id.practice_TextView);
        assertTrue(menuItem(R.id.action_formula_hint).isVisible());
        clickMenuItem(R.id.action_formula_hint);
        TestApp.idle();
        assertTrue(page() instanceof TheoryFragment);
        click(R.id.fab);
        assertTrue(page() instanceof PracticeFragment);
        assertEquals(task, text(R.id.practice_TextView));
        assertEquals("1", text(R.id.rightAnswersTextView));
    }

    @Test
    public void lockScreenLocksTheDrawerUntilUnlocked() throws Exception {
        // a free user whose hands-free check came after five launches keeps the voice input
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("checkedFreeHandsFreeMode", true).putBoolean("allowFreeHandsFreeMode", true).commit();
        openTrick(R.id.speedChecksBaldingQuality, 48);
        click(R.id.fab);
        // the lock is offered with the voice input
        click((View) page().getView().findViewById(R.id.microphoneIcon).getParent());
        // The options menu is rebuilt after voice input is on, so the lock item's visibility is
        // worked out again.
        app.invalidateOptionsMenu();
        TestApp.idle();
        assertTrue(menuItem(R.id.action_lock).isVisible());
        clickMenuItem(R.id.action_lock);
        assertEquals(View.VISIBLE, app.findViewById(R.id.lock_overlay).getVisibility());
        // While the screen is locked, the formula hint is disabled; a second click on the same
        // item unlocks it.
        assertFalse(menuItem(R.id.action_formula_hint).isEnabled());
        clickMenuItem(R.id.action_lock);
        assertEquals(View.GONE, app.findViewById(R.id.lock_overlay).getVisibility());
    }

    @Test
    public void anAnswerJudgedJustBeforeTheDeviceTurnsCountsOnce() throws Exception {
        openTrick(R.id.speedChecksBaldingQuality, 48);
        click(R.id.fab);
        String answer = Integer.toString(result());
        // Every digit except the last is typed through click, which idles; the last one is
        // performed without idling, so the judgement is still pending when the activity is
        // recreated.
        for (int i = 0; i < answer.length() - 1; i++) {
            click(key(answer.charAt(i)));
        }
        key(answer.charAt(answer.length() - 1)).performClick();
        turn();
        // today's stars: the restored answer is not judged a second time
        assertEquals(1, count("SELECT value FROM day_statistics WHERE type = 'TSPD'"));
    }

    // ---- the rules

    @Test
    public void timedEnduranceGivesEachTaskItsLimitAlsoAfterAPause() throws Exception {
        home();
        // the per-task time limit is for pro users: as after a purchase
        app.activatePro();
        click(R.id.speedChecksBaldingEndurance);
        clickRow(app.getDatabase().getContent(58).getName());
        click(R.id.action_button);
        page().getView().findViewById(R.id.enduranceTimeLimitSwitch).performClick();
        // Turning the switch on gives trick 58 a per-task limit, and the text shows 6 seconds.
        assertEquals(app.getString(R.string.endurance_task_time, 6), text(R.id.enduranceTimeText));
        click(R.id.startButtonEndurance);
        // the 6 s run out: the task counts as wrong
        advance(6500);
        assertEquals("1", text(R.id.wrongAnswersTextView));
        // Pausing and resuming at once must not reset the limit's logic: after the right answer,
        // 3000 ms leaves one wrong, and a further 3500 ms (6500 ms in all) passes the new task's 6
        // s.
        pauseAndResume(0);
        answerRight();
        advance(3000);
        assertEquals("1", text(R.id.wrongAnswersTextView));
        advance(3500);
        assertEquals("2", text(R.id.wrongAnswersTextView));
    }

    @Test
    public void qualityFailsOnTheThirdWrongAnswerAndOffersRetryAndTheory() throws Exception {
        openTrick(R.id.speedChecksBaldingQuality, 57);
        click(R.id.fab);
        answerRight();
        answerWrong();
        answerWrong();
        answerWrong();
        assertTrue(page() instanceof TheoryResultFragment);
        // The third wrong answer ends the run at once: the level stays STUDENT and no cap is
        // counted.
        assertEquals(Level.STUDENT, app.getDatabase().getContent(57).getTheoryLevel());
        assertEquals(0, app.getDatabase().getStatistics().getBlueGraduateCap());
        assertEquals(app.getString(R.string.results_reread_theory), text(R.id.retry_button));
        assertEquals(app.getString(R.string.results_quality_training_retry), text(R.id.menu_button));
        // The menu button restarts the quality practice with the wrong count back at 0.
        click(R.id.menu_button);
        assertTrue(page() instanceof PracticeFragment);
        assertEquals("0", text(R.id.wrongAnswersTextView));
    }

    @Test
    public void resultTrainingRightAnswersExtendTheCountdownLessFromTheTenth() throws Exception {
        home();
        click(R.id.speedChecksBaldingResults);
        clickRow(app.getDatabase().getContent(57).getName());
        click(R.id.action_button);
        click(R.id.fab);
        // trick 57's middle time limits are 30, 45 and 70 s: a right answer adds a tenth of its task's (whole
        // seconds), 90 % of that from the tenth right answer on
        for (int right = 1; right <= 12; right++) {
            int before = seconds(text(R.id.countDownTextView));
            // Index 1 is the middle of the formula's three time limits, the one the countdown
            // bonus is taken from.
            int limit = ((Formula) practiceField("currentFormula")).getTimeLimit()[1];
            // the time is read as the answer is judged, before the countdown ticks on
            String answer = Integer.toString(result());
            for (int i = 0; i < answer.length() - 1; i++) {
                click(key(answer.charAt(i)));
            }
            key(answer.charAt(answer.length() - 1)).performClick();
            // The gains fit 90 % rounded: 0.9 × 3 = 2.7 and 0.9 × 4 = 3.6 round back to 3 and 4,
            // while 0.9 × 7 = 6.3 rounds to 6, so only a 70 s task shows the drop.
            assertEquals(right < 10 || limit != 70 ? limit / 10 : 6, seconds(text(R.id.countDownTextView)) - before);
            // Idling after the judged answer brings the next task up before the loop reads the
            // countdown again.
            TestApp.idle();
        }
    }

    // ---- helpers: the app driven as a user does

    private void home() {
        TestApp.answerFirstLaunch();
        app = TestApp.start();
        // The fragment's string is the failure message, so a failing run names the page that was
        // open.
        assertTrue(String.valueOf(page()), page() instanceof TrainingChooserFragment);
    }

    /** Home, a training card, then the trick's row on the topic pages: the trick's level page. */
    private void openTrick(int card, int contentId) {
        home();
        click(card);
        clickRow(app.getDatabase().getContent(contentId).getName());
        assertTrue(page() instanceof TrainingFragment);
    }

    private Fragment page() {
        return TestApp.page(app);
    }

    /** The device turned: the activity is made again from its saved state. */
    private void turn() {
        // recreate rebuilds the activity; the new resumed instance must replace app, or later
        // calls would reach the destroyed one.
        app.recreate();
        TestApp.idle();
        app = TestApp.resumed();
    }

    /** The app in the background for a while (as Robolectric's ActivityController pauses and resumes it). */
    private void pauseAndResume(long millis) {
        // Activity's own performPause and performResume are called by reflection, the resume with
        // false and "test"; the clock runs in between while the activity is paused.
        ReflectionHelpers.callInstanceMethod(Activity.class, app, "performPause");
        advance(millis);
        ReflectionHelpers.callInstanceMethod(Activity.class, app, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "test"));
        TestApp.idle();
    }

    private void back() {
        app.onBackPressed();
        TestApp.idle();
    }

    private String text(int id) {
        return ((TextView) page().getView().findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) page().getView().findViewById(id)).setText(text);
    }

    private void click(int id) {
        View view = page().getView().findViewById(id);
        assertNotNull(view);
        click(view);
    }

    private static void click(View view) {
        // performClick returns true only when a click listener ran, so this fails on a view that
        // does nothing.
        assertTrue(view.performClick());
        TestApp.idle();
    }

    /** Lets the clock run on (timers, animations). */
    private static void advance(long millis) {
        // idleFor moves the paused main looper's clock forward and runs the delayed posts that
        // fall due; the extra idle runs whatever those posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        TestApp.idle();
    }

    /** Clicks the list row that shows the text, through its list's item click. */
    private void clickRow(String text) {
        View row = TestApp.find(page().getView(), text);
        assertNotNull(text, row);
        // Climbs from the text view to the list's direct child, since getPositionForView works
        // only with that child.
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        TestApp.idle();
    }

    private Object practiceField(String name) throws Exception {
        Field field = PracticeFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        // field.get needs page() to be a PracticeFragment, or it throws IllegalArgumentException.
        return field.get(page());
    }

    /** The right answer, from the generator the practice screen checks the answers with. */
    private int result() throws Exception {
        return ((TaskGenerator) practiceField("taskGenerator")).getResult();
    }

    /** The operands of the task shown, "a × b = ". */
    private int[] operands() {
        // The whole task text must match, so "13 × 4 = " gives {13, 4}; any other form fails the
        // assert and shows the text.
        Matcher matcher = Pattern.compile("(\\d+) × (\\d+) = ").matcher(text(R.id.practice_TextView));
        assertTrue(text(R.id.practice_TextView), matcher.matches());
        return new int[]{Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))};
    }

    private static int seconds(String time) {
        // Parses "mm:ss": "01:15" gives 1 × 60 + 15 = 75 seconds.
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
    }

    private void answerRight() throws Exception {
        answer(result());
    }

    /** Ten right answers, one each given milliseconds. */
    private void answerRightEvery(long millis) throws Exception {
        for (int i = 0; i < 10; i++) {
            // The clock moves before each answer, so ten answers every 1500 ms take 15 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
            answerRight();
        }
    }

    /** A wrong answer as long as the right one, so it is judged when typed. */
    private void answerWrong() throws Exception {
        int result = result();
        // The number of digits stays the same, so 59 becomes 58 instead of 60, and 100 becomes
        // 101.
        answer(result % 10 == 9 ? result - 1 : result + 1);
    }

    /** Types the number digit by digit on the practice screen's number pad. */
    private void answer(int value) {
        for (char digit : Integer.toString(value).toCharArray()) {
            click(key(digit));
        }
    }

    /** The number pad key that shows the digit (the pad has a phone and a calculator order). */
    private View key(char digit) {
        // Tags num0 to num9 are searched for the label, since which digit a tag shows depends on
        // the pad's order; if none matches, an AssertionError names the digit.
        for (int i = 0; i <= 9; i++) {
            Button key = page().getView().findViewWithTag("num" + i);
            if (key.getText().toString().equals(String.valueOf(digit))) {
                return key;
            }
        }
        throw new AssertionError(digit);
    }

    /** The four-choice button that shows the right answer, or one that does not. */
    private Button option(boolean right) throws Exception {
        for (int i = 1; i <= 4; i++) {
            Button button = page().getView().findViewWithTag("option" + i);
            // Each label is compared with result(), and the first button of the wanted kind is
            // returned; if none fits, an AssertionError follows.
            if (button.getText().toString().equals(Integer.toString(result())) == right) {
                return button;
            }
        }
        throw new AssertionError(right);
    }

    /** An item of the toolbar's menu. */
    private MenuItem menuItem(int id) {
        return app.getToolbar().getMenu().findItem(id);
    }

    private void clickMenuItem(int id) {
        app.getToolbar().getMenu().performIdentifierAction(id, 0);
        TestApp.idle();
    }

    private int count(String sql) {
        try (Cursor cursor = app.getDatabase().getReadableDatabase().rawQuery(sql, null)) {
            // Returns the first column of the first row, or 0 when there is no row.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private static void drag(RangeBar bar, int from, int to) {
        // The ticks are taken to sit 16 dp in from each edge and 7 steps apart; at width 1000 px
        // and density 2, padding is 32, step is (1000 − 64) / 7 ≈ 133.7 and tick 7 is at x ≈ 968.
        float padding = 16 * bar.getResources().getDisplayMetrics().density;
        float step = (bar.getWidth() - 2 * padding) / 7f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at the from tick, then move and up at the to tick, all at y 10 with the same
            // event time.
            float x = padding + (action == MotionEvent.ACTION_DOWN ? from : to) * step;
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
        }
        TestApp.idle();
    }
}
