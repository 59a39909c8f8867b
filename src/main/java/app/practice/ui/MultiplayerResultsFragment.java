package com.brarilor.mobile.mindmathtricks.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.dao.TaskResult;
import com.brarilor.mobile.mindmathtricks.task.StatisticsUpdateTask;
import com.brarilor.mobile.mindmathtricks.task.SynchronizeStarsTask;
import com.brarilor.mobile.mindmathtricks.util.CommonUtils;
import com.brarilor.mobile.mindmathtricks.util.ContentMode;
import com.brarilor.mobile.mindmathtricks.util.Gamification;

import java.util.List;

/**
 * This class represents a screen which is opened after multiplayer game.
 */
public class MultiplayerResultsFragment extends ResultsScreenAbstractFragment {
    public static final String SCREEN_NAME = "Multiplayer Results - ";

    private static final String NUMBER_OF_RIGHT_ANSWERS = "NUMBER_OF_RIGHT_ANSWERS_BY_ME";
    private static final String NUMBER_OF_RIGHT_ANSWERS_BY_COMPETITOR = "NUMBER_OF_RIGHT_ANSWERS_BY_COMPETITOR";
    private static final String COMPETITOR_NAME = "COMPETITOR_NAME";
    private static final String STARS_COUNT = "STARS_COUNT";
    private static final String TIME = "TIME";

    private MainActivity mainActivity;

    private int numberOfRightAnswersByUser;
    private int numberOfRightAnswersByCompetitor;
    private int time;
    private int starsCount;
    private String competitorName;
    private boolean alreadySaved;

    private int numberOfWins;

    @Override
    protected String getSharedResult() {
        // numberOfWins is only set in init when the user did not lose, so a screen that skipped
        // that branch shares a count of 0.
        return getString(R.string.shareResultsMultiplayerWins,
                getString(Gamification.getGenderEnding(mainActivity.getUserGender())),
                numberOfWins);
    }

    /**
     * Method for defining data to display in results screen. Should be called from other classes before {@code onCreateView}
     * method is called.
     *
     * @param numberOfRightAnswersByUser       - number of right answers by user
     * @param numberOfRightAnswersByCompetitor - number of right answers by competitor
     * @param time                             - time spent on tasks
     * @param competitorName                   - competitor name
     * @param starsCountToConfigure            - number of stars to award user for win
     * @param taskResultList                   - list of task results
     */
    public void configure(int numberOfRightAnswersByUser, int numberOfRightAnswersByCompetitor, int time, String competitorName, int starsCountToConfigure, List<TaskResult> taskResultList) {
        // Must run before onCreateView; it resets alreadySaved so the next init records this
        // match's win once.
        configure(ContentMode.MULTIPLAYER);
        this.alreadySaved = false;
        this.numberOfRightAnswersByUser = numberOfRightAnswersByUser;
        this.numberOfRightAnswersByCompetitor = numberOfRightAnswersByCompetitor;
        this.time = time;
        this.competitorName = competitorName;
        this.starsCount = starsCountToConfigure;
        setTaskResults(taskResultList);
    }

    @Override
    public Drawable getBitmap() {
        return null;
    }

    @Override
    public Boolean getEndAudio() {
        // A negative count marks a cancelled match; null tells the caller to play no end sound at
        // all.
        if (this.numberOfRightAnswersByUser < 0) {
            // match was cancelled
            return null;
        }
        return this.numberOfRightAnswersByUser == Gamification.TOTAL_NUMBER_OF_TASKS;
    }

    @Override
    public int getIconSizeInDp() {
        return 300;
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME + "Page";
    }

    @Override
    public boolean showMainIconSection() {
        return true;
    }

    @Override
    public boolean showSmallSection() {
        return false;
    }

    @Override
    public boolean showResultsSection() {
        // Hides the results section when neither side answered anything, which covers both cancel
        // cases (-1/-1 and 0/0).
        return this.numberOfRightAnswersByUser > 0 || this.numberOfRightAnswersByCompetitor > 0;
    }

    @Override
    public Animation getMainIconAnimation() {
        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setInterpolator(new LinearInterpolator());
        scale.setDuration(1000);

        return scale;
    }

    @Override
    public boolean smallSectionInInfoMode() {
        return true;
    }

    @Override
    public String getToolbarTitle() {
        return this.numberOfRightAnswersByCompetitor > 0 || this.numberOfRightAnswersByUser > 0 ?
                getString(R.string.matchCompleted) : getString(R.string.matchWasCancelled);
    }

    @Override
    protected void init() {
        super.init();

        // Without an attached MainActivity there is no database or task context, so nothing is
        // synced or saved.
        if (mainActivity == null) {
            return;
        }

        // Stars are synchronized on every init, including after restore, unlike the statistics
        // update below.
        CommonUtils.executeAsyncTask(new SynchronizeStarsTask(mainActivity));

        // Guards against counting the same win twice when init runs again for this match;
        // restoreState also sets the flag.
        if (this.alreadySaved) {
            return;
        }

        this.alreadySaved = true;
        // Ties count as wins, but a 0/0 or cancelled match never does, so the win counter only
        // grows after a real answer.
        if (this.numberOfRightAnswersByUser >= this.numberOfRightAnswersByCompetitor && this.numberOfRightAnswersByUser > 0) {
            // update multiplayer statistics only if user did not lose to his competitor
            this.numberOfWins = mainActivity.getDb().getUserStatistics().getMultiplayerRandomWins() + 1;
            CommonUtils.executeAsyncTask(new StatisticsUpdateTask(mainActivity.getDb()),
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            return null;
        }

        initUi(inflater, view);
        trophyResult.setVisibility(View.GONE);
        starResult.setVisibility(View.VISIBLE);

        LinearLayout statisticsLayout = (LinearLayout) view.findViewById(R.id.multiplayerStatistics);
        statisticsLayout.setVisibility(View.VISIBLE);
        TextView timeView = (TextView) view.findViewById(R.id.multiplayerTime);
        TextView numberOfRightAnswersByUser = (TextView) view.findViewById(R.id.numberOfRightAnswersByUser);
        TextView numberOfRightAnswersByCompetitor = (TextView) view.findViewById(R.id.numberOfRightAnswersByCompetitor);
        ImageView myIcon = (ImageView) view.findViewById(R.id.myIconMultiplayer);
        ImageView competitorIcon = (ImageView) view.findViewById(R.id.competitorIconMultiplayer);
        ImageView includedImageView = (ImageView) view.findViewById(R.id.includedIdImage);

        timeView.setText(Gamification.convertSecondsToTimeString(this.time));
        numberOfRightAnswersByCompetitor.setText(Integer.toString(this.numberOfRightAnswersByCompetitor));
        numberOfRightAnswersByUser.setText(Integer.toString(this.numberOfRightAnswersByUser));

        Drawable myAvatar = mainActivity.getMyAvatar();
        Drawable competitorAvatar = mainActivity.getCompetitorAvatar();
        myIcon.setImageDrawable(myAvatar);
        competitorIcon.setImageDrawable(competitorAvatar);
        // Checked before the 0/0 case so a user cancel shows the failed background and hides
        // statistics, while a competitor cancel keeps them.
        if (this.numberOfRightAnswersByUser == -1 && this.numberOfRightAnswersByCompetitor == -1) {
            // match was cancelled, hide section with number of right answers by me and competitor
            sharePanel.setVisibility(View.GONE);
            titleCurrent.setText(getString(R.string.matchWasCancelled));
            statisticsLayout.setVisibility(View.GONE);

            resultContentBg.setBackgroundResource(R.drawable.level_failed_bg);
            starResult.setBackgroundResource(R.drawable.mistakes_not_done);
            includedImageView.setImageDrawable(myAvatar);
            // Screen views and big ads are skipped when the view is rebuilt from saved state, so
            // one match is reported once.
            if (!this.fromSavedState) {
                mainActivity.sendScreenView(SCREEN_NAME + "Cancelled");
            }
        } else if (this.numberOfRightAnswersByUser == 0 && this.numberOfRightAnswersByCompetitor == 0) {
            // match was cancelled by competitor, do not offer sharing
            sharePanel.setVisibility(View.GONE);
            if (this.competitorName != null) {
                titleCurrent.setText(getString(R.string.cancelledByPlayer, this.competitorName));
            } else {
                titleCurrent.setText(getString(R.string.matchWasCancelled));
            }
            if (!this.fromSavedState) {
                mainActivity.sendScreenView(SCREEN_NAME + "Cancelled by Competitor");
            }
        } else if (this.numberOfRightAnswersByUser >= this.numberOfRightAnswersByCompetitor) {
            // Uses numberOfWins from init; after a restore init returns early, so the field keeps
            // its value from before the restore.
            mainActivity.updateLeaderboard(R.string.leaderboard_multiplayer_wins, this.numberOfWins);

            titleCurrent.setText(getString(R.string.youWinMatchWithPlayer, starsCount));
            starResult.setImageDrawable(myAvatar);
            includedImageView.setImageDrawable(myAvatar);
            resultContentBg.setBackgroundResource(R.drawable.level_done_bg);

            if (!this.fromSavedState) {
                mainActivity.sendScreenView(SCREEN_NAME + "Win");
                mainActivity.setShowBigAd(true);
            }
        } else {
            sharePanel.setVisibility(View.GONE);
            titleCurrent.setText(getString(R.string.competitorWinMatchWithYou, this.competitorName));
            starResult.setImageDrawable(competitorAvatar);
            includedImageView.setImageDrawable(competitorAvatar);
            resultContentBg.setBackgroundResource(R.drawable.level_done_bg);

            if (!this.fromSavedState) {
                mainActivity.sendScreenView(SCREEN_NAME + "Win of Competitor");
                mainActivity.setShowBigAd(true);
            }
        }

        goButton.setText(getResources().getString(R.string.randomPlayer));
        goButton.setOnClickListener(clickedView -> {
            // showBigAd returns true when an ad is shown instead, in which case the new match is
            // not started on this click.
            if (!mainActivity.showBigAd(false, false)) {
                mainActivity.sendScreenView(SCREEN_NAME + "Random Player");
                // 1 starts a match against a random player; 2 below sends a friend invitation.
                mainActivity.startMultiplayerIntent(1);
            }
        });

        backButton.setText(getResources().getString(R.string.inviteFriendToPlay));
        backButton.setOnClickListener(clickedView -> {
            if (!mainActivity.showBigAd(false, false)) {
                mainActivity.sendScreenView(SCREEN_NAME + "Invite Friend");
                mainActivity.startMultiplayerIntent(2);
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Together with the saved keys, restoreState rebuilds the view. numberOfWins is not saved
        // and reads as 0 after recreation.
        outState.putInt(NUMBER_OF_RIGHT_ANSWERS, this.numberOfRightAnswersByUser);
        outState.putInt(NUMBER_OF_RIGHT_ANSWERS_BY_COMPETITOR, this.numberOfRightAnswersByCompetitor);
        outState.putInt(TIME, this.time);
        outState.putString(COMPETITOR_NAME, this.competitorName);
        outState.putInt(STARS_COUNT, this.starsCount);
    }

    @Override
    public void restoreState(@Nullable Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        // Marks a restored screen as already saved so init does not increment the win statistics
        // again.
        this.alreadySaved = true;
        this.numberOfRightAnswersByUser = savedInstanceState.getInt(NUMBER_OF_RIGHT_ANSWERS);
        this.numberOfRightAnswersByCompetitor = savedInstanceState.getInt(NUMBER_OF_RIGHT_ANSWERS_BY_COMPETITOR);
        this.time = savedInstanceState.getInt(TIME);
        this.starsCount = savedInstanceState.getInt(STARS_COUNT);
        this.competitorName = savedInstanceState.getString(COMPETITOR_NAME);
    }
}
