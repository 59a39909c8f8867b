/*
 * Writes levels and statistics, saves them with toBytes, clears all data and raises one trick,
 * then merges the saved bytes against a ProgressStore built from the current database. For each
 * trick the merge keeps the higher level from either side. The saved statistics replace cleared
 * ones, but current statistics that are better in one counter and worse in none are left alone.
 */
package backup;

import static org.junit.Assert.assertEquals;

import app.common.CupLevel;
import app.common.Level;
import app.storage.MindMathDatabase;
import app.training.Content;

import com.brarilor.mobile.mindmathtricks.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Progress saved as bytes, read back and merged into the database, the better value winning. */
@RunWith(RobolectricTestRunner.class)
public class ProgressStoreTest {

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
    public void savedProgressIsReadBackAndMergedKeepingTheBetterValues() throws Exception {
        // Trick 48 gets theory 2 and training 5, which read back as MASTER and MEDIUM_SILVER_CUP.
        setLevels(48, 2, 5);
        setLevels(57, 1, 3);
        database.updateStatistic("stars", 40, 4);
        database.updateStatistic(CupLevel.MEDIUM_GOLDEN_CUP.getCode(), 0);
        byte[] saved = new ProgressStore(database).toBytes();

        // a fresh start where trick 57 has gone further since
        database.clearAllData();
        // Theory 3 is above the saved 1, so trick 57 stays at PROFESSOR after the merge.
        setLevels(57, 3, 3);
        // The saved store is merged against a store of the current database, and the result is
        // written into database.
        new ProgressStore(saved).merge(database, new ProgressStore(database));
        assertEquals(Level.MASTER, database.getContent(48).getTheoryLevel());
        assertEquals(CupLevel.MEDIUM_SILVER_CUP, database.getContent(48).getTrainingLevel());
        assertEquals(Level.PROFESSOR, database.getContent(57).getTheoryLevel());
        assertEquals(40, database.getStatistics().getStars());
        assertEquals(1, database.getStatistics().getMediumGoldenCup());

        // statistics better in one counter and worse in none stay as they are
        database.updateStatistic("stars", 50, 10);
        // The same bytes are merged again. The stars stay at 50 rather than going back to 40.
        new ProgressStore(saved).merge(database, new ProgressStore(database));
        assertEquals(50, database.getStatistics().getStars());
    }

    /**
     * Reads the row, sets both levels and writes them back in a single updateLevels call.
     */
    private void setLevels(int id, int theoryLevel, int trainingLevel) {
        Content content = database.getContent(id);
        content.setTheoryLevel(theoryLevel);
        content.setTrainingLevel(trainingLevel);
        database.updateLevels(content);
    }
}
