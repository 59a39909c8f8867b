/*
 * Results screen shown after a mistakes training round, built on the shared results layout of its
 * base class. The overridden flags choose which sections appear, and one threshold, at most 3
 * wrong answers, decides both the end audio and the pass or fail images. init starts a star
 * synchronization task, and onCreateView relabels the inherited buttons. The go button repeats the
 * training when the database reports enough mistakes and otherwise opens the training type choice;
 * the back button leads to learning. mainActivity is held only between onAttach and onDetach.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.task.SynchronizeStarsTask;
import com.brarilor.mobile.mindmathtricks.util.CommonUtils;
import com.brarilor.mobile.mindmathtricks.util.FragmentId;

public class MistakesTrainingResultFragment extends ResultsScreenAbstractFragment {

    private static final String SCREEN_NAME = "Mistake Training - Results";
    /**
     * Set in onAttach only when the host is a MainActivity, and cleared in onDetach; init skips
     * the sync while it is null.
     */
    private MainActivity mainActivity;

    @Override
    public boolean showResultsSection() {
        return true;
    }

    @Override
    protected void init() {
        super.init();
        if (mainActivity == null) {
            return;
        }

        // The star synchronization is started through CommonUtils.executeAsyncTask with an empty
        // argument array, after the base init has run.
        CommonUtils.executeAsyncTask(new SynchronizeStarsTask(mainActivity), new Void[0]);
    }

    @Override
    public boolean showSmallSection() {
        return false;
    }

    @Override
    public boolean smallSectionInInfoMode() {
        return false;
    }

    @Override
    public Boolean getEndAudio() {
        // Gives true for 0 to 3 wrong answers and false from 4 up, the same split used for the
        // images in onCreateView.
        return (numberOfWrongAnswers <= 3);
    }

    @Override
    public boolean showMainIconSection() {
        return true;
    }

    @Override
    public int getIconSizeInDp() {
        return 300;
    }

    @Override
    public Animation getMainIconAnimation() {
        // Creates a new animation on each call. It grows the icon from zero to full size around
        // its centre over one second at even speed.
        ScaleAnimation resultImageAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        resultImageAnim.setInterpolator(new LinearInterpolator());
        resultImageAnim.setDuration(1000);
        return resultImageAnim;
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A null view from the base class means there is nothing to configure, so the rest is
        // skipped.
        if (view == null) {
            return null;
        }

        initUi(inflater, view);

        // Hides the next, trophy and share parts of the shared layout and keeps only the star
        // image.
        viewNext.setVisibility(View.GONE);
        trophyResult.setVisibility(View.GONE);
        sharePanel.setVisibility(View.GONE);
        starResult.setVisibility(View.VISIBLE);

        // With 3 mistakes the done images are used; with 4 the failed ones are.
        if (numberOfWrongAnswers <= 3) {
            starResult.setBackgroundResource(R.drawable.mistakes_done);
            resultContentBg.setBackgroundResource(R.drawable.level_done_bg);
        } else {
            starResult.setBackgroundResource(R.drawable.mistakes_not_done);
            resultContentBg.setBackgroundResource(R.drawable.level_failed_bg);
        }
        viewCurrent.findViewById(R.id.includedIdImage).setBackgroundResource(R.drawable.user);

        titleCurrent.setText(getResources().getString(R.string.trainMoreToImproveResults));

        // The big ad request is skipped when the screen is rebuilt from saved state, so restoring
        // does not ask for another one.
        if (!fromSavedState) {
            mainActivity.setShowBigAd(true);
        }

        // The label and target of the go button depend on whether the database holds enough
        // mistakes for another round.
        if (mainActivity.getDb().isEnoughMistakes()) {
            goButton.setText(getResources().getString(R.string.repeatTrainingButton));
            goButton.setOnClickListener(v -> mainActivity.openMistakesTraining());
        } else {
            goButton.setText(getResources().getString(R.string.dr_menu_title_training));
            goButton.setOnClickListener(v -> mainActivity.showFragment(FragmentId.CHOOSE_TRAINING_TYPE.getId()));
        }

        backButton.setText(getResources().getString(R.string.dr_menu_title_learning));
        backButton.setOnClickListener(v -> mainActivity.showFragment(FragmentId.LEARNING.getId()));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void restoreState(@Nullable Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Any other host leaves mainActivity null.
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }
}
