/*
 * Inflates the help page and wires its two buttons to AppHelper.sendFeedbackEmail with the hosting
 * MainActivity.
 */
package app.practice.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.common.AppHelper;
import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.google.android.material.button.MaterialButton;

/**
 * Help us page: feedback by e-mail and help with translating the app.
 */
public class FeedbackFragment extends Fragment {

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        MaterialButton feedbackButton = rootView.findViewById(R.id.send_feedback_button);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes no subject and true as the last argument; the translate button passes its
                // own subject and false.
                AppHelper.sendFeedbackEmail(getMainActivity(), null, null, true);
            }
        });

        MaterialButton translateButton = rootView.findViewById(R.id.translate_button);
        translateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.sendFeedbackEmail(getMainActivity(), getString(R.string.help_us_translation_subject), null, false);
            }
        });

        // Logged on every view creation, including after recreation, unlike BaseFragment, which
        // skips tracking when restoring.
        getMainActivity().logEvent("Help Us");
        return rootView;
    }

}
