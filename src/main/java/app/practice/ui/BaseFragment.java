/*
 * Each screen is first handed its data by the host, either through setupResultsPractice or through
 * setTaskResults, and onDataUpdated is called when the first of these delivers it. onCreateView
 * then restores the saved mode and content and gives subclasses the onBeforeInflate hook. After
 * that it inflates the shared quiz layout and stores its views in protected fields for subclasses
 * to fill. It also reports the title and subtitle to the hosting MainActivity. A subclass calls
 * populateViews once it wants the result list shown. Task results are not saved by this class, so
 * after a recreation they are only present if handed over again.
 */
package app.practice.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import app.common.ExerciseType;
import app.common.Level;
import app.training.Content;
import app.training.TaskResult;

/**
 * Base of the screens built on the quiz layout. The practice mode, the content and the task results
 * are handed over before the screen is shown; the mode and the content are kept over a
 * recreation. The result part of the layout stays hidden until populateViews shows it.
 */
public abstract class BaseFragment extends Fragment {
    protected ExerciseType practiceMode;
    protected Content content;
    /**
     * Starts empty, so populateViews adds no rows until results are handed over.
     */
    protected List<TaskResult> taskResults = new ArrayList<>();
    /**
     * True when the view is created from a saved state, so one result is not counted twice.
     */
    protected boolean hasSavedState;

    protected View dividerView;
    protected View primaryCard;
    protected View secondaryCard;
    protected TextView primaryTitleView;
    protected TextView secondaryTitleView;
    protected View statsLayout;
    protected ImageView medalImage;
    protected ImageView trophyImage;
    protected ImageView starIcon;
    protected ImageView cupImage;
    protected Button menuButton;
    protected Button retryButton;

    /**
     * Name of the screen for analytics and sharing; null when the screen is not tracked.
     */
    public abstract String getTitle();

    /**
     * Subtitle shown in the toolbar; null leaves the toolbar as it is.
     */
    public String getSubtitle() {
        return null;
    }

    /**
     * True for a passed result, false for a failed one, null when there is no result.
     */
    public Boolean getResultState() {
        return null;
    }

    /**
     * Runs before the layout is inflated, after the saved state has been restored.
     */
    protected void onBeforeInflate() {
    }

    /**
     * Runs when new practice data has been handed over.
     */
    public void onDataUpdated() {
    }

    public void restoreArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key gives -1, the same value onSaveInstanceState writes for a null mode,
            // so both cases reach fromId alike.
            practiceMode = ExerciseType.fromId(savedInstanceState.getInt("practiceMode", -1));
            // A missing key leaves content null.
            content = (Content) savedInstanceState.getSerializable("content");
        }
    }

    /**
     * Sets only the mode and the content; the task results and any subclass data are left
     * unchanged.
     */
    public void setupResultsPractice(ExerciseType practiceMode, Content content) {
        this.practiceMode = practiceMode;
        this.content = content;
        onDataUpdated();
    }

    public void setTaskResults(List<TaskResult> taskResults) {
        // Keeps the given list itself, so later changes to it show up in populateViews; it must
        // not be null once populateViews runs.
        this.taskResults = taskResults;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before anything else, so restoreArguments, onBeforeInflate and subclasses can
        // already read it.
        hasSavedState = savedInstanceState != null;
        restoreArguments(savedInstanceState);
        // Runs after the restore, so the hook sees the saved mode and content instead of null.
        onBeforeInflate();

        View rootView = inflater.inflate(R.layout.fragment_quiz_base, container, false);
        primaryCard = rootView.findViewById(R.id.primaryCard);
        secondaryCard = rootView.findViewById(R.id.secondaryCard);
        // Both cards contain a view with the id card_title, so each title is looked up inside its
        // own card rather than from the root.
        primaryTitleView = primaryCard.findViewById(R.id.card_title);
        secondaryTitleView = secondaryCard.findViewById(R.id.card_title);
        // The star icon is only looked up in the primary card.
        starIcon = primaryCard.findViewById(R.id.star_icon);
        statsLayout = rootView.findViewById(R.id.stats_layout);
        medalImage = rootView.findViewById(R.id.medal_image);
        trophyImage = rootView.findViewById(R.id.trophy_image);
        cupImage = rootView.findViewById(R.id.cup_image);
        menuButton = rootView.findViewById(R.id.menu_button);
        retryButton = rootView.findViewById(R.id.retry_button);

        // The host activity must be a MainActivity, or this cast throws.
        MainActivity mainActivity = (MainActivity) getActivity();
        // Tracking is skipped on recreation, so one visit is reported once even if the screen is
        // rebuilt.
        if (getTitle() != null && !hasSavedState) {
            mainActivity.trackScreen(getTitle());
        }
        // A null subtitle leaves whatever the toolbar already shows.
        if (getSubtitle() != null) {
            mainActivity.setSubtitle(getSubtitle());
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is stored; restoreArguments turns it back into a mode with
        // ExerciseType.fromId.
        outState.putInt("practiceMode", practiceMode != null ? practiceMode.getId() : -1);
        // putSerializable requires Content to be Serializable.
        outState.putSerializable("content", content);
    }

    /**
     * Shows the result part of the layout and lists the task results, each with its right answer
     * in the color of the user's result.
     */
    protected void populateViews(LayoutInflater inflater, View rootView) {
        // Shows the result section and hides the floating button in the same step, so the two
        // never appear together here.
        rootView.findViewById(R.id.results_section).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.fab).setVisibility(View.GONE);

        LinearLayout resultList = rootView.findViewById(R.id.formula_placeholder);
        // Rows are appended to what the list already holds, so a second call adds every row again.
        for (TaskResult taskResult : taskResults) {
            // Inflated without attaching so the row gets the list's layout parameters, then added
            // explicitly below.
            View row = inflater.inflate(R.layout.quiz_result_row, resultList, false);
            TextView taskView = row.findViewById(R.id.result_task);
            TextView answerView = row.findViewById(R.id.result_answer);
            // Styled task text is preferred, and plain text is used only when no spannable text
            // exists.
            if (taskResult.getSpannableTaskText() != null) {
                taskView.setText(taskResult.getSpannableTaskText());
            } else {
                taskView.setText(taskResult.getSimpleTaskText());
            }
            answerView.setText(taskResult.getRightAnswerString());
            // Only the color shows whether the user answered right; the text is always the correct
            // answer.
            answerView.setTextColor(getResources().getColor(taskResult.isRightAnswer() ? R.color.right_answer : R.color.wrong_answer));
            resultList.addView(row);
        }
    }

    /**
     * Graduate hat of a theory level, e.g. level 1 with suffix "_def" gives hat_blue_def.
     */
    protected int getHatDrawableId(int level, String suffix) {
        // A null suffix gives just hat_ plus the level color.
        String name = "hat_" + Level.colorFor(level);
        if (suffix != null) {
            name += suffix;
        }
        // getIdentifier returns 0 when no drawable has that name.
        return getResources().getIdentifier(name, "drawable", getActivity().getPackageName());
    }
}
