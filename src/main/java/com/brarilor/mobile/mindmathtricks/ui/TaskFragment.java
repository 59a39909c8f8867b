/*
 * Runs a one-minute timed arithmetic quiz on a watch, in either a square or a round layout. A list
 * of formulas is worked through in order, and the task generator builds each example with four
 * candidate results, which are shuffled onto the answer buttons. A static Handler ticks every 33
 * ms and turns the time elapsed since mStartTimeMs into bar progress. Answers move mStartTimeMs to
 * grant or take away time. When the minute runs out, statistics are saved once and the activity
 * shows the finish screen with the score. onCreateView resets every counter, so each new view
 * starts a fresh game.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.wearable.view.ActionLabel;
import android.support.wearable.view.WatchViewStub;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ch.halcyon.squareprogressbar.SquareProgressBar;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.WearActivity;
import app.training.Formula;
import com.brarilor.mobile.mindmathtricks.ui.custom.CustomRoundProgress;
import com.brarilor.mobile.mindmathtricks.util.WearFragmentID;
import com.brarilor.mobile.mindmathtricks.util.WearTaskGenerator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class TaskFragment extends Fragment {

	private CustomRoundProgress roundProgressBar;
	/**
	 * Chooses which of the two progress bars setProgress drives.
	 */
	private boolean roundScreen;

	/**
	 * Stroke width passed unchanged to whichever progress bar the layout provides.
	 */
	private static int PROGRESS_LINE_WIDTH_IN_DP = 7;
	/**
	 * Static, so it is shared by every instance and replaced each time a layout is inflated;
	 * start, onResume and the handler itself post to it.
	 */
	private static Handler mTimerHandler;
	/**
	 * Delay between timer ticks, about 30 updates a second.
	 */
	private static final int DEFAULT_UPDATE_INTERVAL_MS = 33;
	/**
	 * Correct answers needed on a formula before moving to the next; each wrong answer raises the
	 * current requirement by one.
	 */
	private static final int DEFAULT_FORMULA_ITERATIONS = 2;
	/**
	 * Attempts at drawing an example with an unseen result hash before the history is cleared.
	 */
	private static final int NUMBER_OF_GENERATION_ITERATIONS = 30;

	private ActionLabel taskText;
	private List<ActionLabel> answerButtons;
	private List<Formula> formulas;
	/**
	 * Position in formulas; wraps to 0 after the last entry.
	 */
	private int currentFormulaIndex = 0;
	/**
	 * Correct answers given on the current formula so far, compared with formulaRepeatMaxIndex.
	 */
	private int formulaRepeatIndex = 0;
	private int formulaRepeatMaxIndex;

	private SquareProgressBar squareProgressBar;
	private int wrongAnswers;
	/**
	 * Consecutive wrong answers, which is also the penalty in seconds for the next miss; a correct
	 * answer resets it.
	 */
	private int wrongSeconds;
	/**
	 * Number of formula advances, saved as the level reached.
	 */
	private int absoluteLevel;
	private int totalScore;
	/**
	 * Guards saveStatistics so that pause, destroy and time-out together record one result per
	 * game.
	 */
	private boolean statisticsSaved;
	private int rightAnswerButtonIndex;
	private Random random;
	private WearTaskGenerator taskGenerator;
	/**
	 * Together with paused, stops the handler from rescheduling itself.
	 */
	private boolean destroyed;
	private boolean paused;
	/**
	 * Tells the color animation's end listener whether the reverse has already been played.
	 */
	private boolean alreadyReversed;
	private FrameLayout backgroundLayout;
	/**
	 * Raised by 0.2 each time the whole formula list is completed, capped at 0.9.
	 */
	private float coefficient;
	private ValueAnimator colorAnimation;
	/**
	 * Real game start, kept apart from mStartTimeMs because answers shift the latter.
	 */
	private long absoluteStartTime;

	/**
	 * Result hashes already shown, used to avoid repeating an example until the history is
	 * cleared.
	 */
	private ArrayList<Integer> previousExampleResults;

	public TaskFragment() {
		random = new Random();
		taskGenerator = new WearTaskGenerator();

		// The order of this list is the order of play, and each entry is repeated until enough
		// correct answers are given.
		formulas = new ArrayList<Formula>(26);
		formulas.add(new Formula("a=random[2:7]!b=random[2:7]", "a|+|b", 1, new int[] {-1, 1, -2, 2}, null));
		formulas.add(new Formula("a=random[4:8]!b=random[4:8]", "a|+|b", 1, new int[] {-1, 1, -2, 2}, null));
		formulas.add(new Formula("a=random[6:9]!b=random[6:9]", "a|+|b", 2, new int[] {-1, 1, -2, 2}, null));
		formulas.add(new Formula("a=random[3:5]!b=random[2:9]", "a|*|b", 2, new int[] {-4, 4, -6, 6, -5, 5}, null));
		formulas.add(new Formula("a=random[6:7]!b=random[2:9]", "a|*|b", 2, new int[] {-6, 6, -7, 8}, null));
		formulas.add(new Formula("a=random[8:9]!b=random[2:9]", "a|*|b", 3, new int[] {-8, 8, -9, 9}, null));
		formulas.add(new Formula("a=random[12:17]!b=a|-|9!c=random[b;9]", "a|-|c", 3, new int[] {-1, 1, -2, 2}, null));
		formulas.add(new Formula("a=random[11:16]!b=a|-|9!c=random[b;8]", "a|-|c", 3, new int[] {-1, 1, -2, 2}, null));
		formulas.add(new Formula("a=random[1:3]!b=random[1:8]!c=6|-|a!d=9|-|b!e=random[1:c]!f=random[1:d]!g=10|*|a|+|e!h=10|*|b|+|f", "g|+|h",
				4, new int[] {-1, 1, -2, 2, -10, 10}, null));
		formulas.add(new Formula("a=random[2:5]!b=random[1:8]!c=8|-|a!d=9|-|b!e=random[1:c]!f=random[1:d]!g=10|*|a|+|e!h=10|*|b|+|f", "g|+|h",
				4, new int[] {-1, 1, -2, 2, -10, 10}, null));
		formulas.add(new Formula("a=random[3:6]!b=random[1:8]!c=9|-|a!d=9|-|b!e=random[1:c]!f=random[1:d]!g=10|*|a|+|e!h=10|*|b|+|f", "g|+|h",
				5, new int[] {-1, 1, -2, 2, -10, 10}, null));
		formulas.add(new Formula("a=random[1:4]!b=random[1:8]!c=10|-|a!d=10|-|b!e=random[c:9]!f=random[d:9]!g=10|*|a|+|e!h=10|*|b|+|f", "g|+|h",
				5, new int[] {-1, 1, -2, 2, -10, 10}, null));
		formulas.add(new Formula("a=random[3:5]!b=random[1:8]!c=10|-|a!d=10|-|b!e=random[c:9]!f=random[d:9]!g=10|*|a|+|e!h=10|*|b|+|f", "g|+|h",
				6, new int[] {-1, 1, -2, 2, -10, 10}, null));
		formulas.add(new Formula("a=random[4:7]!b=random[1:8]!c=10|-|a!d=10|-|b!e=random[c:9]!f=random[d:9]!g=10|*|a|+|e!h=10|*|b|+|f", "g|+|h",
				6, new int[] {-1, 1, -2, 2, -10, 10}, null));
		formulas.add(new Formula("a=random[3:5]!b=random[2:9]!x=a|-|1!c=random[1:x]!d=random[1:b]!e=10|*|a|+|b!f=10|*|c|+|d", "e|-|f", 5, new int[] {
				-1, 1, -2, 2, -10, 10}, null));
		formulas.add(new Formula("a=random[5:8]!b=random[2:9]!x=a|-|1!c=random[1:x]!d=random[1:b]!e=10|*|a|+|b!f=10|*|c|+|d", "e|-|f", 6, new int[] {
				-1, 1, -2, 2, -10, 10}, null));
		formulas.add(new Formula("a=random[3:5]!b=random[1:8]!x=a|-|1!c=random[1:x]!d=random[b:9]!e=10|*|a|+|b!f=10|*|c|+|d", "e|-|f", 6, new int[] {
				-1, 1, -2, 2, -10, 10}, null));
		formulas.add(new Formula("a=random[6:9]!b=random[1:8]!x=a|-|1!c=random[1:x]!d=random[b:9]!e=10|*|a|+|b!f=10|*|c|+|d", "e|-|f", 6, new int[] {
				-1, 1, -2, 2, -10, 10}, null));
		formulas.add(new Formula("a=random[4:6]!b=random[2:4]!c=random[1:9]!d=10|*|b|+|c", "a|*|d", 7, new int[] {
				-10, 10, -20, 20, -5, 5}, null));
		formulas.add(new Formula("a=random[6:7]!b=random[4:7]!c=random[2:8]!d=10|*|b|+|c", "a|*|d", 8, new int[] {
				-10, 10, -20, 20, -5, 5}, null));
		formulas.add(new Formula("a=random[8:9]!b=random[6:9]!c=random[3:7]!d=10|*|b|+|c", "a|*|d", 9, new int[] {
				-10, 10, -20, 20, -5, 5}, null));
		formulas.add(new Formula("a=random[1:3]!b=random[1:4]!c=random[1:3]!d=random[1:4]!e=10|*|a|+|b!f=10|*|c|+|d", "e|*|f", 10, new int[] {
				-10, 10, -20, 20, -5, 5}, null));
		formulas.add(new Formula("a=random[2:4]!b=random[1:5]!c=random[2:4]!d=random[1:5]!e=10|*|a|+|b!f=10|*|c|+|d", "e|*|f", 10, new int[] {
				-10, 10, -20, 20, -100, 100}, null));
		formulas.add(new Formula("a=random[3:5]!b=random[1:7]!c=random[3:5]!d=random[1:7]!e=10|*|a|+|b!f=10|*|c|+|d", "e|*|f", 11, new int[] {
				-10, 10, -20, 20, -100, 100}, null));
		formulas.add(new Formula("a=random[4:7]!b=random[1:9]!c=random[4:7]!d=random[1:9]!e=10|*|a|+|b!f=10|*|c|+|d", "e|*|f", 11, new int[] {
				-10, 10, -20, 20, -100, 100}, null));
		formulas.add(new Formula("a=random[5:8]!b=random[2:8]!c=random[3:7]!d=random[2:8]!e=10|*|a|+|b!f=10|*|c|+|d", "e|*|f", 11, new int[] {
				-10, 10, -20, 20, -100, 100}, null));
		formulas.add(new Formula("a=random[5:9]!b=random[3:7]!c=random[3:7]!d=random[3:7]!e=10|*|a|+|b!f=10|*|c|+|d", "e|*|f", 11, new int[] {
				-10, 10, -20, 20, -100, 100}, null));
	}

	/**
	 * Time of the latest tick, from elapsedRealtime.
	 */
	private long mCurrentTimeMs;

	/**
	 * Start of the countdown. Elapsed time is measured from it, so moving it later adds time and
	 * moving it earlier takes time away. Zero means not running.
	 */
	private long mStartTimeMs;

	/**
	 * Length of a game: one minute.
	 */
	private long mTotalTimeMs = DateUtils.MINUTE_IN_MILLIS;

	public WearActivity getWearActivity() {
		return (WearActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.task_fragment, container, false);

		formulaRepeatIndex = 0;
		currentFormulaIndex = 0;
		coefficient = 0;
		totalScore = 0;
		destroyed = false;
		paused = false;
		statisticsSaved = false;
		wrongAnswers = 0;
		wrongSeconds = 0;
		absoluteLevel = 0;
		previousExampleResults = new ArrayList<Integer>();
		formulaRepeatMaxIndex = DEFAULT_FORMULA_ITERATIONS;

		final WatchViewStub stub = rootView.findViewById(R.id.watch_view_stub);
		stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
			@Override
			public void onLayoutInflated(WatchViewStub stub) {
				// Each tick returns silently when paused or destroyed; otherwise it refreshes the
				// bar and posts the next tick until the elapsed time reaches mTotalTimeMs.
				mTimerHandler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						if (destroyed || paused) {
							return;
						}
						mCurrentTimeMs = SystemClock.elapsedRealtime();
						// Bonus time can push mStartTimeMs past now, and clamping keeps progress
						// from going negative, so at most a full minute can be banked. Example: at
						// 2 s elapsed, a 3-point answer puts the start 1 s ahead, so it is pulled
						// back to now.
						if (mCurrentTimeMs - mStartTimeMs < 0) {
							mStartTimeMs = mCurrentTimeMs;
						}
						updateProgress();

						if (mCurrentTimeMs - mStartTimeMs < mTotalTimeMs) {
							mTimerHandler.sendEmptyMessageDelayed(0, DEFAULT_UPDATE_INTERVAL_MS);
						} else if (mStartTimeMs > 0) {
							saveStatistics();
							if (getWearActivity() != null) {
								getWearActivity().getFinishFragment().setCurrentScore(totalScore);
								getWearActivity().showFragment(WearFragmentID.FINISH);
							}
						}
					}

				};
				backgroundLayout = stub.findViewById(R.id.squareLayout);
				taskText = stub.findViewById(R.id.taskText);

				// Only the square layout has squareLayout, so its absence means the round layout
				// is in use.
				if (backgroundLayout != null) {
					roundScreen = false;
					squareProgressBar = stub.findViewById(R.id.sProgressBar);
					squareProgressBar.setImage(R.drawable.background);
					squareProgressBar.setHoloColor(R.color.progress_bar_color);
					squareProgressBar.setClearOnHundred(false);
					squareProgressBar.setWidth(PROGRESS_LINE_WIDTH_IN_DP);
					getRoundScreenRadiusInPx();
				} else {
					backgroundLayout = stub.findViewById(R.id.roundLayout);
					roundScreen = true;
					roundProgressBar = stub.findViewById(R.id.roundProgressBar);
					roundProgressBar.setFinishedStrokeColor(getResources().getColor(R.color.progress_bar_color));
					roundProgressBar.setUnfinishedStrokeColor(getResources().getColor(R.color.white));
					roundProgressBar.setStrokeWidth(PROGRESS_LINE_WIDTH_IN_DP);
					// views tagged 4..7 map to answer indexes 0..3
					for (int i = 4; i < 8; ++i) {
						final View view = stub.findViewWithTag(Integer.toString(i));
						view.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								checkAnswer(Integer.parseInt((String) view.getTag()) % 4);
							}
						});
					}
				}
				// Buttons tagged 0..3 exist in both layouts, and each tag is the answer index
				// passed to checkAnswer.
				answerButtons = new ArrayList<ActionLabel>(4);
				for (int i = 0; i < 4; ++i) {
					answerButtons.add((ActionLabel) stub.findViewWithTag(Integer.toString(i)));
				}

				for (final ActionLabel answerButton : answerButtons) {
					answerButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							checkAnswer(Integer.parseInt((String) answerButton.getTag()));
						}
					});
				}

				// generateNextTask needs taskText and answerButtons, so it runs only after they
				// are found; reset then start begins the minute.
				generateNextTask();
				reset();
				start();
			}
		});

		return rootView;
	}

	/**
	 * Picks the formula, draws a new example and spreads its four results over the buttons in
	 * random order.
	 */
	private void generateNextTask() {
		// Moves to the next formula once enough correct answers have been given, and puts the
		// requirement back to the default.
		if (formulaRepeatIndex == formulaRepeatMaxIndex) {
			formulaRepeatMaxIndex = DEFAULT_FORMULA_ITERATIONS;
			formulaRepeatIndex = 0;
			currentFormulaIndex++;
			absoluteLevel++;
			if (currentFormulaIndex == formulas.size()) {
				currentFormulaIndex = 0;
				coefficient += 0.2;
				if (coefficient > 0.9) {
					coefficient = 0.9f;
				}
			}
		}
		int counter = 0;
		// Redraws while the result hash has been seen before. On the 30th attempt the history is
		// cleared and the loop exits with the last draw.
		do {

			taskGenerator.generateExampleFromFormula(formulas.get(currentFormulaIndex), formulaRepeatIndex);
			if (++counter == NUMBER_OF_GENERATION_ITERATIONS) {
				String message = "formulaId=" + currentFormulaIndex + " maximum unique result iterations. Erase cache";
				Log.e("wear>", message);
				previousExampleResults.clear();
			}

		} while (previousExampleResults.contains(taskGenerator.getResultHash()) && counter < NUMBER_OF_GENERATION_ITERATIONS);
		previousExampleResults.add(taskGenerator.getResultHash());

		taskText.setText(taskGenerator.getTaskText());
		// Builds a random permutation by rejection, with each button drawing an unused index 0..3.
		// Result 0 is the correct one, so the button that receives it becomes
		// rightAnswerButtonIndex. For example, draws of 2, 0, 3, 1 put the right answer on button
		// 1.
		Set<Integer> indexes = new HashSet<Integer>(4);
		for (int i = 0; i < answerButtons.size(); ++i) {
			int index;
			do {
				index = random.nextInt(4);
			} while (indexes.contains(index));
			indexes.add(index);
			if (index == 0) {
				rightAnswerButtonIndex = i;
			}
			answerButtons.get(i).setText(((Integer) taskGenerator.getResults().get(index)).toString());
		}
	}

	/**
	 * A right answer counts toward the current formula and adds its score to totalScore and the
	 * same number of seconds to the clock. A wrong answer demands one more correct answer and
	 * costs time.
	 */
	private void checkAnswer(int buttonIndex) {
		if (rightAnswerButtonIndex == buttonIndex) {
			formulaRepeatIndex++;
			wrongSeconds = 0;
			animateBackground(true);
			totalScore += formulas.get(currentFormulaIndex).getScore(false);
			mStartTimeMs += formulas.get(currentFormulaIndex).getScore(false) * DateUtils.SECOND_IN_MILLIS;
		} else {
			formulaRepeatMaxIndex++;
			wrongAnswers++;
			wrongSeconds++;
			animateBackground(false);
			// The penalty grows with each consecutive miss (1 s, then 2 s, then 3 s), so three
			// misses in a row cost 6 s.
			mStartTimeMs -= wrongSeconds * DateUtils.SECOND_IN_MILLIS;
		}
		generateNextTask();
	}

	@SuppressLint("NewApi")
	private void animateBackground(boolean success) {
		// Ending a running flash fires its end listener at once. Setting alreadyReversed first
		// stops that listener from reversing the old animation, and the flag is then cleared for
		// the new one.
		if (colorAnimation != null && colorAnimation.isRunning()) {
			alreadyReversed = true;
			colorAnimation.end();
		}
		alreadyReversed = false;

		colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), getResources().getColor(R.color.white), getResources().getColor(
				success ? R.color.right_answer : R.color.wrong_answer));
		colorAnimation.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				backgroundLayout.setBackgroundColor((Integer) animator.getAnimatedValue());
			}

		});
		colorAnimation.addListener(new AnimatorListenerAdapter() {

			// Called at the forward end and again after the reverse; the flag lets only the first
			// call reverse.
			public void onAnimationEnd(Animator animation) {
				if (!alreadyReversed) {
					alreadyReversed = true;
					colorAnimation.reverse();
				}
			}

		});
		colorAnimation.setDuration(500);
		colorAnimation.start();
	}

	/**
	 * Example: 30 s after start, progress is 30000 / 60000 = 0.5.
	 */
	private void updateProgress() {
		if (mStartTimeMs > 0) {
			setProgress((float) (mCurrentTimeMs - mStartTimeMs) / mTotalTimeMs);
		}
	}

	/**
	 * Returns half the larger screen side in pixels. The integer division happens before widening
	 * to float, so an odd size loses half a pixel.
	 */
	public float getRoundScreenRadiusInPx() {
		int screen_width;
		int screen_height;
		Display display = getWearActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		screen_height = outMetrics.heightPixels;
		screen_width = outMetrics.widthPixels;
		return Math.max(screen_height, screen_width) / 2;
	}

	/**
	 * Needs mTimerHandler, which is created in the layout callback.
	 */
	public void start() {
		mStartTimeMs = SystemClock.elapsedRealtime();
		absoluteStartTime = mStartTimeMs;
		mCurrentTimeMs = SystemClock.elapsedRealtime();
		mTimerHandler.sendEmptyMessageDelayed(0, DEFAULT_UPDATE_INTERVAL_MS);
	}

	/**
	 * Zeroing mStartTimeMs marks the timer as not running, which updateProgress and the time-out
	 * branch check.
	 */
	public void reset() {
		mStartTimeMs = 0;
		setProgress(0);
	}

	/**
	 * Values above 1 are clamped. The round bar takes a fraction and the square bar a percentage,
	 * so 0.5 becomes 50.
	 */
	private void setProgress(float progress) {
		if (progress > 1) {
			progress = 1;
		}
		if (roundScreen) {
			roundProgressBar.setProgress(progress);
		} else {
			squareProgressBar.setProgress(progress * 100);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saving before the flag is set lets a game that was cut short still record its
		// statistics.
		saveStatistics();
		destroyed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The clock keeps running while paused because mStartTimeMs is not moved, so time away
		// counts against the minute.
		saveStatistics();
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts ticks only if a pause stopped them.
		if (paused) {
			paused = false;
			mTimerHandler.sendEmptyMessageDelayed(0, DEFAULT_UPDATE_INTERVAL_MS);
		}
	}

	public int getTotalScore() {
		return totalScore;
	}

	/**
	 * Records once per game. execTime is whole seconds since the real start and ignores time added
	 * or removed by answers.
	 */
	private void saveStatistics() {
		if (getWearActivity() != null && !statisticsSaved) {
			int execTime = (int) (SystemClock.elapsedRealtime() - absoluteStartTime);
			execTime /= DateUtils.SECOND_IN_MILLIS;
			getWearActivity().saveStatistics(totalScore, absoluteLevel, execTime, wrongAnswers);
			statisticsSaved = true;
		}
	}
}
