package com.android.server;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Vibrator;

/**
 * Stand-in for the Android 4.x system vibrator service, which SDK 35 no longer has: it plays a
 * pattern on the host's Vibrator. Like the maker's version it checks no permission itself; the
 * subclass checks where it must.
 */
public class VibratorService extends Binder {

    private final Context mContext;

    VibratorService(Context context) {
        mContext = context;
    }

    /**
     * Ignores token; the 4.x service keys vibrations by it.
     */
    public void vibratePattern(long[] pattern, int repeat, IBinder token) {
        mContext.getSystemService(Vibrator.class).vibrate(pattern, repeat);
    }
}
