/*
 * Tests OppoDownloadInterface against FakeDownloads registered under the "downloads" authority,
 * which keeps each inserted row in a map keyed by id. Tests can therefore inspect what
 * startDownload wrote and edit progress columns directly. A query returns total bytes, current
 * bytes, status and _data for the row whose id ends the uri, and an update merges into that row.
 * Pause and resume therefore show up as changes to COLUMN_CONTROL and COLUMN_STATUS. The static
 * refuse flag makes insert return null so that a failed start can be exercised, and cancelDownload
 * is checked through DownloadManager's shadow instead.
 */
package com.oppo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Downloads;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OppoDownloadInterfaceTest {

    /** The Downloads provider: one row per insert, updates merged into the row. */
    public static class FakeDownloads extends ContentProvider {
        /**
         * Static, so setUp resets it to false to keep one test's refusal from reaching the next.
         */
        static boolean refuse;
        final Map<Long, ContentValues> rows = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (refuse) {
                return null;
            }
            // Ids start at 7 and grow by one per insert, 7 then 8, so an id of 7 is the first row
            // and cannot be mistaken for 0 or -1.
            long id = rows.size() + 7;
            // Storing a copy keeps later changes to the caller's values out of the stored row.
            rows.put(id, new ContentValues(values));
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            String[] columns = {Downloads.Impl.COLUMN_TOTAL_BYTES, Downloads.Impl.COLUMN_CURRENT_BYTES,
                    Downloads.Impl.COLUMN_STATUS, Downloads.Impl._DATA};
            MatrixCursor cursor = new MatrixCursor(columns);
            // parseId reads the trailing number; an id with no row gives an empty cursor, which
            // the id 99 checks rely on.
            ContentValues row = rows.get(ContentUris.parseId(uri));
            if (row != null) {
                cursor.addRow(new Object[] {row.getAsLong(columns[0]), row.getAsLong(columns[1]),
                        row.getAsInteger(columns[2]), row.getAsString(columns[3])});
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            // putAll overwrites only the given columns and leaves the rest of the row as it was.
            rows.get(ContentUris.parseId(uri)).putAll(values);
            return 1;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private FakeDownloads provider;
    private OppoDownloadInterface downloads;

    @Before
    public void setUp() {
        FakeDownloads.refuse = false;
        // Each setUp builds a new provider instance, so the row map starts empty and ids start at
        // 7 again.
        provider = Robolectric.setupContentProvider(FakeDownloads.class, "downloads");
        downloads = new OppoDownloadInterface(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startsPausesResumesAndReportsADownload() {
        // With a folder and a name given, the row is hidden, targets a file uri, and its hint ends
        // with "/Download/x.apk".
        long id = downloads.startDownload(1, "http://example.com/x.apk", "Download", "x.apk");
        assertEquals(7, id);
        ContentValues row = provider.rows.get(id);
        assertEquals(Downloads.Impl.VISIBILITY_HIDDEN, (int) row.getAsInteger(Downloads.Impl.COLUMN_VISIBILITY));
        assertEquals(Downloads.Impl.DESTINATION_FILE_URI, (int) row.getAsInteger(Downloads.Impl.COLUMN_DESTINATION));
        assertEquals("http://example.com/x.apk", row.getAsString(Downloads.Impl.COLUMN_URI));
        assertEquals(true, row.getAsString(Downloads.Impl.COLUMN_FILE_NAME_HINT).endsWith("/Download/x.apk"));

        // row is the same object the map holds, so these edits are what the next query returns.
        row.put(Downloads.Impl.COLUMN_TOTAL_BYTES, 200L);
        row.put(Downloads.Impl.COLUMN_CURRENT_BYTES, 50L);
        row.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_RUNNING);
        row.put(Downloads.Impl._DATA, "/sdcard/Download/x.apk");
        // A fresh front-end reads the progress without an earlier status call.
        assertEquals(25, new OppoDownloadInterface(RuntimeEnvironment.getApplication())
                .getDownloadProgress(id));
        assertEquals(Downloads.Impl.STATUS_RUNNING, downloads.getDownloadStatus(id));
        assertEquals("/sdcard/Download/x.apk", downloads.getDestinationFilePath(id));

        downloads.pauseDownload(id);
        assertEquals(Downloads.Impl.CONTROL_PAUSED, (int) row.getAsInteger(Downloads.Impl.COLUMN_CONTROL));
        downloads.resumeDownload(id);
        assertEquals(Downloads.Impl.CONTROL_RUN, (int) row.getAsInteger(Downloads.Impl.COLUMN_CONTROL));
        // Resume sets control back to run and also resets the status to pending.
        assertEquals(Downloads.Impl.STATUS_PENDING, (int) row.getAsInteger(Downloads.Impl.COLUMN_STATUS));
    }

    @Test
    public void visibleDownloadWithoutAPlaceGoesToExternalStorage() {
        // With no folder and no name, the download is visible and goes to external storage.
        long id = downloads.startDownload(1, "http://example.com/y.apk", null, null);
        ContentValues row = provider.rows.get(id);
        assertEquals(Downloads.Impl.VISIBILITY_VISIBLE, (int) row.getAsInteger(Downloads.Impl.COLUMN_VISIBILITY));
        assertEquals(Downloads.Impl.DESTINATION_EXTERNAL, (int) row.getAsInteger(Downloads.Impl.COLUMN_DESTINATION));
    }

    @Test
    public void failedStartReturnsMinusOneNotThePreviousId() {
        downloads.startDownload(1, "http://example.com/x.apk", "Download", "x.apk");
        FakeDownloads.refuse = true;
        // The refused insert must give -1, not the 7 returned by the first start.
        assertEquals(-1, downloads.startDownload(2, "http://example.com/z.apk", "Download", "z.apk"));
    }

    @Test
    public void unknownSizeAndMissingDownloadGiveNoProgressStatusOrPath() {
        long id = downloads.startDownload(1, "http://example.com/x.apk", "Download", "x.apk");
        provider.rows.get(id).put(Downloads.Impl.COLUMN_TOTAL_BYTES, -1L);
        provider.rows.get(id).put(Downloads.Impl.COLUMN_CURRENT_BYTES, 10L);
        provider.rows.get(id).put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
        // A total of -1 means the size is unknown, so progress is -1 even with 10 bytes read.
        assertEquals(-1, downloads.getDownloadProgress(id));
        // Id 99 was never inserted, so the status is -1 and the path is null.
        assertEquals(-1, downloads.getDownloadStatus(99));
        assertNull(downloads.getDestinationFilePath(99));
    }

    @Test
    public void cancelRemovesTheDownloadFromTheDownloadManager() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        // The shadow counts one enqueued request, and cancelDownload must remove it, leaving 0.
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse("http://example.com/x.apk")));
        downloads.cancelDownload(id);
        assertEquals(0, shadowOf(manager).getRequestCount());
    }
}
