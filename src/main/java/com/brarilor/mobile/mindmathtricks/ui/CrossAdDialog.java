/*
 * Promotes one CrossAdApp in a full-width dialog. setCrossAd must be called before the dialog is
 * shown: onCreate wires every listener against crossAd and ends with bindCrossAd. Cancel and both
 * install buttons save an "AD_APP_<name>" preference flag, while Later only logs. Every button
 * logs through the host and dismisses, so the context must be a MainActivity. Orientation and
 * tablet checks decide whether the banner shows and which install button is used.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.common.AppHelper;
import app.common.DisplayUtils;
import app.common.PreferenceStore;

import com.brarilor.mobile.mindmathtricks.R;
import com.google.android.material.button.MaterialButton;

public class CrossAdDialog extends androidx.appcompat.app.AppCompatDialog {

    private MaterialButton cancelButton;
    private MaterialButton laterButton;

    private MaterialButton installButton;
    private MaterialButton installAltButton;
    private TextView titleText;
    private TextView descriptionText;
    private ImageView iconImage;
    private ImageView bannerImage;
    private RatingBar ratingBar;
    private TextView ratingText;
    private CrossAdApp crossAd;
    /**
     * Used for string lookups, preference writes and the MainActivity casts in the listeners.
     */
    private Context context;

    protected CrossAdDialog(Context context) {
        super(context);
        this.context = context;
    }

    private void onInstall() {
    }

    private void onLater() {
    }

    public void bindCrossAd() {
        // Needs crossAd set and the views found. The rating shows twice, as stars and as text, so
        // 4.5f becomes "4.5".
        titleText.setText(context.getString(crossAd.titleRes));
        descriptionText.setText(context.getString(crossAd.descriptionRes));

        iconImage.setImageResource(crossAd.iconRes);
        bannerImage.setImageResource(crossAd.bannerRes);
        ratingBar.setRating(crossAd.rating);
        ratingText.setText(Float.toString(crossAd.rating));
    }

    public void onCancel() {
    }

    public void setCrossAd(CrossAdApp crossAd) {
        this.crossAd = crossAd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full width, but the height wraps the content, unlike ActionDialog, which fills the whole
        // screen.
        if (getWindow() != null)
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.dialog_crossad);

        // Bind UI major controls
        titleText = findViewById(R.id.cross_ad_title);
        descriptionText = findViewById(R.id.description);
        iconImage = findViewById(R.id.cross_ad_icon);
        bannerImage = findViewById(R.id.banner);
        ratingBar = findViewById(R.id.rating);
        ratingText = findViewById(R.id.ratingText);

        // Bind controls
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel saves the same flag as install, so both mark the app as handled. Later
                // writes nothing, and the flag stays unset.
                PreferenceStore.putBoolean(context, "AD_APP_" + crossAd.name(), true);
                onCancel();
                ((MainActivity) context).logEventWithFlag("CrossAds - " + crossAd.name() + " - Cancel", true);
                dismiss();
            }
        });

        laterButton = findViewById(R.id.later);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLater();
                ((MainActivity) context).logEventWithFlag("CrossAds - " + crossAd.name() + " - Later", true);
                dismiss();
            }
        });

        installButton = findViewById(R.id.install);
        installAltButton = findViewById(R.id.installAlt);
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStore.putBoolean(context, "AD_APP_" + crossAd.name(), true);
                // storeUrl holds a package id plus a referrer query and goes to
                // AppHelper.openAppInStore. The flag is saved before the store opens.
                AppHelper.openAppInStore((MainActivity) context, "CrossAds", crossAd.storeUrl, true);
                onInstall();
                ((MainActivity) context).logEventWithFlag("CrossAds - " + crossAd.name() + " - Install", true);
                dismiss();
            }
        });
        // Does exactly what installButton does; only one of the two is visible at a time.
        installAltButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStore.putBoolean(context, "AD_APP_" + crossAd.name(), true);
                AppHelper.openAppInStore((MainActivity) context, "CrossAds", crossAd.storeUrl, true);
                onInstall();
                ((MainActivity) context).logEventWithFlag("CrossAds - " + crossAd.name() + " - Install", true);
                dismiss();
            }
        });

        // Shows the banner image in portrait or on tablets, hides it otherwise
        if (DisplayUtils.isPortrait()) {
            bannerImage.setVisibility(View.VISIBLE);
        } else {
            // In landscape, a tablet shows the banner capped at a third of the display height, for
            // example 400 px of 1200. A phone hides it.
            if (DisplayUtils.isTablet()) {
                // On a tablet the banner height is limited to a third of the screen
                bannerImage.setMaxHeight(Resources.getSystem().getDisplayMetrics().heightPixels / 3);
                bannerImage.setVisibility(View.VISIBLE);
            } else {
                bannerImage.setVisibility(View.GONE);
            }
        }

        // Uses the main install button only in portrait on non-tablets, the alternative one otherwise
        if (DisplayUtils.isPortrait() && !DisplayUtils.isTablet()) {
            // Together with the banner rules, this gives: portrait phone shows banner and main
            // button; portrait tablet shows banner and alt button; landscape tablet shows capped
            // banner and alt button; landscape phone shows alt button only. The visible button
            // takes focus.
            installAltButton.setVisibility(View.GONE);
            installButton.setVisibility(View.VISIBLE);
            installButton.requestFocus();
        } else {
            installAltButton.setVisibility(View.VISIBLE);
            installAltButton.requestFocus();
            installButton.setVisibility(View.GONE);
        }

        bindCrossAd();
    }

    /**
     * Arguments come in this order: small icon, banner, title, description, rating, storeUrl. The
     * constant's name() also forms the preference key, for example "AD_APP_SPLIT_CHECK", and the
     * log events. Renaming a constant therefore orphans flags that were saved earlier.
     */
    public enum CrossAdApp {
        SPLIT_CHECK(
                R.drawable.banner_split_check_small,
                R.drawable.banner_split_check,
                R.string.text_cross_ad_splitcheck_header,
                R.string.text_cross_ad_splitcheck_description, 4.0f, "com.example.splitcheck&referrer=utm_source%3Dmathgames%26utm_medium%3Dcrossad"),
        MATH_FOR_KIDS(
                R.drawable.banner_mathforkids_small,
                R.drawable.banner_mathforkids,
                R.string.text_cross_ad_math_header,
                R.string.text_cross_ad_math_description, 4.5f, "com.example.mathforkids&referrer=utm_source%3Dmathgames%26utm_medium%3Dcrossad");

        private int iconRes;
        private int bannerRes;
        private int titleRes;
        private int descriptionRes;
        private float rating;
        private String storeUrl;

        CrossAdApp(int iconRes, int bannerRes, int titleRes, int descriptionRes, float rating, String storeUrl) {
            this.iconRes = iconRes;
            this.bannerRes = bannerRes;
            this.titleRes = titleRes;
            this.descriptionRes = descriptionRes;
            this.rating = rating;
            this.storeUrl = storeUrl;
        }
    }

}
