/*
 * Rebuilds the activity's window and action bar during onCreate. It sets the theme, makes a new
 * window and wires it as Activity.attach wires its own, and writes it into Activity's private
 * fields by reflection. Only then does Activity.onCreate run, after which the action bar field is
 * filled. Subclasses must call super.onCreate before they use getWindow or getActionBar.
 */
package com.oppo.example;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.android.internal.app.OppoActionBarImpl;
import com.android.internal.policy.OppoPhoneWindow;

import java.lang.reflect.Field;

/**
 * An Activity of the maker's style, with the host part that the maker's Activity had and SDK 35's
 * lacks: its window comes from OppoPhoneWindow.newInstance (in Activity.attach) and its action bar
 * from OppoActionBarImpl.newInstance (in place of the stock bar).
 */
public class OppoStyleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before any window or view is made, so both take this theme.
        setTheme(oppo.R.style.Theme_Oppo);
        try {
            // Set up as Activity.attach sets up its own window.
            Window window = OppoPhoneWindow.newInstance(this);
            // The controller callback is copied from the window that attach already made, which
            // getWindow() still returns at this point.
            window.setWindowControllerCallback(getWindow().getWindowControllerCallback());
            window.setCallback(this);
            window.setOnWindowDismissedCallback(this);
            window.getLayoutInflater().setPrivateFactory(this);
            // The manifest's uiOptions and flags come from Activity's private mActivityInfo;
            // uiOptions 0 leaves the window's default in place.
            ActivityInfo info = (ActivityInfo) hostField("mActivityInfo").get(this);
            if (info.uiOptions != 0) {
                window.setUiOptions(info.uiOptions);
            }
            // Hardware acceleration follows the manifest's FLAG_HARDWARE_ACCELERATED bit.
            window.setWindowManager(getWindowManager(), getActivityToken(), getComponentName().flattenToString(),
                    (info.flags & ActivityInfo.FLAG_HARDWARE_ACCELERATED) != 0);
            // The fields are replaced before Activity.onCreate, so everything from there on,
            // getWindow() included, sees the new window.
            hostField("mWindow").set(this, window);
            hostField("mWindowManager").set(this, window.getWindowManager());
            super.onCreate(savedInstanceState);
            // Set after Activity.onCreate; with mActionBar already filled, getActionBar() returns
            // this bar.
            hostField("mActionBar").set(this, OppoActionBarImpl.newInstance(this));
        } catch (ReflectiveOperationException e) {
            // Any missing field or failed access ends onCreate with IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    private static Field hostField(String name) throws NoSuchFieldException {
        // The lookup is made on Activity itself, where these private fields are declared, because
        // getDeclaredField does not search superclasses; it is repeated on every call.
        Field field = Activity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
