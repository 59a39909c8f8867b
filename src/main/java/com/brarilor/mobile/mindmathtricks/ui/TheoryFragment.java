/*
 * Shows one lesson, picked by contentId, as a vertical list of views, and drives a floating button
 * that leads the user on to training. reloadContent clears the current Content and starts
 * ContentLoaderTask. renderTheoryContent then takes a Content, chooses its image or text form,
 * splits it on pipes into HTML text blocks and image segments, and starts a LoadAndRenderImageTask
 * for each image. The button icon and click action depend on goToFragmentId and inScrolling, which
 * layout and scroll listeners keep updated. The content id, mode, target and scroll flag survive
 * recreation through the saved-state Bundle, and the setters must run before onCreateView for the
 * button to pick them up.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.dao.Content;
import com.brarilor.mobile.mindmathtricks.dao.Image;
import com.brarilor.mobile.mindmathtricks.task.ContentLoaderTask;
import com.brarilor.mobile.mindmathtricks.task.LoadAndRenderImageTask;
import com.brarilor.mobile.mindmathtricks.ui.custom.CustomLinearLayout;
import com.brarilor.mobile.mindmathtricks.ui.custom.CustomScrollView;
import com.brarilor.mobile.mindmathtricks.util.CommonUtils;
import com.brarilor.mobile.mindmathtricks.util.ContentMode;
import com.brarilor.mobile.mindmathtricks.util.FragmentId;
import com.brarilor.mobile.mindmathtricks.util.IconUtils;
import com.caverock.androidsvg.SVG;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The host activity is always treated as MainActivity, so attaching this fragment to any other
 * activity fails at the first getMainActivity call.
 */
public class TheoryFragment extends Fragment {

    /**
     * Bundle key for contentId; it is written only when an id is set.
     */
    public static final String CONTENT_ID = "contentId";
    public static final int CHOOSE_TRAINING_TYPE = 3; //displays GO sign to the user
    public static final int CONTINUE_TRAINING = 2; //displays button to go back to the practice screen
    /**
     * With any goToFragmentId other than CHOOSE_TRAINING_TYPE, the button leaves the lesson
     * directly: SPEED_TRAINING and QUALITY_TRAINING open questions in that mode.
     */
    public final static int SPEED_TRAINING = 1;
    public final static int QUALITY_TRAINING = 0;
    public final static int CANCEL_THEORY = -1;

    /**
     * Factor on screen width in setImageSize; at 1f a portrait image spans the full width.
     */
    private static final float WIDTH_MAX_PERCENT = 1f;
    private static final float HEIGHT_MAX_PERCENT = 1f;
    /**
     * A segment beginning with this tag names an image, and the text after its four characters is
     * passed to LoadAndRenderImageTask.
     */
    private static final String IMAGE_TAG = "@img";
    /**
     * Escaped because String.split takes a regex, where a bare pipe would match the empty string
     * and split between every character.
     */
    private static final String CONTENT_SEPARATOR = "\\|";
    private static final String SCREEN_NAME = "Theory";
    public static final String IMAGE_MODE = "imageMode";
    public static final String GO_TO_FRAGMENT_ID = "goToFragmentId";

    public static final String START_WITHOUT_SCROLL = "startWithoutScroll";
    private static final int CENTER_GRAVITY = Gravity.CENTER;
    private Integer contentId;
    private CustomScrollView scrollView;
    /**
     * True while the lesson is taller than the scroll view, so a click pages down instead of
     * leaving the lesson.
     */
    private boolean inScrolling;
    private FloatingActionButton actionButton;
    private CustomLinearLayout lessonLayout;
    private Content content;
    private LinearLayout.LayoutParams textLayoutParams;
    private LinearLayout.LayoutParams imageLayoutParams;
    /**
     * Defaults to the image form whenever the content offers one.
     */
    private boolean imageMode = true;
    /**
     * Set when the button leaves the lesson and cleared again in onLeave.
     */
    private boolean goButtonClicked;
    private int goToFragmentId = CHOOSE_TRAINING_TYPE;
    /**
     * When true, onCreateView shows the start icon at once and installs no layout listener.
     */
    private boolean startWithoutScroll;

    public TheoryFragment() {

    }

    public Integer getContentId() {
        return contentId;
    }

    /**
     * Returns null if the activity, its database or the name is missing, so callers must handle
     * null.
     */
    public Image getImageFromDB(String imageSvg) {
        if (getMainActivity() == null || getMainActivity().getDb() == null || imageSvg == null) {
            return null;
        }
        return getMainActivity().getDb().getImage(imageSvg);
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    public boolean isImageMode() {
        return imageMode;
    }

    public boolean isTheorySwitchAvailable() {
        return content != null && content.isImagesAvailable() && content.isTheoryAvailable();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared by every view added in renderTheoryContent, so they are built once per fragment,
        // not once per render.
        textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.gravity = CENTER_GRAVITY;
        imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageLayoutParams.gravity = CENTER_GRAVITY;
        // Converts 10dp to pixels. At a density of 2.0 this gives 20px, used as the top and bottom
        // margin of images.
        int dpAsPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
                .getDisplayMetrics());
        imageLayoutParams.setMargins(0, dpAsPixels, 0, dpAsPixels);
        // Runs after the defaults are set, so saved values override them before onCreateView
        // starts the load.
        restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.theory_fragment, container, false);
        lessonLayout = (CustomLinearLayout) view.findViewById(R.id.lesson_content);
        final IconicsDrawable startIcon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_check);
        final IconicsDrawable scrollDownIcon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_arrow_down);
        final IconicsDrawable returnToPracticeIcon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_arrow_left);
        IconUtils.setStandardIconAttributes(startIcon);
        IconUtils.setStandardIconAttributes(scrollDownIcon);
        IconUtils.setStandardIconAttributes(returnToPracticeIcon);
        actionButton = (FloatingActionButton) view.findViewById(R.id.fabTheoryPractice);
        // Hides the mode switch until content arrives; renderTheoryContent shows it again only
        // when both forms exist.
        getMainActivity().updateTheoryModeVisibility(false);

        scrollView = (CustomScrollView) view.findViewById(R.id.scrollView);
        // Only in the choose-training flow does reaching the bottom stop paging and show the start
        // icon.
        scrollView.setOnBottomReachedListener(new CustomScrollView.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                if (goToFragmentId != CHOOSE_TRAINING_TYPE) {
                    return;
                }
                inScrolling = false;
                actionButton.setImageDrawable(startIcon);
            }
        });

        if (startWithoutScroll) {
            actionButton.setImageDrawable(startIcon);
        } else {
            actionButton.setImageDrawable(scrollDownIcon);
            lessonLayout.setLayoutChangedListener(new CustomLinearLayout.LayoutChangedListener() {
                @Override
                public void onLayout(boolean changed, int l, int t, int r, int b) {
                    // Runs on every layout of the lesson. With a 1200px container and 2000px of
                    // content the difference is -800, so paging mode and the down arrow. With
                    // 900px of content it is 300, so the start icon.
                    int containerHeight = scrollView.getHeight();
                    int scrollContentHeight = scrollView.getChildAt(0).getHeight();
                    // Direct targets always show the return icon, whatever the content height.
                    if (goToFragmentId != CHOOSE_TRAINING_TYPE) {
                        actionButton.setImageDrawable(returnToPracticeIcon);
                        return;
                    }
                    if (containerHeight - scrollContentHeight < 0) {
                        inScrolling = true;
                        actionButton.setImageDrawable(scrollDownIcon);
                    } else {
                        inScrolling = false;
                        actionButton.setImageDrawable(startIcon);
                    }
                }
            });
        }

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until content is loaded, because every target needs it.
                if (content == null) {
                    return;
                }
                // For a value matching none of the branches, such as CANCEL_THEORY,
                // goButtonClicked is still set but nothing opens.
                if (goToFragmentId != CHOOSE_TRAINING_TYPE) {
                    goButtonClicked = true;
                    if (goToFragmentId == CONTINUE_TRAINING) {
                        getMainActivity().showFragment(FragmentId.PRACTICE.getId());
                    } else if (goToFragmentId == SPEED_TRAINING) {
                        getMainActivity().openQuestion(ContentMode.SPEED, content);
                    } else if (goToFragmentId == QUALITY_TRAINING) {
                        getMainActivity().openQuestion(ContentMode.QUALITY, content);
                    }
                    // Cleared so that the next opening checks the content height again unless a
                    // caller sets it anew.
                    startWithoutScroll = false;
                    return;
                }
                // Each click pages down one screen until the bottom listener clears inScrolling.
                if (inScrolling) {
                    scrollView.pageScroll(View.FOCUS_DOWN);
                } else {
                    goButtonClicked = true;
                    if (getMainActivity() != null) {
                        getMainActivity().openChooseTrainingType(content);
                    }
                    startWithoutScroll = false;
                }
            }
        });
        // Starts loading only after the listeners are in place, so the first layout of real
        // content updates the icon.
        reloadContent();
        getMainActivity().sendScreenViewWithIdAndLevel(SCREEN_NAME, contentId, null);
        return view;
    }

    /**
     * Puts the target back to the default flow, so the next lesson opens in choose-training mode
     * unless it is set again.
     */
    public void onLeave() {
        sendTaskStatistics();
        goButtonClicked = false;
        goToFragmentId = CHOOSE_TRAINING_TYPE;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (contentId != null) {
            outState.putInt(CONTENT_ID, contentId);
        }
        outState.putBoolean(IMAGE_MODE, imageMode);
        outState.putInt(GO_TO_FRAGMENT_ID, goToFragmentId);
        outState.putBoolean(START_WITHOUT_SCROLL, startWithoutScroll);
    }

    /**
     * Nulling content first makes the button and setImageMode ignore input until the new content
     * is rendered.
     */
    public void reloadContent() {
        content = null;
        CommonUtils.executeAsyncTask(new ContentLoaderTask(this), contentId);
    }

    public void renderTheoryContent(Content content) {
        //check if fragment has been already detached from or has not yet been attached to the activity
        if (!this.isAdded()) {
            return;
        }
        this.content = content;
        getMainActivity().refreshTheoryModeButtonState();
        getMainActivity().updateTheoryModeVisibility(isTheorySwitchAvailable());
        // Looks up the parent title once and stores it on the Content, so later renders and the
        // email subject reuse it.
        if (content.getParentName() == null && getMainActivity().getDb() != null) {
            content.setParentName(getMainActivity().getDb().getContentParentTitle(content.getParentId()));
        }
        getMainActivity().setToolbarTitle(content.getParentName());
        getMainActivity().setToolbarSubtitle(content.getName());
        if (getActivity() == null) {
            return;
        }
        // Clears the previous render, so a reload replaces the lesson views instead of adding to
        // them.
        lessonLayout.removeAllViews();
        String theory = null;
        boolean withoutImages = true;
        // With images and imageMode on, the image form is used. With images and imageMode off, the
        // text form is used, or the image form if there is no text. Without images, the text form
        // is used even when null. withoutImages is false only in the first case.
        if (content.isImagesAvailable()) {
            if (imageMode) {
                withoutImages = false;
                theory = content.getImages();
            } else {
                if (content.getTheory() != null) {
                    theory = content.getTheory();
                } else {
                    theory = content.getImages();
                }
            }
        } else {
            theory = content.getTheory();
        }

        if (theory == null) { //show content placeholder
            TextView contentPlaceholder = new TextView(getActivity());
            contentPlaceholder.setText(getResources().getString(R.string.content_under_construction));
            lessonLayout.addView(contentPlaceholder, textLayoutParams);
            return;
        }
        // For example, "Intro|@imgfig1|More" yields three segments: a text block, the image named
        // fig1, and another text block.
        String[] theoryAsArray = theory.split(CONTENT_SEPARATOR);
        for (String text : theoryAsArray) {
            if (text.startsWith(IMAGE_TAG)) {
                final ImageView imageView = new ImageView(getActivity());
                ViewCompat.setLayerType(imageView, ViewCompat.LAYER_TYPE_SOFTWARE, null);
                //start async task to render image from database
                CommonUtils.executeAsyncTask(new LoadAndRenderImageTask(this, imageView), text.substring(4));
                // In image mode images use the margin-free text params; in text mode inline images
                // get the 10dp vertical margins.
                lessonLayout.addView(imageView, imageMode ? textLayoutParams : imageLayoutParams);
                continue;
            }
            // Consecutive or leading separators yield empty segments, which add no view.
            if (!text.isEmpty()) {
                TextView textView = new TextView(getActivity());
                textView.setTextAppearance(getMainActivity(), android.R.style.TextAppearance_Medium);
                textView.setTextColor(getResources().getColor(R.color.material_drawer_primary_text));
                // Each text segment is treated as HTML, so tags in the stored lesson become styled
                // text.
                textView.setText(Html.fromHtml(text));
                lessonLayout.addView(textView, textLayoutParams);
            }
        }
        TextView contentPlaceholder = new TextView(getMainActivity());
        contentPlaceholder.setTextSize(TypedValue.COMPLEX_UNIT_SP, withoutImages ? 64 : 35); //empty view to make white space between bottom lesson content and FAB
        lessonLayout.addView(contentPlaceholder, textLayoutParams);
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            contentId = savedInstanceState.getInt(CONTENT_ID);
            imageMode = savedInstanceState.getBoolean(IMAGE_MODE);
            goToFragmentId = savedInstanceState.getInt(GO_TO_FRAGMENT_ID);
            if(goToFragmentId == CONTINUE_TRAINING){
                //CONTINUE_TRAINING is not restored, fall back to SPEED_TRAINING
                goToFragmentId = SPEED_TRAINING;
            }
            startWithoutScroll = savedInstanceState.getBoolean(START_WITHOUT_SCROLL);
        }
    }

    /**
     * Builds a send intent whose subject names the parent and lesson, and offers it through a
     * chooser. Without content the subject cannot be formed, so the method returns.
     */
    public void sendEmailWithSuggestion() {
        if (content == null) {
            return;
        }
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@app-support.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "2.1.3: " + content.getParentName() + " > " + content.getName());
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.emailBody));
        try {
            // If no app can take the intent, the ActivityNotFoundException becomes a long toast
            // instead of a crash.
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.sendEmailChooserText)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getMainActivity(), getResources().getString(R.string.noEmailClients), Toast.LENGTH_LONG).show();
        }
    }

    public void sendTaskStatistics() {
        if (content == null) {
            return;
        }
    }

    public void setContentId(Integer contentId) {
        this.contentId = contentId;
    }

    /**
     * Read by the layout listener and the click handler, so the change shows on the next layout or
     * click.
     */
    public void setGoToFragmentId(int idToGo) {
        goToFragmentId = idToGo;
    }

    /**
     * Ignored before content loads. Otherwise the new mode takes effect through a full reload and
     * re-render.
     */
    public void setImageMode(boolean imageMode) {
        if (content == null) { //content is not loaded yet
            return;
        }
        this.imageMode = imageMode;
        reloadContent();
    }

    /**
     * Fits the SVG to the screen, keeping its aspect ratio: portrait uses the full width,
     * landscape 60% of it. A 1080x1920 portrait screen with ratio 2.0 gives 1080 by 540. A
     * 1920x1080 landscape screen gives 1152 by 576.
     */
    public void setImageSize(SVG image) {
        if (getActivity() == null) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float imageWidthPerHeight = image.getDocumentAspectRatio();
        if (metrics.widthPixels < metrics.heightPixels) {
            image.setDocumentWidth(WIDTH_MAX_PERCENT * metrics.widthPixels);
            image.setDocumentHeight(WIDTH_MAX_PERCENT * metrics.widthPixels / imageWidthPerHeight);
        } else {
            image.setDocumentWidth(WIDTH_MAX_PERCENT * metrics.widthPixels * 0.6f);
            image.setDocumentHeight(WIDTH_MAX_PERCENT * metrics.widthPixels * 0.6f / imageWidthPerHeight);
        }
    }

    /**
     * Calls View.setLayerType through reflection with the software type, returning quietly when
     * the method or constant cannot be found and logging other failures.
     */
    public void setSoftwareLayerType(ImageView imageView) {
        if (getActivity() == null) {
            return;
        }
        Method method = null;
        // Let's find the setLayerType(int, Paint) method.
        try {
            method = View.class.getMethod("setLayerType", int.class, Paint.class);
        } catch (NoSuchMethodException e) {
            // Method doesn't exist, nothing left to do
        }
        if (method == null) {
            return;
        }
        // Let's get the value of View.LAYER_TYPE_SOFTWARE which is a constant
        int softwareType;
        try {
            Field field = View.class.getField("LAYER_TYPE_SOFTWARE");
            // The field is static, so the View passed to getInt only satisfies the signature and
            // its value is not used.
            softwareType = field.getInt(new View(getActivity()));
        } catch (Exception e) {
            Log.w("SVGImageView", "Unexpected failure calling setLayerType", e);
            return;
        }
        // Invoke setLayerType on the imageView with the software layer type
        try {
            // A null Paint is passed for the layer's paint argument.
            method.invoke(imageView, softwareType, null);
        } catch (Exception e) {
            // InvocationTargetException, IllegalAccessException, IllegalArgumentException
            Log.w("SVGImageView", "Unexpected failure calling setLayerType", e);
        }
    }

    /**
     * Read only in onCreateView, so it must be set before the view is created to change the first
     * icon.
     */
    public void setStartWithoutScroll(boolean startWithoutScroll) {
        this.startWithoutScroll = startWithoutScroll;
    }
}
