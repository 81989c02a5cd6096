/*
 * Binder interface of the gesture service with three blocking calls: enable and disable register
 * or unregister a callback for an action, and setparameter passes a float array for a gesture.
 * Proxy writes each argument in order behind the descriptor token, and Stub reads them back in the
 * same order before calling the implementation. The write order and the read order must therefore
 * always change together.
 */
package com.oppo.kinect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The gesture service's interface. Its class name is also the action GestureManager binds with.
 */
public interface IOppoKinectService extends IInterface {

    void enable(IGestureStateCallback callback, int action) throws RemoteException;

    void disable(IGestureStateCallback callback, int action) throws RemoteException;

    void setparameter(int gesture, float[] params) throws RemoteException;

    abstract class Stub extends Binder implements IOppoKinectService {
        private static final String DESCRIPTOR = "com.oppo.kinect.IOppoKinectService";
        /**
         * Proxy sends and Stub switches on these same constants, so a call's code must never
         * change on only one side of a connection.
         */
        static final int TRANSACTION_enable = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_disable = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setparameter = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same lookup as the callback's asInterface: the service object itself when in-process, a
         * Proxy across processes, and null for null.
         */
        public static IOppoKinectService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IOppoKinectService) {
                return (IOppoKinectService) local;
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
            switch (code) {
                case TRANSACTION_enable:
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder from the caller becomes a null callback here; otherwise
                    // asInterface wraps it in a proxy so the service can call back into the app.
                    enable(IGestureStateCallback.Stub.asInterface(data.readStrongBinder()),
                            data.readInt());
                    // Marks success, so Proxy's readException finds this header and returns
                    // normally.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_disable:
                    data.enforceInterface(DESCRIPTOR);
                    disable(IGestureStateCallback.Stub.asInterface(data.readStrongBinder()),
                            data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setparameter:
                    data.enforceInterface(DESCRIPTOR);
                    // createFloatArray returns null when the sender wrote a null array.
                    setparameter(data.readInt(), data.createFloatArray());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IOppoKinectService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void enable(IGestureStateCallback callback, int action) throws RemoteException {
                call(TRANSACTION_enable, callback, action);
            }

            @Override
            public void disable(IGestureStateCallback callback, int action) throws RemoteException {
                call(TRANSACTION_disable, callback, action);
            }

            /**
             * Shared body of enable and disable, where only the transaction code differs; a null
             * callback goes out as a null binder.
             */
            private void call(int code, IGestureStateCallback callback, int action)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeInt(action);
                    // Flags 0 makes the call synchronous, so the caller blocks until the service's
                    // method returns.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service side wrote into the reply.
                    reply.readException();
                } finally {
                    // Recycled in finally so the pooled parcels are returned even when transact
                    // throws RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setparameter(int gesture, float[] params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(gesture);
                    data.writeFloatArray(params);
                    mRemote.transact(TRANSACTION_setparameter, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
