/*
 * Binder interface with a single one-way call that carries an int gesture action. Proxy marshals
 * the call on the sending side, and Stub unpacks it and calls onGestureStateChanged on the
 * receiving side. Both sides are keyed by the same descriptor and transaction code.
 */
package com.oppo.kinect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback that the gesture service calls when a gesture it was enabled for happens.
 */
public interface IGestureStateCallback extends IInterface {

    void onGestureStateChanged(int action) throws RemoteException;

    abstract class Stub extends Binder implements IGestureStateCallback {
        private static final String DESCRIPTOR = "com.oppo.kinect.IGestureStateCallback";
        static final int TRANSACTION_onGestureStateChanged = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object itself when the binder lives in this process, so calls skip
         * parceling; a null binder gives null.
         */
        public static IGestureStateCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IGestureStateCallback) {
                return (IGestureStateCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == TRANSACTION_onGestureStateChanged) {
                // Throws SecurityException if the sender wrote a different interface token, so
                // calls meant for another interface are rejected.
                data.enforceInterface(DESCRIPTOR);
                onGestureStateChanged(data.readInt());
                return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGestureStateCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onGestureStateChanged(int action) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(action);
                    // One-way: transact returns without waiting for the receiver, so no reply
                    // parcel is needed and failures inside the callback never reach the sender.
                    mRemote.transact(TRANSACTION_onGestureStateChanged, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
