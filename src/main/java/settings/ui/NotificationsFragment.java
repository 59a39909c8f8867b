/*
 * Configures the notifications screen: a discounts switch, a daily training switch and a time
 * picker for the training reminder. onViewCreated first checks whether the system allows
 * notifications. If not, it turns both switches off and asks MainActivity for permission, and only
 * then attaches icons and listeners. The training switch enables or disables the time picker and
 * recolors its icon through the timetableIcon field. Both the training switch and the time picker
 * reschedule notifications through BootReceiver. TimePreference dialogs are shown with a custom
 * dialog fragment.
 */
package settings.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import app.common.PreferenceStore;
import app.common.ResourceUtils;
import app.common.TextStyler;
import app.common.TopicSubscriber;
import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.brarilor.mobile.mindmathtricks.ui.pref.TimePreference;
import com.brarilor.mobile.mindmathtricks.util.BootReceiver;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

public class NotificationsFragment extends PreferenceFragmentCompat {
	/**
	 * Created in onViewCreated and recolored by the training switch listener. The listener is
	 * attached before this field is assigned, so it relies on running only on a later user change.
	 */
	private IconicsDrawable timetableIcon;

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

		final SwitchPreferenceCompat showDiscountsToggle = (SwitchPreferenceCompat) findPreference("discounts_notifications_switch");
		final SwitchPreferenceCompat notificationsToggle = (SwitchPreferenceCompat) findPreference("training_notifications_switch");
		final TimePreference timePreference = (TimePreference) findPreference("notifications_time");

		IconicsDrawable discounts = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon2.cmd_sale);
		TextStyler.applyHeaderStyle(discounts, getResources().getColor(R.color.primary));

		NotificationManager notificationManager = (NotificationManager) getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// areNotificationsEnabled is queried only on Android N or later. Older versions treat
		// notifications as allowed.
		boolean notificationsSupported = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			notificationsSupported = notificationManager.areNotificationsEnabled();
		}

		// When notifications are blocked, both switches are forced off before any change listener
		// is attached. Topic subscriptions and schedules are therefore not touched by this step.
		if (!notificationsSupported) {
			showDiscountsToggle.setChecked(notificationsSupported);
			notificationsToggle.setChecked(notificationsSupported);
		}

		// notificationsSupported can be false only on N or later, so the permission request runs
		// exactly when the switches were just forced off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationsSupported) {
			getMainActivity().requestNotificationPermission();
		}

		showDiscountsToggle.setIcon(discounts);
		showDiscountsToggle.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
				Boolean discountsEnabled = (Boolean) newValue;
				// The shown flag stores the inverse of the new value, and the reboot flag stores
				// it directly. For example, enabling discounts writes isDiscountNotificationShown
				// false and scheduleDiscountNotificationAfterReboot true.
				PreferenceStore.putBoolean(getContext(), "isDiscountNotificationShown", !discountsEnabled);
				PreferenceStore.putBoolean(getContext(), "scheduleDiscountNotificationAfterReboot", discountsEnabled);
		        // The discounts topic subscription follows the switch, so turning it off also
		        // unsubscribes.
		        TopicSubscriber.setTopicSubscribed("discounts", discountsEnabled, getContext());
				getMainActivity().logEvent("Settings: Notifications - Discounts - " + newValue);
				return true;
            }
        });

		IconicsDrawable training = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_chart_line);
		TextStyler.applyHeaderStyle(training, getResources().getColor(R.color.primary));

		notificationsToggle.setIcon(training);
		notificationsToggle.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                Boolean trainingsEnabled = (Boolean) newValue;
				TopicSubscriber.setTopicSubscribed("trainings", trainingsEnabled, getContext());
                // The time picker is usable only while training notifications are on.
                timePreference.setEnabled(trainingsEnabled);
				// The tint rule matches the initial tint set below: primary color when enabled,
				// the theme's colorControlNormal when disabled.
				timetableIcon.color(trainingsEnabled ? getResources().getColor(R.color.primary)
						: ResourceUtils.resolveThemeColor(getMainActivity(), R.attr.colorControlNormal));
				getMainActivity().logEvent("Settings: Notifications - Daily Trainings - " + newValue);
				// The switch value is also written under its own key through PreferenceStore
				// before notifications are rescheduled.
				PreferenceStore.putBoolean(getContext(), "training_notifications_switch", trainingsEnabled);
				// Both branches reschedule. Only the last flag differs: false when training is
				// turned on, true when it is turned off.
				if (trainingsEnabled) {
					BootReceiver.rescheduleNotifications(getContext(), true, false);
                } else {
					BootReceiver.rescheduleNotifications(getContext(), true, true);
                }
                return true;
            }
        });

		timetableIcon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon2.cmd_timetable);
		// The initial tint reads the switch's current state, which may already have been forced
		// off above.
		TextStyler.applyHeaderStyle(timetableIcon,
				notificationsToggle.isChecked() ? getResources().getColor(R.color.primary)
						: ResourceUtils.resolveThemeColor(getMainActivity(), R.attr.colorControlNormal));

		timePreference.setIcon(timetableIcon);
		// The time picker starts enabled only while the training switch is on, as the listener
		// does on each change.
		timePreference.setEnabled(notificationsToggle.isChecked());
		timePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                // The summary shows the new time string right away. Notifications are then
                // rescheduled with the same flags used when training is turned on.
                timePreference.setSummary((String) newValue);
				BootReceiver.rescheduleNotifications(getContext(), true, false);
				getMainActivity().logEvent("Settings: Notifications - Change Time - " + newValue);
                return true;
            }
        });

		getMainActivity().logEvent("Settings: Notifications");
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
