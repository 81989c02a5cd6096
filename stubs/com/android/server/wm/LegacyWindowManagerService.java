package com.android.server.wm;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.view.IWindow;
import android.view.WindowManager;

import com.android.server.display.DisplayManagerService;
import com.android.server.input.InputManagerService;
import com.android.server.power.PowerManagerService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the Android 4.x WindowManagerService, under a new name because SDK 35's class has
 * only a private constructor. It holds what OppoWindowManagerService uses: the window policy, with
 * the four calls the maker added to it, and the default display's window list. The nested
 * WindowList, WindowState and WindowStateAnimator stand for the 4.x classes of those names, which
 * SDK 35 has in other forms; inside subclasses they hide SDK 35's.
 */
public class LegacyWindowManagerService extends Binder {

    final Context mContext;

    /**
     * In 4.x this holds the phone policy made by PolicyManager; here each call only stores its
     * argument.
     */
    final WindowManagerPolicy mPolicy = new WindowManagerPolicy();

    /** The windows by client binder; also the lock the host holds while it changes the lists. */
    final HashMap<IBinder, WindowState> mWindowMap = new HashMap<>();

    private final WindowList mWindows = new WindowList();

    public LegacyWindowManagerService(Context context, PowerManagerService pm,
            DisplayManagerService displayManager, InputManagerService inputManager,
            Handler uiHandler, boolean haveInputMethods, boolean showBootMsgs,
            boolean onlyCore) {
        // Keeps only the context; the 4.x service also keeps the power, display and input
        // managers.
        mContext = context;
    }

    /** The default display's windows, bottom first; the host adds and removes them. */
    WindowList getDefaultWindowListLocked() {
        return mWindows;
    }

    public static class WindowList extends ArrayList<WindowState> {
    }

    public static class WindowState {
        IWindow mClient;
        final WindowManager.LayoutParams mAttrs = new WindowManager.LayoutParams();
        final WindowStateAnimator mWinAnimator = new WindowStateAnimator();
    }

    public static class WindowStateAnimator {
        boolean mSurfaceShown;
    }

    /** Stand-in for the phone's window policy: keeps the last state each call gave it. */
    public static class WindowManagerPolicy {
        boolean mStatusBarShown;
        int mStatusBarTimeout = -1;
        boolean mApkLockScreenShowing;
        boolean mSecureApkLockShowing;

        public void showStatusBar() {
            mStatusBarShown = true;
        }

        public void rm_add_StatusBarRunnable(int timeOut) {
            mStatusBarTimeout = timeOut;
        }

        public void keyguardSetApkLockScreenShowing(boolean shown) {
            mApkLockScreenShowing = shown;
        }

        public void keyguardShowSecureApkLock(boolean show) {
            mSecureApkLockShowing = show;
        }
    }
}
