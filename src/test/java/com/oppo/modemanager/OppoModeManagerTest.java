/*
 * Tests OppoModeManager through its broadcast receivers, with the system package manager replaced
 * so that every enable or disable call is recorded. Each test resets the singleton by reflection
 * and creates a manager with getInstance. It then sends broadcasts and waits for the calls the
 * manager makes on its own thread. The mode is read back through isCmccVersion and the
 * persist.oppo.cmccversion system property.
 */
package com.oppo.modemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemProperties;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityThread;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OppoModeManagerTest.RecordingPackageManager.class)
public class OppoModeManagerTest {

    /**
     * The system package manager: records enable and disable calls, knows every package but
     * com.second.app, and says this is the first boot.
     */
    @Implements(value = ActivityThread.class, isInAndroidSdk = false)
    public static class RecordingPackageManager extends ShadowActivityThread {
        /**
         * The manager's thread and the test thread share this list. Every access locks the list
         * itself, and each add notifies so that send can stop waiting.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        public static Object getPackageManager() {
            // Calls not handled below go to the package manager the shadow would normally return.
            Object real = ShadowActivityThread.getPackageManager();
            return Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
                    new Class<?>[] {IPackageManager.class}, (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "isFirstBoot":
                                return true;
                            case "getPackageInfo":
                                // A null PackageInfo is how the package manager reports a package
                                // that is not installed.
                                return "com.second.app".equals(args[0]) ? null : new PackageInfo();
                            case "setApplicationEnabledSetting":
                                synchronized (calls) {
                                    // args[0] is the package name and args[1] the new state. Any
                                    // state other than ENABLED is recorded as off.
                                    calls.add(args[0] + (((Integer) args[1])
                                            == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ? " on" : " off"));
                                    calls.notifyAll();
                                }
                                return null;
                            default:
                                return method.invoke(real, args);
                        }
                    });
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetTheLastTestsManager() throws ReflectiveOperationException {
        Field instance = OppoModeManager.class.getDeclaredField("mOppoModeManager");
        instance.setAccessible(true);
        // Clearing the static instance makes getInstance build a new manager against this test's
        // application.
        instance.set(null, null);
    }

    private List<String> send(String action, String extra, int calls) throws InterruptedException {
        Intent intent = new Intent(action);
        if (extra != null) {
            intent.putExtra(OppoModeManager.ACTION_EXTRA_STRING, extra);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // The package lists are switched on a thread of their own.
        synchronized (RecordingPackageManager.calls) {
            // Waits at most 10 s, and wait releases the lock so that the worker can add its calls.
            // With an expected count of 0 the loop never waits, so the list holds only the calls
            // already recorded.
            long end = System.currentTimeMillis() + 10000;
            while (RecordingPackageManager.calls.size() < calls && System.currentTimeMillis() < end) {
                RecordingPackageManager.calls.wait(100);
            }
            // Copying and then clearing makes each send report only the calls made since the
            // previous send.
            List<String> made = new ArrayList<>(RecordingPackageManager.calls);
            RecordingPackageManager.calls.clear();
            return made;
        }
    }

    @Test
    public void broadcastsSwitchBetweenTheTwoModes() throws InterruptedException {
        OppoModeManager.getInstance(app);
        // isCmccVersion is true before any switch, while the property is unset.
        assertTrue(OppoModeManager.isCmccVersion());

        // The first switch on a device without the property leaves mode 1.
        assertEquals(Arrays.asList("com.first.app on"),
                send(OppoModeManager.ACTION_OPPO_MODE_SWITCH, OppoModeManager.MODE_CHANGE, 1));
        // Leaving mode 1 enables com.first.app and stores 0 in the property.
        assertEquals("0", SystemProperties.get("persist.oppo.cmccversion"));
        assertFalse(OppoModeManager.isCmccVersion());

        // An extra other than MODE_CHANGE switches nothing.
        assertEquals(Arrays.asList(), send(OppoModeManager.ACTION_OPPO_MODE_SWITCH, "other", 0));
        assertEquals(Arrays.asList("com.first.app off"),
                send(OppoModeManager.ACTION_OPPO_MODE_SWITCH, OppoModeManager.MODE_CHANGE, 1));
        assertTrue(OppoModeManager.isCmccVersion());

        assertEquals(Arrays.asList("com.oppo.market on"),
                send(OppoModeManager.ACTION_NEARME_MARKET_SHOW, null, 1));
        assertEquals(Arrays.asList("com.first.app on"),
                send(OppoModeManager.ACTION_OTHER_APP_SHOW, null, 1));
        // Showing other apps again changes nothing.
        assertEquals(Arrays.asList(), send(OppoModeManager.ACTION_OTHER_APP_SHOW, null, 0));
    }

    @Test
    public void theFirstBootEntersModeOne() throws InterruptedException {
        // The property is set before the manager exists.
        SystemProperties.set("persist.oppo.cmccversion", "1");
        OppoModeManager.getInstance(app);
        // On the first boot, which the proxy always reports, com.first.app is disabled and the
        // property stays 1.
        assertEquals(Arrays.asList("com.first.app off"),
                send(OppoModeManager.ACTION_BOOT_COMPLETED, null, 1));
        assertEquals("1", SystemProperties.get("persist.oppo.cmccversion"));
    }
}
