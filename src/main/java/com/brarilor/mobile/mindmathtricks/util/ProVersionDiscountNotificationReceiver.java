/*
 * Broadcast target of the discount alarm. When the alarm fires, it checks that the notice has not
 * been shown yet and that a sale is running. It then posts a notification whose tap opens
 * MainActivity on the pricing section, with MainActivity's parent stack, and records that the
 * notice was shown. The two flags it updates stop a second notice and stop the alarm from being
 * set again after boot.
 */
package com.brarilor.mobile.mindmathtricks.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import app.common.MenuSection;
import app.common.PreferenceStore;
import app.common.ProSale;

/**
 * Posts the notice of a running pro-version sale when the discount reminder fires; it leads to the
 * pricing page and is shown once per sale.
 */
public class ProVersionDiscountNotificationReceiver extends BroadcastReceiver {

    /**
     * The id is fixed, so a new notice replaces an earlier one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 9877;

    /**
     * Sets the discount reminder of a started sale again, e.g. once notifications are allowed.
     */
    public static void scheduleNotification(Context context) {
        if (PreferenceStore.getBooleanOrDefault(context, "scheduleDiscountNotificationAfterReboot", false)) {
            // force replaces an alarm that is already set, using the stored time.
            BootReceiver.scheduleDiscountReminder(context, true, false);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Pro users and users who turned discount notices off have isDiscountNotificationShown set.
        if (PreferenceStore.getBooleanOrDefault(context, "isDiscountNotificationShown", false)
                || !ProSale.isSaleRunning(context)) {
            return;
        }
        Intent resultIntent = new Intent(context, MainActivity.class);
        // The pricing section's id is carried as the last path segment of the data.
        resultIntent.setData(Uri.parse("myapp://com.brarilor.mobile.mindmathtricks/" + Integer.toString(MenuSection.PRICING.getId())));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parents declared for MainActivity, so back navigation from the opened page
        // follows them.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // FLAG_UPDATE_CURRENT makes an earlier pending intent with request code 1 take this
        // intent's data.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(1,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, BootReceiver.CHANNEL_ID)
                .setSmallIcon(R.drawable.logo_mono_white)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(ProSale.getDiscountIcon() + ProSale.getDiscountLabel(context))
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);

        // Makes sure the channel exists before the notice is posted on it.
        BootReceiver.createNotificationChannel(context);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
        // From now on, onReceive returns early and scheduleDiscountReminder cancels the alarm
        // instead of setting it.
        PreferenceStore.putBoolean(context, "isDiscountNotificationShown", true);
        // Stops boot and scheduleNotification from setting the discount alarm again.
        PreferenceStore.putBoolean(context, "scheduleDiscountNotificationAfterReboot", false);
    }
}
