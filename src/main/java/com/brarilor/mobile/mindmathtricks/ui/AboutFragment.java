/*
 * Builds the About screen in one pass of onCreateView: it inflates the layout, fills the version
 * line, then wires each button and link. Static AppHelper flags decide what appears and how it
 * behaves. isTvMode turns every external link into an in-app PolicyDialog or ActionDialog, and
 * hideExtraButtons, trialExpired, adsEnabled and disableExternalLinks hide whole groups of
 * controls. Every listener reaches the host through getMainActivity, so setup and later clicks
 * both need the fragment attached to a MainActivity.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.AppHelper;
import app.common.MenuSection;
import app.common.PreferenceStore;
import app.common.TextStyler;
import app.storage.Formats;

import com.brarilor.mobile.mindmathtricks.R;
import com.google.android.material.button.MaterialButton;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.text.DateFormat;
import java.util.Date;

import com.mikepenz.iconics.IconicsDrawable;

/**
 * Shows About page with license info and all other info about the app
 */
public class AboutFragment extends Fragment {

    /**
     * Each constant has two uses: on handheld it becomes the href of an in-text link, and on TV it
     * is loaded into a PolicyDialog when no bundled local page is chosen first.
     */
    private static final String PRIVACY_POLICY_URL = "https://maker.example/mathgames_privacypolicy";
    private static final String TERMS_URL = "https://maker.example/terms";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get root view and inflate layout
        View rootView = inflater.inflate(R.layout.activity_about, container, false);

        // Bind version number
        TextView versionView = rootView.findViewById(R.id.version_view);
        // The version string resource takes two arguments: the fixed "4.6.8" text and a label
        // chosen by isProUser, which is pro_version for a pro user and free_version for everyone
        // else.
        versionView.setText(getResources().getString(R.string.text_version, "4.6.8", getMainActivity().isProUser() ? getResources().getString(R.string.pro_version) : getResources().getString(R.string.free_version)));

        // Only the trial branch below touches these three views; outside trial mode they keep
        // whatever visibility the layout gives them.
        TextView licenseView = rootView.findViewById(R.id.license_view);
        TextView licenseIdView = rootView.findViewById(R.id.license_id_view);
        MaterialButton checkLicenseButton = rootView.findViewById(R.id.check_license_button);

        if (AppHelper.isTrialMode) {
            // The stored key falls back to "Trial" when none is saved.
            String license = PreferenceStore.getStringOrDefault(getContext(), "licenseKey", "Trial");
            // The expiration is read as epoch milliseconds, wrapped in a Date and formatted as a
            // short date and time in the default locale, so the line reads "<key> - <date time>".
            licenseView.setText(license + " - " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(PreferenceStore.getLong(getContext(), "licenseExpirationDate"))));
            licenseView.setVisibility(View.VISIBLE);
            // Shows the installation id reported by MainActivity under the license line.
            licenseIdView.setText(getMainActivity().getInstallId());
            licenseIdView.setVisibility(View.VISIBLE);
            checkLicenseButton.setVisibility(View.VISIBLE);
            checkLicenseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceStore.getLongOrDefault(getContext(), "licenseExpirationDate", 0L);

                    String license = PreferenceStore.getStringOrDefault(getContext(), "licenseKey", "Trial");
                    System.currentTimeMillis();

                    "Trial".equals(license);
                }
            });
        }

        MaterialButton rateButton = rootView.findViewById(R.id.rateButton);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.promptRating(getMainActivity(), getMainActivity(), true, true);
            }
        });
        // With hideExtraButtons set, the rate, share, feedback and help-us buttons each get GONE,
        // so they take no space. Each one repeats the same ternary.
        rateButton.setVisibility((AppHelper.hideExtraButtons) ? View.GONE : View.VISIBLE);

        MaterialButton shareButton = rootView.findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On TV the SHARE ActionDialog is shown; it has no URL, so it offers only its OK
                // button. Elsewhere AppHelper starts the share, tagged with "About Page" as its
                // source.
                if (AppHelper.isTvMode)
                    ActionDialog.show(ActionDialog.DialogAction.SHARE, getContext(), true);
                else
                    AppHelper.shareApp(getMainActivity(), "About Page");
            }
        });
        shareButton.setVisibility((AppHelper.hideExtraButtons) ? View.GONE : View.VISIBLE);

        MaterialButton ourAppsButton = rootView.findViewById(R.id.ourAppsButton);
        ourAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On TV the OUR_APPS dialog opens; its own action button leads to the developer
                // page. On handheld AppHelper opens that page directly.
                if (AppHelper.isTvMode)
                    ActionDialog.show(ActionDialog.DialogAction.OUR_APPS, getContext(), true);
                else
                    AppHelper.openPage(getMainActivity(), "http://maker.example/devpage");
            }
        });
        // Unlike its neighbours, this button is only ever hidden here, never set VISIBLE, and an
        // expired trial also hides it.
        if (AppHelper.trialExpired || AppHelper.hideExtraButtons)
            ourAppsButton.setVisibility(View.GONE);

        MaterialButton feedbackButton = rootView.findViewById(R.id.feedback_button);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.sendFeedbackEmail(getMainActivity(), null, null, true);
            }
        });
        feedbackButton.setVisibility((AppHelper.hideExtraButtons) ? View.GONE : View.VISIBLE);

        MaterialButton helpUsButton = rootView.findViewById(R.id.helpUsButton);
        helpUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates inside the host activity to the HELP_US menu section by its id instead
                // of opening anything external.
                getMainActivity().openPage(MenuSection.HELP_US.getId());
            }
        });
        helpUsButton.setVisibility((AppHelper.hideExtraButtons) ? View.GONE : View.VISIBLE);

        TextView privacyPolicyUrl = rootView.findViewById(R.id.text_privacy_policy);
        // On TV the text gets a link background and an underline, and the click opens a
        // PolicyDialog instead of relying on an inline anchor.
        if (AppHelper.isTvMode) {
            privacyPolicyUrl.setText(Html.fromHtml(getString(R.string.privacyLinkText)));
            privacyPolicyUrl.setBackgroundResource(R.drawable.bg_tv_link);
            privacyPolicyUrl.setPaintFlags(privacyPolicyUrl.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            privacyPolicyUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PolicyDialog policyDialog = new PolicyDialog(getMainActivity());
                    // Privacy page order: low-RAM mode always gets the bundled English page. Next,
                    // trial mode picks the Japanese page when the locale language contains "ja"
                    // and the English page otherwise. Only when neither flag holds is the remote
                    // URL loaded. Example: a low-RAM trial device set to Japanese gets
                    // privacy_en.html, because the low-RAM check comes first.
                    if (AppHelper.lowRamMode) {
                        policyDialog.showLocalPage("privacy_en.html");
                    } else if (AppHelper.isTrialMode) {
                        if (Formats.getLocale(getContext()).getLanguage().contains("ja"))
                            policyDialog.showLocalPage("privacy_ja.html");
                        else
                            policyDialog.showLocalPage("privacy_en.html");
                    } else {
                        policyDialog.showUrl(PRIVACY_POLICY_URL);
                    }
                    policyDialog.show();
                }
            });
        } else {
            // On handheld the text is wrapped in an anchor pointing at the policy URL.
            // LinkMovementMethod on the next line is what makes the anchor respond to taps;
            // without it the text shows but does nothing.
            privacyPolicyUrl.setText(Html.fromHtml(String.format("<a href='%s'>", PRIVACY_POLICY_URL) + getString(R.string.privacyLinkText) + ("</a>")));
            privacyPolicyUrl.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // The same variable is reused, so from here on it refers to the terms-of-use view.
        privacyPolicyUrl = rootView.findViewById(R.id.text_terms_of_use);
        if (AppHelper.isTvMode) {
            // This string is set as is, without the Html.fromHtml parsing used for the privacy
            // text.
            privacyPolicyUrl.setText(getString(R.string.termsLinkText));
            privacyPolicyUrl.setBackgroundResource(R.drawable.bg_tv_link);
            privacyPolicyUrl.setPaintFlags(privacyPolicyUrl.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            privacyPolicyUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PolicyDialog policyDialog = new PolicyDialog(getMainActivity());
                    // Terms checks trial mode before low-RAM, the reverse of the privacy order. So
                    // a low-RAM trial device in Japanese gets terms_ja.html but privacy_en.html.
                    if (AppHelper.isTrialMode) {
                        if (Formats.getLocale(getContext()).getLanguage().contains("ja"))
                            policyDialog.showLocalPage("terms_ja.html");
                        else
                            policyDialog.showLocalPage("terms_en.html");
                    } else if (AppHelper.lowRamMode) {
                        policyDialog.showLocalPage("terms_en.html");
                    } else {
                        policyDialog.showUrl(TERMS_URL);
                    }
                    policyDialog.show();
                }
            });
        } else {
            // Same anchor wrapping and LinkMovementMethod as the privacy link, here pointing at
            // TERMS_URL.
            privacyPolicyUrl.setText(Html.fromHtml(String.format("<a href='%s'>", TERMS_URL) + getString(R.string.termsLinkText) + ("</a>")));
            privacyPolicyUrl.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Bind onClick listener to the logo
        ImageView logoView = rootView.findViewById(R.id.logoView);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With disableExternalLinks set, the logo click does nothing. Otherwise TV shows
                // the home page inside a PolicyDialog and handheld opens it through AppHelper.
                if (!AppHelper.disableExternalLinks) {
                    if (AppHelper.isTvMode) {
                        PolicyDialog policyDialog = new PolicyDialog(getMainActivity());
                        policyDialog.showUrl("http://maker.example");
                        policyDialog.show();
                    } else
                        AppHelper.openPage(getMainActivity(), "http://maker.example");
                }
            }
        });

        // The social row needs both ads enabled and external links allowed; in every other case
        // the else branch hides the whole rootSocialButtonsLayout container.
        if (AppHelper.adsEnabled && !AppHelper.disableExternalLinks) {
            ImageButton btn = rootView.findViewById(R.id.facebookButton);
            ImageButton vkBtn = rootView.findViewById(R.id.vkButton);

            // Both icons are font glyphs drawn by IconicsDrawable, each styled by TextStyler at
            // size 40 with its own color resource.
            IconicsDrawable icon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_facebook_box);
            TextStyler.applyStyle(icon, 40, getResources().getColor(R.color.google_color3_dark));
            IconicsDrawable vkIcon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon2.cmd_vk_box);
            TextStyler.applyStyle(vkIcon, 40, getResources().getColor(R.color.vk_color));

            btn.setImageDrawable(icon);
            vkBtn.setImageDrawable(vkIcon);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same TV and handheld split as the logo: an in-app PolicyDialog on TV,
                    // AppHelper.openPage elsewhere.
                    if (AppHelper.isTvMode) {
                        PolicyDialog policyDialog = new PolicyDialog(getMainActivity());
                        policyDialog.showUrl("https://facebook.example/mathgames");
                        policyDialog.show();
                    } else
                        AppHelper.openPage(getMainActivity(), "https://facebook.example/mathgames");
                }
            });
            vkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppHelper.isTvMode) {
                        PolicyDialog policyDialog = new PolicyDialog(getMainActivity());
                        policyDialog.showUrl("https://vk.example/mathgames");
                        policyDialog.show();
                    } else
                        AppHelper.openPage(getMainActivity(), "https://vk.example/mathgames");
                }
            });
            // The second social button is fully wired yet hidden at once, so only the first one
            // shows in this branch.
            vkBtn.setVisibility(View.GONE);
        } else {
            LinearLayout rootSocialButtonsLayout = rootView.findViewById(R.id.rootSocialButtonsLayout);
            rootSocialButtonsLayout.setVisibility(View.GONE);
        }

        // Logged each time the view is created, not once per app session.
        getMainActivity().logEvent("About");

        return rootView;
    }

    /**
     * Casts the host without a check: a host that isn't a MainActivity throws ClassCastException,
     * and after detach getActivity returns null, so listeners firing then would throw
     * NullPointerException.
     */
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

}
