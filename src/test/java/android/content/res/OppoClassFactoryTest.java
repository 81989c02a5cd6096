/*
 * Checks that OppoClassFactory's three newResources overloads build working Resources. The first
 * two wrap the application's asset manager with the given metrics and configuration, shown by the
 * raised fontScale surviving and the app_name string resolving. The no-argument form returns a new
 * object rather than the shared system Resources, yet still resolves framework strings.
 */
package android.content.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OppoClassFactoryTest {

    @Test
    public void factoriesBuildResourcesOverTheGivenAssets() {
        Context context = RuntimeEnvironment.getApplication();
        AssetManager assets = context.getAssets();
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.setToDefaults();
        // Copying the configuration lets fontScale change without altering the application's own
        // Resources.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.fontScale = 1.5f;

        Resources resources = OppoClassFactory.newResources(assets, metrics, config);
        assertEquals(1.5f, resources.getConfiguration().fontScale, 0f);
        assertEquals("Oppo framework", resources.getString(oppo.R.string.app_name));

        Resources compat = OppoClassFactory.newResources(assets, metrics, config,
                CompatibilityInfo.DEFAULT_COMPATIBILITY_INFO);
        assertEquals("Oppo framework", compat.getString(oppo.R.string.app_name));

        Resources system = OppoClassFactory.newResources();
        // The assertions hold only if the factory builds a fresh instance that still reads
        // framework resources.
        assertNotSame(Resources.getSystem(), system);
        assertEquals("OK", system.getString(android.R.string.ok));
    }
}
