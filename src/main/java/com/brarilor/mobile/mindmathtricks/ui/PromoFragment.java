/*
 * Shows a promo screen that sends the player to the leaderboards, built on the
 * ResultsScreenAbstractFragment hooks it overrides. After the base view is made, the share and
 * back buttons are hidden. The go button is wired to ask the main activity to open the
 * leaderboards. A gift icon scales in above it. When opening fails, a flag records the pending
 * request, which callers read through isNeedToShowLeaderboards.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.util.IconUtils;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

public class PromoFragment extends ResultsScreenAbstractFragment {
    private static final String SCREEN_NAME = "Promo";
    /**
     * True once a go-button click failed to open the leaderboards. Only configureUI clears it.
     */
    private boolean needToShowLeaderboards;

    @Override
    public int getIconSizeInDp() {
        return 300;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // With no view from the base class, the button setup is skipped and null is passed on.
        if (view == null) {
            return null;
        }

        configureUI();

        return view;
    }

    private void configureUI() {
        shareResultsGoogleButton.setVisibility(View.GONE);
        shareResultsButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        // Cleared on every new view so a request from an earlier view does not carry over.
        needToShowLeaderboards = false;
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().sendScreenView(SCREEN_NAME + " - Leaderboards");
                // Remember the request so leaderboards can be shown once they become available
                if (!openLeaderboards()) {
                    needToShowLeaderboards = true;
                }
            }
        });
    }

    @Override
    public IconicsDrawable getIcon() {
        IconicsDrawable icon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_gift);
        // The 300 here matches getIconSizeInDp, so change both together.
        IconUtils.setIconSizeAndColor(icon, 300, getResources().getColor(R.color.right_answer));

        return icon;
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public boolean showSmallSection() {
        return true;
    }

    @Override
    public boolean smallSectionInInfoMode() {
        return true;
    }

    @Override
    public Animation getMainIconAnimation() {
        // Grows from zero to full size on both axes, pivoting on the icon's centre, at a constant
        // rate over 1000 ms.
        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000L);

        return animation;
    }

    @Override
    public String getGoButtonTitle() {
        return getResources().getString(R.string.showLeaderboards);
    }

    @Override
    public boolean showMainIconSection() {
        return true;
    }

    public boolean isNeedToShowLeaderboards() {
        return needToShowLeaderboards;
    }

    public boolean openLeaderboards() {
        // False means the leaderboards were not opened; the click handler turns that into a
        // pending request.
        return getMainActivity().startLeaderboardsIntent();
    }
}
