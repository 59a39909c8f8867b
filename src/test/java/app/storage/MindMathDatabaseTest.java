/*
 * Opens the shipped database before each test and closes it after. It checks the database through
 * MindMathDatabase's own methods and, where those hide a value, through raw queries on the content
 * and day_statistics tables. One test walks the topic, chapter and trick tree down from parent 0,
 * and one compares age-adjusted formulas with the stored ones. The rest write progress (stars,
 * cups, caps, mistakes and levels), read it back, and check that clearAllData resets all of it.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import app.common.CupLevel;
import app.common.Level;
import app.common.PreferenceStore;
import app.training.Achievements;
import app.training.Content;
import app.training.Formula;
import app.training.TaskAnswer;

import com.brarilor.mobile.mindmathtricks.TestApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shipped database: its content tree and formulas, and the progress the app writes into it. */
@RunWith(RobolectricTestRunner.class)
public class MindMathDatabaseTest {

    /**
     * Set anew by open() for every test. The raw queries go through its getReadableDatabase().
     */
    private MindMathDatabase database;

    @Before
    public void open() {
        database = TestApp.shippedDatabase();
    }

    @After
    public void close() {
        database.close();
    }

    @Test
    public void topicsHoldChaptersThatHoldTricksInTheirOrder() {
        Set<Integer> tricks = new HashSet<>();
        // Parent id 0 gives the top-level topics. The walk goes exactly three levels deep, and any
        // child of a chapter counts as a trick.
        List<Content> topics = database.getChildContents(0);
        assertInOrder(topics);
        for (Content topic : topics) {
            List<Content> chapters = database.getChildContents(topic.getId());
            assertInOrder(chapters);
            for (Content chapter : chapters) {
                List<Content> children = database.getChildContents(chapter.getId());
                assertInOrder(children);
                for (Content trick : children) {
                    // Tricks are leaves, and for a leaf getChildContents returns null rather than
                    // an empty list.
                    assertNull(database.getChildContents(trick.getId()));
                    assertEquals(3, trick.getNumberOfLevels());
                    assertNotNull(trick.getName());
                    tricks.add(trick.getId());
                }
            }
        }
        // the tricks the code opens by id
        assertTrue(tricks.toString(), tricks.containsAll(Arrays.asList(83, 88, 9, 48, 57, 58, 60)));
    }

    @Test
    public void aTrickHasAFormulaForEachOfItsThreeLevels() {
        // The age is set first because getFormulas scales time limits by the user's age, while
        // getFormulasByContentIds returns the stored values.
        PreferenceStore.setUserAge(RuntimeEnvironment.getApplication(), 10);
        List<Formula> formulas = database.getFormulas(48);
        List<Formula> stored = database.getFormulasByContentIds(Collections.singletonList(48));
        assertEquals(3, formulas.size());
        for (int i = 0; i < 3; i++) {
            Formula formula = formulas.get(i);
            // The formulas come ordered by level, so index 0 is level 1.
            assertEquals(i + 1, formula.getLevel());
            assertFalse(formula.getCondition().isEmpty() || formula.getFormula().isEmpty());
            int[] limits = formula.getTimeLimit();
            assertTrue(Arrays.toString(limits), limits.length == 3 && limits[0] < limits[1] && limits[1] < limits[2]);
            for (Formula same : stored) {
                if (same.getLevel() == formula.getLevel()) {
                    // a child of 10 gets a fifth more time than the stored limits
                    for (int j = 0; j < 3; j++) {
                        // Math.round is applied to the float product. A stored 7 gives 8.4, which
                        // rounds to 8, and a stored 13 gives 15.6, which rounds to 16.
                        assertEquals(Math.round(same.getTimeLimit()[j] * 1.2f), limits[j]);
                    }
                    // The age scaling leaves range limits untouched.
                    assertTrue(Arrays.equals(same.getRangeLimit(), formula.getRangeLimit()));
                }
            }
        }
        // Only level 3 is required to have a non-null, rising range. Lower levels may have null,
        // since Arrays.equals accepts two nulls.
        int[] range = formulas.get(2).getRangeLimit();
        assertTrue(range != null && range[0] < range[1]);
    }

    @Test
    public void starsGoToTheStatisticsAndToTodaysRow() {
        // The three-argument form takes a new stars total and a per-day increment. Here 5 and then
        // 6 give a day value of 11, while the total ends at 31, the later value.
        database.updateStatistic("stars", 25, 5);
        database.updateStatistic("stars", 31, 6);
        // Cup and cap codes use the two-argument form. Each call adds one whatever the second
        // argument is, since BACHELOR with 7 still counts 1.
        database.updateStatistic(CupLevel.SMALL_GOLDEN_CUP.getCode(), 0);
        database.updateStatistic(CupLevel.SMALL_GOLDEN_CUP.getCode(), 0);
        database.updateStatistic(Level.BACHELOR.getCode(), 7);
        Achievements achievements = database.getStatistics();
        // stars take the new total, the cups and caps count up by one
        assertEquals(31, achievements.getStars());
        assertEquals(2, achievements.getSmallGoldenCup());
        assertEquals(1, achievements.getBlueGraduateCap());

        // TSPD rows are keyed by today's date in yyyy-MM-dd. Exactly one row shows that both star
        // updates went into the same day.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        try (Cursor day = database.getReadableDatabase().rawQuery(
                "SELECT value FROM day_statistics WHERE type = 'TSPD' AND dt = ?", new String[]{today})) {
            assertEquals(1, day.getCount());
            day.moveToFirst();
            assertEquals(11, day.getInt(0));
        }
        // After the call with true, the statistics still report 0 stars per day. After the call
        // with false they report the same maximum, 11.
        assertEquals(11, database.getMaxDayStars(true));
        assertEquals(0, database.getStatistics().getStarsPerDay());
        assertEquals(11, database.getMaxDayStars(false));
        assertEquals(11, database.getStatistics().getStarsPerDay());
    }

    @Test
    public void mistakesAreKeptTenAtATimeUntilDeleted() {
        Map<String, Integer> answers = new HashMap<>();
        for (int i = 0; i < 9; i++) {
            // Nine distinct multiply-by-11 tasks, from 40 to 48. The map gives the expected answer
            // for each task text, because the read-back order is not relied on.
            answers.put((40 + i) + " \u00D7 11 = %s", (40 + i) * 11);
        }
        for (Map.Entry<String, Integer> mistake : answers.entrySet()) {
            // A null fourth argument means there is no decimal answer, as getDecimalAnswer shows
            // later.
            database.addMistake(new TaskAnswer(48, mistake.getKey(), mistake.getValue(), null, 1));
        }
        // With nine stored, the count is below the threshold, and getMistakes returns null rather
        // than a short list.
        assertFalse(database.hasEnoughMistakes());
        assertNull(database.getMistakes());
        // The tenth mistake comes from another trick and has a decimal answer. It brings the count
        // to the threshold.
        database.addMistake(new TaskAnswer(58, "12.35 \u00F7 5 = %s", 2, 2.47, 2));
        assertTrue(database.hasEnoughMistakes());
        // An eleventh mistake is added, yet getMistakes returns ten, so the read is capped at ten.
        database.addMistake(new TaskAnswer(48, "50 \u00D7 11 = %s", 550, null, 1));
        answers.put("50 \u00D7 11 = %s", 550);

        List<TaskAnswer> mistakes = database.getMistakes();
        assertEquals(10, mistakes.size());
        // Deletes an integer mistake, skipping the decimal one if it comes first, so the decimal
        // row is still checked below.
        int deleted = mistakes.get(0).getContentId() == 58 ? mistakes.get(1).getId() : mistakes.get(0).getId();
        database.deleteMistake(deleted);
        List<Integer> left = new ArrayList<>();
        // After the deletion, the remaining mistakes fill the list back to ten, and none of them
        // has the deleted id.
        for (TaskAnswer mistake : database.getMistakes()) {
            left.add(mistake.getId());
            if (mistake.getContentId() == 58) {
                assertEquals("12.35 \u00F7 5 = %s", mistake.getTask());
                assertEquals(2.47, mistake.getDecimalAnswer(), 0);
            } else {
                assertEquals(answers.get(mistake.getTask()).intValue(), mistake.getAnswer());
                assertNull(mistake.getDecimalAnswer());
            }
        }
        assertEquals(10, left.size());
        assertFalse(left.contains(deleted));
        // One more deletion leaves nine, which is below the threshold again.
        database.deleteMistake(left.get(0));
        assertFalse(database.hasEnoughMistakes());
    }

    @Test
    public void clearingAllDataResetsTheProgress() {
        Content trick = database.getContent(48);
        // Theory level 2 reads back as MASTER. Training level 5 reads back as MEDIUM_SILVER_CUP,
        // as ProgressStoreTest shows.
        trick.setTheoryLevel(2);
        trick.setTrainingLevel(5);
        database.updateLevels(trick);
        assertEquals(Level.MASTER, database.getContent(48).getTheoryLevel());
        database.updateStatistic("stars", 40, 4);
        database.updateStatistic(CupLevel.MEDIUM_GOLDEN_CUP.getCode(), 0);
        for (int i = 0; i < 10; i++) {
            database.addMistake(new TaskAnswer(57, (11 + i) + " \u00D7 5 = %s", (11 + i) * 5, null, 1));
        }

        // clearAllData reports success with true. The equality check after it relies on
        // Achievements comparing by value.
        assertTrue(database.clearAllData());
        assertEquals(new Achievements(), database.getStatistics());
        assertEquals(0, database.getMaxDayStars(true));
        assertFalse(database.hasEnoughMistakes());
        // Every content row is back at the lowest levels, not only the two rows set above.
        for (Content content : database.getAllContents().values()) {
            assertEquals(Level.STUDENT, content.getTheoryLevel());
            assertEquals(CupLevel.ZERO_LEVEL, content.getTrainingLevel());
        }
        // the statistics row is there again to take new stars
        database.updateStatistic("stars", 3, 3);
        // A total of 3 read back shows that the update found a row to write into.
        assertEquals(3, database.getStatistics().getStars());
    }

    /** Children come in the order of their "order" column. */
    private void assertInOrder(List<Content> children) {
        assertNotNull(children);
        // Starting at MIN_VALUE lets the first child always pass. Equal orders are allowed.
        int previous = Integer.MIN_VALUE;
        for (Content child : children) {
            // One query per child. The column name is quoted because order is an SQL keyword.
            try (Cursor row = database.getReadableDatabase().rawQuery(
                    "SELECT \"order\" FROM content WHERE id = ?", new String[]{String.valueOf(child.getId())})) {
                row.moveToFirst();
                assertTrue(child.getId() + " out of order", row.getInt(0) >= previous);
                previous = row.getInt(0);
            }
        }
    }
}
