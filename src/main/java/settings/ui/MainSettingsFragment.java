/*
 * Builds the top-level settings list. After loading the preference XML, onCreateView gives each
 * entry an icon tinted with the primary color, wires click and change listeners, and hides entries
 * that do not apply to the device or configuration. Most clicks are forwarded to MainActivity to
 * open another page, show a speech language picker, update ads consent or open subscriptions.
 * Sound and vibration changes are only logged and then accepted, so the switches store their own
 * values. A progress reset clears the database only after a confirmation dialog.
 * onDisplayPreferenceDialog routes TimePreference entries to a custom dialog fragment.
 */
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
import app.common.PreferenceStore;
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
import com.mikepenz.iconics.IconicsDrawable;

public class MainSettingsFragment extends PreferenceFragmentCompat{

	/**
	 * Opens the theme configuration page. Returning true marks the click as handled, so no default
	 * action runs.
	 */
	private boolean onThemeClicked(Preference preference) {
		getMainActivity().openPage(MenuSection.THEME_CONFIGURATION.getId());
		return true;
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.main_settings_preference_screen, rootKey);
	}

	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass builds the list view from the preferences loaded in onCreatePreferences,
		// so findPreference below can resolve them.
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		setDivider(new ColorDrawable(0x00000000));   // transparent divider
		setDividerHeight(0);             // no divider height

		int color = ResourceUtils.resolveThemeColor(getMainActivity(), R.attr.colorBackgroundFloating);
		view.setBackgroundColor(color);

		PreferenceScreen languagePref = (PreferenceScreen) findPreference("language_key");
		PreferenceScreen notificationsPref = (PreferenceScreen) findPreference("notifications_key");
		Preference keyboardPref = (Preference) findPreference("keyboard_key");
		keyboardPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				getMainActivity().openPage(MenuSection.KEYBOARD_SETTINGS.getId());
				return true;
			}
		});
		final SwitchPreferenceCompat soundPref = (SwitchPreferenceCompat) findPreference("sound_switch");
		final SwitchPreferenceCompat vibroPref = (SwitchPreferenceCompat) findPreference("vibro_switch");

		// Each icon follows the same steps: build the glyph drawable, apply the header style with
		// the primary color, then attach it to its preference.
		IconicsDrawable icon = new IconicsDrawable(getMainActivity(), FontAwesome.Icon.faw_globe);
		TextStyler.applyHeaderStyle(icon, getResources().getColor(R.color.primary));
		languagePref.setIcon(icon);

		icon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_bell_ring);
		TextStyler.applyHeaderStyle(icon, getResources().getColor(R.color.primary));
		notificationsPref.setIcon(icon);
		// Notifications are hidden both on TV-class devices and whenever TV mode is on.
		notificationsPref.setVisible(!AppHelper.isTvDevice(getContext()) && !AppHelper.isTvMode);

		icon = new IconicsDrawable(getMainActivity(), MaterialDesignIconic.Icon.gmi_dialpad);
		TextStyler.applyHeaderStyle(icon, getResources().getColor(R.color.primary));
		keyboardPref.setIcon(icon);

		icon = new IconicsDrawable(getMainActivity(), FontAwesome.Icon.faw_volume_up);
		TextStyler.applyHeaderStyle(icon, getResources().getColor(R.color.primary));
		soundPref.setIcon(icon);
		// Returning true accepts the new value so the switch stores it. The listener only adds a
		// log event with the new value.
		soundPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
				getMainActivity().logEvent("Settings - Sound - " + newValue);
                return true;
            }
        });
		// The remote config flag hideSoundSwitch is read only here, so a flag value fetched later
		// takes effect the next time this view is created.
		soundPref.setVisible(!FirebaseRemoteConfig.getInstance().getBoolean("hideSoundSwitch"));

		icon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon2.cmd_vibrate);
		TextStyler.applyHeaderStyle(icon, getResources().getColor(R.color.primary));
		vibroPref.setIcon(icon);
		// The vibration switch is hidden in TV mode only, not on every TV-class device.
		vibroPref.setVisible(!AppHelper.isTvMode);
		vibroPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference pref, Object newValue) {
				getMainActivity().logEvent("Settings - Vibro - " + newValue);
				return true;
			}
		});

		final Preference ttsSettings = (Preference) getPreferenceScreen().findPreference("tts_settings");
		icon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon2.cmd_text_to_speech);
		TextStyler.applyHeaderStyle(icon, getResources().getColor(R.color.primary));
		ttsSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				getMainActivity().getSpeechHelper().showLanguagePicker(getMainActivity(), null);
				return true;
			}
		});
		ttsSettings.setIcon(icon);
		// The speech output entry needs a non-TV device and ratingPromptAllowed, while the speech
		// input entry below needs a non-TV device and TV mode off.
		ttsSettings.setVisible(!AppHelper.isTvDevice(getContext()) && AppHelper.ratingPromptAllowed);

		icon = new IconicsDrawable(getMainActivity(), FontAwesome.Icon.faw_microphone);
		TextStyler.applyHeaderStyle(icon, getResources().getColor(R.color.primary));
		final Preference sttSettings = (Preference) getPreferenceScreen().findPreference("stt_settings");
		sttSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				getMainActivity().getSttHelper().showLanguageDialog(getMainActivity(), null);
				return true;
			}
		});
		sttSettings.setIcon(icon);
		sttSettings.setVisible(!AppHelper.isTvDevice(getContext()) && !AppHelper.isTvMode);

		icon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon2.cmd_theme_light_dark);
		TextStyler.applyHeaderStyle(icon, getResources().getColor(R.color.primary));
		Preference themeSettings = (Preference) findPreference("theme_settings");
		MainSettingsFragment fragment = this;
		themeSettings.setOnPreferenceClickListener(pref -> fragment.onThemeClicked(pref));
		themeSettings.setIcon(icon);

		icon = new IconicsDrawable(getMainActivity(), FontAwesome.Icon.faw_user_cog);
		TextStyler.applyHeaderStyle(icon, getResources().getColor(R.color.primary));
		final Preference dataProcessingSettings = (Preference) getPreferenceScreen().findPreference("data_processing");
		dataProcessingSettings.setSummary(getString(R.string.settings_data_processing_summary) + " " + getString(R.string.gdpr_layout_full_screen));
		dataProcessingSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Passing true asks the activity to update ads consent; the result is handled
				// there.
				getMainActivity().onAdsUpdated(true);
				return true;
				}
			});
		dataProcessingSettings.setIcon(icon);
		// The data processing entry is shown only when the activity reports a split view.
		dataProcessingSettings.setVisible(getMainActivity().isSplitView());

		icon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon2.cmd_restore);
		TextStyler.applyHeaderStyle(icon, getResources().getColor(R.color.primary));
		Preference progressReset = (Preference) getPreferenceScreen().findPreference("reset_progress");
		progressReset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			// In TV mode, initial focus moves to Cancel so that a remote's select press does not
			// land on OK.
			private void focusCancelOnTv(final AlertDialog dialog, DialogInterface d) {
				if (AppHelper.isTvMode) {
					Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
					cancelButton.requestFocus();
				}
			}

			@Override
			public boolean onPreferenceClick(Preference preference) {
				try {
					final AlertDialog dialog = new AlertDialog.Builder(getContext())
							.setMessage(getString(R.string.reset_progress) + "?")
							.setCancelable(true)
							.setNegativeButton(getString(R.string.cancel), null)
							.setPositiveButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// If clearing fails, a busy message appears and
											// nothing else is reset. The snapshot, userAge and
											// restart steps run only after a successful clear.
											if (!getMainActivity().getDatabase().clearAllData()) {
												Toast.makeText(getContext(), getString(R.string.callback_db_busy), Toast.LENGTH_LONG).show();
												return;
											}
											getMainActivity().saveSnapshot(
													null);
											// userAge is overwritten with -1 before the restart,
											// so the restarted app reads that value.
											PreferenceStore.putInt(getContext(),
													"userAge",
													-1);
											getMainActivity().refreshAndRestart();
										}
									})
							.create();
					// The focus change runs in the show listener because the dialog's buttons
					// exist only once it is shown.
					dialog.setOnShowListener(d -> focusCancelOnTv(dialog, d));
					dialog.show();
				} catch (Throwable e) {
				}
				return true;
			}
		});
		progressReset.setIcon(icon);

		icon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_autorenew);
		TextStyler.applyHeaderStyle(icon, getResources().getColor(R.color.primary));
		Preference subscriptionsManagement = (Preference) getPreferenceScreen().findPreference("subscriptions_management");
		subscriptionsManagement.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				getMainActivity().logEvent("Subscriptions Management");
				AppHelper.openSubscriptions(getMainActivity());
				return true;
			}
		});
		subscriptionsManagement.setIcon(icon);
		// Without an active sale, the subscriptions entry is removed from its parent group rather
		// than hidden. The null check covers an entry that has no parent.
		if (!ProSale.saleEnabled) {
			if (subscriptionsManagement.getParent() != null) {
				subscriptionsManagement.getParent().removePreference(subscriptionsManagement);
			}
		}

		getMainActivity().logEvent("Settings");
		return view;
	}

	@Override
	public void onDisplayPreferenceDialog(Preference preference) {
		// TimePreference needs the custom dialog, linked back to this fragment through
		// setTargetFragment. Every other preference type gets the library's default dialog.
		if (preference instanceof TimePreference) {
			TimePreferenceDialog fragment = TimePreferenceDialog.newInstance(preference);
			fragment.setTargetFragment(this, 0);

			fragment.show(getParentFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
		} else {
			super.onDisplayPreferenceDialog(preference);
		}
	}

}
