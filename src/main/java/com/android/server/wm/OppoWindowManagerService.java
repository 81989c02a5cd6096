/*
 * Adds window-manager Binder calls for an app lock screen and the status bar on top of the base
 * window manager service. onTransact maps codes 10002 to 10008 to methods that do one of two
 * things: forward to mPolicy, or scan the default window list under the mWindowMap lock for a
 * window of one fixed type. Permission checks are made in onTransact before dispatch; the public
 * methods themselves check nothing. Unmatched codes fall through to the parent's onTransact.
 */
package com.android.server.wm;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.util.Slog;
import android.view.IOppoWindowManager;

import com.android.server.display.DisplayManagerService;
import com.android.server.input.InputManagerService;
import com.android.server.power.PowerManagerService;

public class OppoWindowManagerService extends LegacyWindowManagerService  implements IOppoWindowManager{
    private static final String TAG = "OppoWindowManagerService";
    public OppoWindowManagerService(Context context, PowerManagerService pm,
            DisplayManagerService displayManager, InputManagerService inputManager,
            Handler uiHandler, boolean haveInputMethods, boolean showBootMsgs,
            boolean onlyCore) {
        super(context, pm, displayManager, inputManager, uiHandler, haveInputMethods,
                showBootMsgs, onlyCore);
    }
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Shared by the three query codes, which send the boolean as 1 or 0 rather than as a
        // string.
        boolean result;
        switch (code) {
            // Query codes 10002, 10004 and 10006 only check the interface token. The
            // state-changing codes also enforce CONTROL_KEYGUARD or STATUS_BAR before reading any
            // argument, so a denied caller gets a SecurityException with nothing changed.
            case 10002:
                data.enforceInterface("android.view.IWindowManager");
                result = isLockWndShow();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            case 10003:

                data.enforceInterface("android.view.IWindowManager");
                mContext.enforceCallingOrSelfPermission(android.Manifest.permission.CONTROL_KEYGUARD, null);
                // Any nonzero int from the caller counts as true.
                boolean isshow = 0 != data.readInt();
                keyguardSetApkLockScreenShowing(isshow);
                reply.writeNoException();
                return true;
            case 10004:
                data.enforceInterface("android.view.IWindowManager");

                IBinder unlockWindow=null;
                unlockWindow = getApkUnlockWindow();
                reply.writeNoException();
                // The binder is null when no window of the type exists, and it is written as null
                // in that case.
                reply.writeStrongBinder(unlockWindow);
                return true;
            case 10005:
                data.enforceInterface("android.view.IWindowManager");
                mContext.enforceCallingOrSelfPermission(android.Manifest.permission.CONTROL_KEYGUARD, null);
                boolean show = 0 != data.readInt();
                keyguardShowSecureApkLock(show);
                reply.writeNoException();
                return true;
            case 10006:
                data.enforceInterface("android.view.IWindowManager");
                result = isLockOnShow();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            case 10007:
                data.enforceInterface("android.view.IWindowManager");
                mContext.enforceCallingOrSelfPermission(android.Manifest.permission.STATUS_BAR, null);
                showStatusBar();
                reply.writeNoException();
                return true;
            case 10008:
                data.enforceInterface("android.view.IWindowManager");
                mContext.enforceCallingOrSelfPermission(android.Manifest.permission.STATUS_BAR, null);
                // The int is handed to mPolicy unchanged, with no range check here.
                int timeOut = data.readInt();
                rm_add_StatusBarRunnable(timeOut);
                reply.writeNoException();
                return true;
        }

        return super.onTransact(code, data, reply, flags);
    }

    public void showStatusBar() {
        mPolicy.showStatusBar();
    }
    
    public void rm_add_StatusBarRunnable(final int timeOut){
    	mPolicy.rm_add_StatusBarRunnable(timeOut);
    }


    /**
     * Serializes calls to keyguardSetApkLockScreenShowing only; keyguardShowSecureApkLock does not
     * take it.
     */
    private Object mApkLockScreenSyncObj = new Object();

    public void keyguardSetApkLockScreenShowing(boolean shown) {
        synchronized(mApkLockScreenSyncObj) {
            // With no policy yet, the call is logged and dropped rather than throwing.
            if (null != mPolicy) {
                mPolicy.keyguardSetApkLockScreenShowing(shown);
            }
            else {
                Log.d(TAG, "mPolicy == NULL!!!!");
            }
        }
    }

    /**
     * True only when a window of the fixed type is in the default list and its surface is shown.
     * isLockOnShow drops the surface check, and getApkUnlockWindow returns that window's client
     * binder. All three read the list while holding mWindowMap.
     */
    public boolean isLockWndShow(){
        synchronized (mWindowMap) {
            WindowList windows = getDefaultWindowListLocked();
            final int N = windows.size();
            WindowState win =null;
            for(int i=0;i<N;i++){
                // A failed get is logged with a fresh RuntimeException to capture the stack, and
                // the scan then reports false instead of continuing.
                try {
                    win = windows.get(i);
                }catch(Exception e) {
                    Slog.e(TAG, "Exception: Invalid index " + i + ", size is " + N, new RuntimeException());
                    return false;
                }
            
                // Both conditions must hold on the same window; a matching window with a hidden
                // surface is skipped and the scan goes on.
                if( (win.mAttrs.type == (2009+191))
                   && (win.mWinAnimator.mSurfaceShown)) {
                    Log.d(TAG,"return true");
                    return true;
                }
            }
            return false;
        }
    }

    public IBinder getApkUnlockWindow() {
        synchronized (mWindowMap) {
            WindowList windows = getDefaultWindowListLocked();
            final int N = windows.size();
            WindowState win =null;
            for(int i=0;i<N;i++){
                try {
                    win = windows.get(i);
                }catch(Exception e) {
                    Slog.e(TAG, "Exception: Invalid index " + i + ", size is " + N, new RuntimeException());
                    return null;
                }
                // Returns the first window of the type in list order, whether or not its surface
                // is shown.
                if( win.mAttrs.type == (2009+191)) {
                    return win.mClient.asBinder();
                }
            }
            return null;
        }
    }

    public void keyguardShowSecureApkLock(boolean show){
        // No lock is taken here; a null policy is logged and ignored.
        if(null != mPolicy){
            mPolicy.keyguardShowSecureApkLock(show);
        }
        else {
            Log.d(TAG, "mPolicy == null");
        }
    }
    public boolean isLockOnShow() {
        synchronized (mWindowMap) {
            WindowList windows = getDefaultWindowListLocked();
            final int N = windows.size();
            WindowState win =null; 
            for(int i=0;i<N;i++){
                try {
                    win = windows.get(i);
                }catch(Exception e) {
                    Slog.e(TAG, "Exception: Invalid index " + i + ", size is " + N, new RuntimeException());
                    return false;
                }

                // Presence alone is enough here, so this can be true while isLockWndShow is false.
                if( win.mAttrs.type == (2009+191)){
                    return true;
                }
            }
            return false;
        }
    }




}
