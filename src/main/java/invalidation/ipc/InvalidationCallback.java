/*
 * Defines a one-way Binder callback that carries an array of table names between processes. Stub
 * is the receiving side: onTransact checks the interface token, unpacks the string array and calls
 * onInvalidated. asInterface chooses what a caller talks to. It returns the Stub itself when the
 * binder lives in the same process. Otherwise it returns a Proxy, which writes the token and the
 * array into a Parcel and sends them with FLAG_ONEWAY, so the caller never waits for or reads a
 * reply.
 */
package invalidation.ipc;

public interface InvalidationCallback extends android.os.IInterface {
    public void onInvalidated(String[] params) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements InvalidationCallback {

        private static class Proxy implements InvalidationCallback {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override public android.os.IBinder asBinder() {
                return this.remote;
            }

            /**
             * The token written first must match the one the Stub enforces. The Parcel goes back
             * to the pool in finally, even when transact throws.
             */
            @Override public void onInvalidated(String[] params) throws android.os.RemoteException {
                android.os.Parcel msg = android.os.Parcel.obtain();
                try {
                    msg.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationCallback");
                    msg.writeStringArray(params);
                    // No reply Parcel is passed because the oneway call does not wait for the
                    // receiver to run.
                    this.remote
                            .transact(TRANSACTION_onInvalidated, msg, null, FLAG_ONEWAY);
                } finally {
                    msg.recycle();
                }
            }
        }


        public Stub() {
            attachInterface(this, "androidx.room.IMultiInstanceInvalidationCallback");
        }

        public static InvalidationCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("androidx.room.IMultiInstanceInvalidationCallback");
            // queryLocalInterface finds the object registered by attachInterface only in the same
            // process. The cast then lets calls go straight to it without marshalling.
            if (((iin != null) && (iin instanceof InvalidationCallback))) {
                return ((InvalidationCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                                  int flags) throws android.os.RemoteException {
            // Only user-defined codes carry the token. System codes such as INTERFACE_TRANSACTION
            // are answered without one.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("androidx.room.IMultiInstanceInvalidationCallback");
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("androidx.room.IMultiInstanceInvalidationCallback");
                    return true;
                }
                case TRANSACTION_onInvalidated: {
                    String[] tables;
                    tables = data.createStringArray();
                    this.onInvalidated(tables);
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The Proxy sends this same constant, so both sides must agree on it for onInvalidated to
         * be reached.
         */
        static final int TRANSACTION_onInvalidated = (FIRST_CALL_TRANSACTION + 0);
    }
}
