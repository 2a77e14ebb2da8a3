/*
 * Holds this package's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.syrinor.app;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.syrinor.app.permission.C2D_MESSAGE";
    }
}
