/*
 * Builds Resources objects from the system AssetManager with no metrics or configuration, or from
 * caller-supplied assets, metrics and configuration. The four-argument variant also applies the
 * compatibility info through updateConfiguration after construction.
 */
package android.content.res;

import android.util.DisplayMetrics;
import android.util.Log;

public class OppoClassFactory {
    private static final String TAG = "OppoClassFactory";
    private final boolean DEBUG = true;

    public static Resources newResources(){
       return new Resources(AssetManager.getSystem(), null, null);
    }

    public static Resources newResources(AssetManager assets, DisplayMetrics metrics,
                                     Configuration config) {
       return new Resources(assets,metrics,config);
    }

    public static Resources newResources(AssetManager assets, DisplayMetrics metrics,
                                     Configuration config,CompatibilityInfo compInfo) {
       Resources resources = new Resources(assets,metrics,config);
       resources.updateConfiguration(config, metrics, compInfo);
       return resources;
    }

    public OppoClassFactory(){
	// DEBUG is an instance field fixed at true, so every construction logs.
	if(DEBUG)Log.d(TAG, "the OppoClassFactory is called !!");
    }
}
