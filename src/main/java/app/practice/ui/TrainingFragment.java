/*
 * Shows the level list for a training topic in one of three modes and starts the chosen practice.
 * In quality and speed modes it builds one row per tier, highlights the selected tier, fills that
 * row's placeholder with a description or a cup-times row, and scrolls to it; result mode shows a
 * single row with a time switch. onBeforeInflate derives the selected tier and cup index from the
 * content while they are still -1 and caches current and next levels, setupLevels builds the rows,
 * and onCreateView attaches them and selects the tier. The floating button, or a tap on a filled
 * placeholder, opens the practice for the cached next level.
 */
package app.practice.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import app.common.AppHelper;
import app.common.CupLevel;
import app.common.ExerciseType;
import app.common.Level;
import app.common.MenuSection;
import app.common.PreferenceStore;
import app.common.TextStyler;
import app.common.TimeFormatter;
import app.training.Formula;
import com.mikepenz.iconics.IconicsDrawable;

public class TrainingFragment extends BaseQuizFragment {
    /**
     * One inflated training_level view per row, indexed by tier number; cleared before each
     * inflation and refilled by setupLevels.
     */
    List<View> levelViews = new ArrayList<>();
    private View rootView;
    /**
     * Layout holding the level rows, kept so onBeforeInflate can empty it and detach it before the
     * view is rebuilt.
     */
    private LinearLayout container;
    private MainActivity mainActivity;
    private FloatingActionButton startButton;
    private ScrollView scrollView;
    /**
     * Selected tier, or -1 until derived from the content; saved to and restored from the instance
     * state.
     */
    private int selectedLevel = -1;
    /**
     * CupLevel index of the selected cup in speed mode, or -1 until derived; the next cup is the
     * one at trainingId + 1.
     */
    private int trainingId = -1;
    private Level theoryLevel;
    private CupLevel trainingLevel;
    private Level nextTheoryLevel;
    private CupLevel nextTrainingLevel;
    /**
     * Holds only the formula for the next cup, replaced on each speed selection; createFormulaRow
     * reads element 0.
     */
    private List<Formula> formulas;

    @Override
    protected void onBeforeInflate() {
        super.onBeforeInflate();

        // Result mode has no levels to derive, and without content nothing can be derived, so the
        // cached levels then keep their earlier values.
        if (ExerciseType.RESULT != practiceMode && null != content) {
            // A selection restored from the state or made by the user is kept; only the unset
            // value -1 is replaced from the content.
            if (-1 == selectedLevel) {
                if (ExerciseType.QUALITY == practiceMode) {
                    selectedLevel = content.getTheoryLevel().getId();

                } else {
                    // Speed mode starts on the tier of the current cup and at that cup's exact
                    // index.
                    selectedLevel = content.getTrainingLevel().getTier();
                    if (-1 == trainingId) {
                        trainingId = content.getTrainingLevel().getIndex();
                    }
                }
            }

            // quality
            theoryLevel = content.getTheoryLevel();
            nextTheoryLevel = Level.fromId(selectedLevel + 1);

            // speed
            trainingLevel = content.getTrainingLevel();
            // In quality mode trainingId stays -1, so this resolves index 0.
            nextTrainingLevel = CupLevel.fromIndex(trainingId + 1);

        }

        // Rows are rebuilt from scratch on every inflation, so old rows are dropped and the old
        // container is taken out of its parent before new views are attached.
        levelViews.clear();
        if (null != container) {
            container.removeAllViews();
            if (null != container.getParent()) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
        }
    }

    // --------------------------------------------------------------------------------------------
    // private
    // --------------------------------------------------------------------------------------------

    private void addLevelView(final int level, final View levelView) {
        // Adds a view to the placeholder of the given row and makes a tap anywhere on that
        // placeholder act like the start button; the tap does nothing while the button is unset.
        LinearLayout layout = (LinearLayout) levelViews.get(level).findViewById(R.id.info_placeholder);
        layout.addView(levelView);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != startButton) {
                    startButton.performClick();
                }
            }
        });
    }

    private void clearLevelViews(int level) {
        // Empties one row's placeholder so selectLevel can refill only the selected row.
        LinearLayout layout = (LinearLayout) levelViews.get(level).findViewById(R.id.info_placeholder);
        layout.removeAllViews();
    }

    private View createTitleRow(LayoutInflater inflater, int titleRes) {
        // Inflated without a parent, so the caller decides where the row goes.
        View view = inflater.inflate(R.layout.training_title_row, null);
        TextView titleView = view.findViewById(R.id.title_view);
        titleView.setText(titleRes);
        return view;
    }

    private View createTitleRowText(LayoutInflater inflater, String title) {
        View view = inflater.inflate(R.layout.training_title_row, null);
        TextView titleView = view.findViewById(R.id.title_view);
        titleView.setText(title);
        return view;
    }

    /**
     * Builds the row of cups still to win, with time limits from the first formula, where limit
     * index 0 is used for gold, 1 for silver and 2 for bronze. A completed top cup hides the row.
     * Otherwise the case follows the completed cup: after a small bronze, silver is the next cup
     * and gold the one after; after a small silver, only gold, the next cup, is shown; at a tier
     * end or the zero level, bronze, silver and gold are the next three cups.
     */
    private View createFormulaRow(LayoutInflater inflater, List<Formula> formulas, CupLevel completedLevel) {
        View view = inflater.inflate(R.layout.training_formula_row, null);

        if (completedLevel.isTopCup()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);

            // The heading names the tier of the next cup and the total number of tasks.
            String contextTitle = getResources().getString(R.string.context_complete_cup, getResources().getString(CupLevel.tierTitleResOf(nextTrainingLevel.getTier())), TimeFormatter.totalNumberOfTasks);
            TextView titleView = view.findViewById(R.id.cup_info_title);
            titleView.setText(contextTitle);

            ImageView goldenImage = view.findViewById(R.id.golden_image);
            ImageView silverImage = view.findViewById(R.id.silver_image);
            ImageView bronzeImage = view.findViewById(R.id.bronze_image);
            TextView goldenTime = view.findViewById(R.id.golden_time_info);
            TextView silverTime = view.findViewById(R.id.silver_time_info);
            TextView bronzeTime = view.findViewById(R.id.bronze_time_info);

            // The question mode setting is passed to every time limit read below.
            boolean isFastRead = PreferenceStore.getQuestionMode(getContext());

            if (completedLevel.getRank() == CupLevel.SMALL_BRONZE_CUP.getRank()) {
                bronzeImage.setVisibility(View.INVISIBLE);
                bronzeTime.setVisibility(View.INVISIBLE);

                silverImage.setBackgroundResource(getBadgeDrawableId(nextTrainingLevel.getTier(), nextTrainingLevel.getRank(), "_def"));
                silverTime.setText(TimeFormatter.formatTime(formulas.get(0).getTimeLimit(1, isFastRead)));

                // nextLevel stops at the big golden cup, so when the next cup is already that cup,
                // gold shows the same badge as silver.
                CupLevel level = CupLevel.fromIndex(nextLevel(nextTrainingLevel.getIndex()));
                goldenImage.setBackgroundResource(getBadgeDrawableId(level.getTier(), level.getRank(), "_def"));
                goldenTime.setText(TimeFormatter.formatTime(formulas.get(0).getTimeLimit(0, isFastRead)));
            }

            if (completedLevel.getRank() == CupLevel.SMALL_SILVER_CUP.getRank()) {
                bronzeImage.setVisibility(View.INVISIBLE);
                bronzeTime.setVisibility(View.INVISIBLE);
                silverImage.setVisibility(View.INVISIBLE);
                silverTime.setVisibility(View.INVISIBLE);

                goldenImage.setBackgroundResource(getBadgeDrawableId(nextTrainingLevel.getTier(), nextTrainingLevel.getRank(), "_def"));
                goldenTime.setText(TimeFormatter.formatTime(formulas.get(0).getTimeLimit(0, isFastRead)));
            }

            // The tier end of a non-top cup, or the zero level, opens all three cups of the next
            // step.
            if ((completedLevel.isTierEnd() && !completedLevel.isTopCup()) || completedLevel.isZeroLevel()) {
                bronzeImage.setBackgroundResource(getBadgeDrawableId(nextTrainingLevel.getTier(), nextTrainingLevel.getRank(), "_def"));
                bronzeTime.setText(TimeFormatter.formatTime(formulas.get(0).getTimeLimit(2, isFastRead)));

                CupLevel level = CupLevel.fromIndex(nextLevel(nextTrainingLevel.getIndex()));
                silverImage.setBackgroundResource(getBadgeDrawableId(level.getTier(), level.getRank(), "_def"));
                silverTime.setText(TimeFormatter.formatTime(formulas.get(0).getTimeLimit(1, isFastRead)));

                // With next index i this yields i + 2, for example 4 gives 6, unless i + 1 has
                // reached the big golden cup index, where the cap keeps i + 1.
                CupLevel level2 = CupLevel.fromIndex(nextLevel(nextTrainingLevel.getIndex() + 1));
                goldenImage.setBackgroundResource(getBadgeDrawableId(level2.getTier(), level2.getRank(), "_def"));
                goldenTime.setText(TimeFormatter.formatTime(formulas.get(0).getTimeLimit(0, isFastRead)));
            }
        }
        return view;
    }

    @SuppressLint("SetTextI18n")
    private void setupLevels(final LayoutInflater inflater) {
        LinearLayout formulaPlaceholder = rootView.findViewById(R.id.formula_placeholder);
        // formula_placeholder stays hidden; formula rows go into the level placeholders through
        // addLevelView instead.
        formulaPlaceholder.setVisibility(View.GONE);

        // Check icon for the start button, styled as a header.
        IconicsDrawable icon = new IconicsDrawable(getContext(), CommunityMaterial.Icon.cmd_check);
        TextStyler.applyDefaultHeader(icon);
        startButton = rootView.findViewById(R.id.fab);
        startButton.setImageDrawable(icon);

        scrollView = rootView.findViewById(R.id.scrollview);

        switch (practiceMode) {
            case QUALITY:
                // One row for each tier from 0 to the highest, so levelViews indexes match tier
                // numbers.
                for (int level = 0; level <= CupLevel.getMaxTier(); ++level) {
                    View widget = inflater.inflate(R.layout.training_level, null);
                    levelViews.add(widget);

                    setupLevelView(level, inflater);
                }

                // disable big cup
                View bigCup = levelViews.get(CupLevel.getMaxTier()).findViewById(R.id.info_placeholder);
                bigCup.setVisibility(View.GONE);

                startButton.setOnClickListener((View v) -> onQualityClick(v));
                break;
            case SPEED:
                for (int level = 0; level <= CupLevel.getMaxTier(); ++level) {
                    View widget = inflater.inflate(R.layout.training_level, null);
                    levelViews.add(widget);

                    setupLevelView(level, inflater);
                }

                formulas = new ArrayList<>(1);
                // Stores the topic's formulas from the database on the content; selectLevel later
                // picks the one at the next cup's tier index.
                content.setFormulas(mainActivity.getDatabase().getFormulas(content.getId()));

                startButton.setOnClickListener((View v) -> onSpeedClick(v));

                // disable big cup
                CupLevel level = trainingLevel;
                // The last row's placeholder stays visible only while the current cup is inside a
                // big tier and not at its end.
                if (level.isTierEnd() || !level.isBigTier()) {
                    bigCup = levelViews.get(CupLevel.getMaxTier()).findViewById(R.id.info_placeholder);
                    bigCup.setVisibility(View.GONE);
                }
                break;

            case RESULT:
                // Result mode has a single row at index 0, so addLevelView and the lookups below
                // use 0.
                levelViews.add(inflater.inflate(R.layout.training_level, null));

                {
                    View titleView = createTitleRowText(inflater, getResources().getString(R.string.prior_result));
                    // The switch state lives in preferences under this key, defaulting to off, and
                    // each toggle is written back at once.
                    boolean increaseTime = PreferenceStore.getBooleanOrDefault(getContext(),
                            "increaseResultTrainingTimeSwitch", false);

                    SwitchCompat timeSwitch = titleView.findViewById(R.id.time_sw);
                    timeSwitch.setVisibility(View.VISIBLE);
                    timeSwitch.setChecked(increaseTime);
                    timeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            PreferenceStore.putBoolean(getContext(),"increaseResultTrainingTimeSwitch", isChecked);
                        }
                    });

                    addLevelView(0, titleView);
                }

                TextView infoTitle = levelViews.get(0).findViewById(R.id.info_title);
                infoTitle.setText(R.string.quality_practice);

                View levelIcon = levelViews.get(0).findViewById(R.id.level_icon);
                levelIcon.setBackgroundResource(R.drawable.ic_book_athene);

                startButton.setOnClickListener((View v) -> onResultClick(v));
                break;
        }

        // Gives the start button initial focus; TV rows also point their right focus link at it.
        startButton.requestFocus();
    }

    // ------------

    private void scrollToView(final View view) {
        // Scrolling waits for the next layout pass so row positions are measured; the listener
        // removes itself so it runs only once.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Jumps to the top first, so the smooth scroll always starts from there.
                scrollView.scrollTo(0, 0);

                // The target is the top of the layout two levels above the given view.
                scrollView.smoothScrollTo(0, ((LinearLayout) view.getParent().getParent()).getTop());
            }
        });
    }

    // --------------------------------------------------------------------------------------------
    // helpers
    // --------------------------------------------------------------------------------------------

    private int levelTitleRes(int level) {
        // Tier 0 in speed mode is titled as quality practice. Other modes return -1, and only
        // quality and speed reach this through selectLevel.
        switch (practiceMode) {
            case QUALITY:
                return Level.titleResFor(level);
            case SPEED:
                return (0 == level) ? R.string.quality_practice : CupLevel.tierNameResOf(level);
            default:
                return -1;
        }
    }

    private int levelIconRes(int level) {
        // Tier 0 uses the book icon in every mode; in speed mode other tiers use their rank 3
        // badge.
        if (0 == level) {
            return R.drawable.ic_book_athene;
        }

        switch (practiceMode) {
            case QUALITY:
                return getHatDrawableId(level, null);
            case SPEED:
                return getBadgeDrawableId(level, 3, null);
            default:
                return -1;
        }
    }

    // ------------

    private int nextLevel(int level) {
        // Caps at the big golden cup index: below it the result is level + 1, and at or past it
        // the same index comes back.
        if (level < CupLevel.BIG_GOLDEN_CUP.getIndex()) {
            return level + 1;
        }

        return level;
    }

    private void onQualityClick(View v) {
        // Ignored after detach, when the activity reference is null.
        if (null == mainActivity) {
            return;
        }

        // Tells the practice page whether the current theory level is the professor level, then
        // opens quality practice for the parent id of the next theory level.
        mainActivity.getPracticePage().setTheoryPassed(theoryLevel.isProfessor() ? true : false);
        mainActivity.openPractice(ExerciseType.QUALITY, content.getId(), nextTheoryLevel.getParentId());
    }

    private void onSpeedClick(View v) {
        if (null == mainActivity) {
            return;
        }

        // Opens speed practice at the tier index of the cached next cup.
        mainActivity.openPractice(ExerciseType.SPEED, content.getId(), nextTrainingLevel.getTierIndex());
    }

    private void onResultClick(View v) {
        if (null == mainActivity) {
            return;
        }

        // Without selected themes it shows a hint and returns to the result-training menu page
        // instead of starting.
        if (null == formulaIds || 0 == formulaIds.size()) {
            Toast.makeText(mainActivity, getString(R.string.please_select_themes_on_previous_screen),
                    Toast.LENGTH_LONG).show();

            mainActivity.openPage(MenuSection.RESULT_TRAINING.getId());
        } else {
            mainActivity.openContentsPractice(ExerciseType.RESULT, formulaIds);
        }
    }

    private void selectLevel(int level, LayoutInflater inflater) {
        // reset views
        for (int i = 0; i <= CupLevel.getMaxTier(); ++i) {
            // Every row gets its default title back and an empty placeholder, so only the selected
            // row shows a test title and extra content.
            setLevelTitle(i);

            // selection
            View view = levelViews.get(i).findViewById(R.id.level_icon);
            CardView cardView = (CardView) view.getParent();
            // The selected card gets the highlight colour; the others get colour 0, which is fully
            // transparent.
            cardView.setCardBackgroundColor((i == level) ? ContextCompat.getColor(getContext(), R.color.selected_level_icon) : 0);

            // clear data
            clearLevelViews(i);
        }

        if (ExerciseType.QUALITY == practiceMode) {
            // In quality mode the row index is also the Level id, so the selected row's own level
            // is loaded.
            Level nextLevel = Level.fromId(level);

            // test title
            TextView titleView = levelViews.get(level).findViewById(R.id.info_title);
            if (nextLevel.isProfessor()) {
                String s2 = getResources().getString(nextLevel.getLabelRes());
                titleView.setText(getResources().getString(R.string.final_test, s2));
            } else {
                String s2 = getResources().getString(nextLevel.getLabelRes());
                titleView.setText(getResources().getString(R.string.theory_test, s2));
            }

            // The professor level gets no description row.
            if (!nextLevel.isProfessor()) {
                View titleRow = createTitleRow(inflater, R.string.training_description);
                // The id equals the selected row index here, so the description goes into that
                // row's placeholder.
                addLevelView(nextLevel.getId(), titleRow);
            }

            scrollToView(titleView);
        } else if (ExerciseType.SPEED == practiceMode) {
            // Speed mode reads the cup at trainingId, as set by onBeforeInflate or by a row tap.
            CupLevel nextLevel2 = CupLevel.fromIndex(trainingId);

            // exam title
            TextView titleView = levelViews.get(level).findViewById(R.id.info_title);
            // At the zero level the title and icon keep the defaults set above.
            boolean noPracticeLeft = nextLevel2.isZeroLevel();
            if (!noPracticeLeft) {
                // When the selected cup and the current cup are both the top cup, every cup is
                // already won.
                boolean allCupsEarned = nextLevel2.isTopCup() && trainingLevel.isTopCup();

                if (allCupsEarned) {
                    titleView.setText(getResources().getString(R.string.no_practice_left));
                } else {
                    String tierName = getResources().getString(nextLevel2.getNameRes());
                    String msg = getResources().getString(R.string.pass_for, tierName);
                    titleView.setText(msg);
                }

                View imageView = levelViews.get(level).findViewById(R.id.level_icon);
                imageView.setBackgroundResource(getBadgeDrawableId(nextLevel2.getTier(), nextLevel2.getRank(), null));
            }

            // Keeps exactly one formula, the one at the next cup's tier index, for
            // createFormulaRow.
            formulas.clear();
            formulas.add(content.getFormulas().get(nextTrainingLevel.getTierIndex()));

            View formulaRow = createFormulaRow(inflater, formulas, nextLevel2);
            // The row goes into the placeholder of the selected cup's tier.
            addLevelView(nextLevel2.getTier(), formulaRow);
            scrollToView(titleView);
        }
    }

    private void setupLevelView(final int level, final LayoutInflater inflater) {
        View levelIcon = levelViews.get(level).findViewById(R.id.level_icon);
        final TextView titleView = levelViews.get(level).findViewById(R.id.info_title);

        levelIcon.setBackgroundResource(levelIconRes(level));

        // A row tap changes the selection only for reachable rows: in quality mode, rows up to the
        // current theory level id; in speed mode, rows below the current cup's tier, or that tier
        // itself.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View id) {
                boolean clicked = false;

                if (practiceMode == ExerciseType.QUALITY && level <= theoryLevel.getId()) {
                    selectedLevel = level;
                    nextTheoryLevel = Level.fromId(selectedLevel + 1);
                    selectLevel(level, inflater);
                    clicked = true;
                } else if (practiceMode == ExerciseType.SPEED) {
                    if (level < trainingLevel.getTier()) {
                        selectedLevel = level;
                        // Lower tiers start from the tier's first index, three per tier: tier 2
                        // gives trainingId 6 and next cup index 7.
                        trainingId = selectedLevel * 3;
                        nextTrainingLevel = CupLevel.fromIndex(selectedLevel * 3 + 1);
                        selectLevel(level, inflater);
                        clicked = true;
                    } else if (level == trainingLevel.getTier() && trainingLevel.isTierEnd()) {
                        selectedLevel = level;
                        trainingId = selectedLevel * 3;
                        nextTrainingLevel = CupLevel.fromIndex(selectedLevel * 3 + 1);
                        selectLevel(level, inflater);
                        clicked = true;
                    } else if (level == trainingLevel.getTier()) {
                        // Within the current, unfinished tier, the selection continues from the
                        // current cup.
                        selectedLevel = level;
                        trainingId = trainingLevel.getIndex();
                        nextTrainingLevel = CupLevel.fromIndex(trainingLevel.getIndex() + 1);
                        selectLevel(level, inflater);
                        clicked = true;
                    }
                }

                // in TV mode a selected level opens the practice right away
                if (AppHelper.isTvMode && clicked) {
                    startButton.performClick();
                }
            }
        };

        // In TV mode only reachable rows become focusable targets. They block focus on their
        // children so each whole row is one target, and moving right goes to the start button.
        if (AppHelper.isTvMode) {
            if (((practiceMode == ExerciseType.QUALITY) && (level <= theoryLevel.getId())) ||
                    ((practiceMode == ExerciseType.SPEED) && (level <= trainingLevel.getTier()))) {
                View view = levelViews.get(level);
                view.setOnClickListener(listener);
                view.setBackground(getResources().getDrawable(R.drawable.bkg_for_level_list_on_long_click));
                view.setClickable(true);
                view.setFocusable(true);
                view.setNextFocusRightId(R.id.fab);

                ViewGroup layout = (ViewGroup) view;
                layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
        } else {
            // In touch mode the listener sits on the icon and title of every row; the listener
            // itself ignores unreachable rows.
            levelIcon.setOnClickListener(listener);
            titleView.setOnClickListener(listener);
        }
    }

    private void setLevelTitle(int level) {
        final TextView titleView = (TextView) levelViews.get(level).findViewById(R.id.info_title);

        int labelRes = levelTitleRes(level);
        titleView.setText(labelRes);
    }

    @Override
    public void onDataUpdated() {
        super.onDataUpdated();
        // Clearing both values makes the next onBeforeInflate derive the selection from the new
        // content.
        selectedLevel = -1;
        trainingId = -1;
    }

    @Override
    public void restoreArguments(Bundle savedInstanceState) {
        super.restoreArguments(savedInstanceState);

        // Missing keys read as 0 from the bundle, not -1.
        if (null != savedInstanceState) {
            selectedLevel = savedInstanceState.getInt("selectedLevel");
            trainingId = savedInstanceState.getInt("trainingId");
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (null == rootView) {
            return null;
        }

        // setupLevels fills levelViews, so it must run before the rows are added to the container.
        setupLevels(inflater);

        this.container = rootView.findViewById(R.id.content_layout);

        for (int i = 0; i < levelViews.size(); ++i) {
            this.container.addView(levelViews.get(i));
        }

        // Result mode has a single row and no selection.
        if (ExerciseType.QUALITY == practiceMode) {
            selectLevel(selectedLevel, inflater);
        } else if (ExerciseType.SPEED == practiceMode) {
            selectLevel(selectedLevel, inflater);
        }

        return rootView;
    }

    // ------------

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("selectedLevel", selectedLevel);
        outState.putInt("trainingId", trainingId);
    }

    @Override
    public String getTitle() {
        return null;
    }

    // ------

    @Override
    public String getSubtitle() {
        switch (practiceMode) {
            default:
                return "";
            case QUALITY:
                return getString(MenuSection.QUALITY_TRAINING.getTitleRes());
            case SPEED:
                return getString(MenuSection.SPEED_TRAINING.getTitleRes());
            case RESULT:
                return getString(MenuSection.RESULT_TRAINING.getTitleRes());
        }
    }
}
