/*
 * Fills the result screen shown after a mistakes-practice round and points its two buttons at the
 * next step. onAttach keeps the host MainActivity and onDetach clears it. onBeforeInflate starts a
 * StarsUpdateTask with that activity. onCreateView, after the base class builds the view, hides
 * the secondary card, medal and stats and picks the star icons from wrongAnswers. The menu button
 * continues practice when the database still holds enough mistakes and otherwise opens
 * training-type selection. The retry button opens learning, or the install flow on a TV device.
 */
package app.practice.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.common.AppHelper;
import app.common.MenuSection;
import app.tasks.StarsUpdateTask;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

public class MistakeResultsFragment extends BaseQuizFragment {

    private MainActivity mainActivity;

    private void onContinueClick(View v) {
        mainActivity.openMistakesPractice();
    }

    private void onChooseTypeClick(View v) {
        mainActivity.openPage(MenuSection.CHOOSE_TRAINING_TYPE.getId());
    }

    private void onLearnClick(View v) {
        mainActivity.openPage(MenuSection.LEARNING.getId());
    }

    private void onInstallClick(View v) {
        mainActivity.logEvent("Instant - Install - " + getTitle());
        mainActivity.installInstantApp();
    }

    @Override
    public void restoreArguments(Bundle savedInstanceState) {
        super.restoreArguments(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mainActivity stays null for any other host, and onDetach clears it again.
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        // Nothing is populated when the base class produced no view.
        if (root == null) return null;

        populateViews(inflater, root);

        secondaryCard.setVisibility(View.GONE);
        medalImage.setVisibility(View.GONE);
        statsLayout.setVisibility(View.GONE);
        starIcon.setVisibility(View.VISIBLE);

        // Three or fewer wrong answers earn the coloured star: 3 shows the rated icons, 4 the gray
        // ones. getResultState uses the same limit.
        if (wrongAnswers <= 3) {
            starIcon.setBackgroundResource(R.drawable.ic_rated24dp);
            trophyImage.setBackgroundResource(R.drawable.ic_rated48dp);
        } else {
            starIcon.setBackgroundResource(R.drawable.ic_rated_gray24dp);
            trophyImage.setBackgroundResource(R.drawable.ic_rated_gray48dp);
        }

        View header = primaryCard.findViewById(R.id.header);
        header.setBackgroundResource(R.drawable.open_book52dp);

        String title = getResources().getString(R.string.mistakeTrainingComplete);
        primaryTitleView.setText(title);

        // The interstitial is flagged only on a fresh creation, not when the view is rebuilt from
        // saved state.
        if (!hasSavedState) {
            mainActivity.setInterstitialPending(true);
        }

        // Checked once per view creation, so the button keeps its choice even if the mistake count
        // changes while the screen is shown.
        boolean hasMistakes = mainActivity.getDatabase().hasEnoughMistakes();
        if (hasMistakes) {
            menuButton.setText(getResources().getString(R.string.continuePractice));
            menuButton.setOnClickListener(this::onContinueClick);
        } else {
            menuButton.setText(getResources().getString(R.string.changeTrainingType));
            menuButton.setOnClickListener(this::onChooseTypeClick);
        }

        retryButton.setText(getResources().getString(R.string.btnLearn));
        retryButton.setOnClickListener(this::onLearnClick);

        // On a TV device this replaces the text and listener just given to the learn button.
        if (mainActivity != null && AppHelper.isTvDevice(mainActivity)) {
            retryButton.setText(getResources().getString(R.string.installTitle));
            retryButton.setOnClickListener(this::onInstallClick);
        }

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public Boolean getResultState() {
        return wrongAnswers <= 3;
    }

    @Override
    public String getTitle() {
        return "Mistake Training - Results";
    }

    @Override
    protected void onBeforeInflate() {
        super.onBeforeInflate();

        // Skips the star update when no MainActivity is attached.
        if (mainActivity == null) return;

        AppHelper.executeInParallel(new StarsUpdateTask(mainActivity));
    }
}
