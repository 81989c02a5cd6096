/*
 * Puts a static name-to-binder map in front of Robolectric's ShadowServiceManager: addService
 * stores into it, getService looks there first and falls back to the shadow's own services, and
 * the resetter clears both between tests.
 */
package com.android.server;

import android.os.IBinder;
import android.os.ServiceManager;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowServiceManager;

/** Lets ServiceManager.addService register a server as the system server would; getService then finds it. */
@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class RoutingServiceManager extends ShadowServiceManager {

    /**
     * Static, so one map is shared by every test in the JVM; only reset empties it.
     */
    private static final Map<String, IBinder> sServices = new HashMap<>();

    @Implementation
    protected static void addService(String name, IBinder service) {
        sServices.put(name, service);
    }

    @Implementation
    protected static IBinder getService(String name) {
        IBinder service = sServices.get(name);
        // Names never added here still resolve to the binders Robolectric itself provides.
        return service != null ? service : ShadowServiceManager.getService(name);
    }

    @Resetter
    public static synchronized void reset() {
        sServices.clear();
        // Resetting the base shadow as well keeps its state from carrying into the next test.
        ShadowServiceManager.reset();
    }
}
