/*
 * Checks that OppoApplicationPackageManagerHelper.filtratingApp removes, in place, the packages
 * the update list names, but only when the calling uid owns a package listed as a market. The
 * setup turns on the filter's system feature, registers a provider serving one update row and
 * fakes IPackageManager with a proxy. filtered then sets the calling uid through ShadowBinder and
 * runs the helper on a fresh list.
 */
package android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class OppoApplicationPackageManagerHelperTest {
    /** The rom-update provider, holding one market-filter row. */
    public static class UpdateListProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The query ignores its arguments and returns this one row; the xml column names the
            // market packages and the apps hidden from them.
            MatrixCursor rows = new MatrixCursor(new String[] {"version", "xml"});
            rows.addRow(new Object[] {1,
                    "<r><markets>com.store.app</markets><apps>com.hidden.app</apps></r>"});
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private ContextImpl context;
    private IPackageManager packageManager;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        context = (ContextImpl) app.getBaseContext();
        shadowOf(app.getPackageManager()).setSystemFeature("oppo.filtrated.app", true);
        // Registers the provider under the authority the helper queries, so its row is the list
        // the helper reads.
        Robolectric.setupContentProvider(UpdateListProvider.class, "com.nearme.romupdate.provider.db");
        // The calling uid 10000 belongs to the store, any other uid to an ordinary app.
        packageManager = (IPackageManager) Proxy.newProxyInstance(
                IPackageManager.class.getClassLoader(), new Class<?>[] {IPackageManager.class},
                (proxy, method, args) -> ((Integer) args[0]) == 10000
                        ? new String[] {"com.other.app", "com.store.app"}
                        : new String[] {"com.plain.app"});
    }

    private List<String> filtered(int callingUid) {
        List<PackageInfo> infos = new ArrayList<>();
        // The hidden package appears twice to show that every copy is removed, not only the first.
        for (String name : new String[] {"com.hidden.app", "com.kept.app", "com.hidden.app"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            infos.add(info);
        }
        // Set before the call so the helper sees this uid as the caller.
        ShadowBinder.setCallingUid(callingUid);
        OppoApplicationPackageManagerHelper.filtratingApp(context, packageManager, infos);
        List<String> names = new ArrayList<>();
        for (PackageInfo info : infos) {
            names.add(info.packageName);
        }
        return names;
    }

    @Test
    public void listedStoresDoNotSeeListedApps() {
        // Uid 10000 owns com.store.app, a listed market, so both copies of the hidden app go.
        assertEquals(Arrays.asList("com.kept.app"), filtered(10000));
        // Uids 10001 and 1000 own only com.plain.app, so neither list changes.
        assertEquals(Arrays.asList("com.hidden.app", "com.kept.app", "com.hidden.app"), filtered(10001));
        assertEquals(Arrays.asList("com.hidden.app", "com.kept.app", "com.hidden.app"), filtered(1000));
    }
}
