/*
 * Tests OppoUsbService as its client OppoUsbManager sees it, with the base UsbService and
 * UsbDeviceManager replaced by shadows. UsbHost's constructor writes sDeviceManager into the
 * service's mDeviceManager field, so a test chooses between a manager and null. UsbGadget skips
 * the real manager's constructor and answers getCurrentFunctions from sFunctions. The USB
 * connection state reaches the service as sticky ACTION_USB_STATE broadcasts. startClient has to
 * run after these statics are set, because the service is constructed there.
 */
package com.android.server.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.ServiceManager;

import com.android.server.RoutingServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.android.server.usb", shadows = {RoutingServiceManager.class,
        OppoUsbServiceTest.UsbHost.class, OppoUsbServiceTest.UsbGadget.class})
public class OppoUsbServiceTest {

    /** The host's USB service start: hands the subclass the device manager, or none. */
    @Implements(UsbService.class)
    public static class UsbHost extends ShadowBinder {
        /**
         * Set in resetHost for each test; null makes the service start without a device manager.
         */
        static UsbDeviceManager sDeviceManager;

        @RealObject
        UsbService mService;

        @Implementation
        protected void __constructor__(Context context) {
            // Replaces the real constructor body, so the only state the service gets from its base
            // is this field.
            ReflectionHelpers.setField(mService, "mDeviceManager", sDeviceManager);
        }
    }

    /** The USB gadget behind the device manager, with its current functions. */
    @Implements(UsbDeviceManager.class)
    public static class UsbGadget {
        static long sFunctions;

        /**
         * The empty body means the null alsa, settings and permission managers passed in resetHost
         * are never touched.
         */
        @Implementation
        protected void __constructor__(Context context, UsbAlsaManager alsaManager,
                UsbSettingsManager settingsManager, UsbPermissionManager permissionManager) {
        }

        @Implementation
        protected long getCurrentFunctions() {
            return sFunctions;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetHost() {
        // callConstructor runs the shadowed constructor above, so passing nulls is harmless here.
        UsbHost.sDeviceManager = ReflectionHelpers.callConstructor(UsbDeviceManager.class,
                ClassParameter.from(Context.class, app),
                ClassParameter.from(UsbAlsaManager.class, null),
                ClassParameter.from(UsbSettingsManager.class, null),
                ClassParameter.from(UsbPermissionManager.class, null));
        // MTP plus ADB; getUsbSeletcedType returns this value cast to int.
        UsbGadget.sFunctions = UsbManager.FUNCTION_MTP | UsbManager.FUNCTION_ADB;
    }

    private android.hardware.usb.OppoUsbManager startClient() {
        ServiceManager.addService(Context.USB_SERVICE, new OppoUsbService(app));
        return new android.hardware.usb.OppoUsbManager();
    }

    private void broadcastUsbState(boolean connected, boolean configured) {
        // Sticky, so the latest state stays available after sending; the "mass_storage" extra is
        // always true here.
        app.sendStickyBroadcast(new Intent(UsbManager.ACTION_USB_STATE)
                .putExtra(UsbManager.USB_CONNECTED, connected)
                .putExtra(UsbManager.USB_CONFIGURED, configured)
                .putExtra("mass_storage", true));
    }

    @Test
    public void answersFromTheDeviceManagerAndTheUsbState() throws Exception {
        android.hardware.usb.OppoUsbManager usb = startClient();
        assertEquals((int) (UsbManager.FUNCTION_MTP | UsbManager.FUNCTION_ADB),
                usb.getUsbSeletcedType());
        assertFalse(usb.isUsbConnected());
        assertFalse(usb.isUsbSelectionProcessing());
        assertFalse(usb.isUmsProcessing());

        broadcastUsbState(true, false);
        assertTrue(usb.isUsbConnected());
        // Connected but not yet configured: selection and UMS processing both report true.
        assertTrue(usb.isUsbSelectionProcessing());
        assertTrue(usb.isUmsProcessing());

        broadcastUsbState(true, true);
        assertTrue(usb.isUsbConnected());
        // Once configured, both processing flags drop back to false while connected stays true.
        assertFalse(usb.isUsbSelectionProcessing());
        assertFalse(usb.isUmsProcessing());
    }

    @Test
    public void answersNoWhenTheHostHasNoDeviceManager() throws Exception {
        UsbHost.sDeviceManager = null;
        // Without a device manager every answer is false or 0, even though a connected state was
        // broadcast first.
        broadcastUsbState(true, false);
        android.hardware.usb.OppoUsbManager usb = startClient();

        assertFalse(usb.isUmsProcessing());
        assertFalse(usb.isUsbSelectionProcessing());
        assertEquals(0, usb.getUsbSeletcedType());
        assertFalse(usb.isUsbConnected());
    }
}
