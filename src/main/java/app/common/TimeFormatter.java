/*
 * Formats seconds as minutes and seconds, and picks string resources whose word ending depends on
 * a number. It also holds shared, writable session defaults.
 */
package app.common;

import com.brarilor.mobile.mindmathtricks.R;

public class TimeFormatter {


    /**
     * Writable from anywhere: 10 tasks, 2 wrong answers and 60,000 ms.
     */
    public static int totalNumberOfTasks = 10;
    public static int maxWrongAnswers = 2;
    public static int brainStormMillis = 60 * 1000;

    /**
     * Pads both parts to two digits. Example: 125 gives 2 minutes and 5 seconds, "02:05". Minutes
     * are not capped, so 3600 gives "60:00".
     */
    public static String formatTime(int seconds) {
        StringBuilder builder = new StringBuilder();
        int minutes = seconds / 60;
        if (minutes > 0) {
            seconds -= minutes * 60;
        }
        if (minutes < 10) {
            builder.append("0");
        }
        builder.append(minutes);
        builder.append(":");
        if (seconds < 10) {
            builder.append("0");
        }
        builder.append(seconds);
        return builder.toString();
    }

    public static int getGenderEndingRes(int gender) {
        // Values 0 and 1000 pick the first ending; any other value picks the second.
        return gender == 1_000 || gender == 0 ? R.string.date_sec_all : R.string.date_ms_all;
    }

    /**
     * Chooses by the last digit, with 11 to 18 always taking the all2 form. Examples: 1 and 21
     * give all1, 2 to 4 and 22 give all3, and 0, 5 to 9 and 12 give all2.
     */
    public static int getPluralFormRes(int value) {
        if (value >= 11 && value < 19) {
            return R.string.date_days_all2;
        }
        if (value % 10 == 0) {
            return R.string.date_days_all2;
        }
        if (value % 10 == 1) {
            return R.string.date_days_all1;
        }
        if (value % 10 > 1 && value % 10 < 5) {
            return R.string.date_days_all3;
        }
        return R.string.date_days_all2;
    }

    /**
     * Same rules as getPluralFormRes, but returns the alt variants.
     */
    public static int getAltPluralFormRes(int value) {
        if (value >= 11 && value < 19) {
            return R.string.date_days_all2_alt;
        }
        if (value % 10 == 0) {
            return R.string.date_days_all2_alt;
        }
        if (value % 10 == 1) {
            return R.string.date_days_all1_alt;
        }
        if (value % 10 > 1 && value % 10 < 5) {
            return R.string.date_days_all3_alt;
        }
        return R.string.date_days_all2_alt;
    }
}
