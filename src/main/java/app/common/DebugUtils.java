/*
 * Decides whether debug behaviour is on by reading the debuggable flag from the application's own
 * flags; isEnabled also requires the shared AppHelper.debugEnabled switch.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Debug logging is on only in a debuggable build, and there only while AppHelper.debugEnabled is
 * set.
 */
public class DebugUtils {

    public static boolean isEnabled(Context context) {
        // The static flag is checked first, so the application flags are read only when it is
        // true.
        return AppHelper.debugEnabled
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugBuild(Activity activity) {
        return (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
