/*
 * Turns a stored SVG document into a Picture on a background thread and shows it in an image view
 * on the main thread. The fragment supplies the SVG text through findTheory and sizes the parsed
 * image with scaleSvg before rendering. The fragment and the view are both held weakly. A parse or
 * render failure is logged through the activity and cancels the task, so nothing is shown.
 */
package app.tasks;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.brarilor.mobile.mindmathtricks.util.MindMathException;
import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;

import java.lang.ref.WeakReference;

import app.practice.ui.TheoryFragment;
import app.storage.Logger;
import app.training.CourseRecord;

public class SvgImageLoadTask extends AsyncTask<String, Integer, Picture> {

    private final WeakReference<TheoryFragment> fragmentRef;
    private final WeakReference<ImageView> imageViewRef;

    public SvgImageLoadTask(TheoryFragment fragment, ImageView imageView) {
        fragmentRef = new WeakReference<>(fragment);
        imageViewRef = new WeakReference<>(imageView);
    }

    @Override
    protected Picture doInBackground(String... params) {
        if (!isCancelled()) {
            TheoryFragment fragment = fragmentRef.get();
            if (fragment != null && params[0] != null) {
                final CourseRecord record = fragment.findTheory(params[0]);
                // A missing record or a null data string skips parsing and gives null.
                if (record != null && record.getData() != null) {
                    try {
                        SVG svg = SVG.getFromString(record.getData());
                        if (svg != null) {
                            // LETTERBOX keeps the image's aspect ratio when it is fitted to its
                            // viewport, leaving empty bands instead of stretching it.
                            svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.LETTERBOX);
                            // Scaling has to happen before renderToPicture, because the Picture
                            // records the document at whatever size it has at that moment.
                            fragment.scaleSvg(svg);
                            return svg.renderToPicture();
                        }
                    } catch (Throwable ex) {
                        if (fragment.getMainActivity() != null)
                            fragment.getMainActivity()
                                    .logError(new MindMathException("Parsing error in imageId = " + params[0] + ": " + ex.getMessage()));
                        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so
                        // the null result never reaches the view.
                        cancel(true);
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Picture picture) {
        if (!isCancelled() && picture != null) {
            TheoryFragment fragment = fragmentRef.get();
            if (fragment != null) {
                ImageView imageView = imageViewRef.get();
                if (imageView != null) {
                    // This runs before the drawable is set, so the view's layer is already
                    // configured when the picture is first drawn.
                    fragment.enableSoftwareLayer(imageView);
                    imageView.setImageDrawable(new PictureDrawable(picture));
                } else {
                    // This is reached when the fragment is alive but the image view has been
                    // collected. The rendered picture is dropped.
                    Logger.logForClass(getClass(), "Image was not rendered");
                }
            }
        }
    }
}
