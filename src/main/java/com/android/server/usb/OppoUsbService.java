package com.android.server.usb;

import android.content.Context;
import android.hardware.usb.IOppoUsbManager;
import android.os.Parcel;
import android.os.RemoteException;

public class OppoUsbService extends UsbService implements IOppoUsbManager{

    private OppoUsbManager mOppoUsbManager;

    public OppoUsbService(Context context){
        super(context);
        // SDK 35 keeps the parent's device manager private.
        UsbDeviceManager mDeviceManager = null;
        try {
            java.lang.reflect.Field field = UsbService.class.getDeclaredField("mDeviceManager");
            field.setAccessible(true);
            mDeviceManager = (UsbDeviceManager) field.get(this);
        } catch (ReflectiveOperationException e) {
        }
        //protect null manager.
        if(mDeviceManager != null){
            mOppoUsbManager = new OppoUsbManager(context, mDeviceManager);
        }
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException {
        switch (code) {

            case 10002:
                data.enforceInterface("android.hardware.usb.IUsbManager");
                boolean result= isUmsProcessing();
                reply.writeNoException();
                reply.writeString(String.valueOf(result));
                return true;

            case 10003:
                data.enforceInterface("android.hardware.usb.IUsbManager");
                boolean result2= isUsbSelectionProcessing();
                reply.writeNoException();
                reply.writeString(String.valueOf(result2));
                return true;

            case 10004:
                data.enforceInterface("android.hardware.usb.IUsbManager");
                int result3= getUsbSeletcedType();
                reply.writeNoException();
                reply.writeInt(result3);
                return true;

            case 10005:
                data.enforceInterface("android.hardware.usb.IUsbManager");
                boolean result4= isUsbConnected();
                reply.writeNoException();
                reply.writeString(String.valueOf(result4));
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
