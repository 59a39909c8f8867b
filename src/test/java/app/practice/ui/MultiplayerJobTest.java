/*
 * Drives the app's multiplayer flow in Robolectric, from the drawer through player setup and play
 * to the results page. The test acts as two phones by feeding messages into a SendMessageService
 * that the app reaches by binding to the controller package. The same service instance also
 * records what the app sends back. Setup installs that package and its binding before each test,
 * and teardown clears the shared device list and the database afterwards. The helpers read
 * numbered, tagged views on the current page and turn each answer into one message per digit.
 */
package app.practice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import app.devices.DeviceManager;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.TestApp;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.example.tv.mathgames.SendMessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Multiplayer on one screen, the players' phones linked through the controller app (its stand-in,
 * stubs/com/example/tv/mathgames/SendMessageService, installed here as that app's package and service).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MultiplayerJobTest {

    /**
     * The package name serves twice: as the installed package, and as the prefix of the service's
     * component name.
     */
    private static final String CONTROLLER_APP = "com.example.tv.mathgames";

    private SendMessageService controller;
    private MainActivity activity;

    @Before
    public void installControllerApp() {
        Application application = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = CONTROLLER_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CONTROLLER_APP;
        shadowOf(application.getPackageManager()).installPackage(info);
        controller = Robolectric.setupService(SendMessageService.class);
        ComponentName service = new ComponentName(CONTROLLER_APP, CONTROLLER_APP + ".SendMessageService");
        // Any bind intent for this component gets the controller's own binder, so the app talks to
        // the same instance the test drives through receive and reads through sentTo.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service),
                service, controller.onBind(null));
    }

    @After
    public void close() {
        // the last answer animations end here rather than in the next test
        TestApp.idle();
        // DeviceManager is reached through getInstance, so joined phones would stay into the next
        // test unless they are cleared here; this relies on the test having set activity.
        DeviceManager.getInstance().clearDevices(activity);
        TestApp.closeDatabase();
    }

    @Test
    public void twoPhonesPlayATrickUntilOneHasFiveRightAnswers() throws RemoteException, InterruptedException {
        TestApp.answerFirstLaunch();
        activity = TestApp.start();
        TestApp.tapDrawerItem(activity, "Multiplayer");
        TestApp.tap(page(), "Multiplying by 5");
        activity.findViewById(R.id.action_button).performClick();
        TestApp.settle();
        assertTrue(TestApp.page(activity) instanceof MultiplayerConfigFragment);

        // Six taps leave the count at 5, the number of right answers the match below is played to.
        for (int i = 0; i < 6; i++) {
            activity.findViewById(R.id.subtractButton).performClick();
        }
        assertEquals("5", ((TextView) activity.findViewById(R.id.countText)).getText().toString());
        // The confirm button stays hidden until both phones have joined and it is clicked.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fabActionConfirm).getVisibility());
        activity.findViewById(R.id.addPlayer).performClick();
        TestApp.settle();
        // The second argument is the phone's id, which becomes its device key (see the check on
        // "ben"); name and model form the label "Anna / Pixel".
        controller.receive("di|Pixel|17|Anna", "anna");
        // a phone's message comes on a binder thread: the devices change only on the main thread
        Thread binder = new Thread(() -> {
            try {
                controller.receive("di|Galaxy|17|Ben", "ben");
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        });
        binder.start();
        // Join guarantees that receive has returned, yet Ben is still absent until settle runs the
        // main thread's queue.
        binder.join();
        assertFalse(DeviceManager.getInstance().getDevices().containsKey("ben"));
        TestApp.settle();
        assertEquals("Anna / Pixel", tagged("playerName0"));
        assertEquals("Ben / Galaxy", tagged("playerName1"));

        activity.findViewById(R.id.fabActionConfirm).performClick();
        TestApp.settle();
        assertTrue(TestApp.page(activity) instanceof MultiplayerFragment);
        // Anna's phone gets "hst" first, then a message starting "op|".
        assertEquals("hst", controller.sentTo("anna").get(0));
        assertTrue(controller.sentTo("anna").get(1).startsWith("op|"));
        // each answers the task "n × 5 = ?" on the phone's keys: Anna right five times, Ben wrong once
        press("anna", product(0));
        // The added 1 makes Ben's answer wrong: for a product of 40 he sends 41.
        press("ben", product(1) + 1);
        assertEquals("1", tagged("rightAnswersTextView0"));
        assertEquals("0", tagged("rightAnswersTextView1"));
        assertEquals("1", tagged("wrongAnswersTextView1"));
        // Rounds 1 to 4 give Anna four more right answers, five in all, which reaches the count
        // set above and ends the match.
        for (int round = 1; round < 5; round++) {
            press("anna", product(0));
        }

        assertTrue(TestApp.page(activity) instanceof MultiplayerResultsFragment);
        assertEquals(activity.getString(R.string.competitorWinMatchWithYou, "Anna"),
                ((TextView) activity.findViewById(R.id.primaryCard).findViewById(R.id.card_title)).getText().toString());
        assertEquals("5", ((TextView) activity.findViewById(R.id.coinsCount)).getText().toString());
        assertNotNull("the white count stands on its bubble", activity.findViewById(R.id.layoutStatus).getBackground());
        assertEquals(1, activity.getDatabase().getStatistics().getMultiplayerRandomWins());
    }

    private int product(int player) {
        // For a task "7 × 5 = ?" the first word is "7", so the answer is 35.
        return Integer.parseInt(tagged("practice_TextView" + player).split(" ")[0]) * 5;
    }

    private void press(String phone, int answer) throws RemoteException {
        // Each digit goes as its own message, as a key press would: 35 sends "3" then "5", and
        // settle runs once after the last digit.
        for (char digit : Integer.toString(answer).toCharArray()) {
            controller.receive(String.valueOf(digit), phone);
        }
        TestApp.settle();
    }

    private View page() {
        return activity.findViewById(R.id.content_frame);
    }

    /**
     * Tags end in the player's index: 0 is Anna, who joined first, and 1 is Ben.
     */
    private String tagged(String tag) {
        return ((TextView) page().findViewWithTag(tag)).getText().toString();
    }
}
