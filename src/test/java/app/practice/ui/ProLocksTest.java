package app.practice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.MindMathDatabase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.TestApp;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.brarilor.mobile.mindmathtricks.ui.SurveyPricingFragment;

import java.util.Collections;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** While the store reports no paid purchase, the pro parts stay locked and lead to the pro page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ProLocksTest {

    private MainActivity activity;

    @After
    public void closeDatabase() {
        MindMathDatabase.getInstance(activity).close();
    }

    @Test
    public void aPendingOrCancelledPurchaseLeavesEveryProLockLocked() throws JSONException {
        TestApp.answerFirstLaunch();
        activity = TestApp.start();
        activity.getBillingManager().onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(
                new Purchase("{\"productId\":\"pro_version_lifetime_22_05_18\",\"purchaseState\":4,\"purchaseToken\":\"t\"}", "")));
        activity.getBillingManager().onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        TestApp.settle();
        assertFalse(activity.isProUser());

        // home: the pro question modes stay off and lead to the pro page, as the mistakes practice does
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lockIcon).getVisibility());
        for (int id : new int[]{R.id.checkMode1, R.id.checkMode2, R.id.checkMode3}) {
            assertFalse(((CheckBox) activity.findViewById(id)).isChecked());
            assertFalse(activity.findViewById(id).isEnabled());
        }
        opensThePricingPage(R.id.checkMode2Container);
        opensThePricingPage(R.id.speedChecksBaldingMistakes);

        // learning: a pro trick shows the lock and leads to the pro page
        View drawer = activity.findViewById(R.id.material_drawer_recycler_view);
        row(drawer, "Learning").performClick();
        TestApp.settle();
        View trick = row(activity.findViewById(R.id.content_frame), "Multiplying numbers close to 100");
        assertEquals(R.drawable.lock, shadowOf(((ImageView) trick.findViewById(R.id.topic_image)).getDrawable()).getCreatedFromResId());
        ExpandableListView list = (ExpandableListView) trick.getParent();
        list.performItemClick(trick, list.getPositionForView(trick), 0);
        TestApp.settle();
        assertTrue(TestApp.page(activity) instanceof SurveyPricingFragment);
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /** Taps the view on the home page, finds the pro page, and goes back home. */
    private void opensThePricingPage(int id) {
        activity.findViewById(id).performClick();
        TestApp.settle();
        assertTrue(TestApp.page(activity) instanceof SurveyPricingFragment);
        activity.onBackPressed();
        TestApp.settle();
        assertTrue(TestApp.page(activity) instanceof TrainingChooserFragment);
    }

    /** The row of a list (the drawer, a topic list) that shows this text. */
    private static View row(View view, String text) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (shows(child, text) && (group instanceof ExpandableListView
                        || group instanceof RecyclerView)) {
                    return child;
                }
                View found = row(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
