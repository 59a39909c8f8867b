package settings.ui;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import app.common.AppHelper;
import app.common.MenuSection;
import app.common.Prefs;
import app.common.ProSale;
import app.common.ResourceUtils;
import app.common.TextStyler;
import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.brarilor.mobile.mindmathtricks.ui.pref.TimePreference;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;
import text.IconDrawable;

/**
 * Top-level settings list. Icons, visibility and click handlers are wired in onCreateView.
 */
public class MainSettingsFragment extends PreferenceFragmentCompat{

	private boolean onThemeClicked(Preference preference) {
		getMainActivity().openPage(MenuSection.THEME_CONFIGURATION.getId());
		return true;
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		D2(R.xml.main_settings_preference_screen, rootKey);
	}

	public MainActivity getMainActivity() {
		return (MainActivity) z();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		A2(new ColorDrawable(0x00000000));   // transparent divider
		B2(0);             // no divider height

		int color = ResourceUtils.resolveThemeColor(getMainActivity(), R.attr.colorBackgroundFloating);
		view.setBackgroundColor(color);

		PreferenceScreen languagePref = (PreferenceScreen) g("language_key");
		PreferenceScreen notificationsPref = (PreferenceScreen) g("notifications_key");
		Preference keyboardPref = (Preference) g("keyboard_key");
		keyboardPref.J0(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				getMainActivity().openPage(MenuSection.KEYBOARD_SETTINGS.getId());
				return true;
			}
		});
		final SwitchPreferenceCompat soundPref = (SwitchPreferenceCompat) g("sound_switch");
		final SwitchPreferenceCompat vibroPref = (SwitchPreferenceCompat) g("vibro_switch");

		IconDrawable icon = new IconDrawable(getMainActivity(), FontAwesome.a_2.faw_globe);
		TextStyler.applyHeaderStyle(icon, b0().getColor(R.color.primary));
		languagePref.E0(icon);

		icon = new IconDrawable(getMainActivity(), CommunityMaterial.b_2.cmd_bell_ring);
		TextStyler.applyHeaderStyle(icon, b0().getColor(R.color.primary));
		notificationsPref.E0(icon);
		// Notifications are hidden on TV devices and in TV mode.
		notificationsPref.P0(!AppHelper.isTvDevice(F()) && !AppHelper.isTvMode);

		icon = new IconDrawable(getMainActivity(), MaterialDesignIconic.a_2.gmi_dialpad);
		TextStyler.applyHeaderStyle(icon, b0().getColor(R.color.primary));
		keyboardPref.E0(icon);

		icon = new IconDrawable(getMainActivity(), FontAwesome.a_2.faw_volume_up);
		TextStyler.applyHeaderStyle(icon, b0().getColor(R.color.primary));
		soundPref.E0(icon);
		soundPref.I0(new Preference.OnPreferenceChangeListener() {

			@Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
				getMainActivity().logEvent("Settings - Sound - " + newValue);
                return true;
            }
        });
		// Shown unless the remote config flag "hideSoundSwitch" is true. A missing value reads as
		// false, so the switch is shown by default.
		soundPref.P0(!FirebaseRemoteConfig.getInstance().getBoolean("hideSoundSwitch"));

		icon = new IconDrawable(getMainActivity(), CommunityMaterial.a_2.cmd_vibrate);
		TextStyler.applyHeaderStyle(icon, b0().getColor(R.color.primary));
		vibroPref.E0(icon);
		vibroPref.P0(!AppHelper.isTvMode);
		vibroPref.I0(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference pref, Object newValue) {
				getMainActivity().logEvent("Settings - Vibro - " + newValue);
				return true;
			}
		});

		final Preference ttsSettings = (Preference) q2().a("tts_settings");
		icon = new IconDrawable(getMainActivity(), CommunityMaterial.a_2.cmd_text_to_speech);
		TextStyler.applyHeaderStyle(icon, b0().getColor(R.color.primary));
		ttsSettings.J0(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				getMainActivity().getTtsHelper().showTtsSettings(getMainActivity(), null);
				return true;
			}
		});
		ttsSettings.E0(icon);
		// Shown only off TV devices and only when AppHelper.ratingPromptAllowed is set.
		ttsSettings.P0(!AppHelper.isTvDevice(F()) && AppHelper.ratingPromptAllowed);

		icon = new IconDrawable(getMainActivity(), FontAwesome.a_2.faw_microphone);
		TextStyler.applyHeaderStyle(icon, b0().getColor(R.color.primary));
		final Preference sttSettings = (Preference) q2().a("stt_settings");
		sttSettings.J0(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				getMainActivity().getSttHelper().showSttSettings(getMainActivity(), null);
				return true;
			}
		});
		sttSettings.E0(icon);
		sttSettings.P0(!AppHelper.isTvDevice(F()) && !AppHelper.isTvMode);

		icon = new IconDrawable(getMainActivity(), CommunityMaterial.a_2.cmd_theme_light_dark);
		TextStyler.applyHeaderStyle(icon, b0().getColor(R.color.primary));
		Preference themeSettings = (Preference) g("theme_settings");
		MainSettingsFragment fragment = this;
		themeSettings.J0(pref -> fragment.onThemeClicked(pref));
		themeSettings.E0(icon);

		icon = new IconDrawable(getMainActivity(), FontAwesome.a_2.faw_user_cog);
		TextStyler.applyHeaderStyle(icon, b0().getColor(R.color.primary));
		final Preference dataProcessingSettings = (Preference) q2().a("data_processing");
		// The summary is two string resources joined by a single space.
		dataProcessingSettings.O0(i0(R.string.settings_data_processing_summary) + " " + i0(R.string.gdpr_layout_full_screen));
		dataProcessingSettings.J0(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				getMainActivity().onAdsUpdated(true);
				return true;
				}
			});
		dataProcessingSettings.E0(icon);
		// Data processing is offered only in split view.
		dataProcessingSettings.P0(getMainActivity().isSplitView());

		icon = new IconDrawable(getMainActivity(), CommunityMaterial.a_2.cmd_restore);
		TextStyler.applyHeaderStyle(icon, b0().getColor(R.color.primary));
		Preference progressReset = (Preference) q2().a("reset_progress");
		progressReset.J0(new Preference.OnPreferenceClickListener() {
			// On TV, focus starts on Cancel, so pressing OK right away does not reset progress.
			private void focusCancelOnTv(final AlertDialog dialog, DialogInterface d) {
				if (AppHelper.isTvMode) {
					Button cancelButton = dialog.y(DialogInterface.BUTTON_NEGATIVE);
					cancelButton.requestFocus();
				}
			}

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Any failure while building or showing the dialog is ignored, and the click still
				// counts as handled.
				try {
					final AlertDialog dialog = new AlertDialog.Builder(F())
							.g(i0(R.string.reset_progress) + "?")
							.d(true)
							.i(i0(R.string.cancel), null)
							.l(i0(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// A false result means the database is busy. The user
											// sees a toast and nothing else is reset.
											if (!getMainActivity().getDatabase().resetProgress()) {
												Toast.makeText(F(), i0(R.string.callback_db_busy), Toast.LENGTH_LONG).show();
												return;
											}
											// These steps run only after a successful reset. The
											// activity is recreated last, so the cleared snapshot
											// and the userAge value are already stored.
											getMainActivity().saveSnapshotCallback(
													null);
											Prefs.putInt2(F(),
													"userAge",
													-1);
											getMainActivity().resetAndRecreate();
										}
									})
							.a();
					dialog.setOnShowListener(d -> focusCancelOnTv(dialog, d));
					dialog.show();
				} catch (Throwable e) {
				}
				return true;
			}
		});
		progressReset.E0(icon);

		icon = new IconDrawable(getMainActivity(), CommunityMaterial.b_2.cmd_autorenew);
		TextStyler.applyHeaderStyle(icon, b0().getColor(R.color.primary));
		Preference subscriptionsManagement = (Preference) q2().a("subscriptions_management");
		subscriptionsManagement.J0(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				getMainActivity().logEvent("Subscriptions Management");
				AppHelper.openSubscriptions(getMainActivity());
				return true;
			}
		});
		subscriptionsManagement.E0(icon);
		// With sales off, the subscriptions entry is removed from its parent group. If it has no
		// parent, nothing happens.
		if (!ProSale.saleEnabled) {
			if (subscriptionsManagement.H() != null) {
				subscriptionsManagement.H().e1(subscriptionsManagement);
			}
		}

		getMainActivity().logEvent("Settings");
		return view;
	}

	@Override
	public void onDisplayPreferenceDialog(Preference preference) {
		// Same dialog handling as NotificationsFragment, because the library cannot show
		// TimePreference itself.
		if (preference instanceof TimePreference) {
			TimePreferenceDialog fragment = TimePreferenceDialog.newInstance(preference);
			fragment.g2(this, 0);

			fragment.B2(N(), "android.support.v7.preference.PreferenceFragment.DIALOG");
		} else {
			super.onDisplayPreferenceDialog(preference);
		}
	}

}
