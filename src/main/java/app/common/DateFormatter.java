/*
 * Formats dates as short two-field strings or as yyyy-MM-dd strings. The order of day and month
 * follows the device's default locale, which the constructor detects once. Offsets and ranges are
 * counted in whole days on a single Calendar instance. Each offset and range call changes that
 * Calendar's state.
 */
package app.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateFormatter {

    /**
     * Reused by addDays and listDateRange, and each of them overwrites its time before use, so
     * calls on one instance must not overlap.
     */
    private Calendar calendar;
    private SimpleDateFormat dayMonthFormat;
    private SimpleDateFormat monthDayFormat;
    private SimpleDateFormat fullDayFormat;
    private SimpleDateFormat isoFormat;
    /**
     * When true, format, listDateRange and isoToDisplay use the dd/MM pattern; when false they use
     * MM/dd.
     */
    private boolean monthFirst = true;

    public DateFormatter() {
        calendar = Calendar.getInstance();
        dayMonthFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());
        monthDayFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());
        fullDayFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        isoFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        monthFirst = detectMonthFirst();
    }

    /**
     * Calendar carries day shifts across month and year boundaries. Minutes, seconds, milliseconds
     * and the Calendar.HOUR field are then zeroed, and a new Date is returned.
     */
    private Date addDays(Date current, int days) {
        calendar.setTime(current);
        calendar.add(Calendar.DAY_OF_YEAR, days);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.HOUR, 0);

        return new Date(calendar.getTimeInMillis());
    }

    /**
     * Checks whether the locale's short date format puts the day before the month.
     */
    private boolean detectMonthFirst() {
        // try to get date with month and day in different order
        String testDate = "10" + "." + "11" + "." + "12";
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
        Date formatDate;
        try {
            formatDate = sdf.parse(testDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // If the parse fails, the day-first layout is assumed.
            return true;
        }
        String res = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(formatDate);
        // The test string holds day 10 and month 11. If the locale's short pattern prints the day
        // first, as in "10.11.12", "10" is found before "11" and the result is true.
        if (res.indexOf("10") < res.indexOf("11")) {
            return true;
        } else {
            return false;
        }
    }

    public String format(Date date, boolean iso) {
        if (iso) {
            return isoFormat.format(date);
        } else {
            return monthFirst ? dayMonthFormat.format(date) : monthDayFormat.format(date);
        }
    }

    public String formatOffset(Date date, int days, boolean iso) {
        return format(addDays(date, days), iso);
    }

    /**
     * Returns the formatted dates from today plus {@code from} days through today plus
     * {@code to} days, inclusive.
     */
    public List<String> listDateRange(int from, int to) {
        Date fromDate = addDays(new Date(), from);
        Date toDate = addDays(new Date(), to);

        // Seven is only the starting capacity; the list grows to fit any range.
        List<String> dates = new ArrayList<>(7);
        calendar.setTime(fromDate);
        // compareTo below 1 means at or before toDate, so both ends are included. A range from -1
        // to 1 yields three entries, and a range whose from is greater than to yields an empty
        // list.
        while (calendar.getTime().compareTo(toDate) < 1) {
            dates.add(monthFirst ? dayMonthFormat.format(calendar.getTime()) : monthDayFormat.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return dates;
    }

    public String isoToDisplay(String s) {
        try {
            return monthFirst ? dayMonthFormat.format(isoFormat.parse(s)) : monthDayFormat.format(isoFormat.parse(s));
        } catch (ParseException e) {
            // Input the ISO pattern cannot parse is shown as "-".
            return "-";
        }
    }

}
