/*
 * Holds training constants, picks word-form string resources for counts of stars and seconds,
 * formats seconds as mm:ss and selects a gendered ending resource.
 */
package com.brarilor.mobile.mindmathtricks.util;

import com.brarilor.mobile.mindmathtricks.R;

public class Gamification {

    /**
     * 60000 ms is one minute; these three values are public and non-final, so any code can change
     * them at runtime.
     */
    public static int BRAIN_STORM_TIME_IN_MILLIS = 60000;//msc
    public static int NUMBER_OF_WRONG_ANSWERS = 2;
    public static int TOTAL_NUMBER_OF_TASKS = 10;

    /**
     * Chooses by the last digit, with 11 to 18 forced to plural: 1 and 21 give singleStarsForm, 2
     * to 4 and 22 to 24 give twoFourStarsForm, and 0, 5 to 20 and 25 give pluralStarsForm.
     */
    public static int getStarsEnding(int absInt) {
        if (absInt >= 11 && absInt < 19) {
            return R.string.pluralStarsForm;
        } else {
            int ost = absInt % 10;
            if (ost == 0) {
                return R.string.pluralStarsForm;
            } else if (ost == 1) {
                return R.string.singleStarsForm;
            } else if (ost > 1 && ost < 5) {
                return R.string.twoFourStarsForm;
            } else {
                return R.string.pluralStarsForm;
            }
        }
    }


    /**
     * Same digit rule as getStarsEnding, applied to the seconds resources.
     */
    public static int getSecondsEnding(int absInt) {
        if (absInt >= 11 && absInt < 19) {
            return R.string.pluralSecondsForm;
        } else {
            int ost = absInt % 10;
            if (ost == 0) {
                return R.string.pluralSecondsForm;
            } else if (ost == 1) {
                return R.string.singleSecondsForm;
            } else if (ost > 1 && ost < 5) {
                return R.string.twoFourSecondsForm;
            } else {
                return R.string.pluralSecondsForm;
            }
        }
    }

    /**
     * Splits into whole minutes and leftover seconds and pads each to two digits, so 125 gives
     * "02:05"; 100 minutes or more prints every digit, as in "100:00".
     */
    public static String convertSecondsToTimeString(int timeInSeconds) {
        StringBuilder sb = new StringBuilder();
        int mins = (int) timeInSeconds / 60;
        if (mins > 0) {
            timeInSeconds = timeInSeconds - (60 * mins);
        }
        if (mins < 10) {
            sb.append("0");
        }
        sb.append(mins);
        sb.append(":");
        if (timeInSeconds < 10) {
            sb.append("0");
        }
        sb.append(timeInSeconds);
        return sb.toString();
    }

    public static int getGenderEnding(int gender) {
        // Values 1000 and 0 select maleEnding; every other value selects femaleEnding.
        return (gender == 1000 || gender == 0) ? R.string.maleEnding : R.string.femaleEnding;
    }

}
