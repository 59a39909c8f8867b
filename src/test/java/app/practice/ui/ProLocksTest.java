/*
 * Checks that the pro locks stay shut after the billing manager receives two updates. The first is
 * an OK update carrying one purchase built from JSON. The second is a USER_CANCELED update with no
 * purchase list. Both go straight to onPurchasesUpdated. The test then checks the locked items on
 * home and a locked trick on the learning page. Each locked item must open SurveyPricingFragment.
 * opensThePricingPage returns home after each tap, so every check starts from the chooser.
 */
package app.practice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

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
        TestApp.closeDatabase();
    }

    @Test
    public void aPendingOrCancelledPurchaseLeavesEveryProLockLocked() throws JSONException {
        TestApp.answerFirstLaunch();
        activity = TestApp.start();
        // The purchase comes from a JSON string and an empty signature, so it can be handed in
        // without a store connection.
        activity.getBillingManager().onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(
                new Purchase("{\"productId\":\"pro_version_lifetime_22_05_18\",\"purchaseState\":4,\"purchaseToken\":\"t\"}", "")));
        // The cancelled response comes with a null list, so the billing manager also handles an
        // update that has no purchases.
        activity.getBillingManager().onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        TestApp.settle();
        assertFalse(activity.isProUser());

        // home: the pro question modes stay off and lead to the pro page, as the mistakes practice does
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lockIcon).getVisibility());
        // Each pro mode box must be both unchecked and disabled.
        for (int id : new int[]{R.id.checkMode1, R.id.checkMode2, R.id.checkMode3}) {
            assertFalse(((CheckBox) activity.findViewById(id)).isChecked());
            assertFalse(activity.findViewById(id).isEnabled());
        }
        opensThePricingPage(R.id.checkMode2Container);
        opensThePricingPage(R.id.speedChecksBaldingMistakes);

        // learning: a pro trick shows the lock and leads to the pro page
        TestApp.tapDrawerItem(activity, "Learning");
        View trick = TestApp.row(activity.findViewById(R.id.content_frame), "Multiplying numbers close to 100");
        // getCreatedFromResId gives the resource the drawable was loaded from, so this check
        // proves the row shows the lock image and not merely some image.
        assertEquals(R.drawable.lock, shadowOf(((ImageView) trick.findViewById(R.id.topic_image)).getDrawable()).getCreatedFromResId());
        TestApp.tap(activity.findViewById(R.id.content_frame), "Multiplying numbers close to 100");
        assertTrue(TestApp.page(activity) instanceof SurveyPricingFragment);
    }

    private static BillingResult result(int responseCode) {
        // Only the response code is set; everything else stays at the builder's defaults.
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /** Taps the view on the home page, finds the pro page, and goes back home. */
    private void opensThePricingPage(int id) {
        activity.findViewById(id).performClick();
        TestApp.settle();
        assertTrue(TestApp.page(activity) instanceof SurveyPricingFragment);
        // After each tap, Back must land on TrainingChooserFragment again, or the next tap would
        // search the wrong page.
        activity.onBackPressed();
        TestApp.settle();
        assertTrue(TestApp.page(activity) instanceof TrainingChooserFragment);
    }
}
