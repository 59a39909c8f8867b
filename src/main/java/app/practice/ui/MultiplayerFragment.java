/*
 * Runs a same-screen arithmetic race for players whose keys arrive from devices managed by
 * DeviceManager. Each player owns the entry at its index in parallel lists built by setupPlayers,
 * which must run before any task is generated or any key is handled. onStatusChanged posts each
 * key to handleKeyPress on the UI thread, which edits the answer text and calls checkAnswer. A
 * verdict updates the player's counts and device score and starts a TypewriterAnimTask. nextTask
 * then generates that player's next question or, once right answers reach the task count, opens
 * the results page.
 */
package app.practice.ui;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.common.AppHelper;
import app.common.MenuSection;
import app.common.PreferenceStore;
import app.common.ResourceUtils;
import app.common.TaskGenerator;
import app.common.TimeFormatter;
import app.devices.Device;
import app.devices.DeviceListener;
import app.devices.DeviceManager;
import app.storage.Formats;
import app.storage.Logger;
import app.tasks.TypewriterAnimTask;
import app.training.Formula;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.brarilor.mobile.mindmathtricks.util.MindMathException;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UnknownFormatConversionException;

public class MultiplayerFragment extends Fragment implements DeviceListener {

    private View rootView;
    private Random random = new Random();
    /**
     * Separator of the default locale; the mn key types it after the first character, and it is
     * used to recognise unfinished decimal input.
     */
    private String decimalSeparator = String.valueOf(new DecimalFormatSymbols(Locale.getDefault()).getDecimalSeparator());

    /**
     * Per-player history of generated integer results, used by generateTask to avoid asking for
     * the same result twice.
     */
    private List<ArrayList<Integer>> usedResults;
    private List<TextView> practiceViews;
    private List<TextView> resultViews;
    private List<TaskGenerator> formulas;
    /**
     * Per-player bag of question modes still to be drawn; generateTask removes one mode per task
     * and refills the bag from questionModes when it is empty.
     */
    private List<ArrayList<Integer>> pendingModes;
    /**
     * Question mode of each player's current task; it is passed to every TaskGenerator call for
     * the value, the text and the choices.
     */
    private List<Integer> currentModes;
    /**
     * Format strings of the current questions, each with a %s where the typed answer appears.
     */
    private List<String> questionTemplates;
    /**
     * Text each player has typed; it is null until resetPlayer sets it to empty.
     */
    private List<String> answerTexts;
    /**
     * Position of each player's current task in tasks; every player walks the shared list
     * independently.
     */
    private List<Integer> taskIndexes;
    private List<Integer> rightCounts;
    private List<Integer> wrongCounts;
    private List<TextView> rightAnswerViews;
    private List<TextView> wrongAnswerViews;
    /**
     * null while the current question is open, then true or false once it has been judged right or
     * wrong.
     */
    private List<Boolean> answered;
    /**
     * True when sb was the last of sb and hb sent to that device, so each message goes out only on
     * a change.
     */
    private List<Boolean> hintShown;
    /**
     * True while sm or sd has been sent and not yet cancelled by hm.
     */
    private List<Boolean> decimalFlags;
    /**
     * When true, handleKeyPress ignores that player's input.
     */
    private List<Boolean> finished;

    /**
     * Formulas for the content ids saved under multiplayerContentIds; null when none are saved.
     */
    private List<Formula> tasks;
    /**
     * Task most recently picked by generateTask for any player; error reports also use it.
     */
    private Formula currentTask;
    /**
     * Number of right answers a player needs to end the game.
     */
    private int taskCount;
    /**
     * Number of connected devices when setupPlayers ran; every per-player loop uses it.
     */
    private int playerCount;

    /**
     * Question modes enabled in preferences, kept in the order 0, 1, 2.
     */
    private List<Integer> questionModes = new ArrayList<>(3);
    // Content ids for which question mode 2 is not offered
    private Set<Integer> restrictedContentIds;
    /**
     * Read from the questionMode3 preference and passed to every formula generation.
     */
    private boolean questionMode3Enabled;

    /**
     * Raises the player's right count, shows it, and stores it as the score of the device that
     * findTagAt maps to this index.
     */
    private void incrementRightCount(int index) {
        rightCounts.set(index, rightCounts.get(index) + 1);
        rightAnswerViews.get(index).setText(Integer.toString(rightCounts.get(index)));
        DeviceManager.getInstance().getDevices().get(
            DeviceManager.getInstance().findTagAt(index)
        ).setScore(rightCounts.get(index));
    }

    /**
     * Raises the wrong count in the same way and stores it as that device's sub rank.
     */
    private void incrementWrongCount(int index) {
        wrongCounts.set(index, wrongCounts.get(index) + 1);
        wrongAnswerViews.get(index).setText(Integer.toString(wrongCounts.get(index)));
        DeviceManager.getInstance().getDevices().get(
            DeviceManager.getInstance().findTagAt(index)
        ).setSubRank(wrongCounts.get(index));
    }

    /**
     * Applies one device key to the answer of player index and returns true when the key was
     * ignored. A finished player ignores every key, and a judged question accepts only mn.
     */
    private boolean handleKeyPress(String key, int index) {
        if (finished.get(index)) {
            return true;
        }
        if (answered.get(index) != null && !key.equals("mn")) {
            return true;
        }
        switch (key) {
            case "0":
                // A 0 is not appended after a lone 0 or -0, which keeps leading zeros out. After a
                // lone minus it is allowed only in decimal mode, so -0 can go on to take a
                // separator.
                if (!answerTexts.get(index).equals("0") && !answerTexts.get(index).equals("-0")) {
                    if (!answerTexts.get(index).equals("-") || formulas.get(index).isDecimalMode()) {
                        setAnswer(answerTexts.get(index) + "0", index);
                    }
                }
                break;
            case "1":
                // Digits 1 to 9 are blocked after a lone 0 or -0, so 0 stays a complete answer
                // that checkAnswer judges at once in integer mode.
                if (!answerTexts.get(index).equals("0") && !answerTexts.get(index).equals("-0")) {
                    setAnswer(answerTexts.get(index) + "1", index);
                }
                break;
            case "2":
                if (!answerTexts.get(index).equals("0") && !answerTexts.get(index).equals("-0")) {
                    setAnswer(answerTexts.get(index) + "2", index);
                }
                break;
            case "3":
                if (!answerTexts.get(index).equals("0") && !answerTexts.get(index).equals("-0")) {
                    setAnswer(answerTexts.get(index) + "3", index);
                }
                break;
            case "4":
                if (!answerTexts.get(index).equals("0") && !answerTexts.get(index).equals("-0")) {
                    setAnswer(answerTexts.get(index) + "4", index);
                }
                break;
            case "5":
                if (!answerTexts.get(index).equals("0") && !answerTexts.get(index).equals("-0")) {
                    setAnswer(answerTexts.get(index) + "5", index);
                }
                break;
            case "6":
                if (!answerTexts.get(index).equals("0") && !answerTexts.get(index).equals("-0")) {
                    setAnswer(answerTexts.get(index) + "6", index);
                }
                break;
            case "7":
                if (!answerTexts.get(index).equals("0") && !answerTexts.get(index).equals("-0")) {
                    setAnswer(answerTexts.get(index) + "7", index);
                }
                break;
            case "8":
                if (!answerTexts.get(index).equals("0") && !answerTexts.get(index).equals("-0")) {
                    setAnswer(answerTexts.get(index) + "8", index);
                }
                break;
            case "9":
                if (!answerTexts.get(index).equals("0") && !answerTexts.get(index).equals("-0")) {
                    setAnswer(answerTexts.get(index) + "9", index);
                }
                break;
            case "bs":
                deleteLastDigit(index);
                break;
            // mn starts a negative answer when nothing is typed and otherwise appends the decimal
            // separator, so 3 becomes 3 followed by the separator.
            case "mn":
                if (answerTexts.get(index).isEmpty()) {
                    setAnswer(answerTexts.get(index) + "-", index);
                } else {
                    setAnswer(answerTexts.get(index) + decimalSeparator, index);
                }
                break;
            // Any other key replaces the whole answer, but only while the DeviceManager slot for
            // this index is set.
            default:
                if (DeviceManager.getInstance().getSlots().get(index)) {
                    setAnswer(key, index);
                }
                break;
        }
        // Every accepted key re-checks the answer and refreshes both device indicators, even when
        // the text did not change.
        checkAnswer(false, index);
        updateHintState(index);
        updateDecimalState(index);
        return false;
    }

    /**
     * Sends sb once when typing begins on an open question, and hb once when the question is
     * judged or the text is emptied; hintShown prevents repeats.
     */
    private void updateHintState(int index) {
        if (answerTexts.get(index) != null && !answerTexts.get(index).isEmpty()) {
            if (answered.get(index) != null) {
                if (hintShown.get(index)) {
                    DeviceManager.getInstance().sendToIndex("hb", index);
                    hintShown.set(index, false);
                }
            } else if (!hintShown.get(index)) {
                DeviceManager.getInstance().sendToIndex("sb", index);
                hintShown.set(index, true);
            }
        } else if (hintShown.get(index)) {
            DeviceManager.getInstance().sendToIndex("hb", index);
            hintShown.set(index, false);
        }
    }

    /**
     * Sends sm while a negative result is expected and nothing is typed. It sends sd in decimal
     * mode while typed digits have no separator yet and the question is open. Otherwise it sends
     * hm to clear either prompt, and decimalFlags keeps each message from being resent.
     */
    private void updateDecimalState(int index) {
        if (formulas.get(index).getValue(currentModes.get(index)) < 0.0D
            && (answerTexts.get(index) == null || answerTexts.get(index).isEmpty())) {
            if (!decimalFlags.get(index)) {
                DeviceManager.getInstance().sendToIndex("sm", index);
                decimalFlags.set(index, true);
            }
        } else if (formulas.get(index).isDecimalMode()
            && (!answerTexts.get(index).isEmpty()
                && !answerTexts.get(index).contains(decimalSeparator)
                && !answerTexts.get(index).equals("-"))
            && answered.get(index) == null) {
            if (!decimalFlags.get(index)) {
                DeviceManager.getInstance().sendToIndex("sd", index);
                decimalFlags.set(index, true);
            }
        } else if (decimalFlags.get(index)) {
            DeviceManager.getInstance().sendToIndex("hm", index);
            decimalFlags.set(index, false);
        }
    }

    /**
     * Sends the answer choices as op followed by each choice after a bar, in shuffled order.
     * Indexes are drawn at random and redrawn until unused, so each choice appears once; {12, 15,
     * 9, 20} may give op|15|9|20|12. Without requestChoices, or when no choices come back, four
     * zeros are sent. Integer mode truncates each value, and decimal mode formats it with
     * NUMBER_FORMAT.
     */
    private void saveOptionsStatus(boolean requestChoices, int index) {
        double[] choices = requestChoices ? formulas.get(index).getChoices(currentModes.get(index)) : null;

        if (choices == null) {
            choices = new double[] { 0.0D, 0.0D, 0.0D, 0.0D };
        }

        Set<Integer> usedIndexes = new HashSet<>(4);
        String message = "op";

        for (int count = 1; count <= choices.length; count++) {
            int randomIndex;
            do {
                randomIndex = random.nextInt(choices.length);
            } while (usedIndexes.contains(randomIndex));

            usedIndexes.add(randomIndex);
            message = message + "|" + (
                formulas.get(index).isDecimalMode()
                    ? Formats.NUMBER_FORMAT.format(choices[randomIndex])
                    : Integer.toString((int) choices[randomIndex])
            );
        }

        DeviceManager.getInstance().sendToIndex(message, index);
    }

    /**
     * Does nothing once detached; otherwise it colours the answer blue, records a right answer and
     * updates the counts.
     */
    private void markCorrect(int index) {
        if (getMainActivity() == null) {
            return;
        }
        updateAnswerView(R.color.blue, index);
        answered.set(index, true);
        incrementRightCount(index);
    }

    /**
     * Does nothing once detached; otherwise it colours the answer red, records a wrong answer and
     * updates the counts.
     */
    private void markWrong(int index) {
        if (getMainActivity() == null) {
            return;
        }
        updateAnswerView(R.color.red, index);
        answered.set(index, false);
        incrementWrongCount(index);
    }

    private void submitAnswer(int index) {
        checkAnswer(false, index);
    }

    /**
     * Judges the answer of player index. Unless forced, unfinished text is left open: empty text,
     * a lone minus, or text ending in the separator. A match is marked right. A mismatch is marked
     * wrong only when forced, when fitsLength accepts the text, or when the value is 0 in integer
     * mode, so a partial answer stays open for more digits. Either verdict starts a
     * TypewriterAnimTask with the given value, the expected value, and 1 or 0 for decimal mode.
     */
    private void checkAnswer(boolean force, int index) {
        if (!force && (answerTexts.get(index) == null || answerTexts.get(index).isEmpty()
            || answerTexts.get(index).equals("-") || answerTexts.get(index).endsWith(decimalSeparator))) {
            return;
        }

        double answerValue = 0.0D;
        try {
            answerValue = Formats.NUMBER_FORMAT.parse(answerTexts.get(index)).doubleValue();
        } catch (Exception ignored) {
            // Leave 0.0 as default value for malformed input.
        }

        if (formulas.get(index).matchesAnswer(answerValue, currentModes.get(index))) {
            markCorrect(index);
            AppHelper.executeInParallel(
                new TypewriterAnimTask(this, index),
                new Double[] { answerValue, formulas.get(index).getValue(currentModes.get(index)), formulas.get(index).isDecimalMode() ? 1.0D : 0.0D }
            );
        } else if (force
            || formulas.get(index).fitsLength(answerTexts.get(index), currentModes.get(index))
            || (answerValue == 0.0D && !formulas.get(index).isDecimalMode())) {
            markWrong(index);
            AppHelper.executeInParallel(
                new TypewriterAnimTask(this, index),
                new Double[] { answerValue, formulas.get(index).getValue(currentModes.get(index)), formulas.get(index).isDecimalMode() ? 1.0D : 0.0D }
            );
        }
    }

    /**
     * Removes the last character; when one character or none is left, resetPlayer empties the
     * answer instead.
     */
    private void deleteLastDigit(int index) {
        if (!answerTexts.get(index).isEmpty() && answerTexts.get(index).length() != 1) {
            setAnswer(answerTexts.get(index).substring(0, answerTexts.get(index).length() - 1), index);
        } else {
            resetPlayer(index);
        }
    }

    private void loadQuestionMode3Setting() {
        if (PreferenceStore.getBooleanOrDefault(getContext(), "questionMode3", false)) {
            questionMode3Enabled = true;
        } else {
            questionMode3Enabled = false;
        }
    }

    /**
     * Resets every player's answer to empty text.
     */
    private void resetAllPlayers() {
        for (int player = 0; player < playerCount; player++) {
            resetPlayer(player);
        }
    }

    /**
     * Empties the answer and redraws it in white50.
     */
    private void resetPlayer(int index) {
        setAnswerText("", R.color.white50, index);
    }

    /**
     * Builds every per-player list with one entry per connected device and sets up each player's
     * views, found by tags ending in the player index. Two players hide containerBase and
     * playerContainer4; three hide the playerLayout3 tag and playerContainer3. Answers and
     * verdicts start null. Unless isRetaining is set, resetAllPlayers then sets each answer to
     * empty, which handleKeyPress needs. Each device is sent hst.
     */
    private void setupPlayers(boolean isRetaining) {
        if (getMainActivity() == null) {
            return;
        }

        playerCount = DeviceManager.getInstance().getDevices().size();
        // Game length comes from the multiplayer_tasks preference, with
        // TimeFormatter.totalNumberOfTasks as the default.
        taskCount = PreferenceStore.getInt(getContext(), "multiplayer_tasks", TimeFormatter.totalNumberOfTasks);

        FrameLayout playerLayout4 = rootView.findViewById(R.id.playerContainer4);
        FrameLayout playerLayout3 = rootView.findViewById(R.id.playerContainer3);
        if (playerCount == 2) {
            rootView.findViewById(R.id.containerBase).setVisibility(View.GONE);
            playerLayout4.setVisibility(View.GONE);
        } else if (playerCount == 3) {
            rootView.findViewWithTag("playerLayout3").setVisibility(View.GONE);
            playerLayout3.setVisibility(View.GONE);
        }

        usedResults = new ArrayList<>(playerCount);
        pendingModes = new ArrayList<>(playerCount);
        currentModes = new ArrayList<>(playerCount);
        questionTemplates = new ArrayList<>(playerCount);
        answerTexts = new ArrayList<>(playerCount);
        resultViews = new ArrayList<>(playerCount);
        taskIndexes = new ArrayList<>(playerCount);
        practiceViews = new ArrayList<>(playerCount);
        formulas = new ArrayList<>(playerCount);
        answered = new ArrayList<>(playerCount);
        rightAnswerViews = new ArrayList<>(playerCount);
        wrongAnswerViews = new ArrayList<>(playerCount);
        rightCounts = new ArrayList<>(playerCount);
        wrongCounts = new ArrayList<>(playerCount);
        hintShown = new ArrayList<>(playerCount);
        decimalFlags = new ArrayList<>(playerCount);
        finished = new ArrayList<>(playerCount);

        DeviceManager.getInstance().resetCounters();
        for (int player = 0; player < playerCount; player++) {
            formulas.add(new TaskGenerator());

            rootView.findViewWithTag("playerLayout" + player).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewWithTag("playerName" + player)).setText(
                DeviceManager.getInstance().getDevices().get(DeviceManager.getInstance().findTagAt(player)).getLabel()
            );

            rightAnswerViews.add((TextView) rootView.findViewWithTag("rightAnswersTextView" + player));
            wrongAnswerViews.add((TextView) rootView.findViewWithTag("wrongAnswersTextView" + player));
            rightAnswerViews.get(player).setText("0");
            wrongAnswerViews.get(player).setText("0");

            practiceViews.add((TextView) rootView.findViewWithTag("practice_TextView" + player));
            resultViews.add((TextView) rootView.findViewWithTag("result_TextView" + player));

            taskIndexes.add(0);
            rightCounts.add(0);
            wrongCounts.add(0);
            questionTemplates.add(null);
            answerTexts.add(null);
            answered.add(null);

            usedResults.add(player, new ArrayList<>());
            pendingModes.add(player, new ArrayList<>(3));
            currentModes.add(player, 0);

            hintShown.add(player, false);
            decimalFlags.add(player, false);
            finished.add(player, false);

            DeviceManager.getInstance().sendToIndex("hst", player);
        }

        if (!isRetaining) {
            resetAllPlayers();
        }
    }

    /**
     * Splits a bar-separated id string, so 12|57 gives [12, 57]; a part that is not an integer
     * makes parseInt throw NumberFormatException.
     */
    public static List<Integer> parseContentIds(String contentIds) {
        String[] parts = contentIds.split("\\|");
        List<Integer> contentIdList = new ArrayList<>(parts.length);
        for (String part : parts) {
            contentIdList.add(Integer.parseInt(part));
        }
        return contentIdList;
    }

    /**
     * Inverse of parseContentIds: [12, 57] gives 12|57, and an empty list gives an empty string.
     */
    public static String joinContentIds(List<Integer> contentIdList) {
        String joinedIds = "";
        for (Integer contentId : contentIdList) {
            if (!joinedIds.isEmpty()) {
                joinedIds = joinedIds + "|";
            }
            joinedIds = joinedIds + contentId;
        }
        return joinedIds;
    }

    private void generateAllTasks() {
        for (int player = 0; player < playerCount; player++) {
            generateTask(player);
        }
    }

    /**
     * Advances player index. Only right answers count, and the count grows by one at a time, so
     * equality with taskCount ends the game for everyone. A generation failure is wrapped with the
     * current task's formula and condition, given the original stack trace and logged, and the
     * training type page opens. While detached, the failure is dropped.
     */
    public void nextTask(int index) {
        if (rightCounts.get(index) == taskCount) {
            showMultiplayerResults();
        } else {
            try {
                generateTask(index);
            } catch (Throwable throwable) {
                if (getMainActivity() != null) {
                    Throwable originalError;
                    if (currentTask != null) {
                        originalError = new MindMathException(
                            "ContentMode = MULTIPLAYER, formula = " + currentTask.getFormula()
                                + " - formulaCondition = " + currentTask.getCondition()
                                + " | Original message: " + throwable.getMessage()
                        );
                    } else {
                        originalError = new MindMathException(
                            "ContentId = none. Original message: " + throwable.getMessage()
                        );
                    }
                    originalError.setStackTrace(throwable.getStackTrace());
                    getMainActivity().logError(originalError);
                    getMainActivity().openPage(MenuSection.CHOOSE_TRAINING_TYPE.getId());
                }
            }
        }
    }

    /**
     * Stores new text and redraws it in white50, the colour of an answer not yet judged.
     */
    public void setAnswer(String answer, int index) {
        setAnswerText(answer, R.color.white50, index);
    }

    public void setAnswerText(String answer, int colorRes, int index) {
        answerTexts.set(index, answer);
        updateAnswerView(colorRes, index);
    }

    /**
     * Fills the answer into the question template, showing ? when it is empty, and colours the
     * answer with colorRes. The span starts where %s sits once %% is collapsed to %, because the
     * formatted text shows %% as one character; 50%% of %s gives start 7 in 50% of 12. A template
     * with an unknown conversion is shown raw. Returns the text set, or null when there is no view
     * or template.
     */
    public SpannableString updateAnswerView(int colorRes, int index) {
        if (practiceViews.get(index) != null && questionTemplates.get(index) != null
            && !questionTemplates.get(index).isEmpty()) {
            int placeholderIndex = questionTemplates.get(index).replace("%%", "%").indexOf("%s");
            String questionText;

            try {
                questionText = String.format(
                    questionTemplates.get(index),
                    answerTexts.get(index).isEmpty() ? "?" : answerTexts.get(index)
                );
            } catch (UnknownFormatConversionException ex) {
                questionText = questionTemplates.get(index);
            }

            SpannableString spannableQuestion = new SpannableString(questionText);
            int answerLength = answerTexts.get(index).isEmpty() ? 1 : answerTexts.get(index).length();

            if (placeholderIndex != -1) {
                spannableQuestion.setSpan(
                    new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), colorRes, null)),
                    placeholderIndex,
                    answerLength + placeholderIndex,
                    33
                );
            }

            practiceViews.get(index).setText(spannableQuestion, TextView.BufferType.SPANNABLE);
            return spannableQuestion;
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_multiplayer, container, false);
        // Enabled question modes are rebuilt on each view creation: mode 0 is on by default, modes
        // 1 and 2 are off.
        questionModes.clear();

        if (PreferenceStore.getBooleanOrDefault(getContext(), "questionMode0", true)) {
            questionModes.add(0);
        }
        if (PreferenceStore.getBooleanOrDefault(getContext(), "questionMode1", false)) {
            questionModes.add(1);
        }
        if (PreferenceStore.getBooleanOrDefault(getContext(), "questionMode2", false)) {
            questionModes.add(2);
        }

        // When only one mode is enabled, tasks from these ids use mode 0 instead.
        restrictedContentIds = new HashSet<>();
        restrictedContentIds.add(48);
        restrictedContentIds.add(57);
        restrictedContentIds.add(58);
        restrictedContentIds.add(60);

        getMainActivity().keepScreenOn();
        // Without saved content ids, tasks stays null, and generateTask then shows the no-tasks
        // message and leaves the page.
        String savedContentIds = PreferenceStore.getStringOrDefault(getContext(), "multiplayerContentIds", null);

        if (savedContentIds != null) {
            List<Integer> contentIdList = parseContentIds(savedContentIds);
            tasks = getMainActivity().getDatabase().getFormulasByContentIds(contentIdList);
        }

        ViewCompat.setLayoutDirection(rootView.findViewById(R.id.result_TextView), 0);
        // The configuration page's controls share this layout and do nothing during the game.
        rootView.findViewById(R.id.configurationRow).setVisibility(View.GONE);
        // The close buttons of all four player slots stay hidden during the game.
        for (int i = 0; i < 4; i++) {
            rootView.findViewWithTag("playerClose" + i).setVisibility(View.INVISIBLE);
        }
        // setupPlayers comes first because task generation writes into the lists it creates; the
        // mode 3 setting is also read before generation uses it.
        setupPlayers(false);
        loadQuestionMode3Setting();

        // A generation failure is printed and, if a task was picked, logged with its content id;
        // the screen still opens.
        try {
            generateAllTasks();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if (getMainActivity() != null && currentTask != null) {
                Throwable wrappedError = new Exception("Error during task generation, contentId = " + currentTask.getContentId());
                if (throwable.getStackTrace() != null) {
                    wrappedError.setStackTrace(throwable.getStackTrace());
                }
                getMainActivity().logError(wrappedError);
            }
        }

        getMainActivity().logEvent("Multiplayer Game");
        // Device events are listened to only once every player has a task.
        DeviceManager.getInstance().setDeferred(true);
        DeviceManager.getInstance().setListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marking every player finished makes handleKeyPress ignore key events still queued on the
        // UI thread; then deferral is switched off, the listener is removed and deferred items are
        // flushed.
        for (int player = 0; player < playerCount; player++) {
            finished.set(player, true);
        }
        DeviceManager.getInstance().setDeferred(false);
        DeviceManager.getInstance().removeListener(this);
        DeviceManager.getInstance().flushDeferred();
    }

    @Override
    public void onDeviceUpdated(String deviceTag) {
        // Views are touched only on the UI thread; a known device gets its new label and the
        // theme's white colour.
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Device updatedDevice = DeviceManager.getInstance().getDevices().get(deviceTag);
                if (updatedDevice != null) {
                    ((TextView) rootView.findViewWithTag("playerName" + updatedDevice.getIndex())).setText(updatedDevice.getLabel());
                    ((TextView) rootView.findViewWithTag("playerName" + updatedDevice.getIndex())).setTextColor(
                        ResourceUtils.resolveThemeColor(MultiplayerFragment.this.getContext(), R.attr.white)
                    );
                }
            }
        });
    }

    @Override
    public void onDeviceRemoved(String deviceTag, final int deviceIndex) {
        // The removed player's name is recoloured with colorPrimary, and the player's state is
        // kept.
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) rootView.findViewWithTag("playerName" + deviceIndex)).setTextColor(
                    ResourceUtils.resolveThemeColor(MultiplayerFragment.this.getContext(), R.attr.colorPrimary)
                );
            }
        });
    }

    @Override
    public void onDeviceAdded(String deviceTag) { }

    @Override
    public void onConnected() { }

    @Override
    public void onDisconnected() { }

    @Override
    public void onStatusChanged(final String input, final int deviceIndex) {
        // Each device input is handled on the UI thread as a key for that device's index.
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleKeyPress(input, deviceIndex);
            }
        });
    }

    @Override
    public void onTagChanged(String deviceTag) { }

    @Override
    public void onEnabledChanged(final boolean isEnabled) {
        // The progress indicator's visibility follows isEnabled.
        if (getMainActivity() != null) {
            getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getMainActivity().setProgressVisible(isEnabled);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // No game state is saved here, only the base class state.
        super.onSaveInstanceState(outState);
    }

    /**
     * Picks the next task, question mode and numbers for player index, then draws the question and
     * sends the options and prompts to the device.
     */
    public void generateTask(int index) {
        finished.set(index, false);

        if (tasks == null || tasks.size() == 0) {
            practiceViews.get(index).setText(getString(R.string.noTasksForMultiplayerTitle));
            getMainActivity().openPage(MenuSection.CHOOSE_TRAINING_TYPE.getId());
            return;
        }

        // The player moves to the next task only after a right answer, wrapping to 0 at the end:
        // with 3 tasks, a right answer on index 2 gives 0. After a wrong answer, or on the first
        // call while answered is null, the same task is used again.
        if (answered.get(index) != null && answered.get(index)) {
            if (taskIndexes.get(index) + 1 == tasks.size()) {
                taskIndexes.set(index, 0);
            } else {
                taskIndexes.set(index, taskIndexes.get(index) + 1);
            }
            currentTask = tasks.get(taskIndexes.get(index));
        } else {
            currentTask = tasks.get(taskIndexes.get(index));
        }

        // Reopens the question and clears the typed text before the new template is set.
        answered.set(index, null);
        resetPlayer(index);

        // With several modes, each player draws without replacement from pendingModes, so modes 0,
        // 1 and 2 are each used once per three tasks in random order. For restricted content, mode
        // 2 is left out of a refill, a bag holding only mode 2 is emptied first, and draws of 2
        // are repeated. With no modes enabled, the previous mode is kept.
        if (questionModes.size() > 1) {
            boolean restricted = restrictedContentIds.contains(currentTask.getContentId());
            if (restricted && pendingModes.get(index).size() == 1 && pendingModes.get(index).get(0) == 2) {
                pendingModes.get(index).clear();
            }
            if (pendingModes.get(index).size() == 0) {
                pendingModes.get(index).addAll(questionModes);
                if (restricted) {
                    pendingModes.get(index).remove(Integer.valueOf(2));
                }
            }
            int pick;
            do {
                pick = random.nextInt(pendingModes.get(index).size());
            } while (restricted && pendingModes.get(index).get(pick) == 2);
            currentModes.set(index, pendingModes.get(index).remove(pick));
        } else if (questionModes.size() == 1) {
            if (restrictedContentIds.contains(currentTask.getContentId())) {
                currentModes.set(index, 0);
            } else {
                currentModes.set(index, questionModes.get(0));
            }
        }

        // Regenerate until the result was not used before; the cache is cleared after 30 attempts
        int attempts = 0;
        // A result is also rejected while hasRemainderFlag is set; after the 30th attempt the last
        // generated numbers are kept even if they repeat.
        do {
            formulas.get(index).generate(currentTask, -1, questionMode3Enabled);
            attempts++;
            if (attempts == 30) {
                Logger.log("ContentId=" + currentTask.getContentId() + " maximum unique result iterations. Erase cache");
                usedResults.get(index).clear();
            }
        } while ((usedResults.get(index).contains(formulas.get(index).getIntValue(currentModes.get(index)))
            || formulas.get(index).hasRemainderFlag()) && attempts < 30);

        // The accepted result is recorded in the player's history.
        questionTemplates.set(index, formulas.get(index).getText(currentModes.get(index)));
        usedResults.get(index).add(formulas.get(index).getIntValue(currentModes.get(index)));

        updateAnswerView(R.color.white50, index);
        submitAnswer(index);
        // Choices and the minus or decimal prompt are sent for the new question.
        saveOptionsStatus(true, index);
        updateDecimalState(index);
    }

    /**
     * Returns null while the fragment is not attached, which several methods check before touching
     * the activity.
     */
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Deferral is switched off even when detached; otherwise all players are marked finished so
     * further keys are ignored, and the results page opens.
     */
    public void showMultiplayerResults() {
        DeviceManager.getInstance().setDeferred(false);
        if (getMainActivity() == null) {
            return;
        }
        for (int player = 0; player < playerCount; player++) {
            finished.set(player, true);
        }
        getMainActivity().openPage(MenuSection.MULTIPLAYER_RESULTS.getId());
    }
}
