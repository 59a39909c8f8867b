/*
 * Builds the endurance setup page: a switch and a seek bar, each stored in its own preference, and
 * a start button. The button sends the held content ids to MainActivity.openContentsPractice with
 * ENDURANCE. The ids are set by setContentIds before the view is built, or restored from saved
 * state after a recreation. They are saved again in onSaveInstanceState.
 */
package app.practice.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.brarilor.mobile.mindmathtricks.util.IconUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

import app.common.AppHelper;
import app.common.ExerciseType;
import app.common.PreferenceStore;

/**
 * Endurance configuration page: the time limit for each task, then the start of the endurance
 * practice over the chosen contents. Like PracticeFragment, it offers the limit to pro users and
 * during a rewarded-video period only; the stored value is one second less than the limit shown.
 */
public class EnduranceTimeFragment extends Fragment {

    /**
     * May be null until setContentIds is called or the state is restored.
     */
    private List<Integer> contentIds;

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    public void setContentIds(List<Integer> contentIds) {
        this.contentIds = contentIds;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_endurance_time, container, false);
        if (savedInstanceState != null) {
            // Saved state overrides any ids set earlier; a bundle without the key gives null.
            contentIds = savedInstanceState.getIntegerArrayList("contentIds");
        }

        final SwitchCompat limitSwitch = view.findViewById(R.id.enduranceTimeLimitSwitch);
        final SeekBar timeSeekBar = view.findViewById(R.id.enduranceTimeSeekBar);
        final TextView timeText = view.findViewById(R.id.enduranceTimeText);
        // Computed once per view creation, so access gained while the page is open only shows
        // after the page is rebuilt.
        final boolean proAccess = getMainActivity().isProUser() || AppHelper.isRewardedVideoAvailable(getContext());

        // Initial values are set before any listener is attached, so showing them writes nothing
        // back to preferences.
        limitSwitch.setChecked(PreferenceStore.getBooleanOrDefault(getContext(), "endurance_task_time_limit_enabled", false));
        timeSeekBar.setProgress(PreferenceStore.getInt(getContext(), "endurance_task_time", 5));
        // The default progress of 5 is shown as 6.
        timeText.setText(getString(R.string.endurance_task_time, timeSeekBar.getProgress() + 1));
        limitSwitch.setEnabled(proAccess);
        // The bar is usable only with access and with the limit switched on; without access the
        // switch is disabled too, so neither can be changed.
        timeSeekBar.setEnabled(proAccess && limitSwitch.isChecked());

        limitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceStore.putBoolean(getContext(), "endurance_task_time_limit_enabled", isChecked);
                // Only the switch state is checked here, because the user can toggle the switch
                // only when proAccess enabled it.
                timeSeekBar.setEnabled(isChecked);
            }
        });

        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so every progress change is stored and shown, for example 0
                // is shown as 1.
                PreferenceStore.putInt(getContext(), "endurance_task_time", progress);
                timeText.setText(getString(R.string.endurance_task_time, progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        FloatingActionButton startButton = view.findViewById(R.id.startButtonEndurance);
        IconicsDrawable icon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_check);
        IconUtils.setStandardIconAttributes(icon);
        startButton.setImageDrawable(icon);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids are passed as they are, null included when none were set or restored.
                getMainActivity().openContentsPractice(ExerciseType.ENDURANCE, contentIds);
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (contentIds != null) {
            // Copied because the Bundle stores only an ArrayList; with null ids nothing is
            // written, and a later restore reads null.
            outState.putIntegerArrayList("contentIds", new ArrayList<>(contentIds));
        }
    }
}
