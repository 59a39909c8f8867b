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
import android.widget.TextView;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.dao.Formula;
import com.brarilor.mobile.mindmathtricks.dao.Statistics;
import com.brarilor.mobile.mindmathtricks.task.StatisticsUpdateTask;
import com.brarilor.mobile.mindmathtricks.task.SynchronizeAchievementsTask;
import com.brarilor.mobile.mindmathtricks.task.SynchronizeStarsTask;
import com.brarilor.mobile.mindmathtricks.util.CommonUtils;
import com.brarilor.mobile.mindmathtricks.util.ContentMode;
import com.brarilor.mobile.mindmathtricks.util.FragmentId;
import com.brarilor.mobile.mindmathtricks.util.Gamification;
import com.brarilor.mobile.mindmathtricks.util.TrainingLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Results screen shown after a speed training run: compares the level reached in this run with the
 * level stored for the content, saves an improvement once and sets up the current and next cup
 * panels.
 */
public class SpeedTrainingResultFragment extends ResultsScreenAbstractFragment {


    private static final String SCREEN_NAME = "Speed Training - Results";
    private static final String REACHED_LEVEL = "REACHED_LEVEL";
    private static final String CURRENT_LEVEL = "CURRENT_LEVEL";
    private static final String TRAINING_RESULTS = "SPEED_TRAINING_RESULTS";

    private MainActivity mainActivity;
    private TrainingLevel reachedTrainingLevel;
    private TrainingLevel currentTrainingLevel;
    private boolean alreadySaved;
    private int trainingResults;

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    @Override
    protected String getSharedResult() {
        return getString(R.string.shareResultsSpeedTraining,
                getString(Gamification.getGenderEnding(mainActivity.getUserGender())),
                getResources().getString(reachedTrainingLevel.getArtifactName()), Gamification.TOTAL_NUMBER_OF_TASKS,
                Gamification.convertSecondsToTimeString(trainingResults),
                mainActivity.getDb().getContentFullTitle(content));
    }

    @Override
    public Boolean getEndAudio() {
        // The end sound plays only when a non-zero level was reached and it is at least the stored
        // level.
        if (reachedTrainingLevel.isZeroLevel()) return false;
        return reachedTrainingLevel.getId() >= currentTrainingLevel.getId();
    }

    @Override
    public int getIconSizeInDp() {
        return 300;
    }

    @Override
    public Animation getMainIconAnimation() {
        ScaleAnimation animation = new ScaleAnimation(
                0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000);
        return animation;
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
        // At the maximum level the small section switches to info mode, matching the hidden next
        // panel in onCreateView.
        return reachedTrainingLevel.isMaximumLevel();
    }

    @Override
    protected void init() {
        super.init();
        // Without an attached MainActivity there is no database to use, so nothing is loaded or
        // saved.
        if (mainActivity == null) return;
        CommonUtils.executeAsyncTask(new SynchronizeStarsTask(mainActivity));
        // Formulas are loaded here because findTimeDifference reads them by the next level's
        // formula index.
        content.setFormulas(mainActivity.getDb().getContentFormulas(content.getId()));

        // currentTrainingLevel is taken from the content only when not restored, so it keeps the
        // level held before this run even after the content's level is raised just below.
        if (currentTrainingLevel == null) currentTrainingLevel = content.getTrainingLevel();
        // alreadySaved keeps the level update, statistics update and achievement sync from running
        // twice when init() repeats for the same result; configure() clears it for a new run and
        // restoreState() sets it so a recreated screen never saves again.
        if (!alreadySaved && reachedTrainingLevel.getId() > currentTrainingLevel.getId()) {
            alreadySaved = true;
            content.setTrainingLevel(reachedTrainingLevel.getId());
            mainActivity.getDb().updateContentTrainingLevel(content);
            // The cup achievement is synced only for the maximum level and only while the Google
            // API client is connected; the new count is the stored big golden cup count plus one.
            if (reachedTrainingLevel.isMaximumLevel() && mainActivity.isGoogleAPIClientConnected()) {
                Statistics stats = mainActivity.getDb().getUserStatistics();
                if (stats != null) {
                    int newCupsNumber = stats.getBigGoldenCup() + 1;
                    CommonUtils.executeAsyncTask(new SynchronizeAchievementsTask(
                            mainActivity, false, newCupsNumber));
                }
            }
            // Statistics are updated in the column named by the reached level, so each level has
            // its own counter.
            CommonUtils.executeAsyncTask(new StatisticsUpdateTask(mainActivity.getDb()),
                    reachedTrainingLevel.getDbColumnName(), null);
        }

    }

    /**
     * Must be called before the screen is shown for a new run; it resets the saved flag so the
     * result can be stored once.
     */
    public void configure(TrainingLevel reachedTrainingLevel, int trainingResults) {
        alreadySaved = false;
        this.reachedTrainingLevel = reachedTrainingLevel;
        this.trainingResults = trainingResults;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            this.mainActivity = (MainActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view == null) return null;

        // The higher of the stored and reached levels is the base for the next goal, so a slower
        // run than before still points at the cup after the best one already won.
        TrainingLevel maxTrainingLevel = reachedTrainingLevel.getId() < currentTrainingLevel.getId() ? currentTrainingLevel : reachedTrainingLevel;
        // Assumes TrainingLevel.getItem accepts maxTrainingLevel id + 1.
        TrainingLevel nextGoldenCup = TrainingLevel.getItem(maxTrainingLevel.getId() + 1);
        initUi(inflater, view);

        // set time
        view.findViewById(R.id.multiplayerStatistics).setVisibility(View.VISIBLE);
        TextView multiplayerTime = (TextView) view.findViewById(R.id.multiplayerTime);
        multiplayerTime.setText(Gamification.convertSecondsToTimeString(trainingResults));

        // hide competitors answers
        view.findViewById(R.id.numberOfRightAnswersByUser).setVisibility(View.GONE);
        view.findViewById(R.id.numberOfRightAnswersByCompetitor).setVisibility(View.GONE);
        view.findViewById(R.id.myIconMultiplayer).setVisibility(View.GONE);
        view.findViewById(R.id.competitorIconMultiplayer).setVisibility(View.GONE);

        // The big ad is flagged only for a fresh result that equals or beats the stored level, not
        // when the screen is rebuilt from saved state.
        if (!fromSavedState && reachedTrainingLevel.getId() >= currentTrainingLevel.getId()) {
            mainActivity.setShowBigAd(true);
        }

        // Zero level means the run failed; the message names the group of the content's next
        // training level and sharing is hidden.
        if (reachedTrainingLevel.isZeroLevel()) {
            // failed level
            int previousCupId = content.getNextTrainingLevel().getArtifactGroupName();
            viewCurrent.findViewById(R.id.includedIdImage).setBackgroundResource(R.drawable.user);
            titleCurrent.setText(getResources().getString(R.string.failedTraining,
                    getResources().getString(previousCupId)));
            trophyResult.setBackgroundResource(R.drawable.sad);
            resultContentBg.setBackgroundResource(R.drawable.level_failed_bg);
            sharePanel.setVisibility(View.GONE);
        } else if (reachedTrainingLevel.getId() > currentTrainingLevel.getId()) {
            int mappedTrainingLevel = reachedTrainingLevel.getLevel();
            String mappedColor = reachedTrainingLevel.getColor();
            // reached new cup
            viewCurrent.findViewById(R.id.includedIdImage).setBackgroundResource(getImageForCup(mappedTrainingLevel, mappedColor, null));
            titleCurrent.setText(getResources().getString(R.string.wonCup, getResources().getString(reachedTrainingLevel.getArtifactName())));
            trophyResult.setBackgroundResource(getImageForCup(mappedTrainingLevel, mappedColor, "_def"));
            resultContentBg.setBackgroundResource(R.drawable.level_done_bg);

            // enable share button
            if (getSharedResult() != null) {
                shareResultsGoogleButton.setOnClickListener(v -> CommonUtils.shareResultsViaGoogle(mainActivity, getSharedResult(), getScreenName()));
                shareResultsButton.setOnClickListener(v -> CommonUtils.shareResultsViaOtherApps(mainActivity, getSharedResult(), getScreenName()));
            }
        } else if (reachedTrainingLevel.getId() == currentTrainingLevel.getId()) {
            int mappedTrainingLevel = reachedTrainingLevel.getLevel();
            String mappedColor = reachedTrainingLevel.getColor();
            // reached same cup
            viewCurrent.findViewById(R.id.includedIdImage).setBackgroundResource(getImageForCup(mappedTrainingLevel, mappedColor, null));
            titleCurrent.setText(getResources().getString(R.string.wonCupThatAlreadyHave, getResources().getString(reachedTrainingLevel.getArtifactName())));
            trophyResult.setBackgroundResource(getImageForCup(mappedTrainingLevel, mappedColor, "_def"));
            resultContentBg.setBackgroundResource(R.drawable.level_done_bg);
        } else {
            int mappedTrainingLevel = reachedTrainingLevel.getLevel();
            String mappedColor = reachedTrainingLevel.getColor();
            // didn't reach cup
            sharePanel.setVisibility(View.GONE);
            viewCurrent.findViewById(R.id.includedIdImage).setBackgroundResource(getImageForCup(mappedTrainingLevel, mappedColor, null));
            titleCurrent.setText(getResources().getString(R.string.previousTrainingResultsBetter, getResources().getString(reachedTrainingLevel.getArtifactName())));
            trophyResult.setBackgroundResource(getImageForCup(mappedTrainingLevel, mappedColor, "_def"));
            resultContentBg.setBackgroundResource(R.drawable.level_done_bg);
        }

        // Golden cup, zero level and other levels each set the next panel and the two buttons
        // differently.
        if (reachedTrainingLevel.isGoldenCup()) {

            // At the maximum level the next panel is hidden and the buttons lead to learning a new
            // method or free practice on this content.
            if (reachedTrainingLevel.isMaximumLevel()) {
                // remove right part
                String title = getResources().getString(R.string.maximumTrainingLevelReached);
                titleCurrent.setText(title);
                viewNext.setVisibility(View.GONE);

                backButton.setText(getResources().getString(R.string.learnNewMethodButton));
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainActivity.showFragment(FragmentId.LEARNING.getId());
                    }
                });
                goButton.setText(getResources().getString(R.string.trainOnResultButton));
                goButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Integer> ids = new ArrayList<>(1);
                        ids.add(content.getId());
                        mainActivity.openQuestion(ids);
                    }
                });

            } else {
                // For a golden cup that is not the maximum, the next panel shows the cup three ids
                // ahead.
                TrainingLevel nextCupGroup = TrainingLevel.getItem(reachedTrainingLevel.getId() + 3);
                int mappedTrainingLevel = nextCupGroup.getLevel();
                String mappedColor = nextCupGroup.getColor();
                viewNext.findViewById(R.id.includedIdImage).setBackgroundResource(getImageForCup(mappedTrainingLevel, mappedColor, null));
                String title = getResources().getString(R.string.areYouReadyToWinNewCups, getResources().getString(nextCupGroup.getArtifactGroupName()));
                titleNext.setText(title);
                goButton.setText(getResources().getString(R.string.startTrainingButton));
                goButton.setOnClickListener(v -> mainActivity.openQuestion(ContentMode.SPEED, content));
                backButton.setText(getResources().getString(R.string.repeatTheoryButton));
                backButton.setOnClickListener(v -> mainActivity.openTheory(content.getId(), 1));
            }

        } else if (reachedTrainingLevel.isZeroLevel()) {
            int mappedTrainingLevel = nextGoldenCup.getLevel();
            String mappedColor = nextGoldenCup.getColor();
            // failed level
            viewNext.findViewById(R.id.includedIdImage).setBackgroundResource(getImageForCup(mappedTrainingLevel, mappedColor, null));
            String title = getResources().getString(R.string.trainingRepeat);
            titleNext.setText(title);
            goButton.setText(getResources().getString(R.string.startTrainingButton));
            goButton.setOnClickListener(v -> mainActivity.openQuestion(ContentMode.SPEED, content));
            backButton.setText(getResources().getString(R.string.repeatTheoryButton));
            backButton.setOnClickListener(v -> mainActivity.openTheory(content.getId(), 1));
        } else {
            // Seconds still to cut to win the next cup; a positive result means the run was that
            // much slower than the next cup's limit.
            int timeDiff = findTimeDifference(nextGoldenCup);

            int mappedTrainingLevel = nextGoldenCup.getLevel();
            String mappedColor = nextGoldenCup.getColor();
            viewNext.findViewById(R.id.includedIdImage).setBackgroundResource(getImageForCup(mappedTrainingLevel, mappedColor, null));
            String title = getResources().getString(R.string.winNextCupFaster,
                    getResources().getString(nextGoldenCup.getArtifactName()), Integer.toString(timeDiff),
                    getResources().getString(Gamification.getSecondsEnding(timeDiff)));
            titleNext.setText(title);
            goButton.setText(getResources().getString(R.string.repeatTrainingButton));
            goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.openQuestion(ContentMode.SPEED, content);
                }
            });
            backButton.setText(getResources().getString(R.string.repeatTheoryButton));
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.openTheory(content.getId(), 1);
                }
            });
        }
        return view;
    }

    /**
     * Reads the time limit of the next level from the content formula at its formula index, using
     * the level's time limit index.
     */
    private int findTimeDifference(TrainingLevel nextTrainingLevel) {
        int formulaId = nextTrainingLevel.getFormulaLevel();
        Formula formula = content.getFormulas().get(formulaId);
        int formulaDuration = formula.getTimeLimit()[nextTrainingLevel.getTimeLimitIndex()];
        // For example, a result of 95 seconds against a 80 second limit gives 15.
        return trainingResults - formulaDuration;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The activity reference is dropped on detach; init() checks it for null before use.
        mainActivity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save results
        outState.putInt(TRAINING_RESULTS, trainingResults);
        outState.putInt(CURRENT_LEVEL, currentTrainingLevel.getId());
        outState.putInt(REACHED_LEVEL, reachedTrainingLevel.getId());
    }

    @Override
    public void restoreState(@Nullable Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // With no saved state the current level is cleared so init() reads it from the content
        // again.
        if (savedInstanceState == null) {
            currentTrainingLevel = null;
            return;
        }

        // A restored result was already handled before, so it must not be saved again.
        alreadySaved = true;

        // restore results
        trainingResults = savedInstanceState.getInt(TRAINING_RESULTS);
        currentTrainingLevel = TrainingLevel.getItem(savedInstanceState.getInt(CURRENT_LEVEL));
        reachedTrainingLevel = TrainingLevel.getItem(savedInstanceState.getInt(REACHED_LEVEL));
    }
}
