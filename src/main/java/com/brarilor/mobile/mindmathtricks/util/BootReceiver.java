/*
 * Sets, replaces or cancels the app's reminder alarms based on stored preferences. Each alarm has
 * its own request code, so the alarms are independent. onReceive restores them after boot. The
 * static methods are also called with force to replace an alarm after a setting changes, or with
 * cancel to drop it. All of them go through setAlarm, which checks whether a matching broadcast
 * already exists to decide whether to keep, replace or remove the alarm.
 */
package com.brarilor.mobile.mindmathtricks.util;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brarilor.mobile.mindmathtricks.R;

import app.common.PreferenceStore;
import app.common.ProSale;

/**
 * Sets the reminder alarms: the daily training reminder and the multiplayer reminder (both posted
 * by AlarmReceiver) and the discount reminder (ProVersionDiscountNotificationReceiver). Alarms do
 * not survive a reboot, so BOOT_COMPLETED sets them again.
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * Shared by every notification the app posts.
     */
    public static final String CHANNEL_ID = "reminders";

    /**
     * Request codes tell apart the pending intents of the same receiver; the two AlarmReceiver
     * alarms differ only by code.
     */
    private static final int DAILY_REMINDER_CODE = 1;
    private static final int MULTIPLAYER_REMINDER_CODE = 2;
    private static final int DISCOUNT_REMINDER_CODE = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Neither force nor cancel is passed, so an alarm that still exists is kept as it is.
            rescheduleNotifications(context, false, false);
            // The discount alarm is set again only while this flag is stored true; the discount
            // receiver clears it once the notice is posted.
            if (PreferenceStore.getBooleanOrDefault(context, "scheduleDiscountNotificationAfterReboot", false)) {
                scheduleDiscountReminder(context, false, false);
            }
        }
    }

    /**
     * The daily training reminder, at the time the notifications settings store as "HH:mm"
     * (13:00 while none is stored), and the multiplayer reminder. They are set only while training
     * notifications are on; cancel removes them.
     */
    public static void rescheduleNotifications(Context context, boolean force, boolean cancel) {
        boolean enabled = PreferenceStore.getBooleanOrDefault(context, "training_notifications_switch", true);
        String time = PreferenceStore.getString(context, "notifications_time");
        // hour -1 is what is passed on when no time is stored; getNextMultiplayerReminderTime
        // passes the same -1.
        int hour = -1;
        int minute = 0;
        if (time != null) {
            String[] parts = time.split(":");
            // trim allows spaces around each part; for example, " 19 : 05" gives 19 and 5.
            hour = Integer.parseInt(parts[0].trim());
            minute = Integer.parseInt(parts[1].trim());
        }
        setAlarm(context, AlarmReceiver.class, DAILY_REMINDER_CODE, ProSale.getNextTimeInMillis(hour, minute),
                AlarmManager.INTERVAL_DAY, force, cancel || !enabled);
        // The multiplayer alarm is refreshed with the same flags whenever the daily one is.
        scheduleMultiplayerReminder(context, force, cancel);
    }

    /**
     * The one-time multiplayer reminder, at the time stored as "multiplayer_reminder_time".
     */
    public static void scheduleMultiplayerReminder(Context context, boolean force, boolean cancel) {
        boolean enabled = PreferenceStore.getBooleanOrDefault(context, "training_notifications_switch", true);
        long time = PreferenceStore.getLong(context, "multiplayer_reminder_time");
        // A time that is not in the future cancels the alarm instead of setting it, so a past
        // one-time alarm is never set.
        setAlarm(context, AlarmReceiver.class, MULTIPLAYER_REMINDER_CODE, time, 0, force,
                cancel || !enabled || time <= System.currentTimeMillis());
    }

    /**
     * Three days from now, at 13:00.
     */
    public static long getNextMultiplayerReminderTime() {
        // Adds three whole days to the next time that getNextTimeInMillis gives for hour -1.
        return ProSale.getNextTimeInMillis(-1, 0) + 3 * AlarmManager.INTERVAL_DAY;
    }

    /**
     * The one-time reminder of a running sale, at the time stored as "discount_reminder_time";
     * not set while discount notifications are off or once the notice was shown.
     */
    public static void scheduleDiscountReminder(Context context, boolean force, boolean cancel) {
        boolean enabled = PreferenceStore.getBooleanOrDefault(context, "discounts_notifications_switch", true)
                && !PreferenceStore.getBooleanOrDefault(context, "isDiscountNotificationShown", false);
        long time = PreferenceStore.getLong(context, "discount_reminder_time");
        // Uses the same past-time rule as the multiplayer alarm, but with its own receiver and
        // request code.
        setAlarm(context, ProVersionDiscountNotificationReceiver.class, DISCOUNT_REMINDER_CODE, time, 0, force,
                cancel || !enabled || time <= System.currentTimeMillis());
    }

    /**
     * An alarm already set is kept unless force or cancel is given; cancel only removes it. An
     * interval above 0 repeats the alarm.
     */
    private static void setAlarm(Context context, Class<?> receiver, int requestCode, long time, long interval,
                                 boolean force, boolean cancel) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, receiver);
        // FLAG_NO_CREATE only looks up an existing broadcast for this receiver and code; null
        // means no alarm of this kind is set.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            // Without force or cancel, an existing alarm is kept; at boot, for example, one that
            // still exists stays untouched.
            if (!force && !cancel) {
                return;
            }
            alarmManager.cancel(pendingIntent);
            // The pending intent is cancelled as well, so the next FLAG_NO_CREATE lookup returns
            // null and the alarm counts as unset.
            pendingIntent.cancel();
        }
        if (cancel) {
            return;
        }
        pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (interval > 0) {
            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, interval, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    /**
     * Notifications from Android 8 on need a channel; creating it again changes nothing.
     */
    static void createNotificationChannel(Context context) {
        // Below Android 8 no channel is needed, so nothing is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
