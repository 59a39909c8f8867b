/*
 * Holds the activity whose configuration it reads and one optional listener, set after
 * construction. apply reads the night bits on every call, so nothing is cached between calls.
 */
package storage;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Follows the system's dark theme, on the Android versions that have one (10 and later): apply
 * tells the listener when the system's choice differs from the theme the app shows.
 */
public class ThemeSwitcher {

    public interface ThemeListener {
        void onThemeDetected(boolean dark);
    }

    private final Activity activity;
    private ThemeListener listener;

    public ThemeSwitcher(Activity activity) {
        this.activity = activity;
    }

    public void setListener(ThemeListener listener) {
        this.listener = listener;
    }

    public boolean isAvailable() {
        // Q is API level 29.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public void apply(boolean isDarkTheme) {
        // Only UI_MODE_NIGHT_YES counts as dark; undefined and no both read as light.
        boolean systemDark = (activity.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // For example, a dark system with isDarkTheme false makes the listener receive true. Equal
        // values, or no listener, do nothing.
        if (systemDark != isDarkTheme && listener != null) {
            listener.onThemeDetected(systemDark);
        }
    }
}
