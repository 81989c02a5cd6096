/*
 * Drives OppoVibratorService through the binder registered as "vibrator" and reads what reached
 * the device from Robolectric's ShadowVibrator. RoutingServiceManager makes addService keep the
 * service, so the client OppoExVibrator finds it through getService. One test shows that the tick
 * path vibrates without the VIBRATE permission. The other shows that vibratePattern throws without
 * VIBRATE and passes the pattern and the repeat index through once the permission is granted.
 */
package com.android.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Binder;
import android.os.OppoExVibrator;
import android.os.ServiceManager;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoutingServiceManager.class)
public class OppoVibratorServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test, so each test gets its own service.
     */
    private final OppoVibratorService service = new OppoVibratorService(app);
    private ShadowVibrator vibrator;

    @Before
    public void registerService() {
        ServiceManager.addService("vibrator", service);
        vibrator = shadowOf(app.getSystemService(Vibrator.class));
    }

    @Test
    public void hapticTickVibratesWithoutThePermission() throws Exception {
        new OppoExVibrator().vibrateNotCheck(new Binder());

        // A fixed pattern of 0, 3, 6 and 9 ms, and repeat -1, meaning it plays once.
        assertArrayEquals(new long[] {0, 3, 6, 9}, vibrator.getPattern());
        assertEquals(-1, vibrator.getRepeat());
    }

    @Test
    public void checkedPatternNeedsTheVibratePermission() {
        long[] pattern = {0, 100, 50};
        try {
            service.vibratePattern(pattern, 1, new Binder());
            fail("vibrated without VIBRATE");
        } catch (SecurityException expected) {
            assertEquals("Requires VIBRATE permission", expected.getMessage());
        }
        // The refused call must leave no pattern on the device.
        assertNull(vibrator.getPattern());

        shadowOf(app).grantPermissions(Manifest.permission.VIBRATE);
        service.vibratePattern(pattern, 1, new Binder());
        assertArrayEquals(pattern, vibrator.getPattern());
        assertEquals(1, vibrator.getRepeat());
    }
}
