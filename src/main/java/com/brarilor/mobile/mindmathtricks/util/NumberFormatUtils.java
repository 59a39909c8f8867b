/*
 * Rounds numbers by formatting them with one shared US-locale NumberFormat and parsing the text
 * back, so each overload keeps at most the formatter's default three fraction digits, e.g. 2.34567
 * becomes 2.346.
 */
package com.brarilor.mobile.mindmathtricks.util;

import java.text.NumberFormat;
import java.util.Locale;

public class NumberFormatUtils {
    private static NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);

    static {
        // Without grouping, 1234 formats as "1234" rather than "1,234", which the parse calls
        // could not read back.
        numberFormat.setGroupingUsed(false);
    }

    public static double getNumber(double value) {
        return Double.parseDouble(numberFormat.format(value));
    }

    public static float getNumber(float value) {

        return Float.parseFloat(numberFormat.format(value));
    }
    public static int getNumber(long value){
        return Integer.parseInt(numberFormat.format(value));
    }
    public static String getNumber(String value) {
        return numberFormat.format(Double.parseDouble(value));
    }
}
