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

    private static native void nativeSetNarrowFrameSide(int mSideTop, int mSideBottom);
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
                case 10002:{
                    Slog.i(TAG,"IOppoNarrowFrame.SET_NARROWFRAME_SIDE_TRANSACTION");
                    data.enforceInterface(DESCRIPTOR);
                    mContext.enforceCallingOrSelfPermission(android.Manifest.permission.INJECT_EVENTS, null);
                    int mNarrowFrameTop = data.readInt();
                    int mNarrowFrameBottom = data.readInt();
                    setNarrowFrameSide(mNarrowFrameTop, mNarrowFrameBottom);
                    reply.writeNoException();
                    return true;
                }
                case 10003:{
                    Slog.i(TAG,"IOppoNarrowFrame.SET_NARROWFRAME_FULLSCREEN_TRANSACTION");
                    data.enforceInterface(DESCRIPTOR);
                    mContext.enforceCallingOrSelfPermission(android.Manifest.permission.INJECT_EVENTS, null);
                    boolean isFullScreen = Boolean.valueOf(data.readString()).booleanValue();
                    setNarrowFrameFullScreen(isFullScreen);
                    reply.writeNoException();
                    return true;
                }
                case 10004:{
                    Slog.i(TAG,"IOppoNarrowFrame.SET_NARROWFRAME_HOME_TRANSACTION");
                    data.enforceInterface(DESCRIPTOR);
                    mContext.enforceCallingOrSelfPermission(android.Manifest.permission.INJECT_EVENTS, null);
                    boolean isHome = Boolean.valueOf(data.readString()).booleanValue();
                    setNarrowFrameHome(isHome);
                    reply.writeNoException();
                    return true;
                }
                case 10005:{
                    Slog.i(TAG,"IOppoNarrowFrame.SET_NARROWFRAME_SWITCH_TRANSACTION");
                    data.enforceInterface(DESCRIPTOR);
                    mContext.enforceCallingOrSelfPermission(android.Manifest.permission.INJECT_EVENTS, null);
                    boolean nfswitch = Boolean.valueOf(data.readString()).booleanValue();
                    setNarrowFrameSwitch(nfswitch);
                    reply.writeNoException();
                    return true;
                }

            }

            return super.onTransact(code, data, reply, flags);
    }

    public void setNarrowFrameSide(int mNarrowFrameTop, int mNarrowFrameBottom) {
        nativeSetNarrowFrameSide(mNarrowFrameTop,mNarrowFrameBottom);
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
