/*
 * Static pass-throughs that forward each call unchanged to the PreferenceManager they are given,
 * so code outside the package can reach the activity, register for activity results and take the
 * next request code. The private constructor keeps the class from being instantiated.
 */
package android.preference;

import android.app.Activity;

/**
 * SDK 35 keeps these PreferenceManager members package-private; this class in android.preference
 * opens them to com.oppo.preference.OppoPreferenceManager.
 */
public final class OppoPreferenceManagerBridge {

    private OppoPreferenceManagerBridge() {
    }

    public static Activity getActivity(PreferenceManager manager) {
        return manager.getActivity();
    }

    public static void registerOnActivityResultListener(PreferenceManager manager,
            PreferenceManager.OnActivityResultListener listener) {
        manager.registerOnActivityResultListener(listener);
    }

    public static int getNextRequestCode(PreferenceManager manager) {
        return manager.getNextRequestCode();
    }
}
