/*
 * Wraps the native library "encryption" behind a single lazily created instance, loading the
 * library once when the class is initialized. Each public method checks its inputs in Java and
 * then passes file paths, an int cookie and name, or byte arrays to a private native method,
 * returning its result. Failed checks never reach native code: file methods log and return -1,
 * byte-array methods return null.
 */
package android.encryption;

import android.util.Log;

import java.io.File;

public class OppoEncryption {
    /**
     * Holds the one instance; stays null until the first getInstance call creates it.
     */
    private static OppoEncryption mOppoEncryption = null;

    private int mObject;
    private static String TAG = "OppoEncryption";

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static OppoEncryption getInstance()
    {
        if(null == mOppoEncryption){
            mOppoEncryption = new OppoEncryption();
        }
        return mOppoEncryption;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private OppoEncryption(){
    }

    static {
        Log.d(TAG, "OppoEncryption init!!!");
        // Runs once when the class is initialized, before any native method can be reached; if the
        // library cannot be loaded, loadLibrary throws UnsatisfiedLinkError and class
        // initialization fails.
        System.loadLibrary("encryption");
    }

    public final int oppoEncryptionTestValue()
    {
        Log.d(TAG, "OppoEncryption oppoEncryptionTestValue enter!!!");
        return NativeOppoEncryptionTestValue();
    }
    /**
     * Only records the value in mObject; no native call is made here.
     */
    public final void initAssetManager(int object)
    {
        mObject = object;
    }

    /**
     * Passes cookie and filename to native code unchanged, with no Java-side checks.
     */
    public final int openXmlAssetInOppoEncryption(int cookie, String filename)
    {
        return NativeOpenXmlAssetInOppoEncryption(cookie,filename);
    }

    /**
     * Checks only the source file: a null or nonexistent original returns -1 without calling
     * native code; otherwise the native result is returned as is.
     */
    public final int encryptFileInOppoEncryption(File original, File encrypted)
    {
        if ( (null != original) && original.exists()){
            return NativeEncryptFileInOppoEncryption(original.getPath(), encrypted.getPath());
        }

        Log.e(TAG, "encryptFileInOppoEncryption failed:"+original+" is not exist!!!");        

        return -1;
    }

    /**
     * Same pattern as encryption, but the key file is the one checked for existence.
     */
    public final int decryptFileInOppoEncryption(File key, File encrypted)
    {

        if( (null !=  key) && key.exists()){
            return NativeDecryptFileInOppoEncryption(key.getPath(), encrypted.getPath());
        }

        Log.e(TAG, "decryptFileInOppoEncryption failed:"+key+" is not exist!!!");

        return -1;
    }

    /**
     * A null or zero-length array returns null without a native call, e.g. new byte[0] gives null,
     * so callers cannot tell empty input from a native null result.
     */
    public final byte[] encryptStringInOppoEncryption(byte[] str)
    {
        if ( (null != str) && str.length > 0 ){
            return NativeEncryptStringInOppoEncryption(str);
        }

        return null;
    }

    public final byte[] decryptStringInOppoEncryption(byte[] str)
    {
        if ( (null != str) && str.length > 0 ){
            return NativeDecryptStringInOppoEncryption(str);
        }

        return null;
    }

    /**
     * Checks run in order: key exists, theme exists, then both share a parent path by string
     * equality; for /data/t/key and /data/t/theme both parents are "/data/t", so the native call
     * runs, while any failed check logs and falls through to -1.
     */
    public final int decryptThemeFileInOppoEncryption(File key, File theme, File encrypted)
    {

        if( (null !=  key) &&( key.exists())){
            if (( null != theme) && (theme.exists()))
            {
                if (key.getParent().equals(theme.getParent()) ){
                    return NativeDecryptThemeFileInOppoEncryption(key.getPath(), theme.getPath(), encrypted.getPath());
                }else{
                    Log.e(TAG, "decryptThemeFileInOppoEncryption failed:key and theme are not in the same folder!!!");
                }
            }else{
                Log.e(TAG, "decryptThemeFileInOppoEncryption failed:"+theme+" is not exist!!!");
            }
        }else {
            Log.e(TAG, "decryptThemeFileInOppoEncryption failed:"+key+" is not exist!!!");
        }

        return -1;
    }

    /**
     * Resolved from the library loaded in the static block; reachable only through the public
     * wrappers above.
     */
    private final native int NativeOppoEncryptionTestValue();

    private final native int NativeOpenXmlAssetInOppoEncryption(int cookie, String filename);
    private final native int NativeEncryptFileInOppoEncryption(String original, String encrypted);
    private final native int NativeDecryptFileInOppoEncryption(String key, String encrypted);

    private final native byte[] NativeEncryptStringInOppoEncryption(byte[] original);
    private final native byte[] NativeDecryptStringInOppoEncryption(byte[] key);

    private final native int NativeDecryptThemeFileInOppoEncryption(String key, String theme, String encrypted);
}
