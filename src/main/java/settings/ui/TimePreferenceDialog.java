/*
 * Edits a TimePreference in a TimePicker dialog. newInstance names the preference, and
 * onCreateDialog restores any saved hour and minute before onCreateDialogView builds the picker
 * from them. When nothing was restored, onBindDialogView fills the picker from the stored
 * preference instead. Only a positive close copies the picker back into the preference.
 * onSaveInstanceState writes the picker's current time so that a rotation keeps it.
 */
package settings.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.brarilor.mobile.mindmathtricks.ui.pref.TimePreference;

/**
 * A dialog that edits a TimePreference with a TimePicker and keeps the time the user picked across
 * configuration changes.
 */
public class TimePreferenceDialog extends PreferenceDialogFragmentCompat {

  private static final String HOURS = "hours";
  private static final String MINUTES = "minutes";
  private static final String IS_24_HOURS = "is24hours";

  /**
   * Created in onCreateDialogView; every later method reads it, so they rely on that method having
   * run first.
   */
  private TimePicker picker = null;

  /**
   * -1 means no saved state has been restored, so the picker should start from the value stored in
   * the preference.
   */
  private int hours = -1;
  /**
   * Meaningful only while hours is not -1.
   */
  private int minutes;

  private boolean is24hours;

  /**
   * The "key" argument is the name PreferenceDialogFragmentCompat reads to find its preference
   * through the target fragment.
   */
  public static TimePreferenceDialog newInstance(Preference preference) {
    final TimePreferenceDialog fragment = new TimePreferenceDialog();
    final Bundle b = new Bundle(1);
    // The single argument is the preference key, hence a Bundle sized for one entry.
    b.putString("key", preference.getKey());
    fragment.setArguments(b);
    return fragment;
  }

  @Override
  protected void onBindDialogView(View view) {
    super.onBindDialogView(view);
    final TimePreference preference = (TimePreference) getPreference();
    // This is skipped after a restore, so onBindDialogView does not overwrite the time the user
    // had picked with the stored one.
    if (hours == -1) {
      picker.setCurrentHour(preference.getHours());
      picker.setCurrentMinute(preference.getMinutes());
      picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The saved fields are read before super builds the dialog, because super calls
    // onCreateDialogView, which reads them.
    if (savedInstanceState != null) {
      hours = savedInstanceState.getInt(HOURS);
      minutes = savedInstanceState.getInt(MINUTES);
      // The restored is24hours value is not reapplied, and the picker follows the current system
      // format instead.
      is24hours = savedInstanceState.getBoolean(IS_24_HOURS);
    }
    return super.onCreateDialog(savedInstanceState);
  }

  @Override
  protected View onCreateDialogView(Context context) {
    picker = new TimePicker(context);
    // For example, after a rotation at 07:30, hours is 7 and minutes is 30, so the new picker
    // starts there instead of at the preference's time.
    if (hours != -1) {
      picker.setCurrentHour(hours);
      picker.setCurrentMinute(minutes);
      picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
    }
    return picker;
  }

  @Override
  public void onDialogClosed(boolean positiveResult) {
    // Only a positive button press writes the picked time to the preference.
    if (positiveResult) {
      final TimePreference preference = (TimePreference) getPreference();
      // getCurrentHour returns 0 to 23 whatever the display mode, so the preference always
      // receives the hour in 24-hour form.
      preference.setHours(picker.getCurrentHour());
      preference.setMinutes(picker.getCurrentMinute());
      // Called only after both fields are set, so the preference sees the complete new time.
      preference.onDialogClosed();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // These keys must match the ones onCreateDialog reads back.
    outState.putInt(HOURS, picker.getCurrentHour());
    outState.putInt(MINUTES, picker.getCurrentMinute());
    outState.putBoolean(IS_24_HOURS, picker.is24HourView());
  }
}
