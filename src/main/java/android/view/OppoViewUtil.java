/*
 * Plays short feedback vibrations for views. vibrate first checks the system sound-effects
 * setting. On first use it creates a shared vibrator proxy and audio manager in static fields. It
 * then sends one request through the proxy with a shared token, unless the ringer is silent.
 * Remote failures are logged, not thrown.
 */
package android.view;

import android.content.Context;
import android.media.AudioManager;
import android.os.Binder;
import android.os.OppoExVibrator;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Slog;

public class OppoViewUtil {

    private static final String TAG = "OppoViewUtil";

    /**
     * One token shared by all callers is passed with every vibration request.
     */
    private static final Binder mToken = new Binder();

    private static OppoExVibrator mExVibrator = null;
    private static AudioManager mAudioManager = null;

    public static void vibrate(Context context) {
        // The setting defaults to 0 when unset, so nothing vibrates until sound effects are turned
        // on.
        if (!querySoundEffectsEnabled(context)) {
            return;
        }

        if (mExVibrator == null) {
            mExVibrator = new OppoExVibrator();
        }

        if (mAudioManager == null) {
            // Taken from the first caller's context and kept in a static field for every later
            // call.
            mAudioManager = (AudioManager) context.getSystemService(
                                    Context.AUDIO_SERVICE);
        }

        // Vibrate and normal ringer modes both proceed; only silent mode skips the request.
        if (null != mExVibrator && null != mAudioManager &&
                                mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            try {
                mExVibrator.vibrateNotCheck(mToken);
            } catch (RemoteException e) {
                // The RemoteException is logged and swallowed, so callers never see a vibration
                // failure.
                Slog.w(TAG, "Failing registerInputEvent", e);
            }
        }
    }

    private static boolean querySoundEffectsEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SOUND_EFFECTS_ENABLED, 0) != 0;
    }
}
