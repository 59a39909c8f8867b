/*
 * Builds and posts a reminder notification each time the alarm broadcast arrives, adding the best
 * daily star count from the database when there is one. Tapping it opens MainActivity on the
 * training-type screen through a deep-link URI, with a back stack built from the activity's
 * declared parents.
 */
package com.brarilor.mobile.mindmathtricks.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import app.common.MenuSection;
import app.storage.MindMathDatabase;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * A fixed id means each new reminder replaces the previous one instead of stacking beside it.
     */
    private static final int NOTIFICATION_ID = 9876;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bitmap mIcon1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        // getDimension returns pixels for the current density, and the cast truncates them. The
        // logo is scaled to a square of this size without filtering.
        int imageSize = (int) context.getResources().getDimension(R.dimen.notification_large_icon);

        int maxStars = MindMathDatabase.getInstance(context.getApplicationContext()).getMaxDayStars(true);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, BootReceiver.CHANNEL_ID)
                        .setLargeIcon(Bitmap.createScaledBitmap(mIcon1, imageSize, imageSize, false))
                        .setSmallIcon(R.drawable.logo_mono_white)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setAutoCancel(true)
                        .setContentText(context.getString(R.string.timeToTrain));

        // A count of zero or less adds no subtext.
        if (maxStars > 0) {
            mBuilder.setSubText(context.getString(R.string.maximum, maxStars) + " " + context.getString(R.string.starPerDay));
        }

        Intent resultIntent = new Intent(context, MainActivity.class);
        // The path segment is the CHOOSE_TRAINING_TYPE id (111), e.g. ".../111", which
        // MainActivity maps back through MenuSection.fromId.
        resultIntent.setData(Uri.parse("myapp://com.brarilor.mobile.mindmathtricks/" + Integer.toString(MenuSection.CHOOSE_TRAINING_TYPE.getId())));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Puts MainActivity's manifest parents ahead of the result intent, so pressing Back from
        // the opened screen walks up through them.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every reminder.
        // FLAG_IMMUTABLE is required for apps that target Android 12 and later.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = mBuilder.build();
        // Sound and vibration are ORed into the built notification's defaults, so any defaults
        // already set are kept.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // This is called before notify because on Android 8 and later a notification posted to an
        // unregistered channel is not shown.
        BootReceiver.createNotificationChannel(context);
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }
}
