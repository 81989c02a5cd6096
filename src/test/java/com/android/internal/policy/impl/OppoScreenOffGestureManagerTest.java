/*
 * Tests the handler for gestures drawn while the screen is off, which receives them as
 * function-key events through dealScreenOffGesture. A camera or flashlight gesture dismisses the
 * secure keyguard and starts its activity. A media gesture becomes a media key message for the
 * policy handler while the wake lock is held. The keyguard records its dismiss calls and the
 * handler records each message's what, action and key code, so tests assert on those two lists.
 */
package com.android.internal.policy.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.android.internal.policy.IKeyguardDismissCallback;
import com.android.internal.policy.impl.keyguard.OppoKeyguardViewMediator;
import com.android.server.policy.keyguard.KeyguardServiceDelegate;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OppoScreenOffGestureManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> media = new ArrayList<>();
    private final List<String> keyguard = new ArrayList<>();
    private PowerManager.WakeLock wakeLock;
    private OppoScreenOffGestureManager manager;

    /** The policy's keyguard service, as far as the gestures use it: a secure lock screen. */
    private class Keyguard extends KeyguardServiceDelegate {
        Keyguard(Context context) {
            super(context, null);
        }

        @Override
        public void dismiss(IKeyguardDismissCallback callback, CharSequence message) {
            keyguard.add("dismiss");
        }

        @Override
        public boolean isSecure(int userId) {
            // Always secure, so the camera launch carries IsSecureLock set to true.
            return true;
        }
    }

    @Before
    public void setUp() {
        // Receives the media key messages, each with a KeyEvent in obj, and logs them as "what
        // action keycode" for comparison.
        Handler policy = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                KeyEvent key = (KeyEvent) msg.obj;
                media.add(msg.what + " " + key.getAction() + " " + key.getKeyCode());
            }
        };
        // Partial wake lock passed to the manager; the media test checks isHeld after a gesture.
        wakeLock = app.getSystemService(PowerManager.class).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gesture");
        manager = new OppoScreenOffGestureManager(app, policy,
                new OppoKeyguardViewMediator(new Keyguard(app)), wakeLock);
    }

    /**
     * Sends an event with zero times and no repeat, then runs the main looper so posted messages
     * reach the handler before any assert.
     */
    private void press(int keyCode, int action) {
        manager.dealScreenOffGesture(new KeyEvent(0, 0, action, keyCode, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraAndFlashlightGesturesDismissTheKeyguardAndStartTheirActivity() {
        long start = System.currentTimeMillis();
        press(KeyEvent.KEYCODE_F4, KeyEvent.ACTION_DOWN);
        // The camera gesture call takes at least a second to return.
        assertTrue(System.currentTimeMillis() - start >= 1000);
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals("com.oppo.action.CAMERA", camera.getAction());
        assertTrue(camera.getBooleanExtra("IsScreenoffGesture", false));
        assertTrue(camera.getBooleanExtra("IsSecureLock", false));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, camera.getFlags());

        press(KeyEvent.KEYCODE_F5, KeyEvent.ACTION_DOWN);
        assertEquals("oppo.intent.action.START_LOCK_FLASHLIGHT", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(List.of("dismiss", "dismiss"), keyguard);

        // Neither the camera key's up event nor an F3 down starts an activity or sends a media
        // key.
        press(KeyEvent.KEYCODE_F4, KeyEvent.ACTION_UP);
        press(KeyEvent.KEYCODE_F3, KeyEvent.ACTION_DOWN);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(media.isEmpty());
    }

    @Test
    public void mediaGesturesBecomeMediaKeysWithTheWakeLockHeld() {
        press(KeyEvent.KEYCODE_F6, KeyEvent.ACTION_DOWN);
        assertTrue(wakeLock.isHeld());
        press(KeyEvent.KEYCODE_F6, KeyEvent.ACTION_UP);
        press(KeyEvent.KEYCODE_F7, KeyEvent.ACTION_DOWN);
        press(KeyEvent.KEYCODE_F8, KeyEvent.ACTION_UP);
        // F6 maps to play-pause on both down and up, F7 down to previous and F8 up to next, each
        // keeping the event's action. None of them touches the keyguard.
        assertEquals(List.of("3 0 " + KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, "3 1 " + KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                "3 0 " + KeyEvent.KEYCODE_MEDIA_PREVIOUS, "3 1 " + KeyEvent.KEYCODE_MEDIA_NEXT), media);
        assertTrue(keyguard.isEmpty());
    }

    @Test
    public void onlyTheFirstGesturesWakeTheDevice() {
        // F5 and 218 wake the device while F6 does not. F8 counts as a gesture key and F9 does
        // not.
        assertTrue(manager.isWakeUpKey(KeyEvent.KEYCODE_F5));
        assertTrue(manager.isWakeUpKey(218));
        assertFalse(manager.isWakeUpKey(KeyEvent.KEYCODE_F6));
        assertTrue(manager.isScreenoffGestureKey(KeyEvent.KEYCODE_F8));
        assertFalse(manager.isScreenoffGestureKey(KeyEvent.KEYCODE_F9));
    }
}
