/*
 * Turns a binder stub into an abstract method, so apps subclass this instead of implementing the
 * binder interface.
 */
package com.oppo.kinect;

/**
 * What an app hands to GestureManager.enable: the gesture service calls back through mCallback,
 * which passes each event on to onGestureStateChanged.
 */
public abstract class GestureStateCallback {

    /**
     * Calls from another process arrive on a binder thread.
     */
    public final IGestureStateCallback.Stub mCallback = new IGestureStateCallback.Stub() {
        @Override
        public void onGestureStateChanged(int action) {
            GestureStateCallback.this.onGestureStateChanged(action);
        }
    };

    /** Called with the ACTION_* type of the gesture that happened. */
    public abstract void onGestureStateChanged(int action);
}
