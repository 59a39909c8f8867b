/*
 * Presents one checkbox per supported language and makes them behave as a single choice that sets
 * the app locale. onViewCreated collects the checkbox preferences keyed by their preference keys,
 * attaches a listener to each and then checks the box for the current locale. Checking a box
 * unchecks all the others, parses the box's key into a Locale and applies it. Unchecking is
 * refused, so the checked box stays checked.
 */
package settings.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.common.ResourceUtils;
import app.storage.Formats;
import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageFragment extends PreferenceFragmentCompat {

	/**
	 * Filled in onViewCreated. Each entry of Formats.supportedLanguages must have a
	 * CheckBoxPreference with that key in the loaded XML.
	 */
	private Map<String, CheckBoxPreference> languagePrefs = new HashMap<>(Formats.supportedLanguages.size());

	/**
	 * Sets the other boxes to false directly. The box just clicked becomes checked when its
	 * listener returns true.
	 */
	private void uncheckOthers(String language) {
		for (String key : languagePrefs.keySet()) {
			if (!key.equals(language)) {
				languagePrefs.get(key).setChecked(false);
			}
		}
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.main_settings_preference_screen, rootKey);
	}

	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setDivider(new ColorDrawable(0x00000000));   // transparent divider
		setDividerHeight(0);             // no divider height

		int color = ResourceUtils.resolveThemeColor(getMainActivity(), R.attr.colorBackgroundFloating);
		view.setBackgroundColor(color);

		for (String language : Formats.supportedLanguages) {
			CheckBoxPreference languageCheckBoxPref = (CheckBoxPreference) getPreferenceScreen().findPreference(language);
			languagePrefs.put(languageCheckBoxPref.getKey(), languageCheckBoxPref);
		}
		for (CheckBoxPreference pref : languagePrefs.values()) {
			pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference pref, Object newValue) {
					// Returning false for an uncheck leaves the box checked, so the user cannot
					// end up with no language selected.
					if ((boolean) newValue) {
						uncheckOthers(pref.getKey());

						// A key such as zh-TW splits into language zh and country TW. A key
						// without a hyphen, such as en, gives a language-only Locale.
						String[] localeStrings = pref.getKey().split("-");
						Locale locale;
						if (localeStrings.length > 1) {
							locale = new Locale(localeStrings[0], localeStrings[1]);
						} else {
							locale = new Locale(localeStrings[0]);
						}
						Formats.setLocale(getMainActivity(), locale, false);
						return true;
					}

					return false;
				}
			});
		}
		Locale locale = Formats.getLocale(getContext());
		String currentLocale;
		// Only zh with country TW is looked up under a language-country key. Every other locale is
		// looked up by language alone, so pt-BR maps to pt, and that key must be among the
		// supported languages.
		if (locale.getLanguage().equals("zh") && locale.getCountry().equals("TW")) {
			currentLocale = locale.getLanguage() + "-" + locale.getCountry();
		} else {
			currentLocale = locale.getLanguage();
		}
		languagePrefs.get(currentLocale).setChecked(true);
		getMainActivity().logEvent("Settings: Language");
	}

}
