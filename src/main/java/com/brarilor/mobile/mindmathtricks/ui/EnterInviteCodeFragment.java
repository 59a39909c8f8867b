/*
 * Lets the user type or paste an invite code and shows the outcome of checking it. Tapping the
 * field calls resetView, which hides every status view, and a long press replaces the text with
 * trimmed clipboard text. validateInviteCode shows a spinning loading icon and the checking label,
 * hides the keyboard, and reports an offline failure through showResult. showResult stops the
 * spinner and shows either the activated details with a share button or an error message.
 * resetView, showResult and validateInviteCode return early when the fragment is not added,
 * because they read resources and touch views.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.util.CommonUtils;
import com.brarilor.mobile.mindmathtricks.util.NetworkUtils;
import com.mikepenz.iconics.view.IconicsImageView;

public class EnterInviteCodeFragment extends Fragment {
	public static final String SCREEN_NAME_ENTER_INVITE_CODE = "Enter Invite Code";
	private EditText inviteIdField;
	private boolean delete = false;
	private LinearLayout inviteDetailsSuccessLayout;
	private TextView inviteStatusText;
	private TextView inviteNeedToInvite;
	private TextView inviteStatus;
	private TextView inviteError;
	private IconicsImageView loadingIcon;
	/**
	 * Built once in onCreateView and reused each time a validation starts.
	 */
	private RotateAnimation rotateAnimation;
	private Button inviteFriends;

	/**
	 * Both strings hold the same text. The field is cleared and then refilled with that text only
	 * when it has fewer than 11 characters. For example, a 6-character code stays, while an
	 * 11-character one is left empty. All result views are hidden and the text colour is set back
	 * to the neutral colour.
	 */
	private void resetView() {
		if (!isAdded()) {
			return;
		}

		String savedInviteId = inviteIdField.getText().toString();
		String curInviteId = inviteIdField.getText().toString();
		inviteIdField.setTextColor(getResources().getColor(R.color.material_drawer_primary));
		inviteIdField.setText("");
		if (savedInviteId.length() < 11) {
			inviteIdField.append(curInviteId);
		}
		inviteDetailsSuccessLayout.setVisibility(View.GONE);
		inviteError.setVisibility(View.GONE);
		inviteStatusText.setVisibility(View.GONE);
		inviteStatus.setVisibility(View.GONE);
		loadingIcon.setVisibility(View.GONE);
		inviteFriends.setVisibility(View.GONE);
	}

	/**
	 * errorMessageId is read only when success is false. On success, the field is disabled and
	 * made unfocusable so the activated code stays fixed, and the share button appears. In both
	 * cases the spinner is stopped and hidden, and the status line is shown.
	 */
	private void showResult(boolean success, int errorMessageId) {
		if (!isAdded()) {
			return;
		}

		inviteIdField.setTextColor(success ? getResources().getColor(R.color.right_answer) : getResources().getColor(R.color.wrong_answer));
		inviteStatus.setText(success ? getString(R.string.inviteActivated) : getString(R.string.failure));
		inviteStatus.setTextColor(success ? getResources().getColor(R.color.right_answer) : getResources().getColor(R.color.wrong_answer));
		if (!success) {
			inviteError.setText(getString(errorMessageId));
		} else {
			inviteIdField.setEnabled(false);
			inviteIdField.setFocusable(false);
			// The number 3 is passed as the format argument of the "need to invite" string.
			inviteNeedToInvite.setText(getString(R.string.inviteActivationNeedToInvite, 3));
			inviteFriends.setVisibility(View.VISIBLE);
		}
		inviteDetailsSuccessLayout.setVisibility(success ? View.VISIBLE : View.GONE);
		inviteError.setVisibility(success ? View.GONE : View.VISIBLE);
		loadingIcon.clearAnimation();
		loadingIcon.setVisibility(View.GONE);
		inviteStatus.setVisibility(View.VISIBLE);
	}

	/**
	 * Clear previous invite id.
	 */
	public void clearInviteId() {
		// The null check covers calls made before onCreateView has looked up the field.
		if (inviteIdField != null)
			inviteIdField.setText("");
	}

	/**
	 * Get the activity.
	 */
	public MainActivity getMainActivity() {
		// Returns null while the fragment is detached, and the cast throws ClassCastException if
		// the host is not a MainActivity.
		return (MainActivity) getActivity();
	}

	/**
	 * Inflate layout.
	 */
	@Override
	public View onCreateView(
			final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View viewResult = inflater.inflate(R.layout.enter_invite_code_fragment, container, false);
		inviteIdField = (EditText) viewResult.findViewById(R.id.inviteCodeEditText);
		inviteIdField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetView();
			}
		});
		inviteIdField.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press once clipboard text is placed in the
				// field. Returning false when there is nothing to paste leaves the default
				// long-press handling in place.
				CharSequence pasteData = pasteFromClipboard();
				if (pasteData != null) {
					String text = pasteData.toString().trim();
					inviteIdField.setText(text);
					return true;
				}
				return false;
			}

		});

		inviteDetailsSuccessLayout = (LinearLayout) viewResult.findViewById(R.id.inviteDetailsSuccessLayout);
		inviteStatusText = (TextView) viewResult.findViewById(R.id.inviteStatusText);
		inviteStatus = (TextView) viewResult.findViewById(R.id.inviteStatus);
		inviteNeedToInvite = (TextView) viewResult.findViewById(R.id.inviteNeedToInvite);
		inviteError = (TextView) viewResult.findViewById(R.id.inviteError);

		// Makes one full turn around the icon's centre every second, repeating at even speed until
		// showResult clears it.
		rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setDuration(1000);

		loadingIcon = (IconicsImageView) viewResult.findViewById(R.id.loadingIcon);

		inviteFriends = (Button) viewResult.findViewById(R.id.shareButton);
		inviteFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.shareApp(getMainActivity(), SCREEN_NAME_ENTER_INVITE_CODE);
			}
		});
		inviteFriends.setText(getResources().getString(R.string.inviteFriends));

		// Must run after every view above has been looked up, since resetView touches each of
		// them; the screen starts with no status shown.
		resetView();

		getMainActivity().sendScreenView(SCREEN_NAME_ENTER_INVITE_CODE);

		return viewResult;
	}

	/**
	 * Returns clipboard content or null if not found
	 *
	 * @return clipboard content or null if not found
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CharSequence pasteFromClipboard() {
		CharSequence pasteData = null;
		if (Build.VERSION.SDK_INT < 11) {
			ClipboardManager clipboard = (ClipboardManager) getMainActivity()
					.getSystemService(Activity.CLIPBOARD_SERVICE);
			pasteData = clipboard.getText();
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getMainActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
			// With no primary clip there is nothing to read, so null is returned before
			// getPrimaryClip is used.
			if (!(clipboard.hasPrimaryClip())) {
				return null;
			}

			android.content.ClipData clip = clipboard.getPrimaryClip();
			android.content.ClipData.Item item = clip.getItemAt(0);
			pasteData = item.getText();
		}

		return pasteData;
	}

	/**
	 * The waiting state is shown before any check so the spinner and label appear at once. When no
	 * connection is found, it ends right away with the connect-to-internet failure message.
	 */
	public void validateInviteCode(String inviteId) {
		if (!isAdded()) {
			return;
		}

		loadingIcon.setVisibility(View.VISIBLE);
		loadingIcon.startAnimation(rotateAnimation);
		inviteStatusText.setVisibility(View.VISIBLE);
		getMainActivity().hideSoftKeyboard();

		if (!NetworkUtils.isInternetAvailable(getMainActivity())) {
			showResult(false, R.string.connectToInternetToActivateInviteId);
			return;
		}

		if (getMainActivity() == null) {
			return;
		}
	}
}
