/*
 * Resolves a theme color attribute to a color value and caches the display size.
 */
package app.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

public class ResourceUtils {
    public static float defaultAlpha = 0.5f ;

    public static int resolveThemeColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // Passing true follows references to a resourceId. The attribute must therefore point to a
        // color resource; a literal color leaves resourceId at 0, which getColor cannot resolve.
        theme.resolveAttribute(attr, typedValue, true);
        return context.getResources().getColor(typedValue.resourceId);
    }

    public static Point screenSizeCache;

    /**
     * The first result is kept for the whole process, and later calls return the same Point
     * object, so callers must not modify it.
     */
    public static Point getScreenSize(Context context) {
        if (screenSizeCache != null) {
            return screenSizeCache;
        }
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return screenSizeCache = new Point(size.x, size.y);
    }
}
