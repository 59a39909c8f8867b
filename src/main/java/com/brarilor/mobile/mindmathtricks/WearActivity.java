/*
 * Runs a wearable math game: one activity swaps start, task and finish fragments in a single
 * container and keeps the player's best stars score in sync through the Wearable Data Layer. The
 * Google API client is built in onCreate, connected in onResume and disconnected in onPause. Once
 * connected, onConnected reads the stored best score and picks a connected node as the handheld
 * target. The fragments call back into the activity to switch screens, save a run's statistics or
 * ask the handheld to open its app, with the outcome shown through the wearable confirmation
 * screen.
 */
package com.brarilor.mobile.mindmathtricks;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.wearable.activity.ConfirmationActivity;
import android.util.Log;

import com.brarilor.mobile.mindmathtricks.ui.FinishFragment;
import com.brarilor.mobile.mindmathtricks.ui.StartFragment;
import com.brarilor.mobile.mindmathtricks.ui.TaskFragment;
import com.brarilor.mobile.mindmathtricks.util.WearFragmentID;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

public class WearActivity extends Activity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Data item path shared by saveStatistics and loadStarsScore, so what one writes the other
	 * reads back.
	 */
	private static final String PATH_STARS_SCORE = "/starsScore";
	/**
	 * Message path sent with an empty payload; the handheld side is expected to listen on it.
	 */
	private static final String OPEN_APP_PATH = "/OpenMentalCalcApp";
	private static final String STARS_SCORE_KEY = "wear.stars.score";
	private static final String TIME_KEY = "wear.time";
	private static final String WRONG_KEY = "wear.wrong";
	private static final String LEVEL_KEY = "wear.level";

	private GoogleApiClient googleApiClient;

	private StartFragment startFragment;
	private TaskFragment taskFragment;
	private FinishFragment finishFragment;
	private Fragment currentFragment;

	/**
	 * Best score known so far; the finish screen shows it, and it stays 0 until a load or save
	 * callback sets it.
	 */
	private int starsScore;
	/**
	 * Set only once a stored score has actually been read, so an empty result lets the next
	 * connection try again.
	 */
	private boolean starsScoreLoaded;
	/**
	 * Node id of the handheld the open-app message goes to; null means no node has been found yet.
	 */
	private String handheldDeviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		starsScoreLoaded = false;
		handheldDeviceId = null;

		// Built here but not connected until onResume, so no Data Layer call may run before the
		// first onConnected.
		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Wearable.API)
				.build();

		setContentView(R.layout.fragment_container);

		// Calling showFragment before the client connects works because switching screens uses no
		// Wearable API.
		showFragment(WearFragmentID.START);
	}

	public void showFragment(WearFragmentID fragmentID) {

		// The finish screen reads its best score when its view is built, so the score is handed
		// over before the replace below commits.
		switch (fragmentID) {
		case START:
			currentFragment = getStartFragment();
			break;
		case TASK:
			currentFragment = getTaskFragment();
			break;
		case FINISH:
			getFinishFragment().setBestScore(starsScore);
			currentFragment = getFinishFragment();
			break;
		// An unmatched id keeps the fragment already in currentFragment, which the replace then
		// shows again.
		default:
			break;
		}
		// Replace swaps out whatever the container holds, and the tag lets the getters below find
		// this fragment again after the activity is recreated.
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragment_container, currentFragment,
				fragmentID.getFragmentTag());
		transaction.commit();
	}

	/**
	 * Looks first in the cached field, then for a fragment the manager already holds under the
	 * START tag, and only then makes a new one, so a recreated activity reuses what it had.
	 */
	public StartFragment getStartFragment() {
		if (startFragment == null) {
			startFragment = (StartFragment) getFragmentManager()
					.findFragmentByTag(WearFragmentID.START.getFragmentTag());
			if (startFragment == null) {
				startFragment = new StartFragment();
			}
		}
		return startFragment;
	}

	/**
	 * Same cache-then-lookup-then-create order as getStartFragment, keyed by the TASK tag.
	 */
	public TaskFragment getTaskFragment() {
		if (taskFragment == null) {
			taskFragment = (TaskFragment) getFragmentManager()
					.findFragmentByTag(WearFragmentID.TASK.getFragmentTag());
			if (taskFragment == null) {
				taskFragment = new TaskFragment();
			}
		}
		return taskFragment;
	}

	/**
	 * Same cache-then-lookup-then-create order, keyed by the FINISH tag; showFragment sets the
	 * best score on this instance.
	 */
	public FinishFragment getFinishFragment() {
		if (finishFragment == null) {
			finishFragment = (FinishFragment) getFragmentManager()
					.findFragmentByTag(WearFragmentID.FINISH.getFragmentTag());
			if (finishFragment == null) {
				finishFragment = new FinishFragment();
			}
		}
		return finishFragment;
	}

	/**
	 * Publishes the run's stats under PATH_STARS_SCORE, with the best score so far as the stars
	 * score that loadStarsScore reads back; the in-memory best is raised only after the put
	 * succeeds and only if the new score is higher, e.g. 7 after a best of 5 becomes 7, 3 after 5
	 * stays 5.
	 */
	public void saveStatistics(final int currentStarsScore, int level, int time,
			int wrongAnswers) {
		PutDataMapRequest putDataMapReq = PutDataMapRequest.create(PATH_STARS_SCORE);
		// Writing the max keeps the stored value from going down when a run scores below the best
		// already known.
		putDataMapReq.getDataMap().putInt(STARS_SCORE_KEY, Math.max(currentStarsScore, starsScore));
		putDataMapReq.getDataMap().putInt(LEVEL_KEY, level);
		putDataMapReq.getDataMap().putInt(TIME_KEY, time);
		putDataMapReq.getDataMap().putInt(WRONG_KEY, wrongAnswers);

		PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
		PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi
				.putDataItem(googleApiClient, putDataReq);

		pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {

			@Override
			public void onResult(DataApi.DataItemResult dataItemResult) {
				// A null data item means the put did not produce a stored item, so the in-memory
				// best stays as it was.
				if (dataItemResult.getDataItem() != null) {
					if (currentStarsScore > starsScore) {
						starsScore = currentStarsScore;
					}
				}
			}
		});
	}

	public void loadStarsScore() {
		// Skipped once a score has been read; until then every onConnected triggers a new read.
		if (!starsScoreLoaded) {
			PendingResult<DataItemBuffer> pendingResult = Wearable.DataApi
					.getDataItems(googleApiClient, getUriForDataItem());
			pendingResult
					.setResultCallback(new ResultCallback<DataItemBuffer>() {

						@Override
						public void onResult(DataItemBuffer dataItemBuffer) {
							// Only the first item is read; an empty or null result resets the best
							// to 0 without setting the loaded flag.
							if (dataItemBuffer != null
									&& dataItemBuffer.getCount() > 0) {
								DataMapItem dataMapItem = DataMapItem
										.fromDataItem(dataItemBuffer.get(0));
								// The map item is taken out before the buffer is released, and the
								// int is then read from that map item.
								dataItemBuffer.release();
								starsScore = dataMapItem.getDataMap().getInt(
										STARS_SCORE_KEY);
								starsScoreLoaded = true;
							} else {
								// No stored score yet counts as a best of 0, which a first save
								// then replaces.
								starsScore = 0;
							}
						}
					});
		}
	}

	/**
	 * Builds a wear URI from the scheme and the score path only, with no node host, for the read
	 * in loadStarsScore.
	 */
	private Uri getUriForDataItem() {
		return new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME)
				.path(PATH_STARS_SCORE).build();
	}

	@SuppressWarnings("unused")
	private String getLocalNodeId() {
		// await blocks until the node result arrives, so this must not be called on the main
		// thread.
		NodeApi.GetLocalNodeResult nodeResult = Wearable.NodeApi.getLocalNode(
				googleApiClient).await();
		return nodeResult.getNode().getId();
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Both steps need a connected client, which is why they run here and not in onCreate.
		loadStarsScore();
		resolveHandheldDeviceId();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.e("wear",
				"Connection failed with " + connectionResult.getErrorCode());
	}

	@Override
	protected void onResume() {
		super.onResume();
		googleApiClient.connect();
	}

	@Override
	protected void onPause() {
		super.onPause();
		googleApiClient.disconnect();
	}

	/**
	 * Runs only while no handheld id is known; it takes the first connected node, and an empty
	 * list leaves the id null.
	 */
	private void resolveHandheldDeviceId() {
		if (handheldDeviceId == null) {
			Wearable.NodeApi.getConnectedNodes(googleApiClient)
					.setResultCallback(
							new ResultCallback<NodeApi.GetConnectedNodesResult>() {
								@Override
								public void onResult(
										NodeApi.GetConnectedNodesResult nodes) {
									if (nodes != null && nodes.getNodes() != null
											&& nodes.getNodes().size() > 0) {
										handheldDeviceId = nodes.getNodes().get(0)
												.getId();
									} else {
										handheldDeviceId = null;
									}
								}
							});
		}
	}

	public void openAppOnHandheldDevice() {
		// Without a known node or a live connection nothing is sent, and the user sees a failure
		// screen saying there is no connection.
		if (handheldDeviceId != null && googleApiClient != null
				&& googleApiClient.isConnected()) {
			Wearable.MessageApi
					.sendMessage(googleApiClient, handheldDeviceId,
							OPEN_APP_PATH, null)
					.setResultCallback(
							new ResultCallback<MessageApi.SendMessageResult>() {
								@Override
								public void onResult(
										MessageApi.SendMessageResult sendMessageResult) {
									// A failed send shows the failure animation with a message; a
									// successful one shows the open-on-phone animation with no
									// text.
									if (!sendMessageResult.getStatus()
											.isSuccess()) {
										showAnimation(
												ConfirmationActivity.FAILURE_ANIMATION,
												getString(R.string.failure));
									} else {
										showAnimation(
												ConfirmationActivity.OPEN_ON_PHONE_ANIMATION,
												null);
									}
								}
							});
		} else {
			showAnimation(ConfirmationActivity.FAILURE_ANIMATION,
					getString(R.string.noConnection));
		}
	}

	/**
	 * Starts the wearable confirmation activity with the given animation type; the message extra
	 * is added only when message is not null.
	 */
	public void showAnimation(int animationType, String message) {
		Intent intent = new Intent(this, ConfirmationActivity.class);
		intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
				animationType);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		if (message != null) {
			intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, message);
		}
		startActivity(intent);
	}
}
