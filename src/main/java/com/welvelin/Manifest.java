package com.welvelin;

/**
 * Holds permission name constants for this package.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission required to receive messages via push notifications from Google.
         */
        public static final String C2D_MESSAGE = "com.welvelin.permission.C2D_MESSAGE";
    }
}
