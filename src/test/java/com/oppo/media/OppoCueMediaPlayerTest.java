/*
 * Tests OppoCueMediaPlayer, which accepts a cue sheet as its data source and plays its tracks one
 * at a time from the audio files the sheet lists. The cue is written by
 * OppoCueParserTest.writeCue, and its two audio files, side a and side b, get durations in the
 * Robolectric shadow. The tests open tracks and check track-relative duration and position and the
 * end-of-track callback. They also check that a track in the same file only needs a seek while
 * another file changes the data source, and that a content Uri is resolved through a test media
 * store.
 */
package com.oppo.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class OppoCueMediaPlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A media store whose row 7 has the file path sPath in _data; other rows have none. */
    public static class Media extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance itself and the test has no
         * reference to it.
         */
        static String sPath;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Row 7 gets exactly one value, which fills a single-column projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("7".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[] {sPath});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private File addMedia() throws Exception {
        File cue = OppoCueParserTest.writeCue(folder.getRoot());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cue.getPath()), new MediaInfo(0, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(folder.getRoot() + "/side a.flac"),
                new MediaInfo(400000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(folder.getRoot() + "/side b.flac"),
                new MediaInfo(300000, 0));
        return cue;
    }

    @Test
    public void playsOneTrackAtATimeFromFileUri() throws Exception {
        File cue = addMedia();
        OppoCueMediaPlayer player = new OppoCueMediaPlayer();
        int[] ended = {-1};
        // Records the index of the track that ended; -1 means none has ended yet.
        player.setOnCueTrackEndListener((mp, index) -> ended[0] = index);
        // The name has a space, so the Uri is percent-encoded.
        player.setDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(cue));
        assertTrue(player.isCue());
        assertEquals(3, player.getCueSheet().getCueTrackCount());
        // No track is current until openCueTrack is called.
        assertEquals(-1, player.getCurCueTrackIndex());

        player.openCueTrack(0);
        // Track 0 runs from the start of side a to 205666 ms, where track 1 begins.
        assertEquals(205666, player.getDuration());
        assertEquals(0, player.getCurrentPosition());
        player.start();
        // After 200 s track 0 is still playing; 6 s more passes its 205.666 s end, so playback
        // stops and index 0 is reported.
        idleFor(200);
        assertTrue(player.isPlaying());
        assertEquals(-1, ended[0]);
        idleFor(6);
        assertFalse(player.isPlaying());
        assertEquals(0, ended[0]);

        // Same file: only a seek. The track ends with side a, not at track 3's start in side b.
        player.openCueTrack(1);
        idleFor(1);
        // Track 1 runs from 205666 to the end of side a at 400000: 400000 − 205666 = 194334 ms.
        assertEquals(194334, player.getDuration());
        player.seekTo(10000);
        idleFor(1);
        assertEquals(10000, player.getCurrentPosition());
        // The raw player position is the track start plus the seek, 205666 + 10000 = 215666, while
        // getCurrentPosition reports 10000.
        assertEquals(215666, shadowOf(player).getCurrentPositionRaw());

        // A missing track changes nothing.
        player.openCueTrack(5);
        // Index 5 is past the three tracks, so the current track stays 1.
        assertEquals(1, player.getCurCueTrackIndex());

        player.openCueTrack(2);
        idleFor(1);
        assertEquals(DataSource.toDataSource(folder.getRoot() + "/side b.flac"), shadowOf(player).getDataSource());
        // Track 2 starts 986 ms into side b, so it lasts 300000 − 986 ms, and its position 0 is
        // raw position 986.
        assertEquals(300000 - 986, player.getDuration());
        assertEquals(0, player.getCurrentPosition());
        player.release();
    }

    @Test
    public void opensContentUriThroughItsFilePathOrElseThePlatform() throws Exception {
        Media.sPath = addMedia().getPath();
        Robolectric.setupContentProvider(Media.class, "media");
        OppoCueMediaPlayer player = new OppoCueMediaPlayer();
        player.setDataSource(RuntimeEnvironment.getApplication(), Uri.parse("content://media/external/audio/media/7"));
        assertTrue(player.isCue());
        // The title comes from the cue sheet found through the row's file path.
        assertEquals("Live At Home", player.getCueSheet().getTitle());

        // A row without a file path goes to the platform player as it is.
        Uri other = Uri.parse("content://media/external/audio/media/8");
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), other);
        ShadowMediaPlayer.addMediaInfo(source, new MediaInfo(1000, 0));
        player.reset();
        player.setDataSource(RuntimeEnvironment.getApplication(), other);
        assertFalse(player.isCue());
        // The platform player receives the content Uri unchanged.
        assertEquals(source, shadowOf(player).getDataSource());
    }

    private static void idleFor(int seconds) {
        // Advancing the main looper's clock drives the shadow's playback and completion events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
