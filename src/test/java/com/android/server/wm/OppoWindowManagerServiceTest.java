/*
 * Calls OppoWindowManagerService through its binder with raw transaction codes, as a remote client
 * would, and checks both what it reports about the TYPE_APK_LOCK window and the policy fields the
 * calls set. The server is built with a main-looper Handler and null collaborators, then
 * registered through RoutingServiceManager, and tests add windows straight into its default window
 * list. call writes the interface token and int arguments and asserts the code was handled. It
 * then rethrows any exception the reply carries, so a SecurityException raised in the server
 * surfaces in the test.
 */
package com.android.server.wm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.view.IWindow;
import android.view.WindowManager;

import com.android.server.RoutingServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoutingServiceManager.class)
public class OppoWindowManagerServiceTest {

    /**
     * The window type these tests use for the window the lock queries look for.
     */
    private static final int TYPE_APK_LOCK = 2200;

    private final OppoWindowManagerService server = new OppoWindowManagerService(
            RuntimeEnvironment.getApplication(), null, null, null,
            new Handler(Looper.getMainLooper()), false, false, false);
    private IBinder windowService;

    @Before
    public void registerService() {
        ServiceManager.addService(Context.WINDOW_SERVICE, server);
        windowService = ServiceManager.getService(Context.WINDOW_SERVICE);
    }

    private LegacyWindowManagerService.WindowState addWindow(int type) {
        LegacyWindowManagerService.WindowState window = new LegacyWindowManagerService.WindowState();
        // The client needs a binder so that code 10004 can return it and the test can compare
        // identities.
        window.mClient = IWindow.Stub.asInterface(new Binder());
        window.mAttrs.type = type;
        server.getDefaultWindowListLocked().add(window);
        return window;
    }

    private Parcel call(String descriptor, int code, int... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        for (int arg : args) {
            data.writeInt(arg);
        }
        // transact returns true only when the server handled the code.
        assertTrue(windowService.transact(code, data, reply, 0));
        data.recycle();
        // Rethrows an exception the server wrote into the reply, such as a SecurityException.
        reply.readException();
        return reply;
    }

    private Parcel call(int code, int... args) throws RemoteException {
        return call("android.view.IWindowManager", code, args);
    }

    @Test
    public void findsTheAppLockWindowAndTellsWhetherItShows() throws Exception {
        // With no windows, 10002 and 10006 return 0 and 10004 returns no binder.
        assertEquals(0, call(10002).readInt());
        assertEquals(0, call(10006).readInt());
        assertNull(call(10004).readStrongBinder());

        addWindow(WindowManager.LayoutParams.TYPE_APPLICATION);
        LegacyWindowManagerService.WindowState lock = addWindow(TYPE_APK_LOCK);
        // Once the lock window exists, 10006 reports 1, but 10002 stays 0 until the window's
        // animator marks its surface shown.
        assertEquals(0, call(10002).readInt());
        assertEquals(1, call(10006).readInt());
        assertSame(lock.mClient.asBinder(), call(10004).readStrongBinder());

        lock.mWinAnimator.mSurfaceShown = true;
        assertEquals(1, call(10002).readInt());
    }

    @Test
    public void appLockAndStatusBarCallsReachThePolicy() throws Exception {
        LegacyWindowManagerService.WindowManagerPolicy policy = server.mPolicy;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CONTROL_KEYGUARD, Manifest.permission.STATUS_BAR);
        // Code 10003 copies its int argument into mApkLockScreenShowing; the refusal test shows it
        // needs CONTROL_KEYGUARD.
        call(10003, 1);
        assertTrue(policy.mApkLockScreenShowing);
        call(10003, 0);
        assertFalse(policy.mApkLockScreenShowing);
        call(10005, 1);
        assertTrue(policy.mSecureApkLockShowing);
        // 10007 takes no argument and sets mStatusBarShown; 10008 passes the timeout in ms.
        call(10007);
        assertTrue(policy.mStatusBarShown);
        call(10008, 3000);
        assertEquals(3000, policy.mStatusBarTimeout);
    }

    @Test
    public void refusesALockScreenChangeWithoutThePermission() throws Exception {
        try {
            call(10003, 1);
            fail("changed the lock screen state without CONTROL_KEYGUARD");
        } catch (SecurityException expected) {
        }
        assertFalse(server.mPolicy.mApkLockScreenShowing);
    }

    @Test
    public void readsTheWindowsOnlyUnderTheWindowManagerLock() throws Exception {
        boolean[] shown = new boolean[1];
        // The query runs while the test holds mWindowMap, and the window is added before the lock
        // is released; if isLockOnShow read the list without taking mWindowMap, it could finish
        // during join(200) and return false.
        Thread query = new Thread(() -> shown[0] = server.isLockOnShow());
        synchronized (server.mWindowMap) {
            query.start();
            query.join(200);
            addWindow(TYPE_APK_LOCK);
        }
        query.join();
        assertTrue(shown[0]);
    }

    @Test
    public void refusesCallsUnderAnotherInterface() throws Exception {
        try {
            // A foreign interface token is refused with a SecurityException, and the policy is
            // left unchanged.
            call("android.view.IOppoWindowManager", 10007);
            fail("accepted a foreign interface token");
        } catch (SecurityException expected) {
        }
        assertFalse(server.mPolicy.mStatusBarShown);
    }
}
