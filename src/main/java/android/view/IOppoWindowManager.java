/*
 * Declares seven remote calls, each of which can throw RemoteException. Two are yes-or-no queries
 * and one returns a window binder. The other four change state: two lock-screen flags, showing the
 * status bar, and one call that takes a timeout.
 */
package android.view;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * The maker's extra window manager calls (transactions 10002 to 10008 of the "window" service,
 * under the stock descriptor "android.view.IWindowManager"): the app-lock window and the status
 * bar.
 */
public interface IOppoWindowManager {

    boolean isLockWndShow() throws RemoteException;

    void keyguardSetApkLockScreenShowing(boolean shown) throws RemoteException;

    IBinder getApkUnlockWindow() throws RemoteException;

    void keyguardShowSecureApkLock(boolean show) throws RemoteException;

    boolean isLockOnShow() throws RemoteException;

    void showStatusBar() throws RemoteException;

    void rm_add_StatusBarRunnable(int timeOut) throws RemoteException;
}
