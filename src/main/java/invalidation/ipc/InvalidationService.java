/*
 * Defines the Binder service through which clients register an InvalidationCallback, unregister it
 * and broadcast invalidated table names. On the receiving side, Stub.onTransact checks the
 * interface token, reads each call's arguments in the order the Proxy wrote them and dispatches to
 * the abstract methods. For register and unregister it also writes a reply. The Proxy sends
 * register and unregister as blocking transactions and reads that reply, while
 * broadcastInvalidation goes out with FLAG_ONEWAY and expects none. Callback arguments travel as
 * strong binders and are rebuilt with InvalidationCallback.Stub.asInterface, so a callback from
 * another process arrives as its Proxy.
 */
package invalidation.ipc;

public interface InvalidationService extends android.os.IInterface {
    public int registerCallback(InvalidationCallback callback,
                                String name) throws android.os.RemoteException;

    public void broadcastInvalidation(int clientId, String[] tables) throws android.os.RemoteException;

    public void unregisterCallback(InvalidationCallback callback,
                                   int id) throws android.os.RemoteException;


    public static abstract class Stub extends android.os.Binder implements InvalidationService {
        public Stub() {
            attachInterface(this, "androidx.room.IMultiInstanceInvalidationService");
        }

        public static InvalidationService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A caller in the same process gets the Stub itself, so its calls skip Parcel
            // marshalling entirely.
            android.os.IInterface iin = obj.queryLocalInterface("androidx.room.IMultiInstanceInvalidationService");
            if (((iin != null) && (iin instanceof InvalidationService))) {
                return ((InvalidationService) iin);
            }
            return new Proxy(obj);
        }

        @Override public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                                  int flags) throws android.os.RemoteException {
            // System codes such as INTERFACE_TRANSACTION carry no token, so the check is limited
            // to user-defined codes.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("androidx.room.IMultiInstanceInvalidationService");
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    InvalidationCallback callback;
                    // readStrongBinder yields the binder the Proxy wrote with
                    // writeStrongInterface. If the sender passed a null callback, asInterface
                    // returns null and the implementation receives null.
                    callback = InvalidationCallback.Stub.asInterface(data.readStrongBinder());
                    String name;
                    // Reads must follow the Proxy's write order exactly: the binder first, then
                    // the name.
                    name = data.readString();
                    int result = this.registerCallback(callback, name);
                    // The no-exception header must come before the result, because the Proxy's
                    // readException consumes it before readInt.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    InvalidationCallback callback;
                    callback = InvalidationCallback.Stub.asInterface(data.readStrongBinder());
                    int id;
                    id = data.readInt();
                    // Unregister returns nothing, so only the no-exception header is written for
                    // the Proxy's readException.
                    this.unregisterCallback(callback, id);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_broadcastInvalidation: {
                    int clientId;
                    clientId = data.readInt();
                    String[] tables;
                    tables = data.createStringArray();
                    // No reply is written because the Proxy sends this call oneway and passes no
                    // reply Parcel.
                    this.broadcastInvalidation(clientId, tables);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements InvalidationService {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override public android.os.IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int registerCallback(InvalidationCallback callback,
                                        String name) throws android.os.RemoteException {
                // Two Parcels are taken from the pool. Both are returned in finally, even when
                // transact or readException throws.
                android.os.Parcel msg = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                int result;
                try {
                    msg.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    msg.writeStrongInterface(callback);
                    msg.writeString(name);
                    this.remote.transact(TRANSACTION_registerCallback, msg, reply, 0);
                    // readException rethrows an exception the service wrote in place of the
                    // no-exception header. Otherwise the int result follows it.
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    msg.recycle();
                }
                return result;
            }

            @Override
            public void unregisterCallback(InvalidationCallback callback,
                                           int id) throws android.os.RemoteException {
                android.os.Parcel msg = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    msg.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    msg.writeStrongInterface(callback);
                    msg.writeInt(id);
                    this.remote.transact(TRANSACTION_unregisterCallback, msg, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    msg.recycle();
                }
            }

            @Override
            public void broadcastInvalidation(int clientId,
                                              String[] tables) throws android.os.RemoteException {
                android.os.Parcel msg = android.os.Parcel.obtain();
                try {
                    msg.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    msg.writeInt(clientId);
                    msg.writeStringArray(tables);
                    // FLAG_ONEWAY makes the call return without waiting, so the caller cannot
                    // learn whether the service processed the broadcast.
                    this.remote.transact(TRANSACTION_broadcastInvalidation, msg, null, FLAG_ONEWAY);
                } finally {
                    msg.recycle();
                }
            }
        }

        /**
         * These three codes are the wire contract between Proxy and Stub. Renumbering one means
         * both sides change together, since a mismatched code reaches the wrong case or Binder's
         * default handling.
         */
        static final int TRANSACTION_registerCallback = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallback = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_broadcastInvalidation = (FIRST_CALL_TRANSACTION + 2);
    }
}
