/*
 * Checks that OppoActivityStackHelper broadcasts home-mode and camera-mode changes only after
 * informProcessesReady, and only when the mode differs between the previous and the next
 * ActivityRecord. Records are built by hand with just a package name and a home flag. The helper
 * sends through the Application, so every broadcast lands in the shadow's broadcast list, and
 * assertions read its size and its last entry.
 */
package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OppoActivityStackHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final OppoActivityStackHelper helper = new OppoActivityStackHelper();
    /**
     * Home mode follows the isHomeActivity flag; the test treats the gallery3d package as the one
     * that means camera mode.
     */
    private final ActivityRecord home = record("com.oppo.launcher", true);
    private final ActivityRecord camera = record("com.oppo.gallery3d", false);
    private final ActivityRecord other = record("com.example.notes", false);

    private static ActivityRecord record(String packageName, boolean isHome) {
        ActivityRecord record = new ActivityRecord();
        record.packageName = packageName;
        record.isHomeActivity = isHome;
        return record;
    }

    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    private void assertLastBroadcast(String action, String extra, int value) {
        // The default of -1 makes a missing extra fail the check, since the expected values are
        // only 0 or 1.
        Intent intent = broadcasts().get(broadcasts().size() - 1);
        assertEquals(action, intent.getAction());
        assertEquals(value, intent.getIntExtra(extra, -1));
    }

    @Test
    public void homeModeFollowsTheTopActivityOnceProcessesAreReady() {
        helper.handleSendHomeMode(app, null, home);
        // Before processes are ready nothing is sent, even for a home activity.
        assertEquals(0, broadcasts().size());

        helper.informProcessesReady();
        helper.handleSendHomeMode(app, null, home);
        // A null previous record with a home next record sends ishomemode 1.
        assertLastBroadcast("android.intent.action.HOME_MODE_CHANGE", "ishomemode", 1);
        helper.handleSendHomeMode(app, home, other);
        assertLastBroadcast("android.intent.action.HOME_MODE_CHANGE", "ishomemode", 0);
        helper.handleSendHomeMode(app, other, camera);
        // Going from other to camera keeps home mode off, so no third broadcast is sent.
        assertEquals(2, broadcasts().size());
        helper.handleSendHomeMode(app, camera, home);
        assertLastBroadcast("android.intent.action.HOME_MODE_CHANGE", "ishomemode", 1);
    }

    @Test
    public void cameraModeFollowsTheGalleryOnceProcessesAreReady() {
        helper.handleSendCameraMode(app, null, camera);
        assertEquals(0, broadcasts().size());

        helper.informProcessesReady();
        helper.handleSendCameraMode(app, null, other);
        // With no previous record a broadcast is sent even when the new value is 0.
        assertLastBroadcast("android.intent.action.CAMERA_MODE_CHANGE", "iscameramode", 0);
        helper.handleSendCameraMode(app, other, camera);
        assertLastBroadcast("android.intent.action.CAMERA_MODE_CHANGE", "iscameramode", 1);
        // Camera to camera and home to other leave camera mode unchanged, so the count stays at 2.
        helper.handleSendCameraMode(app, camera, camera);
        helper.handleSendCameraMode(app, home, other);
        assertEquals(2, broadcasts().size());
        helper.handleSendCameraMode(app, camera, home);
        assertLastBroadcast("android.intent.action.CAMERA_MODE_CHANGE", "iscameramode", 0);
    }
}
