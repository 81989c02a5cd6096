/*
 * Tests com.oppo.media.MediaPlayer, a wrapper over the platform player. When the platform reports
 * unsupported video or an unknown error, it hands playback to a second player built inside
 * OppoMediaPlayer. ShadowMediaPlayer records every player built, so players.get(0) is the
 * wrapper's platform player and get(1) is that second player. The tests check that on handover the
 * source, stream type, prepare, seek and start are replayed on the second player. They also check
 * that the application's listeners always see the wrapper, and that other errors pass straight
 * through.
 */
package com.oppo.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {

    /** Every platform player built: the wrapper's own first, then the one inside OppoMediaPlayer. */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registered before any player is built, so the list order is build order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private MediaPlayer newPlayer() {
        MediaPlayer mp = new MediaPlayer();
        // p == mp checks that callbacks report the wrapper, not an inner player.
        mp.setOnPreparedListener(p -> events.add("prepared " + (p == mp)));
        mp.setOnErrorListener((p, what, extra) -> events.add("error " + what + " " + (p == mp)));
        mp.setOnInfoListener((p, what, extra) -> events.add("info " + what));
        return mp;
    }

    @Test
    public void replaysSourceSettingsPrepareSeekAndStartOnUnsupportedVideo() throws Exception {
        // MediaInfo(60000, 0) gives a 60 s duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/movie.mkv"), new MediaInfo(60000, 0));
        MediaPlayer mp = newPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setDataSource("/sdcard/movie.mkv");
        mp.prepare();
        mp.seekTo(5000);
        mp.start();
        // Runs the callbacks posted to the main thread by prepare and start.
        shadowOf(Looper.getMainLooper()).idle();

        // The platform player reports unsupported video, which starts the handover.
        players.get(0).invokeInfoListener(MediaPlayer.MEDIA_INFO_HAS_UNSUPPORT_VIDEO, 0);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowMediaPlayer engine = players.get(1);
        // After handing over, the platform player is back in IDLE.
        assertEquals(State.IDLE, players.get(0).getState());
        assertEquals(DataSource.toDataSource("/sdcard/movie.mkv"), engine.getDataSource());
        assertEquals(AudioManager.STREAM_MUSIC, engine.getTheAudioStreamType());
        assertEquals(State.STARTED, engine.getState());
        assertTrue(mp.isPlaying());
        // The 5000 ms seek made before the handover is restored on the second player.
        assertEquals(5000, mp.getCurrentPosition());
        assertEquals(60000, mp.getDuration());
        // 860 is the wrapper's own signal, not the application's.
        assertFalse(events.contains("info 860"));
    }

    @Test
    public void preparesAgainAfterStop() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/song.mp3"), new MediaInfo(3000, 0));
        MediaPlayer mp = newPlayer();
        // As on a device, a call in a state that does not allow it fails.
        players.get(0).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        mp.setDataSource("/sdcard/song.mp3");
        mp.prepare();
        mp.start();
        mp.stop();
        // A second prepare after stop must be legal under ASSERT; the duration shows the player
        // prepared again.
        mp.prepare();
        assertEquals(3000, mp.getDuration());
    }

    @Test
    public void replaysDescriptorWithItsOffsetAndLength() throws Exception {
        FileDescriptor fd = new FileDescriptor();
        // The data source key includes the descriptor, offset and length, so the later equality
        // proves all three were passed on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fd, 100, 5000), new MediaInfo(3000, 0));
        MediaPlayer mp = newPlayer();
        mp.setDataSource(fd, 100, 5000);
        mp.prepareAsync();
        // The handover happens during prepareAsync, before any looper idle, and the second player
        // exists right away.
        players.get(0).invokeInfoListener(MediaPlayer.MEDIA_INFO_HAS_UNSUPPORT_VIDEO, 0);
        assertEquals(DataSource.toDataSource(fd, 100, 5000), players.get(1).getDataSource());
    }

    @Test
    public void hasEngineOpenSourceThatPlatformRejects() throws Exception {
        // Only the engine (the second player built) knows the format.
        ShadowMediaPlayer.setMediaInfoProvider(source -> players.size() > 1 ? new MediaInfo(1000, 0) : null);
        MediaPlayer mp = newPlayer();
        mp.setDataSource(context, Uri.parse("http://media.test/clip.rmvb"));
        // Two players exist straight after setDataSource: the platform refused the source, so the
        // wrapper built the second player then.
        assertEquals(2, players.size());
        mp.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one prepared event arrives, and it reports the wrapper.
        assertEquals(List.of("prepared true"), events);
        assertEquals(1000, mp.getDuration());
    }

    @Test
    public void passesServerDiedOnAndReplaysOnlyTheSourceSetAfterReset() throws Exception {
        Uri uri = Uri.parse("http://media.test/new.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/old.mp4"), new MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new MediaInfo(2000, 0));
        MediaPlayer mp = newPlayer();
        mp.setDataSource("/sdcard/old.mp4");
        // reset drops the first source, so only the new Uri is replayed after the handover.
        mp.reset();
        mp.setDataSource(context, uri);
        mp.prepareAsync();

        // MEDIA_ERROR_SERVER_DIED (100) goes to the application and builds no second player.
        players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals(List.of("error 100 true"), events);
        assertEquals(1, players.size());

        // An unknown error during prepareAsync starts the handover; after idling, the second
        // player has the Uri, is prepared and reports 2000 ms.
        players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(context, uri), players.get(1).getDataSource());
        assertEquals(List.of("error 100 true", "prepared true"), events);
        assertEquals(2000, mp.getDuration());

        // Errors of the engine go to the application; there is no further fallback.
        players.get(1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 7);
        // MEDIA_ERROR_UNKNOWN has the value 1, so this is the engine's error delivered unchanged
        // with the wrapper as player.
        assertEquals("error 1 true", events.get(2));
        assertEquals(2, players.size());
    }
}
