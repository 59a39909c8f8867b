/*
 * Static display helpers: dp-to-pixel conversion, screen width, fullscreen flags, hiding the soft
 * keyboard, orientation and tablet checks, and a locale check. Some read metrics from the
 * Resources passed in. isPortrait and isTablet read Resources.getSystem() instead, which describes
 * the device screen, not the app's configuration.
 */
package app.common;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.Locale;

import app.storage.Formats;

public class DisplayUtils {


    /**
     * The cast truncates. Example: 10 dp at density 2.75 gives 27 px.
     */
    public static int dpToPx(int dp, Resources res) {
        float dpScale = res.getDisplayMetrics().density;
        return (int) (dp * dpScale);
    }

    public static int getScreenWidthDp(Resources res) {
        DisplayMetrics display = res.getDisplayMetrics();
        // Example: 1080 px at density 2.625 gives 411 dp.
        return (int) (display.widthPixels / display.density);
    }

    public static int dpToPixels(int i, Resources resources) {
        // The float result is truncated, giving the same value as dpToPx for the same metrics.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                i, resources.getDisplayMetrics());
    }

    public static void enterFullscreen(Window window) {
        // Replaces the whole system UI visibility value, so any other flags set before are
        // cleared.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        if(activity.getCurrentFocus() != null && imm != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static boolean isPortrait() {
        return Resources.getSystem().getDisplayMetrics().heightPixels > Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static boolean isTablet() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Uses the long and short sides with each axis's physical dpi to get a diagonal in inches.
        // Example: 1200x1920 at 240 dpi gives 5 and 8 inches, so the diagonal is about 9.43 and
        // the result is true.
        int py = Math.max(screenWidth, screenHeight);
        int px = Math.min(screenWidth, screenHeight);

        float y = py / dm.ydpi;
        float x = px / dm.xdpi;
        double screenInches = Math.sqrt(x * x + y * y);
        return screenInches >= 6.7d;
    }

    /**
     * True once the app locale is the default one of the process.
     */
    public static boolean isLocaleApplied() {
        return Locale.getDefault().equals(Formats.getLocale(null));
    }

    public static void setTextSizePx(TextView textView, float textSize) {
        // Sets the size in raw pixels, so it skips the font scaling that the plain
        // setTextSize(float) applies.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
