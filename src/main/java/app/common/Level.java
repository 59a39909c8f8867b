/*
 * Maps four ordered levels to an integer id, an optional code and two string resources. Static
 * lookups go from a numeric id to the level, its title resource or a color name, and ids run 0 to
 * 3 in declaration order.
 */
package app.common;

import com.brarilor.mobile.mindmathtricks.R;

public enum Level {
    /**
     * STUDENT carries a null code, so any caller of getCode must handle null for it.
     */
    STUDENT(0, null, R.string.student_level, R.string.student_level_description),
    BACHELOR(1, "bgc", R.string.bgc_level, R.string.bgc_level_description),
    MASTER(2, "ggc", R.string.ggc_level, R.string.ggc_level_description),
    PROFESSOR(3, "rgc", R.string.rgc_level, R.string.rgc_level_description);

    private int id;
    private int labelRes;
    private int descRes;
    private String code;

    Level(int id, String code, int resId, int descId) {
        this.id = id;
        this.code = code;
        this.labelRes = resId;
        this.descRes = descId;
    }

    /**
     * Any id other than 0, 1 or 2 resolves to PROFESSOR, including negative and out-of-range ids.
     */
    public static Level fromId(int id) {
        if (STUDENT.getId() == id) {
            return STUDENT;
        } else if (BACHELOR.getId() == id) {
            return BACHELOR;
        } else if (MASTER.getId() == id) {
            return MASTER;
        } else {
            return PROFESSOR;
        }
    }

    /**
     * Unlike fromId, an id outside 0..3 yields -1 here rather than a fallback resource.
     */
    public static int titleResFor(int level) {
        switch (level) {
            case 0:
                return R.string.student_level;
            case 1:
                return R.string.bgc_level;
            case 2:
                return R.string.ggc_level;
            case 3:
                return R.string.rgc_level;
        }
        return -1;
    }

    /**
     * Return a corresponding color for a level
     */
    public static String colorFor(int level) {
        switch (level) {
            case 0:return "gray";
            case 1:return "blue";
            case 2:return "green";
            case 3:return "red";
            default:return "";
        }
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Id of the previous level, clamped so STUDENT is its own parent; for example, MASTER (2)
     * gives 1 and STUDENT (0) gives 0.
     */
    public int getParentId() {
        if (this.id == 0) return 0;
        else return this.id - 1;
    }

    public int getId() {
        return this.id;
    }

    public int getLabelRes() {
        return this.labelRes;
    }

    public boolean isProfessor() {
        return this == Level.PROFESSOR;
    }
}
