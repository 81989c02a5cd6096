/*
 * Makes pattern vibrations requested through the normal path require the VIBRATE permission from
 * the caller. A separate binder transaction code instead plays a fixed default pattern that goes
 * straight to the superclass. onTransact intercepts that code and hands every other code to the
 * superclass dispatcher; both routes end in the superclass vibratePattern.
 */
package com.android.server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IOppoExVibrator;
import android.os.Parcel;
import android.os.RemoteException;

public class OppoVibratorService extends VibratorService implements IOppoExVibrator {

    private static final String TAG = "OppoVibratorService";
    private static final String DESCRIPTOR = "android.os.IOppoExVibrator";

    OppoVibratorService(Context context) {
        super(context);

        // Needed after super(): the field initializer for mContext runs once super() returns and
        // resets it to null, and vibratePattern reads mContext.
        mContext = context;

    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            case 10002:
                // The descriptor is checked before the token is read.
                data.enforceInterface(DESCRIPTOR);
                IBinder token = data.readStrongBinder();
                vibrateNotCheck(token);
                return true;
            default:
                break;
        }
        return super.onTransact(code, data, reply, flags);
    }

    private static final long[] DEFAULT_VIBRATE_PATTERN = {
            0, 3, 6, 9
    };

    Context mContext = null;

    public void vibrateNotCheck(IBinder token) {
        // A repeat index of -1 plays the pattern once without looping.
        vibratePatternNotCheck(DEFAULT_VIBRATE_PATTERN, -1, token);
    }

    public void vibratePatternNotCheck(long[] pattern, int repeat, IBinder token) {
        super.vibratePattern(pattern, repeat, token);
    }

    @Override
    public void vibratePattern(long[] pattern, int repeat, IBinder token) {

        if (mContext.checkCallingOrSelfPermission(android.Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Requires VIBRATE permission");
        }
        super.vibratePattern(pattern, repeat, token);
    }

}
