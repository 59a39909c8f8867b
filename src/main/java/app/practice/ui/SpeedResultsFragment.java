/*
 * Shows the outcome of one speed training run and records it in the database. setResults()
 * supplies the reached level and the run time. onBeforeInflate() loads the formulas, fixes the
 * level held before the run as the baseline, and stores an improvement once. onCreateView() fills
 * the primary card by comparing the reached level with that baseline, then fills the secondary
 * card and both buttons from the next goal. The two levels, the time and alreadySaved are shared
 * by these steps and survive recreation through onSaveInstanceState() and restoreArguments().
 */
package app.practice.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import app.common.AppHelper;
import app.common.CupLevel;
import app.common.ExerciseType;
import app.common.MenuSection;
import app.common.PreferenceStore;
import app.common.TimeFormatter;
import app.tasks.ArgsDispatchTask;
import app.tasks.ShowResultTask;
import app.tasks.StarsUpdateTask;
import app.training.Achievements;
import app.training.Formula;

import java.util.ArrayList;
import java.util.List;

/**
 * Results screen shown after a speed training run: compares the level reached in this run with the
 * level stored for the content, saves an improvement once and sets up the current and next cup
 * panels.
 */
public class SpeedResultsFragment extends BaseQuizFragment {


    /**
     * Returned as the screen title and also passed as the subject when a new cup is shared.
     */
    private static final String SCREEN_NAME = "Speed Training - Results";
    /**
     * Bundle keys for the saved state: both levels are written as indices and rebuilt with
     * CupLevel.fromIndex, and the time is written as a plain int.
     */
    private static final String REACHED_LEVEL = "REACHED_LEVEL";
    private static final String CURRENT_LEVEL = "CURRENT_LEVEL";
    private static final String TRAINING_RESULTS = "SPEED_TRAINING_RESULTS";

    /**
     * Set in onAttach only when the context is a MainActivity, and cleared in onDetach.
     */
    private MainActivity mainActivity;
    /**
     * Level won in this run, taken from setResults or from the restored bundle; the zero level
     * means the run failed.
     */
    private CupLevel reachedTrainingLevel;
    /**
     * Baseline for every comparison on this screen: the content's level before this run, or the
     * value restored from the bundle.
     */
    private CupLevel currentTrainingLevel;
    private boolean alreadySaved;
    /**
     * Run time as given to setResults; it is shown through TimeFormatter and subtracted from a
     * formula time limit in findTimeDifference.
     */
    private int trainingResults;

    @Override
    public String getTitle() {
        return SCREEN_NAME;
    }

    /**
     * Builds the share text from the gender ending for the user, the reached level's name, the
     * total task count, the formatted run time and the content's full name from the database, so
     * mainActivity must be attached.
     */
    protected String getSharedResult() {
        return getString(R.string.shareResultsSpeedTraining,
                getString(TimeFormatter.getGenderEndingRes(mainActivity.getUserGender())),
                getResources().getString(reachedTrainingLevel.getNameRes()), TimeFormatter.totalNumberOfTasks,
                TimeFormatter.formatTime(trainingResults),
                mainActivity.getDatabase().getFullName(content));
    }

    @Override
    public Boolean getResultState() {
        // The end sound plays only when a non-zero level was reached and it is at least the stored
        // level.
        if (reachedTrainingLevel.isZeroLevel()) return false;
        return reachedTrainingLevel.getIndex() >= currentTrainingLevel.getIndex();
    }

    @Override
    protected void onBeforeInflate() {
        super.onBeforeInflate();
        // Without an attached MainActivity there is no database to use, so nothing is loaded or
        // saved.
        if (mainActivity == null) return;
        // The stars task starts before the level check, so it runs on every call, whether or not a
        // result is saved.
        AppHelper.executeInParallel(new StarsUpdateTask(mainActivity));
        // Formulas are loaded here because findTimeDifference reads them by the next level's
        // formula index.
        content.setFormulas(mainActivity.getDatabase().getFormulas(content.getId()));

        // currentTrainingLevel is taken from the content only when not restored, so it keeps the
        // level held before this run even after the content's level is raised just below.
        if (currentTrainingLevel == null) currentTrainingLevel = content.getTrainingLevel();
        // alreadySaved keeps the level update, statistics update and achievement sync from running
        // twice when onBeforeInflate() repeats for the same result; setResults() clears it for a new
        // run and restoreArguments() sets it so a recreated screen never saves again.
        if (!alreadySaved && reachedTrainingLevel.getIndex() > currentTrainingLevel.getIndex()) {
            alreadySaved = true;
            // The content's level is raised before the database call because updateTrainingLevel
            // receives the whole content object.
            content.setTrainingLevel(reachedTrainingLevel.getIndex());
            mainActivity.getDatabase().updateTrainingLevel(content);
            // The cup achievement is synced only for the maximum level and only while the Google
            // API client is connected; the new count is the stored big golden cup count plus one.
            if (reachedTrainingLevel.isTopCup() && mainActivity.isSignedIn()) {
                // The statistics can be null; then no achievement task is started, but the level
                // update and the statistics update below still run.
                Achievements stats = mainActivity.getDatabase().getStatistics();
                if (stats != null) {
                    // For example, 4 stored big golden cups give a new count of 5.
                    int newCupsNumber = stats.getBigGoldenCup() + 1;
                    AppHelper.executeInParallel(new ShowResultTask(
                            mainActivity, false, newCupsNumber));
                }
            }
            // Statistics are updated in the column named by the reached level, so each level has
            // its own counter.
            AppHelper.executeInParallel(new ArgsDispatchTask(mainActivity.getDatabase()),
                    reachedTrainingLevel.getCode(), null);
        }

    }

    /**
     * Must be called before the screen is shown for a new run; it resets the saved flag so the
     * result can be stored once.
     */
    public void setResults(CupLevel reachedTrainingLevel, int trainingResults) {
        alreadySaved = false;
        this.reachedTrainingLevel = reachedTrainingLevel;
        this.trainingResults = trainingResults;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other context leaves mainActivity null, so onBeforeInflate loads and saves nothing.
        if (context instanceof MainActivity) {
            this.mainActivity = (MainActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A null view from the base class leaves nothing to fill, so every step below is skipped.
        if (view == null) return null;

        // The higher of the stored and reached levels is the base for the next goal, so a slower
        // run than before still points at the cup after the best one already won.
        CupLevel maxTrainingLevel = reachedTrainingLevel.getIndex() < currentTrainingLevel.getIndex() ? currentTrainingLevel : reachedTrainingLevel;
        // CupLevel.fromIndex caps an index past the big golden cup at the big golden cup.
        CupLevel nextGoldenCup = CupLevel.fromIndex(maxTrainingLevel.getIndex() + 1);
        // For example, a stored index of 4 and a reached index of 2 give a base of 4, so
        // nextGoldenCup is the level at index 5.
        populateViews(inflater, view);

        // set time
        TextView timeView = view.findViewById(R.id.coinsCount);
        // The coinsCount view is reused here to show the run time, so it is made visible for this
        // screen.
        timeView.setVisibility(View.VISIBLE);
        timeView.setText(TimeFormatter.formatTime(trainingResults));

        // The big ad is flagged only for a fresh result that equals or beats the stored level, not
        // when the screen is rebuilt from saved state.
        if (!hasSavedState && reachedTrainingLevel.getIndex() >= currentTrainingLevel.getIndex()) {
            mainActivity.setInterstitialPending(true);
        }

        // Zero level means the run failed; the message names the group of the content's next
        // training level and sharing is hidden.
        if (reachedTrainingLevel.isZeroLevel()) {
            // failed level
            int previousCupId = content.getNextTrainingLevel().getTierTitleRes();
            // With no cup won, the primary card shows a generic user picture instead of a badge.
            primaryCard.findViewById(R.id.hat_image_view).setBackgroundResource(R.drawable.user);
            primaryTitleView.setText(getResources().getString(R.string.failedTraining,
                    getResources().getString(previousCupId)));
            medalImage.setBackgroundResource(R.drawable.sad);
            trophyImage.setBackgroundResource(R.drawable.level_failed_bg);
            statsLayout.setVisibility(View.GONE);
        } else if (reachedTrainingLevel.getIndex() > currentTrainingLevel.getIndex()) {
            // Tier and rank of the reached level pick the badge: one call uses no suffix for the
            // card and a second uses "_def" for the medal image.
            int mappedTrainingLevel = reachedTrainingLevel.getTier();
            int mappedRank = reachedTrainingLevel.getRank();
            // reached new cup
            primaryCard.findViewById(R.id.hat_image_view).setBackgroundResource(getBadgeDrawableId(mappedTrainingLevel, mappedRank, null));
            primaryTitleView.setText(getResources().getString(R.string.wonCup, getResources().getString(reachedTrainingLevel.getNameRes())));
            medalImage.setBackgroundResource(getBadgeDrawableId(mappedTrainingLevel, mappedRank, "_def"));
            trophyImage.setBackgroundResource(R.drawable.level_done_bg);

            // enable share button
            if (getSharedResult() != null) {
                // Only a new cup gets a share listener; the text is rebuilt on each click, so it
                // uses the state at the moment of the click.
                cupImage.setOnClickListener(v -> AppHelper.shareResults(mainActivity, getSharedResult(), getTitle()));
            }
        } else if (reachedTrainingLevel.getIndex() == currentTrainingLevel.getIndex()) {
            // Same cup as the stored one: the images match the new-cup case, but the message
            // differs and no share listener is set.
            int mappedTrainingLevel = reachedTrainingLevel.getTier();
            int mappedRank = reachedTrainingLevel.getRank();
            // reached same cup
            primaryCard.findViewById(R.id.hat_image_view).setBackgroundResource(getBadgeDrawableId(mappedTrainingLevel, mappedRank, null));
            primaryTitleView.setText(getResources().getString(R.string.wonCupThatAlreadyHave, getResources().getString(reachedTrainingLevel.getNameRes())));
            medalImage.setBackgroundResource(getBadgeDrawableId(mappedTrainingLevel, mappedRank, "_def"));
            trophyImage.setBackgroundResource(R.drawable.level_done_bg);
        } else {
            // Below the stored level: the stats layout is hidden, as it is for a failed run.
            int mappedTrainingLevel = reachedTrainingLevel.getTier();
            int mappedRank = reachedTrainingLevel.getRank();
            // didn't reach cup
            statsLayout.setVisibility(View.GONE);
            primaryCard.findViewById(R.id.hat_image_view).setBackgroundResource(getBadgeDrawableId(mappedTrainingLevel, mappedRank, null));
            primaryTitleView.setText(getResources().getString(R.string.previousTrainingResultsBetter, getResources().getString(reachedTrainingLevel.getNameRes())));
            medalImage.setBackgroundResource(getBadgeDrawableId(mappedTrainingLevel, mappedRank, "_def"));
            trophyImage.setBackgroundResource(R.drawable.level_done_bg);
        }

        // Golden cup, zero level and other levels each set the next panel and the two buttons
        // differently.
        if (reachedTrainingLevel.isTierEnd()) {

            // At the maximum level the next panel is hidden and the buttons lead to learning a new
            // method or free practice on this content.
            if (reachedTrainingLevel.isTopCup()) {
                // remove right part
                String title = getResources().getString(R.string.maximumTrainingLevelReached);
                // Overwrites the message set by the primary-card branch above, so the top cup
                // always shows the maximum-level text.
                primaryTitleView.setText(title);
                secondaryCard.setVisibility(View.GONE);

                retryButton.setText(getResources().getString(R.string.learnNewMethodButton));
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainActivity.navigateTo(MenuSection.LEARNING.getId());
                    }
                });
                menuButton.setText(getResources().getString(R.string.trainOnResultButton));
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A one-element list holding this content's id limits the result questions
                        // to this content.
                        List<Integer> ids = new ArrayList<>(1);
                        ids.add(content.getId());
                        mainActivity.openResultQuestions(ids);
                    }
                });

            } else {
                // For a golden cup that is not the maximum, the next panel shows the cup three ids
                // ahead.
                CupLevel nextCupGroup = CupLevel.fromIndex(reachedTrainingLevel.getIndex() + 3);
                // For example, a golden cup at index 3 leads to the cup at index 6, and
                // CupLevel.fromIndex caps any index past the top cup.
                int mappedTrainingLevel = nextCupGroup.getTier();
                int mappedRank = nextCupGroup.getRank();
                secondaryCard.findViewById(R.id.hat_image_view).setBackgroundResource(getBadgeDrawableId(mappedTrainingLevel, mappedRank, null));
                String title = getResources().getString(R.string.areYouReadyToWinNewCups, getResources().getString(nextCupGroup.getTierTitleRes()));
                secondaryTitleView.setText(title);
                menuButton.setText(getResources().getString(R.string.startTrainingButton));
                // Both buttons stay on this content: one starts speed training again and the other
                // opens its theory.
                menuButton.setOnClickListener(v -> mainActivity.openQuestion(ExerciseType.SPEED, content));
                retryButton.setText(getResources().getString(R.string.repeatTheoryButton));
                retryButton.setOnClickListener(v -> mainActivity.openTheory(content.getId(), 1));
            }

        } else if (reachedTrainingLevel.isZeroLevel()) {
            // A failed run still points at nextGoldenCup, which here is one past the stored level;
            // for example, a stored index of 2 gives the cup at index 3.
            int mappedTrainingLevel = nextGoldenCup.getTier();
            int mappedRank = nextGoldenCup.getRank();
            // failed level
            secondaryCard.findViewById(R.id.hat_image_view).setBackgroundResource(getBadgeDrawableId(mappedTrainingLevel, mappedRank, null));
            String title = getResources().getString(R.string.trainingRepeat);
            secondaryTitleView.setText(title);
            menuButton.setText(getResources().getString(R.string.startTrainingButton));
            menuButton.setOnClickListener(v -> mainActivity.openQuestion(ExerciseType.SPEED, content));
            retryButton.setText(getResources().getString(R.string.repeatTheoryButton));
            retryButton.setOnClickListener(v -> mainActivity.openTheory(content.getId(), 1));
        } else {
            // Seconds still to cut to win the next cup; a positive result means the run was that
            // much slower than the next cup's limit.
            int timeDiff = findTimeDifference(nextGoldenCup);

            // timeDiff is shown twice, once as a number and once through the plural word form that
            // TimeFormatter picks for that number.
            int mappedTrainingLevel = nextGoldenCup.getTier();
            int mappedRank = nextGoldenCup.getRank();
            secondaryCard.findViewById(R.id.hat_image_view).setBackgroundResource(getBadgeDrawableId(mappedTrainingLevel, mappedRank, null));
            String title = getResources().getString(R.string.winNextCupFaster,
                    getResources().getString(nextGoldenCup.getNameRes()), Integer.toString(timeDiff),
                    getResources().getString(TimeFormatter.getPluralFormRes(timeDiff)));
            secondaryTitleView.setText(title);
            menuButton.setText(getResources().getString(R.string.repeatTrainingButton));
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.openQuestion(ExerciseType.SPEED, content);
                }
            });
            retryButton.setText(getResources().getString(R.string.repeatTheoryButton));
            retryButton.setOnClickListener(new View.OnClickListener() {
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
    private int findTimeDifference(CupLevel nextTrainingLevel) {
        // The formula list must have been filled in onBeforeInflate, and the level's tier index
        // must fall inside it.
        int formulaId = nextTrainingLevel.getTierIndex();
        // The question mode read from preferences selects which set of time limits applies; for
        // example, rank 1 reads index 2.
        Formula formula = content.getFormulas().get(formulaId);
        // The time limits run golden, silver, bronze, so rank 3 reads index 0.
        int formulaDuration = formula.getTimeLimit(3 - nextTrainingLevel.getRank(), PreferenceStore.getQuestionMode(getContext()));
        // For example, a result of 95 seconds against a 80 second limit gives 15.
        return trainingResults - formulaDuration;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The activity reference is dropped on detach; onBeforeInflate() checks it for null before use.
        mainActivity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both levels must be set when state is saved, because getIndex is called on each of them.
        super.onSaveInstanceState(outState);
        // save results
        outState.putInt(TRAINING_RESULTS, trainingResults);
        outState.putInt(CURRENT_LEVEL, currentTrainingLevel.getIndex());
        outState.putInt(REACHED_LEVEL, reachedTrainingLevel.getIndex());
    }

    @Override
    public void restoreArguments(@Nullable Bundle savedInstanceState) {
        super.restoreArguments(savedInstanceState);
        // With no saved state the current level is cleared so onBeforeInflate() reads it from the
        // content again.
        if (savedInstanceState == null) {
            currentTrainingLevel = null;
            return;
        }

        // A restored result was already handled before, so it must not be saved again.
        alreadySaved = true;

        // restore results
        trainingResults = savedInstanceState.getInt(TRAINING_RESULTS);
        // Because the restored baseline is not null, onBeforeInflate keeps it and does not read
        // the already raised level from the content.
        currentTrainingLevel = CupLevel.fromIndex(savedInstanceState.getInt(CURRENT_LEVEL));
        reachedTrainingLevel = CupLevel.fromIndex(savedInstanceState.getInt(REACHED_LEVEL));
    }
}
