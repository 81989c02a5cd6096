/*
 * Suppresses repeated clicks by comparing each call's uptime with the previous call's, keeping
 * per-instance timing state named for logging.
 */
package com.oppo.util;

import android.os.SystemClock;

public class OppoClickFilter {
    private static final boolean DBG = true;
    private static final String TAG = "OppoClickFliter";

    private boolean bEnable = true;

    private static final long CLICK_TIME_INTERVAL = 700;
    private long mPreDowntime = 0;
    private long mClickTime = 0;

    private String mName = "";

    public OppoClickFilter(String name) {
        mName = name;
    }

    // Returns true when this click comes within the interval of the previous one.
    public boolean needFliter() {
        // When disabled, returns before recording the time.
        if (!bEnable) {
            return false;
        }

        mClickTime = SystemClock.uptimeMillis();
        // Timing runs from the previous call, filtered or not: clicks at 1000, 1500 and 2100 ms
        // filter the last two.
        if ((mClickTime - mPreDowntime) <= CLICK_TIME_INTERVAL) {
            mPreDowntime = mClickTime;

            OppoLog.i(DBG, TAG, mName + " Fliter Click!");
            return true;
        }
        mPreDowntime = mClickTime;
        return false;
    }
}
