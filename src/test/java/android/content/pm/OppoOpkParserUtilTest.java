/*
 * Tests that the OPK helpers tell an OPK archive from a plain one and record the device IMEI in a
 * system property. archive builds a real jar in a temporary folder, either with four entries
 * including META-INF/key or with only a manifest, and the tests expect only the first kind to be
 * treated as an OPK. phoneImei installs a fake iphonesubinfo binder that supplies the IMEI to
 * checkImeiForOpk. checkImeiForOpkByUri instead reads the IMEI from the TelephonyManager shadow
 * and decides by the URI's path.
 */
package android.content.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.IPhoneSubInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class OppoOpkParserUtilTest {
    /**
     * Property the helpers write the IMEI to; reading it with a default tells an unset property
     * from a stored value.
     */
    private static final String IMEI_KEY = "persist.sys.oppo.device.imei";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes each entry with a single byte so no entry is empty, then reopens the file for
     * reading; with opk false only AndroidManifest.xml is present.
     */
    private JarFile archive(boolean opk) throws IOException {
        File file = folder.newFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file))) {
            String[] names = opk
                    ? new String[] {"META-INF/key", "AndroidManifest.xml", "resources.arsc", "classes.dex"}
                    : new String[] {"AndroidManifest.xml"};
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(1);
                out.closeEntry();
            }
        }
        // The try block has already closed the output stream, which writes the zip central
        // directory that JarFile needs to open the file.
        return new JarFile(file);
    }

    /**
     * Registers a dynamic proxy as the iphonesubinfo binder service; only getDeviceId answers with
     * imei and every other method returns null. A second call replaces the service, so later reads
     * see the new IMEI.
     */
    private static void phoneImei(String imei) {
        ShadowServiceManager.addBinderService("iphonesubinfo", IPhoneSubInfo.class,
                (IPhoneSubInfo) Proxy.newProxyInstance(IPhoneSubInfo.class.getClassLoader(),
                        new Class<?>[] {IPhoneSubInfo.class},
                        (proxy, method, args) -> "getDeviceId".equals(method.getName()) ? imei : null));
    }

    @Test
    public void onlyTheManifestAndResourceTableOfAnOpkAreChecked() throws IOException {
        JarFile opk = archive(true);
        // Manifest and resource table count for an OPK, classes.dex does not, and the same
        // manifest in an archive without META-INF/key does not either.
        assertTrue(OppoOpkParserUtil.checkFileForOpk(opk, opk.getJarEntry("AndroidManifest.xml")));
        assertTrue(OppoOpkParserUtil.checkFileForOpk(opk, opk.getJarEntry("resources.arsc")));
        assertFalse(OppoOpkParserUtil.checkFileForOpk(opk, opk.getJarEntry("classes.dex")));
        JarFile apk = archive(false);
        assertFalse(OppoOpkParserUtil.checkFileForOpk(apk, apk.getJarEntry("AndroidManifest.xml")));
    }

    @Test
    public void anOpkStoresTheImeiOnce() throws IOException {
        phoneImei("861234567890123");
        // A non-OPK archive stores nothing, so the default comes back.
        OppoOpkParserUtil.checkImeiForOpk(archive(false));
        assertEquals("invalid imei", SystemProperties.get(IMEI_KEY, "invalid imei"));

        OppoOpkParserUtil.checkImeiForOpk(archive(true));
        assertEquals("861234567890123", SystemProperties.get(IMEI_KEY));

        // A new IMEI on the phone is ignored: once stored, the property keeps its first value.
        phoneImei("869999999999999");
        OppoOpkParserUtil.checkImeiForOpk(archive(true));
        assertEquals("861234567890123", SystemProperties.get(IMEI_KEY));
    }

    @Test
    public void anOpkPathStoresTheTelephonyImei() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId("867777777777777");
        // Only the .opk extension counts; the .apk URI leaves the property unset.
        OppoOpkParserUtil.checkImeiForOpkByUri(context, Uri.parse("file:///sdcard/theme.apk"));
        assertEquals("invalid imei", SystemProperties.get(IMEI_KEY, "invalid imei"));
        OppoOpkParserUtil.checkImeiForOpkByUri(context, Uri.parse("file:///sdcard/theme.opk"));
        assertEquals("867777777777777", SystemProperties.get(IMEI_KEY));
    }
}
