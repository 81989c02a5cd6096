/*
 * Starts ExampleActivity through its full setup, lets queued main-thread work finish, then draws
 * the window's decor view into a bitmap of the same size and writes it out as PNG.
 */
package com.oppo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts ExampleActivity under Robolectric and writes a picture of its screen to the path in the
 * system property example.out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h960dp-xhdpi")
public class ExampleScreen {

    @Test
    public void writeScreen() throws IOException {
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Runs what was posted to the main looper during setup, so the decor has been laid out and
        // has its size before the bitmap is made.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The size is taken from the decor, whose width the config fixes: 360dp at xhdpi is 720
        // px.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // When the property is unset, the default path is used.
        try (OutputStream out = new FileOutputStream(System.getProperty("example.out", "target/example.png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
