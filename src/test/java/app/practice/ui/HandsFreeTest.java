/*
 * Drives MainActivity under Robolectric through the voice side of the speed training: spoken
 * tasks, recognized answers, the pricing page for users who may not use the feature, the once-only
 * gate and the microphone permission. Text-to-speech and speech recognition are Robolectric
 * shadows, so the tests read the last spoken text and inject recognition results themselves. Each
 * test starts the app through TestApp with a chosen launch count and closes the database
 * afterwards.
 */
package app.practice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.TestApp;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.brarilor.mobile.mindmathtricks.ui.SurveyPricingFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.common.AppHelper;
import app.common.ExerciseType;

@RunWith(RobolectricTestRunner.class)
public class HandsFreeTest {

    @After
    public void closeDatabase() {
        TestApp.closeDatabase();
    }

    /**
     * Where hands-free is allowed (a free user whose 7th launch is the first check): each task, and the right answer
     * after a miss, is spoken; the answers heard are judged like typed ones.
     */
    @Test
    public void tasksAreSpokenAndAnswersTakenByVoice() {
        // Granted up front so that the microphone click does not stop at a permission request, as
        // it does in refusedMicrophoneShowsTheSnackbar.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ComponentName recognizer = new ComponentName("com.example.voice", "com.example.voice.Recognizer");
        // Registered together with the filter below so that a service answering
        // RecognitionService.SERVICE_INTERFACE can be found, which is what makes speech
        // recognition available.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        MainActivity activity = start(6);
        View practice = openPractice(activity);

        // Microphone first, then the speaker; once the speaker is clicked, the current task must
        // already have been spoken.
        click(practice.findViewById(R.id.microphoneIcon));
        click(practice.findViewById(R.id.listenIcon));
        String task = spoken();
        assertEquals(taskText(practice), task);

        // The right product, heard as a bare number, counts as one right answer, and the next task
        // is read out.
        answerByVoice(String.valueOf(answer(task)));
        TestApp.settle();
        assertEquals("1", ((TextView) practice.findViewById(R.id.rightAnswersTextView)).getText().toString());
        String next = spoken();
        assertEquals(taskText(practice), next);

        // The number is taken out of the surrounding words; one more than the product must be
        // judged wrong.
        answerByVoice("I think " + (answer(next) + 1));
        // Asserted before settle, so the right answer is spoken as soon as the result arrives.
        assertEquals(String.valueOf(answer(next)), spoken());
        TestApp.settle();
        assertEquals("1", ((TextView) practice.findViewById(R.id.wrongAnswersTextView)).getText().toString());
    }

    /** A free user (remote flag handsFreeModeOnlyInPro, new install): the voice options lead to the pricing page. */
    @Test
    public void freeUserGetsThePricingPage() {
        MainActivity activity = start(0);
        click(openPractice(activity).findViewById(R.id.listenIcon));
        assertTrue(TestApp.page(activity) instanceof SurveyPricingFragment);
        // The speaker click must leave text_to_speech_enabled off.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("text_to_speech_enabled", false));

        click(openPractice(activity).findViewById(R.id.microphoneIcon));
        assertTrue(TestApp.page(activity) instanceof SurveyPricingFragment);
        // keyboard_mode must stay 0, so the microphone click switched no input mode.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("keyboard_mode", 0));
    }

    /** The gate: checked once, on the launch count of then; pro users always pass. */
    @Test
    public void handsFreeGateIsCheckedOnce() {
        MainActivity activity = start(0);
        assertFalse(AppHelper.isHandsFreeAllowed(activity));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("propertyLaunchCount", 9).commit();
        // Raising propertyLaunchCount to 9 after that first check must not change the result.
        assertFalse(AppHelper.isHandsFreeAllowed(activity));

        TestApp.storeVerifiedPurchase();
        // A verified purchase lets a new launch pass regardless of its launch count.
        assertTrue(AppHelper.isHandsFreeAllowed(TestApp.start()));
    }

    /** Microphone refused: the permission is asked, and a refusal shows the snackbar that leads to the settings. */
    @Test
    public void refusedMicrophoneShowsTheSnackbar() {
        MainActivity activity = start(6);
        click(openPractice(activity).findViewById(R.id.microphoneIcon));
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Request code 14, which is fed back unchanged below.
        assertEquals(14, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(14, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        // settle lets the snackbar be shown before its text view is looked up.
        TestApp.settle();
        TextView snackbar = activity.findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.mic_permission_needed), snackbar.getText().toString());
    }

    /** A later launch with the given launch count before it, the text-to-speech engine ready. */
    private static MainActivity start(int launchCount) {
        // TestApp stores the given launch count before the activity starts.
        TestApp.answerFirstLaunch(launchCount);
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        MainActivity activity = TestApp.start();
        // The init listener is called by hand with SUCCESS, so the activity sees a ready engine.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        TestApp.settle();
        return activity;
    }

    /** Speed training of trick 57 (a × 5), as its level page opens it. */
    private static View openPractice(MainActivity activity) {
        // Arguments: the exercise type, trick id 57 and 0, as the level page passes them.
        activity.openPractice(ExerciseType.SPEED, 57, 0);
        TestApp.settle();
        return TestApp.page(activity).getView();
    }

    private static void click(View icon) {
        // The icon's parent takes the click. performClick returns true only when a click listener
        // ran, so a missing handler fails the test.
        assertTrue(((View) icon.getParent()).performClick());
        TestApp.settle();
    }

    private static String spoken() {
        // The last text handed to the most recently created TextToSpeech.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private static String taskText(View practice) {
        String text = ((TextView) practice.findViewById(R.id.practice_TextView)).getText().toString();
        // Cuts the two characters that close the shown task and strips the spaces, giving the
        // compact form to compare with the spoken text, e.g. "12×5".
        return text.substring(0, text.length() - 2).replace(" ", "");
    }

    private static int answer(String task) {
        String[] numbers = task.split("\\D+");
        // Multiplies the first two numbers found; for example, "12×5" splits into 12 and 5, giving
        // 60. This fits only the a × 5 trick used here.
        return Integer.parseInt(numbers[0]) * Integer.parseInt(numbers[1]);
    }

    private static void answerByVoice(String heard) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(heard)));
        // Delivers the phrase as the only recognition result to the latest recognizer, as if the
        // user had said it.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }
}
