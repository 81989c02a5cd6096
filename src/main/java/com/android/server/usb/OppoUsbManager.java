/*
 * Answers USB status queries with nothing cached: connection and configuration are read again from
 * the sticky state intent on every call, and the function set is taken live from the device
 * manager. When no state broadcast exists yet, every state-based query answers false.
 */
package com.android.server.usb;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;

/**
 * Server side of the maker's extra USB queries, for OppoUsbService (the binder client of the same
 * name is android.hardware.usb.OppoUsbManager). It answers from the device manager's functions and
 * from the last USB state the device manager broadcast (the sticky UsbManager.ACTION_USB_STATE).
 */
public class OppoUsbManager {

    /** The Android 4.x name of the USB mass-storage function, as the USB state names it. */
    private static final String USB_FUNCTION_MASS_STORAGE = "mass_storage";

    private final Context mContext;
    private final UsbDeviceManager mDeviceManager;

    public OppoUsbManager(Context context, UsbDeviceManager deviceManager) {
        mContext = context;
        mDeviceManager = deviceManager;
    }

    /**
     * Passing a null receiver registers nothing and just returns the current sticky intent, or
     * null if that broadcast has never been sent.
     */
    private Intent getUsbState() {
        return mContext.registerReceiver(null, new IntentFilter(UsbManager.ACTION_USB_STATE));
    }

    /** A mass-storage share is being set up: that function is chosen, the host has not configured it yet. */
    public boolean isUmsProcessing() {
        Intent state = getUsbState();
        // The second read is used only when isUsbSelectionProcessing has returned true; the
        // mass_storage extra is true when that function is among those in the broadcast state.
        return isUsbSelectionProcessing() && state.getBooleanExtra(USB_FUNCTION_MASS_STORAGE, false);
    }

    /** A USB-mode choice is being applied: the cable is connected, the host has not configured the functions yet. */
    public boolean isUsbSelectionProcessing() {
        Intent state = getUsbState();
        return state != null && state.getBooleanExtra(UsbManager.USB_CONNECTED, false)
                && !state.getBooleanExtra(UsbManager.USB_CONFIGURED, false);
    }

    /** The USB functions the device manager has set, as UsbManager.FUNCTION_* bits. */
    public int getUsbSeletcedType() {
        // The cast keeps only the low 32 bits of the function mask.
        return (int) mDeviceManager.getCurrentFunctions();
    }

    /** A USB cable connects the device to a host. */
    public boolean isUsbConnected() {
        Intent state = getUsbState();
        return state != null && state.getBooleanExtra(UsbManager.USB_CONNECTED, false);
    }
}
