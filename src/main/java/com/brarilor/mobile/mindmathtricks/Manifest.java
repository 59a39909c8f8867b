/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.brarilor.mobile.mindmathtricks;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.brarilor.mobile.mindmathtricks.permission.C2D_MESSAGE";
    }
}
