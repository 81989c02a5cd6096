/*
 * Client proxy that asks the "usb" system service for extra USB state over raw binder
 * transactions. The constructor looks up the service once, and each method then sends the
 * interface token with one fixed transaction code and reads a reply. Each reply holds an exception
 * header followed by either a string read as a boolean or an int. Both parcels are recycled in a
 * finally block on every path.
 */
package android.hardware.usb;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;

public class OppoUsbManager implements IOppoUsbManager{
    private static final String TAG = "Hardware.OppoUsbManager";
    /**
     * Bound once in the constructor and reused by every query; it is never refreshed if the
     * service restarts.
     */
    private IBinder mRemote = null;

    public OppoUsbManager() {
        mRemote = ServiceManager.getService("usb");
    }

    /**
     * Sends no arguments beyond the token; the service answers with a string rather than a
     * boolean.
     */
    public boolean isUmsProcessing() throws RemoteException{
        Boolean isProcess = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try{
            data.writeInterfaceToken(IOppoUsbManager.DESCRIPTOR);
            mRemote.transact(IOppoUsbManager.IS_UMS_PROCESSING_TRANSACTION, data, reply, 0);
            // The exception header must be consumed before the payload, because the reply is read
            // in the same order the service wrote it; a remote failure is rethrown here.
            reply.readException();
            // Boolean.valueOf gives true only for "true" in any letter case, so null, an empty
            // string or any other text yields false.
            isProcess = Boolean.valueOf(reply.readString());
        }finally {
            data.recycle();
            reply.recycle();
        }
        return isProcess;
    }

    public boolean isUsbSelectionProcessing() throws RemoteException{
        Boolean isProcess = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try{
            data.writeInterfaceToken(IOppoUsbManager.DESCRIPTOR);
            mRemote.transact(IOppoUsbManager.IS_USB_SELECTION_PROCESSING_TRANSACTION, data, reply, 0);
            reply.readException();
            isProcess = Boolean.valueOf(reply.readString());
        }finally {
            data.recycle();
            reply.recycle();
        }
        return isProcess;
    }

    /**
     * Unlike the boolean queries, the reply payload is a raw int, passed on without any mapping.
     */
    public int getUsbSeletcedType() throws RemoteException{
        int type;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try{
            data.writeInterfaceToken(IOppoUsbManager.DESCRIPTOR);
            mRemote.transact(IOppoUsbManager.GET_USB_SELECTED_TYPE_TRANSACTION, data, reply, 0);
            reply.readException();
            // type is only assigned here, so any exception thrown earlier propagates and no value
            // is returned.
            type = reply.readInt();
        }finally {
            data.recycle();
            reply.recycle();
        }
        return type;
    }

    /**
     * Follows the same token, transaction and string-parsing steps as isUmsProcessing, using the
     * connected code.
     */
    public boolean isUsbConnected() throws RemoteException{
        Boolean isConnect = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try{
            data.writeInterfaceToken(IOppoUsbManager.DESCRIPTOR);
            mRemote.transact(IOppoUsbManager.IS_USB_CONNECTED_TRANSACTION, data, reply, 0);
            reply.readException();
            isConnect = Boolean.valueOf(reply.readString());
        }finally {
            data.recycle();
            reply.recycle();
        }
        return isConnect;
    }


}
