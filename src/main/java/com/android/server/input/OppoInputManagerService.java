/*
 * Extends the input manager binder service with four extra calls that set narrow-frame values in
 * native input code. onTransact matches each extra code, checks the interface token and the
 * INJECT_EVENTS permission, reads the arguments from the parcel and hands them to a public setter.
 * Each setter passes its values straight to a static native method, so in-process code can set the
 * same values by calling it directly. Other codes go on to the base service.
 */
package com.android.server.input;

import android.content.Context;
import android.hardware.input.IOppoNarrowFrame;
import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Slog;

public class OppoInputManagerService extends InputManagerService implements IOppoNarrowFrame {

    private static final String TAG = "OppoInputManagerService";

    private static final String DESCRIPTOR = "android.hardware.input.IOppoNarrowFrame";

    /**
     * These are static, so the values are not tied to this object; the side call takes top first,
     * then bottom, which is the order the side transaction reads them from the parcel.
     */
    private static native void nativeSetNarrowFrameSide(int sideTop, int sideBottom);
    private static native void nativeSetNarrowFrameFullScreen(boolean isFullScreen);
    private static native void nativeSetNarrowFrameHome(boolean isHome);
    private static native void nativeSetNarrowFrameSwitch(boolean nfswitch);

    private final Context mContext;

    public OppoInputManagerService(Context context, Handler handler){
        super(context);
        mContext = context;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
                switch (code) {
                case SET_NARROWFRAME_SIDE_TRANSACTION:{
                    Slog.i(TAG,"IOppoNarrowFrame.SET_NARROWFRAME_SIDE_TRANSACTION");
                    // The token check runs before the permission check and before any read, so a
                    // parcel written for another interface is refused before its arguments are
                    // consumed; a caller without INJECT_EVENTS gets a SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    mContext.enforceCallingOrSelfPermission(android.Manifest.permission.INJECT_EVENTS, null);
                    int narrowFrameTop = data.readInt();
                    int narrowFrameBottom = data.readInt();
                    setNarrowFrameSide(narrowFrameTop, narrowFrameBottom);
                    reply.writeNoException();
                    return true;
                }
                case SET_NARROWFRAME_FULLSCREEN_TRANSACTION:{
                    Slog.i(TAG,"IOppoNarrowFrame.SET_NARROWFRAME_FULLSCREEN_TRANSACTION");
                    data.enforceInterface(DESCRIPTOR);
                    mContext.enforceCallingOrSelfPermission(android.Manifest.permission.INJECT_EVENTS, null);
                    // The flag arrives as a string: Boolean.valueOf yields true only for "true" in
                    // any letter case, so "1", "yes" or a null string all become false.
                    boolean isFullScreen = Boolean.valueOf(data.readString()).booleanValue();
                    setNarrowFrameFullScreen(isFullScreen);
                    reply.writeNoException();
                    return true;
                }
                case SET_NARROWFRAME_HOME_TRANSACTION:{
                    Slog.i(TAG,"IOppoNarrowFrame.SET_NARROWFRAME_HOME_TRANSACTION");
                    data.enforceInterface(DESCRIPTOR);
                    mContext.enforceCallingOrSelfPermission(android.Manifest.permission.INJECT_EVENTS, null);
                    boolean isHome = Boolean.valueOf(data.readString()).booleanValue();
                    setNarrowFrameHome(isHome);
                    reply.writeNoException();
                    return true;
                }
                case SET_NARROWFRAME_SWITCH_TRANSACTION:{
                    Slog.i(TAG,"IOppoNarrowFrame.SET_NARROWFRAME_SWITCH_TRANSACTION");
                    data.enforceInterface(DESCRIPTOR);
                    mContext.enforceCallingOrSelfPermission(android.Manifest.permission.INJECT_EVENTS, null);
                    boolean nfswitch = Boolean.valueOf(data.readString()).booleanValue();
                    setNarrowFrameSwitch(nfswitch);
                    reply.writeNoException();
                    return true;
                }

            }

            // Every code not matched above, including all of the base service's own calls, falls
            // through to the parent.
            return super.onTransact(code, data, reply, flags);
    }

    /**
     * A direct in-process call skips the token and permission checks that the binder path makes.
     */
    public void setNarrowFrameSide(int narrowFrameTop, int narrowFrameBottom) {
        nativeSetNarrowFrameSide(narrowFrameTop,narrowFrameBottom);
    }

    public void setNarrowFrameFullScreen(boolean isFullScreen){
        nativeSetNarrowFrameFullScreen(isFullScreen);
    }

    public void setNarrowFrameHome(boolean isHome){
        nativeSetNarrowFrameHome(isHome);
    }

    public void setNarrowFrameSwitch(boolean nfswitch){
        nativeSetNarrowFrameSwitch(nfswitch);
    }
}
