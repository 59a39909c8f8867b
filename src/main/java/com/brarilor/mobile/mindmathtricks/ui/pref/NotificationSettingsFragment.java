/*
 * Builds the notification settings screen: a discounts switch, a daily trainings switch and a
 * reminder time picker, each with a coloured icon. The trainings switch drives the time picker: it
 * enables the picker, recolours its icon and reschedules through
 * BootReceiver.scheduleDailyNotifications. Picking a new time also reschedules. Time preferences
 * open TimeDialogFragment. Every change is reported through MainActivity.sendScreenView, with the
 * new value appended to the screen name.
 */
package com.brarilor.mobile.mindmathtricks.ui.pref;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.View;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.brarilor.mobile.mindmathtricks.util.BootReceiver;
import com.brarilor.mobile.mindmathtricks.util.IconUtils;
import com.brarilor.mobile.mindmathtricks.util.PreferenceUtils;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

public class NotificationSettingsFragment extends PreferenceFragmentCompat {

    private static final String SCREEN_NAME = "Settings: Notifications";

    /**
     * The time preference's icon, kept in a field so the trainings listener can recolour it after
     * setup. It is assigned later in onViewCreated and is only read when the user flips the
     * switch.
     */
    private IconicsDrawable time;

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // The root key s selects which screen of R.xml.preferences becomes the root, so this
        // fragment shows only its own sub-screen.
        setPreferencesFromResource(R.xml.preferences, s);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // The library's default handler only knows its own dialog preferences, so the custom
        // TimePreference is routed to TimeDialogFragment, with this fragment as target. Every
        // other preference falls through to the default.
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
        setDivider(new ColorDrawable(0));
        setDividerHeight(0);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.settings_background));

        SwitchPreferenceCompat notificationsDiscountsSwitch = (SwitchPreferenceCompat) findPreference("discounts_notifications_switch");
        final SwitchPreferenceCompat notificationsTrainingsSwitch = (SwitchPreferenceCompat) findPreference("training_notifications_switch");
        final TimePreference timePreference = (TimePreference) findPreference("notifications_time");

        IconicsDrawable percent = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_sale);
        IconUtils.setIconColorAndStandardSize (percent, getResources().getColor(R.color.material_drawer_primary));

        notificationsDiscountsSwitch.setIcon(percent);
        notificationsDiscountsSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Turning discounts off sets "isDiscountNotificationShown" to true; turning them
                // on leaves that flag as it was. Returning true lets the switch keep the new
                // value.
                if ((Boolean)newValue == false) {
                    PreferenceUtils.saveBoolean(getContext(), "isDiscountNotificationShown", true);
                }
                getMainActivity().sendScreenView(SCREEN_NAME + " - Discounts - " + newValue);
                return true;
            }
        });

        IconicsDrawable trainings = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_chart_line);
        IconUtils.setIconColorAndStandardSize (trainings, getResources().getColor(R.color.material_drawer_primary));

        notificationsTrainingsSwitch.setIcon(trainings);
        notificationsTrainingsSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean value = (Boolean) newValue;
                // The time picker is usable only while daily trainings are on. Its icon switches
                // between the primary colour and the disabled colour to match.
                timePreference.setEnabled(value);
                time.color(value ? getResources().getColor(R.color.material_drawer_primary) : getResources().getColor(R.color.disabled_icon_in_settings));
                getMainActivity().sendScreenView(SCREEN_NAME + " - Daily Trainings - " + value);
                // The value is written here before scheduling runs. The switch itself persists the
                // value only after this listener returns true.
                PreferenceUtils.saveBoolean(getContext(), "training_notifications_switch", value);
                // Both branches reschedule with true as the second argument. Only the third
                // argument differs: false when the switch turns on, true when it turns off.
                if (value) {
                    BootReceiver.scheduleDailyNotifications(getContext(), true, false);
                } else {
                    BootReceiver.scheduleDailyNotifications(getContext(), true, true);
                }
                return true;
            }
        });

        time = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_timetable);
        // The starting colour and enabled state follow the stored switch state, matching what the
        // trainings listener sets on later changes.
        IconUtils.setIconColorAndStandardSize (time, notificationsTrainingsSwitch.isChecked() ? getResources().getColor(R.color.material_drawer_primary) : getResources().getColor(R.color.disabled_icon_in_settings));

        timePreference.setIcon(time);
        timePreference.setEnabled(notificationsTrainingsSwitch.isChecked());
        timePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the time string from the picker and is shown as the summary. The
                // schedule is rebuilt with the same arguments as turning trainings on.
                timePreference.setSummary((String) newValue);
                BootReceiver.scheduleDailyNotifications(getContext(), true, false);
                getMainActivity().sendScreenView(SCREEN_NAME + " - Change Time - " + newValue);
                return true;
            }
        });

        getMainActivity().sendScreenView(SCREEN_NAME);
    }

}
