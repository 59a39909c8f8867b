/*
 * Shows three radio buttons for the app theme and checks one of them from the stored
 * isSwitchThemeEnabled and isDarkTheme preferences. A click writes those preferences back. A
 * manual choice recreates the activity at once. The automatic choice passes the stored theme to
 * the activity so that its switcher can compare it with the system's. Each choice, and each
 * opening of the page, is logged through the activity.
 */
package settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import app.common.PreferenceStore;
import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

/**
 * Lets the user pick the light or the dark theme, or the automatic switch between them where the
 * activity's ThemeSwitcher is available.
 */
public class ThemeConfigurationFragment extends Fragment {

	/**
	 * Every other method relies on this cast for logging and theme calls, so the fragment only
	 * works when its host is a MainActivity.
	 */
	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	/**
	 * A manual choice turns the automatic switch off and recreates the activity in the chosen theme.
	 */
	private void applyManualTheme(boolean isDarkTheme) {
		PreferenceStore.putBoolean(getContext(), "isSwitchThemeEnabled", false);
		PreferenceStore.putBoolean(getContext(), "isDarkTheme", isDarkTheme);
		getMainActivity().logEvent(isDarkTheme ? "Theme - Dark - Manual" : "Theme - Light - Manual");
		getMainActivity().recreate();
	}

	/**
	 * The activity's ThemeSwitcher detects the theme; it stores it and recreates the activity when it
	 * differs from the current one.
	 */
	private void applyAutomaticTheme() {
		PreferenceStore.putBoolean(getContext(), "isSwitchThemeEnabled", true);
		getMainActivity().logEvent("Theme - Auto");
		getMainActivity().updateThemeSwitch(true, PreferenceStore.getBooleanOrDefault(getContext(), "isDarkTheme", false));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_theme_configuration, container, false);
		RadioButton lightRadioButton = root.findViewById(R.id.theme_light_radio);
		RadioButton darkRadioButton = root.findViewById(R.id.theme_dark_radio);
		RadioButton automaticRadioButton = root.findViewById(R.id.theme_auto_radio);

		boolean switchAvailable = getMainActivity().isThemeSwitchAvailable();
		// Automatic mode counts as on only where the switch exists, and it is on by default when
		// nothing is stored. For example, on Android 9 it is always off, so light or dark is
		// checked from isDarkTheme instead.
		boolean switchEnabled = switchAvailable && PreferenceStore.getBooleanOrDefault(getContext(), "isSwitchThemeEnabled", true);
		boolean isDarkTheme = PreferenceStore.getBooleanOrDefault(getContext(), "isDarkTheme", false);
		automaticRadioButton.setVisibility(switchAvailable ? View.VISIBLE : View.GONE);
		automaticRadioButton.setChecked(switchEnabled);
		// Exactly one button ends up checked: automatic when it is enabled, otherwise light or
		// dark according to the stored flag.
		lightRadioButton.setChecked(!switchEnabled && !isDarkTheme);
		darkRadioButton.setChecked(!switchEnabled && isDarkTheme);

		// The listeners only write preferences and react; they never touch the other buttons, so
		// the checked state is rebuilt the next time the view is created.
		lightRadioButton.setOnClickListener(view -> applyManualTheme(false));
		darkRadioButton.setOnClickListener(view -> applyManualTheme(true));
		automaticRadioButton.setOnClickListener(view -> applyAutomaticTheme());

		getMainActivity().logEvent("Settings: Theme");
		return root;
	}

}
