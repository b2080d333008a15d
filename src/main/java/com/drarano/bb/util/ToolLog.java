/*
 * Sends debug, warning and error messages to the Android log under one shared tag, each call gated
 * by DEBUG.
 */
package com.drarano.bb.util;

import android.util.Log;

public final class ToolLog {
    /**
     * Not final, so reassigning it changes the tag for all later calls.
     */
    public static String LLBBlog="LLBBlog";

    /**
     * Setting this false turns every logging method into a no-op.
     */
    public static final boolean DEBUG = true;

    public static void ld(String msg) {
        if (DEBUG) {
            Log.d(LLBBlog, msg);
        }
    }

    public static void lw(String msg) {
        if (DEBUG) {
            Log.w(LLBBlog, msg);
        }
    }

    public static void le(String msg) {
        if (DEBUG) {
            Log.e(LLBBlog, msg);
        }
    }
}
