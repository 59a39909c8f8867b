/*
 * Builds the screen shown before a practice run: a vertical stack of level sections with the
 * current one highlighted and scrolled into view, plus a floating button that starts the practice
 * through MainActivity. init copies the current and next theory and training levels from the
 * inherited content and clears state left over from an earlier view. onCreateView gets the root
 * from the superclass, then calls configureUI, which inflates one section per level into
 * childLayouts, fills them and wires the button; it then attaches the sections and marks the
 * active one. The inherited contentMode (QUALITY, SPEED or RESULT) chooses the section images,
 * texts, instructions and button action. The remaining overrides tell the superclass which titles,
 * icon animation and areas to show.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.dao.Formula;
import com.brarilor.mobile.mindmathtricks.util.ContentMode;
import com.brarilor.mobile.mindmathtricks.util.FragmentId;
import com.brarilor.mobile.mindmathtricks.util.Gamification;
import com.brarilor.mobile.mindmathtricks.util.IconUtils;
import com.brarilor.mobile.mindmathtricks.util.TheoryLevel;
import com.brarilor.mobile.mindmathtricks.util.TrainingLevel;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

public class QuestionFragment extends ResultsScreenAbstractFragment {

    /**
     * Set in onAttach only when the host is a MainActivity and cleared in onDetach, so every click
     * handler checks it for null and does nothing once the fragment is detached.
     */
    private MainActivity mainActivity;

    /**
     * These level fields are set by init only outside RESULT mode and only when content is
     * non-null; in RESULT mode they keep whatever value they already had.
     */
    private TheoryLevel theoryLevel;
    private TheoryLevel nextTheoryLevel;

    private TrainingLevel trainingLevel;
    private TrainingLevel nextTrainingLevel;

    private View rootView;
    private FloatingActionButton nextToTrainingFab;
    private ScrollView scroller;
    private LinearLayout contentToInclude;

    /**
     * Index in this list is the section id, and index 0 is the leading section. configureUI fills
     * it and init clears it, so recreating the view does not stack a second set of sections onto
     * the old one.
     */
    List<View> childLayouts = new ArrayList<>();

    /**
     * Section 0 always gets the user drawable. Other ids get a hat in QUALITY and a cup in SPEED,
     * for example id 2 in SPEED becomes getImageForCup(2, 3, null). RESULT yields -1, and
     * configureUI never calls this helper in that mode.
     */
    private int getImageForSection (int id) {
        if (id == 0) {
            return R.drawable.user;
        }
        switch (contentMode) {
            case QUALITY:
                return getImageForHat(id, null);
            case SPEED:
                return getImageForCup(id, 3, null);
        }
        return -1;
    }

    /**
     * Unlike SPEED, QUALITY also asks getHatName for id 0. SPEED maps id 0 to the brain storm
     * title and any other id to its cup name.
     */
    private int getDefaultTextForSection(int id) {
        switch (contentMode) {
            case QUALITY:
                return TheoryLevel.getHatName(id);
            case SPEED:
                return id == 0 ? R.string.brainStormGoButton : TrainingLevel.getCupName(id);
        }
        return -1;
    }

    /**
     * Reads childLayouts at index id, so the section must already have been added; configureUI
     * calls this right after each inflate.
     */
    private void setImageOnSectionTitle(int id) {
        childLayouts.get(id)
                .findViewById(R.id.includedIdImage)
                .setBackgroundResource(getImageForSection (id));
    }

    private void setTextOnSectionTitle(int id) {
        ((TextView) childLayouts.get(id)
                .findViewById(R.id.includedTitle))
                .setText(getDefaultTextForSection(id));
    }

    /**
     * Replaces the content area's layout params with full width and wrapped height before
     * appending the view. The whole area then forwards taps to the floating button, so tapping the
     * instructions starts the same action as the button.
     */
    private void addContentToSection(int id, View contentToAdd) {
        LinearLayout includedContent = (LinearLayout) childLayouts.get(id).findViewById(R.id.includedContent);
        includedContent.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );
        includedContent.addView(contentToAdd);
        includedContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nextToTrainingFab == null) {
                    return;
                }
                nextToTrainingFab.performClick();
            }
        });
    }

    /**
     * QUALITY takes a string resource id, while the RESULT variant below takes a ready-made
     * string; both inflate the same layout.
     */
    private View configureSectionContentModeQuality (LayoutInflater inflater, int messageId) {
        View sectionContentView = inflater.inflate(R.layout.before_training_quality_layout, null);
        TextView contentText = (TextView) sectionContentView.findViewById(R.id.beforeTrainingQualityText);
        contentText.setText(messageId);
        return sectionContentView;
    }

    private View configureSectionContentModeResult (LayoutInflater inflater, String message) {
        View sectionContentView = inflater.inflate(R.layout.before_training_quality_layout, null);
        TextView contentText = (TextView) sectionContentView.findViewById(R.id.beforeTrainingQualityText);
        contentText.setText(message);
        return sectionContentView;
    }

    /**
     * At the maximum level the whole block is hidden and no text or cups are filled. Otherwise the
     * instructions name the artifact group of the next level and the task count. The cup rows then
     * show the next targets: time limit index 2 goes with cup1, 1 with cup2 and 0 with cup3. Only
     * formulas.get(0) is read, so the caller passes a one-element list.
     */
    private View configureSectionContentModeSpeed (LayoutInflater inflater, List<Formula> formulas) {
        View sectionContentView = inflater.inflate(R.layout.before_training_speed_layout, null);

        if (trainingLevel.isMaximumLevel()) {
            sectionContentView.setVisibility(View.GONE);
        } else {
            sectionContentView.setVisibility(View.VISIBLE);
            String artifactName = getResources().getString(TrainingLevel.getArtifactGroupName(nextTrainingLevel.getLevel()));

            String message = getResources().getString(
                    R.string.trainingInstructions,
                    artifactName,
                    Gamification.TOTAL_NUMBER_OF_TASKS);

            TextView contentText = (TextView) sectionContentView.findViewById(R.id.beforeTrainingSpeedText);
            contentText.setText(message);

            ImageView cup3Image  = (ImageView) sectionContentView.findViewById(R.id.cup3);
            ImageView cup2Image  = (ImageView) sectionContentView.findViewById(R.id.cup2);
            ImageView cup1Image  = (ImageView) sectionContentView.findViewById(R.id.cup1);
            TextView cup3TextTime  = (TextView) sectionContentView.findViewById(R.id.cup3Time);
            TextView cup2TextTime  = (TextView) sectionContentView.findViewById(R.id.cup2Time);
            TextView cup1TextTime  = (TextView) sectionContentView.findViewById(R.id.cup1Time);
            // Hide all cups if they are not relevant
            if (trainingLevel.getColor() == TrainingLevel.SMALL_BRONZE_CUP.getColor()) {
                cup1Image.setVisibility(View.INVISIBLE);
                cup1TextTime.setVisibility(View.INVISIBLE);

                // From a bronze cup there are two targets: the next level beside cup2 with limit
                // 1, and the level after it beside cup3 with limit 0.
                cup2Image.setBackgroundResource(getImageForCup(nextTrainingLevel.getLevel(), nextTrainingLevel.getColor(), "_def"));
                cup2TextTime.setText(Gamification.convertSecondsToTimeString(formulas.get(0).getTimeLimit()[1]));

                TrainingLevel silverCup = TrainingLevel.getItem(getNextLevelId(nextTrainingLevel.getId()));
                cup3Image.setBackgroundResource(getImageForCup(silverCup.getLevel(), silverCup.getColor(), "_def"));
                cup3TextTime.setText(Gamification.convertSecondsToTimeString(formulas.get(0).getTimeLimit()[0]));
            }
            if (trainingLevel.getColor() == TrainingLevel.SMALL_SILVER_CUP.getColor()) {
                cup1Image.setVisibility(View.INVISIBLE);
                cup1TextTime.setVisibility(View.INVISIBLE);

                cup2Image.setVisibility(View.INVISIBLE);
                cup2TextTime.setVisibility(View.INVISIBLE);

                // From a silver cup only one target remains, shown beside cup3 with limit 0.
                cup3Image.setBackgroundResource(getImageForCup(nextTrainingLevel.getLevel(), nextTrainingLevel.getColor(), "_def"));
                cup3TextTime.setText(Gamification.convertSecondsToTimeString(formulas.get(0).getTimeLimit()[0]));
            }

            // From a golden cup below the maximum, or from level zero, three targets are shown.
            // For example, if the next level has id 4, cup1 shows id 4 with limit 2, cup2 shows id
            // 5 with limit 1 and cup3 shows id 6 with limit 0, unless getNextLevelId caps the ids
            // first.
            if ((trainingLevel.isGoldenCup() && !trainingLevel.isMaximumLevel()) || trainingLevel.isZeroLevel()) {
                cup1Image.setBackgroundResource(getImageForCup(nextTrainingLevel.getLevel(), nextTrainingLevel.getColor(), "_def"));
                cup1TextTime.setText(Gamification.convertSecondsToTimeString(formulas.get(0).getTimeLimit()[2]));

                TrainingLevel silverCup = TrainingLevel.getItem(getNextLevelId(nextTrainingLevel.getId()));
                cup2Image.setBackgroundResource(getImageForCup(silverCup.getLevel(), silverCup.getColor(), "_def"));
                cup2TextTime.setText(Gamification.convertSecondsToTimeString(formulas.get(0).getTimeLimit()[1]));

                TrainingLevel bronzeCup = TrainingLevel.getItem(getNextLevelId(nextTrainingLevel.getId() + 1));
                cup3Image.setBackgroundResource(getImageForCup(bronzeCup.getLevel(), bronzeCup.getColor(), "_def"));
                cup3TextTime.setText(Gamification.convertSecondsToTimeString(formulas.get(0).getTimeLimit()[0]));
            }
        }

        return sectionContentView;
    }

    /**
     * Moves one id forward but never past the big golden cup, so an id at the cap maps to itself.
     * Near the top, two cup rows can therefore show the same level.
     */
    private int getNextLevelId(int currentId) {
        return currentId < TrainingLevel.BIG_GOLDEN_CUP.getId() ? currentId + 1 : currentId;
    }

    /**
     * Scrolling waits for the next layout pass because view positions are not known before layout.
     * The listener removes itself on its first call, so the scroll runs once.
     * removeGlobalOnLayoutListener is the older API name for the same removal. The scroll jumps to
     * the top first and then glides to the top of the title's grandparent, which must be a
     * LinearLayout.
     */
    private void focusOnView(final View v) {
        scroller.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                scroller.scrollTo(0, 0);
                scroller.smoothScrollTo(0, ((LinearLayout) (v.getParent().getParent())).getTop());
            }
        });
    }

    /**
     * Hides the superclass's button row, so the check-mark floating button is the only action. It
     * then builds the sections for the current mode.
     */
    @SuppressLint("SetTextI18n")
    private void configureUI (LayoutInflater inflater) {
        ((LinearLayout) rootView.findViewById(R.id.buttonsLayout)).setVisibility(View.GONE);

        IconicsDrawable goIcon = new IconicsDrawable(getContext(), CommunityMaterial.Icon.cmd_check);
        IconUtils.setStandardIconAttributes(goIcon);

        nextToTrainingFab = (FloatingActionButton) rootView.findViewById(R.id.nextToTrainingFab);
        nextToTrainingFab.setImageDrawable(goIcon);

        scroller = (ScrollView) rootView.findViewById(R.id.scroller);

        switch (contentMode) {
            case QUALITY:
                // inflate layouts
                for (int i = 0; i <= TrainingLevel.getLevelsQuantity(); i++) {
                    childLayouts.add(inflater.inflate(R.layout.training_include, null));
                    setImageOnSectionTitle(i);
                    setTextOnSectionTitle(i);
                }

                // The last section keeps its title and image, but its content area is hidden.
                childLayouts.get(TrainingLevel.getLevelsQuantity()).findViewById(R.id.includedContent).setVisibility(View.GONE);

                // At the maximum theory level no instructions are added. The button reopens
                // practice with the theory-passed flag set to true.
                if (theoryLevel.isMaximumLevel()) {
                    nextToTrainingFab.setOnClickListener(view -> {
                        if (mainActivity == null) {
                            return;
                        }
                        // repeat theory back info
                        mainActivity.getPracticeFragment().setTheoryPassed(true);
                        mainActivity.openPractice(ContentMode.QUALITY, content.getId(), nextTheoryLevel.getFormulaId());
                    });
                } else {
                    // add content
                    addContentToSection(theoryLevel.getId(), configureSectionContentModeQuality(inflater, R.string.infoExamInstructions));
                    // Below the maximum, the exam instructions go into the current level's
                    // section, and the button starts practice with the flag set to false.
                    nextToTrainingFab.setOnClickListener(view -> {
                        if (mainActivity == null) {
                            return;
                        }
                        // next button - start exam
                        mainActivity.getPracticeFragment().setTheoryPassed(false);
                        mainActivity.openPractice(ContentMode.QUALITY, content.getId(), nextTheoryLevel.getFormulaId());
                    });
                }
                break;
            case SPEED:
                // The content's formulas must be loaded from the database before getFormulaLevel
                // of the next level can index into them.
                List<Formula> formulas = new ArrayList<>(1);
                content.setFormulas(mainActivity.getDb().getContentFormulas(content.getId()));
                formulas.add(content.getFormulas().get(nextTrainingLevel.getFormulaLevel()));

                // inflate layouts
                for (int i = 0; i <= TrainingLevel.getLevelsQuantity(); i++) {
                    childLayouts.add(inflater.inflate(R.layout.training_include, null));
                    setImageOnSectionTitle(i);
                    setTextOnSectionTitle(i);
                }

                if (trainingLevel.getLevel() != TrainingLevel.BIG_GOLDEN_CUP.getLevel()) {
                    // hide the last section's content unless the top level is reached
                    childLayouts.get(TrainingLevel.getLevelsQuantity()).findViewById(R.id.includedContent).setVisibility(View.GONE);
                }

                // add content
                addContentToSection(trainingLevel.getLevel(),
                        configureSectionContentModeSpeed(inflater, formulas));

                // The button starts SPEED practice with the next level's formula level, not the
                // current one.
                nextToTrainingFab.setOnClickListener(view -> {
                    if (mainActivity == null) {
                        return;
                    }
                    // next button - start training with limited time
                    mainActivity.openPractice(ContentMode.SPEED, content.getId(), nextTrainingLevel.getFormulaLevel());
                });
                break;
            // RESULT builds a single section and sets its title and image directly, because both
            // section helpers return -1 in this mode.
            case RESULT:
                // add one section only - brain storm mode
                childLayouts.add(inflater.inflate(R.layout.training_include, null));
                addContentToSection(0, configureSectionContentModeResult(inflater,
                        getResources().getString(R.string.brainStormInstructions) + ". \n\n" +
                                getResources().getString(R.string.rightAnswersMoreTime) + ".")
                );
                // change title
                ((TextView) childLayouts.get(0).findViewById(R.id.includedTitle)).setText(R.string.brainStormGoButton);
                childLayouts.get(0).findViewById(R.id.includedIdImage).setBackgroundResource(R.drawable.user);
                nextToTrainingFab.setOnClickListener(view -> {
                    if (mainActivity == null) {
                        return;
                    }
                    // If no content ids have been chosen, a toast is shown and the user is sent to
                    // the result-training screen instead of starting practice.
                    if (contentIds == null || contentIds.size() == 0) {
                        Toast.makeText(mainActivity, getString(R.string.chooseMethods), Toast.LENGTH_LONG).show();
                        mainActivity.showFragment(FragmentId.RESULT_TRAINING.getId());
                    } else {
                        mainActivity.openPractice(ContentMode.RESULT, contentIds);
                    }
                });
                break;
        }
    }

    /**
     * Copies the levels first, because configureUI and the visibility overrides read these fields.
     * It also empties and detaches the old container so stale sections are not left attached when
     * the view is built again.
     */
    @Override
    protected void init() {
        super.init();

        if (ContentMode.RESULT != contentMode && content != null) {
            theoryLevel = content.getTheoryLevel();
            nextTheoryLevel = content.getNextTheoryLevel();
            trainingLevel = content.getTrainingLevel();
            nextTrainingLevel = content.getNextTrainingLevel();
        }

        childLayouts.clear();

        // clean up for reusing of fragment
        if (contentToInclude != null) {
            contentToInclude.removeAllViews();
            if (contentToInclude.getParent() != null) {
                ((ViewGroup)contentToInclude.getParent()).removeView(contentToInclude);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    @Override
    public String getBackButtonTitle() {
        return getResources().getString(R.string.repeatTheoryButton);
    }

    @Override
    public String getGoButtonTitle() {
        return getResources().getString(R.string.startTrainingButton);
    }

    /**
     * Fixed icon size of 300 dp for this screen.
     */
    @Override
    public int getIconSizeInDp() {
        return 300;
    }

    /**
     * Because && binds tighter than ||, SPEED returns null either when the level is zero and the
     * next level is not eligible, or when the level is the maximum. RESULT always returns null.
     * QUALITY below the maximum turns the icon half a turn around its centre, from -180 to 0
     * degrees, over 500 ms.
     */
    @Override
    public Animation getMainIconAnimation() {
        if (ContentMode.SPEED == contentMode &&
                (trainingLevel.isZeroLevel() && !TrainingLevel.eligibleForNextTrainingLevel(theoryLevel, nextTrainingLevel) || trainingLevel.isMaximumLevel())
                ) {
            return null;
        }

        if (ContentMode.RESULT == contentMode) {
            return null;
        }

        if (ContentMode.QUALITY == contentMode) {
            if (theoryLevel.isMaximumLevel()) {
                return null;
            }
            // rotation animation
            RotateAnimation rotate = new RotateAnimation(-180f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(500);

            return rotate;
        }

        return null;
    }

    @Override
    public String getScreenName() {
        // no need to track
        return null;
    }

    /**
     * The superclass may return null, and then nothing is configured. configureUI must run before
     * the loop below so that childLayouts is filled. contentToInclude is stored afterwards so the
     * next init can detach it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            return null;
        }

        configureUI(inflater);

        contentToInclude = (LinearLayout) rootView.findViewById(R.id.contentToInclude);
        for (int i = 0; i < childLayouts.size(); i++) {
            contentToInclude.addView(childLayouts.get(i));
        }

        // only active section should be highlighted
        TextView sectionTitle;
        switch (contentMode) {
            case QUALITY:
                // QUALITY picks the active section by theory level id, while SPEED below picks it
                // by training level, and the marker is the CardView holding that section's image.
                sectionTitle = (TextView) childLayouts.get(theoryLevel.getId()).findViewById(R.id.includedTitle);
                sectionTitle.setText(theoryLevel.isMaximumLevel() ?
                        getResources().getString(R.string.examMaximumDegree, getResources().getString(theoryLevel.getTitleId())) :
                        getResources().getString(R.string.сurrentDegree, getResources().getString(theoryLevel.getTitleId())));
                CardView marker = ((CardView) childLayouts.get(theoryLevel.getId()).findViewById(R.id.includedIdImage).getParent());
                marker.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.sectionSelected));
                focusOnView(sectionTitle);
                break;
            case SPEED:
                sectionTitle = (TextView) childLayouts.get(trainingLevel.getLevel()).findViewById(R.id.includedTitle);
                // A training id of 0 keeps the default title and image. Other ids show the won
                // cup, or the maximum message, along with that cup's coloured image.
                if (trainingLevel.getId() != 0) {
                    sectionTitle.setText(trainingLevel.isMaximumLevel() ?
                            getResources().getString(R.string.maximumTrainingLevelReached) :
                            getResources().getString(R.string.wonCup, getResources().getString(trainingLevel.getArtifactName()))
                    );
                    ((ImageView)childLayouts.get(trainingLevel.getLevel()).findViewById(R.id.includedIdImage))
                            .setBackgroundResource(getImageForCup(trainingLevel.getLevel(), trainingLevel.getColor(), null));
                }
                focusOnView(sectionTitle);
                marker = ((CardView) childLayouts.get(trainingLevel.getLevel()).findViewById(R.id.includedIdImage).getParent());
                marker.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.sectionSelected));
                break;
        }

        return rootView;
    }

    /**
     * Falls back to an empty title if contentMode matches none of the three modes.
     */
    @Override
    public String getToolbarTitle() {
        switch (contentMode) {
            case QUALITY:
                return getString(FragmentId.QUALITY_TRAINING.getTitleId());
            case SPEED:
                return getString(FragmentId.SPEED_TRAINING.getTitleId());
            case RESULT:
                return getString(FragmentId.RESULT_TRAINING.getTitleId());
        }

        return "";
    }

    /**
     * True in every mode except SPEED. In SPEED it is true under the same condition that makes
     * getMainIconAnimation return null.
     */
    @Override
    public boolean showMainIconSection() {
        return !(ContentMode.SPEED == contentMode) || (trainingLevel.isZeroLevel() &&
                !TrainingLevel.eligibleForNextTrainingLevel(theoryLevel, nextTrainingLevel) || trainingLevel.isMaximumLevel());
    }

    /**
     * In SPEED the small section is hidden only when the level is zero and the next level is not
     * eligible. This is the reverse of the first case that shows the main icon section.
     */
    @Override
    public boolean showSmallSection() {
        return ContentMode.SPEED != contentMode ||
                TrainingLevel.eligibleForNextTrainingLevel(theoryLevel, nextTrainingLevel) ||
                !trainingLevel.isZeroLevel();
    }

    /**
     * True unless the current level of the active mode is the maximum; RESULT and any other mode
     * always return true.
     */
    @Override
    public boolean smallSectionInInfoMode() {
        if (ContentMode.SPEED == contentMode) {
            return !trainingLevel.isMaximumLevel();
        }
        if (ContentMode.QUALITY == contentMode) {
            return !theoryLevel.isMaximumLevel();
        }
        return true;
    }
}
