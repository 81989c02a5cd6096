/*
 * Thin gate over android.util.Log: callers pass their own debug flag, so a disabled call writes
 * nothing.
 */
package com.oppo.util;

import android.util.Log;

/**
 * The maker's log switch: each call writes to android.util.Log only when its flag is on.
 */
public class OppoLog {

    public static void e(boolean enabled, String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void i(boolean enabled, String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    /**
     * Always writes, with no flag.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
