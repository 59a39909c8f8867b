/*
 * Gives Parse push notifications the app logo as their large icon, scaled to a square whose side
 * comes from a dimension resource.
 */
package com.brarilor.mobile.mindmathtricks.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brarilor.mobile.mindmathtricks.R;
import com.parse.ParsePushBroadcastReceiver;

public class CustomParsePushBroadcastReceiver extends ParsePushBroadcastReceiver {

    @Override
    protected Bitmap getLargeIcon(Context context, Intent intent) {
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.logo);
        // Both sides read one dimension, so the icon is square; the int cast truncates the pixel
        // size, e.g. 64.7 becomes 64.
        int nh = (int) context.getResources().getDimension(R.dimen.notification_large_icon);
        int nw = (int) context.getResources().getDimension(R.dimen.notification_large_icon);
        Bitmap scaledbmp = Bitmap.createScaledBitmap(bmp, nw, nh, false);
        return scaledbmp;
    }
}
