/*
 * Each test seeds a later launch, starts MainActivity, and opens a page by tapping the drawer row
 * with that title. It then checks what the page shows and what its links start. isTvMode is a
 * static flag that outlives a test, so the @After method resets it and closes the database.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.common.AppHelper;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The About page and the pro page, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AboutAndPricingJobsTest {

    /**
     * Set by openFromDrawer. JUnit makes a new instance for every test, so no activity carries
     * over.
     */
    private MainActivity activity;

    @After
    public void closeDatabase() {
        // Without this reset, a later test in the same JVM would run in TV mode.
        AppHelper.isTvMode = false;
        TestApp.closeDatabase();
    }

    @Test
    public void aboutShowsTheVersionAndItsPolicyLinkOpensThePolicy() {
        openFromDrawer("About");
        // No purchase is stored, so the version line ends in "(free)".
        assertEquals("Version 4.6.8 (free)", TestApp.text(activity, R.id.version_view));
        // The policy link is a ClickableSpan inside the text, not a click listener, so the first
        // span's onClick is fired directly.
        TextView privacy = activity.findViewById(R.id.text_privacy_policy);
        ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class)[0].onClick(privacy);
        // Robolectric records the VIEW intent instead of opening a browser, so its action and data
        // can be read.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://maker.example/mathgames_privacypolicy", browser.getDataString());
    }

    /** A TV build opens the policy pages in the app's PolicyDialog, as it has no browser to hand them to. */
    @Test
    public void onTvThePolicyPagesOpenInThePolicyDialog() {
        AppHelper.isTvMode = true;
        openFromDrawer("About");
        // On TV the view's own click opens the dialog, rather than a span starting an activity.
        activity.findViewById(R.id.text_privacy_policy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PolicyDialog && dialog.isShowing());
        // The WebView shadow records the last loaded URL, which shows what the dialog loaded.
        assertEquals("https://maker.example/mathgames_privacypolicy", shadowOf(TestApp.find(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        // The first dialog is closed before the terms link is tapped, and getLatestDialog then
        // returns the dialog that tap opened.
        dialog.dismiss();

        activity.findViewById(R.id.text_terms_of_use).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("https://maker.example/terms", shadowOf(TestApp.find(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    /** No offers come from the store here: the plans show no prices, and buying one ends unpaid on the same page. */
    @Test
    public void theProPageShowsNoOffersAndAPurchaseEndsUnpaid() {
        openFromDrawer("Get Pro version");
        assertTrue(TestApp.page(activity) instanceof SurveyPricingFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.plan_card_2).getVisibility());
        // INVISIBLE, not GONE, so the price labels keep their space on the card while they are
        // empty.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.plan_card_4_price).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.plan_card_2_year).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.plan_card_1_lifetime2).getVisibility());

        // A plan is chosen before continue. settle() then lets the failed purchase report back.
        activity.findViewById(R.id.plan_card_2).performClick();
        activity.findViewById(R.id.continue_button).performClick();
        TestApp.settle();
        assertEquals(activity.getString(R.string.purchase_general_error), ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.page(activity) instanceof SurveyPricingFragment);
        // The failed purchase leaves the user on the free tier.
        assertFalse(activity.isProUser());
    }

    // ---- the user's side

    private void openFromDrawer(String title) {
        // Marks the first launch as answered, so start lands on home and not on the survey.
        TestApp.answerFirstLaunch();
        activity = TestApp.start();
        TestApp.tapDrawerItem(activity, title);
    }
}
