/*
 * Loads four stored bounds, shows them as text and as two range bars, and writes every bar change
 * straight back to preferences. The bounds live in fields that the bar listeners update and the
 * start button reads. A click therefore starts the practice with the positions currently shown,
 * and it logs the chosen ranges.
 */
package app.practice.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.brarilor.mobile.mindmathtricks.ui.rangebar.RangeBar;
import app.common.ExerciseType;
import com.brarilor.mobile.mindmathtricks.util.IconUtils;
import app.common.PreferenceStore;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a screen with complexity settings (range for first and second parts of Multiplication table)
 */
public class ComplexityConfigFragment extends Fragment {
    private static final String SCREEN_NAME = "MT Complexity Configuration";

    /**
     * Current bounds, reloaded from preferences on every view creation and changed only by the bar
     * listeners.
     */
    private int firstMinValue;
    private int firstMaxValue;
    private int secondMinValue;
    private int secondMaxValue;

    /**
     * Method returns instance of Main Activity
     *
     * @return MainActivity
     */
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.multiplication_table_complexity_fragment, container, false);
        final TextView firstPartMultiplication = view.findViewById(R.id.firstPartMultiplication);
        final TextView secondPartMultiplication = view.findViewById(R.id.secondPartMultiplication);
        final RangeBar firstPartRangeBar = view.findViewById(R.id.firstPartRange);
        final RangeBar secondPartRangeBar = view.findViewById(R.id.secondPartRange);

        // Both bars start at 2, matching the default minimum of 2 read from preferences below.
        firstPartRangeBar.setTickStart(2);
        secondPartRangeBar.setTickStart(2);
        boolean showExtraRange = getMainActivity().isProUser();
        // Without disabled ads the upper end is 9; a maximum of up to 19 stored while ads were
        // disabled is still passed to the bar.
        if (showExtraRange) {
            // only if ads are disabled, show extra range 10 .. 19
            firstPartRangeBar.setTickEnd(19);
            secondPartRangeBar.setTickEnd(19);
        } else {
            firstPartRangeBar.setTickEnd(9);
            secondPartRangeBar.setTickEnd(9);
        }

        // init first part (left and right)
        this.firstMinValue = PreferenceStore.getInt(getContext(), "first_min_mt", 2);
        // Default maximum follows the bar end so a first run selects the full range, e.g. 2..9 or
        // 2..19.
        int defaultMaxValue = showExtraRange ? 19 : 9;
        this.firstMaxValue = PreferenceStore.getInt(getContext(), "first_max_mt", defaultMaxValue);

        // init second part (left and right)
        this.secondMinValue = PreferenceStore.getInt(getContext(), "second_min_mt", 2);
        this.secondMaxValue = PreferenceStore.getInt(getContext(), "second_max_mt", defaultMaxValue);

        // Shown as min..max, for example 2..9; the start button later copies this text into its
        // logged event.
        firstPartMultiplication.setText(this.firstMinValue + ".." + this.firstMaxValue);
        secondPartMultiplication.setText(this.secondMinValue + ".." + this.secondMaxValue);

        // Set before the listeners are attached, so if placing the pins reports a change, nothing
        // writes it back yet.
        firstPartRangeBar.setRangePinsByValue(this.firstMinValue, this.firstMaxValue);
        secondPartRangeBar.setRangePinsByValue(this.secondMinValue, this.secondMaxValue);

        firstPartRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // Pin labels are tick values, so they parse as integers; each change is persisted
                // right away.
                firstMinValue = Integer.parseInt(leftPinValue);
                firstMaxValue = Integer.parseInt(rightPinValue);

                // Both keys are written on every change, so the stored pair always matches the
                // shown range.
                PreferenceStore.putInt(getContext(), "first_min_mt", firstMinValue);
                PreferenceStore.putInt(getContext(), "first_max_mt", firstMaxValue);

                firstPartMultiplication.setText(firstMinValue + ".." + firstMaxValue);
            }
        });

        secondPartRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // Same handling as the first bar, but with the second set of keys and fields.
                secondMinValue = Integer.parseInt(leftPinValue);
                secondMaxValue = Integer.parseInt(rightPinValue);

                PreferenceStore.putInt(getContext(), "second_min_mt", secondMinValue);
                PreferenceStore.putInt(getContext(), "second_max_mt", secondMaxValue);

                secondPartMultiplication.setText(secondMinValue + ".." + secondMaxValue);
            }
        });

        FloatingActionButton startButton = view.findViewById(R.id.startButtonMTComplexity);
        // The fields are read at click time, so the practice always uses the latest bar positions.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters to the receiver: first min, first max, second min, second max.
                List<Integer> listOfCombinations = new ArrayList<>(4);
                listOfCombinations.add(firstMinValue);
                listOfCombinations.add(firstMaxValue);
                listOfCombinations.add(secondMinValue);
                listOfCombinations.add(secondMaxValue);
                // -1 is passed as the second argument of openComplexityPractice.
                getMainActivity().openComplexityPractice(listOfCombinations, -1);
                // The logged text joins the title and the two shown ranges, for example title -
                // 2..9 x 3..12.
                getMainActivity().logEvent(ExerciseType.COMPLEXITY.getTitle() +
                        " - " + firstPartMultiplication.getText() + " x " + secondPartMultiplication.getText());
            }
        });

        // The check icon is created and styled again on every view creation.
        IconicsDrawable icon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_check);
        IconUtils.setStandardIconAttributes(icon);
        startButton.setImageDrawable(icon);
        // Logged on every view creation, including when the fragment is recreated.
        getMainActivity().logEvent(SCREEN_NAME);

        return view;
    }
}
