/*
 * Wraps an IOppoExService handle given at construction, and holds public constants for the service
 * name and log tag.
 */
package android.os;

public final class OppoExManager {

    private static final boolean DEBUG = true;
    public static final String TAG = "OppoExManager";
    public static final String SERVICE_NAME = "OPPOExService";
    private IOppoExService mService;

    public OppoExManager(IOppoExService service){
        mService = service;
    }
}
