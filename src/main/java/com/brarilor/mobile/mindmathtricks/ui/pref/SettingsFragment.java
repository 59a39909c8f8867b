/*
 * Builds the main settings screen, giving each entry an icon in the primary colour and wiring the
 * entries that act on click. Keyboard opens the keyboard settings fragment through MainActivity.
 * The speech entries open language dialogs from MainActivity's TTS and STT modules. Reset progress
 * asks for confirmation before clearing stored progress through the database. Language and
 * notifications are PreferenceScreen entries that get only icons here, and time preferences open
 * TimeDialogFragment.
 */
package com.brarilor.mobile.mindmathtricks.ui.pref;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.View;
import android.widget.Toast;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.brarilor.mobile.mindmathtricks.util.Callback;
import com.brarilor.mobile.mindmathtricks.util.FragmentId;
import com.brarilor.mobile.mindmathtricks.util.IconUtils;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

public class SettingsFragment extends PreferenceFragmentCompat {

  private static final String SCREEN_NAME = "Settings";

  public MainActivity getMainActivity() {
    return (MainActivity) getActivity();
  }

  @Override
  public void onCreatePreferences(Bundle bundle, String s) {
    // The root key s selects the screen within R.xml.preferences, so one resource serves this
    // fragment and its sub-screens.
    setPreferencesFromResource(R.xml.preferences, s);
  }

  @Override
  public void onDisplayPreferenceDialog(Preference preference) {
    // The custom TimePreference gets TimeDialogFragment with this fragment as target; any other
    // preference gets the library's default dialog.
    if (preference instanceof TimePreference) {
      final TimeDialogFragment dialogFragment = TimeDialogFragment.newInstance(preference);
      dialogFragment.setTargetFragment(this, 0);
      final String FRAGMENT_NAME = "android.support.v7.preference.PreferenceFragment.DIALOG";
      dialogFragment.show(getFragmentManager(), FRAGMENT_NAME);
    } else {
      super.onDisplayPreferenceDialog(preference);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A transparent, zero-height divider removes row separators. The background uses
    // settings_background, like the sub-screens.
    setDivider(new ColorDrawable(0));
    setDividerHeight(0);
    view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.settings_background));

    PreferenceScreen languagePreference = (PreferenceScreen) findPreference("language_key");
    PreferenceScreen notificationsPreference = (PreferenceScreen) findPreference("notifications_key");

    Preference keyboardPreference = findPreference("keyboard_key");
    // Returning true marks the click as handled, so the library takes no further action for this
    // entry.
    keyboardPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // Navigation goes through MainActivity by numeric fragment id rather than through a
        // sub-screen in the XML.
        getMainActivity().showFragment(FragmentId.KEYBOARD_SETTINGS.getId());
        return true;
      }
    });

    SwitchPreferenceCompat soundSwitch = (SwitchPreferenceCompat) findPreference("sound_switch");
    SwitchPreferenceCompat vibroSwitch = (SwitchPreferenceCompat) findPreference("vibro_switch");

    // The single icon variable is reassigned for each entry. Each setIcon receives its own
    // IconicsDrawable instance.
    IconicsDrawable icon = new IconicsDrawable(getMainActivity(), FontAwesome.Icon.faw_globe);
    IconUtils.setIconColorAndStandardSize (icon, getResources().getColor(R.color.material_drawer_primary));
    languagePreference.setIcon(icon);

    icon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_bell_ring);
    IconUtils.setIconColorAndStandardSize (icon, getResources().getColor(R.color.material_drawer_primary));
    notificationsPreference.setIcon(icon);

    icon = new IconicsDrawable(getMainActivity(), MaterialDesignIconic.Icon.gmi_dialpad);
    IconUtils.setIconColorAndStandardSize (icon, getResources().getColor(R.color.material_drawer_primary));
    keyboardPreference.setIcon(icon);

    icon = new IconicsDrawable(getMainActivity(), FontAwesome.Icon.faw_volume_up);
    IconUtils.setIconColorAndStandardSize (icon, getResources().getColor(R.color.material_drawer_primary));
    soundSwitch.setIcon(icon);

    icon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_vibrate);
    IconUtils.setIconColorAndStandardSize(icon, getResources().getColor(R.color.material_drawer_primary));
    vibroSwitch.setIcon(icon);

    Preference ttsSettings = getPreferenceManager().findPreference("tts_settings");
    IconicsDrawable bullhorn = new IconicsDrawable(getMainActivity(), FontAwesome.Icon.faw_bullhorn);
    IconUtils.setIconColorAndStandardSize (bullhorn, getResources().getColor(R.color.material_drawer_primary));
    ttsSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // Without an installed text-to-speech engine, the language dialog is skipped and an error
        // dialog is shown instead.
        if (getMainActivity().getTtsModule().isTTSInstalled()) {
          // Both callbacks are empty, so a choice or a failure in the dialog causes nothing
          // further on this screen.
          getMainActivity().getTtsModule().showLangDialog(getMainActivity(), new Callback<Void>() {
            @Override
            public void success(Void data) {

            }

            @Override
            public void failed(int errorId) {

            }
          });
        } else {
          getMainActivity().getTtsModule().showErrorDialogNoTTSEngine();
        }
        return true;
      }
    });
    ttsSettings.setIcon(bullhorn);

    IconicsDrawable microphone = new IconicsDrawable(getMainActivity(), FontAwesome.Icon.faw_microphone);
    IconUtils.setIconColorAndStandardSize (microphone, getResources().getColor(R.color.material_drawer_primary));

    Preference sttSettings = getPreferenceManager().findPreference("stt_settings");
    sttSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // The speech recognition language dialog opens directly, and its result callbacks do
        // nothing here.
        getMainActivity().getSttModule().showLangDialog(getMainActivity(), new Callback<Void>() {
          @Override
          public void success(Void data) {

          }

          @Override
          public void failed(int errorId) {

          }
        });
        return true;
      }
    });
    sttSettings.setIcon(microphone);

    IconicsDrawable refresh = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_restore);
    IconUtils.setIconColorAndStandardSize (refresh, getResources().getColor(R.color.material_drawer_primary));

    Preference resetProgress = getPreferenceManager().findPreference("reset_progress");
    resetProgress.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // Cancel, back or an outside tap dismisses the dialog with no action. Only the positive
        // button deletes progress.
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.resetProgress) + "?")
                .setCancelable(true)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.yesAnswer), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // deleteProgress reports success as a boolean. A false result shows a long
                    // failure toast, and success shows no message.
                    if (!getMainActivity().getDb().deleteProgress()) {
                      Toast.makeText(getContext(), getString(R.string.failure), Toast.LENGTH_LONG).show();
                    }
                  }
                }).show();
        return true;
      }
    });
    resetProgress.setIcon(refresh);

    // Reports the screen view once each time the view is created.
    getMainActivity().sendScreenView(SCREEN_NAME);
  }
}
