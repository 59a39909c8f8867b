/*
 * Shows a rating page built on the shared quiz layout, hiding the secondary card and menu button
 * and reusing the title and retry button for the rating request. Pressing the button marks the
 * prompt as dismissed and calls AppHelper.promptRating. postpone, called from outside, logs the
 * event and adds two to a stored launch count and two days in milliseconds to a stored day offset,
 * but only while the prompt has not been dismissed. The activity reference is set on attach and
 * cleared on detach, so postpone and the tag builder need an attached fragment.
 */
package app.practice.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import app.common.AppHelper;
import app.storage.Formats;

public class RateUsFragment extends BaseQuizFragment {
    private MainActivity mainActivity;
    /**
     * Set only by the rate button; once true, postpone stops adding to the stored counters.
     */
    private boolean dismissed;
    private SharedPreferences preferences;

    private void resetPrompt() {
        dismissed = false;
        cupImage.setVisibility(View.GONE);
    }

    private static void addExtraDays(SharedPreferences preferences, int numDays) {
        // Adds numDays in milliseconds to the stored offset, which counts as 0 when the key is
        // absent; for the 2 days postpone uses, that is 86,400,000 × 2 = 172,800,000 ms.
        long added = (1000 * 60 * 60 * 24) * numDays + preferences.getLong("extraDays", 0);
        preferences.edit().putLong("extraDays", added).apply();
    }

    private static void addExtraLaunches(SharedPreferences preferences, int numDays) {
        // The parameter counts launches despite its name; the stored count starts from 0 when
        // absent.
        long added = numDays + preferences.getLong("extraLaunches", 0);
        preferences.edit().putLong("extraLaunches", added).apply();
    }

    private String getAppInfoTag() {
        return " " + Formats.getAppInfo(getContext()) + " " + mainActivity.getInstallId();
    }

    public void postpone(final SharedPreferences prefs) {
        if (!dismissed) {
            mainActivity.logEvent("Rate Us - Postpone" + getAppInfoTag());
            mainActivity.trackScreen("Rate Postpone");

            addExtraLaunches(prefs, 2);
            addExtraDays(prefs, 2);
        }
    }

    // ------------

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);

        if (null == rootView) {
            return null;
        }

        // Clears the dismissed flag on every new view, so a fresh page can be postponed again.
        resetPrompt();
        // The page asks for the rating; leaving it without rating puts the prompt off (MainActivity
        // calls postpone when the page is left).
        populateViews(inflater, rootView);
        secondaryCard.setVisibility(View.GONE);
        primaryTitleView.setText(R.string.rating_dialog_title);
        menuButton.setVisibility(View.GONE);
        retryButton.setText(R.string.rate_button);
        retryButton.setOnClickListener(clickedView -> {
            dismissed = true;
            AppHelper.promptRating(mainActivity, mainActivity, true, true);
        });
        return rootView;
    }

    // ------------

    @Override
    public void onDetach() {
        super.onDetach();

        mainActivity = null;
    }

    // ------------

    @Override
    public String getTitle() {
        return "Rate Us";
    }
}
