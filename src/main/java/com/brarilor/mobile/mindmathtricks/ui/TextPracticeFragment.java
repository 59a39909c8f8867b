/*
 * Presents text math problems one at a time and checks the user's numeric answer digit by digit as
 * it is typed on an in-screen keypad. onCreateView wires the keypad and either restores a saved
 * session or loads a task through nextTextTask. Each keypad edit to resultTextView fires a
 * TextWatcher that calls validateResult, which applies the right-answer or wrong-answer status.
 * The shared tri-state validAnswer gates further input and picks the icon drawn when the flip
 * animation ends. A right answer marks the task solved, sends timing statistics, adds stars in the
 * background, and may switch to the results screen; a chronometer times each task and survives
 * state saves as a stored offset.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.dao.TaskStatistics;
import com.brarilor.mobile.mindmathtricks.dao.TextTask;
import com.brarilor.mobile.mindmathtricks.task.StatisticsUpdateTask;
import com.brarilor.mobile.mindmathtricks.util.CommonUtils;
import com.brarilor.mobile.mindmathtricks.util.ContentMode;
import com.brarilor.mobile.mindmathtricks.util.FragmentId;
import com.brarilor.mobile.mindmathtricks.util.IconUtils;
import com.brarilor.mobile.mindmathtricks.util.ParseUtils;
import com.brarilor.mobile.mindmathtricks.util.PreferenceUtils;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class TextPracticeFragment extends Fragment {

    private static final String SCREEN_NAME = "Text Tasks Practice";
    private IconicsImageView answerIcon;
    private TextView textTaskTextView;
    private RelativeLayout answerLayout;
    private RelativeLayout keyboardArea;
    private Button keyboardTextButton;
    private ImageButton backspace;
    private ScaleAnimation startAnimation;
    private ScaleAnimation endAnimation;
    private IconicsDrawable showKeyboard;
    private IconicsDrawable hideKeyboard;
    private IconicsDrawable backspaceIcon;
    private IconicsDrawable nextIcon;
    private TextView resultTextView;
    private ImageButton keyboardButton;
    private ImageButton nextButton;
    private Chronometer chronometer;
    /**
     * Whole seconds since the chronometer base, refreshed on every tick and reported when a task
     * is solved.
     */
    private int chronometerTime;
    /**
     * Zero means start timing from now; a saved negative value is the elapsed time in milliseconds
     * that chronometerStart adds back.
     */
    private long chronometerBase;
    private TextView starsTextView;
    private TextView solvedTasks;
    /**
     * Null while no verdict exists; true or false once the entry is judged. Digit keys append only
     * while it is null.
     */
    private Boolean validAnswer;

    /**
     * Stars earned during this session; starsTotal is the user's stored total read when the
     * session began.
     */
    private int starsCount;
    private int starsTotal;

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Tasks solved during this session, kept across state saves.
     */
    private int solvedNowTasks;
    private Vibrator vibrator;

    /**
     * Replaced by the "vibro_switch" preference in onCreateView.
     */
    private boolean vibrate = true;
    private TextTask textTask;
    /**
     * Stars added to the session count for each right answer.
     */
    public static final int STARTS_FOR_RIGHT_ANSWER = 10;
    private ScrollView scrollView;

    // number of total text tasks in database
    private int totalNumberOfTextTasks = 0;
    /**
     * Read from the database when the view is created: index 0 is the solved count, index 1 the
     * total.
     */
    private int numberOfSolvedTextTasks = 0;
    /**
     * Solved count when the session started, so the five-task results break only follows tasks
     * solved in this session.
     */
    private int previouslySolvedTextTasks = 0;
    private boolean keyboardIsShown = false;
    /**
     * True from restoreState until the first validation; it keeps a restored right answer from
     * earning stars or statistics a second time, and lets updateKeyboard use the saved keyboard
     * flag instead of measuring.
     */
    private boolean afterRestore = false;
    /**
     * Tells onResume to restart the chronometer that onSaveInstanceState stopped.
     */
    private boolean chronometerStoppedOnSave = false;

    /**
     * Total flip length in milliseconds; each of the two scale animations takes half, 250 ms.
     */
    private static final int ANIMATION_TIME = 500;

    private static final String CHRONOMETER_BASE = "CHRONOMETER_BASE";
    private static final String STARS = "STARS";
    private static final String STARS_TOTAL = "STARS_TOTAL";
    private static final String NUMBER_OF_SOLVED_TASKS = "NUMBER_OF_SOLVED_TASKS";
    private static final String PREVIOUSLY_SOLVED_TEXT_TASKS = "PREVIOUSLY_SOLVED_TEXT_TASKS";
    private static final String TEXT_TASK_ID = "TEXT_TASK_ID";
    private static final String ENTERED_RESULT = "ENTERED_RESULT";
    private static final String KEYBOARD_IS_SHOWN = "KEYBOARD_IS_SHOWN";

    /**
     * show/hide on-screen keyboard.
     */
    private void showKeyboard(boolean show) {
        // The answer icon and result text appear only with the keypad; while it is hidden the
        // title button takes their place, and the toggle shows the icon for the opposite action.
        answerIcon.setVisibility(!show ? GONE : VISIBLE);
        keyboardButton.setImageDrawable(show ? hideKeyboard : showKeyboard);
        keyboardTextButton.setVisibility(show ? GONE : VISIBLE);
        resultTextView.setVisibility(show ? VISIBLE : GONE);
        keyboardArea.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * common UI configuration
     */
    private void configureUI(boolean afterRestore) {
        // Tapping the answer area or the title button can only open the keypad; closing it is left
        // to the keyboard toggle button.
        answerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!keyboardIsShown) {
                    keyboardIsShown = true;
                    showKeyboard(keyboardIsShown);
                }
            }
        });
        keyboardTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!keyboardIsShown) {
                    keyboardIsShown = true;
                    showKeyboard(keyboardIsShown);
                }
            }
        });
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Integer division truncates to whole seconds, e.g. base 10000 and now 73500 give
                // 63.
                chronometerTime = (int) ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000);
            }
        });

        // Does nothing on a fresh start because textTask is still null; nextTextTask sets the
        // title once a task loads.
        updateToolbarTitle();
    }

    /**
     * Hides/shows keyboard after view is drawn,
     * depending on whether keyboard fits to the screen.
     */
    private void updateKeyboard() {
        // Reads the field, not the parameter, so after a restore the saved keyboard flag is
        // applied without measuring.
        if (!afterRestore) {
            scrollView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removed on its first call so the measurement runs once per request
                            // and not on every frame.
                            scrollView.getViewTreeObserver().removeOnPreDrawListener(this);
                            final View child = scrollView.getChildAt(0);
                            if(child != null) {
                                final int diff = child.getHeight();
                                // The keypad opens only when the task text fits without scrolling,
                                // e.g. scroll height 800 with padding 16 + 16 and content 600
                                // gives 632 ≤ 800, so it is shown.
                                keyboardIsShown = scrollView.getHeight() >=
                                        scrollView.getPaddingTop() + diff + scrollView.getPaddingBottom() ;
                                showKeyboard(keyboardIsShown);
                            }
                            // Returning true lets the pending draw go ahead.
                            return true;
                        }
                    });
        } else {
            showKeyboard(keyboardIsShown);
        }
    }

    private void chronometerStart() {
        // With a saved offset of -30000 the base becomes thirty seconds in the past, so the
        // display resumes at 0:30.
        chronometer.setBase(chronometerBase == 0 ? SystemClock.elapsedRealtime() :
                SystemClock.elapsedRealtime() + chronometerBase);
        chronometer.start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.text_practice_fragment, container, false);
        resultTextView = (TextView) rootView.findViewById(R.id.result_TextView);
        keyboardTextButton = (Button) rootView.findViewById(R.id.answerTitle);
        backspace = (ImageButton) rootView.findViewById(R.id.backspaceButton);
        chronometer = (Chronometer) rootView.findViewById(R.id.chronometer);
        keyboardArea = (RelativeLayout) rootView.findViewById(R.id.keyboardArea);

        answerLayout = (RelativeLayout) rootView.findViewById(R.id.answerLayout);
        answerIcon = (IconicsImageView) rootView.findViewById(R.id.answerIcon);
        answerIcon.setIcon(CommunityMaterial.Icon.cmd_emoticon_neutral);
        answerIcon.setColor(getResources().getColor(R.color.material_drawer_hint_text));
        // Shrinks the icon horizontally about its centre to nothing; when it ends, the icon is
        // swapped and endAnimation scales from 0 to -1 to complete the flip.
        startAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        startAnimation.setInterpolator(new LinearInterpolator());
        startAnimation.setDuration(ANIMATION_TIME/2);
        startAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // change icon at the end of original animation
                onEndOfAnimation(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        endAnimation = new ScaleAnimation(0.0f, -1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        endAnimation.setInterpolator(new LinearInterpolator());
        endAnimation.setDuration(ANIMATION_TIME/2);

        showKeyboard = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_keyboard);
        IconUtils.setIconSizeAndColor(showKeyboard, 32, getResources().getColor(R.color.material_drawer_accent));
        hideKeyboard = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_keyboard_off);
        IconUtils.setIconSizeAndColor(hideKeyboard, 32, getResources().getColor(R.color.material_drawer_accent));
        keyboardButton = (ImageButton) rootView.findViewById(R.id.keyboardButton);
        keyboardButton.setImageDrawable(showKeyboard);
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardIsShown = !keyboardIsShown;
                showKeyboard(keyboardIsShown);
            }
        });
        textTaskTextView = (TextView) rootView.findViewById(R.id.textTaskView);
        solvedTasks = (TextView) rootView.findViewById(R.id.solvedTasksTextView);
        starsTextView = (TextView) rootView.findViewById(R.id.starsTextView);
        scrollView = (ScrollView) rootView.findViewById(R.id.textTaskScrollView);
        // Every change other than the "?" placeholder or empty text is validated at once, so no
        // submit step is needed; this also runs when restoreState puts a saved entry back.
        resultTextView.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("?") && !s.toString().isEmpty()) {
                    validateResult();
                }
            }
        });
        backspaceIcon = new IconicsDrawable(getMainActivity(), GoogleMaterial.Icon.gmd_backspace);
        IconUtils.setIconColorAndStandardSize(backspaceIcon, getResources().getColor(R.color.material_drawer_primary));
        backspace.setImageDrawable(backspaceIcon);
        backspace.setLongClickable(true);
        // A long press clears the whole entry and the verdict, unlike the per-digit backspace key.
        backspace.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                validAnswer = null;
                clearAnswerStatus(true);
                return true;
            }
        });
        nextButton = (ImageButton) rootView.findViewById(R.id.nextButton);
        nextIcon = new IconicsDrawable(getMainActivity(), FontAwesome.Icon.faw_arrow_circle_right);
        IconUtils.setIconSizeAndColor(nextIcon, 32, getResources().getColor(R.color.right_answer));
        nextButton.setImageDrawable(nextIcon);
        // With the phone layout, keys num1–num3 produce 7–9 and num7–num9 produce 1–3; 0 and 4–6
        // are the same in both layouts.
        final boolean phoneKeyboard = PreferenceUtils.isPhoneKeyboard(getMainActivity());
        View.OnClickListener keyboardOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = String.valueOf(v.getTag());

                if (tag != null) {
                    String currentValue = resultTextView.getText().toString();
                    // The placeholder counts as empty so the first digit replaces it instead of
                    // following it.
                    if (currentValue.equals("?")) {
                        currentValue = "";
                    }
                    switch (tag) {
                        case "num0":
                            // A lone "0" takes no more digits, so answers never get leading zeros,
                            // and no digits are accepted once a verdict is shown.
                            if (!currentValue.equals("0") && validAnswer == null) {
                                resultTextView.setText(currentValue + "0");
                            }
                            break;
                        case "num1":
                            if (!currentValue.equals("0") && validAnswer == null) {
                                resultTextView.setText(currentValue + (phoneKeyboard ? "7" : "1"));
                            }
                            break;
                        case "num2":
                            if (!currentValue.equals("0") && validAnswer == null) {
                                resultTextView.setText(currentValue + (phoneKeyboard ? "8" : "2"));
                            }
                            break;
                        case "num3":
                            if (!currentValue.equals("0") && validAnswer == null) {
                                resultTextView.setText(currentValue + (phoneKeyboard ? "9" : "3"));
                            }
                            break;
                        case "num4":
                            if (!currentValue.equals("0") && validAnswer == null) {
                                resultTextView.setText(currentValue + "4");
                            }
                            break;
                        case "num5":
                            if (!currentValue.equals("0") && validAnswer == null) {
                                resultTextView.setText(currentValue + "5");
                            }
                            break;
                        case "num6":
                            if (!currentValue.equals("0") && validAnswer == null) {
                                resultTextView.setText(currentValue + "6");
                            }
                            break;
                        case "num7":
                            if (!currentValue.equals("0") && validAnswer == null) {
                                resultTextView.setText(currentValue + (phoneKeyboard ? "1" : "7"));
                            }
                            break;
                        case "num8":
                            if (!currentValue.equals("0") && validAnswer == null) {
                                resultTextView.setText(currentValue + (phoneKeyboard ? "2" : "8"));
                            }
                            break;
                        case "num9":
                            if (!currentValue.equals("0") && validAnswer == null) {
                                resultTextView.setText(currentValue + (phoneKeyboard ? "3" : "9"));
                            }
                            break;
                        // Backspace key: clears the verdict; with one character or none it resets
                        // to "?", otherwise it restores neutral colours and drops the last
                        // character, e.g. "123" becomes "12", which the watcher validates again.
                        case "num10":
                            validAnswer = null;
                            if (currentValue.isEmpty() || currentValue.length() == 1) {
                                clearAnswerStatus(true);
                            } else {
                                clearAnswerStatus(false);
                                resultTextView.setText(currentValue.substring(0, currentValue.length() - 1));
                            }
                            break;
                        // Moves on to the next task whatever the verdict, so a task can be
                        // skipped.
                        case "num11":
                            onDoneButtonClicked();
                            break;
                    }
                    // Runs after every key so the backspace button follows the new text and
                    // verdict.
                    refreshBackspaceButtonState();
                }
            }
        };
        // Keys are found by tags num0 to num11; a tag with no matching view is skipped.
        for (int i = 0; i < 12; i++) {
            View button = rootView.findViewWithTag("num" + i);
            if (button != null) {
                button.setOnClickListener(keyboardOnClickListener);
            }
        }

        // With the standard layout, the keys whose output differs (1–3 and 7–9) are relabelled so
        // each label matches the digit it types; the phone layout keeps the layout's own labels.
        if (!phoneKeyboard) {
            for (int i = 1; i <= 9; i++) {
                if (i!=4 && i!=5 && i!=6 && (i<=3 || i>=7)) {
                    Button b = (Button) rootView.findViewWithTag("num" + i);
                    b.setText(Integer.toString(i));
                }
            }
        }

        // Without a database both counts are zero.
        int[] numberOfTextTasks = getMainActivity().getDb() != null ?
            getMainActivity().getDb().getNumberOfTextTasks()
                :new int[]{0,0};
        numberOfSolvedTextTasks = numberOfTextTasks[0];
        totalNumberOfTextTasks = numberOfTextTasks[1];

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
            configureUI(true);
            // If a non-empty entry was restored, its validation has already cleared afterRestore,
            // so this measures the screen again instead of reusing the saved keyboard flag.
            updateKeyboard();
        } else {
            solvedNowTasks = 0;
            textTask = null;
            chronometerBase = 0;
            starsCount = 0;
            if (getMainActivity().getDb() != null) {
                // Without a database starsTotal stays at its default of zero.
                starsTotal = getMainActivity().getDb().getUserStatistics().getStars();
            }
            // Baseline for the five-task break in nextTextTask.
            previouslySolvedTextTasks = numberOfSolvedTextTasks;
            configureUI(false);
            nextTextTask();
        }
        updatesSolvedTasks();
        starsTextView.setText(Integer.toString(starsCount));

        vibrator = (Vibrator) getMainActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrate = PreferenceUtils.getBoolean(getMainActivity(), "vibro_switch");
        // On a fresh start nextTextTask has already started timing, and this restarts it from
        // zero; after a restore it resumes from the saved offset.
        chronometerStart();

        // Send a screen view
        getMainActivity().sendScreenView(SCREEN_NAME);

        return rootView;
    }

    /**
     * common operations to do on animation end
     */
    private void onEndOfAnimation(boolean animate) {
        // Skipped if the fragment was detached or the verdict was cleared during the 250 ms first
        // half, e.g. by backspace, so the neutral icon is not overwritten.
        if (isAdded() && answerIcon != null && validAnswer!=null) {
            answerIcon.setIcon(validAnswer ? CommunityMaterial.Icon.cmd_emoticon_cool : CommunityMaterial.Icon.cmd_emoticon_tongue);
            answerIcon.setColor(validAnswer ? getResources().getColor(R.color.right_answer) :
                    getResources().getColor(R.color.wrong_answer));
            if (animate) {
                answerIcon.startAnimation(endAnimation);
            }
        }
    }

    private void updatesSolvedTasks() {
        // Shows solved over total, e.g. "7 / 20".
        solvedTasks.setText(numberOfSolvedTextTasks + " / " + totalNumberOfTextTasks);
    }



    private void onDoneButtonClicked() {
        nextTextTask();
    }

    private void refreshBackspaceButtonState() {
        // Hidden while only the placeholder is shown; shown while there is no verdict or a wrong
        // one. After a right answer it is left as setRightAnswerStatus set it.
        if (resultTextView.getText().toString().equals("?")) {
            backspace.setVisibility(GONE);
        } else if (validAnswer == null || !validAnswer) {
            backspace.setVisibility(VISIBLE);
        }
    }

    private void nextTextTask() {
        // The break is checked when the next task is requested, not at the moment of solving:
        // starting with 3 solved, reaching 5 gives 5 > 3 and 5 % 5 == 0, so results open; starting
        // at 5 with nothing new gives 5 > 5, false.
        if (numberOfSolvedTextTasks > previouslySolvedTextTasks && numberOfSolvedTextTasks % 5 == 0) {
            // show results after each solved five-tasks set
            goToResults();
        } else {

            // The lookup receives the current task's order, or 0 when there is no task yet or the
            // current one is the last (order equal to the total), and the database chooses the
            // task from it.
            int order = 0;
            if (textTask != null) {
                order = textTask.getOrder();
                if (textTask.getOrder() == totalNumberOfTextTasks) {
                    order = 0;
                }
            }

            if (getMainActivity() != null) {
                // Registers the fit measurement before the new text is set; it runs at the next
                // draw, after the text is in place.
                updateKeyboard();
                if (getMainActivity().getDb() != null) {
                    textTask = getMainActivity().getDb().getTextTaskByOrder(order);
                }
                // If the lookup returns nothing, the screen and timer are left unchanged.
                if (textTask != null) {
                    textTaskTextView.setText(Html.fromHtml(textTask.getText()));
                    validAnswer = null;
                    clearAnswerStatus(true);
                    updateToolbarTitle();
                    // Each new task is timed from zero.
                    chronometer.stop();
                    chronometerBase = 0;
                    chronometerStart();
                }
            }
        }
    }

    private void updateToolbarTitle() {
        if (textTask != null) {
            // The page title string is formatted with the task's order number.
            getMainActivity().setToolbarTitle(
                    getResources().getString(ContentMode.TEXT_TASKS.getPageTitle(), textTask.getOrder()));
        }
    }

    private void validateResult() {
        String result = resultTextView.getText().toString();
        if (!result.isEmpty() && !result.equals("?")) {
            // Only keypad digits reach here, so the text parses as a non-negative number.
            int resultInt = Integer.parseInt(result);
            // A partial entry stays neutral until it has as many digits as the answer, e.g. for
            // 144, "14" stays neutral and "145" is wrong.
            if (textTask.getAnswer() ==  resultInt) {
                setRightAnswerStatus();
            } else if (matchRightAnswerLength(resultInt)) {
                setWrongAnswerStatus();
            }
            // Cleared after the first check, so later answers in a restored session earn stars
            // again.
            afterRestore = false;
        }
    }

    public boolean matchRightAnswerLength(int answer) {
        // Compares decimal digit counts, e.g. 37 and 42 both have length 2.
        int answerLength = Integer.toString(answer).length();
        int rightAnswerLength = Integer.toString(textTask.getAnswer()).length();
        return answerLength == rightAnswerLength;
    }

    private void clearAnswerStatus(boolean full) {
        // A full clear resets the text to "?", which the watcher ignores; callers reset
        // validAnswer themselves before calling.
        if (full) {
            resultTextView.setText("?");
        }
        resultTextView.setTextColor(getResources().getColor(R.color.material_drawer_accent));
        backspaceIcon.color(getResources().getColor(R.color.material_drawer_primary));
        backspace.setVisibility(GONE);
        nextButton.setVisibility(GONE);
        answerIcon.setIcon(CommunityMaterial.Icon.cmd_emoticon_neutral);
        answerIcon.setColor(getResources().getColor(R.color.material_drawer_hint_text));
    }

    private void setWrongAnswerStatus() {
        vibrate();
        // Set before the animation starts so onEndOfAnimation chooses the wrong-answer icon.
        validAnswer = false;
        answerIcon.startAnimation(startAnimation);
        backspaceIcon.color(getResources().getColor(R.color.wrong_answer));
        // The next button appears in the wrong-answer colour so the user can move on or erase
        // digits.
        nextButton.setVisibility(VISIBLE);
        nextIcon.color(getResources().getColor(R.color.wrong_answer));
        resultTextView.setTextColor(getResources().getColor(R.color.wrong_answer));
        backspace.setVisibility(VISIBLE);
    }

    private void sendTextTaskStatistics() {
        // Stops timing so chronometerTime keeps the last tick value, in seconds, for the record.
        chronometer.stop();
        TaskStatistics textTaskStatistics =  new TaskStatistics("PTT", textTask.getId(), 0, 0, chronometerTime);
        ParseUtils.saveTaskEventually(getMainActivity(), textTaskStatistics);
    }

    private void setRightAnswerStatus() {
        // The task is marked solved even after a restore; the counters and stars below are skipped
        // in that case.
        if (getMainActivity().getDb() != null) {
            getMainActivity().getDb().markTextTaskAsSolved(textTask.getId());
        }
        if (!afterRestore) {
            sendTextTaskStatistics();
            // Adds the reward to the displayed count, e.g. "20" becomes 30; the text view is kept
            // equal to starsCount.
            starsCount = Integer.parseInt(starsTextView.getText().toString()) + STARTS_FOR_RIGHT_ANSWER;
            // Stores the new total in the background, e.g. starsTotal 150 plus session 30 gives
            // "180", with the session count alongside.
            CommonUtils.executeAsyncTask(new StatisticsUpdateTask(getMainActivity().getDb()), "stars", Integer.toString(starsTotal + starsCount), Integer.toString(starsCount));
            numberOfSolvedTextTasks++;
            updatesSolvedTasks();
            solvedNowTasks++;
            // When every task is solved, results open at once instead of waiting for the five-task
            // check.
            if (numberOfSolvedTextTasks == totalNumberOfTextTasks) {
                // move immediately to results page if all tasks have already solved
                goToResults();
            }
        }
        backspace.setVisibility(GONE);
        // Set before the animation so its end shows the right-answer icon.
        validAnswer = true;
        answerIcon.startAnimation(startAnimation);
        nextIcon.color(getResources().getColor(R.color.right_answer));
        nextButton.setVisibility(VISIBLE);
        resultTextView.setTextColor(getResources().getColor(R.color.right_answer));
        starsTextView.setText(Integer.toString(starsCount));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (resultTextView != null && !resultTextView.getText().toString().isEmpty()) {
            outState.putString(ENTERED_RESULT, resultTextView.getText().toString());
        }

        // Stops the chronometer so the elapsed time is frozen before it is stored.
        onLeavePractice();
        // save time without chronometer run
        chronometerBase = chronometer.getBase() - SystemClock.elapsedRealtime();
        outState.putLong(CHRONOMETER_BASE, chronometerBase);
        chronometerStoppedOnSave = true;

        outState.putInt(STARS, starsCount);
        outState.putInt(STARS_TOTAL, starsTotal);
        // Only the task's id is stored; restoreState loads the task again from the database.
        outState.putInt(TEXT_TASK_ID, textTask.getId());
        outState.putBoolean(KEYBOARD_IS_SHOWN, keyboardIsShown);
        outState.putInt(NUMBER_OF_SOLVED_TASKS, solvedNowTasks);
        outState.putInt(PREVIOUSLY_SOLVED_TEXT_TASKS, previouslySolvedTextTasks);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts timing once if the fragment resumes after a save without its view being
        // recreated.
        if (chronometerStoppedOnSave) {
            chronometerStoppedOnSave = false;
            chronometerStart();
        }
    }

    public void restoreState(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Must be set before the entry is restored below, because setting the text validates
            // it through the watcher.
            afterRestore = true;
            if (getMainActivity().getDb() != null) {
                // Also needed before the entry is restored, since validateResult reads textTask.
                textTask = getMainActivity().getDb().getTextTaskById(savedInstanceState.getInt(TEXT_TASK_ID));
            }
            textTaskTextView.setText(Html.fromHtml(textTask.getText()));
            starsCount = savedInstanceState.getInt(STARS);
            starsTotal = savedInstanceState.getInt(STARS_TOTAL);
            if (savedInstanceState.getString(ENTERED_RESULT) != null && !savedInstanceState.getString(ENTERED_RESULT).isEmpty()) {
                resultTextView.setText(savedInstanceState.getString(ENTERED_RESULT));
            }
            chronometerBase = savedInstanceState.getLong(CHRONOMETER_BASE);
            keyboardIsShown = savedInstanceState.getBoolean(KEYBOARD_IS_SHOWN);
            solvedNowTasks = savedInstanceState.getInt(NUMBER_OF_SOLVED_TASKS);
            previouslySolvedTextTasks = savedInstanceState.getInt(PREVIOUSLY_SOLVED_TEXT_TASKS);
            // Matches the backspace button to the restored text and any verdict its validation
            // produced.
            refreshBackspaceButtonState();
        }
    }

    private void goToResults() {
        // The results screen is flagged as reached from practice before it is shown.
        getMainActivity().getTextTasksResultsFragment().setAfterPractice(true);
        getMainActivity().showFragment(FragmentId.TEXT_TASKS_RESULTS.getId());
    }

    public void onLeavePractice() {
        // Also called from onSaveInstanceState; the check covers calls made before the view
        // exists.
        if (chronometer != null) {
            chronometer.stop();
        }
    }

    private void vibrate() {
        // Vibrates for 200 ms, only when the preference is on and the service was obtained.
        if (vibrate && vibrator != null) {
            vibrator.vibrate(200);
        }
    }

}
