/*
 * Dialog preference holding an hour and a minute. onSetInitialValue parses the stored or default
 * string into them, the editing dialog changes them through the setters, and onDialogClosed
 * formats and stores them again. The summary is set only in onSetInitialValue.
 */
package com.brarilor.mobile.mindmathtricks.ui.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import java.util.Locale;

/**
 * The time of the daily training reminder. It is stored under its key ("notifications_time") as a
 * 24-hour "HH:mm" string, for example "19:00", and edited with settings.ui.TimePreferenceDialog.
 * Until one is stored it shows 13:00, the time the reminder falls back to.
 */
public class TimePreference extends DialogPreference {

    /**
     * Used both as the declared default and as the fallback when the XML gives no default.
     */
    private static final String DEFAULT_TIME = "13:00";

    private int hours;
    private int minutes;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultValue(DEFAULT_TIME);
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    /**
     * Stores the time set through setHours/setMinutes. It is stored before the change listener runs,
     * so the rescheduling the listener starts reads the new time.
     */
    public void onDialogClosed() {
        // Locale.US keeps the digits ASCII whatever the device locale, so the split-and-parse
        // readers can read them back; %02d pads each part, for example 9 and 5 become "09:05".
        String time = String.format(Locale.US, "%02d:%02d", hours, minutes);
        persistString(time);
        callChangeListener(time);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default attribute, read as a string; it may be null.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // A stored value wins; the default applies only while nothing is stored.
        String time = getPersistedString(defaultValue == null ? DEFAULT_TIME : (String) defaultValue);
        // Expects exactly "HH:mm"; for example, "19:00" gives hours 19 and minutes 0.
        String[] parts = time.split(":");
        hours = Integer.parseInt(parts[0]);
        minutes = Integer.parseInt(parts[1]);
        setSummary(time);
    }
}
