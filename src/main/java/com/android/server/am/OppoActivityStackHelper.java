/*
 * Tracks changes between the previously and the next resumed activity and announces entering or
 * leaving the home screen and a fixed camera package. Home changes are also passed to a
 * narrow-frame object. The handle methods call the send methods in two cases: when there is no
 * previous activity, or when the state flips. Broadcasts are dropped with a log message until
 * informProcessesReady sets the shared ready flag, so calls made earlier are lost rather than
 * queued.
 */
package com.android.server.am;

import android.annotation.OppoHook;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.OppoNarrowFrame;
import android.os.RemoteException;
import android.util.Log;

class OppoActivityStackHelper {

    private static final String TAG = "OppoActivityStackHelper";

    /**
     * Only informProcessesReady writes this flag, and nothing clears it; it gates both broadcast
     * methods.
     */
    private boolean mIsProcessesReady = false;

    private static final String CAMERA_PACKAGE_NAME = "com.oppo.gallery3d";
    
	@OppoHook(
			level = OppoHook.OppoHookType.NEW_FIELD,
			property = OppoHook.OppoRomType.OPPO,
			note = "a.developer@Plf.Framework add for narrow frame 2013/05/27")
	OppoNarrowFrame mOppoNarrowFrame = null;
	
	
    final void sendIsHomeModeIntent(Context context, boolean isHomeMode) {
        if (!mIsProcessesReady) {
            Log.d(TAG, new StringBuilder().append("sendIsHomeModeIntent:isHomeMode = ").append(
                    isHomeMode).append(", can't send broadcast before boot completed!")
                    .toString());
            return;
        }

        Intent intent = new Intent("android.intent.action.HOME_MODE_CHANGE");
        // The extra carries 1 or 0 rather than a boolean, so receivers must read it as an int.
        intent.putExtra("ishomemode", isHomeMode ? 1 : 0);
        context.sendBroadcast(intent);
    }

    final void handleSendHomeMode(Context context, ActivityRecord lastResumedActivity,
            ActivityRecord nextResumedActivity) {

		// Created on the first call with that call's context; later calls reuse it even if they
		// pass a different context.
		if (null == mOppoNarrowFrame) {
				// only create once.
                mOppoNarrowFrame = new OppoNarrowFrame(context);
		}
			
        // With no previous activity, the current home state is always reported. Otherwise only a
        // change is reported: home to home sends nothing, and app to home sends true.
        // nextResumedActivity is dereferenced on every path, so it must be non-null.
        if (null == lastResumedActivity) {
            if (nextResumedActivity.isHomeActivity) {
                sendIsHomeModeIntent(context, true);
				try {
					// A RemoteException is only logged. The broadcast has already gone out, so the
					// two notifications can disagree.
					mOppoNarrowFrame.setNarrowFrameHome(true);			
				} catch (RemoteException e) {
					Log.i(TAG,
							"1-"+TAG+" OppoInputManager setNarrowFrameHome is wrong , because of "
									+ e);
				}
            } else {
                sendIsHomeModeIntent(context, false);
				try {
					mOppoNarrowFrame.setNarrowFrameHome(false);			
				} catch (RemoteException e) {
					Log.i(TAG,
							"2-"+TAG+" OppoInputManager setNarrowFrameHome is wrong , because of "
									+ e);
				}
            }
        } else if (nextResumedActivity.isHomeActivity
                && !lastResumedActivity.isHomeActivity) {
            sendIsHomeModeIntent(context, true);
			try {
				mOppoNarrowFrame.setNarrowFrameHome(true);			
			} catch (RemoteException e) {
				Log.i(TAG,
						"3-"+TAG+" OppoInputManager setNarrowFrameHome is wrong , because of "
								+ e);
			}
        } else if (!nextResumedActivity.isHomeActivity
                && lastResumedActivity.isHomeActivity) {
            sendIsHomeModeIntent(context, false);
			try {
				mOppoNarrowFrame.setNarrowFrameHome(false);			
			} catch (RemoteException e) {
				Log.i(TAG,
						"4-"+TAG+" OppoInputManager setNarrowFrameHome is wrong , because of "
								+ e);
			}
        }
    }

 
	
    final void sendIsCameraModeIntent(Context context, boolean isCameraMode) {
        if (!mIsProcessesReady) {
            Log.d(TAG, new StringBuilder().append("sendIsCameraModeIntent:isCameraMode = ").append(
                    isCameraMode).append(", can't send broadcast before boot completed!")
                    .toString());
            return;
        }

        Intent intent = new Intent("android.intent.action.CAMERA_MODE_CHANGE");
        intent.putExtra("iscameramode", isCameraMode ? 1 : 0);
        context.sendBroadcast(intent);
    }

    final void handleSendCameraMode(Context context, ActivityRecord lastResumedActivity,
            ActivityRecord nextResumedActivity) {
        // Uses the same transition rule as handleSendHomeMode, compared by package name. Here
        // nothing is forwarded to the narrow-frame object.
        if (null == lastResumedActivity) {
            if (CAMERA_PACKAGE_NAME.equals(nextResumedActivity.packageName)) {
                Log.d(TAG, "sendIsCameraModeIntent true1!!!!");
                sendIsCameraModeIntent(context, true);
            } else {
                sendIsCameraModeIntent(context, false);
            }
        } else if (CAMERA_PACKAGE_NAME.equals(nextResumedActivity.packageName)
                && !CAMERA_PACKAGE_NAME.equals(lastResumedActivity.packageName)) {
            Log.d(TAG, "sendIsCameraModeIntent true2!!!!");
            sendIsCameraModeIntent(context, true);
        } else if (!CAMERA_PACKAGE_NAME.equals(nextResumedActivity.packageName)
            && CAMERA_PACKAGE_NAME.equals(lastResumedActivity.packageName)) {
            sendIsCameraModeIntent(context, false);
        }
    }

    final void informProcessesReady() {
        Log.i(TAG, "informProcessesReady begin:");
        this.mIsProcessesReady = true;
        Log.i(TAG, "informProcessesReady end.");
    }
}
