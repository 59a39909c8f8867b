/*
 * Defines a one-method Binder interface together with its receiving Stub. A remote caller sends
 * the interface token and two strings. onTransact checks the token, reads message and then tag in
 * that order, calls onMessage and writes an empty success reply. Implementers extend Stub and
 * supply onMessage.
 */
package app.remote;

/**
 * Binder contract of the callback through which the game app's message service hands over each
 * device message together with the device's tag.
 */
public interface MessageCallback extends android.os.IInterface {
    public void onMessage(String message, String tag) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements MessageCallback {

        public Stub() {
            // Registers this object under the descriptor, so a caller in the same process gets it
            // back directly from queryLocalInterface.
            attachInterface(this, "app.remote.MessageCallback");
        }

        @Override public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                                  int flags) throws android.os.RemoteException {
            // Only codes in the user call range carry the token; system codes such as
            // INTERFACE_TRANSACTION skip the check.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("app.remote.MessageCallback");
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("app.remote.MessageCallback");
                    return true;
                }
                case TRANSACTION_onMessage: {
                    String message;
                    message = data.readString();
                    String tag;
                    tag = data.readString();
                    this.onMessage(message, tag);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Must equal the code the sending side uses for onMessage.
         */
        static final int TRANSACTION_onMessage = (FIRST_CALL_TRANSACTION + 0);
    }
}
