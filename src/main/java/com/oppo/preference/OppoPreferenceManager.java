/*
 * Thin wrapper over one PreferenceManager: each method hands the wrapped manager to
 * OppoPreferenceManagerBridge and returns its answer. The package-private constructor leaves
 * creation to OppoPreference at attach time.
 */
package com.oppo.preference;

import android.app.Activity;
import android.preference.OppoPreferenceManagerBridge;
import android.preference.PreferenceManager;

/**
 * The maker's preference manager, over the PreferenceManager that holds an OppoPreference. Its
 * activity-result listeners are PreferenceManager's, so the PreferenceActivity's results reach them.
 */
public class OppoPreferenceManager {

    /**
     * Adds nothing to the platform interface; it only lets callers name the listener through this
     * package.
     */
    public interface OnActivityResultListener extends PreferenceManager.OnActivityResultListener {
    }

    private final PreferenceManager mPreferenceManager;

    OppoPreferenceManager(PreferenceManager preferenceManager) {
        mPreferenceManager = preferenceManager;
    }

    public Activity getActivity() {
        return OppoPreferenceManagerBridge.getActivity(mPreferenceManager);
    }

    public void registerOnActivityResultListener(OnActivityResultListener listener) {
        OppoPreferenceManagerBridge.registerOnActivityResultListener(mPreferenceManager, listener);
    }

    /**
     * Pair the code with getActivity().startActivityForResult so the registered listener can match
     * its result.
     */
    public int getNextRequestCode() {
        return OppoPreferenceManagerBridge.getNextRequestCode(mPreferenceManager);
    }
}
