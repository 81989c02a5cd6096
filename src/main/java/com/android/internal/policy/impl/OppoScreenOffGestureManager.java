package com.android.internal.policy.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import com.android.internal.policy.impl.keyguard.OppoKeyguardViewMediator;

/**
 * Maps screen-off gesture keys to actions. F4 opens the camera and F5 the flashlight, each after
 * dismissing the keyguard. F6, F7 and F8 become play/pause, previous and next media keys. F3 only
 * logs.
 */
public class OppoScreenOffGestureManager {
    private static String TAG = "OppoScreenOffGestureManager";

    /**
     * The intent action to start the flashlight
     */
    private static final String START_FLASHLIGHT = "oppo.intent.action.START_LOCK_FLASHLIGHT";
    /**
     * The intent action to start the camera
     */
    private static final String START_CAMERA = "com.oppo.action.CAMERA";

    /**
     * msg to send media key
     */
    private static final int MSG_DISPATCH_MEDIA_KEY_WITH_WAKE_LOCK = 3;
    /**
     * The key to determine whether the event is from screenoff gesture
     */
    private static final String EXTRA_DATA_GESTRUE = "IsScreenoffGesture";
    /**
     * The key to determine whether the secure lock is opened
     */
    private static final String EXTRA_DATA_SECURE_LOCK = "IsSecureLock";
    /**
     * The context object
     */
    private Context mContext = null;
    /**
     * The handler to send msg
     */
    private Handler mHandler = null;
    /**
     * The keyguard controller
     */
    private OppoKeyguardViewMediator mKeyguardMediator = null;
    /**
     * The wake lock object
     */
    private PowerManager.WakeLock mBroadcastWakeLock = null;

    /**
     * Monitor used only by wait(int). Nothing calls notify on it, so each wait lasts its full time
     * unless the thread is interrupted.
     */
    private Object mWaitLock = new Object();

    OppoScreenOffGestureManager(Context context, Handler handler, OppoKeyguardViewMediator keyguardMediator,
            PowerManager.WakeLock broadcastWakeLock) {
        mContext = context;
        mHandler = handler;
        mKeyguardMediator = keyguardMediator;
        mBroadcastWakeLock = broadcastWakeLock;
    }

    /**
     * Deal gesture key event.
     *
     * @param event The key event.
     */
    void dealScreenOffGesture(KeyEvent event) {
        int keycode = event.getKeyCode();
        boolean isPressed = (event.getAction() == KeyEvent.ACTION_DOWN);

        if (isPressed) {
            // Key down
            switch (keycode) {
                case KeyEvent.KEYCODE_F3:
                    Log.i(TAG, "Press down " + "F3" + " key");
                    break;
                case KeyEvent.KEYCODE_F4:
                    Log.i(TAG, "Press down " + "F4" + " key");
                    // The keyguard is dismissed before the activity starts, and the secure flag is
                    // read after the dismiss call.
                    mKeyguardMediator.dismiss(); // unlock to take pictures
                    openScreenOffApp(START_CAMERA);
                    // wait a moment
                    wait(WAIT_TIME_CAMERA);
                    break;
                case KeyEvent.KEYCODE_F5:
                    Log.i(TAG, "Press down " + "F5" + " key");
                    mKeyguardMediator.dismiss();
                    openScreenOffApp(START_FLASHLIGHT);
                    // wait a moment
                    wait(WAIT_TIME_FLASHLIGHT);
                    break;
                case KeyEvent.KEYCODE_F6:
                    Log.i(TAG, "Press down " + "F6" + " key");
                    // Media keys are forwarded on both down and up, so the receiver gets a
                    // complete press pair.
                    sendMediaKey(event, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                    break;
                case KeyEvent.KEYCODE_F7:
                    Log.i(TAG, "Press down " + "F7" + " key");
                    sendMediaKey(event, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                    break;
                case KeyEvent.KEYCODE_F8:
                    Log.i(TAG, "Press down " + "F8" + " key");
                    sendMediaKey(event, KeyEvent.KEYCODE_MEDIA_NEXT);
                    break;
            }
        } else {
            // Key up
            switch (keycode) {
                case KeyEvent.KEYCODE_F3:
                    Log.i(TAG, "Press up " + "F3" + " key");
                    break;
                case KeyEvent.KEYCODE_F4:
                    Log.i(TAG, "Press up " + "F4" + " key");
                    break;
                case KeyEvent.KEYCODE_F5:
                    Log.i(TAG, "Press up " + "F5" + " key");
                    break;
                case KeyEvent.KEYCODE_F6:
                    Log.i(TAG, "Press up " + "F6" + " key");
                    sendMediaKey(event, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                    break;
                case KeyEvent.KEYCODE_F7:
                    Log.i(TAG, "Press up " + "F7" + " key");
                    sendMediaKey(event, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                    break;
                case KeyEvent.KEYCODE_F8:
                    Log.i(TAG, "Press up " + "F8" + " key");
                    sendMediaKey(event, KeyEvent.KEYCODE_MEDIA_NEXT);
                    break;
            }
        }

    }

    /**
     * Whether is wake up keycode.
     *
     * @param keyCode The key code.
     * @return True for wake up.
     */
    boolean isWakeUpKey(int keyCode) {
        // 218 is the device specific gesture wake up key code
        return KeyEvent.KEYCODE_F3 == keyCode || KeyEvent.KEYCODE_F4 == keyCode
                || KeyEvent.KEYCODE_F5 == keyCode || 218 == keyCode;
    }

    /**
     * Whether the keycode will ignore the proximity.
     *
     * @param keyCode The key code.
     * @return True for ignored.
     */
    boolean isIgnoreProximityKey(int keyCode) {
        // Always false, so no key code is treated as ignoring proximity.
        return false;
    }

    /**
     * Whether is a screen off gesture key code.
     *
     * @param keyCode The key code.
     * @return True for a gesture key.
     */
    boolean isScreenoffGestureKey(int keyCode) {
        // Superset of isWakeUpKey: F6 to F8 count as gesture keys but do not wake the device.
        return KeyEvent.KEYCODE_F3 == keyCode || KeyEvent.KEYCODE_F4 == keyCode
                || KeyEvent.KEYCODE_F5 == keyCode || KeyEvent.KEYCODE_F6 == keyCode
                || KeyEvent.KEYCODE_F7 == keyCode || KeyEvent.KEYCODE_F8 == keyCode
                || 218 == keyCode;
    }

    /**
     * Start the activity for the camera or flashlight.
     *
     * @param strAppIntent For Camera, strAppIntent = "com.oppo.action.CAMERA"; for flashlight,
     *        strAppIntent = "oppo.intent.action.START_LOCK_FLASHLIGHT".
     */
    private void openScreenOffApp(String strAppIntent) {
        Intent intentForStartApp = new Intent(strAppIntent);
        intentForStartApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentForStartApp.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intentForStartApp.putExtra(EXTRA_DATA_GESTRUE, true);
        intentForStartApp.putExtra(EXTRA_DATA_SECURE_LOCK, mKeyguardMediator.isSecure());
        // With a null context the intent is built but nothing is started.
        if (null != mContext) {
            mContext.startActivity(intentForStartApp);
        }
    }

    /**
     * Dispatch the given event as a media key, holding the wake lock.
     *
     * @param event The event.
     * @param keyCode The key code.
     */
    private void sendMediaKey(KeyEvent event, int keyCode) {
        // Each call acquires the lock once and nothing here releases it, so whoever handles
        // message 3 owns the release.
        mBroadcastWakeLock.acquire();
        Message msg = mHandler.obtainMessage(MSG_DISPATCH_MEDIA_KEY_WITH_WAKE_LOCK,
                offsetKey(event, keyCode));
        // Asynchronous, so a sync barrier on the handler's queue does not hold it back.
        msg.setAsynchronous(true);
        msg.sendToTarget();
    }

    /**
     * Get offset key for the given key.
     *
     * @param event The key event.
     * @param newKey The new key.
     * @return The offset key.
     */
    private KeyEvent offsetKey(KeyEvent event, int newKey) {
        // Copies every field except the key code. For example, an F6 down becomes a
        // MEDIA_PLAY_PAUSE down with the same down time, repeat count and scan code.
        return KeyEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), newKey,
                event.getRepeatCount(), event.getMetaState(), event.getDeviceId(),
                event.getScanCode(), event.getFlags(), event.getSource(), event.getCharacters());
    }

    private static final int WAIT_TIME_FLASHLIGHT = 500;

    private static final int WAIT_TIME_CAMERA = 1000;

    /**
     * An interrupt ends the wait early and is only logged.
     */
    void wait(int time) {
        synchronized (mWaitLock) {
            try {
                mWaitLock.wait(time);
            } catch (InterruptedException e) {
                Log.e(TAG, "wait error");
            }
        }
    }
}
