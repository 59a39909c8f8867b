/*
 * Shows the end-of-run screen: a replay button goes back to the task screen, another asks the
 * activity to open the app on the handheld, and the labels compare the run's score with the best
 * score. Both scores are read only in onCreateView, so the setters must be called before the view
 * is built; showFragment does this for the best score.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.wearable.view.ActionLabel;
import android.support.wearable.view.CircularButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.WearActivity;
import com.brarilor.mobile.mindmathtricks.util.WearFragmentID;

public class FinishFragment extends Fragment {

	private int currentScore;
	private int bestScore;

	/**
	 * The cast assumes the fragment is attached to WearActivity, the only host shown here.
	 */
	public WearActivity getWearActivity() {
		return (WearActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.finish_fragment, container,
				false);

		CircularButton start = (CircularButton) rootView
				.findViewById(R.id.replayButton);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getWearActivity().showFragment(WearFragmentID.TASK);
			}
		});

		CircularButton openOnPhone = (CircularButton) rootView
				.findViewById(R.id.openOnPhoneButton);
		openOnPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getWearActivity().openAppOnHandheldDevice();
			}
		});
		
		// This local name hides the bestScore field, so the field is read as this.bestScore below.
		TextView yourScore = rootView.findViewById(R.id.yourScore);
		TextView bestScore = rootView.findViewById(R.id.bestScore);
		ActionLabel congrats = rootView.findViewById(R.id.congrats);
		ImageView star = rootView.findViewById(R.id.starImage);
		
		// A zero score hides the message label in both branches below.
		congrats.setVisibility(currentScore == 0 ? View.GONE : View.VISIBLE);
		
		// Only a strictly higher score counts as a new best: 7 against 5 shows the new-best text
		// with 7 as the best, while 5 against 5 or 3 against 5 shows the current score and keeps 5
		// as the best.
		if(currentScore > this.bestScore) {
			star.setVisibility(View.GONE);
			congrats.setText(getString(R.string.congrats));
			yourScore.setText(getString(R.string.newBestScore));
			yourScore.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			bestScore.setText(getString(R.string.bestScore,currentScore));
		} else {
			star.setVisibility(View.VISIBLE);
			congrats.setText(getString(R.string.youCanBetter));
			yourScore.setText(getString(R.string.yourScore,currentScore));
			yourScore.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
			bestScore.setText(getString(R.string.bestScore,this.bestScore));
		}
		
		return rootView;
	}
	
	public void setCurrentScore(int currentScore) {
		this.currentScore = currentScore;
	}

	public void setBestScore(int bestScore) {
		this.bestScore = bestScore;
	}
}
