package app.practice.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import app.common.AppHelper;
import app.common.MenuSection;
import app.common.TimeFormatter;
import app.devices.Device;
import app.devices.DeviceManager;
import app.tasks.ArgsDispatchTask;
import app.tasks.StarsUpdateTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class represents a screen which is opened after multiplayer game. MultiplayerFragment leaves
 * the right and wrong answers of every player on the devices of DeviceManager; the player with the
 * most right answers, then the fewest wrong ones, won.
 */
public class MultiplayerResultsFragment extends BaseQuizFragment {
    public static final String SCREEN_NAME = "Multiplayer Results - ";

    private MainActivity mainActivity;

    /**
     * Right answers of the winner and of the second player, and the winner's name.
     */
    private int numberOfRightAnswersByUser;
    private int numberOfRightAnswersByCompetitor;
    private String competitorName;

    private int numberOfWins;

    private static final String KEY_NUMBER_OF_WINS = "numberOfWins";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.numberOfWins = savedInstanceState.getInt(KEY_NUMBER_OF_WINS, this.numberOfWins);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_NUMBER_OF_WINS, this.numberOfWins);
    }

    protected String getSharedResult() {
        // numberOfWins is set in onBeforeInflate for a completed match and kept in the saved
        // state, so a screen that never reached that branch shares a count of 0.
        return getString(R.string.shareResultsMultiplayerWins,
                getString(TimeFormatter.getGenderEndingRes(mainActivity.getUserGender())),
                numberOfWins);
    }

    @Override
    public String getTitle() {
        return SCREEN_NAME + "Page";
    }

    @Override
    public String getSubtitle() {
        return this.numberOfRightAnswersByCompetitor > 0 || this.numberOfRightAnswersByUser > 0 ?
                getString(R.string.matchCompleted) : getString(R.string.matchWasCancelled);
    }

    @Override
    protected void onBeforeInflate() {
        super.onBeforeInflate();

        // Without an attached MainActivity there is no database or task context, so nothing is
        // synced or saved.
        if (mainActivity == null) {
            return;
        }

        // Device.compareTo ranks more right answers first and, on a tie, fewer wrong answers.
        List<Device> players = new ArrayList<>(DeviceManager.getInstance().getDevices().values());
        Collections.sort(players);
        this.numberOfRightAnswersByUser = players.size() > 0 ? players.get(0).getScore() : 0;
        this.numberOfRightAnswersByCompetitor = players.size() > 1 ? players.get(1).getScore() : 0;
        this.competitorName = players.size() > 0 ? players.get(0).getLabel() : null;

        // Stars are synchronized on every inflate, including after restore, unlike the statistics
        // update below.
        AppHelper.executeInParallel(new StarsUpdateTask(mainActivity));

        // A restored screen was already counted before the recreation.
        if (this.hasSavedState) {
            return;
        }

        // A match without any right answer was cancelled and is not counted.
        if (this.numberOfRightAnswersByUser > 0) {
            this.numberOfWins = mainActivity.getDatabase().getStatistics().getMultiplayerRandomWins() + 1;
            AppHelper.executeInParallel(new ArgsDispatchTask(mainActivity.getDatabase()),
                    "mrw", Integer.toString(this.numberOfWins));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a MainActivity host is kept; any other host leaves mainActivity null, and
        // onCreateView dereferences it.
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            return null;
        }

        populateViews(inflater, view);
        medalImage.setVisibility(View.GONE);
        starIcon.setVisibility(View.VISIBLE);
        secondaryCard.setVisibility(View.GONE);

        TextView numberOfRightAnswersByUser = view.findViewById(R.id.coinsCount);
        numberOfRightAnswersByUser.setVisibility(View.VISIBLE);
        numberOfRightAnswersByUser.setText(Integer.toString(this.numberOfRightAnswersByUser));
        primaryCard.findViewById(R.id.layoutStatus).setBackgroundResource(R.drawable.bg_status_bubble_green);

        if (this.numberOfRightAnswersByUser == 0) {
            // match was cancelled, do not offer sharing
            statsLayout.setVisibility(View.GONE);
            primaryTitleView.setText(getString(R.string.matchWasCancelled));

            trophyImage.setBackgroundResource(R.drawable.level_failed_bg);
            starIcon.setBackgroundResource(R.drawable.mistakes_not_done);
            // Screen views and big ads are skipped when the view is rebuilt from saved state, so
            // one match is reported once.
            if (!this.hasSavedState) {
                mainActivity.trackScreen(SCREEN_NAME + "Cancelled");
            }
        } else {
            // Uses numberOfWins from onBeforeInflate; after a restore it returns early, so the
            // field is read back from the saved state in onCreate.
            mainActivity.submitLeaderboardScore(R.string.leaderboard_multiplayer_wins, this.numberOfWins);

            primaryTitleView.setText(getString(R.string.competitorWinMatchWithYou, this.competitorName));
            trophyImage.setBackgroundResource(R.drawable.level_done_bg);
            starIcon.setBackgroundResource(R.drawable.ic_star_white_24dp);
            cupImage.setOnClickListener(v -> AppHelper.shareResults(mainActivity, getSharedResult(), getTitle()));

            if (!this.hasSavedState) {
                mainActivity.trackScreen(SCREEN_NAME + "Win");
                mainActivity.setInterstitialPending(true);
            }
        }

        menuButton.setText(getResources().getString(R.string.repeatTrainingButton));
        menuButton.setOnClickListener(clickedView -> mainActivity.navigateTo(MenuSection.MULTIPLAYER_GAME.getId()));

        retryButton.setText(getResources().getString(R.string.inviteFriendToPlay));
        retryButton.setOnClickListener(clickedView -> mainActivity.navigateTo(MenuSection.MULTIPLAYER_CONFIGURATION.getId()));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }
}
