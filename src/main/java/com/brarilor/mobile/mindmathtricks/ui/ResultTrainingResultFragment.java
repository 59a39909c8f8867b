/*
 * Shows the end-of-session results for three training modes, compares the stars just earned with
 * the user's stored best for that mode, and stores the new score when it is higher. configure
 * supplies the results and raw stars and clears the saved flag; init reads the stored best, scales
 * the stars by accuracy for endurance and complexity, and queues the database and leaderboard
 * updates once. onCreateView then builds the message, share actions and next-step buttons from how
 * starsCount compares with currentStars. Saved state carries both counts and marks the score as
 * already stored, so a recreated screen does not store it again.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.dao.TaskResult;
import com.brarilor.mobile.mindmathtricks.task.StatisticsUpdateTask;
import com.brarilor.mobile.mindmathtricks.task.SynchronizeStarsTask;
import com.brarilor.mobile.mindmathtricks.util.CommonUtils;
import com.brarilor.mobile.mindmathtricks.util.ContentMode;
import com.brarilor.mobile.mindmathtricks.util.FragmentId;
import com.brarilor.mobile.mindmathtricks.util.Gamification;

import java.util.List;

public class ResultTrainingResultFragment extends ResultsScreenAbstractFragment {

    /**
     * Bundle keys for the two star counts, written in onSaveInstanceState and read back in
     * restoreState.
     */
    private static final String STARS_COUNT = "STARS_COUNT";
    private static final String STARS_CURRENT = "CURRENT";
    private static final String SCREEN_RESULT_NAME = "Result Training - Results";
    private static final String SCREEN_ENDURANCE_NAME = "Endurance Training - Results";
    private static final String SCREEN_COMPLEXITY_NAME = "Complexity Training - Results";
    private MainActivity mainActivity;
    /**
     * Limits the score update in init to once per configure call; restoreState sets it to true.
     */
    private boolean alreadySaved;
    /**
     * Stars earned in this session; for endurance and complexity init replaces it with the
     * accuracy-scaled value.
     */
    private int starsCount;
    /**
     * Stored best for the current mode, read from user statistics in init; it stays 0 until then
     * unless restored.
     */
    private int currentStars;

    @Override
    public int getIconSizeInDp() {
        return 300;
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
    public boolean showSmallSection() {
        return true;
    }

    @Override
    public boolean smallSectionInInfoMode() {
        return true;
    }

    /**
     * Resets alreadySaved, so calling this again on the same instance lets init store a score
     * again.
     */
    public void configure(List<TaskResult> results, int starsCount) {
        this.alreadySaved = false;
        this.starsCount = starsCount;
        setTaskResults(results);
    }

    @Override
    public String getScreenName() {
        if (ContentMode.RESULT == contentMode) {
            return SCREEN_RESULT_NAME;
        } else if (ContentMode.ENDURANCE == contentMode) {
            return SCREEN_ENDURANCE_NAME;
        } else if (ContentMode.COMPLEXITY == contentMode) {
            return SCREEN_COMPLEXITY_NAME;
        }
        return "none";
    }

    @Override
    public Boolean getEndAudio() {
        // True when this session matched or beat the stored best, for example 5 stars against a
        // best of 5.
        return this.starsCount >= this.currentStars;
    }

    @Override
    protected String getSharedResult() {
        // The result-mode text also gives the fixed session length in seconds; any other mode gets
        // null, and onCreateView then attaches no share listeners.
        if (ContentMode.RESULT == contentMode) {
            return getString(R.string.shareResultsResultTraining,
                    getString(Gamification.getGenderEnding(mainActivity.getUserGender())),
                    starsCount,
                    getResources().getString(Gamification.getStarsEnding(starsCount)),
                    Gamification.BRAIN_STORM_TIME_IN_MILLIS / 1000,
                    getResources().getString(Gamification.getSecondsEnding(Gamification.BRAIN_STORM_TIME_IN_MILLIS / 1000)));
        } else if (ContentMode.COMPLEXITY == contentMode || ContentMode.ENDURANCE == contentMode) {
            return getString(R.string.shareResultsEnduranceTraining,
                    getString(Gamification.getGenderEnding(mainActivity.getUserGender())),
                    starsCount,
                    getResources().getString(Gamification.getStarsEnding(starsCount)));
        }
        return null;
    }

    @Override
    protected void init() {
        super.init();
        // Without an attached activity there is no database to read, so nothing is compared or
        // saved.
        if (mainActivity == null) {
            return;
        }
        // synchronize stars
        CommonUtils.executeAsyncTask(new SynchronizeStarsTask(mainActivity));
        if (ContentMode.RESULT == contentMode) {
            currentStars = mainActivity.getDb().getUserStatistics().getBrainStormStars();
        } else if (ContentMode.ENDURANCE == contentMode) {
            currentStars = mainActivity.getDb().getUserStatistics().getEnduranceStars();
        } else if (ContentMode.COMPLEXITY == contentMode) {
            currentStars = mainActivity.getDb().getUserStatistics().getComplexityStars();
        }

        // correction number of stars for endurance and complexity
        if (ContentMode.ENDURANCE == contentMode || ContentMode.COMPLEXITY == contentMode) {
            // Scales the stars by the share of right answers: 10 stars with 7 right and 3 wrong
            // gives 10 × 0.7 = 7. With no answers at all the ratio is 0/0, which is NaN, and
            // Math.round returns 0.
            float correction = (float) numberOfRightAnswers / ((float) numberOfRightAnswers + (float) numberOfWrongAnswers);
            starsCount = Math.round(starsCount * correction);
        }


        if (!alreadySaved) {
            // Set before the write, so a second init call on this instance skips it.
            alreadySaved = true;
            // save new result in DB
            if (starsCount > currentStars) {
                // Only a strict improvement is written. The key string passed to
                // StatisticsUpdateTask selects the statistic for each mode, and complexity has no
                // leaderboard submission here.
                if (ContentMode.RESULT == contentMode) {
                    CommonUtils.executeAsyncTask(new StatisticsUpdateTask(mainActivity.getDb()), "bsstars", Integer.toString(starsCount));
                    mainActivity.updateLeaderboard(R.string.leaderboard_brainstorm_score, starsCount);
                } else if (ContentMode.ENDURANCE == contentMode) {
                    CommonUtils.executeAsyncTask(new StatisticsUpdateTask(mainActivity.getDb()), "enstars", Integer.toString(starsCount));
                    mainActivity.updateLeaderboard(R.string.leaderboard_endurance_score, starsCount);
                } else if (ContentMode.COMPLEXITY == contentMode) {
                    CommonUtils.executeAsyncTask(new StatisticsUpdateTask(mainActivity.getDb()), "comstars", Integer.toString(starsCount));
                }
            }
        }
    }

    @Override
    public Animation getMainIconAnimation() {
        // Grows the icon from nothing to full size around its centre, linearly over one second.
        Animation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000);
        return animation;
    }

    public boolean isMTComplexity() {
        // A single id of -1 selects the multiplication-table routing in onCreateView instead of
        // the general complexity screens.
        return contentIds != null
                && contentIds.size() == 1
                && contentIds.get(0) == -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v == null) {
            return null;
        }
        initUi(inflater, v);
        viewNext.setVisibility(View.GONE);
        trophyResult.setVisibility(View.GONE);
        starResult.setVisibility(View.VISIBLE);
        starResult.setBackgroundResource(R.drawable.star_big);
        resultContentBg.setBackgroundResource(R.drawable.level_done_bg);
        TextView currentStarsTW = (TextView) v.findViewById(R.id.currentStarsTW);
        currentStarsTW.setVisibility(View.VISIBLE);
        currentStarsTW.setText(Integer.toString(starsCount));
        currentStarsTW.setTypeface(currentStarsTW.getTypeface(), Typeface.BOLD);
        viewCurrent.findViewById(R.id.includedIdImage).setBackgroundResource(R.drawable.user);

        // Requests the large ad only for a newly built result, not when the screen is rebuilt from
        // saved state.
        if (!fromSavedState) {
            this.mainActivity.setShowBigAd(true);
        }

        //Show result
        if (starsCount > currentStars) {
            // Better result: if there was an earlier best, the message quotes it; if the best was
            // still 0, it quotes the new count instead.
            if (currentStars != 0) {
                titleCurrent.setText(getResources().getString(
                        R.string.earnedStarsBetterResults,
                        currentStars,
                        getResources().getString(Gamification.getStarsEnding(currentStars))));
            } else {
                titleCurrent.setText(getResources().getString(
                        R.string.earnedStarsInBrainstorm,
                        starsCount,
                        getResources().getString(Gamification.getStarsEnding(starsCount))));
            }

            // Share actions are attached only for a better result, and getSharedResult runs again
            // at tap time to build the text.
            if (getSharedResult() != null) {
                shareResultsGoogleButton.setOnClickListener(v1 -> CommonUtils.shareResultsViaGoogle(mainActivity, getSharedResult(), getScreenName()));
                shareResultsButton.setOnClickListener(v12 -> CommonUtils.shareResultsViaOtherApps(mainActivity, getSharedResult(), getScreenName()));
            }
        } else {
            // Equal counts of 0 mean nothing was earned, so sharing is hidden; an equal nonzero
            // count leaves the share panel visible.
            if (starsCount == currentStars) {
                if (currentStars != 0) {
                    titleCurrent.setText(getResources().getString(R.string.earnedStarsAreTheSame)
                            .concat(". ")
                            .concat(getResources().getString(R.string.trainMoreToImproveResults)));
                } else {
                    sharePanel.setVisibility(View.GONE);
                    titleCurrent.setText(getResources().getString(R.string.trainMoreToImproveResults));
                }

            } else {
                // Worse than the stored best: sharing is hidden and the message quotes the best to
                // beat.
                sharePanel.setVisibility(View.GONE);
                titleCurrent.setText(getResources().getString(
                        R.string.earnedStarsWorseResults,
                        currentStars,
                        getResources().getString(Gamification.getStarsEnding(currentStars)))
                        .concat(". ")
                        .concat(getResources().getString(R.string.trainMoreToImproveResults)));
            }
        }

        // Show buttons
        if (ContentMode.RESULT == contentMode) {
            // In each mode the go button repeats the current training and the back button leads to
            // another one: result leads to endurance, endurance to complexity, and complexity to
            // result, or to the multiplication table when the id is -1.
            backButton.setText(getResources().getString(R.string.trainOnEnduranceButton));
            backButton.setOnClickListener(v13 -> mainActivity.openEnduranceConfiguration(contentIds));
            goButton.setText(getResources().getString(R.string.repeatTrainingButton));
            goButton.setOnClickListener(v14 -> mainActivity.openQuestion(contentIds));
        } else if (ContentMode.ENDURANCE == contentMode) {
            backButton.setText(getResources().getString(R.string.complexityTrainingTitle));
            backButton.setOnClickListener(v13 -> mainActivity.showFragment(FragmentId.COMPLEXITY_TRAINING.getId()));
            goButton.setText(getResources().getString(R.string.repeatTrainingButton));
            goButton.setOnClickListener(v14 -> mainActivity.openEnduranceConfiguration(contentIds));
        } else if (ContentMode.COMPLEXITY == contentMode) {
            if (isMTComplexity()) {
                backButton.setText(getResources().getString(R.string.dr_menu_multiplication_table));
                backButton.setOnClickListener(v13 -> mainActivity.showFragment(FragmentId.MULTIPLICATION_TABLE.getId()));
                goButton.setText(getResources().getString(R.string.repeatTrainingButton));
                goButton.setOnClickListener(v14 -> mainActivity.showFragment(FragmentId.MT_COMPLEXITY_TRAINING.getId()));
            } else {
                backButton.setText(getResources().getString(R.string.trainOnResultButton));
                backButton.setOnClickListener(v13 -> mainActivity.openQuestion(contentIds));
                goButton.setText(getResources().getString(R.string.repeatTrainingButton));
                goButton.setOnClickListener(v14 -> mainActivity.showFragment(FragmentId.COMPLEXITY_TRAINING.getId()));
            }
        }
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            this.mainActivity = (MainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mainActivity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the session stars after scaling together with the best they were compared against.
        outState.putInt(STARS_COUNT, starsCount);
        outState.putInt(STARS_CURRENT, currentStars);
    }

    @Override
    public void restoreState(@Nullable Bundle state) {
        super.restoreState(state);
        if (state == null) {
            return;
        }
        // A restored screen is marked as saved so that init does not write the score a second
        // time; with a null bundle the fields keep their current values.
        this.alreadySaved = true;
        this.starsCount = state.getInt(STARS_COUNT);
        this.currentStars = state.getInt(STARS_CURRENT);
    }
}
