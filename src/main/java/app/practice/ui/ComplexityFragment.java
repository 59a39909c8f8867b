/*
 * Lets the user choose which of four arithmetic operations to practise and a min/max range for
 * each of two operands, then starts a complexity practice with those values. Operation choices are
 * kept in operationFlags and saved as a colon-joined preference string, which
 * getSelectedOperations reads back. Range values are kept in the four int fields and saved on
 * every clamp. A clamp runs whenever an input loses focus or fires an editor action. The start
 * button re-runs all four clamps in a fixed order before building the configuration, and it is
 * hidden while no operation is selected.
 */
package app.practice.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import app.common.AppHelper;
import app.common.DisplayUtils;
import app.common.ExerciseType;
import app.common.MenuSection;
import app.common.PreferenceStore;
import app.common.TextStyler;
import app.training.Content;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.ArrayList;
import java.util.List;

import com.mikepenz.iconics.IconicsDrawable;

public class ComplexityFragment extends Fragment {

	/**
	 * One flag per operation, in the order addition, subtraction, multiplication, division. The
	 * change listener indexes this array by each toggle's tag, so those tags must match these
	 * positions.
	 */
	private boolean[] operationFlags;
	private ToggleButton additionToggle;
	private ToggleButton subtractionToggle;
	private ToggleButton multiplicationToggle;
	private ToggleButton divisionToggle;
	private TextInputEditText firstMinInput;
	private TextInputEditText firstMaxInput;
	private TextInputEditText secondMinInput;
	private TextInputEditText secondMaxInput;
	private FloatingActionButton startButton;
	/**
	 * These are the last accepted operand bounds. Each clamp method compares against the other
	 * bound's field as it currently stands: that is the value from the last clamp or from
	 * preferences, not a fresh read of the other input.
	 */
	private int firstMin;
	private int firstMax;
	private int secondMin;
	private int secondMax;
	/**
	 * True when the user is pro or a rewarded video is available. When false, the clamps cap every
	 * bound at 99.
	 */
	private boolean tripleDigits;
	private String tripleDigitWarning;
	private boolean hasOperations;
	private LinearLayout proContainer;
	private String activityName;

	/**
	 * Space-separated indices of the selected operations, used only in log messages. For a stored
	 * "1:0:1:0" this gives "0 2 ", with a trailing space.
	 */
	private String selectedOperationsSummary() {
		List<Integer> operations = getSelectedOperations();
		StringBuilder builder = new StringBuilder();
		for (Integer o : operations) {
			builder.append(o).append(" ");
		}
		return builder.toString();
	}

	// --- Dynamic operation configuration ---

	public static boolean[] loadOperationFlags(Context context) {
		// When the stored string is null, only addition and subtraction are enabled, matching the
		// null branch of getSelectedOperations. Otherwise a part becomes true only if it is
		// exactly "1", so "1:0:0:1" gives {true, false, false, true}. The array length follows the
		// number of stored parts.
		String saved = PreferenceStore.getString(context, "complexity_operations");
		if (saved == null) {
			return new boolean[]{true, true, false, false};
		}
		String[] parts = saved.split(":");
		boolean[] result = new boolean[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = parts[i].equals("1");
		}
		return result;
	}

	/**
	 * Inverse of loadOperationFlags: {true, true, false, false} becomes "1:1:0:0".
	 */
	private String serializeOperationFlags() {
		StringBuilder sb = new StringBuilder();
		for (boolean flag : operationFlags) {
			sb.append(flag ? "1" : "0").append(":");
		}
		return sb.substring(0, sb.length() - 1); // remove trailing ":"
	}

	// --- Argument clamping ---

	private void clampFirstMax() {
		// Null, empty or non-numeric text falls to 0. The next step then lifts it to 1 and writes
		// that back into the field.
		if (firstMaxInput.getText() != null && !firstMaxInput.getText().toString().isEmpty()) {
			try {
				firstMax = Integer.parseInt(firstMaxInput.getText().toString());
			} catch (NumberFormatException e) {
				firstMax = 0;
			}
		} else {
			firstMax = 0;
		}
		if (firstMax < 1) {
			firstMax = 1;
			firstMaxInput.setText(Integer.toString(firstMax));
			// Any exception from selectAll is swallowed so the clamp always finishes and saves.
			try {firstMaxInput.selectAll(); } catch (Exception ecx) {}
		}
		// Without triple digits the cap is 99, and a toast explains why. With triple digits, no
		// upper cap is applied here.
		if (!tripleDigits) {
			if (firstMax > 99) {
				firstMax = 99;
				firstMaxInput.setText(Integer.toString(firstMax));
				try {firstMaxInput.selectAll(); } catch (Exception ecx) {}
				Toast.makeText(getContext(), tripleDigitWarning, Toast.LENGTH_LONG).show();
			}
		}
		// A max below the current min drags the min down and saves it as well, keeping the pair
		// ordered. For example, min 50 and a typed max 30 leave both at 30.
		if (firstMin > firstMax) {
			firstMin = firstMax;
		
			PreferenceStore.putInt(getContext(), "firstArgumentMin", firstMin);
			firstMinInput.setText(Integer.toString(firstMin));
			try {firstMinInput.selectAll(); } catch (Exception ecx) {}
		}
		// Saved last, so the stored max is always the clamped value.
		PreferenceStore.putInt(getContext(), "firstArgumentMax", firstMax);
	}

	/**
	 * Mirrors clampFirstMax for the lower bound, with the same parsing and 1..99 limits. An
	 * oversized min pushes the max up instead: max 20 and a typed min 45 leave both at 45.
	 */
	private void clampFirstMin() {
		if (firstMinInput.getText() != null && !firstMinInput.getText().toString().isEmpty()) {
			try {
				firstMin = Integer.parseInt(firstMinInput.getText().toString());
			} catch (NumberFormatException e) {
				firstMin = 0;
			}
		} else {
			firstMin = 0;
		}
		if (firstMin < 1) {
			firstMin = 1;
			firstMinInput.setText(Integer.toString(firstMin));
			try {firstMinInput.selectAll(); } catch (Exception ecx) {}
		}
		if (!tripleDigits) {
			if (firstMin > 99) {
				firstMin = 99;
				firstMinInput.setText(Integer.toString(firstMin));
				try {firstMinInput.selectAll(); } catch (Exception ecx) {}
				Toast.makeText(getContext(), tripleDigitWarning, Toast.LENGTH_LONG).show();
			}
		}
		if (firstMin > firstMax) {
			firstMax = firstMin;
			PreferenceStore.putInt(getContext(), "firstArgumentMax", firstMax);
			firstMaxInput.setText(Integer.toString(firstMax));
			try {firstMaxInput.selectAll(); } catch (Exception ecx) {}
		}
		PreferenceStore.putInt(getContext(), "firstArgumentMin", firstMin);
	}

	/**
	 * Same rules as clampFirstMax, applied to the second operand's fields and preference keys.
	 */
	private void clampSecondMax() {
		if (secondMaxInput.getText() != null && !secondMaxInput.getText().toString().isEmpty()) {
			try {
				secondMax = Integer.parseInt(secondMaxInput.getText().toString());
			} catch (NumberFormatException e) {
				secondMax = 0;
			}
		} else {
			secondMax = 0;
		}
		if (secondMax < 1) {
			secondMax = 1;
			secondMaxInput.setText(Integer.toString(secondMax));
			try {secondMaxInput.selectAll(); } catch (Exception ecx) {}
		}
		if (!tripleDigits) {
			if (secondMax > 99) {
				secondMax = 99;
				secondMaxInput.setText(Integer.toString(secondMax));
				try {secondMaxInput.selectAll(); } catch (Exception ecx) {}
				Toast.makeText(getContext(), tripleDigitWarning, Toast.LENGTH_LONG).show();
			}
		}
		if (secondMin > secondMax) {
			secondMin = secondMax;
			PreferenceStore.putInt(getContext(), "secondArgumentMin", secondMin);
			secondMinInput.setText(Integer.toString(secondMin));
			try {secondMinInput.selectAll(); } catch (Exception ecx) {}
		}
		PreferenceStore.putInt(getContext(), "secondArgumentMax", secondMax);
	}

	/**
	 * Same rules as clampFirstMin, applied to the second operand.
	 */
	private void clampSecondMin() {
		if (secondMinInput.getText() != null && !secondMinInput.getText().toString().isEmpty()) {
			try {
				secondMin = Integer.parseInt(secondMinInput.getText().toString());
			} catch (NumberFormatException e) {
				secondMin = 0;
			}
		} else {
			secondMin = 0;
		}
		if (secondMin < 1) {
			secondMin = 1;
			secondMinInput.setText(Integer.toString(secondMin));
			try {secondMinInput.selectAll(); } catch (Exception ecx) {}
		}
		if (!tripleDigits) {
			if (secondMin > 99) {
				secondMin = 99;
				secondMinInput.setText(Integer.toString(secondMin));
				try {secondMinInput.selectAll(); } catch (Exception ecx) {}
				Toast.makeText(getContext(), tripleDigitWarning, Toast.LENGTH_LONG).show();
			}
		}
		if (secondMin > secondMax) {
			secondMax = secondMin;
			PreferenceStore.putInt(getContext(), "secondArgumentMax", secondMax);
			secondMaxInput.setText(Integer.toString(secondMax));
			try {secondMaxInput.selectAll(); } catch (Exception ecx) {}
		}
		PreferenceStore.putInt(getContext(), "secondArgumentMin", secondMin);
	}

	// --- FAB management ---

	private void updateFabGravity(boolean keyboardOpen) {
		// The cast requires the button's parent to be a FrameLayout. While the keyboard is open
		// the button sits at the top end corner so it stays visible; otherwise it sits at the
		// bottom end. setLayoutParams applies the changed gravity.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) startButton.getLayoutParams();
		if (keyboardOpen) {
			layoutParams.gravity = Gravity.TOP | Gravity.END;
		} else {
			layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
		}
		startButton.setLayoutParams(layoutParams);
	}

	/**
	 * Only shows or hides the start button according to hasOperations. The check icon itself is
	 * set once in onCreateView.
	 */
	private void updateFabIcon() {
		if (hasOperations) {
			startButton.show();
		} else {
			startButton.hide();
		}
	}

	// --- Operation serialization ---

	public List<Integer> getSelectedOperations() {
		// Reads the saved string rather than operationFlags, so callers see the flags as last
		// saved; the toggle listener saves before calling this. A null string yields the default
		// [0, 1]. Otherwise the positions holding "1" are collected, so "0:1:1:0" yields [1, 2].
		String saved = PreferenceStore.getString(getContext(), "complexity_operations");
		if (saved == null) {
			List<Integer> operations = new ArrayList<>(1);
			operations.add(0);
			operations.add(1);
			return operations;
		}
		String[] parts = saved.split(":");
		List<Integer> operations = new ArrayList<>(4);
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].equals("1")) {
				operations.add(i);
			}
		}
		return operations;
	}

	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_complexity, container, false);

		additionToggle = view.findViewById(R.id.operation_addition);
		subtractionToggle = view.findViewById(R.id.operation_subtraction);
		multiplicationToggle = view.findViewById(R.id.operation_multiplication);
		divisionToggle = view.findViewById(R.id.operation_division);
		// The flags are applied to the toggles before the change listener is attached below, so
		// these initial setChecked calls do not write preferences.
		operationFlags = loadOperationFlags(getContext());
		additionToggle.setChecked(operationFlags[0]);
		subtractionToggle.setChecked(operationFlags[1]);
		multiplicationToggle.setChecked(operationFlags[2]);
		divisionToggle.setChecked(operationFlags[3]);
		additionToggle.invalidate();
		subtractionToggle.invalidate();
		multiplicationToggle.invalidate();
		divisionToggle.invalidate();

		// Select operations label
		TextView selectLabel = view.findViewById(R.id.select_operations);
		selectLabel.setText(getString(R.string.select_operations) + ":");

		startButton = view.findViewById(R.id.action_button);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each operand's min is clamped before its max, so the max clamp compares against
				// the min just parsed from its input.
				clampFirstMin();
				clampFirstMax();
				clampSecondMin();
				clampSecondMax();

				// Re-checks ordering after the clamps. If a min still exceeds its max, the case is
				// logged and the max is raised to the min and saved.
				if (firstMin > firstMax) {
					getMainActivity().logEvent("ComplexityConfiguration - first arg min > max - "+ selectedOperationsSummary()+" - arg1=[" + firstMin + ":" + firstMax + "] - arg2=[" + secondMin + ":" + secondMax + "]");
					firstMax = firstMin;                 
					PreferenceStore.putInt(getContext(), "firstArgumentMax", firstMax);
				}
				if (secondMin > secondMax) {
					getMainActivity().logEvent("ComplexityConfiguration - second arg min > max - "+ selectedOperationsSummary()+" - arg1=[" + firstMin + ":" + firstMax + "] - arg2=[" + secondMin + ":" + secondMax + "]");
					secondMax = secondMin;
					PreferenceStore.putInt(getContext(), "secondArgumentMax", secondMax);                     
				}

				// The receiver gets the bounds in the order first min, first max, second min,
				// second max.
				List<Integer> configuration = new ArrayList<>(4);
				configuration.add(firstMin);
				configuration.add(firstMax);
				configuration.add(secondMin);
				configuration.add(secondMax);

				DisplayUtils.hideKeyboard(getMainActivity());
				getMainActivity().openComplexityPractice(configuration, 1);
				getMainActivity().logEvent(ExerciseType.COMPLEXITY.getTitle() + " - " + selectedOperationsSummary() + " - arg1=[" + firstMin + ":" + firstMax + "] - arg2=[" + secondMin + ":" + secondMax + "]");
			}
		});

		final IconicsDrawable iconDrawable = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_check);
		TextStyler.applyDefaultHeader(iconDrawable);
		startButton.setImageDrawable(iconDrawable);

		// The start button's initial visibility depends on whether any operation is saved as
		// selected.
		hasOperations = getSelectedOperations().size() > 0;

		CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle's tag, parsed as an int, is its index into operationFlags. A tag
				// that is missing or not numeric makes parseInt throw.
				int index = Integer.parseInt(String.valueOf(buttonView.getTag()));
				operationFlags[index] = isChecked;
				// Saves the whole array after every change, then recomputes hasOperations from the
				// saved string.
				PreferenceStore.putString(getContext(), "complexity_operations", serializeOperationFlags());
				hasOperations = getSelectedOperations().size() > 0;
				updateFabIcon();
			}
		};
		additionToggle.setOnCheckedChangeListener(toggleListener);
		subtractionToggle.setOnCheckedChangeListener(toggleListener);
		multiplicationToggle.setOnCheckedChangeListener(toggleListener);
		divisionToggle.setOnCheckedChangeListener(toggleListener);
		updateFabIcon();

		firstMinInput = view.findViewById(R.id.first_number_min_input);
		firstMaxInput = view.findViewById(R.id.first_number_max_input);
		secondMinInput = view.findViewById(R.id.second_number_min_input);
		secondMaxInput = view.findViewById(R.id.second_number_max_input);
		// Focusing a field selects its text, so typing replaces the old value.
		firstMinInput.setSelectAllOnFocus(true);
		firstMaxInput.setSelectAllOnFocus(true);
		secondMinInput.setSelectAllOnFocus(true);
		secondMaxInput.setSelectAllOnFocus(true);

		// Triple digits are unlocked for pro users, or otherwise when a rewarded video is
		// available.
		tripleDigits = getMainActivity().isProUser();
		if (!tripleDigits) {
			tripleDigits = AppHelper.isRewardedVideoAvailable(getContext());
		}
		// The name of the content with id 9 is used both in the warning toast and as the pro
		// prompt's text.
		Content triDigitContent = getMainActivity().getDatabase().getContent(9);
		tripleDigitWarning = triDigitContent.getName() + " - " + getString(R.string.triple_digit_warning);
		activityName = triDigitContent.getName();
		TextView firstHint = view.findViewById(R.id.first_number_hint);
		TextView secondHint = view.findViewById(R.id.second_number_hint);
		// The hint shows 99 normally and 9999 with triple digits. The same numbers serve as the
		// default maxima below.
		String firstHintText = "99";
		String secondHintText = "99";
		if (tripleDigits) {
			firstHintText = "9999";
			secondHintText = "9999";
		}
		firstHint.setText(firstHintText);
		secondHint.setText(secondHintText);

		// Missing preferences default to 1 for mins and to the hint value for maxes.
		firstMin = PreferenceStore.getInt(getContext(), "firstArgumentMin", 1);
		firstMax = PreferenceStore.getInt(getContext(), "firstArgumentMax", tripleDigits ? 9999 : 99);
		secondMin = PreferenceStore.getInt(getContext(), "secondArgumentMin", 1);
		secondMax = PreferenceStore.getInt(getContext(), "secondArgumentMax", tripleDigits ? 9999 : 99);

		// Without triple digits, saved bounds above 99 are corrected and saved again: mins reset
		// to 1 and maxes cap at 99. For example, a saved 150..400 becomes 1..99.
		if (!tripleDigits) {
			if (firstMin > 99) {
				firstMin = 1;
				PreferenceStore.putInt(getContext(), "firstArgumentMin", firstMin);
			}
			if (secondMin > 99) {
				secondMin = 1;
				PreferenceStore.putInt(getContext(), "secondArgumentMin", secondMin);
			}
			if (firstMax > 99) {
				firstMax = 99;
				PreferenceStore.putInt(getContext(), "firstArgumentMax", firstMax);
			}
			if (secondMax > 99) {
				secondMax = 99;
				PreferenceStore.putInt(getContext(), "secondArgumentMax", secondMax);
			}
		}

		firstMinInput.setText(Integer.toString(firstMin));
		firstMaxInput.setText(Integer.toString(firstMax));
		secondMinInput.setText(Integer.toString(secondMin));
		secondMaxInput.setText(Integer.toString(secondMax));

		// Runs once after the first layout and then unregisters itself, so later keyboard changes
		// do not move the button. The keyboard counts as open when the part of the root below the
		// visible frame exceeds 15% of the root height. For example, a root of 2000 px with a
		// frame bottom of 1200 gives 800 > 300, so the button goes to the top.
		final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				Rect r = new Rect();
				view.getWindowVisibleDisplayFrame(r);
				int screenHeight = view.getRootView().getHeight();
				int keypadHeight = screenHeight - r.bottom;
				updateFabGravity(keypadHeight > screenHeight * 0.15);
			}
		};

		view.getViewTreeObserver().addOnGlobalLayoutListener(listener);

		proContainer = view.findViewById(R.id.pro_container);
		IconicsImageView proIcon = view.findViewById(R.id.icon_pro);
		TextView proText = view.findViewById(R.id.text_pro);
		proText.setText(activityName);
		// Tapping either the pro icon or its text opens the pricing page and logs the attempt.
		View.OnClickListener proClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMainActivity().openPage(MenuSection.PRICING.getId());
				getMainActivity().logEvent("Pro Content - No Access - Triple Digits from Complexity");
			}
		};
		proIcon.setOnClickListener(proClick);
		proText.setOnClickListener(proClick);

		// Each input is clamped when it loses focus and when an editor action fires. Returning
		// false leaves the action unconsumed, so its default handling still runs.
		firstMinInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					clampFirstMin();
				}
			}
		});
		firstMinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				clampFirstMin();
				return false;
			}
		});
		firstMaxInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					clampFirstMax();
				}
			}
		});
		firstMaxInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				clampFirstMax();
				return false;
			}
		});
		secondMinInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					clampSecondMin();
				}
			}
		});
		secondMinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				clampSecondMin();
				return false;
			}
		});
		secondMaxInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					clampSecondMax();
				}
			}
		});
		secondMaxInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				clampSecondMax();
				return false;
			}
		});

		startButton.requestFocus();
		getMainActivity().logEvent("Complexity Configuration");
		return view;
	}
}
