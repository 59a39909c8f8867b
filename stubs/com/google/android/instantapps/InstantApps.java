// Stand-in for com.google.android.instantapps.InstantApps (instantapps, not served here): asks the platform
// whether this app runs as an instant app; the install prompt needs the Play Store, which is not here.
package com.google.android.instantapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class InstantApps {

    private InstantApps() {
    }

    public static boolean isInstantApp(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getPackageManager().isInstantApp();
    }

    /** Returns whether a prompt was shown: never, since no store is here to install from. */
    public static boolean showInstallPrompt(Activity activity, Intent postInstallIntent, int requestCode,
                                            String referrer) {
        return false;
    }
}
