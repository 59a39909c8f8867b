/*
 * Decodes drawable resources at a reduced size, fits them into a requested box, crops bitmaps to a
 * circle, and starts loading an image from a URI into an ImageView. decodeScaledResource relies on
 * decodeSampledResource for a cheap subsampled decode, then does an exact rescale. Every URL load
 * task receives the same static drawable cache, which getDrawableCache also exposes.
 */
package app.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.tasks.UrlBitmapLoadTask;

import java.util.HashMap;
import java.util.Map;

public class BitmapLoader {

    /**
     * One map for the whole process, handed to every load task and returned by getDrawableCache;
     * entries are never removed here.
     */
    private static Map<String, Drawable> drawableCache = new HashMap<>();



    public static void loadIntoView(ImageView imageView, String uri, Resources res) {
        UrlBitmapLoadTask task = new UrlBitmapLoadTask(imageView, drawableCache, res);
        AppHelper.executeInParallel(task, uri);
    }

    /**
     * Doubles the power-of-two sample size while the halved image, divided by it, still covers the
     * request, so the decoded size stays at or above the request. Example: a 2000x1000 image with
     * a 400x200 request halves to 1000x500 and gives 2, then 4, and stops at 250 < 400, so the
     * result is 500x250. A zero or negative request returns 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int sampleSize = 1;
        if (reqHeight > 0 && reqWidth > 0 && (height > reqHeight || width > reqWidth)) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / sampleSize >= reqHeight && halfWidth / sampleSize >= reqWidth) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, opts);
        opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
        // Stops density scaling, so the size depends only on the sample size.
        opts.inScaled = false;
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, opts);
        return bitmap;
    }

    public static Bitmap decodeScaledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        Bitmap bitmap = BitmapLoader.decodeSampledResource(res, resId, reqWidth, reqHeight);
        if (reqHeight > 0 && reqWidth > 0) {
            // Shrinks one requested side to keep the aspect ratio. Example: 500x250 (ratio 2) with
            // a 400x400 request keeps 400 wide and becomes 400x200.
            float aspectRatio = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
            if (((float) reqWidth) / ((float) reqHeight) > aspectRatio) {
                reqWidth = (int) (aspectRatio * ((float) reqHeight));
            } else {
                reqHeight = (int) (((float) reqWidth) / aspectRatio);
            }
            if (!(reqWidth == bitmap.getWidth() || reqHeight == bitmap.getHeight())) {
                return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
            }
        }
        return bitmap;
    }

    public static Bitmap toCircle(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap complementedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Path path = new Path();
        // The radius is half the shorter side, so the circle fits inside a non-square bitmap, and
        // everything outside it stays transparent.
        path.addCircle((float) (width / 2), (float) (height / 2), (float) Math.min(width / 2, height / 2), Path.Direction.CCW);
        Canvas canvas = new Canvas(complementedBitmap);
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        return complementedBitmap;
    }

    public static Map<String, Drawable> getDrawableCache() {
        return drawableCache;
    }
}
