/*
 * Declares one permission name constant, prefixed by the app package.
 */
package com.valdano.lpt;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.valdano.lpt.permission.C2D_MESSAGE";
    }
}
