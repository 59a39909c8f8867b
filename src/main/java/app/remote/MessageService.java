/*
 * Defines the calling side of a two-method Binder interface. asInterface returns the local object
 * when the binder lives in this process and otherwise wraps it in Proxy. For each call, Proxy
 * writes the descriptor token and the arguments into a Parcel, calls transact with that method's
 * code and rethrows any exception carried in the reply. Both Parcels are recycled in a finally
 * block on every path.
 */
package app.remote;

/**
 * Binder contract of the game app's message service: registers the callback that receives the
 * devices' messages and sends a message to the device with the given tag. Both apps must use the
 * same descriptor string and transaction codes.
 */
public interface MessageService extends android.os.IInterface {
    public void registerCallback(MessageCallback callback) throws android.os.RemoteException;

    public void sendMessage(String message, String data, String tag) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements MessageService {

        public static MessageService asInterface(android.os.IBinder obj) {
            // A null binder gives a null service, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("app.remote.MessageService");
            // A match means the service lives in this process, so calls go straight to it without
            // parcels.
            if (((iin != null) && (iin instanceof MessageService))) {
                return ((MessageService) iin);
            }
            return new Proxy(obj);
        }

        private static class Proxy implements MessageService {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override public android.os.IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void registerCallback(MessageCallback callback) throws android.os.RemoteException {
                android.os.Parcel msg = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    msg.writeInterfaceToken("app.remote.MessageService");
                    // The callback is written as a binder, so the service can call back into this
                    // process through MessageCallback's Stub.
                    msg.writeStrongInterface(callback);
                    this.remote.transact(TRANSACTION_registerCallback, msg, reply, 0);
                    // Rethrows an exception that the service wrote into the reply, so a remote
                    // failure surfaces here.
                    reply.readException();
                } finally {
                    reply.recycle();
                    msg.recycle();
                }
            }

            @Override
            public void sendMessage(String message, String data, String tag) throws android.os.RemoteException {
                android.os.Parcel msg = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    msg.writeInterfaceToken("app.remote.MessageService");
                    // The service must read the strings in this same order: message, data, tag.
                    msg.writeString(message);
                    msg.writeString(data);
                    msg.writeString(tag);
                    this.remote.transact(TRANSACTION_sendMessage, msg, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    msg.recycle();
                }
            }
        }

        static final int TRANSACTION_registerCallback = (FIRST_CALL_TRANSACTION + 0);
        /**
         * Codes are fixed offsets from FIRST_CALL_TRANSACTION and must match on both sides.
         */
        static final int TRANSACTION_sendMessage = (FIRST_CALL_TRANSACTION + 1);
    }
}
