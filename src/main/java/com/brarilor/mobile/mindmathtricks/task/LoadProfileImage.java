/*
 * Downloads an image from a URL, turns it into a circular drawable and shows it in an ImageView,
 * storing it in a shared map keyed by that URL. Downloading and decoding happen on the worker
 * thread; drawable creation, caching and display happen in onPostExecute.
 */
package com.brarilor.mobile.mindmathtricks.task;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Map;

public class LoadProfileImage extends AsyncTask<String, Void, Bitmap> {

    private static final int CORNERS_RADIUS = 5;
    ImageView bmImage;
    /**
     * Map from URL to finished drawable shared with the caller; when null nothing is cached.
     */
    Map<String,Drawable> cache;
    /**
     * Set in doInBackground and read in onPostExecute as the cache key, so it is assigned before
     * the download starts.
     */
    String url;
    private final WeakReference<Resources> resourcesWeakReference;

    public LoadProfileImage(ImageView bmImage, Map<String,Drawable> cache, Resources resources) {
        this.bmImage = bmImage;
        this.cache = cache;
        this.resourcesWeakReference = new WeakReference<>(resources);
    }

    protected Bitmap doInBackground(String... urls) {
        if (!isCancelled()) {
            url = urls[0];
            Bitmap icon = null;
            try {
                InputStream in = new URL(url).openStream();
                // decodeStream returns null for data it cannot decode; network or URL errors are
                // printed and also leave null, and onPostExecute then does nothing.
                icon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return icon;
        } else {
            return null;
        }
    }

    protected void onPostExecute(Bitmap result) {
        if (!isCancelled() && result != null) {
            Resources resources = resourcesWeakReference.get();
            // Resources are needed to build the drawable; if they were released the bitmap is
            // discarded.
            if (resources == null) {
                return;
            }
            RoundedBitmapDrawable dr =
                    RoundedBitmapDrawableFactory.create(resources, result);
            // Circular mode clips the bitmap to a circle whose diameter is its smaller side.
            dr.setCircular(true);
            if (cache != null) {
                cache.put(url, dr);
            }
            if (bmImage != null) {
                bmImage.setImageDrawable(dr);
            }
        }
    }
}
