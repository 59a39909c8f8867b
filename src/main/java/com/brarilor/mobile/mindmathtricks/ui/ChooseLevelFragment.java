/*
 * Builds a menu of training modes from a layout of cards, and every card click is handed off to
 * the hosting MainActivity. When a Content has been set through setContent, most cards start a
 * session for that one content directly; with no content they open the general training screen for
 * their mode. The Content survives recreation through the saved-state bundle: it is written in
 * onSaveInstanceState and read back in onCreateView and onViewStateRestored. The view also reports
 * a screen view. Depending on the ads setting, connectivity and CommonUtils.nativeAdsType, it
 * either hides the ad card or builds a native ad sized to a measured placeholder width.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.dao.Content;
import com.brarilor.mobile.mindmathtricks.util.AdmobNativeAdsUtil;
import com.brarilor.mobile.mindmathtricks.util.CommonUtils;
import com.brarilor.mobile.mindmathtricks.util.ContentMode;
import com.brarilor.mobile.mindmathtricks.util.FragmentId;
import com.brarilor.mobile.mindmathtricks.util.NetworkUtils;
import com.google.android.gms.ads.NativeExpressAdView;
import com.mikepenz.iconics.view.IconicsImageView;
import com.uxcam.UXCam;

import java.util.ArrayList;
import java.util.List;

public class ChooseLevelFragment extends Fragment {

	/**
	 * Sent as the screen-view name, with " - " and the content id appended when a content is set,
	 * for example "Choose Training Level - 5" for id 5.
	 */
	private static final String SCREEN_NAME = "Choose Training Level";
    private static final String CONTENT = "content";
	/**
	 * Null means the general menu is shown, and non-null means the menu for a single content; this
	 * value decides which cards appear when the view is built.
	 */
	private Content content;
	private NativeExpressAdView nativeExpressAdView;
	private CardView adCard;

	/**
	 * Returns -1 as a sentinel when no content is set.
	 */
	public int getContentId() {
		if (content != null) {
			return content.getId();
		} else {
			return -1;
		}
	}

	/**
	 * Returns null once the fragment is detached, which is why every click listener checks it
	 * first; the cast assumes the host activity is a MainActivity.
	 */
	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The bundle is read only when content is still null, so a content passed through
		// setContent before the view is built takes precedence.
		if (savedInstanceState != null && content == null) {
			content = (Content) savedInstanceState.getSerializable(CONTENT);
		}
		View myRootView = inflater.inflate(R.layout.choose_training_fragment, container, false);

		CardView qualityCard = (CardView) myRootView.findViewById(R.id.qualityCard);
		CardView speedCard = (CardView) myRootView.findViewById(R.id.speedCard);
		CardView complexityCard = (CardView) myRootView.findViewById(R.id.complexityCard);
		CardView resultCard = (CardView) myRootView.findViewById(R.id.resultCard);
		CardView staminaCard = (CardView) myRootView.findViewById(R.id.staminaCard);

		final CardView mistakeCard = (CardView) myRootView.findViewById(R.id.mistakeCard);
		final IconicsImageView mistakeProIcon = (IconicsImageView) myRootView.findViewById(R.id.mistakeProIcon);
		// Hidden by default; it is made visible only in the general menu further down.
		mistakeCard.setVisibility(View.GONE);
        final IconicsImageView mistakeIcon = (IconicsImageView) myRootView.findViewById(R.id.mistakeIcon);

        qualityCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // A click can still be delivered after detachment, when getActivity() returns
                // null; returning early avoids a NullPointerException.
                if (getMainActivity() == null) {
                    return;
                }

				if (content != null) {
					getMainActivity().openQuestion(ContentMode.QUALITY, content);
				} else {
					getMainActivity().showFragment(FragmentId.QUALITY_TRAINING.getId());
				}

			}
		});

		speedCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (getMainActivity() == null) {
                    return;
                }

				if (content != null) {
					getMainActivity().openQuestion(ContentMode.SPEED, content);
				} else {
					getMainActivity().showFragment(FragmentId.SPEED_TRAINING.getId());
				}
			}
		});

		complexityCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (getMainActivity() == null) {
                    return;
                }

				getMainActivity().showFragment(FragmentId.COMPLEXITY_TRAINING.getId());
			}
		});
		// The complexity card is offered only in the general menu.
		complexityCard.setVisibility((content != null) ? View.GONE : View.VISIBLE);

        resultCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (getMainActivity() == null) {
                    return;
                }

				if (content != null) {
					// The result mode takes a list of ids, so a single-element list confines the
					// session to this content.
					List<Integer> contentIds = new ArrayList<Integer>(1);
					contentIds.add(content.getId());
					getMainActivity().openQuestion(contentIds);
				} else {
					getMainActivity().showFragment(FragmentId.RESULT_TRAINING.getId());
				}
			}
		});

        staminaCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (getMainActivity() == null) {
                    return;
                }

				if (content != null) {
					List<Integer> contentIds = new ArrayList<Integer>(1);
					contentIds.add(content.getId());
					getMainActivity().openPractice(ContentMode.ENDURANCE, contentIds);
				} else {
					getMainActivity().showFragment(FragmentId.ENDURANCE_TRAINING.getId());
				}
			}
		});


		if (content == null) {
			mistakeCard.setVisibility(View.VISIBLE);
			// Evaluates to false when the activity has no database, so the card is then drawn as
			// disabled.
			boolean isEnoughMistakes = getMainActivity().getDb() != null && getMainActivity().getDb().isEnoughMistakes();

			if (isEnoughMistakes) {
				mistakeIcon.setColor(getResources().getColor(R.color.material_drawer_primary));
			} else {
                // The card is greyed out and flattened but keeps its click listener.
                mistakeCard.setCardElevation(0f);
				mistakeIcon.setColor(getResources().getColor(R.color.disabled_icon));
                mistakeCard.setCardBackgroundColor(getResources().getColor(R.color.disabled_card));
			}

            mistakeCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    if (getMainActivity() == null) {
                        return;
                    }

					// Every click on the mistakes card leads to the pro-version screen here,
					// whatever the mistake count is.
					getMainActivity().showFragment(FragmentId.GET_PRO_VERSION.getId());
					getMainActivity().sendScreenView("Mistakes - Need Pro Version");
					UXCam.addTagWithProperties("Mistakes");
				}
			});
		} else {
			getMainActivity().setToolbarSubtitle(content.getName());
		}

			adCard = (CardView) myRootView.findViewById(R.id.chooseTrainingAdCard);
			// The ad card remains only when ads are enabled and the internet is reachable;
			// otherwise it is removed from the layout.
			if (!getMainActivity().isAdsDisabled() && NetworkUtils.isInternetAvailable(getContext())) {
				// ad type 1 leaves the card untouched
				if (CommonUtils.nativeAdsType != 1) {
					if (CommonUtils.nativeAdsType == 0) {
						// When the ad width is not known yet, the code waits for the placeholder
						// view's first layout pass so that its measured width can be read.
						if (!AdmobNativeAdsUtil.isNativeAdWidthSet()) {
							final View adWidthView = myRootView.findViewById(R.id.chooseTrainingAdWidth);
							final ViewTreeObserver observer = adWidthView.getViewTreeObserver();
							if (observer.isAlive()) {
								observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
									@Override
									public void onGlobalLayout() {
										// The listener removes itself so that the ad is built only
										// once; the removal method was renamed in API 16, so older
										// devices need the deprecated name.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
											adWidthView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
										} else {
											adWidthView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
										}
										nativeExpressAdView = AdmobNativeAdsUtil.buildAndShowNativeAdmobAd(adCard, adWidthView.getWidth(), getMainActivity());
									}
								});
							}
						} else {
							// The width is already recorded, so -1 is passed in place of a
							// measured width.
							nativeExpressAdView = AdmobNativeAdsUtil.buildAndShowNativeAdmobAd(adCard, -1, getMainActivity());

						}
					} else {
						adCard.setVisibility(View.GONE);
					}
				}
			} else {
				adCard.setVisibility(View.GONE);
			}

		getMainActivity().sendScreenView(SCREEN_NAME + (content != null ? " - " + content.getId() : ""));

		return myRootView;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save data
        if (content != null) {
            // Nothing is stored for the general menu, so a restored fragment without this key
            // shows the general menu again.
            outState.putSerializable(CONTENT, content);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // This runs after onCreateView and replaces content with whatever the bundle holds,
            // which is null when the key was never saved.
            content = (Content) savedInstanceState.getSerializable(CONTENT);
        }
    }

    /**
     * This must be called before the view is created to change which cards are shown and where
     * they lead.
     */
    public void setContent(Content content) {
        this.content = content;
    }
}
