/*
 * Shows the upgrade screen. It lists prices for the subscription periods and a lifetime option,
 * runs a 48-hour sale countdown, and offers a rewarded-video path to unlock content. onCreateView
 * binds the views, fixes the sale end time in preferences on first open, and wires the watch-video
 * and purchase buttons. It then calls refreshRewardedVideoLayout, refreshCardsVisibility and
 * updateSaleUI to set what is visible. Every refresh reads state held by MainActivity: the
 * ads-disabled flag, the billing helper, and the purchaseStatuses and purchasePrices maps. The
 * public refresh methods can be called again after that state changes, and each returns early when
 * the views are not bound.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.dao.Content;
import com.brarilor.mobile.mindmathtricks.util.AdwordCampaingTracker;
import com.brarilor.mobile.mindmathtricks.util.CommonUtils;
import com.brarilor.mobile.mindmathtricks.util.NetworkUtils;
import com.brarilor.mobile.mindmathtricks.util.PreferenceUtils;
import com.brarilor.mobile.mindmathtricks.util.bill.IabHelper;
import com.brarilor.mobile.mindmathtricks.util.bill.IabResult;
import com.brarilor.mobile.mindmathtricks.util.bill.Purchase;
import com.mikepenz.iconics.view.IconicsCompatButton;
import com.mikepenz.iconics.view.IconicsImageView;
import com.uxcam.UXCam;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class UpgradeToProVersionFragment extends Fragment {

    public static final String INVITE_FRIENDS_FAILED = "Invite Friends - ";
    public static final String SCREEN_NAME_INVITE_FRIENDS = "Invite Friends";
    public static final String SCREEN_NAME_DISABLE_ADS = "Get Pro Version";
    /**
     * Set in onAttach only when the host is a MainActivity and cleared in onDetach; most methods
     * dereference it directly.
     */
    private MainActivity mainActivity;
    private TextView invitedFriends;
    private TextView inviteCode;
    private IconicsImageView loadingIcon;
    /**
     * Snapshot taken in onCreateView; later checks query the activity again instead of reading
     * this field.
     */
    private boolean adsDisabled;
    private ImageButton refreshStatus;
    private RotateAnimation rotateAnimation;
    private TextView buyProSaleText;
    private Button buyProVersion;
    /**
     * Becomes true when refreshCardsVisibility is called with pushMessage, and shows up as "Push"
     * rather than "Standard" in purchase analytics. The purchase listener resets it to false on
     * every outcome it handles.
     */
    private boolean afterDiscountPush;
    /**
     * Set once in onResume, the first time the screen resumes after a push marked
     * afterDiscountPush.
     */
    private boolean alreadyOpened;
    /**
     * Sale countdown; kept so a new one can cancel the old one and onDestroy can stop it.
     */
    private CountDownTimer countDownTimer;
    private TextView countDownSaleTextView;
    private LinearLayout countDownSaleLayout;
    private FrameLayout videoButtonLayout;
    private LinearLayout saleLayout;
    /**
     * Computed from the stored sale end time; the sale timer's onFinish sets it to false.
     */
    private boolean saleIsActive;
    private TextView proPeriod1Price;
    private TextView proPeriod2Price;
    private TextView proPeriod1PriceMonth;
    private TextView proPeriod2PriceMonth;
    private TextView proPeriod3PriceFull;
    private TextView proPeriod4PriceFull;
    private TextView proPeriod4PriceSale;
    private TextView proPeriod3PriceMonth;
    private TextView proPeriod4PriceMonth;
    private TextView currency;
    private IconicsImageView proPeriod1Status;
    private IconicsImageView proPeriod2Status;
    private IconicsImageView proPeriod3Status;
    private IconicsCompatButton buyProButtonPeriod1;
    private IconicsCompatButton buyProButtonPeriod2;
    private IconicsCompatButton buyProButtonPeriod3;
    private IconicsCompatButton buyProButtonPeriod4;

    private LinearLayout unlockTimerLayout;
    private TextView unlockTimerTextView;
    /**
     * Countdown to the end of the demo period granted after rewarded videos; cancelled in
     * onDestroy.
     */
    private CountDownTimer unlockTimer;
    private IconicsCompatButton watchVideoButton;
    private TextView unlockProText;
    private ProgressBar progressBar;
    private CardView buyProCard;
    private CardView watchVideoCard;
    private LinearLayout yearLayout;
    private LinearLayout monthLayout;

    public UpgradeToProVersionFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With any other host, mainActivity stays null and onCreateView returns the bare layout.
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.get_pro_fragment_v2, container, false);
        // check that mainActivity was initialized
        if (mainActivity == null) {
            // Returning here leaves every view field null, which is why the refresh methods check
            // them before use.
            return rootView;
        }

        adsDisabled = mainActivity.isAdsDisabled();

        //================= All Content ====================
        // TextViews
        buyProSaleText = (TextView) rootView.findViewById(R.id.buyProSaleText);
        countDownSaleTextView = (TextView) rootView.findViewById(R.id.countDownSaleTextView);
        countDownSaleLayout = (LinearLayout) rootView.findViewById(R.id.countDownSaleLayout);
        // Button
        videoButtonLayout = (FrameLayout) rootView.findViewById(R.id.videoButtonLayout);

        saleLayout = (LinearLayout) rootView.findViewById(R.id.saleLayout);

        TextView noAds = (TextView) rootView.findViewById(R.id.noAds);
        TextView threeDigits = (TextView) rootView.findViewById(R.id.threeDigits);
        TextView multiplicationTable = (TextView) rootView.findViewById(R.id.multiplicationTable);
        TextView percents = (TextView) rootView.findViewById(R.id.percents);
        TextView compete = (TextView) rootView.findViewById(R.id.mistakes);

        TextView threeDigitsWatch = (TextView) rootView.findViewById(R.id.threeDigitsWatch);
        TextView multiplicationTableWatch = (TextView) rootView.findViewById(R.id.multiplicationTableWatch);
        TextView percentsWatch = (TextView) rootView.findViewById(R.id.percentsWatch);
        TextView mistakesWatch = (TextView) rootView.findViewById(R.id.mistakesWatch);

        proPeriod1Price = (TextView) rootView.findViewById(R.id.proPeriod1Price);
        proPeriod2Price = (TextView) rootView.findViewById(R.id.proPeriod2Price);
        proPeriod3PriceFull = (TextView) rootView.findViewById(R.id.proPeriod3PriceFull);
        proPeriod4PriceFull = (TextView) rootView.findViewById(R.id.proPeriod4PriceFull);
        proPeriod4PriceSale = (TextView) rootView.findViewById(R.id.proPeriod4PriceSale);
        proPeriod1PriceMonth = (TextView) rootView.findViewById(R.id.proPeriod1PriceMonth);
        proPeriod2PriceMonth = (TextView) rootView.findViewById(R.id.proPeriod2PriceMonth);
        proPeriod3PriceMonth = (TextView) rootView.findViewById(R.id.proPeriod3PriceMonth);
        proPeriod4PriceMonth = (TextView) rootView.findViewById(R.id.proPeriod4PriceMonth);

        proPeriod1Status = (IconicsImageView) rootView.findViewById(R.id.proPeriod1Status);
        proPeriod2Status = (IconicsImageView) rootView.findViewById(R.id.proPeriod2Status);
        proPeriod3Status = (IconicsImageView) rootView.findViewById(R.id.proPeriod3Status);

        currency = (TextView) rootView.findViewById(R.id.currency);

        buyProButtonPeriod1 = (IconicsCompatButton) rootView.findViewById(R.id.buyProButtonPeriod1);
        buyProButtonPeriod2 = (IconicsCompatButton) rootView.findViewById(R.id.buyProButtonPeriod2);
        buyProButtonPeriod3 = (IconicsCompatButton) rootView.findViewById(R.id.buyProButtonPeriod3);
        buyProButtonPeriod4 = (IconicsCompatButton) rootView.findViewById(R.id.buyProButtonPeriod4);

        unlockProText = (TextView) rootView.findViewById(R.id.watchVideoText);
        // Starts by showing 3 videos remaining; refreshRewardedVideoLayout later rewrites this
        // with the real count.
        unlockProText.setText(getString(R.string.watchVideoText, 3));

        // Only the first two rows are used, for the three-digit and percent labels; get(0) and
        // get(1) throw if fewer than two rows come back.
        List<Content> contents = mainActivity.getDb().getContents(new int[]{9, 84, 88});

        noAds.setText(getString(R.string.noAds));
        threeDigits.setText(contents.get(0).getName());
        multiplicationTable.setText(getString(R.string.dr_menu_multiplication_table));
        percents.setText(contents.get(1).getName());
        compete.setText(getString(R.string.mistakeTraining));

        threeDigitsWatch.setText(contents.get(0).getName());
        multiplicationTableWatch.setText(getString(R.string.dr_menu_multiplication_table));
        percentsWatch.setText(contents.get(1).getName());
        mistakesWatch.setText(getString(R.string.mistakeTraining));

        noAds.setText(getString(R.string.noAds));
        threeDigits.setText(contents.get(0).getName());
        multiplicationTable.setText(getString(R.string.dr_menu_multiplication_table));
        percents.setText(contents.get(1).getName());
        compete.setText(getString(R.string.mistakeTraining));

        threeDigitsWatch.setText(contents.get(0).getName());
        multiplicationTableWatch.setText(getString(R.string.dr_menu_multiplication_table));
        percentsWatch.setText(contents.get(1).getName());
        mistakesWatch.setText(getString(R.string.mistakeTraining));
        watchVideoButton = (IconicsCompatButton) rootView.findViewById(R.id.watchVideoButton);

        long currentTime = System.currentTimeMillis();
        // A stored value of 0 is taken to mean the screen was never opened before.
        long endOfSale = PreferenceUtils.getLong(getContext(), "end_of_sale");
        if (endOfSale == 0) {
            // sale lasts 48 hours from the first opening
            endOfSale = currentTime + 172800000L;
            // The end time is written only once, so the sale never restarts. Example: opened first
            // at time t, the end is t + 172,800,000 ms, and a reopening 50 hours later finds the
            // sale over.
            PreferenceUtils.saveLong(getContext(), "end_of_sale", endOfSale);
        }
        saleIsActive = endOfSale > currentTime;

        buyProCard = (CardView) rootView.findViewById(R.id.buyProCard);
        watchVideoCard = (CardView) rootView.findViewById(R.id.watchVideoCard);
        unlockTimerTextView = (TextView) rootView.findViewById(R.id.countDownDemoTextView);
        unlockTimerLayout = (LinearLayout) rootView.findViewById(R.id.countDownDemoLayout);
        yearLayout = (LinearLayout) rootView.findViewById(R.id.yearLayout);
        monthLayout = (LinearLayout) rootView.findViewById(R.id.monthLayout);

        progressBar = (ProgressBar) rootView.findViewById(R.id.watchVideoProgress);
        // Order of fallbacks: show a rewarded video that is already loaded; otherwise request one
        // (flag true) if the network is up or an AdMob full-screen ad is loaded; otherwise tell
        // the user to check the connection.
        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mainActivity.isRewardedVideoLoaded()) {
                    mainActivity.showRewardedVideo();
                } else {
                    if (NetworkUtils.isInternetAvailable(getContext()) || mainActivity.isAdmobFullScreenLoaded()) {
                        mainActivity.requestRewardedVideoAdmobAd(true);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.checkInternetConnection), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Hidden at first; refreshWatchVideoButtonVisibility later swaps it with the watch button
        // depending on whether a video is loaded.
        progressBar.setVisibility(View.INVISIBLE);

        refreshRewardedVideoLayout();

        // purchase button listener
        View.OnClickListener purchaseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String sku = (String) view.getTag();
                // Captured at click time so the start and success log strings carry the same
                // launch count.
                final int numLaunches = mainActivity.getNumberOfLaunches();

                // If purchase helper is not initialized - do not try to purchase
                if (!mainActivity.isBillingInitialized()) {
                    // The click is consumed by starting billing initialisation, so the user has to
                    // tap again once billing is ready.
                    mainActivity.initBilling(true, true);
                    return;
                }

                // Without a purchase helper the click does nothing further.
                if (mainActivity != null && mainActivity.getPurchaseHelper() != null) {
                    final String deviceId = mainActivity.getDeviceId_2();
                    // Checks run in order: result failure, SKU mismatch, order id validity, then
                    // purchase state. Each failing check returns before the SKU is recorded as
                    // owned, so ads stay enabled.
                    IabHelper.OnIabPurchaseFinishedListener listener = new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            // A failed result returns quietly, with no log entry and no toast.
                            if (result.isFailure()) {
                                afterDiscountPush = false;
                                return;
                            }

                            // Guards against the flow reporting a purchase for a different SKU
                            // than the button that started it.
                            if (!purchase.getSku().equals(sku)) {
                                String message = sku + " Purchase id mismatch";
                                mainActivity.sendScreenView("Purchase - Failure: " + message + " for deviceId " + deviceId);
                                Toast.makeText(mainActivity, getString(R.string.errorDuringPurchase, message), Toast.LENGTH_LONG).show();
                                UXCam.addTagWithProperties("PurchaseId Mismatch");
                                afterDiscountPush = false;
                                return;
                            }

                            if (!CommonUtils.isValidGoogleOrderId(purchase.getOrderId())) {
                                String message = sku + " Order verification failure";
                                mainActivity.sendScreenView("Purchase - Failure: " + message + " " + purchase.getOrderId() + " for deviceId " + deviceId + " method = purchaseItem");
                                Toast.makeText(mainActivity, getString(R.string.errorDuringPurchase, message), Toast.LENGTH_LONG).show();
                                UXCam.addTagWithProperties("Invalid OrderId");
                                afterDiscountPush = false;
                                return;
                            }

                            // Any non-zero purchase state is reported as a cancelled order and
                            // nothing is granted.
                            if (purchase.getPurchaseState() != 0) {
                                String message = sku + " Order was cancelled";
                                mainActivity.sendScreenView("Purchase - Failure: " + message + " " + purchase.getOrderId() + " for deviceId " + deviceId + " method = purchaseItem");
                                Toast.makeText(mainActivity, getString(R.string.errorDuringPurchase, message), Toast.LENGTH_LONG).show();
                                afterDiscountPush = false;
                                return;
                            }

                            // Mark the item as purchased and hide buy buttons accordingly
                            mainActivity.disableAds();
                            // Recording the SKU before updateSaleUI is what hides its buy button.
                            // A lifetime SKU hides all four buttons.
                            mainActivity.purchaseStatuses.put(sku, true);
                            updateSaleUI();
                            // Success is logged with the sale state and launch count so that
                            // push-driven and standard purchases can be told apart.
                            mainActivity.sendScreenView("Purchase - Success " + sku + " " + purchase.getOrderId() + " for deviceId " + deviceId + " - " + (afterDiscountPush ? "Push" : "Standard") + " - " + numLaunches + " - sale = " + saleIsActive);
                            Toast.makeText(mainActivity, getString(R.string.congratsWithProVersion), Toast.LENGTH_LONG).show();
                            UXCam.addTagWithProperties("Successful Purchase - " + (afterDiscountPush ? "Push" : "Standard") + " - " + numLaunches + " - sale = " + saleIsActive + " - " + sku);
                            AdwordCampaingTracker.trackPurchase(getContext());
                            afterDiscountPush = false;
                        }
                    };

                    // 130 random bits written in base 32 give at most 26 characters; the result is
                    // passed as the last argument of launchPurchaseFlow.
                    BigInteger nextId = new BigInteger(130, new SecureRandom());
                    String uniqueId = nextId.toString(32);

                    mainActivity.sendScreenView("Purchase - Start for deviceId " + deviceId + " - " + (afterDiscountPush ? "Push" : "Standard") + " - " + numLaunches + " - sale = " + saleIsActive + " " + sku);
                    UXCam.addTagWithProperties("Start Purchase - " + (afterDiscountPush ? "Push" : "Standard") + " - " + numLaunches + " - " + sku);

                    try {
                        // Clears any async-operation flag left by an earlier helper call, so a
                        // stale flag doesn't block this launch.
                        mainActivity.getPurchaseHelper().flagEndAsync();

                        // Only the two lifetime SKUs are one-time in-app items; any other tag is
                        // bought as a subscription.
                        boolean isInApp = sku.equals("pro_version_lifetime") || sku.equals("pro_version_lifetime_sale");
                        String itemType = isInApp ? "inapp" : "subs";

                        List<String> upgradeSkus = new ArrayList<>();
                        // Example: buying the one-year subscription while pro_version_one_month
                        // has a status entry passes ["pro_version_one_month"] as the SKU to
                        // replace. An in-app purchase always passes an empty list.
                        if (itemType.equals("subs")
                                && mainActivity.getPurchaseHelper().isSubscriptionUpdateSupported()) {

                            if (mainActivity.purchaseStatuses.get("pro_version_one_month") != null)
                                upgradeSkus.add("pro_version_one_month");
                            if (mainActivity.purchaseStatuses.get("pro_version_six_months") != null)
                                upgradeSkus.add("pro_version_six_months");
                            if (mainActivity.purchaseStatuses.get("pro_version_one_year") != null)
                                upgradeSkus.add("pro_version_one_year");
                        }

                        // The outcome arrives asynchronously through the listener above, not
                        // through this call.
                        mainActivity.getPurchaseHelper().launchPurchaseFlow(mainActivity, sku, itemType, upgradeSkus, 999, listener, uniqueId);
                    } catch (final Throwable e) {
                        // Any launch error is logged and shown by its message. afterDiscountPush
                        // is not touched on this path.
                        mainActivity.sendScreenView("Purchase - Launch Flow Failure : " + e.getMessage() + " for deviceId " + deviceId);
                        Toast.makeText(mainActivity, getString(R.string.errorDuringPurchase, e.getMessage()), Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        // The lifetime SKU is chosen once, from the sale state when the view is created.
        buyProButtonPeriod4.setTag(saleIsActive ? "pro_version_lifetime_sale" : "pro_version_lifetime");
        buyProButtonPeriod1.setOnClickListener(purchaseClickListener);
        buyProButtonPeriod2.setOnClickListener(purchaseClickListener);
        buyProButtonPeriod3.setOnClickListener(purchaseClickListener);
        buyProButtonPeriod4.setOnClickListener(purchaseClickListener);
        mainActivity.sendScreenView(SCREEN_NAME_DISABLE_ADS);
        //================== MAIN DISABLE ADS CONTENT END ==================



        if (!adsDisabled && saleIsActive && CommonUtils.isGooglePaymentEnabled && mainActivity.isCanUseGooglePlayServices()) {
            // Counts down the remaining milliseconds until the stored sale end.
            updateCountDownTimer(endOfSale - currentTime);
            mainActivity.scheduleDiscountNotification();
        }

        // Passing false means no toast and no push marking; this call also runs updateSaleUI to
        // fill prices and buttons.
        refreshCardsVisibility(false);

        if (!mainActivity.isAdsDisabled()
                && !mainActivity.isRewardedVideoLoaded()
                && NetworkUtils.isInternetAvailable(getContext())) {
            // Preloads a rewarded video in the background (flag false, unlike the click path) when
            // ads are on and none is loaded yet.
            mainActivity.requestRewardedVideoAdmobAd(false);
        }


        return rootView;
    }

    private void updateCountDownTimer(long timeToCountDown) {
        // Cancels any running sale timer so only one updates the label.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }



        countDownTimer = new CountDownTimer(timeToCountDown, 1000) {

            public void onFinish() {
                // When the sale runs out, the flag is cleared and the UI redrawn, which hides the
                // countdown and the strike-through.
                saleIsActive = false;
                updateSaleUI();
            }

            public void onTick(long millis) {
                // Example: 3,723,500 ms remaining gives 3,723 seconds, shown as "01 : 02 : 03".
                // Hours are not wrapped at 24.
                long seconds = millis / 1000;
                String countdownstring = String.format("%02d : %02d : %02d",
                        (seconds / 3600),
                        (seconds % 3600) / 60,
                        (seconds % 60));
                countDownSaleTextView.setText(countdownstring);
            }
        }.start();
    }

    private void updateUnlockTimer(long timeToCountDown) {
        // Cancels any running unlock timer so that repeated refreshes don't stack timers.
        if (unlockTimer != null) {
            unlockTimer.cancel();
        }



        unlockTimer = new CountDownTimer(timeToCountDown, 1000) {

            public void onFinish() {
                // Re-evaluates the video card when the demo period ends, so the watch button and
                // remaining count come back if the period is over.
                refreshRewardedVideoLayout();
            }

            public void onTick(long millis) {
                long seconds = millis / 1000;
                // Same hours : minutes : seconds layout as the sale countdown.
                String countdownstring = String.format("%02d : %02d : %02d",
                        (seconds / 3600),
                        (seconds % 3600) / 60,
                        (seconds % 60));
                unlockTimerTextView.setText(countdownstring);
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping both timers prevents ticks and onFinish callbacks from updating views after the
        // fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (unlockTimer != null) {
            unlockTimer.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, refreshCardsVisibility returns early, and refreshRewardedVideoLayout and
        // refreshWatchedVideos stop through their isAdded check.
        mainActivity = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Copies the invite message to the clipboard, using the legacy clipboard API before Honeycomb
    @TargetApi(11)
    public void copyToClipboard() {
        // Below Honeycomb only the android.text clipboard exists; from Honeycomb on, the text is
        // set as a plain-text ClipData with no label.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(CommonUtils.getInviteMessage(mainActivity));
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText(null, CommonUtils.getInviteMessage(mainActivity));
            clipboard.setPrimaryClip(clip);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only records the first resume after a push; no other effect is applied here.
        if (afterDiscountPush && !alreadyOpened) {
            alreadyOpened = true;
        }
    }

    /**
     * Shows the buy card when ads are already disabled, or when Play Services are usable and
     * billing is initialised. With pushMessage true, a hidden card brings a toast that in-app
     * purchases aren't supported, and the session is marked as push-driven.
     */
    public void refreshCardsVisibility(boolean pushMessage) {
        if (mainActivity == null) {
            return;
        }

        // A null card means onCreateView has not bound views, for example after its early return.
        if (buyProCard == null) {
            return;
        }

        if (mainActivity.isAdsDisabled() || (mainActivity.isCanUseGooglePlayServices() && mainActivity.isBillingInitialized())) {
            buyProCard.setVisibility(View.VISIBLE);
        } else {
            buyProCard.setVisibility(View.GONE);
            if (pushMessage) {
                Toast.makeText(mainActivity, getString(R.string.inAppPurchasesAreNotSupported), Toast.LENGTH_LONG).show();
            }
        }

        if (pushMessage) {
            afterDiscountPush = true;
        }
        // Always ends by redrawing prices and buttons, even when the card is hidden.
        updateSaleUI();
    }

    /**
     * Picks one of three states for the video card: hidden, demo countdown, or a watch button with
     * the number of videos remaining.
     */
    public void refreshRewardedVideoLayout() {
        // Exits before views are bound or while detached; the demo-period branch also needs a
        // context for preferences.
        if (!isAdded() || unlockProText == null) {
            return;
        }

        // Owning any SKU, or having ads disabled, removes the video option entirely.
        if (mainActivity.isAdsDisabled() || MainActivity.purchaseStatuses.size() > 0) {
            watchVideoCard.setVisibility(View.GONE);
        } else {
            // During the demo period the button is hidden, the text cleared, and a timer counts
            // down to the stored rewarded_video_end time.
            if (CommonUtils.isDemoPeriodAfterRewardedVideoActive(getContext())) {
                videoButtonLayout.setVisibility(View.GONE);
                unlockProText.setText("");
                updateUnlockTimer(PreferenceUtils.getLong(getContext(), "rewarded_video_end") - System.currentTimeMillis());
                unlockTimerLayout.setVisibility(View.VISIBLE);
            } else if (CommonUtils.isAlreadyRewarded(getContext()) && CommonUtils.isGooglePaymentEnabled && mainActivity.isBillingInitialized()) {
                watchVideoCard.setVisibility(View.GONE);
            } else {
                videoButtonLayout.setVisibility(View.VISIBLE);
                // Example: after one watched video the text is built from 3 - 1 = 2 remaining.
                unlockProText.setText(getString(R.string.watchVideoText, 3 - CommonUtils.getRewardedVideoCount(getContext())));
                unlockTimerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The spinner and the watch button are never visible together: spinner while loading, button
     * once a video is ready.
     */
    public void refreshWatchVideoButtonVisibility(boolean isRewardedVideoLoaded) {
        // Either view being null means onCreateView has not bound them yet.
        if (progressBar == null || watchVideoButton == null) {
            return;
        }
        progressBar.setVisibility(isRewardedVideoLoaded ? View.INVISIBLE : View.VISIBLE);
        watchVideoButton.setVisibility(isRewardedVideoLoaded ? View.VISIBLE : View.INVISIBLE);
    }



    public void refreshWatchedVideos() {
        if (!isAdded() || unlockProText == null) {
            return;
        }
        // Same remaining-count formula as refreshRewardedVideoLayout, without changing which state
        // the card is in.
        unlockProText.setText(getString(R.string.watchVideoText, 3 - CommonUtils.getRewardedVideoCount(getContext())));
    }

    public void updateSaleUI() {
        // monthLayout stands in for the whole bound view set; null means onCreateView has not run
        // past binding.
        if (monthLayout == null) {
            return;
        }

        // With no prices loaded, both price tables are hidden. Once any price exists, entries for
        // all five SKUs are read and must be present.
        if (mainActivity.purchasePrices.size() == 0) {
            monthLayout.setVisibility(View.GONE);
            yearLayout.setVisibility(View.GONE);
        } else {
            monthLayout.setVisibility(View.VISIBLE);
            yearLayout.setVisibility(View.VISIBLE);

            // Currency comes from the one-month SKU and is shown once for the whole table.
            currency.setText(MainActivity.purchasePrices.get("pro_version_one_month").getCurrency());
            proPeriod1Price.setText(MainActivity.purchasePrices.get("pro_version_one_month").getPrice());
            proPeriod2Price.setText(MainActivity.purchasePrices.get("pro_version_six_months").getPrice());
            proPeriod3PriceFull.setText(MainActivity.purchasePrices.get("pro_version_one_year").getPrice());

            // Month column: the one-month price as it is, the six-month and one-year prices
            // through getPricePerMonth with 6 and 12, and a dash for lifetime.
            proPeriod1PriceMonth.setText(MainActivity.purchasePrices.get("pro_version_one_month").getPrice() + "*");
            proPeriod2PriceMonth.setText(MainActivity.purchasePrices.get("pro_version_six_months").getPricePerMonth(6) + "*");
            proPeriod3PriceMonth.setText(MainActivity.purchasePrices.get("pro_version_one_year").getPricePerMonth(12) + "*");
            proPeriod4PriceMonth.setText("\u2014");

            // Both lifetime prices are always filled in; the sale block below decides which is
            // struck through or hidden.
            proPeriod4PriceFull.setText(MainActivity.purchasePrices.get("pro_version_lifetime").getPrice());
            proPeriod4PriceSale.setText(MainActivity.purchasePrices.get("pro_version_lifetime_sale").getPrice());
        }

        // Owning either lifetime SKU hides every buy button. Otherwise each button hides only when
        // its own SKU has a status entry.
        if (mainActivity.purchaseStatuses.get("pro_version_lifetime") != null || mainActivity.purchaseStatuses.get("pro_version_lifetime_sale") != null) {
            buyProButtonPeriod1.setVisibility(View.INVISIBLE);
            buyProButtonPeriod2.setVisibility(View.INVISIBLE);
            buyProButtonPeriod3.setVisibility(View.INVISIBLE);
            buyProButtonPeriod4.setVisibility(View.INVISIBLE);
        } else {
            buyProButtonPeriod1.setVisibility(mainActivity.purchaseStatuses.get("pro_version_one_month") == null ? View.VISIBLE : View.INVISIBLE);
            buyProButtonPeriod2.setVisibility(mainActivity.purchaseStatuses.get("pro_version_six_months") == null ? View.VISIBLE : View.INVISIBLE);
            buyProButtonPeriod3.setVisibility(mainActivity.purchaseStatuses.get("pro_version_one_year") == null ? View.VISIBLE : View.INVISIBLE);
            buyProButtonPeriod4.setVisibility(mainActivity.purchaseStatuses.get("pro_version_lifetime") == null && mainActivity.purchaseStatuses.get("pro_version_lifetime_sale") == null ? View.VISIBLE : View.INVISIBLE);
        }



        // The countdown shows only while the sale is active and ads are still enabled.
        countDownSaleLayout.setVisibility(saleIsActive && !mainActivity.isAdsDisabled() ? View.VISIBLE : View.GONE);
        if (saleIsActive && !mainActivity.isAdsDisabled()) {
            // OR-ing in the strike-through flag keeps the label's other paint flags.
            proPeriod4PriceFull.setPaintFlags(proPeriod4PriceFull.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            buyProSaleText.setVisibility(View.VISIBLE);
        } else {
            // Resetting the flags to 0 removes the strike-through together with any other paint
            // flag. The sale price is hidden here and is not made visible again in this method.
            proPeriod4PriceFull.setPaintFlags(0);
            proPeriod4PriceSale.setVisibility(View.GONE);
            buyProSaleText.setVisibility(View.GONE);
        }

        // If purchase helper initialized - mark subscription periods as available or not
        if (mainActivity.isBillingInitialized()) {
            // Billing without subscription support hides the three subscription buttons and marks
            // those rows with a close icon in the dark colour. Otherwise the rows get a
            // highlighted check. The lifetime button is not affected.
            if (!mainActivity.getPurchaseHelper().subscriptionsSupported()) {
                buyProButtonPeriod1.setVisibility(View.INVISIBLE);
                buyProButtonPeriod2.setVisibility(View.INVISIBLE);
                buyProButtonPeriod3.setVisibility(View.INVISIBLE);

                proPeriod1Status.setIcon("cmd-close");
                proPeriod2Status.setIcon("cmd-close");
                proPeriod3Status.setIcon("cmd-close");

                proPeriod1Status.setColor(ContextCompat.getColor(getContext(), R.color.proTableDark2V2));
                proPeriod2Status.setColor(ContextCompat.getColor(getContext(), R.color.proTableDark2V2));
                proPeriod3Status.setColor(ContextCompat.getColor(getContext(), R.color.proTableDark2V2));

            } else {
                // Before billing is initialised, neither branch runs and the status icons are left
                // unchanged.
                proPeriod1Status.setIcon("cmd-check");
                proPeriod2Status.setIcon("cmd-check");
                proPeriod3Status.setIcon("cmd-check");

                proPeriod1Status.setColor(ContextCompat.getColor(getContext(), R.color.proTextHighlightV2));
                proPeriod2Status.setColor(ContextCompat.getColor(getContext(), R.color.proTextHighlightV2));
                proPeriod3Status.setColor(ContextCompat.getColor(getContext(), R.color.proTextHighlightV2));
            }
        }
    }
}
