/*
 * Shows end-of-training results for the result, endurance and complexity modes by comparing this
 * run's stars with the stored best for that mode. setResults supplies the raw star count.
 * onBeforeInflate reads the previous best, scales endurance and complexity stars by accuracy, and
 * saves a strictly better count along with a leaderboard update. onCreateView then fills the
 * shared result cards, chooses the title from that comparison and wires mode-specific buttons. The
 * star counts are kept in instance state, and any restored state marks the stars as already
 * awarded, so a recreated screen neither rescales nor saves again.
 */
package app.practice.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import java.util.List;

import app.common.AppHelper;
import app.common.ExerciseType;
import app.common.MenuSection;
import app.common.TimeFormatter;
import app.tasks.ArgsDispatchTask;
import app.tasks.StarsUpdateTask;
import app.training.TaskResult;

/**
 * Training tasks results fragment
 */
public class TrainingResultFragment extends BaseQuizFragment {
    /**
     * Set in onAttach only for a MainActivity context, and cleared in onDetach.
     */
    private MainActivity mainActivity;
    /**
     * True once stars have been scaled and a new best saved for this result, or whenever state is
     * restored; it stops onBeforeInflate from doing either a second time.
     */
    private boolean starsAwarded;
    /**
     * starsCount is this run's stars; currentStars is the best that was stored before this run,
     * read in onBeforeInflate.
     */
    private int starsCount, currentStars;

    @Override
    public void restoreArguments(Bundle savedInstanceState) {
        super.restoreArguments(savedInstanceState);
        if (savedInstanceState != null) {
            // Any restored state counts as already awarded, so recreation keeps the saved counts
            // instead of reading the best again.
            starsAwarded = true;
            starsCount = savedInstanceState.getInt("STARS_COUNT");
            currentStars = savedInstanceState.getInt("CURRENT");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            this.mainActivity = (MainActivity) context;
        }
    }

    /**
     * Clears starsAwarded so that the next onBeforeInflate compares and saves these stars; the
     * count given here is the value before any accuracy scaling.
     */
    public void setResults(List<TaskResult> items, int starsCount) {
        starsAwarded = false;
        this.starsCount = starsCount;
        setTaskResults(items);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        // A null view from the base class leaves nothing to populate, so null is returned as is.
        View rootView = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        if (rootView == null) {
            return null;
        }
        populateViews(layoutInflater, rootView);

        secondaryCard.setVisibility(View.GONE);
        medalImage.setVisibility(View.GONE);
        starIcon.setVisibility(View.VISIBLE);
        starIcon.setBackgroundResource(R.drawable.ic_star_white_24dp);
        trophyImage.setBackgroundResource(R.drawable.ic_trophy_variant);
        TextView starsCounter = rootView.findViewById(R.id.coinsCount);
        starsCounter.setVisibility(View.VISIBLE);
        starsCounter.setText(Integer.toString(starsCount));
        starsCounter.setTypeface(starsCounter.getTypeface(), Typeface.BOLD);
        View statusIconLayout = primaryCard.findViewById(R.id.layoutStatus);
        statusIconLayout.setBackgroundResource(R.drawable.bg_status_bubble_green);


        // An interstitial is flagged only for a fresh result, not for one recreated from saved
        // state.
        if (!hasSavedState) {
            mainActivity.setInterstitialPending(true);
        }

        if (starsCount > currentStars) {
            if (!AppHelper.isTvMode) {
                // The rating prompt is offered only for a new best, and never in TV mode.
                AppHelper.checkRatingPrompt(mainActivity);
            }

            // Example: with a best of 5 and a run of 8, the text uses 5; with no earlier best (0)
            // and a run of 8, it uses best_result_new_best with 8.
            if (currentStars != 0) {
                primaryTitleView.
                        setText(getResources().getString(R.string.best_result_and_new_best, currentStars,
                                getResources().getString(TimeFormatter.getAltPluralFormRes(currentStars))));
            } else {
                primaryTitleView.setText(getResources().getString(R.string.best_result_new_best, starsCount,
                        getResources().getString(TimeFormatter.getAltPluralFormRes(starsCount))));
            }

            // The cup becomes a share button only when the mode produces share text.
            if (buildShareText() != null) {
                cupImage.setOnClickListener(this::shareResult);
            }
        } else if (starsCount == currentStars) {
            // A tie at 0 means no stars at all, so the stats are hidden and only the
            // congratulation is shown.
            if (currentStars != 0) {
                primaryTitleView.
                        setText(getResources().getString(R.string.best_result_and_old_best) + ". " + getResources().getString(R.string.best_result_congrats));
            } else {
                statsLayout.setVisibility(View.GONE);
                primaryTitleView.setText(getResources().getString(R.string.best_result_congrats));
            }
        } else {
            // A run below the best hides the stats and names the old best, for example 5 after a
            // run of 3.
            statsLayout.setVisibility(View.GONE);
            primaryTitleView.
                    setText(getResources().getString(R.string.best_result_new, currentStars,
                            getResources().getString(TimeFormatter.getAltPluralFormRes(currentStars))) + ". " + getResources().getString(R.string.best_result_congrats));
        }


        // Button labels and actions depend on the mode; for any other mode nothing here changes
        // them.
        if (ExerciseType.RESULT == practiceMode) {
            retryButton.setText(getResources().getString(R.string.brainstorm_restart));
            retryButton.setOnClickListener(this::retryTraining);
            menuButton.setText(getResources().getString(R.string.menu_back));
            menuButton.setOnClickListener(this::continueTraining);
        } else if (ExerciseType.ENDURANCE == practiceMode) {
            retryButton.setText(getResources().getString(R.string.endurance_title));
            retryButton.setOnClickListener(this::restartTraining);
            menuButton.setText(getResources().getString(R.string.menu_back));
            menuButton.setOnClickListener(this::openComplexityTraining);
        } else if (ExerciseType.COMPLEXITY == practiceMode) {
            // Unlimited complexity is the case where formulaIds is exactly [-1].
            if (isUnlimitedMode()) {
                // unlimited complexity training
                retryButton.setText(getResources().getString(R.string.multiplication_training_retry));
                retryButton.setOnClickListener(this::openMultiplicationTable);
                menuButton.setText(getResources().getString(R.string.menu_back));
                menuButton.setOnClickListener(this::openMtComplexityTraining);
            } else {
                // regular complexity training
                retryButton.setText(getResources().getString(R.string.endurance_retry));
                retryButton.setOnClickListener(this::continueComplexityTraining);
                menuButton.setText(getResources().getString(R.string.menu_back));
                menuButton.setOnClickListener(this::openComplexityTrainingRetry);
            }
        }

        // This runs after the mode branches, so on a TV device the retry button becomes an install
        // button whatever the mode had set.
        if (mainActivity != null && AppHelper.isTvDevice(mainActivity)) {
            retryButton.setText(getResources().getString(R.string.menu_install));
            retryButton.setOnClickListener(this::startInstantInstall);
        }

        return rootView;
    }

    private void retryTraining(View view) {
        mainActivity.openEnduranceConfig(formulaIds);
    }

    private void continueTraining(View view) {
        mainActivity.openQuestionResults(formulaIds);
    }

    private void shareResult(View view) {
        AppHelper.shareResults(mainActivity, buildShareText(), getTitle());
    }

    private void openComplexityTraining(View view) {
        mainActivity.openPage(MenuSection.COMPLEXITY_TRAINING.getId());
    }

    private void restartTraining(View view) {
        mainActivity.openEnduranceConfig(formulaIds);
    }

    /**
     * Returns null for any mode other than the three handled here, which leaves the cup without a
     * share action.
     */
    protected String buildShareText() {
        String shareMessage = null;
        if (ExerciseType.RESULT == practiceMode) {
            // Example: brainStormMillis 60000 gives 60 in the text, and the plural resource is chosen
            // for 60.
            shareMessage = getString(R.string.share_result_bstorm, getString(TimeFormatter.getGenderEndingRes(mainActivity.getUserGender())),
                    starsCount, getResources()
                            .getString(TimeFormatter.getAltPluralFormRes(starsCount)), TimeFormatter.brainStormMillis / 1000,
                    getResources().getString(TimeFormatter.getPluralFormRes(TimeFormatter.brainStormMillis / 1000)));
        } else if (ExerciseType.COMPLEXITY == practiceMode || ExerciseType.ENDURANCE == practiceMode) {
            // Endurance and complexity share the same message, which carries the gender ending,
            // the star count and its plural word.
            shareMessage = getString(R.string.share_result_endurance, getString(TimeFormatter.getGenderEndingRes(mainActivity.getUserGender())), starsCount,
                    getResources()
                            .getString(TimeFormatter.getAltPluralFormRes(starsCount)));
        }
        return shareMessage;
    }

    private void openMultiplicationTable(View view) {
        mainActivity.openPage(MenuSection.MULTIPLICATION_TABLE.getId());
    }

    private void openMtComplexityTraining(View view) {
        mainActivity.openPage(MenuSection.MT_COMPLEXITY_TRAINING.getId());
    }

    private void continueComplexityTraining(View view) {
        mainActivity.openQuestionResults(formulaIds);
    }

    private void openComplexityTrainingRetry(View view) {
        mainActivity.openPage(MenuSection.COMPLEXITY_TRAINING.getId());
    }

    private void startInstantInstall(View view) {
        mainActivity.logEvent("Instant - Install - " + getTitle());
        mainActivity.installInstantApp();
    }

    /**
     * True only for a list of exactly one id equal to -1; a null list or a list of any other size
     * gives false.
     */
    public boolean isUnlimitedMode() {
        return formulaIds != null && formulaIds.size() == 1 && formulaIds.get(0) == -1;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mainActivity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Pairs with restoreArguments, which reads these two keys back and marks the stars as
        // awarded.
        super.onSaveInstanceState(outState);
        // keep star counts
        outState.putInt("STARS_COUNT", starsCount);
        outState.putInt("CURRENT", currentStars);
    }

    @Override
    public Boolean getResultState() {
        // A tie with the previous best still counts as a good result.
        return starsCount >= currentStars;
    }


    @Override
    public String getTitle() {
        // These fixed titles are passed to shareResults and logged with the install event; any
        // other mode gives "none".
        if (ExerciseType.RESULT == practiceMode) {
            return "Result Training - Results";
        } else if (ExerciseType.ENDURANCE == practiceMode) {
            return "Endurance Training - Results";
        } else if (ExerciseType.COMPLEXITY == practiceMode) {
            return "Complexity Training - Results";
        }
        return "none";
    }

    @Override
    protected void onBeforeInflate() {
        super.onBeforeInflate();

        // Without an attached activity no statistics can be read or saved, so the method returns
        // here.
        if (mainActivity == null) {
            return;
        }

        // Started on every call, before the starsAwarded check.
        AppHelper.executeInParallel(new StarsUpdateTask(mainActivity));

        // A result shown before keeps its scaled stars and the best it was compared with.
        if (starsAwarded) {
            return;
        }

        // The previous best is read before any new best is saved below, so the comparison is
        // against the old value.
        if (ExerciseType.RESULT == practiceMode) {
            currentStars = mainActivity.getDatabase().getStatistics().getBrainStormStars();
        } else if (ExerciseType.ENDURANCE == practiceMode) {
            currentStars = mainActivity.getDatabase().getStatistics().getEnduranceStars();
        } else if (ExerciseType.COMPLEXITY == practiceMode) {
            currentStars = mainActivity.getDatabase().getStatistics().getComplexityStars();
        }

        if (ExerciseType.ENDURANCE == practiceMode || ExerciseType.COMPLEXITY == practiceMode) {
            // scale the stars by the share of right answers
            float acc = (float) rightAnswers / ((float) rightAnswers + wrongAnswers);
            starsCount = Math.round(starsCount * acc);
        }
        if (!starsAwarded) {
            // The flag is set before saving, so a later pass skips this whole block.
            starsAwarded = true;

            // Only a strictly higher count is saved, under bsstars, enstars or comstars; the
            // result and endurance modes also update their leaderboards, while complexity does
            // not.
            if (starsCount > currentStars) {
                if (ExerciseType.RESULT == practiceMode) {
                    AppHelper.executeInParallel(new ArgsDispatchTask(mainActivity.getDatabase()),
                            "bsstars", Integer.toString
                                    (starsCount));
                    mainActivity.incrementLeaderboard(R.string.leaderboard_brain_storm_stars, starsCount);
                } else if (ExerciseType.ENDURANCE == practiceMode) {
                    AppHelper.executeInParallel(new ArgsDispatchTask(mainActivity.getDatabase()),
                            "enstars", Integer.toString
                                    (starsCount));
                    mainActivity.incrementLeaderboard(R.string.leaderboard_endurance_stars, starsCount);
                } else if (ExerciseType.COMPLEXITY == practiceMode) {
                    AppHelper.executeInParallel(new ArgsDispatchTask(mainActivity.getDatabase()),
                            "comstars", Integer.toString
                                    (starsCount));
                }
            }
        }
    }
}
