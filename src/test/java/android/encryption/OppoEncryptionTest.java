/*
 * Runs OppoEncryption against its real native library and checks round trips for files, byte
 * arrays and theme files under a key. File calls report 0 on success and -1 on failure, while the
 * string calls report failure as null. openXmlAssetInOppoEncryption returns 0 until
 * initAssetManager has been given a nonzero handle, then a count that rises by one per open. The
 * encrypted files these tests produce feed the later decrypt and open calls.
 */
package android.encryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

@RunWith(OppoEncryptionTest.NativeRunner.class)
public class OppoEncryptionTest {

    /** Leaves OppoEncryption uninstrumented, so that its natives reach libencryption. */
    public static class NativeRunner extends RobolectricTestRunner {
        public NativeRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotInstrumentClass(OppoEncryption.class.getName())
                    .build();
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Fetched once per test object, which JUnit creates anew for each test method.
     */
    private final OppoEncryption encryption = OppoEncryption.getInstance();

    /**
     * Returns the same file so creating and filling it fit in one expression.
     */
    private File write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void filesAndStringsRoundTrip() throws IOException {
        // A value of 1 shows the library is loaded and answering before the real calls run.
        assertEquals(1, encryption.oppoEncryptionTestValue());

        File plain = write(folder.newFile("plain.xml"), "<theme name=\"blue\"/>");
        File sealed = new File(folder.getRoot(), "sealed.bin");
        File opened = new File(folder.getRoot(), "opened.xml");
        assertEquals(0, encryption.encryptFileInOppoEncryption(plain, sealed));
        // Compares text only, enough to show the output differs from the input.
        assertFalse(read(sealed).equals(read(plain)));
        assertEquals(0, encryption.decryptFileInOppoEncryption(sealed, opened));
        assertEquals(read(plain), read(opened));

        byte[] text = "secret words".getBytes(StandardCharsets.UTF_8);
        byte[] sealedText = encryption.encryptStringInOppoEncryption(text);
        assertFalse(new String(sealedText, StandardCharsets.UTF_8).equals("secret words"));
        assertArrayEquals(text, encryption.decryptStringInOppoEncryption(sealedText));
    }

    @Test
    public void aThemeOpensWithTheKeyBesideIt() throws IOException {
        File themeDir = folder.newFolder("theme");
        File key = write(new File(themeDir, "key"), "theme-key");
        File theme = write(new File(themeDir, "theme.bin"), "<colors/>");
        File sealed = new File(themeDir, "sealed.bin");
        File opened = new File(folder.getRoot(), "opened.xml");
        // The cipher is symmetric: one pass under the key seals, a second opens.
        assertEquals(0, encryption.decryptThemeFileInOppoEncryption(key, theme, sealed));
        assertFalse(read(sealed).equals("<colors/>"));
        assertEquals(0, encryption.decryptThemeFileInOppoEncryption(key, sealed, opened));
        assertEquals("<colors/>", read(opened));

        // A theme file that does not exist fails with -1.
        assertEquals(-1, encryption.decryptThemeFileInOppoEncryption(key,
                new File(themeDir, "missing"), opened));
        // opened sits in the temporary root rather than beside the key, and this call fails with
        // -1.
        assertEquals(-1, encryption.decryptThemeFileInOppoEncryption(key, opened, sealed));
    }

    @Test
    public void eachCallChecksItsArgumentsBeforeTheLibrary() throws IOException {
        File missing = new File(folder.getRoot(), "missing");
        assertEquals(-1, encryption.encryptFileInOppoEncryption(missing, folder.newFile()));
        assertEquals(-1, encryption.decryptFileInOppoEncryption(missing, folder.newFile()));
        // An empty input array and a null input both yield null rather than an empty result.
        assertNull(encryption.encryptStringInOppoEncryption(new byte[0]));
        assertNull(encryption.decryptStringInOppoEncryption(null));
    }

    @Test
    public void anEncryptedXmlAssetOpensOnceTheAssetManagerIsSet() throws IOException {
        File plain = write(folder.newFile("AndroidManifest.xml"), "<manifest/>");
        File sealed = new File(folder.getRoot(), "sealed.xml");
        // The return code is not checked; the sealed file only feeds the asset opens below.
        encryption.encryptFileInOppoEncryption(plain, sealed);

        // Handle 0 counts as no asset manager, so opening yields 0.
        encryption.initAssetManager(0);
        assertEquals(0, encryption.openXmlAssetInOppoEncryption(1, sealed.getPath()));
        encryption.initAssetManager(7);
        // With first equal to 1 and second equal to first + 1, the two opens return 1 and then 2.
        int first = encryption.openXmlAssetInOppoEncryption(1, sealed.getPath());
        int second = encryption.openXmlAssetInOppoEncryption(1, sealed.getPath());
        assertEquals(1, Math.min(first, second));
        assertEquals(first + 1, second);
        // A path with no file behind it yields 0, the same as no asset manager.
        assertEquals(0, encryption.openXmlAssetInOppoEncryption(1, folder.getRoot() + "/none.xml"));
    }
}
