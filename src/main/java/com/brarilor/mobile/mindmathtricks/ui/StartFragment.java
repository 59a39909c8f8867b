package com.brarilor.mobile.mindmathtricks.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.wearable.view.CircularButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.WearActivity;
import com.brarilor.mobile.mindmathtricks.util.WearFragmentID;

/**
 * Opening screen with a single button that switches the activity to the task screen; it holds no
 * state of its own.
 */
public class StartFragment extends Fragment {

	public WearActivity getWearActivity() {
		// The cast assumes the fragment is attached to WearActivity, the only host shown here.
		return (WearActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.start_fragment, container,
				false);

		// The start layout reuses the replayButton id that the finish screen also uses for its
		// button.
		CircularButton start = (CircularButton) rootView
				.findViewById(R.id.replayButton);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getWearActivity().showFragment(WearFragmentID.TASK);
			}
		});

		return rootView;
	}
}
