/*
 * Shows the player's achievement counters and a bar chart of stars for a seven-day window, and
 * forwards taps to other pages or game-service screens through MainActivity. onCreateView wires
 * every view, then calls bindStats, updateDateControls and updateLegend in that order, because
 * updateLegend reads the stats field that bindStats fills. The window is kept as the day offset
 * dateShift; each change reruns GameResultLoadTask for the seven days ending at that offset, and
 * applyChartData puts a finished BarData on the chart. A game-service screen that fails to open is
 * remembered in intentToLoad so openPendingIntent can retry it, and both values survive recreation
 * through the saved-state bundle.
 */
package app.practice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.common.AppHelper;
import app.common.MenuSection;
import app.common.ResourceUtils;
import app.tasks.GameResultLoadTask;
import app.training.Achievements;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.google.android.material.button.MaterialButton;
import com.mikepenz.iconics.view.IconicsImageView;

import com.github.mikephil.charting.formatter.DefaultValueFormatter;

public class AchievementsFragment extends Fragment {

    private static final int RC_UNUSED = 12345;
    private static final int REQUEST_SIGN_IN = 10001;

    TextView multiplayerWinsText;

    TextView starsText;

    TextView brainStormStarsText;

    TextView smallGoldenCupText;

    TextView mediumGoldenCupText;

    TextView bigGoldenCupText;

    TextView smallSilverCupText;

    TextView mediumSilverCupText;

    TextView bigSilverCupText;

    TextView smallBronzeCupText;

    TextView mediumBronzeCupText;

    TextView bigBronzeCupText;

    TextView blueGraduateCapText;

    TextView greenGraduateCapText;

    TextView redGraduateCapText;

    TextView currentStreakText;

    LinearLayout streakLayout;

    /**
     * Counters last read by bindStats; updateLegend reads their per-day star value, so this must
     * be set before updateLegend runs.
     */
    Achievements stats;

    BarChart chart;

    IconicsImageView previousButton;

    IconicsImageView nextButton;

    TextView chartTitleText;

    /**
     * Pending game-service screen: 0 means none, while 1 and 2 are the ids tryOpenTraining
     * dispatches. A button tap that fails to open its screen sets it, and openPendingIntent clears
     * it once an open succeeds.
     */
    int intentToLoad = 0;
    /**
     * Day offset of the last day in the charted window; the window spans dateShift - 6 to
     * dateShift, and the next button keeps this at or below 0.
     */
    int dateShift;

    /**
     * Kept so updateLegend can set the extra legend entry without fetching the legend from the
     * chart again.
     */
    Legend legend;

    private CardView bannerCard;

    CardView multiplayerCard;

    /**
     * Posts the given value to the minTrainingLeaderboard only while signed in. Any Throwable from
     * the sign-in check or the post is logged, if an activity is still attached, instead of
     * escaping into bindStats.
     */
    private void showMessage(int message) {
        try {
            if (getMainActivity().isSignedIn()) {
                getMainActivity().incrementLeaderboard(R.string.minTrainingLeaderboard, message);
            }
        } catch (Throwable ex) {
            if (getMainActivity() != null) {
                getMainActivity().logError(ex);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this exact pair, request code RC_UNUSED with result code REQUEST_SIGN_IN, triggers
        // saveGameProgress(true); every other result is ignored.
        if (requestCode == RC_UNUSED && resultCode == REQUEST_SIGN_IN) {
            getMainActivity().saveGameProgress(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.achievements_fragment, container, false);

        // Layout direction 0 is ViewCompat.LAYOUT_DIRECTION_LTR, so this screen stays
        // left-to-right in right-to-left locales.
        ViewCompat.setLayoutDirection(view, 0);

        multiplayerCard = view.findViewById(R.id.multiplayerCard);
        // When the Play Store is unavailable the multiplayer card is removed from the layout
        // entirely (GONE), not just made invisible.
        multiplayerCard.setVisibility(getMainActivity().isPlayStoreAvailable() ? View.VISIBLE : View.GONE);

        MaterialButton learnButton = view.findViewById(R.id.learnMoreButton);
        learnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Id 1 goes to showLeaderboards through tryOpenTraining; if that returns false the
                // id is kept in intentToLoad for openPendingIntent to retry.
                if (!tryOpenTraining(1)) {
                    intentToLoad = 1;
                }
            }
        });

        MaterialButton leaderboardButton = view.findViewById(R.id.leaderboardsButton);
        leaderboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Id 2 goes to showAchievements; on failure it is stored the same way and
                // overwrites any earlier pending id.
                if (!tryOpenTraining(2)) {
                    intentToLoad = 2;
                }
            }
        });

        multiplayerWinsText = view.findViewById(R.id.stats_mr_wins);

        LinearLayout mrWinsContainer = view.findViewById(R.id.mr_wins_container);
        mrWinsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() returns null once the fragment is detached, so the page is opened
                // only while attached.
                if (getMainActivity() != null) {
                    getMainActivity().logEvent("Multiplayer - Open From Achievements");
                    getMainActivity().openPage(MenuSection.MULTIPLAYER_CONFIGURATION.getId());
                }
            }
        });

        starsText = view.findViewById(R.id.stats_stars);
        brainStormStarsText = view.findViewById(R.id.stats_brainstorm_stars);

        smallGoldenCupText = view.findViewById(R.id.stats_small_golden_cup);
        mediumGoldenCupText = view.findViewById(R.id.stats_medium_golden_cup);
        bigGoldenCupText = view.findViewById(R.id.stats_big_golden_cup);

        smallSilverCupText = view.findViewById(R.id.stats_small_silver_cup);
        mediumSilverCupText = view.findViewById(R.id.stats_medium_silver_cup);
        bigSilverCupText = view.findViewById(R.id.stats_big_silver_cup);

        smallBronzeCupText = view.findViewById(R.id.stats_small_bronze_cup);
        mediumBronzeCupText = view.findViewById(R.id.stats_medium_bronze_cup);
        bigBronzeCupText = view.findViewById(R.id.stats_big_bronze_cup);

        blueGraduateCapText = view.findViewById(R.id.stats_blue_graduate_cap);
        greenGraduateCapText = view.findViewById(R.id.stats_green_graduate_cap);
        redGraduateCapText = view.findViewById(R.id.stats_red_graduate_cap);

        streakLayout = view.findViewById(R.id.streak_layout);
        currentStreakText = view.findViewById(R.id.stats_streak);

        CardView qualityLayout = view.findViewById(R.id.qualityTrainingLayout);
        CardView speedLayout = view.findViewById(R.id.speedTrainingLayout);
        LinearLayout resultMemoryLayout = view.findViewById(R.id.resultMemoryTrainingLayout);

        qualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getMainActivity() != null) {
                    getMainActivity().openPage(MenuSection.QUALITY_TRAINING.getId());
                }
            }
        });

        speedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getMainActivity() != null) {
                    getMainActivity().openPage(MenuSection.SPEED_TRAINING.getId());
                }
            }
        });

        resultMemoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getMainActivity() != null) {
                    getMainActivity().openPage(MenuSection.RESULT_TRAINING.getId());
                }
            }
        });

        chart = view.findViewById(R.id.chart);
        // The chart is display-only: taps still register for full-bar highlighting, but dragging,
        // scaling and double-tap zoom are off, and the Y range rescales automatically to the
        // visible data.
        chart.setDescription(null);
        chart.setDrawGridBackground(false);
        chart.setAutoScaleMinMaxEnabled(true);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setFitBars(true);
        chart.setHighlightFullBarEnabled(true);

        legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setTextSize(15f);
        legend.setXEntrySpace(20f);
        // Legend and axis text colours are resolved from theme attributes, so they follow the
        // active theme.
        legend.setTextColor(ResourceUtils.resolveThemeColor(getMainActivity(), R.attr.colorText));

        XAxis xLabels = chart.getXAxis();
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
        xLabels.setDrawAxisLine(true);
        xLabels.setDrawGridLines(false);
        xLabels.setTextSize(0f);
        // Granularity 1 keeps axis steps on whole values.
        xLabels.setGranularity(1f);
        xLabels.setLabelCount(7);
        xLabels.setTextColor(ResourceUtils.resolveThemeColor(getMainActivity(), R.attr.colorTextAxis));

        YAxis yLabels = chart.getAxisLeft();
        yLabels.setDrawGridLines(false);
        yLabels.setTextSize(0f);
        yLabels.setGranularity(1f);
        yLabels.setGranularityEnabled(true);
        yLabels.setTextColor(ResourceUtils.resolveThemeColor(getMainActivity(), R.attr.colorTextAxis));
        // The left axis always starts at zero so bars share a common base even with autoscaling
        // on.
        yLabels.setAxisMinimum(0f);

        YAxis yRightLabels = chart.getAxisRight();
        yRightLabels.setEnabled(false);
        yRightLabels.setDrawGridLines(false);
        yRightLabels.setTextSize(10f);
        yRightLabels.setTextColor(ResourceUtils.resolveThemeColor(getMainActivity(), R.attr.colorText));

        // dateShift is also restored in onViewStateRestored. Reading it here again keeps the chart
        // on the same week after recreation.
        if (savedInstanceState != null) {
            dateShift = savedInstanceState.getInt("dateShift");
        } else {
            dateShift = 0;
        }
        previousButton = view.findViewById(R.id.date_previous);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap moves the window one week back: dateShift 0 becomes -7, and
                // updateDateControls then loads offsets -13 to -7.
                dateShift -= 7;
                updateDateControls();
                getMainActivity().trackScreen("Graph");
            }
        });

        nextButton = view.findViewById(R.id.date_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves forward one week but clamps at 0, so from -3 the result is 0 rather than 4
                // and the window never passes offset 0.
                dateShift += 7;
                if (dateShift > 0) {
                    dateShift = 0;
                }
                updateDateControls();
            }
        });

        chartTitleText = view.findViewById(R.id.chart_title_text);

        bannerCard = view.findViewById(R.id.adContainer);
        // The ad container starts hidden; onResume hands it to loadNativeAd.
        bannerCard.setVisibility(View.GONE);

        // Order matters: updateLegend reads stats, which bindStats sets just before.
        bindStats();
        updateDateControls();
        updateLegend();

        getMainActivity().logEvent("Achievements");
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so an ad load is requested each time the fragment comes back to
        // the foreground.
        getMainActivity().loadNativeAd(bannerCard);
    }

    /**
     * Saves the pending intent and week offset so that onViewStateRestored and onCreateView can restore them.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("IntentToLoad", intentToLoad);
        savedInstanceState.putInt("dateShift", dateShift);
    }

    public MainActivity getMainActivity() {
        // Returns null when the fragment is not attached; the cast assumes the host is a
        // MainActivity.
        return (MainActivity) getActivity();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // A bundle without the key yields 0, which means no pending screen.
            intentToLoad = savedInstanceState.getInt("IntentToLoad");
            dateShift = savedInstanceState.getInt("dateShift");
        }
    }

    public void openPendingIntent() {
        // Example: intentToLoad 2 calls showAchievements; a true result resets it to 0, while a
        // false result leaves 2 for the next call.
        if (intentToLoad != 0) {
            if (tryOpenTraining(intentToLoad)) {
                intentToLoad = 0;
            }
        }
    }

    public void updateDateControls() {
        // The next button shows only while dateShift is below 0. The task receives the start
        // offset dateShift - 6 and the end offset dateShift, for example -13 and -7 when dateShift
        // is -7.
        nextButton.setVisibility(dateShift < 0 ? View.VISIBLE : View.GONE);
        AppHelper.executeInParallel(new GameResultLoadTask(getMainActivity()), dateShift - 6, dateShift);
    }

    public void bindStats() {
        // Without an activity or database the counters come from a new Achievements object; a null
        // result from getStatistics returns early and leaves every view unchanged.
        if (getMainActivity() == null || getMainActivity().getDatabase() == null) {
            stats = new Achievements();
        } else {
            stats = getMainActivity().getDatabase().getStatistics();
        }

        if (stats == null) {
            return;
        }

        multiplayerWinsText.setText(Integer.toString(stats.getMultiplayerRandomWins()));

        starsText.setText(Integer.toString(stats.getStars()));
        brainStormStarsText.setText(Integer.toString(stats.getBrainStormStars()));

        smallGoldenCupText.setText(Integer.toString(stats.getSmallGoldenCup()));
        mediumGoldenCupText.setText(Integer.toString(stats.getMediumGoldenCup()));
        bigGoldenCupText.setText(Integer.toString(stats.getBigGoldenCup()));

        smallSilverCupText.setText(Integer.toString(stats.getSmallSilverCup()));
        mediumSilverCupText.setText(Integer.toString(stats.getMediumSilverCup()));
        bigSilverCupText.setText(Integer.toString(stats.getBigSilverCup()));

        smallBronzeCupText.setText(Integer.toString(stats.getSmallBronzeCup()));
        mediumBronzeCupText.setText(Integer.toString(stats.getMediumBronzeCup()));
        bigBronzeCupText.setText(Integer.toString(stats.getBigBronzeCup()));

        blueGraduateCapText.setText(Integer.toString(stats.getBlueGraduateCap()));
        greenGraduateCapText.setText(Integer.toString(stats.getGreenGraduateCap()));
        redGraduateCapText.setText(Integer.toString(stats.getRedGraduateCap()));

        // The getWearDeviceId value is shown as the streak and passed to showMessage. A value of
        // -1 leaves the streak layout as it was, so this method only ever makes it visible, never
        // hides it.
        int streak = getMainActivity().getWearDeviceId();
        if (streak != -1) {
            currentStreakText.setText(Integer.toString(streak));
            streakLayout.setVisibility(View.VISIBLE);
            showMessage(streak);
        }
    }

    public void applyChartData(BarData data) {
        // Returns without touching the chart when the view was never built or the fragment is no
        // longer added, so a late result is dropped.
        if (chartTitleText == null || !isAdded()) {
            return;
        }

        // Title runs from the label of the first entry to the label of the last, using data.getEntryCount() -
        // 1 as the last index.
        String dateString = data.getDataSetByIndex(0).getEntryForIndex(0).getData() + " - " + data.getDataSetByIndex(0).getEntryForIndex(data.getEntryCount() - 1).getData();
        // The title needs at least one data set with entries; the data object of each chosen entry
        // supplies the label text joined with " - ".
        chartTitleText.setText(dateString);
        data.setValueTextSize(12f);
        // Values print with zero decimal places, in the theme text colour.
        data.setValueFormatter(new DefaultValueFormatter(0));
        data.setValueTextColor(ResourceUtils.resolveThemeColor(getMainActivity(), R.attr.colorText));

        // A bar width of 0.9 of one X unit leaves a 0.1 gap between neighbouring bars.
        float groupSpace = 0.9f;
        data.setBarWidth(groupSpace);

        chart.setData(data);
        // Setting data replaces the previous window's bars; the animation runs along X for 1000
        // ms.
        chart.animateX(1000);
    }

    /**
     * Dispatches id 1 to showLeaderboards and id 2 to showAchievements and returns their result.
     * Any other id, or no attached activity, returns false, which openPendingIntent treats as
     * still pending.
     */
    public boolean tryOpenTraining(int intentId) {
        if (getMainActivity() == null) {
            return false;
        }

        if (intentId == 1) {
            return getMainActivity().showLeaderboards();
        } else if (intentId == 2) {
            return getMainActivity().showAchievements();
        }

        return false;
    }

    public void updateLegend() {
        if (getMainActivity() == null) {
            return;
        }

        int todayStars = 0;
        if (getMainActivity().getDatabase() != null) {
            todayStars = getMainActivity().getDatabase().getMaxDayStars(false);
        }
        // The leaderboard is incremented only when the database's maximum for the day beats
        // stats.getStarsPerDay(); for example, 12 against 9 posts 12.
        if (todayStars > stats.getStarsPerDay()) {
            getMainActivity().incrementLeaderboard(R.string.maxStarPerDayLeaderboard, todayStars);
        }

        // The legend then shows the larger of the two values: 12 and 9 show 12, while 5 and 9 show
        // 9.
        todayStars = Math.max(todayStars, stats.getStarsPerDay());

        // setExtra adds one custom legend entry, coloured graph_stars and labelled with the
        // formatted todayStars string.
        legend.setExtra(new int[]
                {
                        getResources().getColor(R.color.graph_stars)
                }, new String[]
                {
                        getResources().getString(R.string.todayStars, todayStars)
                });

        // Makes the chart recompute its layout, including the legend entry set above.
        chart.notifyDataSetChanged();
    }
}
