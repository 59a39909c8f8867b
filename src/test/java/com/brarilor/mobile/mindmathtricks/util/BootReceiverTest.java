/*
 * Robolectric tests for the app's alarm-driven notices. A boot broadcast must schedule the daily
 * reminder at the time stored under "notifications_time", and firing that alarm must post a
 * notification that opens the training chooser. The settings switch must cancel the reminder for
 * good, and the discount alarm must fire only once. No clock runs the alarms: each test pulls the
 * scheduled alarm from ShadowAlarmManager through alarmFor, fires it by hand and idles the main
 * looper so the receiver runs before the notification is read. The shared state is the default
 * preferences and the database singleton, and the database is closed after every test.
 */
package com.brarilor.mobile.mindmathtricks.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.TestApp;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import java.util.Calendar;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.common.MenuSection;
import app.common.ProSale;
import app.practice.ui.TrainingChooserFragment;
import app.storage.MindMathDatabase;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    /**
     * Robolectric gives each test a new application, and JUnit a new instance of this class, so
     * every test gets a fresh context for preferences, system services and the database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * JUnit runs this after each test, passed or failed, so no test is left holding the database
     * that getInstance or a started MainActivity opened.
     */
    @After
    public void closeDatabase() {
        TestApp.closeDatabase();
    }

    /** The daily reminder: boot sets the alarm at the stored time, the alarm posts the notice, the notice opens home. */
    @Test
    public void dailyReminderIsSetAtBootAndItsNotificationOpensHome() {
        // commit writes synchronously, so the time is in place before the receiver reads it; 07:30
        // is what the hour and minute checks below expect.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("notifications_time", "07:30").commit();
        // Stores 12 as the day's star total; it comes back below as the format argument of
        // R.string.maximum in the notification's sub text.
        MindMathDatabase.getInstance(app).updateDayStatistics(12);

        // setClass makes the broadcast explicit, so it reaches BootReceiver; Robolectric queues
        // the delivery on the main looper, which is why the looper is idled next.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Picked by receiver class rather than by position, so any other alarm scheduled at boot
        // does not matter.
        ShadowAlarmManager.ScheduledAlarm daily = alarmFor(alarms, AlarmReceiver.class);
        assertNotNull(daily);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        // Only hour and minute are compared, because the trigger falls today or tomorrow depending
        // on when the test runs.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // fireAlarm sends the alarm's PendingIntent at once; the broadcast to AlarmReceiver again
        // waits on the main looper, hence the idle.
        alarms.fireAlarm(daily);
        shadowOf(Looper.getMainLooper()).idle();
        // get(0) expects the alarm to have posted at least one notification; with none it throws
        // instead of failing an assert.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(app.getString(R.string.timeToTrain), shadowOf(notification).getContentText());
        assertEquals(app.getString(R.string.maximum, 12) + " " + app.getString(R.string.starPerDay),
                notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());

        // getSavedIntent exposes the intent the PendingIntent wraps; the section to open travels
        // as the last path segment of its data Uri.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(String.valueOf(MenuSection.CHOOSE_TRAINING_TYPE.getId()), opened.getData().getLastPathSegment());
        // Answered before starting, as everywhere MainActivity is started in these tests, so the
        // page reached is the one the intent asks for and not the first-launch questions.
        TestApp.answerFirstLaunch();
        // Starting MainActivity with the notification's own intent shows that the section id in
        // the Uri is acted on, not just present.
        assertTrue(TestApp.page(TestApp.start(opened)) instanceof TrainingChooserFragment);
    }

    /** Training notifications off in the settings: the daily and multiplayer reminders are cancelled; boot sets none. */
    @Test
    public void switchingNotificationsOffCancelsTheReminder() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // onReceive is called directly, so no looper idling is needed; no time has been stored, so
        // a daily alarm here means reminders start on by default.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(alarmFor(alarms, AlarmReceiver.class));

        TestApp.answerFirstLaunch();
        MainActivity activity = TestApp.start();
        activity.navigateTo(MenuSection.SETTINGS.getId());
        // settle after each navigation and click lets the fragment transaction finish before
        // page() reads the visible fragment.
        TestApp.settle();
        ((PreferenceFragmentCompat) TestApp.page(activity)).findPreference("notifications_key").performClick();
        TestApp.settle();
        ((PreferenceFragmentCompat) TestApp.page(activity)).findPreference("training_notifications_switch").performClick();
        TestApp.settle();
        // Cancelled as soon as the switch changes, with no reboot involved.
        assertNull(alarmFor(alarms, AlarmReceiver.class));
        // A second boot still sets nothing, so the off state is stored and read by BootReceiver,
        // not just applied to the alarm.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(alarmFor(alarms, AlarmReceiver.class));
    }

    /** The discount reminder the pricing page sets when closed: it posts the sale notice once and is not set again. */
    @Test
    public void discountReminderPostsTheSaleOnce() {
        TestApp.answerFirstLaunch();
        // Called directly instead of closing the pricing page; the expected trigger below is
        // computed from "end_of_sale", so this call has to store it as well.
        TestApp.start().scheduleDiscountNotification();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm discount = alarmFor(alarms, ProVersionDiscountNotificationReceiver.class);
        assertNotNull(discount);
        // half way through the instant sale (10 minutes by default)
        assertEquals(PreferenceManager.getDefaultSharedPreferences(app).getLong("end_of_sale", 0) - 5 * 60000L,
                discount.getTriggerAtMs());

        // Fired by hand, then the looper is idled so ProVersionDiscountNotificationReceiver posts
        // its notice before it is read.
        alarms.fireAlarm(discount);
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // Icon and label are joined with no space between them.
        assertEquals(ProSale.getDiscountIcon() + ProSale.getDiscountLabel(app), shadowOf(notification).getContentText());
        // The notice opens the pricing section, carried in the Uri the same way the daily reminder
        // carries its section.
        assertEquals(String.valueOf(MenuSection.PRICING.getId()),
                shadowOf(notification.contentIntent).getSavedIntent().getData().getLastPathSegment());

        // After the alarm has fired, boot must not schedule the discount alarm again; this is what
        // keeps the sale notice to a single showing.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(alarmFor(alarms, ProVersionDiscountNotificationReceiver.class));
    }

    /** The reminder time: the next time the clock shows HH:mm (later today or tomorrow), 13:00 when none is set. */
    @Test
    public void reminderTimeIsTheNextOccurrenceOfTheTime() {
        // now is read once; getNextTimeInMillis reads the clock again a moment later, and the
        // strict next > now still allows for that.
        long now = System.currentTimeMillis();
        Calendar soon = Calendar.getInstance();
        soon.setTimeInMillis(now + 3600000L);
        Calendar past = Calendar.getInstance();
        past.setTimeInMillis(now - 3600000L);
        // Worked example: at 10:15:42, soon is 11:15 and gives 11:15:00 today, about 59 minutes
        // ahead; past is 09:15 and gives 09:15:00 tomorrow, about 23 hours ahead; both land in the
        // window (now, now + 24 h].
        for (Calendar time : new Calendar[]{soon, past}) {
            long next = ProSale.getNextTimeInMillis(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
            assertTrue(next > now && next <= now + 24 * 3600000L);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(next);
            assertEquals(time.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
            assertEquals(time.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
            // Seconds are cleared, so the reminder falls on the minute; milliseconds are not
            // checked.
            assertEquals(0, at.get(Calendar.SECOND));
        }
        Calendar byDefault = Calendar.getInstance();
        // An hour of -1 stands for no time set: the result is 13:00, and the 45 minutes passed in
        // are dropped too.
        byDefault.setTimeInMillis(ProSale.getNextTimeInMillis(-1, 45));
        assertEquals(13, byDefault.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, byDefault.get(Calendar.MINUTE));
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent targets the given receiver class, or
     * null when none does; every scheduled alarm's intent must name a component, because
     * getComponent is read without a check.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarmFor(ShadowAlarmManager alarms, Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }
}
