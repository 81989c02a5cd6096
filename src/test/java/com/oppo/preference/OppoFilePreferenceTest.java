/*
 * Drives a file-choosing preference hosted on a Robolectric settings screen. A click must start an
 * activity for result whose action and extras come from the preference's settings. The result fed
 * back through the activity then decides three things: the selected path, the summary, and the
 * value stored under the key in the default shared preferences. Tests read the started intent from
 * the activity's shadow and answer it with receiveResult.
 */
package com.oppo.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class OppoFilePreferenceTest {

    /** The settings screen that holds the preference. */
    public static class Settings extends PreferenceActivity {
    }

    private PreferenceActivity activity;
    private PreferenceScreen screen;
    private OppoFilePreference preference;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Settings.class).setup().get();
        screen = activity.getPreferenceManager().createPreferenceScreen(activity);
        activity.setPreferenceScreen(screen);
        preference = new OppoFilePreference(activity);
        // The key names the shared-preferences entry the tests read back, and the one a second
        // preference restores from.
        preference.setKey("backup_file");
        screen.addPreference(preference);
    }

    @Test
    public void picksAFileThroughTheSelectActivityAndPersistsIt() throws IOException {
        // The first four arguments come back as the file type, file mode, view mode and path
        // extras; the last one, 0, is not checked here.
        preference.set(3, 1, 2, "/sdcard", 0);
        preference.performClick(screen);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OppoFilePreference.ACTION_FILESELECT, started.intent.getAction());
        assertEquals(3, started.intent.getIntExtra(OppoFilePreference.FILE_TYPE, -1));
        assertEquals(1, started.intent.getIntExtra(OppoFilePreference.FILE_MODE, -1));
        assertEquals(2, started.intent.getIntExtra(OppoFilePreference.VIEW_MODE, -1));
        assertEquals("/sdcard", started.intent.getStringExtra(OppoFilePreference.FILE_PATH));

        // A temp file makes the returned path exist; the third test shows that a missing file
        // leaves the summary null.
        String path = File.createTempFile("picked", ".txt").getPath();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(OppoFilePreference.SELECT_PATH, path));

        assertEquals(path, preference.getSelectPath());
        assertEquals(path, preference.getSummary().toString());
        assertEquals(path, PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("backup_file", null));
        // A new preference on the same key starts from the persisted path.
        OppoFilePreference again = new OppoFilePreference(activity);
        again.setKey("backup_file");
        screen.addPreference(again);
        // onRestoreFile returns the value stored under the key, so the new preference sees the
        // path without a pick of its own.
        assertEquals(path, again.onRestoreFile());
    }

    @Test
    public void saveModeAsksTheSaveActivityAndHonoursTheChangeListener() {
        preference.setLaunchMode(1);
        // The listener vetoes every change, so the RESULT_OK answer below must neither store the
        // key nor set a selected path.
        preference.setOnPreferenceChangeListener((p, value) -> false);
        preference.performClick(screen);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OppoFilePreference.ACTION_FILESAVE, started.intent.getAction());

        // The save activity answers with a SAVE_DIR extra rather than SELECT_PATH.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(OppoFilePreference.SAVE_DIR, "/sdcard/Download"));
        assertNull(preference.getSelectPath());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("backup_file"));
    }

    @Test
    public void resultForAnotherRequestOrAMissingFileLeavesTheSummary() {
        // A request code the preference did not issue gets false: the result is not claimed.
        assertFalse(preference.onActivityResult(12345, Activity.RESULT_OK, new Intent()));

        preference.performClick(screen);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(OppoFilePreference.SELECT_PATH, "/no/such/file"));
        // The path is kept though nothing exists there, but the summary is not set from it.
        assertEquals("/no/such/file", preference.getSelectPath());
        assertNull(preference.getSummary());
    }
}
