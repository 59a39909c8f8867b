/*
 * A static pass-through: wrap and unwrap forward to DelegateImpl, and defaultValue forwards to
 * CompatBase, so callers reach all three through this one final class.
 */
package compat;

import delegates.Delegate;
import hosts.Host;

public final class CompatHelper extends CompatBase {

    public static Delegate wrap(Host host,
                                Object data,
                                Delegate action) {
        return DelegateImpl.wrap(host, data, action);
    }

    public static Delegate unwrap(Delegate action) {
        return DelegateImpl.unwrap(action);
    }

    public static Object defaultValue() {
        return CompatBase.defaultValue();
    }
}
