/*
 * Receives DeviceManager's reports: devices added, updated or removed, service connection changes,
 * status messages, and tag and enabled-state changes.
 */
package app.devices;

public interface DeviceListener {
	void onDeviceAdded(String id);

	void onDisconnected();

	void onDeviceUpdated(String id);

	void onStatusChanged(String message, int index);

	void onTagChanged(String tag);

	void onEnabledChanged(boolean enabled);

	void onConnected();

	void onDeviceRemoved(String id, int index);
}
