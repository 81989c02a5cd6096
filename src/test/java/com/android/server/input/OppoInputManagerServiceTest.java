/*
 * Tests the narrow-frame path from the OppoNarrowFrame client through OppoInputManagerService to
 * the service's native methods. TouchDevice replaces those natives, so each native call is logged
 * as a string in sCalls. registerService resets the client's static switch, drops any
 * InputManagerInternal left in LocalServices, clears the log, grants INJECT_EVENTS and registers a
 * new service under INPUT_SERVICE. Tests that need the feature write etc/narrow_frame_config.xml
 * under a temporary root and point DIR_ANDROID_ROOT at it before creating the client. The expected
 * logs show that connecting sends the switch and then the side, and that later states are sent
 * only when they change.
 */
package com.android.server.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.input.OppoNarrowFrame;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ServiceManager;

import com.android.server.LocalServices;
import com.android.server.RoutingServiceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

/**
 * instrumentedPackages lets the shadows replace methods of classes in com.android.server.input.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.android.server.input",
        shadows = {RoutingServiceManager.class, OppoInputManagerServiceTest.TouchDevice.class})
public class OppoInputManagerServiceTest {

    /** The touch device behind the service's natives: records what reaches it. */
    @Implements(OppoInputManagerService.class)
    public static class TouchDevice extends ShadowBinder {
        /**
         * Static and shared across tests, so registerService clears it first.
         */
        static final List<String> sCalls = new ArrayList<>();

        @Implementation
        protected static void nativeSetNarrowFrameSide(int top, int bottom) {
            sCalls.add("side " + top + "," + bottom);
        }

        @Implementation
        protected static void nativeSetNarrowFrameFullScreen(boolean isFullScreen) {
            sCalls.add("fullscreen " + isFullScreen);
        }

        @Implementation
        protected static void nativeSetNarrowFrameHome(boolean isHome) {
            sCalls.add("home " + isHome);
        }

        @Implementation
        protected static void nativeSetNarrowFrameSwitch(boolean nfswitch) {
            sCalls.add("switch " + nfswitch);
        }
    }

    @Rule
    public final TemporaryFolder root = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void registerService() {
        // Resetting the static switch keeps a true value set by an earlier test from carrying
        // over.
        ReflectionHelpers.setStaticField(OppoNarrowFrame.class, "NARROW_FRAME_SWITCH", false);
        // Removing the InputManagerInternal entry means each test's service is constructed with
        // none left over from an earlier test.
        LocalServices.removeServiceForTest(InputManagerInternal.class);
        TouchDevice.sCalls.clear();
        shadowOf(app).grantPermissions(Manifest.permission.INJECT_EVENTS);
        ServiceManager.addService(Context.INPUT_SERVICE,
                new OppoInputManagerService(app, new Handler(Looper.getMainLooper())));
    }

    @Test
    public void sendsTheConfiguredSideAndOnlyChangedStates() throws Exception {
        // The file must be named narrow_frame_config.xml in an etc folder under the root that
        // DIR_ANDROID_ROOT is set to.
        File config = new File(root.newFolder("etc"), "narrow_frame_config.xml");
        Files.writeString(config.toPath(), "<narrowframe><NarrowFrameLeft>96</NarrowFrameLeft>"
                + "<NarrowFrameRight>1984</NarrowFrameRight></narrowframe>");
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", root.getRoot());
        shadowOf(app.getPackageManager()).setSystemFeature("oppo.narrow.frame", true);

        OppoNarrowFrame frame = new OppoNarrowFrame(app);
        // Connecting to the service sends the switch state and then the configured side, 96 and
        // 1984.
        frame.GetInputManagerService();
        frame.setNarrowFrameHome(true);
        frame.setNarrowFrameHome(false);
        // The log holds no "home true" and only one "home false", so a call that repeats the last
        // known state sends nothing.
        frame.setNarrowFrameHome(false);
        frame.setNarrowFrameFullScreen(false);
        frame.setNarrowFrameFullScreen(true);

        assertEquals(List.of("switch true", "side 96,1984", "home false", "fullscreen false",
                "fullscreen true"), TouchDevice.sCalls);
    }

    @Test
    public void readsASpacedValueAndKeepsTheDefaultForAnEmptyTag() throws Exception {
        File config = new File(root.newFolder("etc"), "narrow_frame_config.xml");
        Files.writeString(config.toPath(), "<narrowframe><NarrowFrameLeft>\n  96\n</NarrowFrameLeft>"
                + "<NarrowFrameRight></NarrowFrameRight></narrowframe>");
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", root.getRoot());
        shadowOf(app.getPackageManager()).setSystemFeature("oppo.narrow.frame", true);
        new OppoNarrowFrame(app).GetInputManagerService();
        // The spaced value is read as 96; the empty right tag leaves the right side at 2040.
        assertEquals(List.of("switch true", "side 96,2040"), TouchDevice.sCalls);
    }

    @Test
    public void refusesCallersWithoutThePermission() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.INJECT_EVENTS);
        try {
            // The call throws before anything reaches the natives, so the log stays empty.
            new OppoNarrowFrame(app).setNarrowFrameSwitch(true);
            fail("set the switch without INJECT_EVENTS");
        } catch (SecurityException expected) {
        }
        assertEquals(List.of(), TouchDevice.sCalls);
    }

    @Test
    public void withoutTheFeatureOnlyTheSwitchOffIsSent() throws Exception {
        OppoNarrowFrame frame = new OppoNarrowFrame(app);
        // Without the feature, connecting sends only "switch false", and the later home,
        // fullscreen and side calls send nothing.
        frame.GetInputManagerService();
        frame.setNarrowFrameHome(false);
        frame.setNarrowFrameFullScreen(false);
        frame.setNarrowFrameSide(10, 20);

        assertEquals(List.of("switch false"), TouchDevice.sCalls);
    }
}
