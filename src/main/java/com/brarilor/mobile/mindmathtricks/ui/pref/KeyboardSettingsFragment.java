/*
 * Lets the user choose between two numeric keypad layouts and previews the choice on a sample
 * keypad. Each of the two radio buttons writes the "phone_keyboard" boolean through
 * PreferenceUtils and then redraws the preview. onCreateView restores the radio state and the
 * preview from the stored value before reporting the screen view to MainActivity.
 */
package com.brarilor.mobile.mindmathtricks.ui.pref;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.brarilor.mobile.mindmathtricks.util.PreferenceUtils;

public class KeyboardSettingsFragment extends Fragment {

  private static final String SCREEN_NAME = "Settings: Keyboard Type";

  /**
   * Relabels the preview buttons tagged "num1" to "num9" from the stored setting. In phone mode
   * the first and third rows trade labels, so tag num1 shows 7 and tag num7 shows 1. In calculator
   * mode each button shows its own number.
   */
  private void refreshKeyboardLayout(View rootView) {
    boolean isPhoneKeyboard = PreferenceUtils.isPhoneKeyboard(getMainActivity());
    for (int i = 1; i <= 9; i++) {
      // The middle row, 4 to 6, reads the same in both layouts, so its labels are never touched.
      if (i == 4 || i == 5 || i == 6) {
        continue;
      }
      if (i <= 3) {
        Button numButton = (Button) rootView.findViewWithTag("num" + i);
        if (isPhoneKeyboard) {
          numButton.setText(Integer.toString(i + 6));
        } else {
          numButton.setText(Integer.toString(i));
        }
      }
      if (i >= 7) {
        Button numButton = (Button) rootView.findViewWithTag("num" + i);
        if (isPhoneKeyboard) {
          numButton.setText(Integer.toString(i - 6));
        } else {
          numButton.setText(Integer.toString(i));
        }
      }
    }
  }

  public MainActivity getMainActivity() {
    return (MainActivity) getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {

    // Inflate the keyboard settings layout and set it as the view
    final View rootView = inflater.inflate(R.layout.keyboard_settings_fragment, container, false);

    View keyboardLayout = rootView.findViewById(R.id.keyboardLayout);
    // 0 is ViewCompat's left-to-right direction. Fixing it keeps the grid from being mirrored
    // under right-to-left locales, so button positions match the labels set by
    // refreshKeyboardLayout.
    ViewCompat.setLayoutDirection(keyboardLayout, 0);

    final RadioButton radioButtonPhoneKeyboard = (RadioButton) rootView.findViewById(R.id.radioButtonPhoneKeyboard);
    final RadioButton radioButtonCalculatorKeyboard = (RadioButton) rootView.findViewById(R.id.radioButtonCalculatorKeyboard);

    radioButtonPhoneKeyboard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PreferenceUtils.saveBoolean(getContext(), "phone_keyboard", true);
        refreshKeyboardLayout(rootView);
      }
    });

    radioButtonCalculatorKeyboard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PreferenceUtils.saveBoolean(getContext(), "phone_keyboard", false);
        refreshKeyboardLayout(rootView);
      }
    });

    // setChecked does not fire the click listeners, so restoring the state here writes nothing
    // back to preferences.
    radioButtonPhoneKeyboard.setChecked(PreferenceUtils.isPhoneKeyboard(getMainActivity()));
    radioButtonCalculatorKeyboard.setChecked(!PreferenceUtils.isPhoneKeyboard(getMainActivity()));

    refreshKeyboardLayout(rootView);

    getMainActivity().sendScreenView(SCREEN_NAME);
    return rootView;
  }

}
