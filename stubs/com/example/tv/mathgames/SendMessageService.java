// Stand-in for the controller app (package com.example.tv.mathgames, not part of this project): its
// SendMessageService, the service app.devices.DeviceManager binds to reach the phones that serve as game
// controllers. It keeps the callback DeviceManager registers and hands it what a phone sends, under the phone's
// tag: "di|name|version|label" when the phone joins, then its key presses ("0".."9", "bs", "mn" or an option
// value), "na|label" when it is renamed and "cd" when it leaves. It keeps the commands DeviceManager sends to
// each phone ("hst", "op|..", "sb", "hb", "sm", "sd", "hm", "ca").
package com.example.tv.mathgames;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.remote.MessageCallback;
import app.remote.MessageService;

public class SendMessageService extends Service {

    private final Map<String, List<String>> sent = new HashMap<>();
    private MessageCallback callback;

    /** Found by DeviceManager's asInterface as a local interface, so its calls come straight here. */
    private final MessageService.Stub binder = new MessageService.Stub() {
        {
            attachInterface(this, "app.remote.MessageService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void registerCallback(MessageCallback messageCallback) {
            callback = messageCallback;
        }

        @Override
        public void sendMessage(String message, String data, String tag) {
            if (!sent.containsKey(tag)) {
                sent.put(tag, new ArrayList<String>());
            }
            sent.get(tag).add(message);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The phone with this tag sends a message. */
    public void receive(String message, String tag) throws RemoteException {
        callback.onMessage(message, tag);
    }

    /** The commands sent to the phone with this tag, oldest first. */
    public List<String> sentTo(String tag) {
        return sent.containsKey(tag) ? sent.get(tag) : new ArrayList<String>();
    }
}
