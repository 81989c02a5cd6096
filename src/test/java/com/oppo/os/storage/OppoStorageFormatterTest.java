/*
 * Tests the storage format service. The int mask in its start intent chooses which steps run, one
 * after another: the fixed volumes, the removable card and a data reset. setUp mounts two fixed
 * volumes and one removable card. Each format step starts the platform formatter for one volume,
 * and the data reset is a MASTER_CLEAR broadcast. Steps advance on storage state changes and after
 * ten-second delays on the main looper, and the service stops itself when no data reset follows.
 */
package com.oppo.os.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.android.internal.os.storage.ExternalStorageFormatter;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class OppoStorageFormatterTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StorageManager storage = app.getSystemService(StorageManager.class);
        for (String name : new String[] {"phone", "media"}) {
            // Two fixed volumes, phone and media, both mounted.
            shadowOf(storage).addStorageVolume(new StorageVolumeBuilder(name,
                    new File("/storage/" + name), name, UserHandle.SYSTEM, "mounted").build());
        }
        // Only sd is removable, and it is the volume the external step formats.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sd", new File("/storage/sd"),
                "sd", UserHandle.SYSTEM, "mounted").setIsRemovable(true).build());
    }

    private OppoStorageFormatter start(int mask) {
        Intent intent = new Intent().putExtra(OppoStorageFormatter.OPPO_FORMAT_ACTION_EXTRA, mask);
        OppoStorageFormatter service = Robolectric.buildService(OppoStorageFormatter.class, intent)
                .create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** The volumes handed to the platform formatter so far, in order. */
    private List<String> formatted() {
        List<String> names = new ArrayList<>();
        Intent started;
        // Draining the started-service queue means each call returns only the volumes started
        // since the last call.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            assertEquals("com.android.internal.os.storage.FORMAT_ONLY", started.getAction());
            assertEquals(ExternalStorageFormatter.COMPONENT_NAME, started.getComponent());
            StorageVolume volume = started.getParcelableExtra(StorageVolume.EXTRA_STORAGE_VOLUME);
            names.add(volume.getPath());
        }
        return names;
    }

    private int masterClears() {
        int count = 0;
        // Sent broadcasts are never removed from this list, so the count is the total since the
        // test began.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.MASTER_CLEAR".equals(sent.getAction())) {
                count++;
            }
        }
        return count;
    }

    /** A volume changed state; the next step follows ten seconds later. */
    private void storageEvent(OppoStorageFormatter service, int steps) {
        // Feeds a state change straight to the service's storage listener. Each step after that is
        // ten more seconds on the main looper.
        service.mStorageListener.onStorageStateChanged("/storage/phone", "unmounted", "mounted");
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
    }

    @Test
    public void formatsEachStorageInTurnThenClearsTheData() {
        OppoStorageFormatter service = start(OppoStorageFormatter.OPPO_FORMAT_INTERNAL_SD
                | OppoStorageFormatter.OPPO_FORMAT_EXTERNAL_SD | OppoStorageFormatter.OPPO_FORMAT_DATA);
        // With both fixed and external formats chosen, media is formatted at once, before phone.
        assertEquals(List.of("/storage/media"), formatted());
        storageEvent(service, 1);
        assertEquals(List.of("/storage/phone"), formatted());
        storageEvent(service, 2);
        assertEquals(List.of("/storage/sd"), formatted());
        assertEquals(0, masterClears());
        // No volume is left for the third step, so the data reset comes instead of a format.
        storageEvent(service, 3);
        assertEquals(List.of(), formatted());
        assertEquals(1, masterClears());
    }

    @Test
    public void theMaskChoosesTheSteps() {
        start(OppoStorageFormatter.OPPO_FORMAT_DATA);
        assertEquals(0, masterClears());
        // With only the data bit set, no format starts and the reset comes within 20 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, masterClears());

        start(OppoStorageFormatter.OPPO_FORMAT_EXTERNAL_SD);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of("/storage/sd"), formatted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // The count is still 1 from the first service: the external-only mask sends no reset.
        assertEquals(1, masterClears());
    }

    @Test
    public void stopsWhenNoDataResetFollows() {
        OppoStorageFormatter service = start(OppoStorageFormatter.OPPO_FORMAT_EXTERNAL_SD);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        storageEvent(service, 3);
        // Once the card is formatted and no data reset is chosen, the service calls stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
