/*
 * Builds the results screen shown after a quality-training exam, choosing titles, images, buttons
 * and click targets from the two flags failedExam and theoryPassed. The flags come from the
 * setters or from a saved Bundle through restoreState. init reads the current and next theory
 * levels from content and starts background tasks. onCreateView and smallSectionInInfoMode read
 * theoryLevel, which only init sets, so init must run first. Most methods call through
 * mainActivity, which onAttach sets and onDetach clears.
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
import android.widget.ImageView;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.dao.Statistics;
import com.brarilor.mobile.mindmathtricks.task.StatisticsUpdateTask;
import com.brarilor.mobile.mindmathtricks.task.SynchronizeAchievementsTask;
import com.brarilor.mobile.mindmathtricks.task.SynchronizeStarsTask;
import com.brarilor.mobile.mindmathtricks.util.CommonUtils;
import com.brarilor.mobile.mindmathtricks.util.ContentMode;
import com.brarilor.mobile.mindmathtricks.util.FragmentId;
import com.brarilor.mobile.mindmathtricks.util.Gamification;
import com.brarilor.mobile.mindmathtricks.util.TheoryLevel;

public class QualityTrainingResultFragment extends ResultsScreenAbstractFragment {

    /**
     * Bundle keys for the two flags, written in onSaveInstanceState and read back in restoreState.
     */
    private static final String FAILED_EXAM = "failedExam";
    private static final String THEORY_PASSED = "theoryPassed";
    private static final String SCREEN_NAME = "Quality Training - Results";

    /**
     * failedExam picks the sad layout with retry buttons over the success layout. theoryPassed
     * changes the titles and buttons in both layouts and skips the statistics and achievement
     * tasks in init.
     */
    private boolean failedExam;
    private boolean theoryPassed;
    private MainActivity mainActivity;
    private TheoryLevel nextTheoryLevel;
    private TheoryLevel theoryLevel;

    /**
     * End audio is requested only when the exam was not failed.
     */
    @Override
    public Boolean getEndAudio() {
        return !failedExam;
    }

    @Override
    public int getIconSizeInDp() {
        return 300;
    }

    @Override
    public Animation getMainIconAnimation() {
        // Grows the icon from zero to full size around its centre, at constant speed over 1000 ms.
        Animation anim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(1000);
        return anim;
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    @Override
    protected String getSharedResult() {
        // Fills the share template with the gender ending, the content title and the current level
        // title. It needs mainActivity attached and theoryLevel set by init.
        return getString(R.string.shareResultsQualityTraining,
                getString(Gamification.getGenderEnding(mainActivity.getUserGender())),
                mainActivity.getDb().getContentFullTitle(content),
                getResources().getString(theoryLevel.getTitleId()));
    }

    @Override
    protected void init() {
        super.init();

        // Star sync starts on every init, whatever the flags.
        CommonUtils.executeAsyncTask(new SynchronizeStarsTask(mainActivity));

        theoryLevel = content.getTheoryLevel();
        nextTheoryLevel = content.getNextTheoryLevel();

        // Achievement sync runs only for a plain pass (neither flag set) at the maximum level
        // while the Google API client is connected. It sends the stored red cap count plus one and
        // is skipped when no statistics row exists.
        if (!failedExam && !theoryPassed && theoryLevel.isMaximumLevel() && mainActivity.isGoogleAPIClientConnected()) {
            Statistics statistics = mainActivity.getDb().getUserStatistics();
            if (statistics != null) {
                CommonUtils.executeAsyncTask(new SynchronizeAchievementsTask(mainActivity, true, statistics.getRedGraduateCap() + 1));
            }
        }
        if (!failedExam && !theoryPassed) {
            // For a plain pass, the statistics update runs against the column named by the current
            // level.
            CommonUtils.executeAsyncTask(new StatisticsUpdateTask(mainActivity.getDb()), content.getTheoryLevel().getDbColumnName(), null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the host is not MainActivity, mainActivity stays null and later calls through it
        // would throw a NullPointerException.
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A null root from the base class means there is nothing to fill, so the method returns
        // early.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            return null;
        }

        initUi(inflater, rootView);

        ((ImageView) viewCurrent.findViewById(R.id.includedIdImage))
                .setBackgroundResource(TheoryLevel.STUDENT == theoryLevel ?
                        R.drawable.user : getImageForHat(theoryLevel.getId(), null));
        // The current image shows the user picture at STUDENT level and a hat otherwise. The next
        // image always shows the hat of nextTheoryLevel.
        viewNext.findViewById(R.id.includedIdImage).setBackgroundResource(getImageForHat(nextTheoryLevel.getId(), null));

        // The big ad is requested only on a fresh creation after a passed exam, not when
        // rebuilding from saved state.
        if (!fromSavedState && !failedExam) {
            mainActivity.setShowBigAd(true);
        }

        if (failedExam) {
            sharePanel.setVisibility(View.GONE);
            // Copies the height into the width so the sad trophy is square.
            trophyResult.getLayoutParams().width = trophyResult.getLayoutParams().height;
            trophyResult.setBackgroundResource(R.drawable.sad);
            resultContentBg.setBackgroundResource(R.drawable.level_failed_bg);
            // On a failed exam with theoryPassed, the title names the next level, the next panel
            // is hidden and the button offers a repeat. Without theoryPassed, the next panel
            // invites another attempt.
            if (theoryPassed) {
                titleCurrent.setText(getResources().getString(R.string.examMaximumDegree,
                        getResources().getString(nextTheoryLevel.getTitleId())));
                viewNext.setVisibility(View.GONE);
                goButton.setText(getResources().getString(R.string.repeatTrainingButton));
            } else {
                titleCurrent.setText(getResources().getString(R.string.examFailed,
                        getResources().getString(nextTheoryLevel.getTitleId())));
                titleNext.setText(getResources().getString(R.string.examFailedOneMoreTime));
                goButton.setText(getResources().getString(R.string.startTrainingButton));
            }
            // Both failure branches retry quality practice with the formula of the next level.
            goButton.setOnClickListener(v -> mainActivity.openPractice(ContentMode.QUALITY, content.getId(), nextTheoryLevel.getFormulaId()));

            backButton.setText(getResources().getString(R.string.repeatTheoryButton));
            // Back reopens the theory of this content, passing 0.
            backButton.setOnClickListener(v -> mainActivity.openTheory(content.getId(), 0));
        } else {
            resultContentBg.setBackgroundResource(R.drawable.level_done_bg);
            trophyResult.setBackgroundResource(getImageForHat(theoryLevel.getId(), "_def"));

            if (!mainActivity.isCanUseGooglePlayServices()) {
                shareResultsGoogleButton.setVisibility(View.GONE);
            }

            // The share text is built again on each click, not cached, so it is read while
            // mainActivity is attached.
            if (getSharedResult() != null) {
                shareResultsGoogleButton.setOnClickListener(v -> CommonUtils.shareResultsViaGoogle(mainActivity, getSharedResult(), getScreenName()));
                shareResultsButton.setOnClickListener(v -> CommonUtils.shareResultsViaOtherApps(mainActivity, getSharedResult(), getScreenName()));
            } else {
                sharePanel.setVisibility(View.GONE);
            }

            // A pass with theoryPassed names the current level as the maximum degree, hides the
            // next panel, and offers speed training or learning a new method.
            if (theoryPassed) {
                titleCurrent.setText(getResources().getString(R.string.examMaximumDegree,
                        getResources().getString(theoryLevel.getTitleId())));
                viewNext.setVisibility(View.GONE);
                goButton.setText(getResources().getString(R.string.trainOnSpeedButton));
                goButton.setOnClickListener(v -> mainActivity.openQuestion(ContentMode.SPEED, content));

                backButton.setText(getResources().getString(R.string.learnNewMethodButton));
                backButton.setOnClickListener(v -> mainActivity.showFragment(FragmentId.LEARNING.getId()));
            } else {
                // A plain pass announces success and the new degree. The next step then depends on
                // whether the current level is the top one.
                titleCurrent.setText(getResources().getString(R.string.examSuccessful));
                titleCurrent.append(". ");
                titleCurrent.append(getResources().getString(R.string.examNewDegree,
                        getResources().getString(theoryLevel.getTitleId())));
                // Below the top level, the go button starts quality practice at the next level's
                // formula and the back button switches to speed training.
                if (!theoryLevel.isMaximumLevel()) {
                    titleNext.setText(getResources().getString(R.string.questionToPassExam,
                            getResources().getString(nextTheoryLevel.getTitleId())));
                    goButton.setText(getResources().getString(R.string.startTrainingButton));
                    goButton.setOnClickListener(v -> mainActivity.openPractice(ContentMode.QUALITY, content.getId(), nextTheoryLevel.getFormulaId()));

                    backButton.setText(getResources().getString(R.string.trainOnSpeedButton));
                    backButton.setOnClickListener(v -> mainActivity.openQuestion(ContentMode.SPEED, content));
                } else {
                    // At the top level, the title also says the course is complete, the next panel
                    // is hidden, and the buttons match the theoryPassed case.
                    titleCurrent.append(". ");
                    titleCurrent.append(getResources().getString(R.string.examCompleteCourse));
                    viewNext.setVisibility(View.GONE);
                    goButton.setText(getResources().getString(R.string.trainOnSpeedButton));
                    goButton.setOnClickListener(v -> mainActivity.openQuestion(ContentMode.SPEED, content));

                    backButton.setText(getResources().getString(R.string.learnNewMethodButton));
                    backButton.setOnClickListener(v -> mainActivity.showFragment(FragmentId.LEARNING.getId()));
                }
            }
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, any button or share lambda still firing would meet a null mainActivity.
        mainActivity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FAILED_EXAM, failedExam);
        outState.putBoolean(THEORY_PASSED, theoryPassed);
    }

    @Override
    public void restoreState(@Nullable Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // A null Bundle keeps whatever the setters stored.
        if (savedInstanceState != null) {
            failedExam = savedInstanceState.getBoolean(FAILED_EXAM);
            theoryPassed = savedInstanceState.getBoolean(THEORY_PASSED);
        }
    }

    /**
     * The setters must be called before the view is built, since onCreateView reads both flags
     * once to choose the layout.
     */
    public void setFailedExam(boolean failedExam) {
        this.failedExam = failedExam;
    }

    public void setTheoryPassed(boolean theoryPassed) {
        this.theoryPassed = theoryPassed;
    }

    @Override
    public boolean showMainIconSection() {
        return true;
    }

    @Override
    public boolean showResultsSection() {
        return true;
    }

    @Override
    public boolean smallSectionInInfoMode() {
        // Reads theoryLevel, so calling this before init throws a NullPointerException.
        return theoryLevel.isMaximumLevel();
    }
}
