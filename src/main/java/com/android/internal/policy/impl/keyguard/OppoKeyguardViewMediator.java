/*
 * Forwards two keyguard requests to the delegate given at construction: a dismiss with no callback
 * and no message, and a security check for the user that ActivityManager reports as current.
 */
package com.android.internal.policy.impl.keyguard;

import android.app.ActivityManager;

import com.android.server.policy.keyguard.KeyguardServiceDelegate;

/**
 * The keyguard as the window policy sees it, over SDK 35's keyguard delegate (the keyguard itself
 * lives in the system UI there).
 */
public class OppoKeyguardViewMediator {

    private final KeyguardServiceDelegate mKeyguardDelegate;

    public OppoKeyguardViewMediator(KeyguardServiceDelegate keyguardDelegate) {
        mKeyguardDelegate = keyguardDelegate;
    }

    /** Unlocks, or shows the unlock screen when the keyguard is secure. */
    public void dismiss() {
        mKeyguardDelegate.dismiss(null, null);
    }

    /** Whether a PIN, pattern or password guards the current user. */
    public boolean isSecure() {
        // The current user is read on every call, so a user switch is reflected at once.
        return mKeyguardDelegate.isSecure(ActivityManager.getCurrentUser());
    }
}
