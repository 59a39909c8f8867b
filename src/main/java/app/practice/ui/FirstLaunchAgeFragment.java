/*
 * Builds a scrolling list of age buttons from 1 to 100 for the first-launch flow, saves the tapped
 * age to preferences and analytics, and then asks the host activity to open the next page.
 * onCreateView stores the inflater and then calls setupViews, which inflates one item per age and
 * wires each tap to onAgeSelected. onAgeSelected recolors the previous and the new item, records
 * the age and calls finishOnboarding. The confirm button performs the same save and navigation,
 * and it is hidden while no age is chosen.
 */
package app.practice.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;

import java.util.ArrayList;
import java.util.List;

import app.common.AppHelper;
import app.common.DisplayUtils;
import app.common.MenuSection;
import app.common.PreferenceStore;
import app.common.ProSale;
import app.common.TextStyler;
import com.mikepenz.iconics.IconicsDrawable;

/**
 * First launch screen asking for the user's age
 */
public class FirstLaunchAgeFragment extends Fragment {
    /**
     * Set in onAttach only when the context is a MainActivity, and cleared again in onDetach.
     */
    private MainActivity activity;
    private View rootView;
    private LinearLayout ageContainer;
    /**
     * When this is non-null after the items are built, the scroll view is moved so that this view
     * sits at the top.
     */
    private View selectedView;
    /**
     * Zero means no age is picked yet; real ages start at 1, so 0 never matches an item id.
     */
    private int selectedAge = 0;
    private LayoutInflater inflater;
    private CircularFillableLoaders progressLoader;
    private TextView ageLabel;

    /**
     * Returns the ages 1 through 100 in order; each one becomes a selectable item and also that
     * item's view id.
     */
    private List<Integer> createAgeList() {
        List<Integer> resultList = new ArrayList<>(150);
        for (int i = 0; i < 100; i++) {
            resultList.add(i + 1);
        }
        return resultList;
    }

    private void setupViews() {
        LinearLayout list = rootView.findViewById(R.id.listContainer);
        ageContainer = rootView.findViewById(R.id.ageContainer);

        progressLoader = rootView.findViewById(R.id.loaders);
        ageLabel = rootView.findViewById(R.id.ageLabel);

        // With selectedAge still 0 at setup, the check-icon confirm button starts hidden.
        IconicsDrawable checkIcon = new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_check);
        TextStyler.applyDefaultHeader(checkIcon);
        FloatingActionButton confirmButton = rootView.findViewById(R.id.ageConfirmButton);
        confirmButton.setImageDrawable(checkIcon);
        if (selectedAge == 0) {
            confirmButton.hide();
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the age, logs it and sets the "age" analytics user property before
                // navigating, which are the same steps onAgeSelected runs.
                PreferenceStore.setUserAge(getContext(), selectedAge);
                activity.logEvent("FirstLaunch - Age - " + selectedAge);
                if (getContext() != null) {
                    FirebaseAnalytics.getInstance(getContext()).setUserProperty("age", Integer.toString(selectedAge));
                }
                finishOnboarding();
            }
        });

        for (Integer age : createAgeList()) {
            // The item is inflated without a parent, so its layout params are set by hand just
            // below as a 60dp square.
            View itemView = inflater.inflate(R.layout.include_button_average, null);
            LinearLayout item = itemView.findViewById(R.id.buttonContainer);

            // specify layout params specifically for icon
            item.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(60, getResources()), DisplayUtils.dpToPx(60,
                    getResources())));
            TextView icon = itemView.findViewById(R.id.ageText);
            icon.setText(String.valueOf(age));
            // The age doubles as the TextView id, which lets onAgeSelected find the previous item
            // with findViewById(selectedAge); for age 37 the text is "37" and the id is 37.
            icon.setId(age);

            if (AppHelper.isTvMode) {
                // On TV a selector drawable supplies the highlight, which is why onAgeSelected
                // leaves backgrounds untouched in TV mode.
                item.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_selector_grid_vertical));
            }

            item.setOnClickListener(view -> onAgeSelected(item, icon, view));

            // add to the main list
            list.addView(item);
        }

        final ScrollView scroller = rootView.findViewById(R.id.pickerScroll);
        if (selectedView != null) {
            // Waits for the first global layout, when child positions are known, and removes
            // itself so the scroll runs only once.
            ViewTreeObserver vto = scroller.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scroller.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scroller.scrollTo(0, selectedView.getTop());
                }
            });
        }
    }

    /**
     * layout and textView belong to the tapped item; view is the clicked view and is not read.
     */
    private void onAgeSelected(LinearLayout layout, TextView textView, View view) {
        // recolor previous selections
        if (selectedAge != 0) {
            // The previous item is found through its age-as-id and then its parent container; on
            // phones its background is cleared, while on TV only its text color returns to blue.
            TextView icon = rootView.findViewById(selectedAge);
            LinearLayout item = (LinearLayout) icon.getParent();
            if (!AppHelper.isTvMode) {
                item.setBackgroundResource(0);
                icon.setTextColor(getResources().getColor(R.color.blue));
            } else {
                icon.setTextColor(getResources().getColor(R.color.blue));
            }
        }

        // colorize current
        if (!AppHelper.isTvMode) {
            layout.setBackgroundResource(R.drawable.pref_item_background);
            textView.setTextColor(getResources().getColor(R.color.off_white));
        } else {
            textView.setTextColor(getResources().getColor(R.color.grey_dark));
        }
        // The age is read back from the TextView id, not from its text.
        selectedAge = textView.getId();
        // A tap both saves the age and moves on at once, so selecting an age completes this step.
        PreferenceStore.setUserAge(getContext(), selectedAge);
        activity.logEvent("FirstLaunch - Age - " + selectedAge);
        if (getContext() != null) {
            FirebaseAnalytics.getInstance(getContext()).setUserProperty("age", Integer.toString(selectedAge));
        }
        finishOnboarding();
    }

    /**
     * Opens the next page to finish the first launch flow
     */
    private void finishOnboarding() {
        // Nothing happens without an attached activity. The pricing page opens only when the
        // remote-config flag is true, the user is not pro and a sale is running; otherwise the
        // default page opens, followed by the drawer hint and ad setup.
        if (activity != null) {
            if (FirebaseRemoteConfig.getInstance().getBoolean("showDiscountAfterProPageClose")
                    && !activity.isProUser() && ProSale.isSaleRunning(getContext())) {
                activity.openPage(MenuSection.PRICING.getId());
            } else {
                activity.openPage(MainActivity.DEFAULT_PAGE.getId());
                activity.showDrawerHint();
                activity.initAdsIfNeededForStart();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            this.activity = (MainActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = layoutInflater.inflate(R.layout.fragment_first_launch_age, viewGroup, false);
        // Stored before setupViews is called, because the item inflation there reads this field.
        this.inflater = layoutInflater;

        setupViews();
        if (activity != null) {
            activity.logEvent("FirstLaunch - Age - Start");
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }
}
