/*
 * Wraps a SQLite database that ships as an app asset (through SQLiteAssetHelper) and gives the app
 * typed reads and writes for learning content, formulas, images, saved mistakes, text tasks and
 * player statistics. Callers share one lazily created instance from getInstance. Its constructor
 * first works out the locale suffixes and then opens the writable database into db, which almost
 * every method checks before it does any work. Localized reads add the suffix strings locale or
 * theory_locale to base column names, so changing the language means calling updateLocale before
 * the next query. Each method catches its own failures, reports them through sendException and
 * falls back to null, an empty object, zeros or false. Statistics writes chain together: a stars
 * update also adds to today's total in day_statistics, and findAndUpdateMaxStarsPerDay raises the
 * best-day record from those totals.
 */
package com.brarilor.mobile.mindmathtricks.core;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.support.v4.content.ContextCompat;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.dao.Content;
import com.brarilor.mobile.mindmathtricks.dao.Formula;
import com.brarilor.mobile.mindmathtricks.dao.Image;
import com.brarilor.mobile.mindmathtricks.dao.Mistake;
import com.brarilor.mobile.mindmathtricks.dao.Statistics;
import com.brarilor.mobile.mindmathtricks.dao.TextTask;
import com.brarilor.mobile.mindmathtricks.ui.App;
import com.brarilor.mobile.mindmathtricks.util.DateUtils;
import com.brarilor.mobile.mindmathtricks.util.Gamification;
import com.brarilor.mobile.mindmathtricks.util.MindMathException;
import com.brarilor.mobile.mindmathtricks.util.TheoryLevel;
import com.brarilor.mobile.mindmathtricks.util.TrainingLevel;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Database class with end-to-end SQL operations
 */

public class Database extends SQLiteAssetHelper {
	/**
	 * Handed to the asset helper as the schema version of the bundled database file named below.
	 */
	private static final int DATABASE_VERSION = 72;
	private static final String DATABASE_NAME = "mindmath.db";
	/**
	 * Id of the only statistics row the class uses; reads filter on currentUserId, while the
	 * statistics updates match the literal id 1.
	 */
	private static final String DEFAULT_USER_ID = "1";
	
	/**
	 * Only ever holds the default here; getUserStatistics returns null if it is ever null.
	 */
	private String currentUserId = DEFAULT_USER_ID;
	/**
	 * Language suffix added to name columns, set by updateLocale; for a language code "en" it is
	 * "_en", so queries read the column "name_en".
	 */
	private String locale;
	/**
	 * Suffix for the theory column and the text_task text and answer columns, built from
	 * LocaleManager.getCurrentLocaleForDBTheory by adding a leading underscore.
	 */
	private String theory_locale;
	/**
	 * Replaced on each updateLocale call and used for every date string written to or compared in
	 * day_statistics.
	 */
	private DateUtils dateUtils;
	/**
	 * The open database handle; close() sets it to null, and most methods then do nothing and
	 * return their default result.
	 */
	private SQLiteDatabase db;
	/**
	 * Used by getStarsPerDayStatistics to resolve the chart label string and colours.
	 */
	private Context context;
	/**
	 * Non-null only when the instance was built through the Application overload; otherwise
	 * sendException just prints the stack trace.
	 */
	private App app;
	
	/**
	 * Shared instance; close() clears it so the next getInstance call builds and opens a new
	 * helper.
	 */
	private static Database instance;
	
	/**
	 * Only the first call creates the instance, so a later call with an Application does not
	 * attach an App to an instance the Context overload already created.
	 */
	public static Database getInstance(Application application) {
		if (instance == null) {
			instance = new Database(application);
		}
		return instance;
	}
	
	/**
	 * An instance created here has no App, so errors are printed but never forwarded.
	 */
	public static Database getInstance(Context context) {
		if (instance == null) {
			instance = new Database(context);
		}
		return instance;
	}
	
	/**
	 * Delegates with the application context, which opens the database, and only then stores the
	 * App used for error reporting.
	 */
	private Database(Application application) {
		this(application.getApplicationContext());
		app = (App) application;
	}
	
	/**
	 * Order matters: updateLocale must create dateUtils and the column suffixes before initDB
	 * opens the database, so the instance is usable as soon as it is constructed.
	 */
	private Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		updateLocale(context);
		// initDB is not wrapped in a try, so a failure to open or copy the database propagates out
		// of getInstance.
		initDB();
	}
	
	/**
	 * Prints locally and, when an App is present, forwards the throwable together with a short tag
	 * such as "DB" that says where it came from.
	 */
	private void sendException(String description, Throwable throwable) {
		throwable.printStackTrace();
		if (app != null) {
			app.sendException(description, throwable);
		}
	}
	
	/**
	 * Same as the tagged overload but forwards without a description.
	 */
	private void sendException(Throwable throwable) {
		throwable.printStackTrace();
		if (app != null) {
			app.sendException(throwable);
		}
	}
	
	/**
	 * Holds one row per (type, date) with a numeric value; this class only reads and writes rows
	 * whose type is TSPD, the daily star total.
	 */
	private static final String DAY_STATISTICS_TABLE_NAME = "day_statistics";
	public static final String DAY_STATISTICS_DATE = "dt";
	public static final String DAY_STATISTICS_TYPE = "type";
	public static final String DAY_STATISTICS_VALUE = "value";
	/**
	 * Type value that marks daily star-total rows; every day_statistics query and write here
	 * filters on or stores it.
	 */
	public static final String DAY_STATISTICS_TOTAL_STARS_PER_DAY = "TSPD";
	
	/**
	 * Formula rows belong to a content item through contentId and carry a level, a score,
	 * comma-separated time limits and an optional "low|high" range.
	 */
	private static final String FORMULA_TABLE_NAME = "formula";
	private static final String FORMULA_CONTENT_ID = "contentId";
	private static final String FORMULA_CONDITION = "condition";
	private static final String FORMULA_FORMULA = "formula";
	private static final String FORMULA_LEVEL = "level";
	private static final String FORMULA_SCORE = "score";
	private static final String FORMULA_TIME_LIMIT = "timeLimit";
	private static final String FORMULA_RANGE_LIMIT = "rangeLimit";
	/**
	 * Numeric operation code that getFormulasByOperationAndComplexity filters on.
	 */
	private static final String FORMULA_TYPE = "type";
	
	/**
	 * Content rows form a tree through parentId; getContentFullTitle walks up to two levels from a
	 * leaf.
	 */
	private static final String CONTENT_TABLE_NAME = "content";
	private static final String CONTENT_THEORY_LEVEL = "theoryLevel";
	private static final String CONTENT_PARENT_ID = "parentId";
	private static final String CONTENT_TRAINING_LEVEL = "trainingLevel";
	private static final String CONTENT_NUMBER_OF_LEVELS = "numberOfLevels";
	private static final String CONTENT_DIAGRAMS = "diagram";
	private static final String CONTENT_THEORY = "theory";
	private static final String CONTENT_NAME = "name";
	private static final String CONTENT_MODE = "mode";
	/**
	 * Quoted because order is an SQL keyword, and used only in ORDER BY clauses.
	 */
	private static final String CONTENT_ORDER = "\"order\"";
	
	private static final String STATISTICS_DATE_FORMAT = "dd-MM-yyyy";
	private static final String STATISTICS_TABLE_NAME = "statistics";
	/**
	 * Public column names that callers pass as section to updateStatistics; the five listed in
	 * updateStatistics are written as absolute values.
	 */
	public static final String STATISTICS_STARS = "stars";
	/**
	 * Best daily star total, raised by findAndUpdateMaxStarsPerDay; updateStatistics treats it as
	 * a counter because it is not in that method's list.
	 */
	public static final String STATISTICS_STARS_PER_DAY = "daystars";
	public static final String STATISTICS_BRAINSTORM_STARS = "bsstars";
	public static final String STATISTICS_MULTIPLAYER_RANDOM_WINS = "mrw";
	public static final String STATISTICS_ENDURANCE_STARS = "enstars";
	public static final String STATISTICS_COMPLEXITY_STARS = "comstars";
	
	/**
	 * Images are looked up by a string id and their data column is read as a string.
	 */
	private static final String IMAGE_TABLE_NAME = "image";
	private static final String IMAGE_DATA = "data";
	
	/**
	 * Each mistake stores the task text, the expected answer and its score so it can be replayed
	 * later.
	 */
	private static final String MISTAKE_TABLE_NAME = "mistake";
	private static final String MISTAKE_CONTENT_ID = "contentId";
	private static final String MISTAKE_TASK = "task";
	private static final String MISTAKE_ANSWER = "answer";
	private static final String MISTAKE_SCORE = "score";
	
	/**
	 * Text tasks are played in ascending order, and the solved column (1 or 0) decides which one
	 * getTextTaskByOrder returns next.
	 */
	private static final String TEXT_TASK_TABLE_NAME = "text_task";
	private static final String TEXT_TASK_TEXT = "text";
	private static final String TEXT_TASK_ANSWER = "answer";
	private static final String TEXT_TASK_SOLVED = "solved";
	/**
	 * Quoted form for SQL clauses, because order is a keyword.
	 */
	private static final String TEXT_TASK_ORDER = "\"order\"";
	/**
	 * Unquoted form for Cursor.getColumnIndex, since the result column is named order without
	 * quotes.
	 */
	private static final String TEXT_TASK_ORDER_NO = "order";
	
	/**
	 * Shared primary-key column name for every table here.
	 */
	private static final String TABLE_ID = "id";

	/**
	 * Releases the handle and detaches the singleton; the finally block clears both fields again,
	 * so even a failed close or an already-null db leaves getInstance ready to build a new
	 * instance.
	 */
	@Override
	public void close() {
		try {
			if (db != null) {
				db.close();
				db = null;
				instance = null;
			}
		} catch (Throwable t) {
			sendException(t);
		} finally {
			db = null;
			instance = null;
		}
	}
	
	/**
	 * Removes the mistake row with this id; an id that no longer exists deletes nothing and is not
	 * reported.
	 */
	public void deleteMistake(int mistakeId) {
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(MISTAKE_TABLE_NAME);
		
		try {
			if (db != null) {
				db.delete(MISTAKE_TABLE_NAME, TABLE_ID + " = ?", 
					new String[] {Integer.toString(mistakeId)});
			}
		} catch (Throwable t) {
			sendException(t);
		}
		
	}
	
	/**
	 * Resets all player progress. Each statement runs on its own, so a failure part way leaves the
	 * earlier statements applied and returns false. It returns true without touching anything when
	 * db is null.
	 */
	public boolean deleteProgress() {
		
		try {
			if (db != null) {
				db.execSQL("DELETE FROM " + MISTAKE_TABLE_NAME + ";");
				db.execSQL("DELETE FROM " + DAY_STATISTICS_TABLE_NAME + ";");
				db.execSQL("DELETE FROM " + STATISTICS_TABLE_NAME + ";");
				// Recreates the single statistics row as id 1 with every other column zero; the
				// values are positional, so their count must match the table's column count.
				db.execSQL("INSERT INTO " + STATISTICS_TABLE_NAME + " VALUES (1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0);");
				// Content theory and training levels go back to 0, which returns every topic to
				// its starting level.
				db.execSQL("UPDATE " + CONTENT_TABLE_NAME + " SET " + CONTENT_THEORY_LEVEL + " = 0, " + CONTENT_TRAINING_LEVEL + " = 0;");

			}
			// Also reached when db is null, so true means "no exception", not "rows were changed".
			return true;
			
		} catch (Throwable t) {
			sendException(t);
			return false;
		}
		
	}
	
	
	/**
	 * Finds the best daily star total among the TSPD rows. With hint true it only returns that
	 * value; otherwise it also stores it in daystars when it beats the saved record. For example,
	 * daily totals 12, 30 and 7 give 30; a stored 25 is raised to 30, while a stored 30 or more is
	 * left as it is.
	 */
	public int findAndUpdateMaxStarsPerDay(boolean hint) {
		
		Cursor cursor = null;
		int result = 0;
		
		SQLiteQueryBuilder maxStarsSqlBuilder = new SQLiteQueryBuilder();
		maxStarsSqlBuilder.setTables(DAY_STATISTICS_TABLE_NAME);
		
		try {
			// MAX over an aggregate yields one row; result stays 0 if the query fails, which also
			// skips the update below.
			cursor = maxStarsSqlBuilder.query(db, new String[] {"MAX(" + DAY_STATISTICS_VALUE + ")"}, 
				DAY_STATISTICS_TYPE + " = '" + DAY_STATISTICS_TOTAL_STARS_PER_DAY + "'", null, null, null, null);
			if (cursor.moveToNext()) { 
				result = cursor.getInt(0);
			}
		} catch (Throwable t) {
			sendException(t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// Read-only mode, used when the caller only needs the current best day.
		if (hint) {
			return result;
		}
		
		// updating max stars per day if it's increased
		if (result > 0) {
			// The builder is reused for the statistics table; the first cursor is already closed
			// in the finally block above, so the variable can be reassigned.
			maxStarsSqlBuilder.setTables(STATISTICS_TABLE_NAME);
			int number = 0;
			try {
				if (db != null) {
					// Reads the stored record for currentUserId; if the read fails, number stays 0
					// and any positive result is written.
					cursor = maxStarsSqlBuilder.query(db, new String[] {STATISTICS_STARS_PER_DAY} , 
					TABLE_ID + " = '" + currentUserId + "'", null, null, null, null);
					if (cursor.moveToFirst()) {
						number = cursor.getInt(cursor.getColumnIndex(STATISTICS_STARS_PER_DAY));
					}
				}				
			} catch (Throwable t) {
				sendException(t);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			// Writes only when the best day has grown, so the record never goes down here.
			if (result > number) {
				ContentValues cv = new ContentValues();
				cv.put(STATISTICS_STARS_PER_DAY, result);
				try {
					if (db != null) {
						// An update count other than one is reported as a MindMathException but
						// not thrown, so the caller still gets result back.
						if (db.update(STATISTICS_TABLE_NAME, cv, TABLE_ID + " = '" + 1 + "'", null) != 1) {
							sendException("DB", new MindMathException(String.format("statistics update for '%s' = '%d' returns 0 rows updated", 
								STATISTICS_STARS_PER_DAY, result)));
						}
					}
				} catch (Throwable t) {
					sendException(t);
				}
				
			}
		}
		
		return result;
		
	}
	
	/**
	 * Always returns a Content object; when the id is missing or db is null its fields are left at
	 * their defaults instead of returning null.
	 */
	public Content getContent(int contentId) {
		
		Content content = new Content();
		Cursor cursor = null;
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(CONTENT_TABLE_NAME);
		
		try {
			if (db != null) {
				cursor = sqlBuilder.query(db, new String[] {TABLE_ID, CONTENT_THEORY_LEVEL, 
					CONTENT_TRAINING_LEVEL, CONTENT_PARENT_ID, CONTENT_NUMBER_OF_LEVELS, CONTENT_NAME + locale}, 
					TABLE_ID + " = ?", new String[] {Integer.toString(contentId)}, null, null, null);
				
				// Ids are primary keys, so at most one row comes back and only the first is read.
				if (cursor.moveToFirst()) {
					content.setId(cursor.getInt(cursor.getColumnIndex(TABLE_ID)));
					content.setTheoryLevel(cursor.getInt(cursor.getColumnIndex(CONTENT_THEORY_LEVEL)));
					content.setTrainingLevel(cursor.getInt(cursor.getColumnIndex(CONTENT_TRAINING_LEVEL)));
					content.setParentId(cursor.getInt(cursor.getColumnIndex(CONTENT_PARENT_ID)));
					content.setNumberOfLevels(cursor.getInt(cursor.getColumnIndex(CONTENT_NUMBER_OF_LEVELS)));
					content.setName(cursor.getString(cursor.getColumnIndex(CONTENT_NAME + locale)));
				}
			}
		} catch (Throwable t) {
			sendException(t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return content;
	}
	
	/**
	 * Loads a topic's formulas in ascending level order and parses each row's limits. It returns
	 * null when the topic has no formulas. Any exception is reported and the list built up to that
	 * point is returned.
	 */
	public List<Formula> getContentFormulas(int contentId) {
		Cursor cursor = null;
		List<Formula> formulas = null;
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(FORMULA_TABLE_NAME);
		
		try {
			if (db != null) {
			
				cursor = sqlBuilder.query(db, new String[] {FORMULA_CONTENT_ID, FORMULA_CONDITION, 
					FORMULA_FORMULA, FORMULA_LEVEL, FORMULA_SCORE, FORMULA_TIME_LIMIT, FORMULA_RANGE_LIMIT}, 
					FORMULA_CONTENT_ID + " = ?", new String[] {Integer.toString(contentId)}, null, null, 
					FORMULA_LEVEL + " ASC");
				
				// The empty case leaves formulas null rather than returning an empty list.
				if (cursor.getCount() != 0) {
					formulas = new ArrayList<Formula>(cursor.getCount());;
					while (cursor.moveToNext()) {
						Formula formula = new Formula();
						formula.setContentId(cursor.getInt(cursor.getColumnIndex(FORMULA_CONTENT_ID)));
						formula.setCondition(cursor.getString(cursor.getColumnIndex(FORMULA_CONDITION)));
						formula.setFormula(cursor.getString(cursor.getColumnIndex(FORMULA_FORMULA)));
						formula.setLevel(cursor.getInt(cursor.getColumnIndex(FORMULA_LEVEL)));
						formula.setScore(cursor.getInt(cursor.getColumnIndex(FORMULA_SCORE)));
						String stringTimeLimit = cursor.getString(cursor.getColumnIndex(FORMULA_TIME_LIMIT));
						// Time limits are a comma-separated list of integers with optional spaces,
						// so "10, 8,5" becomes [10, 8, 5]; a null or non-numeric value throws and
						// ends the loop through the catch.
						String[] timeLimitArray = stringTimeLimit.split(",");
						int[] timeLimits = new int[timeLimitArray.length];
						
						for (int i = 0; i < timeLimitArray.length; i++) {
							timeLimits[i] = Integer.parseInt(timeLimitArray[i].trim());
						}
						
						formula.setTimeLimit(timeLimits);
						
						String stringRangeLimit = cursor.getString(cursor.getColumnIndex(FORMULA_RANGE_LIMIT));
						// The range is "low|high" with the pipe escaped for the regex split, so
						// "1|20" becomes [1, 20]; a null or empty range leaves rangeLimit unset.
						if ((stringRangeLimit != null) && (!stringRangeLimit.isEmpty())) {
							int[] rangeLimits = new int[2];
							rangeLimits[0] = Integer.parseInt(stringRangeLimit.split("\\|")[0].trim());
							rangeLimits[1] = Integer.parseInt(stringRangeLimit.split("\\|")[1].trim());
							formula.setRangeLimit(rangeLimits);
						}
						
						formulas.add(formula);
						
					}
					// Each topic is expected to have exactly three formulas; this throw is only
					// caught and reported below, and the collected list is still returned.
					if (formulas.size() != 3) {
						throw new MindMathException("Only " + formulas.size() + " formulas were found instead of 3 for contentId = " + contentId); 
					}
				}
			}
		} catch (Throwable t) {
			sendException(t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return formulas;
	}
	
	/**
	 * Builds "grandparent: parent: name" by two lookups up the content tree, starting from the
	 * given content's parentId. A missing ancestor leaves its part empty, so a topic without a
	 * parent row gives ": : Name".
	 */
	public String getContentFullTitle(Content content) {
		Cursor cursor = null;
		String result = null;
		String lvl3 = content.getName();
		String lvl2 = "";
		String lvl1 = "";
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(CONTENT_TABLE_NAME);
		
		try {
			if (db != null) {
				cursor = sqlBuilder.query(db, new String[] {CONTENT_PARENT_ID, CONTENT_NAME + locale}, 
					TABLE_ID + " = ?", new String[] {Integer.toString(content.getParentId())}, null, null, null);
				
				if (cursor.moveToFirst()) {
					lvl2 = cursor.getString(cursor.getColumnIndex(CONTENT_NAME + locale));
					int parent = cursor.getInt(cursor.getColumnIndex(CONTENT_PARENT_ID));
					// Closed before the variable is reassigned; the finally block only closes the
					// second cursor.
					cursor.close();
					cursor = sqlBuilder.query(db, new String[] {CONTENT_NAME + locale}, TABLE_ID + " = ?", 
							new String[] {Integer.toString(parent)}, null, null, null);
					if (cursor.moveToFirst()) {
						lvl1 = cursor.getString(cursor.getColumnIndex(CONTENT_NAME + locale));
					}
				}
			}
		} catch (Throwable t) {
			sendException(t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// Runs even after an error, so the title is always non-null, though parts may be empty.
		result = lvl1 + ": " + lvl2 + ": " + lvl3;
		
		return result;
	}
	
	/**
	 * Returns null when no content has this id or db is null.
	 */
	public String getContentParentTitle(int parentId) {
		Cursor cursor = null;
		String result = null;
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(CONTENT_TABLE_NAME);
		
		try {
			if (db != null) {
				cursor = sqlBuilder.query(db, new String[] {CONTENT_NAME + locale}, TABLE_ID + " = ?", 
						new String[] {Integer.toString(parentId)}, null, null, null);
				
				if (cursor.moveToFirst()) {
					result = cursor.getString(cursor.getColumnIndex(CONTENT_NAME + locale));
				}
			}
		} catch (Throwable t) {
			sendException(t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Like getContent, but also loads the diagram string and the theory text in the theory locale;
	 * parentId is included here as well.
	 */
	public Content getContentWithTheory(int contentId) {
		Content content = new Content();
		Cursor cursor = null;
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(CONTENT_TABLE_NAME);
				
		try {
			if (db != null) {
				cursor = sqlBuilder.query(db, 
					new String[] {TABLE_ID, CONTENT_PARENT_ID, CONTENT_THEORY_LEVEL, 
					CONTENT_TRAINING_LEVEL, CONTENT_NUMBER_OF_LEVELS, CONTENT_DIAGRAMS, 
					CONTENT_NAME + locale, CONTENT_THEORY + theory_locale}, 
					TABLE_ID + " = ?", new String[] {Integer.toString(contentId)}, null, null, null);
				
				if (cursor.moveToFirst()) {
					content.setId(cursor.getInt(cursor.getColumnIndex(TABLE_ID)));
					content.setParentId(cursor.getInt(cursor.getColumnIndex(CONTENT_PARENT_ID)));
					content.setTheoryLevel(cursor.getInt(cursor.getColumnIndex(CONTENT_THEORY_LEVEL)));
					content.setTrainingLevel(cursor.getInt(cursor.getColumnIndex(CONTENT_TRAINING_LEVEL)));
					content.setNumberOfLevels(cursor.getInt(cursor.getColumnIndex(CONTENT_NUMBER_OF_LEVELS)));
					// The raw diagram column value is handed to setImages as it is; Content does
					// any splitting.
					content.setImages(cursor.getString(cursor.getColumnIndex(CONTENT_DIAGRAMS)));
					content.setName(cursor.getString(cursor.getColumnIndex(CONTENT_NAME + locale)));
					// The theory column uses theory_locale, which can differ from the locale used
					// for the name just above.
					content.setTheory(cursor.getString(cursor.getColumnIndex(CONTENT_THEORY + theory_locale)));
				}
			}
		} catch (Throwable t) {
			sendException(t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return content;
	}
	
	/**
	 * Returns the localized names for the given ids, ordered by ascending id rather than input
	 * order, or null when none match. The array must not be empty: with no ids the substring below
	 * runs before the try and its exception reaches the caller.
	 */
	public List<Content> getContents(int[] contentIds) {
		Cursor cursor = null;
		List<Content> contents = null;
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(CONTENT_TABLE_NAME);
		
		String selection;
		String cIds = "";
		for (int c : contentIds) {
			cIds = cIds + c + ",";
		}
		// Drops the trailing comma, so ids {3, 7} give "id IN (3,7)".
		selection = TABLE_ID + " IN " + "(" + cIds.substring(0, cIds.length() - 1) + ")";
		
		try {
			if (db != null) {
				cursor = sqlBuilder.query(db, new String[] {TABLE_ID, CONTENT_NAME + locale}, 
					selection, null, null, null, TABLE_ID + " ASC");
				
				if (cursor.getCount() != 0) {
					contents = new ArrayList<Content>(cursor.getCount());
					while (cursor.moveToNext()) {
						Content content = new Content();
						// Only the name is filled in; the returned Content objects carry no id.
						content.setName(cursor.getString(cursor.getColumnIndex(CONTENT_NAME + locale)));
						contents.add(content);
					}
				}
			}
		} catch (Throwable t) {
			sendException(t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return contents;
	}
	
	/**
	 * Loads every formula of the given topics and returns them shuffled, or null when none match.
	 * The list must be non-empty for the same substring reason as getContents.
	 */
	public List<Formula> getFormulasByContentId(List<Integer> contentIds) {
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(FORMULA_TABLE_NAME);
		
		Cursor cursor = null;
		List<Formula> formulas = null;
		
		String selection;
		String cIds = "";
		for (Integer c : contentIds) {
			cIds = cIds + c + ",";
		}
		// For ids [4, 9] the selection becomes "contentId IN (4,9)".
		selection = FORMULA_CONTENT_ID + " IN " + "(" + cIds.substring(0, cIds.length() - 1) + ")";
		
		try {
			if (db != null) {
				cursor = sqlBuilder.query(db, new String[] {FORMULA_CONTENT_ID, FORMULA_CONDITION, 
					FORMULA_FORMULA, FORMULA_LEVEL, FORMULA_SCORE, FORMULA_TIME_LIMIT, FORMULA_RANGE_LIMIT}, 
					selection, null, null, null, null);
				
				if (cursor.getCount() != 0) {
					formulas = new ArrayList<Formula>(cursor.getCount());;
					while (cursor.moveToNext()) {
						Formula formula = new  Formula();
						formula.setContentId(cursor.getInt(cursor.getColumnIndex(FORMULA_CONTENT_ID)));
						formula.setCondition(cursor.getString(cursor.getColumnIndex(FORMULA_CONDITION)));
						formula.setFormula(cursor.getString(cursor.getColumnIndex(FORMULA_FORMULA)));
						formula.setLevel(cursor.getInt(cursor.getColumnIndex(FORMULA_LEVEL)));
						formula.setScore(cursor.getInt(cursor.getColumnIndex(FORMULA_SCORE)));
						String stringTimeLimit = cursor.getString(cursor.getColumnIndex(FORMULA_TIME_LIMIT));
						String[] timeLimitArray = stringTimeLimit.split(",");
						int[] timeLimits = new int[timeLimitArray.length];
						
						for (int i = 0; i < timeLimitArray.length; i++) {
							timeLimits[i] = Integer.parseInt(timeLimitArray[i].trim());
						}
						
						formula.setTimeLimit(timeLimits);
						
						String stringRangeLimit = cursor.getString(cursor.getColumnIndex(FORMULA_RANGE_LIMIT));
						if ((stringRangeLimit != null) && (!stringRangeLimit.isEmpty())) {
							int[] rangeLimits = new int[2];
							rangeLimits[0] = Integer.parseInt(stringRangeLimit.split("\\|")[0].trim());
							rangeLimits[1] = Integer.parseInt(stringRangeLimit.split("\\|")[1].trim());
							formula.setRangeLimit(rangeLimits);
						}
						
						formulas.add(formula);
						
					}
				}
			}
		} catch (Throwable t) {
			sendException(t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Shuffling makes the task order differ from play to play; a null result is passed through
		// unchanged.
		if (formulas != null) {
			Collections.shuffle(formulas);
			Collections.shuffle(formulas);
		}
		
		return formulas;
		
	}
	
	/**
	 * Loads formulas by primary key and returns them in the order of formulaIds. Only id,
	 * condition, formula, score and range are read, so level and time limits stay unset. The list
	 * must be non-empty.
	 */
	public List<Formula> getFormulasById(List<Integer> formulaIds) {
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(FORMULA_TABLE_NAME);
		
		Cursor cursor = null;
		HashMap<Integer, Formula> formulaMap = null;
		List<Formula> formulas = null;
		
		String selection;
		String cIds = "";
		for (Integer c : formulaIds) {
			cIds = cIds + c + ",";
		}
		selection = TABLE_ID + " IN " + "(" + cIds.substring(0, cIds.length() - 1) + ")";
		
		try {
			if (db != null) {
				// The query order is arbitrary, which is why rows go into a map first and are
				// re-ordered afterward.
				cursor = sqlBuilder.query(db, new String[] {TABLE_ID, FORMULA_CONDITION, 
					FORMULA_FORMULA, FORMULA_SCORE, FORMULA_RANGE_LIMIT}, 
					selection, null, null, null, null);
				
				if (cursor.getCount() != 0) {
					formulaMap = new HashMap<Integer, Formula>(cursor.getCount());;
					while (cursor.moveToNext()) {
						Formula formula = new  Formula();
						formula.setId(cursor.getInt(cursor.getColumnIndex(TABLE_ID)));
						formula.setCondition(cursor.getString(cursor.getColumnIndex(FORMULA_CONDITION)));
						formula.setFormula(cursor.getString(cursor.getColumnIndex(FORMULA_FORMULA)));
						formula.setScore(cursor.getInt(cursor.getColumnIndex(FORMULA_SCORE)));

						String stringRangeLimit = cursor.getString(cursor.getColumnIndex(FORMULA_RANGE_LIMIT));
						if ((stringRangeLimit != null) && (!stringRangeLimit.isEmpty())) {
							int[] rangeLimits = new int[2];
							rangeLimits[0] = Integer.parseInt(stringRangeLimit.split("\\|")[0].trim());
							rangeLimits[1] = Integer.parseInt(stringRangeLimit.split("\\|")[1].trim());
							formula.setRangeLimit(rangeLimits);
						}
						
						// A duplicated id in the result would overwrite the earlier entry; ids are
						// primary keys, so each maps to one formula.
						formulaMap.put(formula.getId(), formula);
						
					}
				}
			}
		} catch (Throwable t) {
			sendException(t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// With no rows at all the map stays null and the method returns null.
		if (formulaMap != null) {
			formulas = new ArrayList<Formula>(formulaMap.size());
			for (Integer formulaId : formulaIds ) {
				// Follows the caller's order, so ids [5, 2, 9] with 9 absent give [f5, f2, null],
				// and an id repeated in the input is repeated in the output.
				formulas.add(formulaMap.get(formulaId));
			}
		}
		
		return formulas;
	}
	
	/**
	 * Selects formulas whose operation type is in the given list and whose score equals the
	 * complexity, shuffled, or null when none match. The operations list must not be empty.
	 */
	public List<Formula> getFormulasByOperationAndComplexity(List<Integer> operations, int complexity) {
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(FORMULA_TABLE_NAME);
		
		Cursor cursor = null;
		List<Formula> formulas = null;
		
		String selection;
		String cIds = "";
		for (Integer c : operations) {
			cIds = cIds + c + ",";
		}
		// Operations [1, 3] with complexity 2 give "type IN (1,3) AND score = 2".
		selection = FORMULA_TYPE + " IN " + "(" + cIds.substring(0, cIds.length() - 1) + ")" + " AND " + FORMULA_SCORE + " = " + complexity;
		
		try {
			if (db != null) {
				cursor = sqlBuilder.query(db, new String[] {FORMULA_CONTENT_ID, FORMULA_CONDITION, 
					FORMULA_FORMULA, FORMULA_LEVEL, FORMULA_SCORE, FORMULA_TIME_LIMIT, FORMULA_RANGE_LIMIT}, 
					selection, null, null, null, null);
				
				if (cursor.getCount() != 0) {
					formulas = new ArrayList<Formula>(cursor.getCount());;
					while (cursor.moveToNext()) {
						Formula formula = new  Formula();
						formula.setContentId(cursor.getInt(cursor.getColumnIndex(FORMULA_CONTENT_ID)));
						formula.setCondition(cursor.getString(cursor.getColumnIndex(FORMULA_CONDITION)));
						formula.setFormula(cursor.getString(cursor.getColumnIndex(FORMULA_FORMULA)));
						formula.setLevel(cursor.getInt(cursor.getColumnIndex(FORMULA_LEVEL)));
						formula.setScore(cursor.getInt(cursor.getColumnIndex(FORMULA_SCORE)));
						String stringTimeLimit = cursor.getString(cursor.getColumnIndex(FORMULA_TIME_LIMIT));
						String[] timeLimitArray = stringTimeLimit.split(",");
						int[] timeLimits = new int[timeLimitArray.length];
						
						for (int i = 0; i < timeLimitArray.length; i++) {
							timeLimits[i] = Integer.parseInt(timeLimitArray[i].trim());
						}
						
						formula.setTimeLimit(timeLimits);
						
						String stringRangeLimit = cursor.getString(cursor.getColumnIndex(FORMULA_RANGE_LIMIT));
						if ((stringRangeLimit != null) && (!stringRangeLimit.isEmpty())) {
							int[] rangeLimits = new int[2];
							rangeLimits[0] = Integer.parseInt(stringRangeLimit.split("\\|")[0].trim());
							rangeLimits[1] = Integer.parseInt(stringRangeLimit.split("\\|")[1].trim());
							formula.setRangeLimit(rangeLimits);
						}
						
						formulas.add(formula);
						
					}
				}
			}
		} catch (Throwable t) {
			sendException(t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (formulas != null) {
			Collections.shuffle(formulas);
			Collections.shuffle(formulas);
		}
		
		return formulas;
	}
	
	/**
	 * Returns null when no image has this id or db is null.
	 */
	public Image getImage(String imageId) {
		Image image = null;
		Cursor cursor = null;
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(IMAGE_TABLE_NAME);
		
		try {
			if (db != null) {
				cursor = sqlBuilder.query(db, new String[] {TABLE_ID, IMAGE_DATA}, 
					TABLE_ID + " = ?", new String[] { imageId }, null, null, null);
				
				if (cursor.moveToFirst()) {
					image = new Image();
					image.setId(cursor.getString(cursor.getColumnIndex(TABLE_ID)));
					image.setData(cursor.getString(cursor.getColumnIndex(IMAGE_DATA)));
				}
			}
		} catch (Throwable t) {
			sendException(t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return image;
	}
	
	/**
	 * Returns the saved mistakes only when there are enough of them for a full round of
	 * Gamification.TOTAL_NUMBER_OF_TASKS; otherwise it returns null. With N as that constant, N-1
	 * rows give null, while N+5 rows give the first N rows in cursor order, shuffled.
	 */
	public List<Mistake> getMistakes() {
		Cursor cursor = null;
		List<Mistake> mistakes = null;
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(MISTAKE_TABLE_NAME);
		
		try {
			if (db != null) {
				cursor = sqlBuilder.query(db, new String[] {TABLE_ID, MISTAKE_CONTENT_ID, 
					MISTAKE_TASK, MISTAKE_ANSWER, MISTAKE_SCORE}, null, null, null, null, null);
				
				// Same threshold as isEnoughMistakes, so the two agree on when a mistakes round is
				// possible.
				if ((cursor.getCount() != 0) && (cursor.getCount() >= Gamification.TOTAL_NUMBER_OF_TASKS)) {
					mistakes = new ArrayList<Mistake>(Gamification.TOTAL_NUMBER_OF_TASKS);
					// Stops after N rows even if more exist, so the round length is fixed.
					for(int i = 0; (cursor.moveToNext() && (i < Gamification.TOTAL_NUMBER_OF_TASKS)) ; i++) {
						Mistake mistake = new Mistake();
						mistake.setId(cursor.getInt(cursor.getColumnIndex(TABLE_ID)));
						mistake.setContentId(cursor.getInt(cursor.getColumnIndex(MISTAKE_CONTENT_ID)));
						mistake.setTask(cursor.getString(cursor.getColumnIndex(MISTAKE_TASK)));
						mistake.setAnswer(cursor.getInt(cursor.getColumnIndex(MISTAKE_ANSWER)));
						mistake.setScore(cursor.getInt(cursor.getColumnIndex(MISTAKE_SCORE)));
						mistakes.add(mistake);
					}

				}
			}
		} catch (Throwable t) {
			sendException(t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Shuffled so the replayed mistakes are not always in the same order.
		if (mistakes != null) {
			Collections.shuffle(mistakes);
			Collections.shuffle(mistakes);
		}
		
		return mistakes;
		
	}
	
	/**
	 * Returns {solved, total} over all text tasks; 40 rows with 12 of them marked solved give {12,
	 * 40}, and an empty table or a failure gives {0, 0}.
	 */
	public int[] getNumberOfTextTasks() {
		Cursor cursor = null;
		int[] numberOfTextTasks = new int[] {0, 0};
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(TEXT_TASK_TABLE_NAME);
		
		try {
			if (db != null) {
				cursor = sqlBuilder.query(db, new String[] {TABLE_ID, TEXT_TASK_SOLVED}, 
					null, null, null, null, null);
				if (cursor.getCount() != 0) {
					int solvedNumber = 0;
					while(cursor.moveToNext()) {
						int check = cursor.getInt(cursor.getColumnIndex(TEXT_TASK_SOLVED));
						if (check == 1) {
							solvedNumber++;
						}
					}
					numberOfTextTasks[0] = solvedNumber;
					// The row count does not depend on the cursor position, so it is still valid
					// after the loop has reached the end.
					numberOfTextTasks[1] = cursor.getCount();
				}
			}
		} catch (Throwable t) {
			sendException(t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return numberOfTextTasks;
	}
	
	/**
	 * Lists the direct children of a content node in their "order" column order, or null when it
	 * has none; parentId is not set on the returned items.
	 */
	public List<Content> getParentContent(int parentId) {
		Cursor cursor = null;
		List<Content> resultList = null;
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(CONTENT_TABLE_NAME);
		
		try {
			if (db != null) {
				cursor = sqlBuilder.query(db, new String[] {TABLE_ID, CONTENT_THEORY_LEVEL, 
					CONTENT_TRAINING_LEVEL, CONTENT_NUMBER_OF_LEVELS, 
					CONTENT_NAME + locale, CONTENT_MODE}, 
					CONTENT_PARENT_ID + " = ?", new String[] { Integer.toString(parentId) }, null, null, 
					CONTENT_ORDER + " ASC");
				
				if (cursor.getCount() != 0) {
					resultList = new ArrayList<Content>(cursor.getCount());
					while (cursor.moveToNext()) {
						Content content = new Content();
						content.setId(cursor.getInt(cursor.getColumnIndex(TABLE_ID)));
						content.setTheoryLevel(cursor.getInt(cursor.getColumnIndex(CONTENT_THEORY_LEVEL)));
						content.setTrainingLevel(cursor.getInt(cursor.getColumnIndex(CONTENT_TRAINING_LEVEL)));
						content.setNumberOfLevels(cursor.getInt(cursor.getColumnIndex(CONTENT_NUMBER_OF_LEVELS)));
						content.setName(cursor.getString(cursor.getColumnIndex(CONTENT_NAME + locale)));
						
						// A NULL mode is read as 0 so callers always get a number.
						if (!cursor.isNull(cursor.getColumnIndex(CONTENT_MODE))) {
							content.setMode(cursor.getInt(cursor.getColumnIndex(CONTENT_MODE)));
						} else {
							content.setMode(0);
						}
						
						resultList.add(content);
					}
				}
			}
		} catch (Throwable t) {
			sendException(t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return resultList;
	}
	
	/**
	 * Builds a line chart with one point per day of the date template, filling days without a TSPD
	 * row with 0. Rows are matched to template days by their short date string, and days not in
	 * the template are dropped. The data set's look is set here, so the result is ready for the
	 * chart.
	 */
	public LineData getStarsPerDayStatistics(int lastDays, int userOffSetHrs) {
		// Supplies the x-axis labels and their order; entries are later matched to these strings.
		List<String> dates = dateUtils.getDatesDataTemplate(lastDays, userOffSetHrs);
		Map<String, Entry> starsPerDayData = new HashMap<String, Entry>(7);
		Cursor cursor = null;
		
		String startDate = dateUtils.getDateStringWithShift(new Date(), lastDays, true);
		String endDate = dateUtils.getDateStringWithShift(new Date(), userOffSetHrs, true);
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(DAY_STATISTICS_TABLE_NAME);
		
		try {
			// The dt values are compared as text, so this range and the ASC order hold only if the
			// stored date format sorts in calendar order.
			cursor = sqlBuilder.query(db, new String[] {DAY_STATISTICS_DATE, DAY_STATISTICS_VALUE}, 
				DAY_STATISTICS_TYPE + " = '" + DAY_STATISTICS_TOTAL_STARS_PER_DAY + "'" + " AND " 
					+ DAY_STATISTICS_DATE + " >= ?" + " AND " + DAY_STATISTICS_DATE + " <= ?", 
				new String[] {startDate, endDate}, null, null, DAY_STATISTICS_DATE + " ASC");
			
			if (cursor.getCount() != 0) {
				int index = 0;
				while (cursor.moveToNext()) {

					String day = dateUtils.getShortDateStringFromFullDataString(cursor.getString(cursor.getColumnIndex(DAY_STATISTICS_DATE)));
					float starsNumber = cursor.getInt(cursor.getColumnIndex(DAY_STATISTICS_VALUE));

					Entry dayData = new Entry(starsNumber, index);
					// Keyed by short date; if two full dates share a short date, the later one
					// wins because rows come back in ascending order.
					starsPerDayData.put(day, dayData);
					index++;
				}

			}
		} catch (Throwable t) {
			sendException(t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// The x index set during the query is overwritten here, so each point's position follows
		// the template, not the query order.
		List<Entry> entries = new ArrayList<Entry>(7);
		int index = 0;
		for (String date : dates) {
			if (starsPerDayData.containsKey(date)) {
				Entry entry = starsPerDayData.get(date);
				// With a 7-day template and totals only on the second and fifth days, the values
				// become [0, a, 0, 0, b, 0, 0] at x indexes 0 to 6.
				entry.setXIndex(index);
				entries.add(entry);
			} else {
				// Days without a total still get a point, so the line has no gaps.
				entries.add(new Entry(0f, index));
			}
			index++;
		}
		
		LineDataSet dataSet = new LineDataSet(entries, context.getString(R.string.starPerDay));
		dataSet.setValueTextColor(ContextCompat.getColor(context, R.color.material_drawer_primary));
		dataSet.setValueTextSize(0);
		dataSet.setCircleRadius(5f);
		dataSet.setFillColor(ContextCompat.getColor(context, R.color.material_drawer_primary));
		dataSet.setDrawFilled(true);
		dataSet.setLineWidth(3f);
		dataSet.setFillAlpha(100);
		dataSet.setColor(ContextCompat.getColor(context, R.color.material_drawer_primary));
		dataSet.setDrawCircleHole(false);
		dataSet.setCircleColor(ContextCompat.getColor(context, R.color.material_drawer_primary));
		dataSet.setHighlightEnabled(true);
		dataSet.setDrawVerticalHighlightIndicator(true);
		dataSet.setDrawHorizontalHighlightIndicator(true);

		// dates doubles as the x-axis labels, so labels and entries line up by index.
		return new LineData(dates, dataSet);
	}
	
	/**
	 * Returns the text task with this id, with text and answer in the theory locale, or null when
	 * it is not found.
	 */
	public TextTask getTextTaskById(int taskId) {
		TextTask task = null;
		long start = System.currentTimeMillis();
		Cursor cursor = null;
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(TEXT_TASK_TABLE_NAME);
		
		try {
			if (db != null) {
				cursor = sqlBuilder.query(db, new String[] {TABLE_ID, TEXT_TASK_ORDER, 
					TEXT_TASK_TEXT + theory_locale, TEXT_TASK_ANSWER + theory_locale}, 
					TABLE_ID + " = ?", new String[] { Integer.toString(taskId) }, null, null, null);
				
				if (cursor.getCount() != 0) {
					cursor.moveToNext();
					task = new TextTask();
					task.setId(cursor.getInt(cursor.getColumnIndex(TABLE_ID)));
					// Read through the unquoted name because the result column is called order.
					task.setOrder(cursor.getInt(cursor.getColumnIndex(TEXT_TASK_ORDER_NO)));
					task.setText(cursor.getString(cursor.getColumnIndex(TEXT_TASK_TEXT + theory_locale)));
					task.setAnswer(cursor.getInt(cursor.getColumnIndex(TEXT_TASK_ANSWER + theory_locale)));
				}
			}
		} catch (Throwable t) {
			sendException(t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		long finish = System.currentTimeMillis();

		return task;
	}
	
	/**
	 * Returns the unsolved task with the smallest order strictly greater than taskOrder, or null
	 * when none is left. With unsolved orders 3, 6 and 9 and taskOrder 4 it returns 6.
	 */
	public TextTask getTextTaskByOrder(int taskOrder) {
		TextTask task = null;
		long start = System.currentTimeMillis();
		Cursor cursor = null;
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(TEXT_TASK_TABLE_NAME);
		
		try {
			if (db != null) {
				// Sorting ascending and reading only the first row is what picks the nearest
				// following task.
				cursor = sqlBuilder.query(db, new String[] {TABLE_ID, TEXT_TASK_ORDER, 
					TEXT_TASK_TEXT + theory_locale, TEXT_TASK_ANSWER + theory_locale}, 
					TEXT_TASK_SOLVED + " = ?" + " AND " + 
						TEXT_TASK_ORDER + " > ?", 
						new String[] { Integer.toString(0), Integer.toString(taskOrder)}, 
						null, null, TEXT_TASK_ORDER + " ASC");
				
				if (cursor.getCount() != 0) {
					cursor.moveToNext();
					task = new TextTask();
					task.setId(cursor.getInt(cursor.getColumnIndex(TABLE_ID)));
					task.setOrder(cursor.getInt(cursor.getColumnIndex(TEXT_TASK_ORDER_NO)));
					task.setText(cursor.getString(cursor.getColumnIndex(TEXT_TASK_TEXT + theory_locale)));
					task.setAnswer(cursor.getInt(cursor.getColumnIndex(TEXT_TASK_ANSWER + theory_locale)));
				}
			}
		} catch (Throwable t) {
			sendException(t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		long finish = System.currentTimeMillis();
		return task;
	}
	
	/**
	 * Reads the statistics row for currentUserId into a Statistics object; if the row is missing,
	 * the object keeps its defaults.
	 */
	public Statistics getUserStatistics() {
		// The only path that returns null.
		if (currentUserId == null) {
			return null;
		}
		
		Cursor cursor = null;
		Statistics statistics = new Statistics();
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(STATISTICS_TABLE_NAME);
		
		try {
			if (db != null) {
				// A null projection returns every column; the enum getDbColumnName values below
				// must match real column names.
				cursor = sqlBuilder.query(db, null, TABLE_ID + " = '" + currentUserId + "'", 
						null, null, null, null);
				if (cursor.moveToFirst()) {
					statistics.setStars(cursor.getInt(cursor.getColumnIndex(STATISTICS_STARS)));
					// theory statistics
					statistics.setBlueGraduateCap(cursor.getInt(cursor.getColumnIndex(TheoryLevel.BACHELOR.getDbColumnName())));
					statistics.setGreenGraduateCap(cursor.getInt(cursor.getColumnIndex(TheoryLevel.MASTER.getDbColumnName())));
					statistics.setRedGraduateCap(cursor.getInt(cursor.getColumnIndex(TheoryLevel.PROFESSOR.getDbColumnName())));
					// training statistics
					statistics.setSmallBronzeCup(cursor.getInt(cursor.getColumnIndex(TrainingLevel.SMALL_BRONZE_CUP.getDbColumnName())));
					statistics.setSmallSilverCup(cursor.getInt(cursor.getColumnIndex(TrainingLevel.SMALL_SILVER_CUP.getDbColumnName())));
					statistics.setSmallGoldenCup(cursor.getInt(cursor.getColumnIndex(TrainingLevel.SMALL_GOLDEN_CUP.getDbColumnName())));
					statistics.setMediumBronzeCup(cursor.getInt(cursor.getColumnIndex(TrainingLevel.MEDIUM_BRONZE_CUP.getDbColumnName())));
					statistics.setMediumSilverCup(cursor.getInt(cursor.getColumnIndex(TrainingLevel.MEDIUM_SILVER_CUP.getDbColumnName())));
					statistics.setMediumGoldenCup(cursor.getInt(cursor.getColumnIndex(TrainingLevel.MEDIUM_GOLDEN_CUP.getDbColumnName())));
					statistics.setBigBronzeCup(cursor.getInt(cursor.getColumnIndex(TrainingLevel.BIG_BRONZE_CUP.getDbColumnName())));
					statistics.setBigSilverCup(cursor.getInt(cursor.getColumnIndex(TrainingLevel.BIG_SILVER_CUP.getDbColumnName())));
					statistics.setBigGoldenCup(cursor.getInt(cursor.getColumnIndex(TrainingLevel.BIG_GOLDEN_CUP.getDbColumnName())));
					// multiplayer statistics
					statistics.setBrainStormStars(cursor.getInt(cursor.getColumnIndex(STATISTICS_BRAINSTORM_STARS)));
					statistics.setMultiplayerRandomWins(cursor.getInt(cursor.getColumnIndex(STATISTICS_MULTIPLAYER_RANDOM_WINS)));
					// daily modes statistics
					statistics.setEnduranceStars(cursor.getInt(cursor.getColumnIndex(STATISTICS_ENDURANCE_STARS)));
					statistics.setComplexityStars(cursor.getInt(cursor.getColumnIndex(STATISTICS_COMPLEXITY_STARS)));
					statistics.setStarsPerDay(cursor.getInt(cursor.getColumnIndex(STATISTICS_STARS_PER_DAY)));
				} 
			}
		} catch (Throwable t) {
			sendException(t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return statistics;
	}
	
	// opens the writable database
	public void initDB() {
		// Opened through the asset helper, which supplies the bundled database file; exceptions
		// here are not caught.
		db = getWritableDatabase();
	}
	
	/**
	 * True when the mistake table holds at least Gamification.TOTAL_NUMBER_OF_TASKS rows; an error
	 * or a null db gives false.
	 */
	public boolean isEnoughMistakes() {
		boolean isEnough = false;
		Cursor cursor = null;
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(MISTAKE_TABLE_NAME);
		
		try {
			if (db != null) {
				cursor = sqlBuilder.query(db, new String[] { TABLE_ID },  
						null, null, null, null, null);
				if((cursor.getCount() != 0) && (cursor.getCount() >= Gamification.TOTAL_NUMBER_OF_TASKS)) {
					isEnough = true;
				} 
			}
		} catch (Throwable t) {
			sendException(t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return isEnough;
	}
	
	/**
	 * Setting solved to 1 takes the task out of getTextTaskByOrder results and counts it in
	 * getNumberOfTextTasks.
	 */
	public void markTextTaskAsSolved(int taskId) {
		
		ContentValues cv = new ContentValues();
		cv.put(TEXT_TASK_SOLVED, 1);
		
		try {
			if (db != null) {
				// Zero rows means the task id is unknown; this is reported but not thrown.
				if (db.update(TEXT_TASK_TABLE_NAME, cv, TABLE_ID + " = ?", new String[] {Integer.toString(taskId)}) != 1) {
					sendException("DB", new MindMathException(String.format("update for taskId %d returns 0 rows updated", taskId)));
				}
			}
		} catch (Throwable t) {
			sendException(t);
		}
	}
	
	/**
	 * Adds one mistake row; the id is not supplied, so the table assigns it, and getMistakes later
	 * reads it back.
	 */
	public void saveMistake(Mistake mistake) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(MISTAKE_TABLE_NAME);
		
		ContentValues cv = new ContentValues();
		cv.put(MISTAKE_CONTENT_ID, mistake.getContentId());
		cv.put(MISTAKE_TASK, mistake.getTask());
		cv.put(MISTAKE_ANSWER, mistake.getAnswer());
		cv.put(MISTAKE_SCORE, mistake.getScore());
		
		try {
			if (db != null) {
				// SQLiteDatabase.insert returns -1 rather than throwing for ordinary constraint
				// failures, and that return value is not read here.
				db.insert(MISTAKE_TABLE_NAME, null, cv);
			}
		} catch (Throwable t) {
			sendException(t);
		}
	}
	
	/**
	 * Stores the numeric id of the content's theory level; a count other than one updated row is
	 * reported.
	 */
	public void updateContentTheoryLevel(Content content) {
		
		ContentValues cv = new ContentValues();
		cv.put(CONTENT_THEORY_LEVEL, content.getTheoryLevel().getId());
		
		try {
			if (db != null) {
				if (db.update(CONTENT_TABLE_NAME, cv, TABLE_ID + " = ?", 
						new String[] { Integer.toString(content.getId()) }) != 1) {
					sendException("DB", new MindMathException(String.format("update for content %d returns 0 rows updated", content.getId())));
				}
			}
		} catch (Throwable t) {
			sendException(t);
		}
	}
	
	/**
	 * Same as updateContentTheoryLevel but for the training level column.
	 */
	public void updateContentTrainingLevel(Content content) {
		
		ContentValues cv = new ContentValues();
		cv.put(CONTENT_TRAINING_LEVEL, content.getTrainingLevel().getId());
		
		try {
			if (db != null) {
				if (db.update(CONTENT_TABLE_NAME, cv, TABLE_ID + " = ?", 
						new String[] { Integer.toString(content.getId()) }) != 1) {
					sendException("DB", new MindMathException(String.format("update for content %d returns 0 rows updated", content.getId())));
				}
			}
		} catch (Throwable t) {
			sendException(t);
		}
	}
	
	/**
	 * Rewrites the dt of every TSPD row into the format produced by
	 * dateUtils.getNewFullDateFormat, one update per row while the cursor is open. It returns true
	 * after a full pass, or when there are no such rows; on error it returns false, and rows
	 * already converted keep their new value.
	 */
	public boolean updateDateFormat() {
		Cursor cursor = null;
		boolean updated = false;

		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(DAY_STATISTICS_TABLE_NAME);

		try {
			if (db != null) {
				cursor = sqlBuilder.query(db, new String[] {TABLE_ID, DAY_STATISTICS_DATE}, 
					DAY_STATISTICS_TYPE + " = '" + DAY_STATISTICS_TOTAL_STARS_PER_DAY + "'", null, null, null, null);
				
				if (cursor.getCount() != 0) {
					while (cursor.moveToNext()) {
						String newDateFormat = dateUtils.getNewFullDateFormat(cursor.getString(cursor.getColumnIndex(DAY_STATISTICS_DATE)));
						ContentValues cv = new ContentValues();
						cv.put(DAY_STATISTICS_DATE, newDateFormat);
						// Rows are updated by id, so changing dt does not affect the rows the open
						// cursor returns.
						db.update(DAY_STATISTICS_TABLE_NAME, cv, TABLE_ID + " = ?", 
								new String[] { Integer.toString(cursor.getInt(cursor.getColumnIndex(TABLE_ID))) });
					}
				}
				// Also set when no rows match, so an empty table counts as converted.
				updated = true;
			}		
		} catch (Throwable t) {
			// Tagged so date-conversion failures can be told apart from other database errors.
			sendException("DBDateUpdate", t);
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return updated;
	}
	
	/**
	 * Recomputes the suffixes from the current locale; it must run again after a language change
	 * or later queries keep reading the old language's columns.
	 */
	public void updateLocale(Context context) {
		dateUtils = new DateUtils();
		Locale locale = LocaleManager.getCurrentLocale(context);
		this.locale = "_" + locale.getLanguage();
		// Only Chinese in Taiwan gets the extra suffix, so zh-TW reads "name_zh_tw" while any
		// other zh locale reads "name_zh".
		if ((locale.getLanguage().equals("zh")) && (locale.getCountry().equals("TW"))) {
			this.locale = this.locale + "_tw";
		}
		
		// Theory columns use their own mapping from LocaleManager, so their suffix can differ from
		// the name suffix.
		theory_locale = "_" + LocaleManager.getCurrentLocaleForDBTheory(context);
	}
	
	/**
	 * Adds starsNumber to today's TSPD total, creating the row on the first call of the day. A
	 * total of 20 plus 5 becomes 25, and a first call with 0 still creates a row holding 0.
	 */
	public void updateStarsPerDayStatistics(int starsNumber) {
		String currentDate = dateUtils.getDateString(new Date(), true);
		
		Cursor cursor = null;
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(DAY_STATISTICS_TABLE_NAME);
		
		try {
			if (db != null) {
				cursor = sqlBuilder.query(db, new String[] {TABLE_ID, DAY_STATISTICS_VALUE}, 
					DAY_STATISTICS_TYPE + " = '" + DAY_STATISTICS_TOTAL_STARS_PER_DAY + "'" + " AND " 
					+ DAY_STATISTICS_DATE + " = ?", new String[] {currentDate}, null, null, null);
				
				// Only the first matching row is updated; the read and the write are separate
				// statements.
				if (cursor.getCount() != 0) {
					cursor.moveToNext();
					ContentValues cv = new ContentValues();
					cv.put(DAY_STATISTICS_VALUE, cursor.getInt(cursor.getColumnIndex(DAY_STATISTICS_VALUE)) + starsNumber);
					db.update(DAY_STATISTICS_TABLE_NAME, cv, TABLE_ID + " = ?",
							new String[] {Integer.toString(cursor.getInt(cursor.getColumnIndex(TABLE_ID)))});
				} else {
					// No row for today yet, so a new one starts at starsNumber.
					ContentValues cv = new ContentValues();
					cv.put(DAY_STATISTICS_TYPE, DAY_STATISTICS_TOTAL_STARS_PER_DAY);
					cv.put(DAY_STATISTICS_DATE, currentDate);
					cv.put(DAY_STATISTICS_VALUE, starsNumber);
					db.insert(DAY_STATISTICS_TABLE_NAME, null, cv);
				}
			}
		} catch (Throwable t) {
			sendException(t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Convenience form that adds 0 to today's total when the section is stars.
	 */
	public void updateStatistics(String section, int value) {
		updateStatistics(section, value, 0);
	}
	
	/**
	 * Writes one statistics column. The five listed star and win sections take value as the new
	 * absolute total; every other section, such as a cup, cap or daystars column, is treated as a
	 * counter and set to its stored value plus one, whatever value was passed. For example, a cup
	 * column holding 3 becomes 4, while stars with value 120 becomes 120.
	 */
	public void updateStatistics(String section, int value, int starsNumberForTheDay) {
		
		// If the read below fails or finds no row, value keeps the caller's number and that is
		// what gets written.
		if (!(section.equals(Database.STATISTICS_STARS)) && !(section.equals(Database.STATISTICS_BRAINSTORM_STARS))
				&& !(section.equals(Database.STATISTICS_MULTIPLAYER_RANDOM_WINS)) && !(section.equals(Database.STATISTICS_ENDURANCE_STARS))
				&& !(section.equals(Database.STATISTICS_COMPLEXITY_STARS))) {
			Cursor cursor = null;
			SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
			sqlBuilder.setTables(STATISTICS_TABLE_NAME);
	
			try {
				if (db != null) {
					cursor = sqlBuilder.query(db, new String[] {section}, TABLE_ID + " = '" + currentUserId + "'", 
							null, null, null, null);
					if (cursor.moveToFirst()) {
						int number = cursor.getInt(cursor.getColumnIndex(section));
						// The passed value is ignored here; only the stored count plus one is
						// used.
						value = number + 1;
					}
				}
			} catch (Throwable t) {
				sendException(t);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		ContentValues cv = new ContentValues();
		cv.put(section, value);
		try {
			if (db != null) {
				// Writes to the row with id 1; a count other than one updated row is reported but
				// not thrown.
				if (db.update(STATISTICS_TABLE_NAME, cv, TABLE_ID + " = '" + 1 + "'", null) != 1) {
					sendException("DB", new MindMathException(String.format("statistics update for '%s' = '%d' returns 0 rows updated", 
							section, value)));
				}
			}
		} catch (Throwable t) {
			sendException(t);
		}
		
		// Only a stars update also adds to today's total, which feeds the chart and the best-day
		// record.
		if (section.equals(Database.STATISTICS_STARS)) {
			updateStarsPerDayStatistics(starsNumberForTheDay);
		}
		
	}
}
