/*
 * Starts asynchronous image loads into ImageViews through LoadProfileImage, sharing one static
 * String-keyed drawable cache, and rewrites avatar paths to ask for a given size.
 */
package com.brarilor.mobile.mindmathtricks.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.brarilor.mobile.mindmathtricks.task.LoadProfileImage;

import java.util.HashMap;
import java.util.Map;

public class ImageUtils {

    /**
     * Static, so cached drawables last for the whole process and are shared by every load.
     */
    private static Map<String, Drawable> imageCache = new HashMap<String, Drawable>();

    public static void cacheAndRenderImage(ImageView destinationView, String path, Resources resources) {
        LoadProfileImage asyncTask = new LoadProfileImage(destinationView, imageCache, resources);
        CommonUtils.executeAsyncTask(asyncTask, new String[]{path});
    }

    public static Map<String, Drawable> getImageCache() {
        return imageCache;
    }

    public static String getGoogleAvatarWithSize(String path, int size) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        // A path without "/s96" comes back unchanged; otherwise everything from s96 onward is
        // replaced, so "a/b/s96-c/p.jpg" with size 200 becomes "a/b/s200-ns/".
        if (path.lastIndexOf("/s96") == -1) {
            return path;
        } else {
            return path.substring(0, path.lastIndexOf("/s96") + 1) + String.format("s%d-ns/", size);
        }
    }

}
