/*
 * Keeps one shared registry of controllers, keyed by tag, and talks to them through a message
 * service bound in the game package. Incoming callback messages are moved to the main thread.
 * There, "di" adds or refreshes a device, "na" renames it and "cd" removes it. "ok" and "fk" set
 * slot flags, "ti" sets the manager tag, and any other message from a known device is passed on as
 * a status. A removal either drops the device and shifts later indices down, or, while deferred,
 * is queued in pendingRemovals until flushDeferred runs. The bound flag, set by the connection
 * callbacks, gates every outgoing command, and one listener hears about every change.
 */
package app.devices;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import app.remote.MessageCallback;
import app.remote.MessageService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

public class DeviceManager {

    /**
     * Both the launched activity and the bound service live in this package.
     */
    private static final String GAME_APP_PACKAGE = "com.example.tv.mathgames";
    private static final String SUICIDE_PAGE_CLASS = GAME_APP_PACKAGE + ".SuicidePage";
    private static final String MESSAGE_SERVICE_CLASS = GAME_APP_PACKAGE + ".SendMessageService";

    /**
     * Sent to each device as it is removed or cleared.
     */
    private static final String COMMAND_CLEAR_DEVICE_LOCK = "ca";

    /**
     * Created on the first getInstance call.
     */
    private static DeviceManager instance = null;
    /**
     * Set by onConnected and cleared by onDisconnected or clearDevices. Commands are sent only
     * while it is true, and startMessageService does nothing while it is true.
     */
    private boolean bound;
    /**
     * While true, removeDevice queues tags instead of removing them.
     */
    private boolean deferred;
    /**
     * stop returns early unless this is true.
     */
    private boolean running;
    private ScheduledExecutorService executor;
    private MessageService service;
    private String tag;
    /**
     * Four flags, filled with false in getInstance and indexed by device index. "ok" sets one true
     * and "fk" sets one false.
     */
    private List<Boolean> slots = new ArrayList<>(4);

    DeviceListener listener;

    /**
     * Keyed by the sender tag from the callback. shiftIndices keeps the indices of removed devices
     * from leaving gaps.
     */
    Map<String, Device> devices = new HashMap<>();
    /**
     * Tags whose removal was reported while deferred, but which are still in devices.
     */
    Set<String> pendingRemovals = new HashSet<>();

    private DeviceManager() {
    }

    /**
     * Returns a new list, in HashMap iteration order rather than index order.
     */
    private ArrayList<String> deviceIds() {
        ArrayList<String> ids = new ArrayList<>(devices.size());
        for (Iterator<String> it = devices.keySet().iterator(); it.hasNext(); ) {
            String id = it.next();
            ids.add(id);
        }
        return ids;
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
            // On the empty list, add(i, false) appends, so the four slots end up at indices 0 to
            // 3.
            for (int i = 0; i < 4; i++) {
                instance.slots.add(i, false);
            }
        }
        return instance;
    }

    /**
     * A dead binding, a null binding and a lost connection all lead to onDisconnected.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onBindingDied(ComponentName name) {
            onDisconnected();
        }

        @Override
        public void onNullBinding(ComponentName name) {
            onDisconnected();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder pIBinder) {
            DeviceManager.this.service = MessageService.Stub.asInterface(pIBinder);
            try {
                // The callback is registered before onConnected, so messages can arrive from then
                // on. A failed registration is only logged, and the manager still counts as
                // connected.
                service.registerCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            onConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            onDisconnected();
        }
    };

    private void launchSuicidePage(Context context) {
        Intent intent = new Intent();
        intent.setClassName(GAME_APP_PACKAGE, SUICIDE_PAGE_CLASS);
        // Passes the current tags to the launched page, then binds the service. If startActivity
        // throws, the binding is skipped and the error is swallowed.
        intent.putStringArrayListExtra("connectedDevices", deviceIds());
        try {
            context.startActivity(intent);
            startMessageService(context);
        } catch (Throwable t) {
        }
    }

    public void openGame(Context context) {
        // Opens the app store page when the game package is missing.
        if (isPackageInstalled(GAME_APP_PACKAGE, context)) {
            launchSuicidePage(context);
        } else {
            openMarket(GAME_APP_PACKAGE, context);
        }
    }

    public void resetCounters() {
        for (Device device : devices.values()) {
            device.setScore(0);
            device.setSubRank(0);
        }
    }

    /**
     * Nothing is sent when unbound, when no device holds that index, or when the remote call
     * fails.
     */
    public void sendToIndex(String pCommand, int pIndex) {
        try {
            if (service != null && bound) {
                String tag = findTagAt(pIndex);
                if (tag != null) {
                    service.sendMessage(pCommand, null, tag);
                }
            }
        } catch (RemoteException ignored) {
        }
    }

    /**
     * Sends a command to the device with the given tag, if the service is bound.
     *
     * @param pCommand The command to send.
     * @param tag      The tag of the device to which the command should be sent.
     */
    public void sendCommand(String pCommand, String tag) {
        try {
            if (service != null && bound && tag != null) {
                service.sendMessage(pCommand, null, tag);
            }
        } catch (RemoteException ignored) {
        }
    }

    private MessageCallback callback = new MessageCallback.Stub() {
        @Override
        public void onMessage(final String p0, final String p1) {
            // Messages arrive on a binder thread, while the devices are read and changed on the main
            // thread: each message is handed on to the main thread and handled there.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onMessage(p0, p1);
                    }
                });
                return;
            }
            if (p0.startsWith("di")) {
                if (devices.get(p1) != null) {
                    // A repeated "di" from a known tag cancels any queued removal for it.
                    pendingRemovals.remove(p1);
                    notifyDeviceUpdated(p1);
                } else {
                    Device device = Device.parse(p0);
                    device.setTag(p1);
                    // A new device takes the next index; with indices 0 and 1 in use it gets 2.
                    // Deferred removals stay in the map, so they still count toward size.
                    device.setIndex(devices.size());
                    devices.put(p1, device);
                    notifyDeviceAdded(p1);
                }
            } else if (p0.startsWith("ti")) {
                // "ti|X" sets the manager tag to X.
                String str = p0.split("\\|")[1].toString();
                setTag(str);
            } else if (p0.equals("fk")) {
                // Only slots 0 to 3 exist, so a device index of 4 or more makes set throw
                // IndexOutOfBoundsException.
                slots.set(devices.get(p1).getIndex(), false);

            } else if (p0.equals("ok")) {
                slots.set(devices.get(p1).getIndex(), true);
            } else if (devices.get(p1) != null) {
                if (p0.startsWith("na")) {
                    // "na|NewLabel" replaces the label.
                    String str = p0.split("\\|")[1].toString();
                    devices.get(p1).setLabel(str);
                    notifyDeviceUpdated(p1);
                } else if (p0.equals("cd")) {
                    removeDevice(p1, devices.get(p1).getIndex());
                } else {
                    // Any other message reaches the listener as a status, with the sender's index.
                    notifyStatus(p0, devices.get(p1).getIndex());
                }
            }
        }
    };

    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Detaches the given listener only: the page that comes next registers itself before the page
     * it replaces is torn down.
     */
    public void removeListener(DeviceListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void setDeferred(boolean deferred) {
        this.deferred = deferred;
    }

    public void notifyEnabled(boolean enabled) {
        if (listener != null) {
            listener.onEnabledChanged(enabled);
        }
    }

    /**
     * Repeated calls are no-ops. shutdown does not wait for queued tasks to finish.
     */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        if (executor != null && !executor.isTerminated()) {
            executor.shutdown();
        }
        notifyEnabled(false);
    }

    /**
     * Opens a store details page in one specific store package. NEW_TASK lets it start from a
     * non-activity context. If that store is absent, startActivity throws
     * ActivityNotFoundException, which is not caught here.
     */
    public void openMarket(String packageName, Context context) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setData(uri);
        intent.setPackage("com.huawei.appmarket.tv");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Closes the gap left by a removed index: removing 1 from indices 0, 1, 2, 3 turns 2 into 1
     * and 3 into 2.
     */
    public void shiftIndices(int pIndex) {
        for (Device device : devices.values()) {
            if (device.getIndex() > pIndex) {
                int i = device.getIndex();
                device.setIndex(i - 1);
            }
        }
    }

    public boolean isPackageInstalled(String packagename, Context context) {
        if (packagename == null || "".equals(packagename)) return false;
        try {
            // MATCH_UNINSTALLED_PACKAGES also finds a package that was uninstalled but kept its
            // data.
            context.getPackageManager().getApplicationInfo(
                    packagename,
                    PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns true once bindService is called, whatever it returns; bound becomes true only later,
     * in onServiceConnected.
     */
    public boolean startMessageService(Context context) {
        if (bound) return true;
        try {
            Intent intent = new Intent();
            intent.setClassName(GAME_APP_PACKAGE, MESSAGE_SERVICE_CLASS);
            intent.putExtra("type", "activity");
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Expects deferred to be false first. Otherwise each removeDevice call queues the tag again,
     * clear() then drops it, and the devices stay in the map while the listener is told of their
     * removal again.
     */
    public void flushDeferred() {
        for (String pendingRemoval : pendingRemovals) {
            removeDevice(pendingRemoval, devices.get(pendingRemoval).getIndex());
        }
        pendingRemovals.clear();
    }

    public void clearDevices(Context context) {
        // The listener is dropped first, so the clearing is not reported.
        listener = null;
        for (String id : devices.keySet()) {
            // Runs before bound is cleared, because sendCommand sends only while bound.
            sendCommand(COMMAND_CLEAR_DEVICE_LOCK, id);
        }
        devices.clear();
        // Only the flag is cleared; the service connection is not unbound here.
        if (bound) {
            bound = false;
        }
    }

    public void removeAll() {
        // Keys are copied to an array because removeDevice removes map entries during the loop.
        for (Object id : devices.keySet().toArray()) {
            String item = (String) id;
            removeDevice(item, getDevices().get(id).getIndex());
            sendCommand(COMMAND_CLEAR_DEVICE_LOCK, item);
        }
    }

    /**
     * Removes the device at the specified index
     *
     * @param pIndex The index of the device to remove
     */
    public void removeAt(int pIndex) {
        // The tag is looked up before removal, while the entry still exists.
        String tag = findTagAt(pIndex);
        removeDevice(tag, pIndex);
        sendCommand(COMMAND_CLEAR_DEVICE_LOCK, tag);
    }

    /**
     * Linear scan; returns null when no device holds the index.
     */
    public String findTagAt(int index) {
        for (Map.Entry<String, Device> entry : devices.entrySet()) {
            if (entry.getValue().getIndex() == index) {
                return entry.getValue().getTag();
            }
        }
        return null;
    }

    public String getTag() {
        return this.tag;
    }

    public Map<String, Device> getDevices() {
        // Returns the live map, so callers' changes affect the manager.
        return devices;
    }

    public List<Boolean> getSlots() {
        return slots;
    }

    public boolean isBound() {
        return bound;
    }

    public boolean isDeferred() {
        return this.deferred;
    }

    public void notifyStatus(String message, int slotIndex) {
        if (listener != null) {
            listener.onStatusChanged(message, slotIndex);
        }
    }

    public void notifyDeviceAdded(String id) {
        if (listener != null) {
            listener.onDeviceAdded(id);
        }
    }

    /**
     * The listener gets the caller's index, which is the position before the shift. In the
     * deferred path the device keeps its entry and index.
     */
    public void removeDevice(String pId, int index) {
        if (isDeferred()) {
            pendingRemovals.add(pId);
        } else {
            // getInstance returns this same object, because the private constructor is called only
            // there.
            Device device = DeviceManager.getInstance().getDevices().get(pId);
            // Shifting uses the stored index, not the index parameter.
            int removedIndex = device.getIndex();
            DeviceManager.getInstance().getDevices().remove(pId);
            shiftIndices(removedIndex);
        }
        if (listener != null) {
            listener.onDeviceRemoved(pId, index);
        }
    }

    public void notifyDeviceUpdated(String id) {
        if (listener != null) {
            listener.onDeviceUpdated(id);
        }
    }

    public void onConnected() {
        DeviceManager.this.bound = true;
        if (listener != null) {
            listener.onConnected();
        }
    }

    public void onDisconnected() {
        DeviceManager.this.bound = false;
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    public void setTag(String str) {
        tag = str;
        if (listener != null) {
            listener.onTagChanged(str);
        }
    }
}
