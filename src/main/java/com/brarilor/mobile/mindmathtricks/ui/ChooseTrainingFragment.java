/*
 * Builds the training-type menu as a set of cards whose clicks are forwarded to MainActivity,
 * either for one Content or, when none is set, for general training screens. The mistakes card has
 * three outcomes, chosen by whether ads are disabled or a rewarded demo period is active, and by
 * whether the database reports enough mistakes. The complexity card is shown only for the general
 * menu and for two specific content ids, and those ids are sent to a separate complexity screen.
 * The native ad follows the resume cycle: onResume fills adCard and keeps the returned ad, and
 * onPause destroys it. The content is preserved across recreation through the saved-state bundle.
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
import com.brarilor.mobile.mindmathtricks.dao.Content;
import com.brarilor.mobile.mindmathtricks.util.AdmobNativeAdsUtil;
import com.brarilor.mobile.mindmathtricks.util.CommonUtils;
import com.brarilor.mobile.mindmathtricks.util.ContentMode;
import com.brarilor.mobile.mindmathtricks.util.FragmentId;
import com.brarilor.mobile.mindmathtricks.util.NetworkUtils;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.mikepenz.iconics.view.IconicsImageView;
import com.uxcam.UXCam;

import java.util.ArrayList;
import java.util.List;

public class ChooseTrainingFragment extends Fragment {

    private static final String SCREEN_NAME = "Choose Training Type";
    private static final String CONTENT = "content";
    /**
     * Null selects the general menu; the value comes from setContent or from the restored bundle.
     */
    private Content content;
    private NativeExpressAdView nativeExpressAdView;
    private CardView adCard;
    /**
     * Computed once in onCreateView and read later by the mistakes card listener; it stays false
     * when no activity is attached at creation time.
     */
    private boolean isMistakesAvailable = false;
    /**
     * Holds the ad shown since the last onResume, so that onPause can destroy it.
     */
    private NativeAd admobNativeAd;

    /**
     * Returns null until onCreateView has run.
     */
    public CardView getAdCard() {
        return adCard;
    }

    public int getContentId() {
        if (content != null) {
            return content.getId();
        } else {
            return -1;
        }
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myRootView = inflater.inflate(R.layout.choose_training_fragment, container, false);

        // Here the bundle value always overrides a content passed to setContent, and it yields
        // null when the key is absent.
        if (savedInstanceState != null) {
            content = (Content) savedInstanceState.getSerializable(CONTENT);
        }

        CardView qualityCard = (CardView) myRootView.findViewById(R.id.qualityCard);
        CardView speedCard = (CardView) myRootView.findViewById(R.id.speedCard);
        CardView complexityCard = (CardView) myRootView.findViewById(R.id.complexityCard);
        CardView resultCard = (CardView) myRootView.findViewById(R.id.resultCard);
        CardView staminaCard = (CardView) myRootView.findViewById(R.id.staminaCard);
        CardView mistakeCard = (CardView) myRootView.findViewById(R.id.mistakeCard);

        if (getMainActivity() != null) {
            // Mistakes training is unlocked by either condition; the pro icon below is shown only
            // while it is still locked.
            isMistakesAvailable = getMainActivity().isAdsDisabled() || CommonUtils.isDemoPeriodAfterRewardedVideoActive(getContext());
        }
        final IconicsImageView mistakeProIcon = (IconicsImageView) myRootView.findViewById(R.id.mistakeProIcon);
        mistakeProIcon.setVisibility(isMistakesAvailable ? View.GONE : View.VISIBLE);
        mistakeCard.setVisibility(View.GONE);
        final IconicsImageView mistakeIcon = (IconicsImageView) myRootView.findViewById(R.id.mistakeIcon);

        qualityCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Only ids 83 and 88 go to the separate complexity screen; any other id, and the
                // general menu, go to the standard one.
                if ( content != null && (content.getId() == 83 || content.getId() == 88) )
                    getMainActivity().showFragment(FragmentId.MT_COMPLEXITY_TRAINING.getId());
                else getMainActivity().showFragment(FragmentId.COMPLEXITY_TRAINING.getId());
            }
        });

        IconicsImageView newBoxForMTComplexity = (IconicsImageView) myRootView.findViewById(R.id.newBoxForMTComplexity);
        // The card is visible in the general menu and for those same two ids, and hidden for every
        // other content.
        if ( content == null || content.getId() == 83 || content.getId() == 88 )
            complexityCard.setVisibility(View.VISIBLE);
        else
            complexityCard.setVisibility(View.GONE);
        if ( content != null && (content.getId() == 83 || content.getId() == 88) )
            newBoxForMTComplexity.setVisibility(View.GONE);
        else newBoxForMTComplexity.setVisibility(View.GONE);

        resultCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getMainActivity() == null) {
                    return;
                }

                if (content != null) {
                    List<Integer> contentIds = new ArrayList<>(1);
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
                    // The result and endurance modes take a single-element list that restricts
                    // them to this content.
                    List<Integer> contentIds = new ArrayList<>(1);
                    contentIds.add(content.getId());
                    // Endurance opens a configuration step for this content instead of starting
                    // practice at once.
                    getMainActivity().openEnduranceConfiguration(contentIds);
                } else {
                    getMainActivity().showFragment(FragmentId.ENDURANCE_TRAINING.getId());
                }
            }
        });


        if (content == null) {
            mistakeCard.setVisibility(View.VISIBLE);
            // This is a snapshot taken when the view is built; the click listener uses this value,
            // so later changes to the mistake count show only after the view is rebuilt.
            boolean isEnoughMistakes = getMainActivity().getDb() != null && getMainActivity().getDb().isEnoughMistakes();

            if (isEnoughMistakes) {
                mistakeIcon.setColor(getResources().getColor(R.color.material_drawer_primary));
            } else {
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

                    // When locked, the click goes to the pro-version screen. When unlocked with
                    // too few mistakes, a long toast is shown and a screen view is logged.
                    // Otherwise mistakes training starts. For example, with ads disabled and
                    // isEnoughMistakes false, the user sees the toast.
                    if (!isMistakesAvailable) {
                        getMainActivity().showFragment(FragmentId.GET_PRO_VERSION.getId());
                        getMainActivity().sendScreenView("Mistakes - Need Pro Version");
                        UXCam.addTagWithProperties("Mistakes");
                    } else {
                        if (!isEnoughMistakes) {
                            Toast.makeText(getContext(), getString(R.string.notEnoughMistakes), Toast.LENGTH_LONG).show();
                            getMainActivity().sendScreenView("Mistakes - Not enough mistakes");
                        } else {
                            getMainActivity().openMistakesTraining();
                        }
                    }
                }
            });
        } else {
            // In the single-content menu, the toolbar subtitle shows that content's name.
            getMainActivity().setToolbarSubtitle(content.getName());
        }

        adCard = (CardView) myRootView.findViewById(R.id.chooseTrainingAdCard);

        // The ad card is removed when ads are off or there is no connection; onResume still
        // receives the card in that case.
        if (getMainActivity().isAdsDisabled() || !NetworkUtils.isInternetAvailable(getContext())) {
            adCard.setVisibility(View.GONE);

        } else {
            // ad type 1 leaves the card untouched
            if (CommonUtils.nativeAdsType != 1) {
                if (CommonUtils.nativeAdsType == 0) {
                    // For type 0 the card is kept only when the activity reports that a native ad
                    // exists; any type other than 0 or 1 hides it.
                    adCard.setVisibility(getMainActivity().isNativeAdExists() ? View.VISIBLE : View.GONE);
                } else {
                    adCard.setVisibility(View.GONE);
                }
            }
        }

        getMainActivity().sendScreenView(SCREEN_NAME + (content != null ? " - " + content.getId() : ""));


        return myRootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so each resume shows a newly obtained ad and the previous one is
        // released when the fragment pauses.
        AdmobNativeAdsUtil.destroyNativeAd(admobNativeAd);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so adCard is already assigned when it is passed here.
        admobNativeAd = AdmobNativeAdsUtil.showNativeAdAdvanced(getMainActivity(), adCard);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save data
        if (content != null) {
            // Only a non-null content is saved; after restoration, a missing key means the general
            // menu.
            outState.putSerializable(CONTENT, content);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // Runs after onCreateView, so the views already built are not rebuilt from this value.
            content = (Content) savedInstanceState.getSerializable(CONTENT);
        }
    }

    /**
     * Takes effect on the next onCreateView, provided no saved bundle overrides it.
     */
    public void setContent(Content content) {
        this.content = content;
    }


}
