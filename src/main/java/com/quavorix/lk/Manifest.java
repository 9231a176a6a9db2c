/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.quavorix.lk;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.quavorix.lk.permission.C2D_MESSAGE";
    }
}
