/*
 * Shows a preview keypad and two radio buttons that switch a stored phone-keyboard flag between a
 * telephone layout and a calculator layout. onCreateView inflates the layout and wires each radio
 * button to write the flag and relabel the preview. It then sets both buttons from the stored
 * value and labels the keys once before returning. updateKeypadLabels reads the preference on
 * every call instead of caching it, so it reflects whichever button was clicked last.
 */
package settings.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import app.common.PreferenceStore;
import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

public class KeyboardTypeFragment extends Fragment {

	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	/**
	 * Only buttons tagged num1–num3 and num7–num9 change; num4–num6 are skipped and keep their
	 * layout text. With the phone flag, num1–num3 show 7–9 and num7–num9 show 1–3 (for example,
	 * num2 shows 8 and num8 shows 2). Without it, every button shows its own tag number.
	 */
	private void updateKeypadLabels(View root) {
		boolean phoneKeyboard = PreferenceStore.isPhoneKeyboardEnabled(getMainActivity());
		for (int i = 1; i < 10; i++) {
			if (i == 4 || i == 5 || i == 6) {
				continue;
			}
			if (i <= 3) {
				Button button1 = root.findViewWithTag("num" + i);
				if (phoneKeyboard) {
					button1.setText(Integer.toString(i + 6));
				} else {
					button1.setText(Integer.toString(i));
				}
			}
			if (i >= 7) {
				Button button1 = root.findViewWithTag("num" + i);
				if (phoneKeyboard) {
					button1.setText(Integer.toString(i - 6));
				} else {
					button1.setText(Integer.toString(i));
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_preference_keyboard_type, container, false);
		// Layout direction 0 is left-to-right, which keeps the key order fixed even under
		// right-to-left locales.
		ViewCompat.setLayoutDirection(root.findViewById(R.id.parent), 0);
		RadioButton telephoneLayoutRadioButton = root.findViewById(R.id.telephone_keyboard_radio);
		RadioButton calculatorLayoutRadioButton = root.findViewById(R.id.standard_keyboard_radio);
		telephoneLayoutRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Save checked radiobutton
				PreferenceStore.putBoolean(getContext(), "phone_keyboard", true);

				updateKeypadLabels(root);
			}
		});
		calculatorLayoutRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Save checked radiobutton
				PreferenceStore.putBoolean(getContext(), "phone_keyboard", false);

				updateKeypadLabels(root);
			}
		});

		// Both buttons are set from the same stored value, so exactly one starts checked.
		telephoneLayoutRadioButton.setChecked(PreferenceStore.isPhoneKeyboardEnabled(getMainActivity()));
		calculatorLayoutRadioButton.setChecked(!PreferenceStore.isPhoneKeyboardEnabled(getMainActivity()));

		updateKeypadLabels(root);

		getMainActivity().logEvent("Settings: Keyboard Type");

		GridLayout keyboardLayout = root.findViewById(R.id.keyboard_layout);
		// Blocking descendant focus keeps the preview keys from taking focus, for example during
		// D-pad navigation.
		keyboardLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		return root;
	}

}
