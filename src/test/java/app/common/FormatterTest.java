/*
 * Checks TimeFormatter's minutes-and-seconds text, and DateFormatter's seven-day range and its
 * ISO-to-display conversion under two locales.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;

/** Times the trainings show, and the day labels of the stars chart matched to the days the statistics store. */
public class FormatterTest {

    /**
     * Captured when JUnit builds the test instance and restored after each test, because
     * checkChartDays changes the JVM default locale, which later tests would otherwise inherit.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void secondsShowAsMinutesAndSeconds() {
        assertEquals("00:00", TimeFormatter.formatTime(0));
        assertEquals("00:09", TimeFormatter.formatTime(9));
        assertEquals("01:00", TimeFormatter.formatTime(60));
        // 125 seconds is 2 minutes and 5 seconds, each padded to two digits.
        assertEquals("02:05", TimeFormatter.formatTime(125));
        assertEquals("10:00", TimeFormatter.formatTime(600));
    }

    @Test
    public void chartDaysMatchTheStoredDaysInTheLocaleOrder() {
        checkChartDays(Locale.UK, "05/03");
        checkChartDays(Locale.US, "03/05");
    }

    private static void checkChartDays(Locale locale, String fifthOfMarch) {
        Locale.setDefault(locale);
        // Built after the default locale is set, so that its day/month order follows that locale.
        DateFormatter formatter = new DateFormatter();
        // Runs from 6 days back to today inclusive, hence 7 entries, oldest first.
        List<String> days = formatter.listDateRange(-6, 0);
        assertEquals(7, days.size());
        assertEquals(formatter.isoToDisplay(formatter.formatOffset(new Date(), -6, true)), days.get(0));
        assertEquals(formatter.isoToDisplay(formatter.format(new Date(), true)), days.get(6));
        assertEquals(fifthOfMarch, formatter.isoToDisplay("2024-03-05"));
        // Text that is not in ISO form is shown as a dash.
        assertEquals("-", formatter.isoToDisplay("5 March"));
    }
}
