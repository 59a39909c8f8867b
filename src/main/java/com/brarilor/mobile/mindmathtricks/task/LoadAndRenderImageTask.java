/*
 * Loads an SVG image by id through the theory fragment, parses and renders it to a Picture on a
 * worker thread, then shows it in the given ImageView on the UI thread. Before rendering, the
 * fragment receives the parsed SVG to set the image size. A parse failure is reported through the
 * main activity and cancels the task, so onPostExecute is not run for it.
 */
package com.brarilor.mobile.mindmathtricks.task;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.brarilor.mobile.mindmathtricks.core.Logger;
import com.brarilor.mobile.mindmathtricks.dao.Image;
import com.brarilor.mobile.mindmathtricks.ui.TheoryFragment;
import com.brarilor.mobile.mindmathtricks.util.MindMathException;
import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;

import java.lang.ref.WeakReference;

public class LoadAndRenderImageTask extends AsyncTask<String, Integer, Picture> {
    private final WeakReference<TheoryFragment> fragmentWeakReference;
    /**
     * Held weakly like the fragment so a closed screen's view is not kept alive during rendering.
     */
    private final WeakReference<ImageView> imageViewReference;

    public LoadAndRenderImageTask(TheoryFragment fragment, ImageView imgMain) {
        this.fragmentWeakReference = new WeakReference<>(fragment);
        this.imageViewReference = new WeakReference<>(imgMain);
    }

    @Override
    protected Picture doInBackground(String... params) {
        SVG svg;
        if (!isCancelled()) {
            TheoryFragment fragment = fragmentWeakReference.get();
            if (fragment != null && params[0] != null) {
                Image image = fragment.getImageFromDB(params[0]);
                if (image != null && image.getData() != null) {
                    try {
                        // Parsing reads the image's data string as SVG text.
                        svg = SVG.getFromString(image.getData());
                        if (svg != null) {
                            // Letterbox scales the drawing to fit the viewport while keeping its
                            // aspect ratio.
                            svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.LETTERBOX);
                            fragment.setImageSize(svg);
                            return svg.renderToPicture();
                        }
                    } catch (Throwable e) {
                        if (fragment.getMainActivity() != null) {
                            fragment.getMainActivity().sendException("LoadAndRenderImageTask>",
                                    new MindMathException("Parsing error in imageId = " + params[0] + ": " + e.getMessage()));
                        }
                        // After cancel, AsyncTask calls onCancelled instead of onPostExecute; this
                        // method still falls through and returns null.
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
            TheoryFragment fragment = fragmentWeakReference.get();
            if (fragment != null) {
                ImageView imgView = imageViewReference.get();
                if (imgView != null) {
                    // The fragment prepares the view's layer type before the PictureDrawable is
                    // attached.
                    fragment.setSoftwareLayerType(imgView);
                    imgView.setImageDrawable(new PictureDrawable(picture));
                } else {
                    // Reached when the view was released while rendering; the picture is dropped.
                    Logger.logError(getClass(), "Image was not rendered");
                }
            }
        }
    }


}
