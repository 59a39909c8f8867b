/*
 * Runs the pricing step of the onboarding survey: a screen of selectable plan cards, prices read
 * from billing SKU details, a fixed comparison bar chart, collapsible FAQ sections, policy links
 * and an optional sale countdown. refreshPricingUi is the central render step: onCreateView calls
 * it, both billing LiveData observers call it, and the countdown's end calls it. It chooses sale
 * or regular layout, fills prices, and re-clicks a plan card so onPlanClicked restyles the cards
 * and sets the call-to-action text. selectedPlanId, set by onPlanClicked, decides which SKU
 * onPurchaseClicked sends to the billing flow. The close buttons go through continueWithSource and
 * finishOnboarding to leave onboarding. mainActivity comes from onAttach and must be set before
 * onCreateView, which uses it without a null check.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.brarilor.mobile.mindmathtricks.R;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageButton;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.iconics.view.IconicsTextView;

import app.common.AppHelper;
import app.common.BitmapLoader;
import app.common.MenuSection;
import app.common.PreferenceStore;
import app.common.ProSale;
import app.training.Content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosted by MainActivity; onAttach stores it and onDetach clears it, and the render paths that can
 * run late (refreshPricingUi, the countdown's onFinish) check for that cleared state before
 * touching the activity.
 */
public class SurveyPricingFragment extends Fragment {

    private MainActivity mainActivity;
    private IconicsDrawable giftIcon;
    private TextView basicPrice;
    private TextView basicDiscountPrice;
    private TextView annualPrice;
    private TextView annualDiscountPrice;
    private TextView lifetimePrice;
    private TextView lifetimeDiscountPrice;
    private TextView statusText;
    private TextView saveBadge;
    private TextView saleNoteOne;
    private TextView saleNoteTwo;
    private FrameLayout discountNoteLayout;
    private LinearLayout featuresLayout;
    private LinearLayout tableContainer;
    private CardView planCard1;
    private CardView planCard2;
    private CardView planCard3;
    private HorizontalBarChart savingsChart;
    /**
     * Plan cards keyed by the integer parsed from each card's String tag; filled in onCreateView
     * from the direct children of planCardsContainer and used to trigger selection with
     * performClick.
     */
    private Map<Integer, MaterialCardView> planCards;
    private ScrollView scrollView;
    private TextView featureNote;
    private IconicsDrawable checkIcon;
    private CountDownTimer countDownTimer;
    private TextView countdownText;
    private LinearLayout saleInfoLayout;
    private ImageView loadingImage;
    private Button closeButton;
    private MaterialButton continueButton;
    /**
     * Tag of the plan the user or the code last selected; -1 means none yet, which makes
     * refreshPricingUi fall back to ProSale's focused plan.
     */
    private int selectedPlanId = -1;
    private LinearLayout planCardsContainer;
    private LinearLayout bottomActionLayout;
    /**
     * These three values must equal the integer tags of the matching MaterialCardView children,
     * because planCards lookups and the comparisons in onPlanClicked use them as keys.
     */
    private static int PLAN_ID_BASIC = 2;
    private static int PLAN_ID_ANNUAL = 5;
    private static int PLAN_ID_LIFETIME = 6;
    private ImageView bannerImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment framework adds the returned
        // view itself.
        View fragmentView = inflater.inflate(R.layout.fragment_onboarding_pricing, container, false);
        featuresLayout = fragmentView.findViewById(R.id.features_layout);
        bannerImage = fragmentView.findViewById(R.id.image_view_pricing_banner);
        discountNoteLayout = fragmentView.findViewById(R.id.out_offer_layout);
        // This local shadows the featuresLayout field: the field holds features_layout, while this
        // local is features_layout2 and is only toggled against the full table.
        View featuresLayout = fragmentView.findViewById(R.id.features_layout2);
        View featuresTableLayout = fragmentView.findViewById(R.id.features_table);
        // The fullFeaturesTable remote flag shows exactly one of the two feature presentations,
        // the full table or the compact list.
        boolean isFullFeatureTableEnabled = FirebaseRemoteConfig.getInstance().getBoolean("fullFeaturesTable");
        featuresTableLayout.setVisibility(isFullFeatureTableEnabled ? View.VISIBLE : View.GONE);
        featuresLayout.setVisibility(isFullFeatureTableEnabled ? View.GONE : View.VISIBLE);
        tableContainer = fragmentView.findViewById(R.id.table_container);
        planCard1 = fragmentView.findViewById(R.id.plan_card_1);
        planCard2 = fragmentView.findViewById(R.id.plan_card_2);
        planCard3 = fragmentView.findViewById(R.id.plan_card_3);
        scrollView = fragmentView.findViewById(R.id.scroll_view);
        savingsChart = fragmentView.findViewById(R.id.bar_chart_savings);
        // setupChart needs savingsChart assigned first. Its click listener reads scrollView and
        // featureNote only when tapped, so assigning them further down is enough.
        setupChart();
        saleNoteOne = fragmentView.findViewById(R.id.sale_note_one);
        saleNoteTwo = fragmentView.findViewById(R.id.sale_note_two);
        statusText = fragmentView.findViewById(R.id.text_pricing_status);
        saveBadge = fragmentView.findViewById(R.id.text_save_badge);
        TextView cancelText = fragmentView.findViewById(R.id.button_cancel_text);
        // Joins the two cancel strings, each ending in a period, into one line such as "A. B.".
        cancelText.setText(getString(R.string.cancel_text)+ ". " + getString(R.string.cancel_text2) + ".");
        bottomActionLayout = fragmentView.findViewById(R.id.bottom_actions);

        TextView privacyPolicy = fragmentView.findViewById(R.id.button_privacy_policy);
        TextView termsButton = fragmentView.findViewById(R.id.button_terms);
        // Read here but applied to the FAQ block further down, once layoutFAQ is looked up.
        boolean isPurchaseFAQHidden = FirebaseRemoteConfig.getInstance().getBoolean("hidePurchaseFAQ");
        LinearLayout toBeOrNotToBePremiumHeader = fragmentView.findViewById(R.id.layout_faq_title);
        TextView toBeOrNotToBePremiumText = fragmentView.findViewById(R.id.layout_faq_text);
        // Ripple backgrounds only appear when links open inside the app, the same condition that
        // makes the policy and terms texts clickable views instead of plain anchors.
        if (AppHelper.openLinksInApp) {
            toBeOrNotToBePremiumText.setBackgroundResource(R.drawable.drawable_ripple);
            toBeOrNotToBePremiumHeader.setBackgroundResource(R.drawable.drawable_ripple);
        }
        // Starts from privacyPolicy's paint flags and adds underline, so the FAQ text gets
        // whatever flags that view had plus the underline.
        toBeOrNotToBePremiumText.setPaintFlags(privacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        toBeOrNotToBePremiumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.openFaq(mainActivity);
            }
        });
        IconicsTextView toBeOrNotToBePremiumToggle = fragmentView.findViewById(R.id.layout_faq_text_toggle);
        // Each FAQ header toggles its answer between VISIBLE and GONE and swaps the toggle's icon
        // code between a plus and a close icon; the second FAQ section below follows the same
        // pattern.
        toBeOrNotToBePremiumHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toBeOrNotToBePremiumText.getVisibility() == View.VISIBLE) {
                    toBeOrNotToBePremiumText.setVisibility(View.GONE);
                    toBeOrNotToBePremiumToggle.setText("{cmd-plus-circle-outline}");
                } else {
                    toBeOrNotToBePremiumText.setVisibility(View.VISIBLE);
                    toBeOrNotToBePremiumToggle.setText("{cmd-close-circle-outline}");
                }
            }
        });

        LinearLayout adsIsItWorthyHeader = fragmentView.findViewById(R.id.layout_ads_text);
        TextView adsIsItWorthyText = fragmentView.findViewById(R.id.layout_ads_text_not);
        IconicsTextView adsIsItWorthyToggle = fragmentView.findViewById(R.id.layout_ads_text_toggle);
        adsIsItWorthyHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adsIsItWorthyText.getVisibility() == View.VISIBLE) {
                    adsIsItWorthyText.setVisibility(View.GONE);
                    adsIsItWorthyToggle.setText("{cmd-plus-circle-outline}");
                } else {
                    adsIsItWorthyText.setVisibility(View.VISIBLE);
                    adsIsItWorthyToggle.setText("{cmd-close-circle-outline}");
                }
            }
        });
        LinearLayout layoutFAQ = fragmentView.findViewById(R.id.layout_faq);
        layoutFAQ.setVisibility(isPurchaseFAQHidden ? View.GONE : View.VISIBLE);

        featureNote = fragmentView.findViewById(R.id.text_feature_notes);
        ImageView annualRibbon = fragmentView.findViewById(R.id.imageview_ribbon_annual);
        // Each ribbon bitmap is decoded from resources and passed through BitmapLoader.toCircle
        // before display.
        annualRibbon.setImageBitmap(BitmapLoader.toCircle(BitmapFactory.decodeResource(getResources(), R.drawable.ribbon_annual)));
        ImageView monthRibbon = fragmentView.findViewById(R.id.imageview_ribbon_month);
        monthRibbon.setImageBitmap(BitmapLoader.toCircle(BitmapFactory.decodeResource(getResources(), R.drawable.ribbon_month)));
        ImageView lifetimeRibbon = fragmentView.findViewById(R.id.imageview_ribbon_lifetime);
        lifetimeRibbon.setImageBitmap(BitmapLoader.toCircle(BitmapFactory.decodeResource(getResources(), R.drawable.ribbon_lifetime)));
        ImageView familyRibbon = fragmentView.findViewById(R.id.imageview_ribbon_family);
        familyRibbon.setImageBitmap(BitmapLoader.toCircle(BitmapFactory.decodeResource(getResources(), R.drawable.ribbon_family)));
        // The code below reads indexes 0 to 5, so a non-null result must hold at least six
        // entries; a null result leaves the six feature texts at their layout defaults.
        List<Content> contentList = mainActivity.getDatabase().getContentsByIds(new int[]{7, 8, 9, 83, 84, 88});
        TextView contentText = fragmentView.findViewById(R.id.feature_content_text);
        TextView contentText2 = fragmentView.findViewById(R.id.feature_content_text2);
        TextView contentText3 = fragmentView.findViewById(R.id.feature_content_text3);
        TextView contentText4 = fragmentView.findViewById(R.id.feature_content_text4);
        TextView contentText5 = fragmentView.findViewById(R.id.feature_content_text5);
        TextView contentText6 = fragmentView.findViewById(R.id.feature_content_text6);
        if (contentList != null) {
            // Produces the feature_content_1 heading followed by two content names, each on its
            // own line with a two-space indent.
            contentText.setText(new SpannableStringBuilder(String.format("%s\n  %s\n  %s", getString(R.string.feature_content_1), contentList.get(0).getName(), contentList.get(1).getName())));
            contentText2.setText(contentList.get(3).getName());
            contentText3.setText(contentList.get(5).getName());
            contentText4.setText(contentList.get(5).getName());
            contentText5.setText(String.format("%s\n  %s\n  %s\n  %s", getString(R.string.feature_enjoy), contentList.get(2).getName(), contentList.get(4).getName(), getString(R.string.feature_no_ads)));
            // Same items as contentText5 but one per line without the indent.
            contentText6.setText(String.format("%s\n%s\n%s\n%s", getString(R.string.feature_enjoy), contentList.get(2).getName(), contentList.get(4).getName(), getString(R.string.feature_no_ads)));
        }

        TextView handsFreeDescText = fragmentView.findViewById(R.id.feature_hands_free_description);
        TextView handsFreeDescText2 = fragmentView.findViewById(R.id.feature_hands_free_description2);
        // Newlines in the description string are replaced with spaces so both copies render as one
        // flowing line.
        handsFreeDescText.setText(getString(R.string.feature_hands_free_description).replace("\n"," "));
        handsFreeDescText2.setText(getString(R.string.feature_hands_free_description).replace("\n"," "));
        LinearLayout handsFreeLayout = fragmentView.findViewById(R.id.layout_hand_free_icon);
        IconicsImageView handsFreeImage = fragmentView.findViewById(R.id.imageview_hands_free);
        IconicsDrawable handFreeCheckIcon = new IconicsDrawable(getContext(), CommunityMaterial.Icon.cmd_check_circle_outline);
        handFreeCheckIcon.color(getResources().getColor(R.color.theme_secondary));
        IconicsDrawable handFreeProIcon = new IconicsDrawable(getContext(), CommunityMaterial.Icon2.cmd_lock_outline);
        handFreeProIcon.color(getResources().getColor(R.color.colorAccent));
        // With handsFreeModeOnlyInPro on, the hands-free row is shown with a lock icon; otherwise
        // the check icon is set but the row is hidden.
        boolean isHandsFreeInProEnabled = FirebaseRemoteConfig.getInstance().getBoolean("handsFreeModeOnlyInPro");
        if (isHandsFreeInProEnabled) {
            handsFreeImage.setIcon(handFreeProIcon);
            handsFreeLayout.setVisibility(View.VISIBLE);
        } else {
            handsFreeImage.setIcon(handFreeCheckIcon);
            handsFreeLayout.setVisibility(View.GONE);
        }

        // Privacy policy
        if (AppHelper.openLinksInApp) {
            // In-app mode renders the HTML policy label and opens a PolicyDialog on tap; otherwise
            // the label is wrapped in an anchor and LinkMovementMethod makes that anchor
            // clickable.
            privacyPolicy.setText(Html.fromHtml(getString(R.string.policy_text)));
            privacyPolicy.setBackgroundResource(R.drawable.drawable_ripple);
            privacyPolicy.setPaintFlags(privacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            privacyPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PolicyDialog dialog = new PolicyDialog(mainActivity);
                    if (AppHelper.useAlternativePolicyUrl) {
                        dialog.setUrl("https://vendor.example/privacy_policy");
                    } else {
                        dialog.setUrl("https://vendor.example/privacy_policy");
                    }
                    dialog.show();
                }
            });
        } else {
            privacyPolicy.setText(Html.fromHtml("<a href='" + "https://vendor.example/privacy_policy" + "'>" + getString(R.string.policy_text) + "</a>"));
            privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Terms of use
        if (AppHelper.openLinksInApp) {
            termsButton.setText(getString(R.string.terms_of_use));
            termsButton.setBackgroundResource(R.drawable.drawable_ripple);
            termsButton.setPaintFlags(termsButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            termsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PolicyDialog dialog = new PolicyDialog(mainActivity);
                    dialog.setUrl("https://vendor.example/terms");
                    dialog.show();
                }
            });
        } else {
            // Same split as the privacy policy: in-app mode uses a PolicyDialog, otherwise an HTML
            // anchor made clickable by LinkMovementMethod.
            termsButton.setText(Html.fromHtml("<a href='" + "https://vendor.example/terms" + "'>" + getString(R.string.terms_of_use) + "</a>"));
            termsButton.setMovementMethod(LinkMovementMethod.getInstance());
        }

        countdownText = fragmentView.findViewById(R.id.text_sale_countdown);
        countdownText.setTypeface(null, Typeface.BOLD);
        saleInfoLayout = fragmentView.findViewById(R.id.layout_sale_info);
        checkIcon = new IconicsDrawable(getContext(), CommunityMaterial.Icon2.cmd_marker_check);
        checkIcon.color(getResources().getColor(R.color.icon_color));
        giftIcon = new IconicsDrawable(getContext(), CommunityMaterial.Icon.cmd_gift);
        giftIcon.color(getResources().getColor(R.color.icon_color));
        // Both times are in epoch milliseconds; their difference becomes the countdown length if a
        // sale is active further down.
        long systemTime = System.currentTimeMillis();
        long endTime = PreferenceStore.getLong(getContext(), "end_of_sale");
        loadingImage = fragmentView.findViewById(R.id.loading_item);
        planCardsContainer = fragmentView.findViewById(R.id.plan_cards_container);
        planCards = new HashMap<>(3);
        // Free days count as enabled from the general remote flag, or from a second flag that
        // applies only when AppHelper.isTclDevice() is true. The lambda below captures this value
        // once, so card clicks keep it for the life of this view.
        boolean isFreeDaysEnabled = FirebaseRemoteConfig.getInstance().getBoolean("enableFreeDaysFree") || (AppHelper.isTclDevice() && FirebaseRemoteConfig.getInstance().getBoolean("tclEnableFreeDaysFree"));
        View.OnClickListener planCardClickListener = view -> onPlanClicked(isFreeDaysEnabled, view);
        for (int i = 0; i < planCardsContainer.getChildCount(); i++) {
            if (planCardsContainer.getChildAt(i) instanceof MaterialCardView) {
                // Every MaterialCardView child must carry a String tag holding an integer, or the
                // cast or the parse throws. If two cards share a tag, the later child replaces the
                // earlier one in the map.
                planCards.put(Integer.parseInt((String) planCardsContainer.getChildAt(i).getTag()), (MaterialCardView) planCardsContainer.getChildAt(i));
                planCardsContainer.getChildAt(i).setOnClickListener(planCardClickListener);
            }
        }
        continueButton = fragmentView.findViewById(R.id.continue_button);
        // Must follow the continueButton lookup. It sets the remote-configured label before any
        // plan click can replace it.
        updateCtaText();
        closeButton = fragmentView.findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two close controls differ only in the source label sent to
                // continueWithSource, which ends up in the logged event name.
                continueWithSource("Continue With Basic", mainActivity.isBillingAvailable());
            }
        });
        IconicsImageButton backButton = fragmentView.findViewById(R.id.imagebutton_close);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueWithSource("Close Button", mainActivity.isBillingAvailable());
            }
        });
        // Price views use layout ids of other card numbers: basic reads plan_card_4 ids, annual
        // reads plan_card_2 and plan_card_3, lifetime reads plan_card_1.
        basicDiscountPrice = fragmentView.findViewById(R.id.plan_card_4_price_discount);
        basicPrice = fragmentView.findViewById(R.id.plan_card_4_price);
        annualDiscountPrice = fragmentView.findViewById(R.id.plan_card_3_year);
        annualPrice = fragmentView.findViewById(R.id.plan_card_2_year);
        lifetimeDiscountPrice = fragmentView.findViewById(R.id.plan_card_1_lifetime);
        lifetimePrice = fragmentView.findViewById(R.id.plan_card_1_lifetime2);
        View.OnClickListener purchaseClickListener = view -> onPurchaseClicked(view);
        continueButton.setOnClickListener(purchaseClickListener);
        int colorStart = getResources().getColor(R.color.button_pulse_start);
        int colorEnd = getResources().getColor(R.color.button_pulse_end);
        // Pulses the button between two colors. The listener writes the interpolated ARGB int as
        // the background on every frame.
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorStart, colorEnd);
        colorAnimator.setDuration(800);
        colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
        colorAnimator.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimator.setInterpolator(new FastOutSlowInInterpolator());
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                continueButton.setBackgroundColor((int) animation.getAnimatedValue());
            }
        });
        // With one value per property, the scale runs from the button's current scale to 1.02.
        // Same duration, repeat mode and interpolator as the color pulse, so the two stay in step.
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(continueButton, PropertyValuesHolder.ofFloat("scaleX", 1.02f), PropertyValuesHolder.ofFloat("scaleY", 1.02f));
        scaleAnimator.setDuration(800);
        scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        scaleAnimator.setInterpolator(new FastOutSlowInInterpolator());
        scaleAnimator.start();
        colorAnimator.start();
        mainActivity.trackScreen("Pricing");
        // First render, before the observers below are registered. A sale countdown starts only
        // when ProSale reports a sale active at creation time.
        refreshPricingUi(true);
        if (ProSale.isSaleActive(getContext())) {
            startCountdown(endTime - systemTime);
        }
        // Observers are bound to the view lifecycle, so they stop with this view. If either
        // LiveData already holds a value, it is delivered once the view reaches STARTED, which
        // triggers another full refresh.
        mainActivity.getBillingManager().purchaseState.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                refreshPricingUi(true);
            }
        });
        mainActivity.getBillingManager().skuDetailsState.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                refreshPricingUi(true);
            }
        });
        focusContinueButton();
        mainActivity.logEvent("Survey - Pricing - Open");
        return fragmentView;
    }

    private void updateCtaText() {
        // The remote long is cast to int. Values other than 0, 1 or 2 leave the button text
        // unchanged, so the layout default or a label set earlier, such as the free-trial text,
        // stays.
        int ctaType = (int) FirebaseRemoteConfig.getInstance().getLong("cta");
        switch (ctaType) {
            case 0:
                continueButton.setText(getString(R.string.pricing_cta_select_plan));
                break;
            case 1:
                continueButton.setText(getString(R.string.pricing_cta_purchase));
                break;
            case 2:
                continueButton.setText(getString(R.string.pricing_cta_start));
                break;
        }
    }

    private void updateStatusText() {
        // The order of checks sets precedence among the survey goal flags: index 1, then 0, then 3,
        // then 2. The list must hold at least four entries. If none of these flags is set, the
        // status text is left unchanged.
        List<Boolean> isUserSubscribed = PreferenceStore.getGoalsConfiguration(mainActivity);
        if (isUserSubscribed.get(1)) {
            statusText.setText(getString(R.string.pricing_no_ads_status_label));
        } else if (isUserSubscribed.get(0)) {
            statusText.setText(getString(R.string.pricing_pro_status_label));
        } else if (isUserSubscribed.get(3)) {
            statusText.setText(getString(R.string.pricing_no_ads_status_label));
        } else if (isUserSubscribed.get(2)) {
            statusText.setText(getString(R.string.pricing_quick_start_status_label));
        }
    }

    private void setupChart() {
        // background color
        savingsChart.setDrawGridBackground(false);
        // Has no visible effect while grid background drawing is off just above.
        savingsChart.setGridBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // disable scrolling
        savingsChart.setTouchEnabled(true);
        savingsChart.setDragEnabled(false);
        savingsChart.setScaleEnabled(false);
        savingsChart.setDoubleTapToZoomEnabled(false);
        savingsChart.setFitBars(true);
        savingsChart.setHighlightFullBarEnabled(false);
        savingsChart.setDrawBarShadow(false);
        savingsChart.setDrawValueAboveBar(true);
        savingsChart.setDescription(null);
        // Bars grow along both axes over 2000 ms each, starting from when data is set and drawn.
        savingsChart.animateXY(2000, 2000);
        savingsChart.setMinOffset(0f);
        savingsChart.setExtraBottomOffset(10f);
        // featureNote.getTop() is read at tap time, so the scroll target follows any layout change
        // made after setup.
        savingsChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollTo(0, featureNote.getTop());
            }
        });
        Legend l = savingsChart.getLegend();
        l.setForm(Legend.LegendForm.SQUARE);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setTextSize(12);
        l.setXEntrySpace(20);
        l.setDrawInside(true);
        l.setTextColor(ContextCompat.getColor(getContext(), R.color.FontColor));
        XAxis xAxis = savingsChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        // Bars sit at x = 0, 1 and 2. Granularity 1 with a maximum of 2.9 gives three category
        // rows. Labels are drawn transparent, so only the legend names the plans.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(3);
        xAxis.setAxisMaximum(2.9f);
        xAxis.setTextSize(.1f);
        xAxis.setEnabled(true);
        xAxis.setTextColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        YAxis leftAxis = savingsChart.getAxisLeft();
        leftAxis.setEnabled(false);
        YAxis rightAxis = savingsChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setGranularity(.2f);
        rightAxis.setSpaceBottom(0);
        // A maximum of 3.7 leaves room above the tallest bar, the lifetime value 3.5.
        rightAxis.setAxisMaximum(3.7f);
        rightAxis.setGranularityEnabled(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setEnabled(true);
        rightAxis.setTextSize(12);
        rightAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.FontColor));
        rightAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                // Keeps three characters of the float's text: 2.5f gives "2.5x" and 1.0f gives
                // "1.0x". This relies on axis values staying below 10, which the 3.7 maximum
                // ensures; at 10.0 it would yield "10.x".
                return Float.toString(v).substring(0, 3) + "x";
            }
        });

        List<BarEntry> annualEntries = new ArrayList<>(1);
        // Each data set holds one bar: annual at x = 2 with value 1, monthly at x = 1 with 2.5,
        // lifetime at x = 0 with 3.5.
        annualEntries.add(new BarEntry(2, 1));
        BarDataSet annualDataSet = new BarDataSet(annualEntries, getString(R.string.annual));
        List<Integer> colorsAnnual = new ArrayList<>(2);
        colorsAnnual.add(ContextCompat.getColor(getContext(), R.color.colorLightGreen));
        annualDataSet.setValueTextColor(ContextCompat.getColor(getContext(), R.color.FontColor));
        // The annual bar takes its color from setColor here, while the monthly and lifetime sets
        // take theirs from their color lists.
        annualDataSet.setColor(ContextCompat.getColor(getContext(), R.color.orange));
        annualDataSet.setValueTextSize(12);
        List<BarEntry> basicEntries = new ArrayList<>(1);
        basicEntries.add(new BarEntry(1, (float) 2.5));
        BarDataSet basicDataSet = new BarDataSet(basicEntries, getString(R.string.monthly));
        List<Integer> colorMonths = new ArrayList<>(2);
        colorMonths.add(ContextCompat.getColor(getContext(), R.color.theme_orange));
        basicDataSet.setValueTextColor(ContextCompat.getColor(getContext(), R.color.FontColor));
        basicDataSet.setColors(colorMonths);
        basicDataSet.setValueTextSize(12);
        List<BarEntry> lifetimeEntries = new ArrayList<>(1);
        lifetimeEntries.add(new BarEntry(0, (float) 3.5));
        BarDataSet lifetimeDataSet = new BarDataSet(lifetimeEntries, getString(R.string.lifetime));

        List<Integer> colorsLifetime = new ArrayList<>(2);
        colorsLifetime.add(ContextCompat.getColor(getContext(), R.color.theme_red));
        lifetimeDataSet.setValueTextColor(ContextCompat.getColor(getContext(), R.color.FontColor));
        lifetimeDataSet.setColors(colorsLifetime);
        lifetimeDataSet.setValueTextSize(12);
        // Three separate data sets, each labeled from a string resource, so the legend shows one
        // entry per plan.
        BarData barData = new BarData(annualDataSet, basicDataSet, lifetimeDataSet);
        savingsChart.setData(barData);
    }


    private void startCountdown(long millis) {
        // Cancelling any earlier timer keeps a single timer writing to countdownText.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 1000 ms. If millis is zero or negative, CountDownTimer.start calls onFinish
        // right away, which ends the sale mode at once.
        countDownTimer = new CountDownTimer(millis, 1000) {
            public void onTick(long millisUntilFinished) {
                // Example: 3,725,000 ms left gives 3725 s, so 1 hour, (3725 % 3600) / 60 = 2
                // minutes and 5 s, shown as "01 : 02 : 05". Hours are not wrapped into days, so
                // 90,000 s shows 25 hours.
                long seconds = (millisUntilFinished / 1000);
                long hours = seconds / 3600;
                long minutes = (seconds % 3600) / 60;
                countdownText.setText(String.format("%02d : %02d : %02d", hours, minutes, seconds % 60));
            }

            public void onFinish() {
                // The timer can outlive the fragment's attachment. Without a context, ProSale
                // cannot be cleared and planCards cannot be used safely, so the callback stops
                // here.
                if (getContext() == null) {
                    return;
                }
                // The sale is cleared before refreshing, so refreshPricingUi(false) takes the
                // regular-price branch. Focused plan 1 then reselects lifetime and 0 reselects
                // annual; any other value clicks nothing here.
                ProSale.clearSaleMode(getContext());
                refreshPricingUi(false);
                if (1 == ProSale.getFocusedPlan(getContext())) {
                    planCards.get(PLAN_ID_LIFETIME).performClick();
                } else if (ProSale.getFocusedPlan(getContext()) == 0) {
                    planCards.get(PLAN_ID_ANNUAL).performClick();
                }
            }

        }.start();
    }

    private void continueWithSource(String source, boolean isAdsEnabled) {
        // Marks the onboarding page as seen before any navigation, on every path.
        PreferenceStore.putBoolean(getContext(), "onboardingPageShown", true);
        if (mainActivity.isProVersion()) {
            finishOnboarding(source, isAdsEnabled);
        } else if (FirebaseRemoteConfig.getInstance().getBoolean("showDiscountAfterProPageClose")) {
            if (!(ProSale.isSaleRunning(getContext()) ||
                    PreferenceStore.getBoolean(getContext(), "isScheduledProVersionNotification", false))) {
                mainActivity.scheduleDiscountNotification();
                finishOnboarding(source, isAdsEnabled);
            } else {
                finishOnboarding(source + " - Instant Discount", isAdsEnabled);
            }
        } else {
            // Without the remote flag, a notification is scheduled whenever no sale is running,
            // even if one was scheduled earlier.
            if (!ProSale.isSaleRunning(getContext())) {
                mainActivity.scheduleDiscountNotification();
            }
            finishOnboarding(source, isAdsEnabled);
        }
    }

    private void finishOnboarding(String source, boolean isAdsEnabled) {
        // An age of -1 means no age stored yet. The user goes to the age section unless
        // AppHelper.skipAgeSelection is set; only the default-page path unlocks the drawer and
        // rebuilds the options menu.
        if (PreferenceStore.getUserAge(getContext()) == -1 && (!AppHelper.skipAgeSelection)) {
            mainActivity.navigateTo(MenuSection.AGE.getId());
        } else {
            mainActivity.navigateTo(MainActivity.DEFAULT_PAGE.getId());
            mainActivity.setDrawerLocked(false);
            mainActivity.supportInvalidateOptionsMenu();
        }
        // The event is logged on both paths, with the source appended to a fixed prefix.
        mainActivity.logEvent("FirstLaunch - Pricing - " + source);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after the views restore their saved state, so a restored scroll position is
        // replaced by a smooth scroll to the top.
        scrollToTop();
    }

    public void scrollToTop() {
        // Null until onCreateView runs, so calls made before the view exists do nothing.
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    public void focusContinueButton() {
        if (continueButton != null) {
            continueButton.requestFocus();
        }
    }

    private void onPlanClicked(boolean freeDaysEnabled, View view) {
        // The tag must parse as an integer, the same rule the planCards map relies on. The loop
        // then restyles every card, highlighting only the one whose tag matches.
        selectedPlanId = Integer.parseInt((String) view.getTag());
        for (MaterialCardView value : planCards.values()) {
            if (selectedPlanId == Integer.parseInt((String) value.getTag())) {
                value.setStrokeColor(getResources().getColor(R.color.plan_selected_stroke));
                value.setCardBackgroundColor(getResources().getColor(R.color.theme_prosale_background));
                value.invalidate();
            } else {
                value.setStrokeColor(getResources().getColor(R.color.lightGrey));
                value.setCardBackgroundColor(getResources().getColor(R.color.theme_card_background));
                value.invalidate();
            }
        }
        // Annual and basic show the bottom actions. Any other tag, such as lifetime, hides them
        // with INVISIBLE, which keeps their space.
        if ((selectedPlanId == PLAN_ID_ANNUAL) || (selectedPlanId == PLAN_ID_BASIC)) {
            bottomActionLayout.setVisibility(View.VISIBLE);
            // Reached only when free days were enabled at view creation and no sale is active. For
            // annual, freeDaysFreeTrialCTAEnabled chooses the free-trial label; otherwise the
            // remote label is restored. Outside this branch, the annual and basic CTA text is left
            // as it was.
            if (freeDaysEnabled && !ProSale.isSaleActive(getContext())) {
                if (selectedPlanId == PLAN_ID_ANNUAL) {
                    saveBadge.setVisibility(View.GONE);
                    boolean isFreeTrialCTAEnabled = FirebaseRemoteConfig.getInstance().getBoolean("freeDaysFreeTrialCTAEnabled");
                    if (isFreeTrialCTAEnabled) {
                        continueButton.setText(getString(R.string.purchase_cta_free_days_free_trial));
                    } else {
                        updateCtaText();
                    }
                } else {
                    saveBadge.setVisibility(View.GONE);
                    updateCtaText();
                }
            }
        } else {
            bottomActionLayout.setVisibility(View.INVISIBLE);
            updateCtaText();
        }
    }

    private void onPurchaseClicked(View view) {
        // A pro user goes straight to the exit path, and the billing flow is not launched.
        if (mainActivity.isProVersion()) {
            continueWithSource("Pro", false);
        } else {
            // Billing is attempted if either billing is enabled with Play Services available, or
            // the activity reports billing available; otherwise the user leaves through the
            // "Payment Disabled" source.
            boolean isFreeDaysEnabled = AppHelper.billingEnabled && !mainActivity.isProVersion() && AppHelper.isPlayServicesAvailable(getContext());
            boolean isAdsEnabled = mainActivity.isBillingAvailable();
            if (isFreeDaysEnabled || isAdsEnabled) {
                // Uses the SKU that ProSale maps to the current selectedPlanId with the false
                // flag, the one shown in the sale-colored price views during a sale.
                String subscriptionId = ProSale.getSku(selectedPlanId, getContext(), false);
                SkuDetails skuDetails = mainActivity.getBillingManager().skuDetails.get(subscriptionId);
                // Without cached details, the SKU list is queried again and an error toast is
                // shown. The user must tap again once the details have arrived.
                if (skuDetails == null) {
                    mainActivity.getBillingManager().querySkuDetails();
                    Toast.makeText(getContext(), getResources().getString(R.string.purchase_general_error), Toast.LENGTH_LONG).show();
                    return;
                }
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                BillingResult billingResult = mainActivity.getBillingManager().launchBillingFlow(getActivity(), flowParams);
                // Only a non-OK launch result is reported. The debug message is added to the toast
                // when it is not empty.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    if (!billingResult.getDebugMessage().isEmpty()) {
                        Toast.makeText(getContext(), getResources().getString(R.string.purchase_general_error) + ": " + billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.purchase_general_error), Toast.LENGTH_LONG).show();
                    }
                }
                // Stored after every launch attempt, whatever the response code.
                PreferenceStore.putString(getContext(), "purchaseSource", "Survey");
            } else {
                continueWithSource("Payment Disabled", isAdsEnabled);
            }
        }
    }

    public void refreshPricingUi(boolean isFirstLaunch) {
        // Returns early before attach or before onCreateView has bound the views, since everything
        // below uses both the activity and the views.
        if (mainActivity == null || basicDiscountPrice == null) {
            return;
        }
        // A sale is displayed only for non-pro users, even when ProSale reports it active.
        final boolean isSaleEnabled = ProSale.isSaleActive(getContext()) && !mainActivity.isProVersion();
        loadingImage.setVisibility(View.GONE);
        planCardsContainer.setVisibility(View.VISIBLE);
        // The drawer is updated on every refresh, so a purchase reported through the LiveData
        // observers also updates the drawer items.
        mainActivity.updateDrawerItems(mainActivity.isProVersion());
        // Prices are shown only once details for every SKU in ProSale.allProductIds have arrived. Until the
        // counts match, all six price views stay INVISIBLE, so they keep their space and the cards
        // do not jump when prices load.
        if (mainActivity.getBillingManager().skuDetails.size() != ProSale.allProductIds.size()) {
            basicDiscountPrice.setVisibility(View.INVISIBLE);
            basicPrice.setVisibility(View.INVISIBLE);
            annualDiscountPrice.setVisibility(View.INVISIBLE);
            annualPrice.setVisibility(View.INVISIBLE);
            lifetimeDiscountPrice.setVisibility(View.INVISIBLE);
            lifetimePrice.setVisibility(View.INVISIBLE);
        } else {
            basicDiscountPrice.setVisibility(View.VISIBLE);
            basicPrice.setVisibility(View.VISIBLE);
            annualDiscountPrice.setVisibility(View.VISIBLE);
            annualPrice.setVisibility(View.VISIBLE);
            lifetimeDiscountPrice.setVisibility(View.VISIBLE);
            lifetimePrice.setVisibility(View.VISIBLE);
        }

        // Hidden by default on each refresh. Only the sale branch shows it again, and only when
        // billing is possible.
        saleInfoLayout.setVisibility(View.GONE);
        // Same billing check as onPurchaseClicked. Together with isAdEnabled it decides whether
        // purchase UI or the pro/loading state is shown at the end.
        final boolean isFreeDaysEnabled = AppHelper.billingEnabled && (!mainActivity.isProVersion()) && AppHelper.isPlayServicesAvailable(getContext());
        boolean isAdEnabled = mainActivity.isBillingAvailable();
        boolean disableMonthlySubscription = FirebaseRemoteConfig.getInstance().getBoolean("disableOneMonthDiscount");
        if (isSaleEnabled) {
            savingsChart.setVisibility(View.GONE);
            // setup sale display
            int displayMode = (int) FirebaseRemoteConfig.getInstance().getLong("discountModeFocusOn");
            // Value 65 hides the first card and selects the focused plan. Values equal to
            // PLAN_ID_LIFETIME (6) or PLAN_ID_ANNUAL (5) hide two cards and select that plan.
            // Other values keep all cards and click none here. Cards hidden here stay hidden until
            // a non-sale refresh sets them VISIBLE again.
            if (displayMode == 65) {
                planCard1.setVisibility(View.GONE);
                if (1 == ProSale.getFocusedPlan(getContext())) {
                    planCards.get(PLAN_ID_LIFETIME).performClick();
                } else if (ProSale.getFocusedPlan(getContext()) == 0) {
                    planCards.get(PLAN_ID_ANNUAL).performClick();
                }
            } else if (displayMode == 6) {
                planCard1.setVisibility(View.GONE);
                planCard2.setVisibility(View.GONE);
                planCards.get(PLAN_ID_LIFETIME).performClick();
            } else if (displayMode == 5) {
                planCard1.setVisibility(View.GONE);
                planCard3.setVisibility(View.GONE);
                planCards.get(PLAN_ID_ANNUAL).performClick();
            }
            // Sale colors: plain price views take the sale color; the discount views use the
            // regular font color.
            basicPrice.setTextColor(getResources().getColor(R.color.colorPriceSale));
            annualPrice.setTextColor(getResources().getColor(R.color.colorPriceSale));
            lifetimePrice.setTextColor(getResources().getColor(R.color.colorPriceSale));
            basicDiscountPrice.setTextColor(getResources().getColor(R.color.FontColor));
            basicDiscountPrice.setTextColor(getResources().getColor(R.color.FontColor));
            basicDiscountPrice.setTextColor(getResources().getColor(R.color.FontColor));
            // In sale mode, the SKU fetched with the true flag fills the discount views, which are
            // struck through below. The SKU fetched with false fills the sale-colored price views.
            // Missing details leave a view's previous text.
            if (mainActivity.getBillingManager().skuDetails.get(ProSale.getSku(PLAN_ID_BASIC, getContext(), true)) != null) {
                basicDiscountPrice.setText(mainActivity.getBillingManager().skuDetails.get(ProSale.getSku(PLAN_ID_BASIC, getContext(), true)).getPrice());
            }
            if (mainActivity.getBillingManager().skuDetails.get(ProSale.getSku(PLAN_ID_BASIC, getContext(), false)) != null) {
                basicPrice.setText(mainActivity.getBillingManager().skuDetails.get(ProSale.getSku(PLAN_ID_BASIC, getContext(), false)).getPrice());
            }
            if (mainActivity.getBillingManager().skuDetails.get(ProSale.getSku(PLAN_ID_ANNUAL, getContext(), true)) != null) {
                annualDiscountPrice.setText(mainActivity.getBillingManager().skuDetails.get(ProSale.getSku(PLAN_ID_ANNUAL, getContext(), true)).getPrice());
            }
            if (mainActivity.getBillingManager().skuDetails.get(ProSale.getSku(PLAN_ID_ANNUAL, getContext(), false)) != null) {
                annualPrice.setText(mainActivity.getBillingManager().skuDetails.get(ProSale.getSku(PLAN_ID_ANNUAL, getContext(), false)).getPrice());
            }
            if (mainActivity.getBillingManager().skuDetails.get(ProSale.getSku(PLAN_ID_LIFETIME, getContext(), true)) != null) {
                lifetimeDiscountPrice.setText(mainActivity.getBillingManager().skuDetails.get(ProSale.getSku(PLAN_ID_LIFETIME, getContext(), true)).getPrice());
            }
            if (mainActivity.getBillingManager().skuDetails.get(ProSale.getSku(PLAN_ID_LIFETIME, getContext(), false)) != null) {
                lifetimePrice.setText(mainActivity.getBillingManager().skuDetails.get(ProSale.getSku(PLAN_ID_LIFETIME, getContext(), false)).getPrice());
            }

            discountNoteLayout.setVisibility(View.GONE);
            featureNote.setVisibility(View.GONE);

            // With disableOneMonthDiscount set, the basic sale price is hidden and the basic
            // regular price is not struck through. Strike-through is OR'd in, so repeated
            // refreshes do not change it further.
            if (disableMonthlySubscription) {
                basicPrice.setVisibility(View.GONE);
            } else {
                basicDiscountPrice.setPaintFlags(basicDiscountPrice.getPaintFlags() |
                        Paint.STRIKE_THRU_TEXT_FLAG);
            }
            annualDiscountPrice.setPaintFlags(annualDiscountPrice.getPaintFlags() |
                    Paint.STRIKE_THRU_TEXT_FLAG);
            lifetimeDiscountPrice.setPaintFlags(lifetimeDiscountPrice.getPaintFlags() |
                    Paint.STRIKE_THRU_TEXT_FLAG);
            annualDiscountPrice.setTextColor(getResources().getColor(R.color.FontColor));

            // The sale label from ProSale becomes the status text only when a purchase is
            // possible. Otherwise the status keeps its previous text.
            if (isFreeDaysEnabled || isAdEnabled) {
                // Show sale details
                saleInfoLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                saleNoteOne.setVisibility(View.VISIBLE);
                saleNoteTwo.setVisibility(View.VISIBLE);
                String saleText = ProSale.getDiscountLabel(mainActivity);
                statusText.setText(saleText);
                saleNoteOne.setVisibility(View.GONE);
                saleNoteTwo.setVisibility(View.GONE);
            }
            annualPrice.setTextColor(getResources().getColor(R.color.colorPriceSale));
            saveBadge.setVisibility(View.GONE);
        } else {
            // Regular mode: all three cards and the chart return. The discount views are first set
            // GONE, overriding the VISIBLE set above when all SKU details had arrived.
            statusText.setTextColor(getResources().getColor(R.color.theme_orange));
            savingsChart.setVisibility(View.VISIBLE);
            planCard1.setVisibility(View.VISIBLE);
            planCard2.setVisibility(View.VISIBLE);
            planCard3.setVisibility(View.VISIBLE);
            basicDiscountPrice.setVisibility(View.GONE);
            annualDiscountPrice.setVisibility(View.GONE);
            lifetimeDiscountPrice.setVisibility(View.GONE);
            basicPrice.setTextColor(getResources().getColor(R.color.FontColor));
            // Outside a sale, the SKU fetched with the true flag supplies the main price of each
            // plan.
            if (mainActivity.getBillingManager().skuDetails.get(ProSale.getSku(PLAN_ID_BASIC, getContext(), true)) != null) {
                basicPrice.setText(mainActivity.getBillingManager().skuDetails.get(ProSale.getSku(PLAN_ID_BASIC, getContext(), true)).getPrice());
            }
            annualPrice.setTextColor(getResources().getColor(R.color.FontColor));
            if (mainActivity.getBillingManager().skuDetails.get(ProSale.getSku(PLAN_ID_ANNUAL, getContext(), true)) != null) {
                annualPrice.setText(mainActivity.getBillingManager().skuDetails.get(ProSale.getSku(PLAN_ID_ANNUAL, getContext(), true)).getPrice());
            }
            lifetimePrice.setTextColor(getResources().getColor(R.color.FontColor));
            if (mainActivity.getBillingManager().skuDetails.get(ProSale.getSku(PLAN_ID_LIFETIME, getContext(), true)) != null) {
                lifetimePrice.setText(mainActivity.getBillingManager().skuDetails.get(ProSale.getSku(PLAN_ID_LIFETIME, getContext(), true)).getPrice());
            }
            discountNoteLayout.setVisibility(View.VISIBLE);
            featureNote.setVisibility(View.VISIBLE);
            // Setting 0 clears every paint flag on these views, which removes the strike-through
            // left by an earlier sale render.
            basicDiscountPrice.setPaintFlags(0);
            annualDiscountPrice.setPaintFlags(0);
            lifetimeDiscountPrice.setPaintFlags(0);

            // Read again on each refresh, unlike the free-days value that the card listener
            // captured in onCreateView.
            boolean isFreeDaysFree = FirebaseRemoteConfig.getInstance().getBoolean("enableFreeDaysFree") || (AppHelper.isTclDevice() && FirebaseRemoteConfig.getInstance().getBoolean("tclEnableFreeDaysFree"));
            if (isFreeDaysFree) {
                // With free days on, only the annual discount line shows the free-first-week text.
                // The other two use INVISIBLE rather than GONE, so they still take their space.
                annualDiscountPrice.setText(getString(R.string.pricing_free) + " " + getString(R.string.pricing_first_week) + ", " + getString(R.string.pricing_then_annual_price));
                annualDiscountPrice.setVisibility(View.VISIBLE);
                basicDiscountPrice.setVisibility(View.INVISIBLE);
                lifetimeDiscountPrice.setVisibility(View.INVISIBLE);
            } else {
                annualDiscountPrice.setVisibility(View.INVISIBLE);
            }

            statusText.setVisibility(View.VISIBLE);
            saleNoteOne.setVisibility(View.GONE);
            saleNoteTwo.setVisibility(View.GONE);
        }

        // With nothing selected yet, focused plan 1 means lifetime, 0 means annual, and any other
        // value leaves every card unselected. The sale branch's clicks have already set
        // selectedPlanId, so in that case this block re-clicks the same plan.
        if (selectedPlanId == -1) {
            if (1 == ProSale.getFocusedPlan(getContext())) {
                planCards.get(PLAN_ID_LIFETIME).performClick();
            } else if (ProSale.getFocusedPlan(getContext()) == 0) {
                planCards.get(PLAN_ID_ANNUAL).performClick();
            }
        } else {
            // Re-clicking the current plan runs onPlanClicked again, so card styling, bottom
            // actions and the CTA match the layout just rendered.
            if (selectedPlanId == PLAN_ID_ANNUAL) {
                planCards.get(PLAN_ID_ANNUAL).performClick();
            } else if (selectedPlanId == PLAN_ID_BASIC) {
                planCards.get(PLAN_ID_BASIC).performClick();
            } else if (selectedPlanId == PLAN_ID_LIFETIME) {
                planCards.get(PLAN_ID_LIFETIME).performClick();
            }
        }

        // This runs after the plan clicks, so the else branch's loading label overrides any CTA
        // text they set.
        if ((isFreeDaysEnabled || isAdEnabled) && (!mainActivity.isProVersion())) {
            if (!isSaleEnabled) {
                // During a sale, the status already holds the discount label, so the survey-based
                // status is only applied outside a sale.
                updateStatusText();
            }
            statusText.setTypeface(null, Typeface.BOLD);
        } else {
            // Reached for pro users or when no purchase path exists. It hides the cards and close
            // button and shows the loading image that was hidden at the top.
            featureNote.setText(getString(R.string.pricing_note_pro_already_payed));
            planCardsContainer.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            loadingImage.setVisibility(View.VISIBLE);
            continueButton.setText(getString(R.string.pricing_loading));
            statusText.setText(getString(R.string.pricing_pro_version));
            bottomActionLayout.setVisibility(View.GONE);
        }
        // For pro users, the status line stays visible and all sale notes and sale info are
        // hidden, whatever the branches above set.
        if (mainActivity.isProVersion()) {
            statusText.setVisibility(View.VISIBLE);
            saleNoteOne.setVisibility(View.GONE);
            saleNoteTwo.setVisibility(View.GONE);
            saleInfoLayout.setVisibility(View.GONE);
        }
        // Records that the sale layout was shown, but only when free days are enabled and a sale
        // is displayed.
        if (isFreeDaysEnabled && isSaleEnabled) {
            PreferenceStore.putBoolean(getContext(), "pro_sale_was_shown", true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mainActivity stays null under any other host, and onCreateView would then fail on its
        // first use.
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so late callbacks see null and return through the guards in refreshPricingUi and
        // the countdown.
        mainActivity = null;
    }
}
