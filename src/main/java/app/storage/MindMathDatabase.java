/*
 * Wraps a SQLite database bundled as an app asset and shares it across the app as one lazily
 * created instance. Its methods read the content tree, the formulas for each content, the stored
 * images and the recorded mistakes, and they write level progress, the single statistics row and
 * daily TSPD totals in day_statistics. Localized columns are chosen by suffixes set in initLocale,
 * so the constructor runs initLocale before it opens the handle. Queries and updates run only
 * while the handle is non-null and open, and otherwise fall back to null, an empty object or no
 * change. Most failures are caught and logged rather than thrown to callers.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import androidx.core.content.ContextCompat;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.util.MindMathException;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.common.CupLevel;
import app.common.DateFormatter;
import app.common.Level;
import app.common.PreferenceStore;
import app.common.TimeFormatter;
import app.training.Achievements;
import app.training.Content;
import app.training.CourseRecord;
import app.training.Formula;
import app.training.TaskAnswer;

public class MindMathDatabase extends SQLiteAssetHelper {

    /**
     * The one handle that every query and update goes through; close() sets it to null, and each
     * method checks that it is non-null and open before using it.
     */
    private SQLiteDatabase database;
    /**
     * Key of the statistics row used in the read queries; the writes use the literal '1' in their
     * where clauses, so the two must stay equal for reads and writes to reach the same row.
     */
    private String statisticsId = "1";
    /**
     * Appended to "name" to pick the localized name column, for example "_en" gives name_en; set
     * by initLocale.
     */
    private String languageSuffix;
    /**
     * Appended to "theory" to pick the regional theory column that getContentDetails reads; set by
     * initLocale.
     */
    private String regionSuffix;
    /**
     * Context given to the first getInstance call, used for string and color resources and for
     * preferences.
     */
    private Context context;
    /**
     * Process-wide instance; close() clears it so the next getInstance builds and opens a new
     * helper.
     */
    private static MindMathDatabase instance;
    /**
     * Built in initLocale and used to turn Date values into the dt strings that day_statistics is
     * queried and written with.
     */
    private DateFormatter dateFormatter;
    /**
     * Cached user age from preferences; 0 means not loaded yet (see getAgeOffset).
     */
    private int ageOffset;

    /**
     * Forwards the error to logException; the type argument does not change what is logged.
     */
    private void reportError(String type, Throwable error) {
        logException(error);
    }

    /**
     * Prints the stack trace locally and records the throwable as a non-fatal report in Firebase
     * Crashlytics, so callers can carry on with a default result.
     */
    private void logException(Throwable e) {
        e.printStackTrace();
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private MindMathDatabase(Context context) {
        // SQLiteAssetHelper manages the database file mindmath.db from the app assets, at schema
        // version 91.
        super(context, "mindmath.db", null, 91);
        this.context = context;
        // Must run before any query, because the localized column names are built from the
        // suffixes this sets.
        initLocale(context);
        // Opens the handle at construction, so the query methods can use it right after
        // getInstance returns.
        openDatabase();
    }

    /**
     * Creates the instance on first use and returns the same one afterwards. The context argument
     * is used only when a new instance is built, so later calls get the original context until
     * close() resets the instance.
     */
    public static MindMathDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new MindMathDatabase(context);
        }
        return instance;
    }

    /**
     * Returns the direct children of parentId in their "order" column order, each with its id,
     * levels, level count, localized name and mode. The result is null rather than an empty list
     * when there are no children, the handle is closed or the query fails.
     */
    public List<Content> getChildContents(int parentId) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("content");
        Cursor cursor = null;
        List<Content> children = null;
        try {
            if (database != null && database.isOpen()) {
                // "order" is quoted because ORDER is an SQL keyword and would not parse as a bare
                // column name.
                cursor = queryBuilder.query(database,
                        new String[]{"id", "theoryLevel", "trainingLevel", "numberOfLevels", "name" + languageSuffix, "mode"},
                        "parentId = ?", new String[]{Integer.toString(parentId)},
                        null, null, "\"order\" ASC");
                // The list is created only when rows exist, which is why callers see null instead
                // of an empty list.
                if (cursor.getCount() != 0) {
                    children = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Content content = new Content();
                        content.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        content.setTheoryLevel(cursor.getInt(cursor.getColumnIndex("theoryLevel")));
                        content.setTrainingLevel(cursor.getInt(cursor.getColumnIndex("trainingLevel")));
                        content.setNumberOfLevels(cursor.getInt(cursor.getColumnIndex("numberOfLevels")));
                        content.setName(cursor.getString(cursor.getColumnIndex("name" + languageSuffix)));
                        // A NULL mode is stored as 0, so every returned Content has a defined
                        // mode.
                        if (cursor.isNull(cursor.getColumnIndex("mode"))) {
                            content.setMode(0);
                        } else {
                            content.setMode(cursor.getInt(cursor.getColumnIndex("mode")));
                        }
                        children.add(content);
                    }
                }
            }
        } catch (Throwable e) {
            logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return children;
    }

    /**
     * Builds a bar chart of daily TSPD values with one bar for each day in the range given by
     * listDateRange. Days that have no stored row still get a bar with value 0. Bars are placed by
     * their position in that day list rather than by the order the rows came back, so the x axis
     * always has one slot per listed day.
     */
    public BarData getSpeedChart(int daysBack, int daysForward) {
        // The labels here are the keys that the stored rows are matched against. A row appears
        // only if isoToDisplay gives exactly the same string for its dt as this list gives for
        // that day.
        List<String> days = dateFormatter.listDateRange(daysBack, daysForward);
        // Maps display date to the entry built for that date; if two rows share a date, the later
        // one replaces the earlier.
        Map<String, BarEntry> speedEntries = new HashMap<>(7);
        String startDate = dateFormatter.formatOffset(new Date(), daysBack, true);
        String endDate = dateFormatter.formatOffset(new Date(), daysForward, true);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("day_statistics");
        Cursor cursor = null;
        try {
            if (database != null && database.isOpen()) {
                // dt is compared as text, so the bounds match rows correctly only because
                // formatOffset and the stored dt values use the same sortable date format.
                cursor = queryBuilder.query(database, new String[]{"dt", "value"},
                        "type = 'TSPD' AND dt >= ? AND dt <= ?",
                        new String[]{startDate, endDate}, null, null,
                        "dt ASC");
                if (cursor.getCount() != 0) {
                    int counter = 0;
                    while (cursor.moveToNext()) {
                        String isoDate = cursor.getString(cursor.getColumnIndex("dt"));
                        String chartDate = dateFormatter.isoToDisplay(isoDate);
                        int idx = cursor.getColumnIndex("value");
                        // The integer column is widened to float because chart entries hold float
                        // values.
                        float value = cursor.getInt(idx);
                        // The x value given here is temporary; the loop below replaces it with the
                        // position of the day in the range.
                        speedEntries.put(chartDate, new BarEntry(counter, value));
                        counter++;
                    }
                }
            }
        } catch (Throwable e) {
            logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        List<BarEntry> chartEntries = new ArrayList<>(7);
        int idx = 0;
        // Example: days [d1, d2, d3] with rows for d1 (value 5) and d3 (value 9) give bars at x 0,
        // 1 and 2 with values 5, 0 and 9, each labelled with its day.
        for (String day : days) {
            if (speedEntries.containsKey(day)) {
                BarEntry entry = speedEntries.get(day);
                // Moves the stored entry onto the slot of its day, replacing the counter set
                // during the query.
                entry.setXIndex(idx);
                entry.setLabel(day);
                chartEntries.add(entry);
            } else {
                chartEntries.add(new BarEntry(idx, 0.0f, day));
            }
            idx++;
        }

        // The data set is titled with the speed chart string resource and drawn in the levelBar
        // color, both for normal display and for highlight.
        BarDataSet chartDataSet = new BarDataSet(chartEntries, context.getString(R.string.speed_chart_title));
        chartDataSet.setColor(ContextCompat.getColor(context, R.color.levelBar));
        chartDataSet.setHighlightColor(ContextCompat.getColor(context, R.color.levelBar));
        BarData result = new BarData(chartDataSet);
        // Hides the value labels above the bars. This changes the data set after it is wrapped,
        // which works because BarData holds the same data set object.
        chartDataSet.setDrawValues(false);
        return result;
    }

    /**
     * Reads the age from preferences on the first call and caches it. Because 0 means not loaded,
     * a stored age of 0 is read again from preferences on every call. getFormulas calls this once
     * for every time limit it parses.
     */
    public int getAgeOffset() {
        if (ageOffset == 0) {
            ageOffset = PreferenceStore.getUserAge(context);
        }
        return ageOffset;
    }

    /**
     * Loads the statistics row into an Achievements object. The cap and cup columns are found
     * through the codes of the Level and CupLevel values; the other counters use fixed column
     * names. If no row matches, the handle is closed or a read fails, the counters stay at
     * whatever new Achievements holds. Null is returned only when statisticsId is null.
     */
    public Achievements getStatistics() {
        if (statisticsId == null) {
            return null;
        }

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("statistics");

        Achievements result = new Achievements();
        Cursor cursor = null;
        try {
            if (database != null && database.isOpen()) {
                // Selecting all columns (null projection) is what lets getColumnIndex find each
                // counter column by name.
                cursor = queryBuilder.query(database, null, "id = '" + statisticsId + "'", null, null, null, null);
                // Only the first matching row is read.
                if (cursor.moveToFirst()) {
                    result.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
                    result.setBlueGraduateCap(cursor.getInt(cursor.getColumnIndex(Level.BACHELOR.getCode())));
                    result.setGreenGraduateCap(cursor.getInt(cursor.getColumnIndex(Level.MASTER.getCode())));
                    result.setRedGraduateCap(cursor.getInt(cursor.getColumnIndex(Level.PROFESSOR.getCode())));
                    result.setSmallBronzeCup(cursor.getInt(cursor.getColumnIndex(CupLevel.SMALL_BRONZE_CUP.getCode())));
                    result.setSmallSilverCup(cursor.getInt(cursor.getColumnIndex(CupLevel.SMALL_SILVER_CUP.getCode())));
                    result.setSmallGoldenCup(cursor.getInt(cursor.getColumnIndex(CupLevel.SMALL_GOLDEN_CUP.getCode())));
                    result.setMediumBronzeCup(cursor.getInt(cursor.getColumnIndex(CupLevel.MEDIUM_BRONZE_CUP.getCode())));
                    result.setMediumSilverCup(cursor.getInt(cursor.getColumnIndex(CupLevel.MEDIUM_SILVER_CUP.getCode())));
                    result.setMediumGoldenCup(cursor.getInt(cursor.getColumnIndex(CupLevel.MEDIUM_GOLDEN_CUP.getCode())));
                    result.setBigBronzeCup(cursor.getInt(cursor.getColumnIndex(CupLevel.BIG_BRONZE_CUP.getCode())));
                    result.setBigSilverCup(cursor.getInt(cursor.getColumnIndex(CupLevel.BIG_SILVER_CUP.getCode())));
                    result.setBigGoldenCup(cursor.getInt(cursor.getColumnIndex(CupLevel.BIG_GOLDEN_CUP.getCode())));

                    result.setBrainStormStars(cursor.getInt(cursor.getColumnIndex("bsstars")));
                    result.setMultiplayerRandomWins(cursor.getInt(cursor.getColumnIndex("mrw")));
                    result.setEnduranceStars(cursor.getInt(cursor.getColumnIndex("enstars")));
                    result.setComplexityStars(cursor.getInt(cursor.getColumnIndex("comstars")));

                    result.setStarsPerDay(cursor.getInt(cursor.getColumnIndex("daystars")));
                }
            }
        } catch (Throwable e) {
            logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * For SQLiteAssetHelper, the first writable open copies the bundled database out of the
     * assets, and later opens reuse that copy.
     */
    public void openDatabase() {
        database = getWritableDatabase();
    }

    /**
     * True when the mistake table has at least TimeFormatter.totalNumberOfTasks rows, the same
     * threshold getMistakes needs before it returns anything. It is false for an empty table, a
     * closed handle or a failed query.
     */
    public boolean hasEnoughMistakes() {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("mistake");
        Cursor cursor = null;
        boolean warning = false;
        try {
            if (database != null && database.isOpen()) {
                cursor = queryBuilder.query(database, new String[]{"id"},
                        null, null, null, null, null);
                if (cursor.getCount() != 0) {
                    // Example: if totalNumberOfTasks is 10, then 9 stored mistakes give false and
                    // 10 or more give true.
                    if (cursor.getCount() >= TimeFormatter.totalNumberOfTasks) {
                        warning = true;
                    }
                }
            }
        } catch (Throwable e) {
            logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return warning;
    }

    /**
     * Writes both progress levels of one content row in a single update. The theory level is
     * stored by its id and the training level by its index, which are the same encodings that
     * updateTheoryLevel and updateTrainingLevel use separately.
     */
    public void updateLevels(Content content) {
        ContentValues values = new ContentValues();
        values.put("theoryLevel", content.getTheoryLevel().getId());
        values.put("trainingLevel", content.getTrainingLevel().getIndex());
        String where = "id = ?";
        try {
            // The && chain runs the update only on an open handle. Any affected-row count other
            // than exactly one is reported as an error, but the method still returns normally.
            if (database != null && database.isOpen() &&
                    database.update("content", values, where, new String[]{Integer.toString(content.getId())}) != 1) {
                reportError("DB", new MindMathException(String.format("update for content %d returns 0 rows updated", content.getId())));
            }
        } catch (Throwable e) {
            logException(e);
        }
    }

    /**
     * Inserts one answered task as a row in the mistake table, keyed by its content id. These rows
     * are what hasEnoughMistakes counts and getMistakes reads back later.
     */
    public void addMistake(TaskAnswer mistake) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("mistake");
        ContentValues values = new ContentValues();
        values.put("contentId", mistake.getContentId());
        values.put("task", mistake.getTask());
        values.put("answer", mistake.getAnswer());
        values.put("score", mistake.getScore());
        // A null decimal answer leaves answerDecimal out of the insert, so the column takes its
        // default; getMistakes then skips setting it when the stored value is NULL.
        if (mistake.getDecimalAnswer() != null) {
            values.put("answerDecimal", mistake.getDecimalAnswer());
        }
        try {
            if (database != null && database.isOpen()) {
                database.insert("mistake", null, values);
            }
        } catch (Throwable e) {
            logException(e);
        }
    }

    /**
     * Overwrites every counter of the statistics row from one Achievements snapshot in a single
     * update, including daystars and the star counters.
     */
    public void updateStatistics(Achievements achievements) {
        ContentValues values = new ContentValues();
        values.put("daystars", achievements.getStarsPerDay());
        values.put("bsstars", achievements.getBrainStormStars());
        values.put("comstars", achievements.getComplexityStars());
        values.put("enstars", achievements.getEnduranceStars());
        values.put("mrw", achievements.getMultiplayerRandomWins());
        values.put("stars", achievements.getStars());
        values.put("bbt", achievements.getBigBronzeCup());
        values.put("bgt", achievements.getBigGoldenCup());
        values.put("bst", achievements.getBigSilverCup());
        values.put("bgc", achievements.getBlueGraduateCap());
        values.put("ggc", achievements.getGreenGraduateCap());
        values.put("mbt", achievements.getMediumBronzeCup());
        values.put("mgt", achievements.getMediumGoldenCup());
        values.put("mst", achievements.getMediumSilverCup());
        values.put("rgc", achievements.getRedGraduateCap());
        values.put("sbt", achievements.getSmallBronzeCup());
        values.put("sgt", achievements.getSmallGoldenCup());
        values.put("sst", achievements.getSmallSilverCup());
        // Targets the row whose id is '1', the same row getStatistics reads through statisticsId.
        String where = "id = '1'";
        try {
            if (database != null && database.isOpen() &&
                    database.update("statistics", values, where, null) != 1) {
                reportError("DB", new MindMathException("statistics update from snapshot returns 0 rows updated"));
            }
        } catch (Throwable e) {
            logException(e);
        }
    }

    /**
     * Updates only the theory level of one content row, stored by the level's id; the training
     * level is left as it is.
     */
    public void updateTheoryLevel(Content content) {
        ContentValues values = new ContentValues();
        values.put("theoryLevel", content.getTheoryLevel().getId());
        String where = "id = ?";
        try {
            if (database != null && database.isOpen() &&
                    database.update("content", values, where, new String[]{Integer.toString(content.getId())}) != 1) {
                reportError("DB", new MindMathException(String.format("update for content %d returns 0 rows updated", content.getId())));
            }
        } catch (Throwable e) {
            logException(e);
        }
    }

    /**
     * Updates only the training level of one content row, stored by the level's index; the theory
     * level is left as it is.
     */
    public void updateTrainingLevel(Content content) {
        ContentValues values = new ContentValues();
        values.put("trainingLevel", content.getTrainingLevel().getIndex());
        String where = "id = ?";

        try {
            if (database != null && database.isOpen() &&
                    database.update("content", values, where, new String[]{Integer.toString(content.getId())}) != 1) {
                reportError("DB", new MindMathException(String.format("update for content %d returns 0 rows updated", content.getId())));
            }
        } catch (Throwable e) {
            logException(e);
        }
    }

    /**
     * Builds a new DateFormatter and sets the column suffixes from the app's locale and region.
     * Because it is public, calling it again after a locale change switches later queries to the
     * other language columns.
     */
    public void initLocale(Context context) {
        dateFormatter = new DateFormatter();
        Locale loc = Formats.getLocale(context);
        languageSuffix = "_" + loc.getLanguage();
        // Traditional Chinese for Taiwan gets its own column: language zh with country TW gives
        // the suffix "_zh_tw", while any other zh locale stays "_zh".
        if (loc.getLanguage().equals("zh") && loc.getCountry().equals("TW")) {
            languageSuffix += "_tw";
        }
        // Unlike the name columns, theory columns follow the region, so language and region can
        // select different variants.
        regionSuffix = "_" + Formats.getRegion(context);
    }

    /**
     * Adds points to today's TSPD total in day_statistics. If a row for today exists, its value is
     * read and written back increased by points; otherwise a new row is inserted with points as
     * its value. Example: a stored 12 and points 5 become 17, and with no row for today a row
     * holding 5 is created.
     */
    public void updateDayStatistics(int points) {
        String date = dateFormatter.format(new Date(), true);

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("day_statistics");
        Cursor cursor = null;
        try {
            if (database != null && database.isOpen()) {
                // Today's date string is the key, so each calendar day, as the formatter writes
                // it, builds its own row.
                cursor = queryBuilder.query(database, new String[]{"id", "value"},
                        "type = 'TSPD' AND dt = ?",
                        new String[]{date}, null, null, null);
                // If more than one row matches, only the first one is updated.
                if (cursor.getCount() != 0) {
                    cursor.moveToNext();
                    String where = "id = ?";
                    ContentValues values = new ContentValues();
                    int idx = cursor.getColumnIndex("value");
                    values.put("value", cursor.getInt(idx) + points);
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    database.update("day_statistics", values, where, new String[]{Integer.toString(id)});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("type", "TSPD");
                    values.put("dt", date);
                    values.put("value", points);
                    database.insert("day_statistics", null, values);
                }
            }
        } catch (Throwable e) {
            logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same as the three-argument form with no bonus stars.
     */
    public void updateStatistic(String column, int value) {
        updateStatistic(column, value, 0);
    }

    /**
     * Stores one statistics counter. The listed star columns take the value passed in as is. Any
     * other column is read and written back increased by one, and value is used only when that
     * read finds no row. Example: updateStatistic("stars", 40, 3) sets stars to 40 and adds 3 to
     * today's TSPD total, while a column holding 2 that is not in the list becomes 3 whatever
     * value is given.
     */
    public void updateStatistic(String column, int value, int bonusStars) {
        int incremented = value;
        // star counters take the given value, other counters are incremented by one
        if (!column.equals("stars") && !column.equals("bsstars") &&
                !column.equals("mrw") && !column.equals("enstars") &&
                !column.equals("comstars")) {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("statistics");
            Cursor cursor = null;
            try {
                if (database != null && database.isOpen()) {
                    // Reads the current count of the column from the statistics row so it can be
                    // increased by one.
                    cursor = queryBuilder.query(database, new String[]{column},
                            "id = '" + statisticsId + "'", null, null, null, null);
                    if (cursor.moveToFirst()) {
                        int i = cursor.getColumnIndex(column);
                        // If this read fails, incremented keeps the passed-in value, and that
                        // value is what gets written below.
                        incremented = cursor.getInt(i) + 1;
                    }
                }
            } catch (Throwable e) {
                logException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // The write targets row '1' with just this one column, leaving the other counters
        // unchanged.
        ContentValues values = new ContentValues();
        values.put(column, incremented);
        String where = "id = '1'";
        try {
            if (database != null && database.isOpen() &&
                    database.update("statistics", values, where, null) != 1) {
                reportError("DB", new MindMathException(String.format("statistics update for '%s' = '%d' returns 0 rows updated", column, incremented)));
            }
        } catch (Throwable e) {
            logException(e);
        }

        // Only the stars column also feeds the daily total; the two-argument form passes 0 here,
        // which can still create an empty row for today.
        if (column.equals("stars")) {
            updateDayStatistics(bonusStars);
        }
    }

    /**
     * Closes the handle and resets the singleton, so the next getInstance builds and opens a new
     * helper.
     */
    @Override
    public void close() {
        try {
            if (database != null) {
                database.close();
            }
        } catch (Throwable e) {
            logException(e);
        } finally {
            // The finally block clears both references even if close() threw, so a failed close
            // still leads to a fresh open later.
            database = null;
            instance = null;
        }
    }

    /**
     * Removes one mistake by its row id; an id with no row deletes nothing and raises no error.
     */
    public void deleteMistake(int id) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("mistake");
        try {
            if (database != null && database.isOpen()) {
                database.delete("mistake", "id = ?", new String[]{Integer.toString(id)});
            }
        } catch (Throwable e) {
            logException(e);
        }
    }

    /**
     * Resets all user progress: every mistake and daily total is deleted, the statistics table is
     * replaced by a single zeroed row, and every content row gets theory and training level 0. It
     * returns false only when a statement throws, so it returns true when the handle is closed and
     * nothing ran.
     */
    public boolean clearAllData() {
        try {
            if (database != null && database.isOpen()) {
                database.execSQL("DELETE FROM mistake;");
                database.execSQL("DELETE FROM day_statistics;");
                database.execSQL("DELETE FROM statistics;");
                // statistics row id followed by zeroed counters
                String insert = "INSERT INTO statistics VALUES (" +
                        "1," +
                        "0," +
                        "0," +
                        "0," +
                        "0," +
                        "0," +
                        "0," +
                        "0," +
                        "0," +
                        "0," +
                        "0," +
                        "0," +
                        "0," +
                        "0," +
                        "0," +
                        "0," +
                        "0," +
                        "0," +
                        "0" +
                        ");";
                // The insert has no column list, so its 19 values (the id and 18 zeros) must match
                // the number and order of the statistics table's columns exactly.
                database.execSQL(insert);
                // Without a where clause, this resets the levels of every content row.
                database.execSQL("UPDATE content SET theoryLevel = 0, trainingLevel = 0;");
            }
            return true;
        } catch (Throwable e) {
            logException(e);
        }
        return false;
    }

    /**
     * Finds the largest daily TSPD total. With statsOnly the result is returned as is. Otherwise a
     * positive maximum larger than the stored daystars is written back as the new daystars. The
     * return value is always the daily maximum, not the stored value. Example: a best day of 25
     * with a stored 20 sets daystars to 25 and returns 25; with a stored 30 nothing is written and
     * 25 is returned.
     */
    public int getMaxDayStars(boolean statsOnly) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("day_statistics");
        Cursor cursor = null;
        int max = 0;
        try {
            if (database != null && database.isOpen()) {
                // MAX over all TSPD rows gives one aggregate row, read by column position 0
                // because the expression has no plain column name.
                cursor = queryBuilder.query(database, new String[]{"MAX(value)"}, "type = 'TSPD'", null, null, null, null);
                if (cursor.moveToNext()) {
                    max = cursor.getInt(0);
                }
            }
        } catch (Throwable e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Callers that only want the daily maximum skip the statistics read and the write below.
        if (statsOnly) {
            return max;
        }

        // A maximum of 0 can never raise the stored record, so the statistics row is not read.
        if (max > 0) {
            queryBuilder.setTables("statistics");
            int infoMax = 0;
            Cursor cursorInfo = null;

            try {
                if (database != null && database.isOpen()) {
                    cursorInfo = queryBuilder.query(database, new String[]{"daystars"},
                            "id = '" + statisticsId + "'", null, null, null, null);
                    if (cursorInfo.moveToFirst()) {
                        infoMax = cursorInfo.getInt(cursorInfo.getColumnIndex("daystars"));
                    }
                }
            } catch (Throwable e) {
                logException(e);
            } finally {
                if (cursorInfo != null) {
                    cursorInfo.close();
                }
            }

            // The record only ever goes up here; a lower daily maximum never replaces a higher
            // stored daystars.
            if (max > infoMax) {
                ContentValues values = new ContentValues();
                values.put("daystars", max);
                String where = "id = '1'";

                try {
                    if (database != null && database.isOpen() &&
                            database.update("statistics", values, where, null) != 1) {
                        reportError("DB", new MindMathException(String.format("statistics update for '%s' = '%d' returns 0 rows updated", "daystars", max)));
                    }
                } catch (Throwable e) {
                    logException(e);
                }
            }
        }
        // Returns the daily maximum even when the stored daystars is higher.
        return max;
    }

    /**
     * Returns the content row with its levels, parent, level count and localized name. Mode is not
     * read here. When no row matches, the handle is closed or the query fails, a fresh Content
     * with default fields is returned, never null.
     */
    public Content getContent(int id) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("content");
        Content result = new Content();
        Cursor cursor = null;
        try {
            if (database != null && database.isOpen()) {
                cursor = queryBuilder.query(database, new String[]{"id", "theoryLevel", "trainingLevel", "parentId", "numberOfLevels", "name" + languageSuffix},
                        "id = ?", new String[]{Integer.toString(id)},
                        null, null, null);
                if (cursor.moveToFirst()) {
                    result.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    result.setTheoryLevel(cursor.getInt(cursor.getColumnIndex("theoryLevel")));
                    result.setTrainingLevel(cursor.getInt(cursor.getColumnIndex("trainingLevel")));
                    result.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
                    result.setNumberOfLevels(cursor.getInt(cursor.getColumnIndex("numberOfLevels")));
                    result.setName(cursor.getString(cursor.getColumnIndex("name" + languageSuffix)));
                }
            }
        } catch (Throwable e) {
            logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the formulas of one content in ascending level order. Each comma-separated time
     * limit is passed through Formula.getTimeLimitAdditionBasedOnAge with the cached age, and an
     * optional range is read from "low|high". The result is null when there are no rows.
     */
    public List<Formula> getFormulas(int contentId) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("formula");
        Cursor cursor = null;
        List<Formula> result = null;
        try {
            if (database != null && database.isOpen()) {
                // Exactly three rows are expected per content; see the size check after the loop.
                cursor = queryBuilder.query(database,
                        new String[]{"contentId",
                                "condition",
                                "formula",
                                "level",
                                "score",
                                "timeLimit",
                                "rangeLimit"},
                        "contentId = ?",
                        new String[]{Integer.toString(contentId)},
                        null, null, "level ASC");
                if (cursor.getCount() != 0) {
                    result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Formula formula = new Formula();
                        formula.setContentId(cursor.getInt(cursor.getColumnIndex("contentId")));
                        formula.setCondition(cursor.getString(cursor.getColumnIndex("condition")));
                        formula.setFormula(cursor.getString(cursor.getColumnIndex("formula")));
                        formula.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
                        formula.setScore(cursor.getInt(cursor.getColumnIndex("score")));
                        String timeLimitList = cursor.getString(cursor.getColumnIndex("timeLimit"));
                        // Example: "10, 8, 6" splits into three parts, which trim and parseInt
                        // turn into 10, 8 and 6 before the age adjustment.
                        String[] timeLimitParsed = timeLimitList.split(",");
                        int[] timeLimits = new int[timeLimitParsed.length];
                        for (int i = 0; i < timeLimitParsed.length; i++) {
                            // Each limit is changed here by the user's age, which
                            // getFormulasByContentIds does not do.
                            timeLimits[i] = Formula.getTimeLimitAdditionBasedOnAge(Integer.parseInt(timeLimitParsed[i].trim()), getAgeOffset());
                        }
                        formula.setTimeLimit(timeLimits);

                        String rangeLimitList = cursor.getString(cursor.getColumnIndex("rangeLimit"));
                        if (rangeLimitList != null && !rangeLimitList.isEmpty()) {
                            // split takes a regular expression, so the pipe is escaped to split on
                            // a literal "|". Example: "1|99" gives the range 1 to 99.
                            String[] rangeLimitParsed = rangeLimitList.split("\\|");
                            int[] rangeLimits = new int[2];
                            rangeLimits[0] = Integer.parseInt(rangeLimitParsed[0].trim());
                            rangeLimits[1] = Integer.parseInt(rangeLimitParsed[1].trim());
                            formula.setRangeLimit(rangeLimits);
                        }
                        result.add(formula);
                    }
                    // The exception thrown here is caught by the catch below of this same try and
                    // only logged, so the caller still receives the list with its other size.
                    if (result.size() != 3) {
                        throw new MindMathException("Only " + result.size() + " formulas were found instead of 3 for contentId = " + contentId);
                    }
                }
            }
        } catch (Throwable e) {
            logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Builds "topic: chapter: course" by walking two levels up the parentId chain: the course's
     * parent row gives the chapter name, and that row's parent gives the topic. Example: course
     * "X" under chapter "Ch" under topic "T" gives "T: Ch: X". A missing parent leaves both parts
     * empty, giving ": : X".
     */
    public String getFullName(Content course) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("content");
        Cursor cursor = null;
        String courseName = course.getName();
        String topic = "";
        String chapter = "";
        try {
            if (database != null && database.isOpen()) {
                // This looks up the course's parent row, not the course itself; the course name
                // comes from the Content passed in.
                cursor = queryBuilder.query(database,
                        new String[]{"parentId", "name" + languageSuffix},
                        "id = ?",
                        new String[]{Integer.toString(course.getParentId())},
                        null, null, null);
                if (cursor.moveToFirst()) {
                    chapter = cursor.getString(cursor.getColumnIndex("name" + languageSuffix));
                    int parentId = cursor.getInt(cursor.getColumnIndex("parentId"));
                    // The first cursor is closed before the variable is reused, because the
                    // finally block can close only the cursor the variable holds at that time.
                    cursor.close();
                    cursor = queryBuilder.query(database,
                            new String[]{"name" + languageSuffix},
                            "id = ?",
                            new String[]{Integer.toString(parentId)},
                            null, null, null);
                    if (cursor.moveToFirst()) {
                        topic = cursor.getString(cursor.getColumnIndex("name" + languageSuffix));
                    }
                }
            }
        } catch (Throwable e) {
            logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Missing levels stay as empty strings, so the two separators are always present.
        return topic + ": " + chapter + ": " + courseName;
    }

    /**
     * Returns the localized name of one content, or null when no row matches, the handle is closed
     * or the query fails.
     */
    public String getContentName(int id) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("content");
        Cursor cursor = null;
        try {
            if (database != null && database.isOpen()) {
                cursor = queryBuilder.query(database,
                        new String[]{"name" + languageSuffix},
                        "id = ?",
                        new String[]{Integer.toString(id)},
                        null, null, null);
                if (cursor.moveToFirst()) {
                    // The finally block still closes the cursor after this early return.
                    return cursor.getString(cursor.getColumnIndex("name" + languageSuffix));
                }
            }
        } catch (Throwable e) {
            logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns every content row keyed by id, holding only the id and both levels, which is enough
     * for progress checks across the whole tree. The result is null when the table is empty.
     */
    public Map<Integer, Content> getAllContents() {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("content");
        Cursor cursor = null;
        Map<Integer, Content> result = null;
        try {
            if (database != null && database.isOpen()) {
                cursor = queryBuilder.query(database,
                        new String[]{"id", "theoryLevel", "trainingLevel"},
                        null, null, null, null, "id ASC");
                if (cursor.getCount() != 0) {
                    result = new HashMap<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Content content = new Content();
                        content.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        content.setTheoryLevel(cursor.getInt(cursor.getColumnIndex("theoryLevel")));
                        content.setTrainingLevel(cursor.getInt(cursor.getColumnIndex("trainingLevel")));
                        result.put(content.getId(), content);
                    }
                }
            }
        } catch (Throwable e) {
            logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the full content row, including the diagram column stored as images and the regional
     * theory text. A new Content with default fields is returned when nothing matches.
     */
    public Content getContentDetails(int id) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("content");
        Content result = new Content();
        Cursor cursor = null;
        try {
            if (database != null && database.isOpen()) {
                // The theory column is chosen by regionSuffix and the name column by
                // languageSuffix, both set in initLocale.
                cursor = queryBuilder.query(database, new String[]{"id", "parentId", "theoryLevel", "trainingLevel", "numberOfLevels", "diagram",
                                "name" + languageSuffix, "theory" + regionSuffix},
                        "id = ?", new String[]{Integer.toString(id)},
                        null, null, null);
                if (cursor.moveToFirst()) {
                    result.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    result.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
                    result.setTheoryLevel(cursor.getInt(cursor.getColumnIndex("theoryLevel")));
                    result.setTrainingLevel(cursor.getInt(cursor.getColumnIndex("trainingLevel")));
                    result.setNumberOfLevels(cursor.getInt(cursor.getColumnIndex("numberOfLevels")));
                    result.setImages(cursor.getString(cursor.getColumnIndex("diagram")));
                    result.setName(cursor.getString(cursor.getColumnIndex("name" + languageSuffix)));
                    result.setTheory(cursor.getString(cursor.getColumnIndex("theory" + regionSuffix)));
                }
            }
        } catch (Throwable e) {
            logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the localized names of the given contents in ascending id order, whatever order the
     * input had. Only the name is set on each Content. Duplicate ids give one row, since IN
     * matches each row once. Example: {3, 1} builds "(3,1)" and returns the names of 1 and then 3.
     * The result is null when nothing matches.
     */
    public List<Content> getContentsByIds(int[] ids) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("content");
        String idList = "";
        for (int id : ids) {
            idList += id + ",";
        }
        // Removes the trailing comma. For an empty array the string is empty and substring(0, -1)
        // throws StringIndexOutOfBoundsException before any query, so callers must pass at least
        // one id.
        idList = idList.substring(0, idList.length() - 1);
        idList = "(" + idList + ")";
        Cursor cursor = null;
        List<Content> contents = null;
        try {
            if (database != null && database.isOpen()) {
                cursor = queryBuilder.query(database, new String[]{"id", "name" + languageSuffix},
                        "id IN " + idList, null, null, null, "id ASC");
                if (cursor.getCount() != 0) {
                    contents = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Content content = new Content();
                        content.setName(cursor.getString(cursor.getColumnIndex("name" + languageSuffix)));
                        contents.add(content);
                    }
                }
            }
        } catch (Throwable e) {
            logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contents;
    }

    /**
     * Loads the formulas of several contents at once and returns them in random order. Unlike
     * getFormulas, the time limits are not adjusted for age and there is no per-content count
     * check. The result is an empty list rather than null when nothing is found, the handle is
     * closed or the query fails.
     */
    public List<Formula> getFormulasByContentIds(List<Integer> ids) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("formula");
        List<Formula> formulas = new ArrayList<>();
        String idList = "";
        for (Integer id : ids) {
            idList += id + ",";
        }
        // As in getContentsByIds, an empty id list makes substring(0, -1) throw before the query,
        // so at least one id is required.
        idList = idList.substring(0, idList.length() - 1);
        idList = "(" + idList + ")";
        Cursor cursor = null;
        try {
            if (database != null && database.isOpen()) {
                cursor = queryBuilder.query(database,
                        new String[]{"contentId",
                                "condition",
                                "formula",
                                "level",
                                "score",
                                "timeLimit",
                                "rangeLimit"},
                        "contentId IN " + idList,
                        null, null, null, null);
                if (cursor.getCount() != 0) {
                    formulas = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Formula formula = new Formula();
                        formula.setContentId(cursor.getInt(cursor.getColumnIndex("contentId")));
                        formula.setCondition(cursor.getString(cursor.getColumnIndex("condition")));
                        formula.setFormula(cursor.getString(cursor.getColumnIndex("formula")));
                        formula.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
                        formula.setScore(cursor.getInt(cursor.getColumnIndex("score")));
                        String timeLimitList = cursor.getString(cursor.getColumnIndex("timeLimit"));
                        String[] timeLimitParsed = timeLimitList.split(",");
                        int[] timeLimits = new int[timeLimitParsed.length];
                        for (int i = 0; i < timeLimitParsed.length; i++) {
                            // The raw stored limits are kept here, with no age adjustment.
                            timeLimits[i] = Integer.parseInt(timeLimitParsed[i].trim());
                        }
                        formula.setTimeLimit(timeLimits);

                        String rangeLimitList = cursor.getString(cursor.getColumnIndex("rangeLimit"));
                        if (rangeLimitList != null && !rangeLimitList.isEmpty()) {
                            String[] rangeLimitParsed = rangeLimitList.split("\\|");
                            int[] rangeLimits = new int[2];
                            rangeLimits[0] = Integer.parseInt(rangeLimitParsed[0].trim());
                            rangeLimits[1] = Integer.parseInt(rangeLimitParsed[1].trim());
                            formula.setRangeLimit(rangeLimits);
                        }
                        formulas.add(formula);
                    }
                }
            }
        } catch (Throwable e) {
            logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The shuffles mix formulas across contents, so callers receive them in a random order
        // that does not follow content id or level.
        Collections.shuffle(formulas);
        Collections.shuffle(formulas);
        return formulas;
    }

    /**
     * Looks up one row of the image table by its text id and returns its id and data, or null when
     * it is not found.
     */
    public CourseRecord getImage(String id) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("image");
        CourseRecord result = null;
        Cursor cursor = null;

        try {
            if (database != null && database.isOpen()) {
                cursor = queryBuilder.query(database, new String[]{"id", "data"},
                        "id = ?",
                        new String[]{id},
                        null, null, null);
                if (cursor.moveToFirst()) {
                    result = new CourseRecord();
                    result.setId(cursor.getString(cursor.getColumnIndex("id")));
                    result.setData(cursor.getString(cursor.getColumnIndex("data")));
                }
            }
        } catch (Throwable e) {
            logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns at most TimeFormatter.totalNumberOfTasks mistakes in random order. The rows are
     * taken in whatever order the query returns them, since no ORDER BY is given. The decimal
     * answer is set only when its column exists and is not NULL.
     */
    public List<TaskAnswer> getMistakes() {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("mistake");

        List<TaskAnswer> mistakes = null;
        Cursor cursor = null;
        try {
            if (database != null && database.isOpen()) {
                cursor = queryBuilder.query(database, new String[]{"id", "contentId",
                                "task",
                                "answer",
                                "score",
                                "answerDecimal"},
                        null, null, null, null, null);
                if (cursor.getCount() != 0) {
                    // Only reads mistakes once at least totalNumberOfTasks rows exist; below that
                    // the result stays null, not an empty list, matching hasEnoughMistakes.
                    if (cursor.getCount() >= TimeFormatter.totalNumberOfTasks) {
                        mistakes = new ArrayList<>(TimeFormatter.totalNumberOfTasks);
                        int i = 0;
                        // The count check stops reading once the batch is full, so rows beyond
                        // totalNumberOfTasks are left out of this call.
                        while (cursor.moveToNext() && i < TimeFormatter.totalNumberOfTasks) {
                            TaskAnswer mistake = new TaskAnswer();

                            mistake.setId(cursor.getInt(cursor.getColumnIndex("id")));
                            mistake.setContentId(cursor.getInt(cursor.getColumnIndex("contentId")));
                            mistake.setTask(cursor.getString(cursor.getColumnIndex("task")));
                            mistake.setAnswer(cursor.getInt(cursor.getColumnIndex("answer")));
                            mistake.setScore(cursor.getInt(cursor.getColumnIndex("score")));
                            // Checking the column index first avoids reading a column that is not
                            // in the cursor; a NULL value leaves the decimal answer unset, which
                            // matches how addMistake omits it.
                            if (cursor.getColumnIndex("answerDecimal") != -1 && !cursor.isNull(cursor.getColumnIndex("answerDecimal"))) {
                                mistake.setDecimalAnswer(cursor.getDouble(cursor.getColumnIndex("answerDecimal")));
                            }

                            mistakes.add(mistake);

                            i++;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Only a loaded batch is shuffled, so the null result for too few mistakes is returned as
        // it is.
        if (mistakes != null) {
            Collections.shuffle(mistakes);
            Collections.shuffle(mistakes);
        }
        return mistakes;
    }

}
