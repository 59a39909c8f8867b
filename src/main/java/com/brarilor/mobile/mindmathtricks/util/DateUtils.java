/*
 * Formats dates as strings and converts between string formats, choosing day-first or month-first
 * order for short dates by probing the default locale once in the constructor. Day shifting and
 * range building both reuse the single Calendar field, and all output goes through the four
 * SimpleDateFormat fields, so one instance carries mutable shared state. Full dates are written as
 * yyyy-MM-dd, and older dd/MM/yyyy strings can be converted to that form.
 */
package com.brarilor.mobile.mindmathtricks.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtils {

    public static final String SHORT_DATE_FORMAT_MONTH_FIRST = "MM/dd";

    public static final String SHORT_DATE_FORMAT_DATE_FIRST = "dd/MM";

    public static final String OLD_FULL_DATE_FORMAT = "dd/MM/yyyy";

    public static final String NEW_FULL_DATE_FORMAT = "yyyy-MM-dd";

    private boolean isDayFirst = true;

    private Calendar calendar = Calendar.getInstance();

    private SimpleDateFormat shortDFDayFirst = new SimpleDateFormat(SHORT_DATE_FORMAT_DATE_FIRST, Locale.getDefault());

    private SimpleDateFormat shortDFMonthFirst = new SimpleDateFormat(SHORT_DATE_FORMAT_MONTH_FIRST, Locale.getDefault());

    private SimpleDateFormat fullDFOld = new SimpleDateFormat(OLD_FULL_DATE_FORMAT, Locale.getDefault());

    private SimpleDateFormat fullDFNew = new SimpleDateFormat(NEW_FULL_DATE_FORMAT, Locale.getDefault());

    public DateUtils() {
        this.isDayFirst = isDayFirst();
    }

    /**
     * Moves sourceDate by dayShift days, where a negative value means earlier, then zeroes the
     * milliseconds, seconds, minutes and Calendar.HOUR fields.
     */
    private Date getDateWithShift(Date sourceDate, int dayShift) {
        calendar.setTime(sourceDate);
        calendar.add(Calendar.DAY_OF_YEAR, dayShift);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.HOUR, 0);
        return new Date(calendar.getTimeInMillis());
    }

    /**
     * Formats a sample whose day is 10 and month is 11 in the locale's SHORT style and checks
     * which number appears first; output like 11/10/12 puts "11" at index 0 and "10" at index 3,
     * so month-first is reported.
     */
    private boolean isDayFirst() {
        String sourceString = "10" + "." + "11" + "." + "12";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
        Date date = null;
        try {
            date = simpleDateFormat.parse(sourceString);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparsable sample falls back to day-first order.
            return true;
        }
        DateFormat defaultFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        String formatted = defaultFormat.format(date);
        if (formatted.indexOf("10") < formatted.indexOf("11")) {
            return true;
        } else {
            return false;
        }
    }

    public String getDateString(Date date, boolean isFullDateFormat) {
        if (isFullDateFormat) {
            return fullDFNew.format(date);
        } else {
            if (isDayFirst) {
                return shortDFDayFirst.format(date);
            } else {
                return shortDFMonthFirst.format(date);
            }
        }
    }

    public String getDateStringWithShift(Date date, int dayShift, boolean isFullDateFormat) {
        return getDateString(getDateWithShift(date, dayShift), isFullDateFormat);
    }

    //generates dates
    public List<String> getDatesDataTemplate(int fromShift, int toShift) {
        // Returns one short date per day from today plus fromShift to today plus toShift,
        // inclusive and oldest first; -6 and 0 give seven strings ending with today, and a
        // fromShift above toShift gives an empty list.
        Date fromDate = getDateWithShift(new Date(), fromShift);
        Date toDate = getDateWithShift(new Date(), toShift);
        List<String> dateList = new ArrayList<String>(7);
        calendar.setTime(fromDate);
        // A compareTo result below 1 means on or before toDate, which keeps the last day in the
        // list.
        while (calendar.getTime().compareTo(toDate) < 1) {
            SimpleDateFormat format = isDayFirst ? shortDFDayFirst : shortDFMonthFirst;
            dateList.add(format.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return dateList;
    }

    public String getNewFullDateFormat(String oldDateString) {
        try {
            return fullDFNew.format(fullDFOld.parse(oldDateString));
        } catch (ParseException e) {
            // Unparsable input is reported as "-" instead of throwing; the short-date converter
            // below does the same.
            return "-";
        }
    }

    public String getShortDateStringFromFullDataString(String dateString) {
        try {
            if (isDayFirst) {
                return shortDFDayFirst.format(fullDFNew.parse(dateString));
            } else {
                return shortDFMonthFirst.format(fullDFNew.parse(dateString));
            }
        } catch (ParseException e) {
            return "-";
        }
    }
}
