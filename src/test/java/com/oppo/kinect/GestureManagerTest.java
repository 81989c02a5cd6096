/*
 * Tests GestureManager, a singleton that binds to the gesture service and forwards enable, disable
 * and setparameter to it. A recording service is handed to bindService, so every forwarded call
 * can be inspected. Requests made before the connection arrives are held, then reach the service
 * in order once the main looper runs. The callback given to enable receives the service's state
 * changes. Reflection clears the singleton before each test so every test builds a fresh manager.
 */
package com.oppo.kinect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureManagerTest {

    /** The gesture service, outside the project: it records what it is asked. */
    static class RecordingService extends IOppoKinectService.Stub {
        final List<String> calls = new ArrayList<>();
        IGestureStateCallback callback;

        /**
         * Calls may arrive on another thread, so adding is synchronized and notifyAll wakes a
         * waiting await.
         */
        private synchronized void record(String call) {
            calls.add(call);
            notifyAll();
        }

        @Override
        public void enable(IGestureStateCallback cb, int action) {
            // Keeps the callback the manager passed, so the test can call back through it later.
            callback = cb;
            record("enable " + action);
        }

        @Override
        public void disable(IGestureStateCallback cb, int action) {
            record("disable " + action);
        }

        @Override
        public void setparameter(int gesture, float[] params) {
            record("setparameter " + gesture + " " + Arrays.toString(params));
        }

        /**
         * Waits at most 10 s, polling every 100 ms, for count calls and returns a copy made under
         * the lock; on timeout it returns what arrived, so the caller's equality check shows the
         * actual list.
         */
        synchronized List<String> await(int count) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (calls.size() < count && System.currentTimeMillis() < end) {
                wait(100);
            }
            return new ArrayList<>(calls);
        }
    }

    @Before
    public void forgetTheLastTestsManager() throws ReflectiveOperationException {
        // The singleton is static and would otherwise carry the previous test's manager and
        // binding; nulling it makes getInstance build a new one.
        Field instance = GestureManager.class.getDeclaredField("mGestureManager");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void requestsWaitForTheServiceThenReachItInOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordingService service = new RecordingService();
        // Robolectric answers a bindService to this component with the recording service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.oppo.kinect", "com.oppo.kinect.KinectService"), service);
        List<Integer> events = new ArrayList<>();
        GestureStateCallback callback = new GestureStateCallback() {
            @Override
            public void onGestureStateChanged(int action) {
                events.add(action);
            }
        };

        GestureManager manager = GestureManager.getInstance(app);
        manager.enable(callback, GestureManager.ACTION_TURN);
        // Only three calls reach the service: this enable with a null callback is not among them.
        manager.enable(null, GestureManager.ACTION_LEAN);
        manager.setparameter(GestureManager.ACTION_PICKUP, new float[] {1f, 2f});
        manager.disable(callback, GestureManager.ACTION_TURN);
        // Gives any worker thread time to deliver early; the assertion shows nothing reached the
        // service before the connection.
        Thread.sleep(200);
        assertEquals(0, service.calls.size());

        // The connection arrives on the main thread and releases the queued requests.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("enable 0", "setparameter 5 [1.0, 2.0]", "disable 0"),
                service.await(3));
        // A state change from the service reaches the application callback with the same action.
        service.callback.onGestureStateChanged(GestureManager.ACTION_TURN);
        assertEquals(Arrays.asList(GestureManager.ACTION_TURN), events);

        manager.unbindService();
        // Unbinding releases exactly one service connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void broadcastNamesFollowTheActions() {
        GestureManager manager = GestureManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("com.oppo.kinect.ACTION_TURN", manager.getBroadcastName(GestureManager.ACTION_TURN));
        assertEquals("com.oppo.kinect.ACTION_REMIND", manager.getBroadcastName(GestureManager.ACTION_REMIND));
        // Actions outside the known range, here 7 and -1, have no broadcast name.
        assertNull(manager.getBroadcastName(7));
        assertNull(manager.getBroadcastName(-1));
    }
}
