/*
 * Lets the user choose how to start a multiplayer game: a random opponent, inviting a friend, or
 * listing received invites. Each card logs a screen view and a UXCam tag, then asks MainActivity
 * to start the multiplayer flow with the matching mode constant. Only the random-player card first
 * checks for an internet connection. A badge shows the pending invite count. An ad card is shown
 * or hidden according to the ad settings, with a native ad loaded into it on each resume and
 * destroyed on each pause.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.util.AdmobNativeAdsUtil;
import com.brarilor.mobile.mindmathtricks.util.CommonUtils;
import com.brarilor.mobile.mindmathtricks.util.NetworkUtils;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.mikepenz.iconics.view.IconicsImageView;
import com.uxcam.UXCam;

public class MultiplayerCompetitorFragment extends Fragment {
	/**
	 * Mode values passed to startMultiplayerIntent; the tapped card picks which one.
	 */
	public static final int RANDOM_PLAYER_MODE = 1;
	public static final int INVITE_FRIEND_MODE = 2;
	public static final int LIST_INVITES_MODE = 3;
	/**
	 * Prefix joined with the chosen action, for example giving "Multiplayer Competitor - Random
	 * Player".
	 */
	public static final String SCREEN_NAME = "Multiplayer Competitor - ";
	private IconicsImageView numberOfInvites;
	private CardView adCard;
    private NativeExpressAdView adView;
	/**
	 * Holds the ad returned in onResume so that onPause destroys that same ad.
	 */
	private NativeAd admobNativeAd;

	public CardView getAdCard() {
		return adCard;
	}

	/**
	 * Get the activity.
	 */
	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	/**
	 * Inflate layout and register callbacks.
	 */
	@Override
	public View onCreateView(
			final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		View viewResult = inflater.inflate(R.layout.realtime_game_options_fragment, container, false);

		CardView randomPlayerCard = (CardView) viewResult.findViewById(R.id.randomPlayerCard);
		CardView inviteFriendCard = (CardView) viewResult.findViewById(R.id.inviteFriendCard);
		CardView showInvitesCard = (CardView) viewResult.findViewById(R.id.showInvitesCard);
		randomPlayerCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, the random-player flow is not started and a toast asks the user to
				// check the connection.
				if (!NetworkUtils.isInternetAvailable(getMainActivity())) {
					Toast.makeText(getMainActivity(), getString(R.string.checkInternetConnection), Toast.LENGTH_LONG).show();
					return;
				}
				getMainActivity().sendScreenView(SCREEN_NAME + "Random Player");
				String tag = "Random Player";
				UXCam.addTagWithProperties(tag);
				getMainActivity().startMultiplayerIntent(RANDOM_PLAYER_MODE);
			}
		});
		inviteFriendCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMainActivity().sendScreenView(SCREEN_NAME + "Invite Friend");
				String tag = "Invite Friend";
				UXCam.addTagWithProperties(tag);
				getMainActivity().startMultiplayerIntent(INVITE_FRIEND_MODE);
			}
		});
		showInvitesCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMainActivity().sendScreenView(SCREEN_NAME + "List Invites");
				String tag = "List Invites";
				UXCam.addTagWithProperties(tag);
				getMainActivity().startMultiplayerIntent(LIST_INVITES_MODE);
			}
		});
		numberOfInvites = (IconicsImageView) viewResult.findViewById(R.id.numberOfInvites);
		// Fills the badge from the activity's current invite count as soon as the view has been
		// found.
		updateInvitesCount(getMainActivity().getInvitesCount());

        adCard = (CardView) viewResult.findViewById(R.id.chooseMultiplayerCompetitorAdCard);

        // The card is hidden when ads are turned off or there is no connection. With native ad
        // type 0 it is shown only if the activity already has a native ad, and types other than 0
        // and 1 hide it.
        if (getMainActivity().isAdsDisabled() || !NetworkUtils.isInternetAvailable(this.getContext())) {

            adCard.setVisibility(View.GONE);

        } else if (CommonUtils.nativeAdsType == 1) {



        } else if (CommonUtils.nativeAdsType == 0) {

			if (getMainActivity().isNativeAdExists()) {
				adCard.setVisibility(View.VISIBLE);
			} else {
				adCard.setVisibility(View.GONE);
			}
        } else {
            adCard.setVisibility(View.GONE);
        }

		getMainActivity().sendScreenView(SCREEN_NAME + "Page");
		return viewResult;
	}

    @Override
    public void onPause() {
        super.onPause();
        // Releases the ad loaded in the matching onResume.
        AdmobNativeAdsUtil.destroyNativeAd(admobNativeAd);
    }

    @Override
    public void onResume() {
        super.onResume();
		// Loads a native ad into adCard on each resume and keeps the reference for onPause.
		admobNativeAd = AdmobNativeAdsUtil.showNativeAdAdvanced(getMainActivity(), adCard);
    }

    /**
     * Hides the badge at zero. Otherwise it builds the icon name from the number, so 2 becomes
     * cmd-numeric-2-box. The null check covers calls that arrive before onCreateView has found the
     * badge view.
     */
    public void updateInvitesCount(int invites) {
		if (numberOfInvites == null) {
			return;
		}
		if (invites == 0) {
			numberOfInvites.setVisibility(View.GONE);
		} else {
			numberOfInvites.setIcon("cmd-numeric-" + invites + "-box");
			numberOfInvites.setVisibility(View.VISIBLE);
		}
	}
}
