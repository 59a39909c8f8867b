/*
 * Configures a multiplayer game: a task count changed with plus and minus buttons and kept in
 * preferences, and up to four device slots that mirror the DeviceManager singleton. The fragment
 * registers itself as DeviceManager's listener while its view exists and redraws the slots from
 * the callbacks, posting view work through runOnUiThread. Slots are found by view tags that end in
 * an index from 0 to 3. updateButtons shows the start button once there are two devices and hides
 * the invite button at four. Confirm opens the multiplayer game page.
 */
package app.practice.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.devices.Device;
import app.devices.DeviceListener;
import app.devices.DeviceManager;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.iconics.view.IconicsTextView;

import app.common.MenuSection;
import app.common.PreferenceStore;
import app.common.TextStyler;
import com.mikepenz.iconics.IconicsDrawable;

/**
 * Multiplayer configuration screen fragment
 */

public class MultiplayerConfigFragment extends Fragment implements DeviceListener {
    /**
     * This is the task count shown in countText and stored under multiplayer_tasks; decrements
     * stop at 5, and there is no upper bound.
     */
    private int playerCount;
    private TextView countText;
    private FloatingActionButton confirmButton;
    private View rootView;
    private ImageButton inviteButton;
    private FloatingActionButton startButton;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = layoutInflater.inflate(R.layout.fragment_multiplayer, viewGroup, false);
        countText = rootView.findViewById(R.id.countText);
        // Defaults to 10 when nothing has been stored yet.
        playerCount = PreferenceStore.getInt(getContext(), "multiplayer_tasks",
                10);
        updateCountText();

        confirmButton = rootView.findViewById(R.id.fabActionConfirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().openPage(MenuSection.MULTIPLAYER_GAME.getId());
            }
        });
        IconicsDrawable confirmIcon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_check);
        TextStyler.applyDefaultHeader(confirmIcon);
        confirmButton.setImageDrawable(confirmIcon);

        // buttons that change the number of tasks, never below 5
        IconicsImageView subtractButton = rootView.findViewById(R.id.subtractButton);
        subtractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: at 5 a tap gives 4, which is clamped back to 5 and then saved again.
                playerCount--;
                if (playerCount < 5) {
                    playerCount = 5;
                }
                PreferenceStore.putInt(getContext(),
                        "multiplayer_tasks", playerCount);
                countText.setText(Integer.toString(playerCount));
                updateCountText();
            }
        });
        IconicsImageView addButton = rootView.findViewById(R.id.addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No upper limit is applied on increment.
                playerCount++;
                PreferenceStore.putInt(getContext(),
                        "multiplayer_tasks", playerCount);
                countText.setText(Integer.toString(playerCount));
                updateCountText();
            }
        });

        // wire the invite button
        inviteButton = rootView.findViewById(R.id.addPlayer);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the device count before inviting. At exactly 4 devices this still calls
                // openGame, though updateButtons hides the button at 4.
                if (DeviceManager.getInstance().getDevices().size() <= 4) {
                    DeviceManager.getInstance().openGame(getContext());
                }
            }
        });

        // wire the player close buttons
        for (int i = 0; i < 4; i++) {
            // A final copy of i is needed so each listener captures its own fixed slot index.
            final int deviceIndex = i;
            rootView.findViewWithTag("playerClose" + i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceManager.getInstance().removeAt(deviceIndex);
                }
            });
        }

        getMainActivity().logEvent(
                "Multiplayer Configuration");

        // listen for device changes
        DeviceManager.getInstance().setListener(this);

        // same view as the confirm button
        startButton = rootView.findViewById(R.id.fabActionConfirm);

        // Slots and button visibility are set before focus is chosen, so focus lands on a visible
        // button: start with two or more devices, invite otherwise.
        refreshPlayers();
        updateButtons();
        if (DeviceManager.getInstance().getDevices().size() >= 2) {
            startButton.requestFocus();
        } else {
            inviteButton.requestFocus();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so DeviceManager callbacks stop reaching this fragment once its views are
        // gone; the matching registration happens in onCreateView.
        DeviceManager.getInstance().removeListener(this);
    }

    @Override
    public void onDeviceAdded(String deviceId) {
        // Looks the device up by id, and an id that is no longer listed is ignored.
        final Device device = DeviceManager.getInstance().getDevices().get(deviceId);
        if (device == null) {
            return;
        }
        // The slot is chosen by device.getIndex(), so a device at index 2 fills playerIcon2 and
        // playerName2 and then shows playerLayout2.
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // update icon
                ((IconicsTextView) rootView.findViewWithTag("playerIcon" + device.getIndex()))
                        .setText(device.isTablet() ? "{cmd-tablet-android}" : "{cmd-cellphone}");
                // update name
                ((TextView) rootView.findViewWithTag("playerName" + device.getIndex()))
                        .setText(device.getDisplayName());
                // show layout
                rootView.findViewWithTag("playerLayout" + device.getIndex()).setVisibility(View.VISIBLE);
                updateButtons();
                // With all four slots filled the invite button is hidden, so focus moves to the
                // start button.
                if (DeviceManager.getInstance().getDevices().size() == 4) {
                    startButton.requestFocus();
                }
            }
        });
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onDeviceUpdated(String deviceId) {
        // An update changes only the name label; the icon and visibility stay as onDeviceAdded
        // left them.
        final Device device = DeviceManager.getInstance().getDevices().get(deviceId);
        if (device == null) {
            return;
        }
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // update name
                ((TextView) rootView.findViewWithTag("playerName" + device.getIndex()))
                        .setText(device.getDisplayName());
            }
        });
    }

    @Override
    public void onStatusChanged(String deviceId, int state) {
    }

    @Override
    public void onTagChanged(String deviceId) {
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        // getActivity returns null when the fragment is detached, so this guard skips the progress
        // update in that case.
        if (getMainActivity() != null) {
            getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getMainActivity().setProgressVisible(enabled);
                }
            });
        }
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDeviceRemoved(String deviceId, int overlay) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rebuilds every slot from the current device list rather than hiding only the
                // removed one; the removed id and overlay are not read.
                refreshPlayers();
                // Focus returns to invite after each removal so another player can be added.
                inviteButton.requestFocus();
            }
        });
    }

    /**
     * Casts the hosting activity, which is null while the fragment is not attached.
     */
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Uses GONE so that hidden slots take no layout space.
     */
    public void hideAllPlayerLayouts() {
        for (int i = 0; i < 4; i++) {
            rootView.findViewWithTag("playerLayout" + i).setVisibility(View.GONE);
        }
    }

    public void refreshPlayers() {
        hideAllPlayerLayouts();
        for (int i = 0; i < DeviceManager.getInstance().getDevices().size(); i++) {
            // onDeviceAdded fills in and shows a device slot; refresh relies on it for every
            // device still listed.
            onDeviceAdded(DeviceManager.getInstance().findTagAt(i));
        }
    }

    public void updateButtons() {
        // INVISIBLE keeps the buttons' space in the layout. Example: 1 device shows only invite, 3
        // devices show both buttons, and 4 devices show only start.
        if (DeviceManager.getInstance().getDevices().size() >= 2) {
            startButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.INVISIBLE);
        }
        if (DeviceManager.getInstance().getDevices().size() < 4) {
            inviteButton.setVisibility(View.VISIBLE);
        } else {
            inviteButton.setVisibility(View.INVISIBLE);
        }
        // The invite label copies the invite button's visibility, so the two always appear or
        // disappear together.
        rootView.findViewById(R.id.addPlayerLabel).setVisibility(inviteButton.getVisibility());
    }

    public void updateCountText() {
        countText.setText(Integer.toString(playerCount));
    }
}
