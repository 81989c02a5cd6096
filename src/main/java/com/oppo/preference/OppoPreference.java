/*
 * Gives each preference a maker-side manager alongside the platform one. When the platform
 * attaches the preference, the override wraps that PreferenceManager in a new
 * OppoPreferenceManager and passes it to the overload, which stores it for
 * getOppoPreferenceManager.
 */
package com.oppo.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

/**
 * The maker's preference: a Preference that is attached to an OppoPreferenceManager.
 */
public class OppoPreference extends Preference {

    private OppoPreferenceManager mOppoPreferenceManager;

    public OppoPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OppoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OppoPreference(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        // super runs first so the platform manager is already set up; every attach builds a fresh
        // wrapper.
        onAttachedToHierarchy(new OppoPreferenceManager(preferenceManager));
    }

    /**
     * A subclass overriding this should call super, or the getter keeps returning null.
     */
    protected void onAttachedToHierarchy(OppoPreferenceManager preferenceManager) {
        mOppoPreferenceManager = preferenceManager;
    }

    public OppoPreferenceManager getOppoPreferenceManager() {
        return mOppoPreferenceManager;
    }
}
