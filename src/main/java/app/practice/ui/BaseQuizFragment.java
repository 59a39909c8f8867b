/*
 * Extends the base quiz screen with the chosen formula ids and two answer counters. The ids arrive
 * through setupQuestions, and the counters are derived from the results handed to setTaskResults.
 * All three are saved and restored with the base state, so the counts survive a recreation even
 * though the result list itself does not.
 */
package app.practice.ui;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.common.CupLevel;
import app.common.ExerciseType;
import app.training.TaskResult;

/**
 * Quiz screen base that also takes the chosen formula ids and counts the right and wrong answers
 * of the task results.
 */
public abstract class BaseQuizFragment extends BaseFragment {
    protected List<Integer> formulaIds;
    protected int rightAnswers;
    protected int wrongAnswers;

    /**
     * Like setupResultsPractice in BaseFragment, this sets the mode and then calls onDataUpdated,
     * but it leaves content untouched.
     */
    public void setupQuestions(ExerciseType practiceMode, List<Integer> formulaIds) {
        this.practiceMode = practiceMode;
        this.formulaIds = formulaIds;
        onDataUpdated();
    }

    @Override
    public void setTaskResults(List<TaskResult> taskResults) {
        super.setTaskResults(taskResults);
        // The counters are reset and recounted on every call, so handing over new results replaces
        // the old counts; three right and one wrong give 3 and 1. The list must not be null.
        rightAnswers = 0;
        wrongAnswers = 0;
        for (TaskResult taskResult : taskResults) {
            if (taskResult.isRightAnswer()) {
                rightAnswers++;
            } else {
                wrongAnswers++;
            }
        }
    }

    @Override
    public void restoreArguments(Bundle savedInstanceState) {
        super.restoreArguments(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key gives null, for example when no ids were set before saving.
            formulaIds = savedInstanceState.getIntegerArrayList("formulaIds");
            // Restored from the bundle and not recounted, because the results themselves are not
            // saved; missing keys give 0.
            rightAnswers = savedInstanceState.getInt("rightAnswers");
            wrongAnswers = savedInstanceState.getInt("wrongAnswers");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (formulaIds != null) {
            // Copied because putIntegerArrayList takes an ArrayList; a null list writes nothing.
            outState.putIntegerArrayList("formulaIds", new ArrayList<>(formulaIds));
        }
        outState.putInt("rightAnswers", rightAnswers);
        outState.putInt("wrongAnswers", wrongAnswers);
    }

    /**
     * Cup badge of a tier, colored by rank, e.g. tier 2 rank 3 with suffix "_def" gives gold2_def.
     */
    protected int getBadgeDrawableId(int tier, int rank, String suffix) {
        String name = CupLevel.tierName(rank) + tier;
        if (suffix != null) {
            name += suffix;
        }
        // Returns 0 when no drawable has the built name.
        return getResources().getIdentifier(name, "drawable", getActivity().getPackageName());
    }
}
