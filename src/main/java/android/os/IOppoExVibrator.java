/*
 * Declares one remote call that takes a binder token and may throw RemoteException.
 */
package android.os;

/**
 * The maker's vibrator call that skips the VIBRATE permission check (transaction 10002 of the
 * "vibrator" service).
 */
public interface IOppoExVibrator {

    void vibrateNotCheck(IBinder token) throws RemoteException;
}
