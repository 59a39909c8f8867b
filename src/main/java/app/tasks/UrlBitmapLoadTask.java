/*
 * Downloads an image from a URL on a background thread and decodes it to a Bitmap. On the main
 * thread it wraps the bitmap in a circular drawable, stores it in the given cache under that URL
 * and shows it in the image view. Any download or decode failure is printed and gives null, which
 * leaves both the cache and the view unchanged.
 */
package app.tasks;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Map;

public class UrlBitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

    ImageView imageView;
    Map<String, Drawable> drawableCache;
    /**
     * The URL is set in doInBackground and read in onPostExecute as the cache key. AsyncTask makes
     * fields set in doInBackground visible to onPostExecute.
     */
    String url;

    private final WeakReference<Resources> resourcesRef;

    public UrlBitmapLoadTask(ImageView imageView, Map<String, Drawable> drawableCache, Resources resources) {
        this.imageView = imageView;
        this.drawableCache = drawableCache;
        resourcesRef = new WeakReference<>(resources);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        if (!isCancelled()) {
            url = params[0];
            Bitmap drawable = null;
            try {
                InputStream in = new URL(url).openStream();
                // decodeStream returns null for data it cannot decode. That null reaches
                // onPostExecute as no image.
                drawable = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (!isCancelled() && bitmap != null) {
            Resources resources = resourcesRef.get();
            // Without resources the drawable cannot be built, so nothing is cached or shown.
            if (resources == null) return;
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
            drawable.setCircular(true);
            // The cache and the view are both optional, and either one is skipped when it is null.
            if (drawableCache != null) drawableCache.put(url, drawable);
            if (imageView != null) imageView.setImageDrawable(drawable);
        }
    }
}
