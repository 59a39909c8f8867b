/*
 * Binder callback interface under the custom tabs callback descriptor. Stub unpacks each incoming
 * transaction code into one of seven abstract calls, reading arguments in the caller's write
 * order. Nullable Parcelables cross the boundary through ParcelUtil, each behind an int presence
 * flag. Codes 4, 5 and 7 write a no-exception reply, and code 7 also returns a Bundle.
 */
package app.tabs;

public interface TabsCallback extends android.os.IInterface {
	/**
	 * Replacing '$' with '.' yields "android.support.customtabs.ICustomTabsCallback".
	 */
	String DESCRIPTOR = "android$support$customtabs$ICustomTabsCallback".replace('$', '.');

	void notifyNavigation(int p0, android.net.Uri p1, boolean p2, android.os.Bundle p3);

	void notifyEvent(int p0, android.os.Bundle p1);

	void notifyMessage(String p0, android.os.Bundle p1);

	void notifyExtra(String p0, android.os.Bundle p1);

	void notifyResize(int p0, int p1, android.os.Bundle p2);

	android.os.Bundle requestExtra(String p0, android.os.Bundle p1);

	void notifyReady(android.os.Bundle p0);

	abstract class Stub extends android.os.Binder implements TabsCallback {
		public Stub() {
			// Lets queryLocalInterface return this object to callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public android.os.IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			final String descriptor = DESCRIPTOR;
			// Codes 1 to 0x00ffffff are user transactions. enforceInterface throws
			// SecurityException unless the caller wrote the same descriptor.
			if (code >= 1 && code <= 16777215) {
				data.enforceInterface(descriptor);
			}

			// interface descriptor query
			if (code == 1598968902) {
				// This code is outside the range checked above, so it is answered without a
				// descriptor check.
				reply.writeString(descriptor);
				return true;
			} else {
				switch (code) {
					case 6: {
						int navigationEvent = data.readInt();
						android.net.Uri url = ParcelUtil.readParcelable(data, android.net.Uri.CREATOR);
						// The boolean travels as an int; any nonzero value means true.
						boolean hidden = data.readInt() != 0;
						android.os.Bundle extras = ParcelUtil.readParcelable(data, android.os.Bundle.CREATOR);
						notifyNavigation(navigationEvent, url, hidden, extras);
						return true;
					}
					case 2: {
						int eventId = data.readInt();
						android.os.Bundle extras = ParcelUtil.readParcelable(data, android.os.Bundle.CREATOR);
						// Codes 2, 3, 6 and 8 write nothing to the reply.
						notifyEvent(eventId, extras);
						return true;
					}
					case 5: {
						String message = data.readString();
						android.os.Bundle extras = ParcelUtil.readParcelable(data, android.os.Bundle.CREATOR);
						notifyMessage(message, extras);
						reply.writeNoException();
						return true;
					}
					case 3: {
						String extraName = data.readString();
						android.os.Bundle extras = ParcelUtil.readParcelable(data, android.os.Bundle.CREATOR);
						notifyExtra(extraName, extras);
						return true;
					}
					case 8: {
						int width = data.readInt();
						int height = data.readInt();
						android.os.Bundle extras = ParcelUtil.readParcelable(data, android.os.Bundle.CREATOR);
						notifyResize(width, height, extras);
						return true;
					}
					case 7: {
						String extraName = data.readString();
						android.os.Bundle extras = ParcelUtil.readParcelable(data, android.os.Bundle.CREATOR);
						android.os.Bundle result = requestExtra(extraName, extras);
						reply.writeNoException();
						// Writes 1 followed by the Bundle, or just 0 when requestExtra returned
						// null.
						ParcelUtil.writeParcelable(reply, result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
						return true;
					}
					case 4: {
						android.os.Bundle extras = ParcelUtil.readParcelable(data, android.os.Bundle.CREATOR);
						notifyReady(extras);
						reply.writeNoException();
						return true;
					}
					default:
						// Unknown codes go to Binder, which handles its standard codes and returns
						// false for the rest.
						return super.onTransact(code, data, reply, flags);
				}
			}
		}
	}

	/**
	 * Helpers for reading and writing nullable Parcelables, each preceded by an int presence flag.
	 */
	class ParcelUtil {
		private static <T> T readParcelable(android.os.Parcel parcel, android.os.Parcelable.Creator<T> creator) {
			// A nonzero flag means an object follows and the creator reads it; zero yields null.
			return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
		}

		private static <T extends android.os.Parcelable> void writeParcelable(android.os.Parcel parcel, T item, int flags) {
			// Mirrors readParcelable: 1 plus the object, or 0 for null.
			if (item != null) {
				parcel.writeInt(1);
				item.writeToParcel(parcel, flags);
			} else {
				parcel.writeInt(0);
			}
		}
	}

}
