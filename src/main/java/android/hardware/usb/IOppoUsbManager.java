/*
 * Declares the binder contract for extra USB state queries: an interface descriptor, transaction
 * codes placed above a base of 10000, and four remote methods that a client proxy sends over those
 * codes.
 */
package android.hardware.usb;

import android.os.RemoteException;

public abstract interface IOppoUsbManager{
    /**
     * Every call writes this string as its interface token, so the receiving service must check
     * for the same name.
     */
    public static final String  DESCRIPTOR="android.hardware.usb.IUsbManager";
    public static final int OPPO_CALL_TRANSACTION_INDEX = 10000;
    /**
     * The codes step up from here, so IS_UMS_PROCESSING_TRANSACTION is 10002 and
     * IS_USB_CONNECTED_TRANSACTION is 10005.
     */
    public static final int OPPO_FIRST_CALL_TRANSACTION = OPPO_CALL_TRANSACTION_INDEX+1;
    public static final int IS_UMS_PROCESSING_TRANSACTION = OPPO_FIRST_CALL_TRANSACTION + 1;
    public static final int IS_USB_SELECTION_PROCESSING_TRANSACTION = OPPO_FIRST_CALL_TRANSACTION + 2;
    public static final int GET_USB_SELECTED_TYPE_TRANSACTION = OPPO_FIRST_CALL_TRANSACTION + 3;
    public static final int IS_USB_CONNECTED_TRANSACTION = OPPO_FIRST_CALL_TRANSACTION + 4;

    public abstract boolean isUmsProcessing() throws RemoteException;

    public abstract boolean isUsbSelectionProcessing() throws RemoteException;

    public abstract int getUsbSeletcedType() throws RemoteException;

    public abstract boolean isUsbConnected() throws RemoteException;
}
