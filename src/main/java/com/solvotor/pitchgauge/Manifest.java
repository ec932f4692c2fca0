/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.solvotor.pitchgauge;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.solvotor.pitchgauge.permission.C2D_MESSAGE";
    }
}
