/*
 * Sends one vibration request to the "vibrator" system service over raw binder transaction 10002.
 * The service is looked up once in the constructor. The parcel carries the interface token
 * followed by the caller's binder token.
 */
package android.os;

import android.util.Log;

public class OppoExVibrator implements IOppoExVibrator{

    private static final String TAG = "OppoExVibrator";
    private static final String DESCRIPTOR = "android.os.IOppoExVibrator";
    private IBinder mRemote = null;

    public OppoExVibrator() {
        mRemote = ServiceManager.getService("vibrator");
    }

    public void vibrateNotCheck(IBinder token) throws RemoteException {
        Log.i(TAG, "OppoExVibrator setSecureController code=10002");
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        // The token must come before the binder, because the receiver reads fields in write order.
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeStrongBinder(token);
        try {
            mRemote.transact(10002,
                                         data, reply, 0);
            // Rethrows any exception the service reported, as a RemoteException or runtime
            // exception.
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
