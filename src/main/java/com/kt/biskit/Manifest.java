/*
 * Holds the package's messaging permission name as a string constant.
 */
package com.kt.biskit;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.kt.biskit.permission.C2D_MESSAGE";
    }
}
