/*
 * Holds the push message permission name as a constant for code to reference.
 */
package com.drarano.bb;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.drarano.bb.permission.JPUSH_MESSAGE";
    }
}
