/*
 * Training and content modes, each holding a numeric id, an analytics screen name and a page-title
 * string resource. getItem turns a stored id back into a mode by comparing it with each constant
 * in turn, and isMultiSelectMode groups the result, endurance and complexity modes.
 */
package com.brarilor.mobile.mindmathtricks.util;

import com.brarilor.mobile.mindmathtricks.R;

public enum ContentMode {
    QUALITY(0, "Training: Quality", R.string.taskNumber),
    SPEED(1, "Training: Speed", R.string.taskNumber),
    RESULT(2, "Training: Result", R.string.taskNumber),
    TEXT_TASKS(3, "Text Tasks", R.string.taskNumber),
    THEORY(4, "Theory", R.string.taskNumber),
    MULTIPLAYER(5, "Multiplayer", R.string.taskNumber),
    MISTAKE(6, "Mistakes", R.string.taskNumber),
    ENDURANCE(7, "Training: Result", R.string.taskNumber),
    COMPLEXITY(8, "Training: Complexity", R.string.taskNumber);

    /**
     * The value getItem matches; for all nine constants it equals their position in declaration
     * order, 0 to 8.
     */
    private int id;
    private String screenName;
    private int pageTitle;

    ContentMode(int id, String screenName, int pageTitle) {
        this.id = id;
        this.screenName = screenName;
        this.pageTitle = pageTitle;
    }

    /**
     * Returns null for any id outside 0 to 8, so callers must handle a missing mode.
     */
    public static ContentMode getItem(int id) {
        if (QUALITY.getId() == id) {
            return QUALITY;
        }
        if (SPEED.getId() == id) {
            return SPEED;
        }
        if (THEORY.getId() == id) {
            return THEORY;
        }
        if (RESULT.getId() == id) {
            return RESULT;
        }
        if (TEXT_TASKS.getId() == id) {
            return TEXT_TASKS;
        }
        if (MULTIPLAYER.getId() == id) {
            return MULTIPLAYER;
        }
        if (MISTAKE.getId() == id) {
            return MISTAKE;
        }
        if (ENDURANCE.getId() == id) {
            return ENDURANCE;
        }
        if (COMPLEXITY.getId() == id) {
            return COMPLEXITY;
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public String getScreenName() {
        return screenName;
    }

    public int getPageTitle() {
        return pageTitle;
    }

    public boolean isMultiSelectMode() {
        return this == RESULT || this == ENDURANCE || this == COMPLEXITY;
    }

}
