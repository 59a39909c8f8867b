/*
 * Runs one practice session inside a fragment: it creates examples through TaskGenerator, takes
 * answers from a number pad, a four-choice keyboard or the speech recognizer, judges them, and
 * keeps counters, stars and a chronometer or countdown for each ExerciseType. Every input path
 * ends in setAnswer, whose text change on resultTextView triggers validateResult, which pauses the
 * timers, locks input and marks the answer right or wrong. resumeHandsFree, which also runs when a
 * restored session was locked on a judged answer, checks the mode's end condition and then calls
 * either goToResults or generateTask for the next example. All session state lives in fields
 * shared by the UI callbacks, the timers and the recognition listener. setPractice, and
 * setMistakes for MISTAKE, must run before onCreateView, which reads contentMode and the lists.
 * onPause copies the state into the pausedState Bundle, and onCreateView or onResume rebuild the
 * session from it through restoreState.
 */
package app.practice.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import app.storage.Logger;
import app.training.Content;
import app.training.Formula;
import app.training.TaskAnswer;
import app.training.TaskResult;
import app.training.StatEvent;
import app.tasks.TypewriterSimpleTask;
import app.tasks.ItemUpdateTask;
import app.tasks.EntityStoreTask;
import app.tasks.ArgsDispatchTask;
import app.common.SpeechLanguageReceiver;
import app.common.AppHelper;
import app.common.ExerciseType;
import app.common.DisplayUtils;
import app.common.MenuSection;
import app.common.TimeFormatter;
import com.brarilor.mobile.mindmathtricks.util.IconUtils;
import app.common.LocaleUtils;
import com.brarilor.mobile.mindmathtricks.util.MindMathException;
import app.common.AppIdentity;
import app.common.PreferenceStore;
import app.common.TapTargetFactory;
import app.common.TaskGenerator;
import app.common.CupLevel;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.github.clans.fab.FloatingActionButton;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsButton;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.materialize.util.UIUtils;
import com.uxcam.UXCam;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * Hosts one practice session: shows generated examples, takes answers from the number pad, the
 * four-option keyboard or speech, and keeps the score, timers and stars for the current
 * ExerciseType. State lives in fields and is copied into a Bundle on pause so onResume can rebuild
 * it.
 */
public class PracticeFragment extends Fragment {

    /**
     * Screen label passed to AppHelper.rateApp when the user accepts the dialog that offers to
     * install speech recognition.
     */
    private static final String SCREEN_NAME = "Practice Fragment";
    private TextView taskTextView;
    private TextView resultTextView;
    /**
     * Second answer view that setAnswer and setAnswerColor keep in step with resultTextView; only
     * resultTextView carries the TextWatcher that triggers validation.
     */
    private TextView resultTextView2;
    private IconicsButton backspace;
    private TextView countDownTextView;
    private Chronometer chronometer;
    private ImageView trophyIcon;
    private TextView rightAnswersTextView;
    private TextView wrongAnswersTextView;
    private IconicsImageView rightAnswerImageView;
    private IconicsImageView wrongAnswerImageView;
    private ImageView starIcon;
    private TextView starsTextView;
    /**
     * Current ExerciseType, set by setPractice or restoreState; most methods branch on it, so it
     * must be set before onCreateView runs.
     */
    private ExerciseType contentMode;
    private TaskGenerator taskGenerator = new TaskGenerator();
    /**
     * Formulas the session draws examples from; modes that are neither multi-select, MULTIPLAYER
     * nor MISTAKE always use the first entry.
     */
    private List<Formula> formulas;
    /**
     * One TaskResult per judged answer, in answer order; it is handed to the results pages and
     * saved across pauses.
     */
    private List<TaskResult> taskResults;
    private Formula currentFormula;
    /**
     * Index into formulas, or into mistakes in MISTAKE mode; generateTask advances it and wraps it
     * to 0 at the end of the list.
     */
    private int currentFormulaIndex;
    private int numberOfWrongAnswers;
    private int numberOfRightAnswers;
    /**
     * Competitor's right answers in MULTIPLAYER; updateCompetitorMultiplayerScore only raises it,
     * except that a value of 0 resets it.
     */
    private int numberOfRightAnswersByCompetitor;
    /**
     * Number of examples generated so far; shown in the toolbar title and, in modes that are not
     * multi-select, passed to TaskGenerator.generate.
     */
    private int currentNumberOfExample;
    private int countDownTimerSeconds; // Endurance and Brain Storm mode uses count dowm timer seconds instead of chronometer
    /**
     * Chronometer offset kept while paused: the base minus SystemClock.elapsedRealtime, so it is
     * zero or negative; zero means the chronometer starts again from 0:00.
     */
    private long chronometerBase;
    /**
     * Whole seconds elapsed on the chronometer, refreshed by the tick handlers and used for the
     * SPEED cup and for statistics.
     */
    private int chronometerTime;
    /**
     * SPEED trophy level from 0 to 3; it only rises during a session.
     */
    private int trophyLevel;
    /**
     * Last trophy level that was animated, so each rise animates the icon only once.
     */
    private int previousTrophyLevel;
    /**
     * Stars shown in starsTextView: in multi-select modes the stars earned in this session only,
     * otherwise the stored total plus this session's gains.
     */
    private int starsCount;
    /**
     * Stored star total read when a fresh session starts; added to starsCount when multi-select
     * and MULTIPLAYER results are written.
     */
    private int starsTotal;
    /**
     * Results of earlier examples; generateTask regenerates while a new result is already in this
     * list.
     */
    private ArrayList<Integer> previousExampleResults;
    /**
     * Counter pulse played on the right or wrong icon each time that counter increments.
     */
    private ScaleAnimation animation;
    /**
     * Trophy flip: startAnimation shrinks the icon, its end handler swaps the image for the new
     * level and plays endAnimation.
     */
    private ScaleAnimation startAnimation;
    private ScaleAnimation endAnimation;
    /**
     * startAnimationTTS and startAnimationSTT shrink the output or input layout being left; their
     * end handlers reveal the layout for the new mode with endAnimationTTS.
     */
    private ScaleAnimation startAnimationTTS;
    private ScaleAnimation startAnimationSTT;
    private ScaleAnimation endAnimationTTS;
    private Vibrator vibrator;
    /**
     * null while the current example is unanswered, then true or false once it is judged;
     * generateTask and onNumberKeyClick branch on all three states.
     */
    private Boolean validAnswer = null;
    /**
     * Vibration preference, read from vibro_switch in onCreateView; every vibration helper checks
     * it.
     */
    private boolean vibrate = true;
    /**
     * True while pauseTimers has stopped the chronometer, so chronometerBase holds the saved
     * offset instead of the live base being meaningful.
     */
    private boolean isChronometerStopped;
    /**
     * True from a successful startListening until end of speech, an error, or stopListening;
     * startListening returns early while it is set.
     */
    private boolean isListening;
    /**
     * Kept in the saved state Bundle; a fresh session resets it to 0.
     */
    private int formulaRepeat;
    /**
     * Level reported in the RESULT, ENDURANCE and COMPLEXITY statistics; restoreState reads it
     * back only for RESULT and time-limited ENDURANCE.
     */
    private int brainstormLevel;
    /**
     * ENDURANCE seconds per example: the endurance_task_time preference plus one.
     */
    private int timeLimit;
    /**
     * Per-example countdown for ENDURANCE; it can be on only for pro users or when a rewarded
     * video is available.
     */
    private boolean timeLimitEnabled;
    /**
     * Set by goToResults; sendTaskStatistics reports it and then clears it.
     */
    private boolean practiceWasCompleted = false;
    private boolean theoryPassed = false;
    /**
     * Countdown for RESULT and time-limited ENDURANCE; updateCountDownTimer cancels the old one
     * before creating the next.
     */
    private CountDownTimer countDownTimer;
    /**
     * Answer choices for the short keyboard; drawn again for each example and saved with the
     * state.
     */
    private ArrayList<Integer> options;
    /**
     * Last seen lead in MULTIPLAYER (my right answers minus the competitor's);
     * animateMultiplayerTrophy acts only when its sign changes.
     */
    private int multiplayerBalance = 0;
    /**
     * True after initSTT created a recognizer; destroySpeechRecognition sets it false again.
     */
    private boolean speechRecognizerInitialized = false;
    /**
     * State saved by onPause; while set, onCreateView or onResume restores from it instead of
     * starting fresh, and isPaused reports true.
     */
    private Bundle pausedState;
    /**
     * Media volume saved by muteVolume(true); -1 means nothing was saved, so unmuting leaves the
     * volume as it is.
     */
    private int mStreamVolume = -1;
    /**
     * Set when the right result is spoken after a wrong answer in full hands-free mode; saved with
     * the state and exposed through isSpeakRightAnswer.
     */
    private boolean speakRightAnswer;
    /**
     * While true, startListening returns without starting a recognition round.
     */
    private boolean handsFreeFlag;
    private SpeechLanguageReceiver speechLanguageReceiver = new SpeechLanguageReceiver();
    /**
     * Shuffles the order in which the short keyboard shows its choices.
     */
    private Random r = new Random();

    /**
     * Set once an answer is judged; while set, key presses, choice taps and text changes are
     * ignored until generateTask clears it for the next example.
     */
    private boolean textChangeLocked;

    /**
     * Set by stopListening; while set, recognizer errors and new examples do not restart
     * listening. startListening clears it.
     */
    private boolean STTstopped;
    /**
     * Output mode: true speaks examples instead of showing them; read from text_to_speech_enabled
     * and changed by switchTTSMode.
     */
    private boolean isTTSMode;

    private LinearLayout defaultKeyboardLayout;
    private LinearLayout ttsSettingsLayout;
    private LinearLayout varientsLayout;
    private LinearLayout microphoneLayout;
    private LinearLayout seeLayout;
    private LinearLayout listenLayout;
    private LinearLayout ttsLayout;
    private LinearLayout exampleLayout;
    private LinearLayout optionsKeyboardLayout;

    private FrameLayout keyboardLayout;
    private RelativeLayout speechLayout;

    /**
     * One of the three keyboard mode values below, persisted under keyboard_mode.
     */
    private int keyboardMode;

    private static final int FULL_KEYBOARD_MODE = 0;
    private static final int SHORT_KEYBOARD_MODE = 1;
    private static final int STT_KEYBOARD_MODE = 2;

    private IconicsDrawable ttsSwitchIcon;
    private IconicsDrawable textualSwitchIcon;
    private IconicsDrawable sttIcon;
    private IconicsDrawable fullKeyboardIcon;
    private IconicsDrawable shortKeyboardIcon;

    private ImageButton outputSwitch;
    private ImageButton inputSwitch;

    private IconicsImageView seeIcon;
    private IconicsImageView listenIcon;
    private IconicsImageView defaultKeyboardIcon;
    private IconicsImageView varientsIcon;
    private IconicsImageView microphoneIcon;

    private AudioManager mAudioManager;

    /**
     * Stored mistakes replayed in MISTAKE mode, set through setMistakes; each carries its task
     * text, answer, score and content id.
     */
    private List<TaskAnswer> mistakes;

    /**
     * Full turn used in RESULT and time-limited ENDURANCE; created in configureUI.
     */
    private RotateAnimation rotateLessTimeAnimation;

    private TextView sttLang;
    private TextView ttsLang;

    /**
     * Keys of the state Bundle written by onSaveInstanceState and read by restoreState; both sides
     * must use the same key for each value.
     */
    private static final String CURRENT_EXAMPLE_NUMBER = "CURRENT_EXAMPLE_NUMBER";
    private static final String SAVED_FORMULA = "SAVED_FORMULA";
    private static final String SAVED_RESULT = "SAVED_RESULT";
    private static final String ENTERED_RESULT = "ENTERED_RESULT";
    private static final String PREVIOUS_EXAMPLE_RESULTS = "PREVIOUS_EXAMPLE_RESULTS";
    private static final String NUMBER_OF_RIGHT_ANSWERS = "NUMBER_OF_RIGHT_ANSWERS";
    private static final String NUMBER_OF_RIGHT_ANSWERS_BY_COMPETITOR = "NUMBER_OF_RIGHT_ANSWERS_FROM_COMPETITIOR";
    private static final String MISTAKES = "MISTAKES";
    private static final String NUMBER_OF_WRONG_ANSWERS = "NUMBER_OF_WRONG_ANSWERS";
    private static final String PRACTICE_MODE = "PRACTICE_MODE";
    private static final String FORMULAS = "FORMULAS";
    private static final String CURRENT_FORMULA = "CURRENT_FORMULA";
    private static final String TASK_RESULTS = "TASK_RESULTS";
    private static final String CHRONOMETER_BASE = "CHRONOMETER_BASE";
    private static final String COUNT_DOWN_TIMER_SECONDS = "COUNT_DOWN_TIMER_SECONDS";
    private static final String TROPHY_LEVEL = "TROPHY_LEVEL";
    private static final String PREVIOUS_TROPHY_LEVEL = "PREVIOUS_TROPHY_LEVEL";
    private static final String THEORY_PASSED = "THEORY_PASSED";
    private static final String FORMULA_INDEX = "FORMULA_INDEX";
    private static final String FORMULA_REPEAT = "FORMULA_REPEAT";
    private static final String BRAINSTORM_LEVEL = "BRAINSTORM_LEVEL";
    private static final String STARS = "STARS";
    private static final String STARS_TOTAL = "STARS_TOTAL";
    private static final String SPEECH_RECOGNITION_INITIALIZED = "SPEECH_RECOGNITION_INITIALIZED";
    private static final String TEXT_CHANGE_LOCKED = "textChangeLocked";
    private static final String IS_CHRONOMETER_STOPPED = "isChronometerStopped";
    private static final String KEYBOARD_OPTIONS = "keyboardOptions";
    private static final String STT_LANGUAGE = "sttLanguage";
    private static final String TTS_LANGUAGE = "ttsLanguage";
    private static final String SPEAK_RIGHT_ANSWER = "speakRightAnswer";

    /**
     * Attempts generateTask makes to find a result not yet in previousExampleResults before it
     * clears that list.
     */
    private static final int NUMBER_OF_GENERATION_ITERATIONS = 30;
    /**
     * Stars granted for answering all multiplayer tasks right.
     */
    private static final int NUMBER_OF_STARS_FOR_ONLINE_WIN = 50;

    /**
     * Base duration in milliseconds; the rotate animations run for twice this, 1600 ms.
     */
    private static final int ANIMATION_TIME = 800;
    private View rootView;

    /**
     * Posts the color change to the main looper, so recognizer and speech callbacks can call it
     * from any thread; visibility is checked when the post runs, because the fragment can leave
     * the screen in between.
     */
    public void updateTTSButtonBackgroundInUIThread(final int colorResource){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ttsButton != null && isFragmentActive()) {
                    ttsButton.setColorNormal(getResources().getColor(colorResource));
                }
            }
        });
    }

    /**
     * Microphone counterpart of the TTS method above; onReadyForSpeech sets the primary color
     * while listening and the other callbacks set the accent color when idle.
     */
    public void updateSTTButtonBackgroundInUIThread(final int colorResource){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sttButton != null && isFragmentActive()) {
                    sttButton.setColorNormal(getResources().getColor(colorResource));
                }
            }
        });
    }


    /**
     * In MISTAKE mode the content id comes from the current stored mistake, otherwise from the
     * current formula; the mistake is picked by currentFormulaIndex.
     */
    public int getContentId() {
        return contentMode == ExerciseType.MISTAKE ? mistakes.get(currentFormulaIndex).getContentId() : currentFormula.getContentId();
    }

    public ExerciseType getPracticeMode() {
        return contentMode;
    }


    public void setMistakes(List<TaskAnswer> mistakes) {
        this.mistakes = mistakes;
    }

    /**
     * Dropping pausedState makes the next onCreateView start a new session instead of restoring
     * the old one, and clears the completed flag for statistics.
     */
    public void resetPractice() {
        pausedState = null;
        practiceWasCompleted = false;
    }


    /**
     * Persists the mode, stops any listening, and plays startAnimationSTT on the layout being
     * left; its end handler, onEndSTTAnimation, reveals the layout for keyboardMode, so
     * keyboardMode must hold the new mode before that animation ends. Choosing the mode that is
     * already active plays no animation and leaves the layouts as they are.
     */
    public void switchKeyboardMode(int mode) {
        PreferenceStore.putInt(getContext(), "keyboard_mode", mode);
        switch (mode) {
            case FULL_KEYBOARD_MODE:
                // stopListening also sets STTstopped, so recognizer errors will not restart
                // listening after leaving voice input.
                if (sr != null) {
                    stopListening();
                }

                if (keyboardMode == SHORT_KEYBOARD_MODE) {
                    optionsKeyboardLayout.startAnimation(startAnimationSTT);
                }
                else if (keyboardMode == STT_KEYBOARD_MODE) {
                    speechLayout.startAnimation(startAnimationSTT);
                }

                keyboardMode = mode;

                getMainActivity().logEvent("Full Keyboard - On");
                break;
            case SHORT_KEYBOARD_MODE:
                if (sr != null) {
                    stopListening();
                }

                // Redraws the choice buttons from the current options in a new order without
                // generating new choices.
                renderKeyboardOptions(false);

                if (keyboardMode == FULL_KEYBOARD_MODE) {
                    keyboardLayout.startAnimation(startAnimationSTT);
                }
                else if (keyboardMode == STT_KEYBOARD_MODE) {
                    speechLayout.startAnimation(startAnimationSTT);
                }

                keyboardMode = mode;

                UXCam.addTagWithProperties("Short Keyboard");
                getMainActivity().logEvent("Short Keyboard - On");
                break;
            case STT_KEYBOARD_MODE:

                if (keyboardMode == FULL_KEYBOARD_MODE) {
                    keyboardLayout.startAnimation(startAnimationSTT);
                }
                else if (keyboardMode == SHORT_KEYBOARD_MODE) {
                    optionsKeyboardLayout.startAnimation(startAnimationSTT);
                }

                keyboardMode = mode;

                // Runs after keyboardMode is updated and creates the recognizer if needed;
                // listening itself starts later, for example from generateTask or the mic button.
                initSTT();

                UXCam.addTagWithProperties("STT");
                getMainActivity().logEvent("STT - On");
                break;
        }

        selectInputIcon(mode);
    }

    /**
     * Highlights the icon and background of the chosen input mode and dims the other two; it also
     * gives the short click vibration.
     */
    private void selectInputIcon(int mode) {
        vibrateButtonClick();

        switch (mode){
            case FULL_KEYBOARD_MODE:
                setMenuItemOn(defaultKeyboardIcon, defaultKeyboardLayout);
                setMenuItemOff(varientsIcon, varientsLayout);
                setMenuItemOff(microphoneIcon, microphoneLayout);
                break;
            case SHORT_KEYBOARD_MODE:
                setMenuItemOn(varientsIcon, varientsLayout);
                setMenuItemOff(defaultKeyboardIcon, defaultKeyboardLayout);
                setMenuItemOff(microphoneIcon, microphoneLayout);
                break;
            case STT_KEYBOARD_MODE:
                setMenuItemOn(microphoneIcon, microphoneLayout);
                setMenuItemOff(defaultKeyboardIcon, defaultKeyboardLayout);
                setMenuItemOff(varientsIcon, varientsLayout);
                break;
        }
    }

    private void selectOutputIcon(boolean isTTS){
        vibrateButtonClick();
        if (isTTS){
            setMenuItemOn(listenIcon, listenLayout);
            setMenuItemOff(seeIcon, seeLayout);
        }
        else {
            setMenuItemOn(seeIcon, seeLayout);
            setMenuItemOff(listenIcon, listenLayout);
        }
    }

    /**
     * setMenuItemOn and setMenuItemOff switch an icon and its parent layout between the selected
     * and idle colors.
     */
    private void setMenuItemOn(IconicsImageView iconView, LinearLayout lout){
        iconView.setColorFilter(ContextCompat.getColor(getContext(), R.color.material_drawer_icons));
        lout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.practiceIconSelected));
    }

    private void setMenuItemOff(IconicsImageView iconView, LinearLayout lout){
        iconView.setColorFilter(ContextCompat.getColor(getContext(), R.color.practiceIcons));
        lout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.practiceMenuBar));
    }

    /**
     * Receives speech recognizer callbacks. It restarts listening after silence or no match,
     * speaks the example again after repeated silence in TTS mode, reports other failures in a
     * toast, and passes the first usable digits to setAnswer.
     */
    class MyRecognitionListener implements RecognitionListener {

        /**
         * After this many silent or unmatched attempts in a row in TTS mode, the example is spoken
         * again instead of listening again.
         */
        private static final int SPEECH_TIMEOUT_THRESHOLD = 3;
        public int numberOfSpeechTimeout = 0;

        public void onBeginningOfSpeech() {
            if (!isFragmentActive()) {
                return;
            }

            getMainActivity().logEvent("STT - Begin Speech");
        }
        public void onBufferReceived(byte[] buffer){
        }
        /**
         * Only clears the flag; results or an error arrive in later callbacks.
         */
        public void onEndOfSpeech(){
            isListening = false;
        }
        public void onError(int errorCode) {
            if (!isFragmentActive()) {
                return;
            }

            // Progress is hidden and the media volume restored for every error, before any early
            // return below.
            showSTTProgress(false);
            muteVolume(false);

            // ERROR_CLIENT returns here without restarting, so listening stays off after it.
            if (errorCode == SpeechRecognizer.ERROR_CLIENT) {
                return;
            }

            updateSTTButtonBackgroundInUIThread(R.color.material_drawer_accent);

            // Silence and no-match count as a retry: the round is stopped and cancelled, then 300
            // ms later either the example is spoken again or listening restarts, unless
            // stopListening was called in the meantime.
            if (errorCode == SpeechRecognizer.ERROR_SPEECH_TIMEOUT || errorCode == SpeechRecognizer.ERROR_NO_MATCH) {
                if (sr != null) {
                    Log.v("STT", "Stop Listen");
                    sr.stopListening();
                    sr.cancel();
                    isListening = false;
                }

                if (!STTstopped){
                    //Listen again
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            // Example: in TTS mode the first two timeouts in a row restart
                            // listening; the third resets the count to 0 and speaks the example.
                            numberOfSpeechTimeout++;
                            if (isTTSMode() && numberOfSpeechTimeout >= SPEECH_TIMEOUT_THRESHOLD){
                                numberOfSpeechTimeout = 0;
                                speakExample(getTextTaskForTTS());
                            }
                            else if (!STTstopped){
                                //Listen again
                                startListening();
                            }
                        }
                    }, 300);

                }

                getMainActivity().logEvent("STT - Result - No Data or Speech Timeout");

                Log.v("STT", "onError: No Data & Timeout");

                return;
            }
            else {
                // Any other error breaks the run of timeouts, so the count starts again from 0.
                numberOfSpeechTimeout = 0;
            }

            String message = "";

            if(errorCode == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS){
                message = getString(R.string.failure) + ": " + getString(R.string.noPermissions);
            }
            else if (errorCode == SpeechRecognizer.ERROR_SERVER || errorCode == SpeechRecognizer.ERROR_NETWORK_TIMEOUT || errorCode == SpeechRecognizer.ERROR_NETWORK
                ) {
                message = getString(R.string.failure) + ": " + getString(R.string.checkInternetConnection);
            }
            else if (errorCode == SpeechRecognizer.ERROR_RECOGNIZER_BUSY){
                destroySpeechRecognition();
                wrongSpeechRecognition(false);
            }

            if (!message.isEmpty()) {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }

            Logger.logError("STT - Failure - Code #" + message);
            getMainActivity().logEvent("STT - Failure - Code #" + errorCode);
        }
        public void onEvent(int eventType, Bundle params){
        }
        public void onPartialResults(Bundle partialResults){
        }
        public void onReadyForSpeech(Bundle params){
            showSTTProgress(false);
            muteVolume(false);
            updateSTTButtonBackgroundInUIThread(R.color.material_drawer_primary);
        }
        /**
         * Turns recognizer candidates into an answer: each is stripped of non-digits until one is
         * left non-empty; setAnswer then drives validation through the TextWatcher.
         */
        public void onResults(Bundle results) {
            if (!isFragmentActive()) {
                return;
            }

            updateSTTButtonBackgroundInUIThread(R.color.material_drawer_accent);

            ArrayList<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

            if (data == null || data.size() == 0) {
                UXCam.addTagWithProperties("STT Invalid");
                getMainActivity().logEvent("STT - Result - Invalid Data");

                return;
            }

            numberOfSpeechTimeout = 0;

            String result = "";

            for (String speechData : data) {
                // Example: "it is 42" becomes "42"; a minus sign or decimal point is removed too,
                // so "-5" becomes "5".
                result = speechData.replaceAll("\\D+","");

                // Digits with a leading zero collapse to "0", so "07" becomes "0", which
                // validateResult judges at once.
                if (result.startsWith("0") && result.length() > 1) {
                    result = "0";
                }

                if (!result.isEmpty()) {
                    break;
                }
            }

            // No candidate held a digit: the phone buzzes twice and listening starts again.
            if (result.isEmpty()) {
                getMainActivity().logEvent("STT - Result - No Valid Data");
                wrongSpeechRecognition(true);

                return;
            }

            setAnswer(result);

            // Parsed only for the analytics tags below, since validation already ran from
            // setAnswer; a number too long for int leaves 0.
            int resultValue = 0;

            try {
                resultValue = Integer.parseInt(result);
            }
            catch (Exception ignored) {
            }

            if (taskGenerator.matchesAnswer(resultValue, 0)) {
                UXCam.addTagWithProperties("STT Right");
                getMainActivity().logEvent("STT - Result - Success - Right answer");
            }
            else {
                UXCam.addTagWithProperties("STT Wrong");
                getMainActivity().logEvent("STT - Result - Success - Wrong answer");
            }
        }

        public void onRmsChanged(float rmsdB){
        }
    }

    /**
     * Restarts listening when voice input is active and was not stopped; fromTimeOut adds a double
     * buzz of 100 ms on, 100 ms off, 100 ms on, without repeat.
     */
    private void wrongSpeechRecognition(boolean fromTimeOut) {
        if (fromTimeOut) {
            if (vibrate && vibrator != null) {
                vibrator.vibrate(new long[]{0, 100, 100, 100}, -1);
            }
        }

        if (isSTTMode() && !STTstopped) {
            startListening();
        }
    }

    /**
     * Releases the recognizer; the finally block clears sr and the flags even when a recognizer
     * call throws, so the next initSTT creates a new one.
     */
    private void destroySpeechRecognition() {
        updateSTTButtonBackgroundInUIThread(R.color.material_drawer_accent);
        if (sr != null){
            try {
                showSTTProgress(false);
                sr.stopListening();
                sr.cancel();
                sr.destroy();
            } catch (Exception ignored) {

            } finally {
                speechRecognizerInitialized = false;
                sr = null;
                isListening = false;
            }
        }
    }

    private FloatingActionButton ttsButton;
    private FloatingActionButton sttButton;

    private ProgressBar sttProgress;

    /**
     * Binds views and listeners, picks the input and output modes from preferences, then either
     * starts a fresh session or restores one from pausedState or the saved state, and finally sets
     * the mode-dependent controls. It returns null for a restored MULTIPLAYER game after opening
     * its results.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.practice_fragment, container, false);
        taskTextView = rootView.findViewById(R.id.practice_TextView);
        resultTextView = rootView.findViewById(R.id.result_TextView);
        resultTextView2 = rootView.findViewById(R.id.result_TextView_Two);
        backspace = rootView.findViewById(R.id.backspace);
        countDownTextView = rootView.findViewById(R.id.countDownTextView);
        chronometer = rootView.findViewById(R.id.chronometer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            chronometer.setTextLocale(Locale.US);
        }
        trophyIcon = rootView.findViewById(R.id.trophyIcon);
        rightAnswersTextView = rootView.findViewById(R.id.rightAnswersTextView);
        wrongAnswersTextView = rootView.findViewById(R.id.wrongAnswersTextView);
        rightAnswerImageView = rootView.findViewById(R.id.rightAnswerIcon);
        wrongAnswerImageView = rootView.findViewById(R.id.wrongAnswerIcon);
        starIcon = rootView.findViewById(R.id.starIcon);
        starsTextView = rootView.findViewById(R.id.starsTextView);

        exampleLayout = rootView.findViewById(R.id.exampleLayout);
        ttsLayout = rootView.findViewById(R.id.ttsLayout);
        ttsSettingsLayout = rootView.findViewById(R.id.ttsSettingsLayout);

        seeIcon = rootView.findViewById(R.id.seeIcon);
        listenIcon = rootView.findViewById(R.id.listenIcon);

        seeLayout = (LinearLayout) seeIcon.getParent();
        listenLayout = (LinearLayout) listenIcon.getParent();

        defaultKeyboardIcon = rootView.findViewById(R.id.defaultKeyboardIcon);
        varientsIcon = rootView.findViewById(R.id.varientsIcon);
        microphoneIcon = rootView.findViewById(R.id.microphoneIcon);

        defaultKeyboardLayout = (LinearLayout) defaultKeyboardIcon.getParent();
        varientsLayout = (LinearLayout) varientsIcon.getParent();
        microphoneLayout = (LinearLayout) microphoneIcon.getParent();

        // Hands-free (spoken tasks, voice answers) stays off where AppHelper.isHandsFreeAllowed denies it.
        boolean handsFreeAllowed = AppHelper.isHandsFreeAllowed(getMainActivity());
        // Spoken output is on only when hands-free is allowed and the stored preference is true.
        isTTSMode = handsFreeAllowed && PreferenceStore.getBooleanOrDefault(getContext(), "text_to_speech_enabled", false);

        keyboardMode = PreferenceStore.getInt(getMainActivity(), "keyboard_mode", FULL_KEYBOARD_MODE);
        // Voice input needs both the rating prompt flag and hands-free access; otherwise a stored
        // voice mode falls back to the full keypad.
        if (!AppHelper.ratingPromptAllowed || !handsFreeAllowed) {
            if (keyboardMode == STT_KEYBOARD_MODE) {
                keyboardMode = FULL_KEYBOARD_MODE;
            }
        }

        // MISTAKE and MULTIPLAYER do not offer the choice keyboard, so a stored choice mode falls
        // back to the full keypad; configureUI also hides that menu item in these modes.
        if (contentMode == ExerciseType.MISTAKE || contentMode == ExerciseType.MULTIPLAYER) {
            if (keyboardMode == SHORT_KEYBOARD_MODE) {
                keyboardMode = FULL_KEYBOARD_MODE;
            }
        }

        selectOutputIcon(isTTSMode);
        selectInputIcon(keyboardMode);

        //TTS Or Results Mode
        getMainActivity().keepScreenOn();

        ttsButton = rootView.findViewById(R.id.ttsIcon);
        ttsButton.setOnClickListener(new SpeakExampleClickListener(this));

        final IconicsDrawable ttsIcon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon2.cmd_volume_high);
        IconUtils.setStandardIconAttributes(ttsIcon);
        ttsButton.setImageDrawable(ttsIcon);

        ttsSwitchIcon = new IconicsDrawable(getMainActivity(), FontAwesome.Icon.faw_bullhorn);
        IconUtils.setIconSizeAndColor(ttsSwitchIcon, 30, getResources().getColor(R.color.material_drawer_accent));

        textualSwitchIcon = new IconicsDrawable(getMainActivity(), FontAwesome.Icon.faw_eye);
        IconUtils.setIconSizeAndColor(textualSwitchIcon, 30, getResources().getColor(R.color.material_drawer_accent));

        sttIcon = new IconicsDrawable(getMainActivity(), FontAwesome.Icon.faw_microphone);
        IconUtils.setIconSizeAndColor(sttIcon, 30, getResources().getColor(R.color.material_drawer_accent));

        fullKeyboardIcon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_grid);
        IconUtils.setIconSizeAndColor(fullKeyboardIcon, 30, getResources().getColor(R.color.material_drawer_accent));

        shortKeyboardIcon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_border_all);
        IconUtils.setIconSizeAndColor(shortKeyboardIcon, 30, getResources().getColor(R.color.material_drawer_accent));

        IconicsDrawable settingsIcon = new IconicsDrawable(getMainActivity(), FontAwesome.Icon.faw_cog);
        IconUtils.setIconSizeAndColor(settingsIcon, 20, getResources().getColor(R.color.text_gray));

        //Output Icon Switch
        outputSwitch = rootView.findViewById(R.id.outputModeIcon);
        outputSwitch.setOnClickListener(new OutputSwitchClickListener(this));

        seeLayout.setOnClickListener(new ShowTaskClickListener(this));

        listenLayout.setOnClickListener(new ListenTaskClickListener(this));

        //Keyboard Switch
        keyboardLayout = rootView.findViewById(R.id.keyboardLayout);
        // The practice layouts are forced left-to-right so digits and keys keep their order in
        // right-to-left locales.
        ViewCompat.setLayoutDirection((LinearLayout) rootView.findViewById(R.id.practiceParentLayout), ViewCompat.LAYOUT_DIRECTION_LTR);
        ViewCompat.setLayoutDirection(keyboardLayout, ViewCompat.LAYOUT_DIRECTION_LTR);
        ViewCompat.setLayoutDirection(rootView.findViewById(R.id.practiceLayout), ViewCompat.LAYOUT_DIRECTION_LTR);

        optionsKeyboardLayout = rootView.findViewById(R.id.optionsKeyboardLayout);
        ViewCompat.setLayoutDirection(optionsKeyboardLayout, ViewCompat.LAYOUT_DIRECTION_LTR);

        speechLayout = rootView.findViewById(R.id.speechLayout);

        inputSwitch = rootView.findViewById(R.id.inputModeIcon);

        defaultKeyboardLayout.setOnClickListener(new FullKeyboardClickListener(this));

        varientsLayout.setOnClickListener(new ChoiceKeyboardClickListener(this));

        microphoneLayout.setOnClickListener(new VoiceInputClickListener(this));

        // This local icon, with standard attributes, is for the mic button; the field of the same
        // name is the 30-size switch icon built above.
        final IconicsDrawable sttIcon =  new IconicsDrawable(getMainActivity(), FontAwesome.Icon.faw_microphone);
        IconUtils.setStandardIconAttributes(sttIcon);

        sttButton = rootView.findViewById(R.id.fabMicButton);
        sttButton.setImageDrawable(sttIcon);

        sttProgress = rootView.findViewById(R.id.sttProgress);

        sttLang = rootView.findViewById(R.id.sttLang);
        ttsLang = rootView.findViewById(R.id.ttsLang);

        updateSttLanguageLabel();
        updateTtsLanguageLabel();

        updateSTTButtonBackgroundInUIThread(R.color.material_drawer_accent);
        updateTTSButtonBackgroundInUIThread(R.color.material_drawer_accent);

        sttButton.setOnClickListener(new MicButtonClickListener(this));

        ImageButton sttSettings = rootView.findViewById(R.id.sttSettings);
        ImageButton ttsSettings = rootView.findViewById(R.id.ttsSettings);

        sttSettings.setImageDrawable(settingsIcon);
        ttsSettings.setImageDrawable(settingsIcon);

        ((LinearLayout) rootView.findViewById(R.id.sttSettingsLayout)).setOnClickListener(new SttLanguageClickListener(this));

        ttsSettingsLayout.setOnClickListener(new TtsLanguageClickListener(this));

        // Every answer change reaches validation through this watcher, except placeholders ("?",
        // empty, or the TEXT_TASKS answer prompt) and changes made while the answer is already
        // judged.
        TextWatcher tw = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("?") || s.toString().isEmpty()
                        || (ExerciseType.TEXT_TASKS == contentMode && s.toString().equals(getString(R.string.answer)))) {
                    return;
                }

                if (textChangeLocked) {
                    return;
                }

                validateResult();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        resultTextView.addTextChangedListener(tw);

        // A long press on backspace clears the whole answer at once.
        backspace.setLongClickable(true);

        backspace.setOnLongClickListener(new BackspaceLongClickListener(this));

        final boolean isPhoneKeyboard = PreferenceStore.isPhoneKeyboardEnabled(getMainActivity());

        // One listener handles every key; tags num0 to num11 are looked up, and tags with no view
        // are skipped.
        View.OnClickListener numberButtonsListener = new NumberKeyClickListener(this, isPhoneKeyboard);

        for (int i = 0; i < 12; i++){
            View btn = rootView.findViewWithTag("num" + i);

            if (btn != null) {
                btn.setOnClickListener(numberButtonsListener);
            }
        }

        // Choice buttons submit their label as the whole answer, which the watcher then judges.
        View.OnClickListener optionsButtonsListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textChangeLocked) {
                    return;
                }

                vibrateButtonClick();

                Button button = (Button)view;
                String answer = button.getText().toString();

                setAnswer(answer);
            }
        };

        for (int i = 1; i <= 4; i++){
            View btn = rootView.findViewWithTag("option" + i);

            if (btn != null) {
                btn.setOnClickListener(optionsButtonsListener);
            }
        }

        //Change numbers arrangement for hand keyboard
        if (!isPhoneKeyboard) {
            // Relabels the top and bottom rows with their own digits; the middle row, 4 to 6, is
            // skipped because it reads the same in both layouts, and onNumberKeyClick maps the
            // same tags back the same way.
            for (int i = 1; i <= 9; i++) {
                if (i == 4 || i == 5 || i == 6 || (i > 3 && i < 7)) {
                    continue;
                }

                Button btn = (Button)rootView.findViewWithTag("num" + i);
                btn.setText(Integer.toString(i));
            }
        }

        // A bundle kept by onPause wins over the system one and is consumed here, so onResume
        // later finds it null.
        if (pausedState != null) {
            savedInstanceState = pausedState;
            pausedState = null;
        }

        // Fresh session: counters, trophy state and timers start at zero, and the stored star
        // total is read once for later star writes.
        if (savedInstanceState == null) {
            taskResults = new ArrayList<>();
            currentNumberOfExample = 0;
            numberOfWrongAnswers = 0;
            numberOfRightAnswers = 0;
            numberOfRightAnswersByCompetitor = 0;
            currentFormulaIndex = 0;
            previousExampleResults = new ArrayList<>();
            rightAnswersTextView.setText("0");
            wrongAnswersTextView.setText("0");

            trophyLevel = 0;
            previousTrophyLevel = 0;
            countDownTimerSeconds = 0;
            chronometerBase = 0;
            formulaRepeat = 0;
            brainstormLevel = 0;
            starsCount = 0;
            starsTotal = getMainActivity().getDatabase().getStatistics().getStars();

            validAnswer = null;

            configureUI(false);

            // A generation failure leaves the page open; it is logged only when a current formula
            // is set.
            try {
                generateTask();
            } catch (Throwable ex) {
                ex.printStackTrace();

                if (getMainActivity() != null && currentFormula != null) {
                    getMainActivity().logException(ex);
                }
            }
        } else {
            restoreState(savedInstanceState);
            // A multiplayer game cannot be resumed, so its results open and no view is returned.
            if (ExerciseType.MULTIPLAYER == contentMode) {
                getMainActivity().navigateTo(MenuSection.MULTIPLAYER_RESULTS.getId());

                return null;
            }
            else {
                // configureUI(true) keeps the restored answer text instead of resetting it to the
                // placeholder.
                configureUI(true);

                // A restored session that was locked on a judged answer moves on, or finishes,
                // through resumeHandsFree.
                if (textChangeLocked) {
                    resumeHandsFree();
                }
            }
        }

        LinearLayout leaveTrainingLayout = (LinearLayout) rootView.findViewById(R.id.stopTrainingIcon).getParent();
        LinearLayout splitter = rootView.findViewById(R.id.splitter);

        // Only ENDURANCE and COMPLEXITY can be left early; their leave button goes straight to the
        // results.
        if (ExerciseType.ENDURANCE == contentMode || ExerciseType.COMPLEXITY == contentMode){

            leaveTrainingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrateButtonClick();

                    goToResults();
                }
            });

            leaveTrainingLayout.setVisibility(View.VISIBLE);

            if (splitter != null) {
                splitter.setVisibility(View.VISIBLE);
            }

        } else {
            leaveTrainingLayout.setVisibility(View.GONE);

            if (splitter != null) {
                splitter.setVisibility(View.GONE);
            }
        }

        // MULTIPLAYER uses this text for the competitor's score instead, set in configureUI; other
        // modes show session or stored stars as described for starsCount.
        if (ExerciseType.MULTIPLAYER != contentMode) {
            starsTextView.setText(contentMode.isMultiSelectMode() ? Integer.toString(starsCount) : Integer.toString(getMainActivity().getDatabase().getStatistics().getStars()));
        }

        vibrator = (Vibrator)getMainActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrate = PreferenceStore.getBoolean(getMainActivity(), "vibro_switch");


        // Analytics: ENDURANCE, RESULT, QUALITY and SPEED log the first formula's level, and its
        // content id only outside multi-select modes.
        if (ExerciseType.MULTIPLAYER == contentMode) {
            getMainActivity().logEvent("Multiplayer Game");
        }
        else if (ExerciseType.MISTAKE == contentMode) {
            getMainActivity().logEvent(contentMode.getTitle());
        }
        else if ((ExerciseType.ENDURANCE == contentMode || ExerciseType.RESULT == contentMode || ExerciseType.QUALITY == contentMode || ExerciseType.SPEED == contentMode)
                    && formulas != null && formulas.size() > 0 && formulas.get(0) != null) {
            getMainActivity().logEventWithValues(contentMode.getTitle(), contentMode.isMultiSelectMode() ? null : formulas.get(0).getContentId(), formulas.get(0).getLevel());
        }

        // Needed by muteVolume; before this point muteVolume returns without effect.
        mAudioManager = (AudioManager) getMainActivity().getSystemService(Context.AUDIO_SERVICE);

        return rootView;
    }

    /**
     * Listening stops first, which also sets STTstopped, before the example is spoken.
     */
    void onSpeakExampleClick(View v) {
        if (isListening) {
            stopListening();
        }

        speakExample(getTextTaskForTTS());

        getMainActivity().logEvent("TTS - Output");
    }

    /**
     * Only turns off the output-options showcase; the switching itself goes through the see and
     * listen items.
     */
    void onOutputSwitchClick(View v) {
        //Stop Showcase
        PreferenceStore.putBoolean(getMainActivity(), "showcase_output_options", false);
    }

    void onShowTaskClick(View v) {
        switchTTSMode(false);
        selectOutputIcon(isTTSMode);
    }

    /**
     * Without hands-free access the pricing page opens instead; onVoiceInputClick uses the same
     * gate.
     */
    void onListenTaskClick(View v) {
        if (!AppHelper.isHandsFreeAllowed(getMainActivity())) {
            getMainActivity().openPage(MenuSection.PRICING.getId());
            return;
        }
        switchTTSMode(true);
        selectOutputIcon(isTTSMode);
    }

    void onFullKeyboardClick(View v) {
        switchKeyboardMode(FULL_KEYBOARD_MODE);
    }

    void onChoiceKeyboardClick(View v) {
        switchKeyboardMode(SHORT_KEYBOARD_MODE);
    }

    void onVoiceInputClick(View v) {
        if (!AppHelper.isHandsFreeAllowed(getMainActivity())) {
            getMainActivity().openPage(MenuSection.PRICING.getId());
            return;
        }
        switchKeyboardMode(STT_KEYBOARD_MODE);
    }

    /**
     * The mic button toggles between a recognition round and stopping it.
     */
    void onMicButtonClick(View v) {
        if (isListening) {
            stopListening();
        }
        else {
            startListening();
        }
    }

    void onSttLanguageClick(View v) {
        speechLanguageReceiver.showLanguageDialog(getMainActivity(), new ContinueCallback(this));
    }

    void onTtsLanguageClick(View v) {
        getMainActivity().getSpeechHelper().showLanguagePicker(getMainActivity(), new CancelCallback(this));
    }

    /**
     * The watcher ignores "?", so clearing never triggers validation; backspace hides because
     * nothing is left to delete.
     */
    boolean onBackspaceLongClick(View view) {
        setAnswer("?");

        backspace.setVisibility(View.INVISIBLE);

        return true;
    }

    /**
     * Appends a digit or deletes one. Nothing is appended to an answer that is exactly "0", so an
     * answer cannot get a leading zero.
     */
    void onNumberKeyClick(boolean isPhoneKeyboard, View view) {
        if (textChangeLocked) {
            return;
        }

        final String buttonPressed = String.valueOf(view.getTag());

        if (buttonPressed == null) {
            return;
        }

        vibrateButtonClick();

        // Once the answer is judged, only num11 passes; it has no case below, so it only refreshes
        // the backspace state.
        if (validAnswer != null) {
            if (!"num11".equals(buttonPressed)) {
                return;
            }
        }

        // The "?" placeholder counts as empty, so the first key replaces it.
        String answer = resultTextView.getText().toString();
        if (answer.equals("?")) {
            answer = "";
        }

        switch (buttonPressed) {
            case "num0":
                if (!answer.equals("0")) {
                    setAnswer(answer + "0");
                }
                break;
            // On the phone layout num1 to num3 type 7 to 9 and num7 to num9 type 1 to 3; num0 and
            // num4 to num6 type their own digit in both layouts.
            case "num1":
                if (!answer.equals("0")) {
                    setAnswer(answer + (isPhoneKeyboard ? "7" : "1"));
                }
                break;
            case "num2":
                if (!answer.equals("0")) {
                    setAnswer(answer + (isPhoneKeyboard ? "8" : "2"));
                }
                break;
            case "num3":
                if (!answer.equals("0")) {
                    setAnswer(answer + (isPhoneKeyboard ? "9" : "3"));
                }
                break;
            case "num4":
                if (!answer.equals("0")) {
                    setAnswer(answer + "4");
                }
                break;
            case "num5":
                if (!answer.equals("0")) {
                    setAnswer(answer + "5");
                }
                break;
            case "num6":
                if (!answer.equals("0")) {
                    setAnswer(answer + "6");
                }
                break;
            case "num7":
                if (!answer.equals("0")) {
                    setAnswer(answer + (isPhoneKeyboard ? "1" : "7"));
                }
                break;
            case "num8":
                if (!answer.equals("0")) {
                    setAnswer(answer + (isPhoneKeyboard ? "2" : "8"));
                }
                break;
            case "num9":
                if (!answer.equals("0")) {
                    setAnswer(answer + (isPhoneKeyboard ? "3" : "9"));
                }
                break;
            // num10 is backspace.
            case "num10":
                backspacePressed(answer);
                break;
        }

        refreshBackspaceButtonState();
    }

    /**
     * Marks the answer wrong: color, vibration and counter, and in full hands-free mode the right
     * result is spoken aloud. Outside MISTAKE mode the example and its right result are stored in
     * the background as a TaskAnswer, scored by the current formula.
     */
    private void setWrongAnswerStatus() {
        if (getMainActivity() == null) {
            return;
        }

        setAnswerColor(R.color.wrong_answer);
        vibrateOnWrongAnswer();
        validAnswer = false;
        backspace.setVisibility(View.INVISIBLE);
        incrementWrongAnswer();

        if (isSTTMode() && isTTSMode()){
            speakRightAnswer = true;
            speakExample(Integer.toString(taskGenerator.getResult()));
        }

        if (ExerciseType.MISTAKE != contentMode) {
            EntityStoreTask task = new EntityStoreTask(getMainActivity().getDatabase());

            AppHelper.executeInParallel(task, new TaskAnswer(formulas.get(currentFormulaIndex).getContentId(),
                    taskGenerator.getTaskText(),
                    taskGenerator.getResult(), null,
                    formulas.get(currentFormulaIndex).getScore(taskGenerator.isDecimalMode())));
        }
    }

    /**
     * Marks the answer right and adds the example's score to the stars; MISTAKE mode also deletes
     * the solved mistake, and RESULT mode adds time to the countdown. MULTIPLAYER only counts the
     * answer.
     */
    private void setRightAnswerStatus() {
        if (getMainActivity() == null) {
            return;
        }

        setAnswerColor(R.color.right_answer);
        backspace.setVisibility(View.INVISIBLE);
        validAnswer = true;

        incrementRightAnswer();

        int currentStars = 0;

        // The shown star count is the base for the new total; text that is not a number gives a
        // base of 0.
        try {
            currentStars = Integer.parseInt(starsTextView.getText().toString());
        }
        catch (Exception e) {}

        if (ExerciseType.MULTIPLAYER != contentMode) {
            // MISTAKE stars come from the stored mistake's own score, not from a formula.
            if (ExerciseType.MISTAKE == contentMode) {
                //Delete mistake
                ItemUpdateTask task = new ItemUpdateTask(getMainActivity().getDatabase());

                AppHelper.executeInParallel(task, mistakes.get(currentFormulaIndex).getId());

                //Add stars
                starsCount = currentStars + mistakes.get(currentFormulaIndex).getScore();

                ArgsDispatchTask suTask = new ArgsDispatchTask(getMainActivity().getDatabase());
                AppHelper.executeInParallel(suTask, "stars", Integer.toString(starsCount), Integer.toString(mistakes.get(currentFormulaIndex).getScore()));

                starsTextView.setText(Integer.toString(starsCount));
            }
            else {
                starsCount = currentStars + currentFormula.getScore(taskGenerator.isDecimalMode());

                ArgsDispatchTask suTask = new ArgsDispatchTask(getMainActivity().getDatabase());
                // Multi-select modes count starsCount from 0 for the session, so the stored total
                // written is starsTotal plus starsCount; other modes already show the stored
                // total.
                AppHelper.executeInParallel(suTask, "stars", Integer.toString(contentMode.isMultiSelectMode() ? starsTotal + starsCount : starsCount), Integer.toString(currentFormula.getScore(taskGenerator.isDecimalMode())));
                starsTextView.setText(Integer.toString(starsCount));

                if (ExerciseType.RESULT == contentMode) {
                    // Bonus time shrinks by a tenth for every ten right answers, counted after
                    // this answer was added; integer division groups them. Example: 25 right gives
                    // 1.0 - 2 * 0.1 = 0.8.
                    double percentageOfTimeFromTotal = 1.0 - (numberOfRightAnswers / 10) * 0.1;

                    // From 90 right answers on, the factor stays at 0.10.
                    if (percentageOfTimeFromTotal < 0.10) {
                        percentageOfTimeFromTotal = 0.10;
                    }

                    // Example: a middle time limit of 60 gives 60 / 10 * 0.8 = 4.8, rounded to 5
                    // seconds; the bonus is at least 1 second.
                    long seconds = Math.round((currentFormula.getTimeLimit()[1] / 10) * percentageOfTimeFromTotal);

                    if (seconds < 1) {
                        seconds = 1;
                    }

                    // The remaining seconds plus the bonus restart the countdown.
                    long adjustedSeconds = countDownTimerSeconds + seconds;

                    updateCountDownTimer(adjustedSeconds * 1000);
                }
            }
        }
    }

    /**
     * Builds the next example. It picks the formula or stored mistake by mode, resets the answer
     * state, generates an example whose result was not seen yet, shows it, then speaks it or
     * starts listening in hands-free modes, and starts the timers unless the example is spoken.
     */
    public void generateTask() {
        // Unlocks input for the new example.
        textChangeLocked = false;

        if (ExerciseType.MISTAKE != contentMode) {
            if (formulas == null || formulas.size() == 0) {
                taskTextView.setText(getString(R.string.failure));

                getMainActivity().logException(new MindMathException("ContentId=" + currentFormula.getContentId() + " There is no practical task for this theory"));

                return;
            }
        }
        else {
            if (mistakes == null || mistakes.size() == 0) {
                taskTextView.setText(getString(R.string.failure));

                getMainActivity().logException(new MindMathException("ContentId=" + currentFormula.getContentId() + " There is no mistake task for this theory"));

                return;
            }
        }

        if (contentMode.isMultiSelectMode()) {

            // Multi-select modes stay on the same formula after a wrong or missing answer and move
            // to the next one, wrapping to 0, after a right answer.
            if (validAnswer == null || !validAnswer) {
                currentFormula = formulas.get(currentFormulaIndex);
            }
            else {
                currentFormulaIndex++;

                if (currentFormulaIndex == formulas.size()) {
                    currentFormulaIndex = 0;
                }

                currentFormula = formulas.get(currentFormulaIndex);
            }
        }
        else if (ExerciseType.MULTIPLAYER == contentMode) {
            // MULTIPLAYER also advances only after a right answer, but checks the wrap on every
            // call.
            if (validAnswer != null && validAnswer) {
                currentFormulaIndex++;
            }

            if (currentFormulaIndex == formulas.size()) {
                currentFormulaIndex = 0;
            }

            currentFormula = formulas.get(currentFormulaIndex);
        }
        else if (ExerciseType.MISTAKE == contentMode) {
            // MISTAKE moves to the next stored mistake after any judged answer, right or wrong,
            // wrapping at the end.
            if (validAnswer != null) {
                currentFormulaIndex++;

                if (currentFormulaIndex == mistakes.size()) {
                    currentFormulaIndex = 0;
                }
            }
        }
        else {
            // All other modes always use the first formula.
            currentFormula = formulas.get(0);
        }

        if(currentFormula == null && ExerciseType.MISTAKE != contentMode){
            taskTextView.setText("There is no practical task for this theory");

            return;
        }

        // Reset only after the branches above have read the previous answer's outcome.
        validAnswer = null;

        clearAnswerStatus(true);

        if (ExerciseType.MISTAKE != contentMode) {
            int numberOfIterations = 0;

            do {
                // Multi-select modes pass -1 instead of the example number. The last flag keeps
                // decimal mode off.
                taskGenerator.generate(currentFormula, contentMode.isMultiSelectMode() ? -1 : currentNumberOfExample, false);

                numberOfIterations++;

                // On the 30th attempt the history is cleared and the loop ends, keeping that
                // result even if it repeated. Example: if every result a formula can give is
                // already listed, the 30th result is accepted and becomes the first entry of the
                // new history.
                if (numberOfIterations == NUMBER_OF_GENERATION_ITERATIONS) {
                    Logger.logError("ContentId=" + currentFormula.getContentId() + " maximum unique result iterations. Erase cache");
                    previousExampleResults.clear();
                }

                //Regenerate while the result repeats a previous one
            } while (previousExampleResults.contains(taskGenerator.getResult()) && numberOfIterations < NUMBER_OF_GENERATION_ITERATIONS);

            previousExampleResults.add(taskGenerator.getResult());

            taskTextView.setText(taskGenerator.getTaskText());

            // This check returns true in every mode, so new choices are drawn for every generated
            // example.
            if (isValidContentModeForTTSAndSTTAndOptionsKeyboard()) {
                renderKeyboardOptions(true);
            }
        }
        else {
            taskTextView.setText(mistakes.get(currentFormulaIndex).getTask());
            taskGenerator.setExpression(mistakes.get(currentFormulaIndex).getTask());
            taskGenerator.setResult(mistakes.get(currentFormulaIndex).getAnswer());

        }

        // Counted after generation, so the first example is generated with 0 and titled as number
        // 1.
        currentNumberOfExample++;

        checkAndShowShowcases();

        updateToolbarTitle();

        // In TTS mode the example is spoken; otherwise, in voice input mode, listening starts
        // unless it was stopped.
        if (isValidContentModeForTTSAndSTTAndOptionsKeyboard() && AppHelper.ratingPromptAllowed){
            if (isTTSMode()) {
                speakExample(getTextTaskForTTS());
            }
            else {
                if (isSTTMode()) {
                    if (!STTstopped){
                        startListening();
                    }
                }
            }
        }

        // When the example is spoken, the timers wait for startTimer instead.
        if (!isTTSMode()){
            startTimers();
        }
    }

    public String getCurrentExample(){
        return taskGenerator.getTaskText();
    }

    /**
     * RESULT counts down from the remaining seconds, or from brainStormMillis at the start;
     * time-limited ENDURANCE counts down per example from timeLimit seconds, so a preference of 5
     * gives 6000 ms; every other case runs the chronometer.
     */
    public void startTimers() {
        if (ExerciseType.RESULT == contentMode) {
            updateCountDownTimer(countDownTimerSeconds != 0 ? countDownTimerSeconds * 1000 : TimeFormatter.brainStormMillis);
        }
        else if (ExerciseType.ENDURANCE == contentMode && timeLimitEnabled){
            updateCountDownTimer(countDownTimerSeconds != 0 ? countDownTimerSeconds * 1000 : timeLimit * 1000);
        }
        else {
            chronometerStart();
        }
    }

    /**
     * RESULT keeps countDownTimerSeconds so the next example continues the same countdown;
     * time-limited ENDURANCE resets it so the next example gets the full limit; the chronometer
     * saves its offset.
     */
    public void pauseTimers() {
        if (ExerciseType.RESULT == contentMode) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
        else if (ExerciseType.ENDURANCE == contentMode && timeLimitEnabled) {
            countDownTimerSeconds = 0;

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
        else {
            if (chronometer != null && !isChronometerStopped) {
                chronometer.stop();
                isChronometerStopped = true;
                // Example: base 10000 ms at elapsed 25000 ms stores -15000; chronometerStart at
                // elapsed 40000 sets the base to 25000, showing 15 seconds again.
                chronometerBase = chronometer.getBase() - SystemClock.elapsedRealtime();
            }
        }
    }

    /**
     * Deleting the only digit, or pressing on an empty answer, restores the placeholder instead of
     * leaving an empty field.
     */
    private void backspacePressed(String currentAnswer) {
        if (currentAnswer.isEmpty() || currentAnswer.length() == 1) { //Empty result
            clearAnswerStatus(true);

            return;
        }

        clearAnswerStatus(false);

        setAnswer(currentAnswer.substring(0, currentAnswer.length() - 1));
    }

    /**
     * A zero offset starts from 0:00; a negative offset moves the base back so the saved time
     * continues.
     */
    private void chronometerStart() {
        if (chronometer == null) {
            return;
        }

        chronometer.setBase(chronometerBase == 0 ? SystemClock.elapsedRealtime() : SystemClock.elapsedRealtime() + chronometerBase);
        chronometer.start();
        isChronometerStopped = false;
    }

    /**
     * Builds the animations, sets the output and input layouts from isTTSMode and keyboardMode,
     * and shows the icons, counters and tick listener of the mode. fromSavedState keeps the
     * restored answer instead of resetting it.
     */
    private void configureUI(boolean fromSavedState) {
        if (getMainActivity() == null) {
            return;
        }

        // Counter pulse: the width shrinks from full to zero around the center in 600 ms and snaps
        // back because fill-after is off.
        animation = new ScaleAnimation(1.0f, 0, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(600);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation = new ScaleAnimation(1.0f, 0, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        startAnimation.setInterpolator(new LinearInterpolator());
        startAnimation.setDuration(400);
        startAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                onTrophyAnimationEnd(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Grows the width from 0 to -1, so the swapped trophy reappears mirrored.
        endAnimation = new ScaleAnimation(0, -1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        endAnimation.setInterpolator(new LinearInterpolator());
        endAnimation.setDuration(400);

        // Shrinks both axes to a point in 400 ms; its end handler swaps the example and TTS
        // layouts.
        startAnimationTTS = new ScaleAnimation(1.0f, 0, 1.0f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        startAnimationTTS.setInterpolator(new LinearInterpolator());
        startAnimationTTS.setDuration(400);
        startAnimationTTS.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                onEndTTSAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Grows a view from a point to full size; used to reveal the new layout after a switch.
        endAnimationTTS = new ScaleAnimation(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        endAnimationTTS.setInterpolator(new LinearInterpolator());
        endAnimationTTS.setDuration(400);

        startAnimationSTT = new ScaleAnimation(1.0f, 0, 1.0f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        startAnimationSTT.setInterpolator(new LinearInterpolator());
        startAnimationSTT.setDuration(400);
        startAnimationSTT.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                onEndSTTAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Timer views start hidden; the mode switch below shows the ones each mode needs.
        hideViews();
        clearAnswerStatus(!fromSavedState);
        // Sets the trophy image for the current level without animating it.
        onTrophyAnimationEnd(false);

        if (isValidContentModeForTTSAndSTTAndOptionsKeyboard()) {
            outputSwitch.setVisibility(View.VISIBLE);
        }
        else {
            outputSwitch.setVisibility(View.GONE);
        }

        if (isTTSMode && isValidContentModeForTTSAndSTTAndOptionsKeyboard()) {
            ttsLayout.setVisibility(View.VISIBLE);
            ttsSettingsLayout.setVisibility(View.VISIBLE);
            exampleLayout.setVisibility(View.GONE);
            outputSwitch.setImageDrawable(textualSwitchIcon);
        }
        else {
            ttsLayout.setVisibility(View.GONE);
            ttsSettingsLayout.setVisibility(View.GONE);
            exampleLayout.setVisibility(View.VISIBLE);
            outputSwitch.setImageDrawable(ttsSwitchIcon);
        }

        if (isValidContentModeForTTSAndSTTAndOptionsKeyboard()){
            if (keyboardMode == STT_KEYBOARD_MODE) {
                // Voice input also needs AppHelper.ratingPromptAllowed; otherwise the stored mode
                // becomes the full keypad.
                if (AppHelper.ratingPromptAllowed) {
                    initSTT();

                    speechLayout.setVisibility(View.VISIBLE);
                    inputSwitch.setImageDrawable(fullKeyboardIcon);
                    keyboardLayout.setVisibility(View.GONE);
                    optionsKeyboardLayout.setVisibility(View.GONE);
                }
                else {
                    keyboardMode = FULL_KEYBOARD_MODE;
                    keyboardLayout.setVisibility(View.VISIBLE);
                    speechLayout.setVisibility(View.GONE);
                    inputSwitch.setImageDrawable(shortKeyboardIcon);
                }
            }
            else if (keyboardMode == SHORT_KEYBOARD_MODE){
                optionsKeyboardLayout.setVisibility(View.VISIBLE);
                if (AppHelper.ratingPromptAllowed) {
                    // The input switch shows the icon of the next mode: from choices it leads to
                    // voice when allowed, else to the full keypad.
                    inputSwitch.setImageDrawable(sttIcon);
                }
                else {
                    inputSwitch.setImageDrawable(fullKeyboardIcon);
                }
                speechLayout.setVisibility(View.GONE);
                keyboardLayout.setVisibility(View.GONE);
            }
            else if (keyboardMode == FULL_KEYBOARD_MODE) {
                keyboardLayout.setVisibility(View.VISIBLE);
                speechLayout.setVisibility(View.GONE);
                optionsKeyboardLayout.setVisibility(View.GONE);
                inputSwitch.setImageDrawable(shortKeyboardIcon);
            }
            inputSwitch.setVisibility(View.VISIBLE);
        }
        else {
            keyboardLayout.setVisibility(View.VISIBLE);
            speechLayout.setVisibility(View.GONE);
            optionsKeyboardLayout.setVisibility(View.GONE);
            inputSwitch.setImageDrawable(shortKeyboardIcon);
            inputSwitch.setVisibility(View.GONE);
        }

        // Multiplayer score icons are larger: 45 dp against 25 dp, converted to pixels.
        int iconSize;

        if (contentMode == ExerciseType.MULTIPLAYER) {
            iconSize = 45;
        }
        else {
            iconSize = 25;
        }

        iconSize = DisplayUtils.dpToPx(iconSize, getResources());

        starIcon.getLayoutParams().width = iconSize;
        starIcon.getLayoutParams().height = iconSize;

        trophyIcon.getLayoutParams().width = iconSize;
        trophyIcon.getLayoutParams().height = iconSize;

        starIcon.setImageDrawable(getResources().getDrawable(R.drawable.star));

        switch (contentMode) {
            case RESULT:
                final IconicsDrawable icon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon2.cmd_timer);
                IconUtils.setIconSizeAndColor(icon, 30, getResources().getColor(R.color.material_drawer_primary));
                trophyIcon.setImageDrawable(icon);
                trophyIcon.setVisibility(View.VISIBLE);
                countDownTextView.setVisibility(View.VISIBLE);

                rotateLessTimeAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                rotateLessTimeAnimation.setInterpolator(new LinearInterpolator());
                rotateLessTimeAnimation.setDuration(ANIMATION_TIME * 2);

                chronometer.setOnChronometerTickListener(new ResultTickListener(this));
                break;
            // MULTIPLAYER reuses the trophy and star slots as the two players' scores: my score
            // next to the trophy, the competitor's next to the star.
            case MULTIPLAYER:
                chronometer.setOnChronometerTickListener(new MultiplayerTickListener(this));

                trophyIcon.setImageDrawable(getResources().getDrawable(R.drawable.user));
                trophyIcon.setVisibility(View.VISIBLE);
                updateMyMultiplayerScore();
                countDownTextView.setVisibility(View.VISIBLE);

                starIcon.setImageDrawable(getResources().getDrawable(R.drawable.user));
                updateCompetitorMultiplayerScore(0);
                varientsLayout.setVisibility(View.GONE);
                break;
            case QUALITY:
                chronometer.setOnChronometerTickListener(new QualityTickListener(this));
                break;
            case SPEED:
                chronometer.setVisibility(View.VISIBLE);
                trophyIcon.setVisibility(View.VISIBLE);
                chronometer.setOnChronometerTickListener(new SpeedTickListener(this));
                break;
            case MISTAKE:
                varientsLayout.setVisibility(View.GONE);
                chronometer.setOnChronometerTickListener(new MistakeTickListener(this));
                break;
            case ENDURANCE:
                // The per-example time limit needs pro access or an available rewarded video;
                // otherwise it is off whatever the preference says.
                if (getMainActivity().isProUser() || AppHelper.isRewardedVideoAvailable(getContext())) {
                    timeLimitEnabled = PreferenceStore.getBooleanOrDefault(getContext(), "endurance_task_time_limit_enabled", false);

                    if (timeLimitEnabled) {
                        timeLimit = PreferenceStore.getInt(getContext(), "endurance_task_time", 5) + 1;
                    }
                }
                else {
                    timeLimitEnabled = false;
                }

                chronometer.setOnChronometerTickListener(new EnduranceTickListener(this));

                if (timeLimitEnabled){
                    final IconicsDrawable timerIcon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon2.cmd_timer);
                    IconUtils.setIconSizeAndColor(timerIcon, 30, getResources().getColor(R.color.material_drawer_primary));
                    trophyIcon.setImageDrawable(timerIcon);
                    trophyIcon.setVisibility(View.VISIBLE);

                    rotateLessTimeAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                    rotateLessTimeAnimation.setInterpolator(new LinearInterpolator());
                    rotateLessTimeAnimation.setDuration(ANIMATION_TIME * 2);

                    countDownTextView.setVisibility(View.VISIBLE);
                }

                break;
            case COMPLEXITY:
                chronometer.setOnChronometerTickListener(new ComplexityTickListener(this));
                break;
        }

        updateStatsVisibility();
        updateToolbarTitle();
    }

    /**
     * Each tick handler stores whole seconds since the chronometer base; only SPEED does more with
     * them.
     */
    void onResultTick(Chronometer cArg) {
        chronometerTime = (int) ((SystemClock.elapsedRealtime() - cArg.getBase()) / 1000);
    }

    void onMultiplayerTick(Chronometer cArg) {
        chronometerTime = (int) ((SystemClock.elapsedRealtime() - cArg.getBase()) / 1000);
    }

    void onQualityTick(Chronometer cArg) {
        chronometerTime = (int) ((SystemClock.elapsedRealtime() - cArg.getBase()) / 1000);
    }

    /**
     * Raises the trophy level as time passes the three limits of the formula; the level never
     * falls. Example: limits 30, 45 and 60 at 50 seconds give level 2.
     */
    void onSpeedTick(Chronometer cArg) {
        chronometerTime = (int) ((SystemClock.elapsedRealtime() - cArg.getBase()) / 1000);

        // Before the first limit nothing changes.
        if (chronometerTime < currentFormula.getTimeLimit()[0]) {
            return;
        }

        if (chronometerTime > currentFormula.getTimeLimit()[2] && trophyLevel < 3) {
            trophyLevel = 3;
        } else {
            if (chronometerTime > currentFormula.getTimeLimit()[1] && trophyLevel < 2) {
                trophyLevel = 2;
            } else {
                if (chronometerTime > currentFormula.getTimeLimit()[0] && trophyLevel < 1) {
                    trophyLevel = 1;
                }
            }
        }

        //Updating trophy icon
        if (trophyLevel > previousTrophyLevel) {
            // Recording the level before animating makes each rise play once; onTrophyAnimationEnd
            // reads trophyLevel when the shrink ends.
            previousTrophyLevel = trophyLevel;

            trophyIcon.startAnimation(startAnimation);
        }
    }

    void onMistakeTick(Chronometer cArg) {
        chronometerTime = (int) ((SystemClock.elapsedRealtime() - cArg.getBase()) / 1000);
    }

    void onEnduranceTick(Chronometer cArg) {
        chronometerTime = (int) ((SystemClock.elapsedRealtime() - cArg.getBase()) / 1000);
    }

    void onComplexityTick(Chronometer cArg) {
        chronometerTime = (int) ((SystemClock.elapsedRealtime() - cArg.getBase()) / 1000);
    }

    /**
     * The title is the mode's label filled with the example number.
     */
    private void updateToolbarTitle() {
        getMainActivity().setTitleText(getResources().getString(contentMode.getLabelResId(), currentNumberOfExample));
    }

    /**
     * With true, shows the placeholder (the answer prompt for TEXT_TASKS, "?" otherwise), hides
     * backspace and resets the color; with false it does nothing.
     */
    private void clearAnswerStatus(boolean shouldClearResults) {
        if (shouldClearResults) {
            setAnswer(ExerciseType.TEXT_TASKS == contentMode ? getString(R.string.answer) : "?");

            backspace.setVisibility(View.INVISIBLE);
            setAnswerColor(R.color.material_drawer_primary);
        }
    }

    private void hideViews() {
        chronometer.setVisibility(View.GONE);
        countDownTextView.setVisibility(View.GONE);
        trophyIcon.setVisibility(View.GONE);
    }

    public void setTheoryPassed(boolean theoryPassed) {
        this.theoryPassed = theoryPassed;
    }

    /**
     * Accepts 0 as a reset and otherwise only larger counts, so a late smaller update cannot lower
     * the score. When the competitor reaches the task total, the game ends.
     */
    public void updateCompetitorMultiplayerScore(int numberOfRightAnswersByCompetitor) {
        if (!isAdded() || starsTextView == null || getMainActivity() == null) {
            return;
        }

        if (numberOfRightAnswersByCompetitor == 0 || numberOfRightAnswersByCompetitor > this.numberOfRightAnswersByCompetitor) {
            this.numberOfRightAnswersByCompetitor = numberOfRightAnswersByCompetitor;

            starsTextView.setText(this.numberOfRightAnswersByCompetitor + "/" + TimeFormatter.totalNumberOfTasks);

            if (this.numberOfRightAnswersByCompetitor == TimeFormatter.totalNumberOfTasks) {
                goToResults();
            }
        }
    }

    public void updateMyMultiplayerScore() {
        if (!isAdded() || countDownTextView == null || getMainActivity() == null) {
            return;
        }

        countDownTextView.setText(numberOfRightAnswers + "/" + TimeFormatter.totalNumberOfTasks);
    }

    /**
     * The counter is incremented before the score text and the star logic read it.
     */
    private void incrementRightAnswer() {
        rightAnswersTextView.setText(Integer.toString(++numberOfRightAnswers));

        if (ExerciseType.MULTIPLAYER == contentMode) {
            updateMyMultiplayerScore();
        }

        if (animation != null) {
            rightAnswerImageView.startAnimation(animation);
        }
    }

    private void incrementWrongAnswer() {
        wrongAnswersTextView.setText(Integer.toString(++numberOfWrongAnswers));

        if (animation != null) {
            wrongAnswerImageView.startAnimation(animation);
        }
    }

    /**
     * Shows the choices in random order: for each button from option1 on, random indexes are drawn
     * until an unused one comes up. Without regeneration the current choices are only reshuffled;
     * with no choices at all, four zeros fill the buttons.
     */
    private void renderKeyboardOptions(boolean shouldRegenerate) {
        if(shouldRegenerate){
            options = new ArrayList<>(taskGenerator.getIntChoices(0));
        }

        if (options == null) {
            options = new ArrayList<>(4);

            options.add(0);
            options.add(0);
            options.add(0);
            options.add(0);
        }

        Set<Integer> processedIndexes = new HashSet<>(4);

        for (int i = 1; i <= options.size(); i++) {
            int index;

            do {
                index = r.nextInt(options.size());
            }
            while (processedIndexes.contains(index));

            processedIndexes.add(index);

            // A null choice leaves that button's previous label.
            if (options.get(index) != null) {
                Button btn = (Button) rootView.findViewWithTag("option" + i);
                btn.setText(Integer.toString(options.get(index)));
            }
        }
    }

    /**
     * The theory hint is offered when the second wrong answer has been counted, and only while the
     * rating prompt flag allows it.
     */
    private void checkAndShowShowcases() {

        if (!isValidContentModeForTTSAndSTTAndOptionsKeyboard() || !AppHelper.ratingPromptAllowed) {
            return;
        }

        if (numberOfWrongAnswers == 2) {
            if (showTheoryShowcase()) return;
        }
    }

    /**
     * Portrait needs at least 850 pixels of height, landscape at least 500.
     */
    private boolean isHighResolution() {
        DisplayMetrics metrics = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        if (screenWidth < screenHeight) {
            if (metrics.heightPixels >= 850) {
                return true;
            }
        }
        else {
            if (metrics.heightPixels >= 500) {
                return true;
            }
        }

        return false;
    }

    /**
     * Acts only when the lead changes sign. Example: a balance of 0 and a new lead of 1 updates
     * it; a lead going from 1 to 2 does not.
     */
    private void animateMultiplayerTrophy() {
        int currentBalance = numberOfRightAnswers - numberOfRightAnswersByCompetitor;

        if ((currentBalance > 0 && multiplayerBalance <= 0)
                || (currentBalance < 0 && multiplayerBalance >= 0)
                || (currentBalance == 0 && multiplayerBalance != 0)) {
            multiplayerBalance = currentBalance;

            onTrophyAnimationEnd(false);
        }
    }

    /**
     * Sets the trophy background for the SPEED level: 0 gold, 1 silver, 2 bronze, 3 sad. Level 0
     * returns without the end animation; for other levels, a call from the shrink animation plays
     * endAnimation.
     */
    private void onTrophyAnimationEnd(boolean fromAnimationCallback) {
        if (ExerciseType.MULTIPLAYER == contentMode) {
        }
        else if (ExerciseType.SPEED == contentMode) {
            switch (trophyLevel) {
                case 0:
                    trophyIcon.setBackgroundResource(R.drawable.gold_def);
                    return;
                case 1:
                    trophyIcon.setBackgroundResource(R.drawable.silver_def);
                    break;
                case 2:
                    trophyIcon.setBackgroundResource(R.drawable.bronze_def);
                    break;
                case 3:
                    trophyIcon.setBackgroundResource(R.drawable.sad);
                    break;
            }
        }

        if (fromAnimationCallback) {
            trophyIcon.startAnimation(endAnimation);
        }
    }

    /**
     * Backspace shows only when there is a typed answer that has not been judged yet.
     */
    private void refreshBackspaceButtonState() {
        if (resultTextView.getText().toString().equals("?")) {
            backspace.setVisibility(View.INVISIBLE);
        }
        else {
            backspace.setVisibility(View.VISIBLE);

            if (validAnswer != null) {
                backspace.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Marks the session complete, stops speech and opens the results for the mode. MISTAKE opens
     * its results only when every task was answered; otherwise no page opens.
     */
    public void goToResults() {
        practiceWasCompleted = true;

        if (getMainActivity() == null) {
            return;
        }

        getMainActivity().getSpeechHelper().stopSpeaking();

        switch (contentMode) {
            case COMPLEXITY:
            case ENDURANCE:
                getMainActivity().getResultTrainingResultsPage().setResults(taskResults, starsCount);

                getMainActivity().getResultTrainingResultsPage().setupResultsPractice(contentMode, getMainActivity().getDatabase().getContent(currentFormula.getContentId()));

                // A formula id of -1 reports a single content id of -1 instead of the ids taken
                // from the formulas.
                if (currentFormula.getId() == -1){
                    List<Integer> contents = new ArrayList<Integer>(1);

                    contents.add(-1);

                    getMainActivity().getResultTrainingResultsPage().setupQuestions(contentMode, contents);
                }
                else {
                    getMainActivity().getResultTrainingResultsPage().setupQuestions(contentMode, getContentIdsAsList());
                }

                getMainActivity().navigateTo(MenuSection.RESULT_TRAINING_RESULTS.getId());
                break;
            case MULTIPLAYER:
                // Answering all tasks right wins 50 stars, stored on top of starsTotal.
                if (numberOfRightAnswers == TimeFormatter.totalNumberOfTasks) {
                    starsCount = NUMBER_OF_STARS_FOR_ONLINE_WIN;

                    ArgsDispatchTask suTask = new ArgsDispatchTask(getMainActivity().getDatabase());
                    AppHelper.executeInParallel(suTask, "stars", Integer.toString(starsTotal + NUMBER_OF_STARS_FOR_ONLINE_WIN), Integer.toString(NUMBER_OF_STARS_FOR_ONLINE_WIN));
                }

                getMainActivity().navigateTo(MenuSection.MULTIPLAYER_RESULTS.getId());

                break;
            case MISTAKE:
                boolean isSuccess = (numberOfRightAnswers + numberOfWrongAnswers) == TimeFormatter.totalNumberOfTasks;

                if (isSuccess) {
                    getMainActivity().openMistakesResults(taskResults);
                }

                break;
            case SPEED:
                CupLevel level = CupLevel.findCupForScore(chronometerTime, currentFormula.getTimeLimit(), currentFormula.getLevel());

                getMainActivity().openSpeedTrainingResults(taskResults, level, chronometerTime, contentMode, currentFormula.getContentId());
                break;
            case QUALITY:
                // The theory level is saved only when wrong answers stay within maxWrongAnswers.
                boolean tooManyWrongAnswers = numberOfWrongAnswers > TimeFormatter.maxWrongAnswers;

                if (!tooManyWrongAnswers) {
                    Content content = new Content();

                    content.setId(currentFormula.getContentId());
                    content.setTheoryLevel(currentFormula.getLevel());

                    getMainActivity().getDatabase().updateTheoryLevel(content);
                }

                getMainActivity().openQualityResults(tooManyWrongAnswers, theoryPassed, contentMode, getMainActivity().getDatabase().getContent(currentFormula.getContentId()), taskResults);
                break;
            case RESULT:
                getMainActivity().getResultTrainingResultsPage().setResults(taskResults, starsCount);
                getMainActivity().getResultTrainingResultsPage().setupResultsPractice(contentMode, getMainActivity().getDatabase().getContent(currentFormula.getContentId()));
                getMainActivity().getResultTrainingResultsPage().setupQuestions(contentMode, getContentIdsAsList());
                getMainActivity().navigateTo(MenuSection.RESULT_TRAINING_RESULTS.getId());
                break;
        }
    }

    /**
     * Unique content ids in first-seen order, each followed by a space. Example: ids 3, 3, 7 give
     * "3 7 ".
     */
    private String getContentIds(){
        String contentIds = "";

        Set<Integer> ids = new HashSet<>(formulas.size());

        for (Formula formula : formulas){
            if (!ids.contains(formula.getContentId())) {
                ids.add(formula.getContentId());

                contentIds += formula.getContentId() + " ";
            }
        }

        return contentIds;
    }

    /**
     * List form of the same unique ids, in first-seen order.
     */
    private List<Integer> getContentIdsAsList(){
        List<Integer> contentIds = new ArrayList<>(formulas.size());

        for (Formula formula : formulas){
            if (!contentIds.contains(formula.getContentId())) {
                contentIds.add(formula.getContentId());
            }
        }

        return contentIds;
    }

    private void validateResult() {
        validateResult(false);
    }

    /**
     * Judges the entered text. A match is right at once; a mismatch is judged wrong only when
     * fromAnimationEnd is set by the countdown's end, fitsLength accepts the text, the value is 0,
     * voice input is on, or the choice keyboard is used. Otherwise nothing happens, so a number
     * pad user can keep typing.
     */
    private void validateResult(boolean fromAnimationEnd) {
        String result = resultTextView.getText().toString();

        if (result.isEmpty()) {
            return;
        }

        int resultValue = 0;

        // Text that does not parse as an int, such as a very long number, counts as 0.
        try {
            resultValue = Integer.parseInt(result);
        }
        catch (Exception e) {}

        if (taskGenerator.matchesAnswer(resultValue, 0)) {
            // Both outcomes stop the timers and lock input before the status and TaskResult are
            // recorded; the typewriter task then gets the entered and right results as doubles and
            // a decimal flag of 1.0 or 0.0.
            pauseTimers();

            textChangeLocked = true;

            setRightAnswerStatus();

            addTaskResult(resultValue);

            AppHelper.executeInParallel(new TypewriterSimpleTask(this), (double) resultValue, (double) taskGenerator.getResult(), taskGenerator.isDecimalMode() ? 1.0 : 0.0);
        }
        else if (fromAnimationEnd || taskGenerator.fitsLength(result, 0) || resultValue == 0 || (isSTTMode() && isValidContentModeForTTSAndSTTAndOptionsKeyboard() && AppHelper.ratingPromptAllowed) || (keyboardMode == SHORT_KEYBOARD_MODE && isValidContentModeForTTSAndSTTAndOptionsKeyboard())) {
            pauseTimers();

            textChangeLocked = true;

            setWrongAnswerStatus();

            addTaskResult(resultValue);

            AppHelper.executeInParallel(new TypewriterSimpleTask(this), (double) resultValue, (double) taskGenerator.getResult(), taskGenerator.isDecimalMode() ? 1.0 : 0.0);
        }
    }

    private void addTaskResult(int inputAnswer) {
        taskResults.add(new TaskResult(taskGenerator.getTaskText(), inputAnswer, taskGenerator.getResult(), taskGenerator.isDecimalMode()));
    }

    private void vibrateButtonClick() {
        if (vibrate && vibrator != null) {
            vibrator.vibrate(25);
        }
    }

    private void vibrateOnWrongAnswer() {
        if (vibrate && vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    @Override
    public void onDestroy() {
        // The recognizer is released when the fragment is destroyed.
        super.onDestroy();

        destroySpeechRecognition();
    }

    /**
     * Restores state kept by onPause when the view was not recreated; when onCreateView already
     * used it, pausedState is null and restoreState returns at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        restoreState(pausedState);
        pausedState = null;
        isListening = false;
    }

    /**
     * Saves the session, restores the media volume and releases the recognizer, so no recognizer
     * stays open while paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        pausePractice();
        muteVolume(false);
        destroySpeechRecognition();
    }

    /**
     * Stops the running timer without storing its offset; onSaveInstanceState computes the offset
     * itself.
     */
    public void pauseChronometer() {
        if (ExerciseType.RESULT == contentMode || (ExerciseType.ENDURANCE == contentMode && timeLimitEnabled)){
            if (countDownTimer != null){
                countDownTimer.cancel();
            }
        }
        else {
            if (chronometer != null) {
                chronometer.stop();
            }
        }
    }

    /**
     * Writes the whole session to outState and then keeps outState as pausedState, so a system
     * save doubles as the pause bundle. Lists are stored as serialized arrays.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (ExerciseType.MISTAKE == contentMode) {
            outState.putSerializable(MISTAKES, mistakes.toArray());
        }
        else {
            if (formulas != null) {
                outState.putSerializable(FORMULAS, formulas.toArray());
            }

            outState.putSerializable(CURRENT_FORMULA, currentFormula);
        }

        if (taskResults != null){
            outState.putSerializable(TASK_RESULTS, taskResults.toArray());
        }

        if (taskTextView != null && !taskTextView.getText().toString().isEmpty()){
            outState.putString(SAVED_FORMULA, taskTextView.getText().toString());
        }

        // The right result comes from the stored mistake in MISTAKE mode and from the generator
        // otherwise.
        outState.putInt(SAVED_RESULT, ExerciseType.MISTAKE == contentMode ? mistakes.get(currentFormulaIndex).getAnswer() : taskGenerator.getResult());

        if (resultTextView != null && !resultTextView.getText().toString().isEmpty()) {
            outState.putString(ENTERED_RESULT, resultTextView.getText().toString());
        }

        outState.putInt(CURRENT_EXAMPLE_NUMBER, currentNumberOfExample);
        outState.putInt(PRACTICE_MODE, contentMode.getId());
        outState.putIntegerArrayList(PREVIOUS_EXAMPLE_RESULTS, previousExampleResults);
        outState.putInt(NUMBER_OF_RIGHT_ANSWERS, numberOfRightAnswers);
        outState.putInt(NUMBER_OF_WRONG_ANSWERS, numberOfWrongAnswers);
        outState.putInt(PREVIOUS_TROPHY_LEVEL, previousTrophyLevel);
        outState.putInt(TROPHY_LEVEL, trophyLevel);
        outState.putInt(FORMULA_INDEX, currentFormulaIndex);
        outState.putInt(FORMULA_REPEAT, formulaRepeat);
        outState.putInt(BRAINSTORM_LEVEL, brainstormLevel);

        // Timers stop before their values are read, so the saved countdown or offset does not move
        // after saving.
        pauseChronometer();

        if (ExerciseType.RESULT == contentMode || (ExerciseType.ENDURANCE == contentMode && timeLimitEnabled)){
            outState.putInt(COUNT_DOWN_TIMER_SECONDS, countDownTimerSeconds);
        }
        else {
            // If pauseTimers already stopped the chronometer, chronometerBase holds the offset;
            // otherwise it is computed now as base minus elapsed time.
            outState.putLong(CHRONOMETER_BASE, isChronometerStopped ? chronometerBase : chronometer.getBase() - SystemClock.elapsedRealtime());
        }

        if (ExerciseType.QUALITY == contentMode) {
            outState.putBoolean(THEORY_PASSED, theoryPassed);
        }

        if (ExerciseType.MULTIPLAYER == contentMode) {
            outState.putInt(NUMBER_OF_RIGHT_ANSWERS_BY_COMPETITOR, numberOfRightAnswersByCompetitor);
        }

        outState.putInt(STARS, starsCount);
        outState.putInt(STARS_TOTAL, starsTotal);

        outState.putBoolean(SPEECH_RECOGNITION_INITIALIZED, speechRecognizerInitialized);

        outState.putBoolean(TEXT_CHANGE_LOCKED, textChangeLocked);
        outState.putBoolean(IS_CHRONOMETER_STOPPED, isChronometerStopped);

        if (isValidContentModeForTTSAndSTTAndOptionsKeyboard()) {
            outState.putIntegerArrayList(KEYBOARD_OPTIONS, options);
        }

        if (sttLang.getText() != null) {
            outState.putString(STT_LANGUAGE, sttLang.getText().toString());
        }

        if (ttsLang.getText() != null) {
            outState.putString(TTS_LANGUAGE, ttsLang.getText().toString());
        }

        outState.putBoolean(SPEAK_RIGHT_ANSWER, speakRightAnswer);

        pausedState = outState;
    }

    /**
     * Reuses the existing pause bundle when there is one.
     */
    public void pausePractice(){
        if (pausedState == null) {
            pausedState = new Bundle();
        }

        onSaveInstanceState(pausedState);
    }

    /**
     * Rebuilds the session from a bundle written by onSaveInstanceState, then restarts the timers;
     * null does nothing. Views must already exist, since several are updated here.
     */
    public void restoreState(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState == null) {
            return;
        }

        // The mode is read first because it decides which lists and timer values are read below.
        contentMode = ExerciseType.fromId(savedInstanceState.getInt(PRACTICE_MODE));

        if (ExerciseType.MISTAKE == contentMode) {
            Object[] objects = (Object[]) savedInstanceState.getSerializable(MISTAKES);

            if (objects != null) {
                mistakes = new ArrayList<>(objects.length);

                for (Object object : objects) {
                    mistakes.add((TaskAnswer)object);
                }
        }
        }
        else {
            Object[] objects = (Object[]) savedInstanceState.getSerializable(FORMULAS);

            if (objects != null) {
                formulas = new ArrayList<>(objects.length);

                for (Object object : objects) {
                    formulas.add((Formula)object);
                }
            }

            currentFormula = (Formula)savedInstanceState.getSerializable(CURRENT_FORMULA);
        }

        Object[] objects = (Object[]) savedInstanceState.getSerializable(TASK_RESULTS);

        if (objects != null) {
            taskResults = new ArrayList<>(objects.length);

            for (Object object : objects) {
                taskResults.add((TaskResult)object);
            }
        }

        if (savedInstanceState.getString(SAVED_FORMULA) != null && !savedInstanceState.getString(SAVED_FORMULA).isEmpty()) {
            taskTextView.setText(savedInstanceState.getString(SAVED_FORMULA));
            taskGenerator.setExpression(savedInstanceState.getString(SAVED_FORMULA));
        }

        // A saved result of 0 is not applied, leaving the generator's current result.
        if (savedInstanceState.getInt(SAVED_RESULT) != 0) {
            taskGenerator.setResult(savedInstanceState.getInt(SAVED_RESULT));
        }

        textChangeLocked = savedInstanceState.getBoolean(TEXT_CHANGE_LOCKED);

        // The typed answer is restored through setAnswer; textChangeLocked was read just before,
        // so an answer that was already judged is not validated again.
        if (savedInstanceState.getString(ENTERED_RESULT) != null && !savedInstanceState.getString(ENTERED_RESULT).isEmpty()) {
            setAnswer(savedInstanceState.getString(ENTERED_RESULT));

            if (!savedInstanceState.getString(ENTERED_RESULT).equals("?")) {
                backspace.setVisibility(View.VISIBLE);
            }
        }

        currentNumberOfExample = savedInstanceState.getInt(CURRENT_EXAMPLE_NUMBER);

        textChangeLocked = savedInstanceState.getBoolean(TEXT_CHANGE_LOCKED);

        // The result history is kept only after the first example; otherwise a new empty list
        // starts.
        if (currentNumberOfExample > 1) {
            previousExampleResults = savedInstanceState.getIntegerArrayList(PREVIOUS_EXAMPLE_RESULTS);
        }
        else {
            previousExampleResults = new ArrayList<>();
        }

        numberOfRightAnswers = savedInstanceState.getInt(NUMBER_OF_RIGHT_ANSWERS);
        numberOfWrongAnswers = savedInstanceState.getInt(NUMBER_OF_WRONG_ANSWERS);

        rightAnswersTextView.setText(Integer.toString(numberOfRightAnswers));
        wrongAnswersTextView.setText(Integer.toString(numberOfWrongAnswers));

        previousTrophyLevel = savedInstanceState.getInt(PREVIOUS_TROPHY_LEVEL);
        trophyLevel = savedInstanceState.getInt(TROPHY_LEVEL);
        currentFormulaIndex = savedInstanceState.getInt(FORMULA_INDEX);
        formulaRepeat = savedInstanceState.getInt(FORMULA_REPEAT);

        // The ENDURANCE limit settings are read again from preferences, as configureUI does.
        if (getMainActivity().isProUser() || AppHelper.isRewardedVideoAvailable(getContext())) {
            timeLimitEnabled = PreferenceStore.getBooleanOrDefault(getContext(), "endurance_task_time_limit_enabled", false);

            if (timeLimitEnabled){
                timeLimit = PreferenceStore.getInt(getContext(), "endurance_task_time", 5) + 1;
            }
        }

        // Countdown modes restore the remaining seconds and brainstorm level; the others restore
        // the chronometer offset.
        if (ExerciseType.RESULT == contentMode || (ExerciseType.ENDURANCE == contentMode && timeLimitEnabled)) {
            countDownTimerSeconds = savedInstanceState.getInt(COUNT_DOWN_TIMER_SECONDS);
            brainstormLevel = savedInstanceState.getInt(BRAINSTORM_LEVEL);
        }
        else {
            chronometerBase = savedInstanceState.getLong(CHRONOMETER_BASE);
        }

        if (ExerciseType.QUALITY == contentMode) {
            theoryPassed = savedInstanceState.getBoolean(THEORY_PASSED);
        }

        starsCount = savedInstanceState.getInt(STARS);
        starsTotal = savedInstanceState.getInt(STARS_TOTAL);

        speechRecognizerInitialized = savedInstanceState.getBoolean(SPEECH_RECOGNITION_INITIALIZED);

        isChronometerStopped = savedInstanceState.getBoolean(IS_CHRONOMETER_STOPPED);

        // Saved choices are redrawn in a new random order.
        if (isValidContentModeForTTSAndSTTAndOptionsKeyboard()) {
            options = savedInstanceState.getIntegerArrayList(KEYBOARD_OPTIONS);

            renderKeyboardOptions(false);
        }

        if(savedInstanceState.getString(STT_LANGUAGE) != null) {
            sttLang.setText(savedInstanceState.getString(STT_LANGUAGE));
        }

        if(savedInstanceState.getString(TTS_LANGUAGE) != null) {
            ttsLang.setText(savedInstanceState.getString(TTS_LANGUAGE));
        }

        speakRightAnswer = savedInstanceState.getBoolean(SPEAK_RIGHT_ANSWER);

        refreshBackspaceButtonState();

        // Restoring always restarts the timers from the restored values.
        startTimers();
    }

    /**
     * Mute saves the current media volume before setting it to 0; unmute restores the saved value
     * if one exists. Example: volume 7 is saved, set to 0 while listening starts, and set back to
     * 7 when the recognizer is ready or fails.
     */
    public void muteVolume(boolean mute) {
        if (mAudioManager == null) {
            return;
        }

        if (mute) {
            mStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // get the current media volume

            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0); // mute media
        }
        else if (mStreamVolume != -1){
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mStreamVolume, 0);
        }
    }


    /**
     * Runs when the old input layout finished shrinking: hides the other layouts and grows the one
     * for keyboardMode. The voice layout is hidden only when the rating prompt flag allows voice
     * input.
     */
    private void onEndSTTAnimation() {
        switch (keyboardMode) {
            case FULL_KEYBOARD_MODE:
                if (AppHelper.ratingPromptAllowed) {
                    speechLayout.setVisibility(View.GONE);
                }

                optionsKeyboardLayout.setVisibility(View.GONE);

                keyboardLayout.startAnimation(endAnimationTTS);
                keyboardLayout.setVisibility(View.VISIBLE);

                break;
            case SHORT_KEYBOARD_MODE:
                if (AppHelper.ratingPromptAllowed) {
                    speechLayout.setVisibility(View.GONE);
                }

                keyboardLayout.setVisibility(View.GONE);

                optionsKeyboardLayout.startAnimation(endAnimationTTS);
                optionsKeyboardLayout.setVisibility(View.VISIBLE);

                break;
            case STT_KEYBOARD_MODE:
                optionsKeyboardLayout.setVisibility(View.GONE);

                keyboardLayout.setVisibility(View.GONE);

                speechLayout.startAnimation(endAnimationTTS);
                speechLayout.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Runs after the old output layout shrank: turning TTS on shows the speaker layout and speaks
     * the current example; turning it off grows the text layout again.
     */
    private void onEndTTSAnimation() {
        if (isTTSMode) {
            exampleLayout.setVisibility(View.GONE);
            ttsLayout.startAnimation(endAnimationTTS);
            ttsLayout.setVisibility(View.VISIBLE);
            ttsSettingsLayout.setVisibility(View.VISIBLE);

            speakExample(getTextTaskForTTS());
        }
        else {
            ttsLayout.setVisibility(View.GONE);
            ttsSettingsLayout.setVisibility(View.GONE);
            exampleLayout.startAnimation(endAnimationTTS);
            exampleLayout.setVisibility(View.VISIBLE);
        }
    }


    public boolean isTTSMode(){
        return isTTSMode;
    }

    public boolean isSTTMode() {
        return keyboardMode == STT_KEYBOARD_MODE;

    }

    /**
     * Spoken form of the shown task: the last two characters are dropped and all spaces removed,
     * and empty text gives "". Example: "12 + 7 =?" becomes "12+7". The text must have at least
     * two characters.
     */
    public String getTextTaskForTTS(){
        if (taskTextView == null || taskTextView.getText().toString().isEmpty()){
            return "";
        }

        String s = taskTextView.getText().toString();
        s = s.substring(0, s.length() - 2).replace(" ", "");

        return s;
    }

    /**
     * Stops listening on request: STTstopped blocks the automatic restarts and the volume is
     * restored. The recognizer is told to stop only while the fragment is visible and a recognizer
     * was initialized.
     */
    public void stopListening(){
        isListening = false;

        STTstopped = true;

        muteVolume(false);

        if (!isFragmentActive()) {
            return;
        }

        updateSTTButtonBackgroundInUIThread(R.color.material_drawer_accent);

        if (sr != null && speechRecognizerInitialized){
            sr.stopListening();
        }
    }

    /**
     * Starts one recognition round. It needs a usable recognizer, and returns while already
     * listening or while speech output runs (handsFreeFlag). The answer is reset, the media volume
     * muted, and the spinner replaces the mic button until the recognizer is ready.
     */
    public void startListening(){
        if (!initSTT()){
            return;
        }

        if (isListening || handsFreeFlag) {
            return;
        }

        STTstopped = false;

        clearAnswerStatus(true);

        Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                "com.example.mindmathtricks");
        // Up to five candidates; onResults uses the first one that contains a digit.
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);

        // The saved recognition language is used only once the language list has loaded; otherwise
        // the recognizer's default applies.
        if (Boolean.TRUE.equals(speechLanguageReceiver.getLanguagesLoaded()) && speechLanguageReceiver.getSavedLanguageCode(getContext()) != null){
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, speechLanguageReceiver.getSavedLanguageCode(getContext()));
        }

        if (sr != null) {
            muteVolume(true);

            showSTTProgress(true);

            // A failing start is ignored and isListening stays false, so a later call can try
            // again.
            try{
                sr.startListening(speechRecognizerIntent);

                isListening = true;
            } catch (Throwable ex) {

            }
        }
    }

    private void showSTTProgress(boolean isYes) {
        if (sttProgress == null || sttButton == null) {
            return;
        }

        sttProgress.setVisibility(isYes ? View.VISIBLE : View.GONE);
        sttButton.setVisibility(isYes ? View.INVISIBLE : View.VISIBLE);
    }

    private void speakExample(String text){
        getMainActivity().getSpeechHelper().speakSafely(text);
    }

    private SpeechRecognizer sr;

    /**
     * Returns true when a recognizer is ready. It requires a visible fragment, microphone
     * permission and an installed recognition service, else it shows the install dialog. A
     * recognizer is created only when none is initialized, together with a request for the
     * available languages.
     */
    public boolean initSTT() {
        if (!isFragmentActive()) {
            return false;
        }

        if (!getMainActivity().ensureMicPermission()) {
            return false;
        }

        if (!SpeechRecognizer.isRecognitionAvailable(getContext())) {
            showSTTDialog();
            return false;
        }

        if (sr == null || !speechRecognizerInitialized) {
            sr = SpeechRecognizer.createSpeechRecognizer(getContext());

            sr.setRecognitionListener(new MyRecognitionListener());

            speechRecognizerInitialized = true;

            speechLanguageReceiver.requestLanguageDetails(getMainActivity());
        }

        return true;
    }

    /**
     * Offers to install a recognition service through AppHelper.rateApp; cancelling only logs an
     * event.
     */
    private void showSTTDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
        builder.setMessage(getString(R.string.installGoogleSTT));
        builder.setPositiveButton(getString(R.string.install), new InstallSttClickListener(this));
        builder.setNegativeButton(getString(R.string.cancel), new CancelSttInstallClickListener(this));
        builder.show();
    }

    void onInstallSttClick(DialogInterface dialog, int id) {
        AppHelper.rateApp(getMainActivity(), SCREEN_NAME, "com.google.android.googlequicksearchbox");
    }

    void onCancelSttInstallClick(DialogInterface dialog, int id) {
        if (getMainActivity() != null) {
            getMainActivity().logEvent("STT - Cancel Install");
        }
    }

    /**
     * Shows the saved recognition language by its display name, or hides the label when no saved
     * code parses to a Locale.
     */
    public void updateSttLanguageLabel() {
        if (getMainActivity() == null) {
            return;
        }

        Locale currentSTTLang = LocaleUtils.parseLocale(speechLanguageReceiver.getSavedLanguageCode(getContext()));

        String langCode = (currentSTTLang != null) ? currentSTTLang.getDisplayLanguage() : null;

        if (langCode != null){
            sttLang.setText(langCode);
            sttLang.setVisibility(View.VISIBLE);
        }
        else {
            sttLang.setVisibility(View.GONE);
        }
    }

    public void updateTtsLanguageLabel() {
        if (getMainActivity() == null) {
            return;
        }

        Locale currentTTSLang = LocaleUtils.parseLocale(getMainActivity().getSpeechHelper().getSavedLocaleCode(getContext()));
        String langCode = (currentTTSLang != null) ? currentTTSLang.getDisplayLanguage() : null;

        if (langCode != null){
            ttsLang.setText(langCode);
            ttsLang.setVisibility(View.VISIBLE);
        }
        else {
            ttsLang.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the choice under text_to_speech_enabled, switches the icon, and shrinks the output
     * layout being left; onEndTTSAnimation then shows the other one and, when turning on, speaks
     * the example.
     */
    public void switchTTSMode(boolean ttsModeOn) {
        if (!isFragmentActive()) {
            return;
        }

        isTTSMode = ttsModeOn;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        sp.edit().putBoolean("text_to_speech_enabled", isTTSMode).apply();

        outputSwitch.setImageDrawable(isTTSMode ? textualSwitchIcon : ttsSwitchIcon);

        if (isTTSMode){
            exampleLayout.startAnimation(startAnimationTTS);
            UXCam.addTagWithProperties("TTS");
            getMainActivity().logEvent("TTS - On");
        }
        else {
            ttsLayout.startAnimation(startAnimationTTS);
            getMainActivity().logEvent("TTS - Off");
        }
    }

    /**
     * Each showcase appears once: its preference is cleared as soon as it is shown.
     */
    private void showOutputOptionsShowcase() {
        if (!PreferenceStore.getBooleanOrDefault(getContext(), "showcase_output_options", true)) {
            return;
        }

        TapTargetView.showFor(getMainActivity(), TapTargetFactory.createTapTarget(outputSwitch), new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);

                outputSwitch.callOnClick();
            }
        });

        PreferenceStore.putBoolean(getMainActivity(), "showcase_output_options", false);
    }

    private void showInputOptionsShowcase() {
        if (!PreferenceStore.getBooleanOrDefault(getContext(), "showcase_input_options",   true)) {
            return;
        }

        TapTargetView.showFor(getMainActivity(), TapTargetFactory.createTapTarget(inputSwitch), new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);

                inputSwitch.callOnClick();
            }
        });

        PreferenceStore.putBoolean(getMainActivity(), "showcase_input_options", false);
    }

    /**
     * Returns true for every mode, so every check on it passes.
     */
    public boolean isValidContentModeForTTSAndSTTAndOptionsKeyboard() {
        return true;
    }

    /**
     * Points at the right end of the action bar to suggest repeating the theory; tapping the
     * target opens it. Skipped once shown and in RESULT, MULTIPLAYER, ENDURANCE and COMPLEXITY.
     * Returns whether it was shown.
     */
    public boolean showTheoryShowcase() {
        if (!PreferenceStore.getBooleanOrDefault(getContext(), "showcase_theory",  true)) {
            return false;
        }

        if (ExerciseType.RESULT == contentMode || ExerciseType.MULTIPLAYER == contentMode || ExerciseType.ENDURANCE == contentMode || ExerciseType.COMPLEXITY == contentMode) { //Disabled for some of the modes
            return false;
        }

        // Example: a width of 1080 px and a 168 px action bar give x = 1080 - 84 = 996 and y = 84.
        int x = getResources().getDisplayMetrics().widthPixels - UIUtils.getActionBarHeight(getContext()) / 2;
        int y = UIUtils.getActionBarHeight(getContext()) / 2;

        TapTargetView.showFor(getMainActivity(),
                TapTargetFactory.createTapTargetForRect(new Rect(x, y, x, y),
                        getResources().getString(R.string.repeatTheoryButton)), new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);

                        showFormulaHint();
                    }
                });

        PreferenceStore.putBoolean(getMainActivity(), "showcase_theory", false);

        return true;
    }

    /**
     * Opens the theory for the current content and records an RTT statistic with the wrong answers
     * and elapsed seconds; MISTAKE reports level -1.
     */
    public void showFormulaHint() {
        PreferenceStore.putBoolean(getMainActivity(), "showcase_theory", false);
        if (getMainActivity() == null) {
            return;
        }

        getMainActivity().openTheoryPage(getContentId(), 2, false);

        StatEvent task = new StatEvent("RTT", getContentId(), ExerciseType.MISTAKE == contentMode ? -1 : currentFormula.getLevel() - 1,  numberOfWrongAnswers, (int) (chronometerTime));

        AppIdentity.prepareConsent(getMainActivity(), task);
    }

    /**
     * Sends one statistic event for the mode, then clears practiceWasCompleted. A -1 in the
     * outcome fields marks a session left before completion. Without a current formula nothing is
     * sent.
     */
    public void sendTaskStatistics() {
        if (currentFormula == null) {
            practiceWasCompleted = false;

            return;
        }

        if (ExerciseType.SPEED == contentMode) {
            StatEvent task = new StatEvent("PT", currentFormula.getContentId(), currentFormula.getLevel() - 1,  practiceWasCompleted ? numberOfWrongAnswers : -1, (int) (chronometerTime));

            AppIdentity.prepareConsent(getMainActivity(), task);
        }
        else if (ExerciseType.QUALITY == contentMode) {
            StatEvent task = new StatEvent("TT", currentFormula.getContentId(), currentFormula.getLevel() - 1,  practiceWasCompleted ?  numberOfWrongAnswers : -1, (int) (chronometerTime));

            AppIdentity.prepareConsent(getMainActivity(), task);
        }
        else if (ExerciseType.RESULT == contentMode) {
            // RESULT, ENDURANCE and COMPLEXITY also send the session's content ids as a
            // space-separated string.
            StatEvent task = new StatEvent("BT", -1, brainstormLevel,  numberOfWrongAnswers, practiceWasCompleted ? 1 : -1, getContentIds());

            AppIdentity.prepareConsent(getMainActivity(), task);
        }
        else if (ExerciseType.ENDURANCE == contentMode) {
            StatEvent task = new StatEvent("ET", practiceWasCompleted ? 1 : -1, brainstormLevel,  numberOfWrongAnswers, (int) (chronometerTime), getContentIds());

            AppIdentity.prepareConsent(getMainActivity(), task);
        }
        else if (ExerciseType.COMPLEXITY == contentMode) {
            StatEvent task = new StatEvent("CT", practiceWasCompleted ? 1 : -1, brainstormLevel,  numberOfWrongAnswers, (int) (chronometerTime), getContentIds());

            AppIdentity.prepareConsent(getMainActivity(), task);
        }
        else if (ExerciseType.MULTIPLAYER == contentMode) {
            // MULTIPLAYER reports 1 for a win by more right answers, else 0.
            StatEvent task = new StatEvent("MRT", numberOfRightAnswers > numberOfRightAnswersByCompetitor ? 1 : 0,  numberOfWrongAnswers, practiceWasCompleted ? 1 : -1, (int) (chronometerTime));

            AppIdentity.prepareConsent(getMainActivity(), task);
        }
        else if (ExerciseType.MISTAKE == contentMode) {
            StatEvent task = new StatEvent("MT", -1, -1,  practiceWasCompleted ? numberOfWrongAnswers : -1, (int) (chronometerTime));

            AppIdentity.prepareConsent(getMainActivity(), task);
        }

        practiceWasCompleted = false;
    }

    public boolean isPracticeCompleted() {
        return practiceWasCompleted;
    }

    public void setSpeakRight(boolean speakRightAnswer) {
        this.speakRightAnswer = speakRightAnswer;
    }

    public boolean isSpeakRightAnswer() {
        return speakRightAnswer;
    }

    public void finishPractice() {
        goToResults();
    }

    public boolean isFinished() {
        return practiceWasCompleted;
    }

    public boolean isPaused() {
        // True from onPause until the next restore or resetPractice.
        return pausedState != null;
    }

    /**
     * Restarts the timers after the example was spoken, while the practice page is shown.
     */
    public void startTimer() {
        if (isFragmentActive()) {
            startTimers();
        }
    }

    public boolean isVoiceInputEnabled() {
        return isSTTMode();
    }

    /**
     * Set while the text-to-speech engine is speaking, so listening does not start over the
     * spoken text.
     */
    public void setHandsFreeFlag(boolean handsFreeFlag) {
        this.handsFreeFlag = handsFreeFlag;
    }

    public void setTtsButtonActive(boolean active) {
        updateTTSButtonBackgroundInUIThread(active ? R.color.material_drawer_primary : R.color.material_drawer_accent);
    }

    /**
     * The practice page itself never leads to the pricing page.
     */
    public boolean shouldShowPricing() {
        return false;
    }

    /**
     * The answer counters and stars are hidden in ENDURANCE and COMPLEXITY while the menu option
     * "statsHidden" is on.
     */
    public void updateStatsVisibility() {
        // INVISIBLE keeps the space of the hidden counters, so the layout does not shift.
        int visibility = PreferenceStore.getBooleanOrDefault(getContext(), "statsHidden", false)
                && (ExerciseType.ENDURANCE == contentMode || ExerciseType.COMPLEXITY == contentMode) ? View.INVISIBLE : View.VISIBLE;

        rightAnswerImageView.setVisibility(visibility);
        rightAnswersTextView.setVisibility(visibility);
        wrongAnswerImageView.setVisibility(visibility);
        wrongAnswersTextView.setVisibility(visibility);
        starIcon.setVisibility(visibility);
        starsTextView.setVisibility(visibility);
    }

    /**
     * Cancels any running countdown and starts a new one with one-second ticks, keeping
     * countDownTimerSeconds and its label in step. Example: 6500 ms starts at 6 seconds.
     */
    private void updateCountDownTimer(long intervalInMilliSeconds) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimerSeconds = (int) intervalInMilliSeconds / 1000;

        countDownTextView.setText(TimeFormatter.formatTime(countDownTimerSeconds));

        countDownTimer = new CountDownTimer(intervalInMilliSeconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownTimerSeconds = (int) millisUntilFinished / 1000;

                if (ExerciseType.RESULT == contentMode){
                    // In RESULT, a running trophy animation is cancelled at every ten-second mark,
                    // such as 40 or 30, but not at 0.
                    if (countDownTimerSeconds % 10 == 0 && countDownTimerSeconds != 0 && trophyIcon.getAnimation() != null){
                        trophyIcon.getAnimation().cancel();
                    }
                }

                countDownTextView.setText(TimeFormatter.formatTime(countDownTimerSeconds));
            }

            @Override
            public void onFinish() {
                countDownTimerSeconds = 0;

                countDownTextView.setText("00:00");

                // When a time-limited ENDURANCE example runs out, the current answer is judged
                // with fromAnimationEnd set, so a mismatch counts as wrong; other modes end the
                // session.
                if (ExerciseType.ENDURANCE == contentMode && timeLimitEnabled) {
                    validateResult(true);
                }
                else {
                    goToResults();
                }
            }
        };

        countDownTimer.start();
    }

    /**
     * Must be called before the view is created, because onCreateView reads both values.
     */
    public void setPractice(ExerciseType contentMode, List<Formula> formulas) {
        this.contentMode = contentMode;
        this.formulas = formulas;
    }

    /**
     * Only resultTextView has the watcher, so each call may start validation.
     */
    public void setAnswer(String answer) {
        resultTextView2.setText(answer);
        resultTextView.setText(answer);
      }

    public void setAnswerColor(int color) {
        resultTextView2.setTextColor(getResources().getColor(color));
        resultTextView.setTextColor(getResources().getColor(color));
    }

    public void setInputAndColor(String answer, int color) {
        setAnswer(answer);
        setAnswerColor(color);
    }

    /**
     * Continues after a judged answer: ends the session when the mode's goal is reached, otherwise
     * generates the next example. QUALITY ends once all tasks are answered or wrong answers exceed
     * maxWrongAnswers; SPEED and MULTIPLAYER end when all tasks are right; MISTAKE ends when all
     * are answered. RESULT and ENDURANCE do not end here.
     */
    public void resumeHandsFree() {
        switch (contentMode) {
            case RESULT:
                //Do nothing
                break;
            case ENDURANCE:
                //Do nothing
                break;
            case QUALITY:
                if ((numberOfRightAnswers + numberOfWrongAnswers) != TimeFormatter.totalNumberOfTasks && numberOfWrongAnswers <= TimeFormatter.maxWrongAnswers) {
                }
                else {
                    chronometer.stop();

                    goToResults();

                    return;
                }
                break;
            case SPEED:
                if (numberOfRightAnswers == TimeFormatter.totalNumberOfTasks) {
                    chronometer.stop();

                    goToResults();

                    return;
                }
                break;
            case MISTAKE:
                if ((numberOfRightAnswers + numberOfWrongAnswers) == TimeFormatter.totalNumberOfTasks) {
                    goToResults();

                    return;
                }
                break;
            case MULTIPLAYER:
                if (numberOfRightAnswers == TimeFormatter.totalNumberOfTasks) {
                    goToResults();

                    return;
                }
                break;
            case COMPLEXITY:
            // From 20 right answers on, COMPLEXITY marks an interstitial as pending, but the
            // session continues.
            if (numberOfRightAnswers >= 20) {
                getMainActivity().setInterstitialPending(true);
            }

            break;
        }

        // Generation failures are logged and leave the previous example on screen.
        try {
            generateTask();
        } catch (Throwable ex) {
            if (getMainActivity() != null && currentFormula != null) {
                getMainActivity().logException(ex);
            }
        }
    }

    /**
     * Cast of the hosting activity; null when the fragment is detached, which several methods
     * check first.
     */
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Visible means added, not hidden and attached to a window; callbacks that arrive after the
     * page left the screen are dropped through this check.
     */
    private boolean isFragmentActive() {
        return isVisible();
    }

}
