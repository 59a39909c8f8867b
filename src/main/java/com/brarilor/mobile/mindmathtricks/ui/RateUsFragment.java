/*
 * Decides when to show a rate-the-app screen and handles its "remind later" choice, keeping all
 * state in shared preferences. The static check counts each launch, stores the first launch time,
 * and returns true once both the launch count and the elapsed time pass a base threshold plus any
 * stored postponement. Each postponement raises both stored extras, so later checks need more
 * launches and more time. The fragment reuses its parent's results layout, hiding both share
 * buttons and showing a middle button that postpones.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.core.LocaleManager;
import com.uxcam.UXCam;

public class RateUsFragment extends ResultsScreenAbstractFragment {

    // Set constraint values (launches and days) here.
    public static final int LAUNCHES_UNTIL_PROMPT = 2;
    public static final int DAYS_UNTIL_PROMPT = 2;
    public static final String EXTRA_LAUNCHES = "extraLaunches";
    /**
     * The value stored under this key is in milliseconds, not days: delayDays adds i times
     * 86,400,000 and the check adds it straight to a millisecond timestamp.
     */
    public static final String EXTRA_DAYS = "extraDays";
    /**
     * Step added to each extra on every postponement; both equal the base thresholds, 2 launches
     * and 2 days.
     */
    public static final int EXTRA_LAUNCHES_UNTIL_PROMPT = LAUNCHES_UNTIL_PROMPT + 0;
    public static final int EXTRA_DAYS_UNTIL_PROMPT = DAYS_UNTIL_PROMPT + 0;
    public static final String LAUNCH_COUNT = "launchCount";
    public static final String FIRST_LAUNCH_DATE = "firstLaunchDate";
    // The flag to stop showing fragment
    public static final String DONT_SHOW_RATE_US_FRAGMENT = "dontShowRateUsFragment";

    private static final String SCREEN_NAME = "Rate Us";
    private MainActivity mainActivity;
    private boolean buttonPressed;
    private Button midButton;
    private SharedPreferences sharedPreferences;

    /**
     * Counts this launch and tells whether the rate-us screen should be shown now.
     */
    public static boolean checkRateUsFragment(SharedPreferences sharedPreferences) {
        // Once the stop flag is set this returns before touching the counter, so launches are no
        // longer counted.
        if (sharedPreferences.getBoolean(DONT_SHOW_RATE_US_FRAGMENT, false)) {
            return false;
        }

        // Increment launch counter
        SharedPreferences.Editor editor = sharedPreferences.edit();
        long launch_count = sharedPreferences.getLong(LAUNCH_COUNT, 0);
        launch_count += 1;
        editor.putLong(LAUNCH_COUNT, launch_count);

        // Get date of first launch
        Long date_firstLaunch = sharedPreferences.getLong(FIRST_LAUNCH_DATE, 0);
        // Zero means no first launch is stored yet, so the current time becomes the start of the
        // waiting period.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(FIRST_LAUNCH_DATE, date_firstLaunch);
        }

        // Save new SharedPreferences
        editor.apply();
        // Both tests must pass. With no postponement, the first call stores count 1 and fails 1 >=
        // 2; the second passes the count test and returns true only if 172,800,000 ms (2 days)
        // have passed since the first launch. After one postponement the count must reach 4 and
        // the wait grows to 4 days.
        if (launch_count >= LAUNCHES_UNTIL_PROMPT + sharedPreferences.getLong(EXTRA_LAUNCHES, 0)) {
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000) + sharedPreferences.getLong(EXTRA_DAYS, 0)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            this.mainActivity = (MainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mainActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // mainActivity is set in onAttach, which the fragment lifecycle runs before this method.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        if (view == null) {
            return null;
        }
        midButton = (Button) view.findViewById(R.id.middleButton);
        configureUI();
        return view;
    }

    private void configureUI() {
        buttonPressed = false;
        shareResultsGoogleButton.setVisibility(View.GONE);
        shareResultsButton.setVisibility(View.GONE);
        midButton.setVisibility(View.VISIBLE);
        midButton.setText(getString(R.string.remindLater));
        midButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Postpones before setting the flag, because delayRateUsFragment does nothing once
                // buttonPressed is true; in the other order the postponement would be skipped.
                delayRateUsFragment(sharedPreferences);
                buttonPressed = true;
                mainActivity.showFragment(MainActivity.DEFAULT_FRAGMENT_ID.getId());
            }
        });
    }

    /**
     * Adds one step to both extras and logs it only while buttonPressed is false, so each
     * configured view postpones at most once.
     */
    public void delayRateUsFragment(SharedPreferences sharedPreferences) {
        if (!buttonPressed) {
            mainActivity.sendScreenView(SCREEN_NAME + " - Postpone" + getDeviceInfo());
            UXCam.addTagWithProperties("Rate Postpone");
            delayLaunches(sharedPreferences, EXTRA_LAUNCHES_UNTIL_PROMPT);
            delayDays(sharedPreferences, EXTRA_DAYS_UNTIL_PROMPT);
        }
    }

    private static void delayDays(SharedPreferences sharedPreferences, int i) {
        // Converts i days to milliseconds; the step of 2 adds 172,800,000 to the stored total.
        Long delay_days = sharedPreferences.getLong(EXTRA_DAYS, 0) + (i * 1000 * 60 * 60 * 24);
        sharedPreferences.edit().putLong(EXTRA_DAYS, delay_days).apply();
    }

    private static void delayLaunches(SharedPreferences sharedPreferences, int i) {
        long delay_launches = sharedPreferences.getLong(EXTRA_LAUNCHES, 0) + i;
        sharedPreferences.edit().putLong(EXTRA_LAUNCHES, delay_launches).apply();
    }

    private String getDeviceInfo() {
        return " " + LocaleManager.getCurrentLocale(getContext()) + " " + mainActivity.getDeviceId_2();
    }

    private void stopShowRateUsFragment() {
        // Sets the flag that makes checkRateUsFragment return false at once from then on.
        sharedPreferences.edit().putBoolean(DONT_SHOW_RATE_US_FRAGMENT, true).apply();
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public String getGoButtonTitle() {
        return getResources().getString(R.string.rate);
    }

    @Override
    public String getBackButtonTitle() {
        return getResources().getString(R.string.noAnswer);
    }

    @Override
    public Animation getMainIconAnimation() {
        // Grows the icon from nothing to full size around its own centre, linearly over one
        // second.
        Animation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000);
        return animation;
    }

    @Override
    public int getIconSizeInDp() {
        return 300;
    }

    @Override
    public boolean showMainIconSection() {
        return true;
    }

    @Override
    public boolean showSmallSection() {
        return false;
    }

    @Override
    public boolean smallSectionInInfoMode() {
        return true;
    }
}
