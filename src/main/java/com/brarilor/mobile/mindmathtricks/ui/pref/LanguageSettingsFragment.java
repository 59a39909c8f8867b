/*
 * Shows one checkbox per supported language code and makes them act as a single choice.
 * onViewCreated collects the checkboxes into languagePreferences, keyed by code. It gives each one
 * a listener that unchecks the rest and saves the chosen Locale through LocaleManager, then checks
 * the box that matches the current locale.
 */
package com.brarilor.mobile.mindmathtricks.ui.pref;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.core.LocaleManager;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageSettingsFragment extends PreferenceFragmentCompat {

  private static final String SCREEN_NAME = "Settings: Language";

  /**
   * Filled in onViewCreated. The keys are the preference keys, which are looked up by the codes in
   * LocaleManager.codeToLocale.
   */
  private Map<String, CheckBoxPreference> languagePreferences = new HashMap<>(LocaleManager.codeToLocale.size());


  public MainActivity getMainActivity() {
    return (MainActivity) getActivity();
  }

  @Override
  public void onCreatePreferences(Bundle bundle, String s) {
    setPreferencesFromResource(R.xml.preferences, s);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A transparent drawable with zero height hides the dividers between rows.
    setDivider(new ColorDrawable(0));
    setDividerHeight(0);
    view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.settings_background));

    for (String langCode : LocaleManager.codeToLocale) {
      CheckBoxPreference languagePreference = (CheckBoxPreference) getPreferenceManager().findPreference(langCode);
      languagePreferences.put(languagePreference.getKey(), languagePreference);
    }
    for (final CheckBoxPreference languagePreference : languagePreferences.values()) {
      languagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference p, Object newValue) {
          // Returning false on an uncheck vetoes it, so the user cannot clear the selected box
          // directly. It is only cleared by uncheckOthers when another box is chosen.
          if ((Boolean) newValue) {
            uncheckOthers(languagePreference.getKey());
            // The key "zh-TW" splits into Locale("zh", "TW"), while a key without a dash, such as
            // "en", becomes a language-only Locale.
            String[] langCode = languagePreference.getKey().split("-");
            Locale locale = langCode.length > 1 ? new Locale(langCode[0], langCode[1]) :
                    new Locale(langCode[0]);
            LocaleManager.saveLocale(getMainActivity(), locale, false);
            return true;
          }
          return false;
        }
      });

    }
    Locale l = LocaleManager.getCurrentLocale(getContext());
    // Only Chinese (Taiwan) is looked up by a language-country key. Any other locale maps to its
    // bare language, so a pt-BR locale would look up the key "pt".
    String langKey = l.getLanguage().equals("zh") && l.getCountry().equals("TW")
            ? l.getLanguage() + "-" + l.getCountry()
            : l.getLanguage();
    languagePreferences.get(langKey).setChecked(true);
    getMainActivity().sendScreenView(SCREEN_NAME);
  }

  private void uncheckOthers(String langKey) {
    for (String preferenceLangKey : languagePreferences.keySet()) {
      if (!preferenceLangKey.equals(langKey)) {
        languagePreferences.get(preferenceLangKey).setChecked(false);
      }
    }
  }

}
