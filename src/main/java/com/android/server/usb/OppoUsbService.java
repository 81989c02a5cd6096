/*
 * Exposes extra USB state queries over Binder on top of the base USB service. The constructor
 * pulls the parent's private device manager out by reflection and, when that works, wraps it in an
 * OppoUsbManager. onTransact decodes four extra transaction codes, calls the matching query method
 * and sends every other code to the parent. Each query method falls back to false or 0 while the
 * wrapper is null, so a failed reflective lookup degrades the queries instead of throwing.
 */
package com.android.server.usb;

import android.content.Context;
import android.hardware.usb.IOppoUsbManager;
import android.os.Parcel;
import android.os.RemoteException;

public class OppoUsbService extends UsbService implements IOppoUsbManager{

    /**
     * Null when the reflective lookup in the constructor fails; every query method checks it
     * first.
     */
    private OppoUsbManager mOppoUsbManager;

    public OppoUsbService(Context context){
        super(context);
        // SDK 35 keeps the parent's device manager private.
        UsbDeviceManager deviceManager = null;
        // Any reflective failure is caught and leaves deviceManager null, so construction itself
        // never fails on this step.
        try {
            java.lang.reflect.Field field = UsbService.class.getDeclaredField("mDeviceManager");
            field.setAccessible(true);
            deviceManager = (UsbDeviceManager) field.get(this);
        } catch (ReflectiveOperationException e) {
        }
        //protect null manager.
        if(deviceManager != null){
            mOppoUsbManager = new OppoUsbManager(context, deviceManager);
        }
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException {
        // All four handled codes check the IUsbManager interface token, then write no-exception
        // before the result. Booleans are sent as the strings "true" or "false" and the selected
        // type as an int.
        switch (code) {

            case IS_UMS_PROCESSING_TRANSACTION:
                data.enforceInterface("android.hardware.usb.IUsbManager");
                boolean isUmsProcessing= isUmsProcessing();
                reply.writeNoException();
                reply.writeString(String.valueOf(isUmsProcessing));
                return true;

            case IS_USB_SELECTION_PROCESSING_TRANSACTION:
                data.enforceInterface("android.hardware.usb.IUsbManager");
                boolean isSelectionProcessing= isUsbSelectionProcessing();
                reply.writeNoException();
                reply.writeString(String.valueOf(isSelectionProcessing));
                return true;

            case GET_USB_SELECTED_TYPE_TRANSACTION:
                data.enforceInterface("android.hardware.usb.IUsbManager");
                int selectedType= getUsbSeletcedType();
                reply.writeNoException();
                reply.writeInt(selectedType);
                return true;

            case IS_USB_CONNECTED_TRANSACTION:
                data.enforceInterface("android.hardware.usb.IUsbManager");
                boolean isConnected= isUsbConnected();
                reply.writeNoException();
                reply.writeString(String.valueOf(isConnected));
                return true;

            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    @Override
    public boolean isUmsProcessing() {
        return mOppoUsbManager != null && mOppoUsbManager.isUmsProcessing();
    }

    @Override
    public boolean isUsbSelectionProcessing() {
        return mOppoUsbManager != null && mOppoUsbManager.isUsbSelectionProcessing();
    }

    @Override
    public int getUsbSeletcedType() {
        return mOppoUsbManager != null ? mOppoUsbManager.getUsbSeletcedType() : 0;
    }

    @Override
    public boolean isUsbConnected() {
        return mOppoUsbManager != null && mOppoUsbManager.isUsbConnected();
    }

}
