/*
 * Recognises a special kind of package archive, either by a META-INF/key entry inside the jar or
 * by a path ending in .opk, and for such archives stores the device IMEI in a persistent system
 * property. The two IMEI methods share that property: each reads it with the invalid-imei default
 * and writes only while it still holds that default, so a stored value is not fetched again. The
 * jar variant asks the iphonesubinfo binder service, and the Uri variant goes through
 * TelephonyManager.
 */
package android.content.pm;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.IPhoneSubInfo;

import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class OppoOpkParserUtil {
	
	private static final String OPK_FILE_MARK 		= "META-INF/key";//标记OPK文件的的那个特殊文件
	/**
	 * The default returned while the property is unset; both IMEI methods read a match as "nothing
	 * stored yet".
	 */
	private static final String INVLAID_IMEI 		= "invalid imei";//无效的IMEI值定义
	private static final String PERSIST_KEY 		= "persist.sys.oppo.device.imei";//系统属性值记录IMEI的关键字
	private static final String ANDROID_MANIFEST_FILENAME	= "AndroidManifest.xml";
	private static final String RESOURCES_ARSC		= "resources.arsc";
	
	private static final String TAG = "OppoOpkParserUtil";
	
	
	/**
	 * 如果是OPK文件且系统属性中尚未保存IMEI，则读取IMEI并保存到系统属性
	 * 
	 */
	public static void checkImeiForOpk(JarFile opkFile){
		ZipEntry opkKeyFileZipEntry = opkFile.getEntry(OPK_FILE_MARK);
		//判断是否是OPK文件，如果是的话再往下进行
		boolean isOpkFile = (null != opkKeyFileZipEntry) ? true : false;
		Log.i(TAG, "install opk file? = " + isOpkFile);
		if(isOpkFile){
			//如果判断是OPK文件，则进行几下步骤
			//1.到SystemProperties中读取IMEI值，如果与invalid imei相等，则进行下列步骤
			String id = SystemProperties.get(PERSIST_KEY, INVLAID_IMEI);
			if(INVLAID_IMEI.equals(id)){
				//2.只有判断是OPK并且系统属性中没有保存的真实IMEI才会去
				//	读取真实的IMEI保存到SystemProperties
				try {
					// A null service means the binder is not registered, and the method returns
					// without writing anything.
					IPhoneSubInfo mIphone = IPhoneSubInfo.Stub.asInterface(ServiceManager.getService("iphonesubinfo"));
					if (null == mIphone) {
						Log.e(TAG, "get iphonesubinfo is null!!!");
						return ;
					}
					// A RemoteException here is only logged, so the property keeps its default and
					// a later install tries again.
					String imei = mIphone.getDeviceId("android");
					if (null != imei) {
						Log.d(TAG, "install opk file, set oppo imei");
						SystemProperties.set(PERSIST_KEY, imei);
					}else {
						Log.e(TAG, "get imei is null!!!");
					}
				} catch (RemoteException e) {
					Log.e(TAG, "install opk file, getDeviceId failed!!!");
				}
			}
		}
	}
	
	/**
	 * Returns true only when the archive has the marker entry and jarEntry is exactly
	 * AndroidManifest.xml or resources.arsc at the root, so res/layout/main.xml in a marked
	 * archive gives false.
	 */
	public static boolean checkFileForOpk(JarFile opkFile, JarEntry jarEntry){
		ZipEntry opkKeyFileZipEntry = opkFile.getEntry(OPK_FILE_MARK);
		boolean isOpkFile = (null != opkKeyFileZipEntry) ? true : false;
		if(isOpkFile){
			if(ANDROID_MANIFEST_FILENAME.equals(jarEntry.getName())) return true;
			else if(RESOURCES_ARSC.equals(jarEntry.getName())) return true;
			else return false;
		}else{
			return false;
		}
	}
	

	public static void checkImeiForOpkByUri(Context ctx, Uri packageURI){
		Log.i(TAG, "installPackage:" + packageURI);
		// Only the path is checked, not the scheme or the content: /sdcard/app.opk matches, and
		// app.opk.tmp or a null path does not.
		String schema = packageURI.getPath();
		boolean isOpk = (null != schema && schema.endsWith(".opk")) ? true : false;
		if(isOpk){
			Log.d(TAG, "install opk!!!!!!!!!!!!!!!!!!!");
			String id = SystemProperties.get(PERSIST_KEY, INVLAID_IMEI);
			if(INVLAID_IMEI.equals(id)){
				TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
				if (null == tm) {
					Log.d(TAG, "telephonyManager is null!!!");
					return ;
				}
				
				// As in the jar variant, a null IMEI leaves the property at its default.
				String imei = tm.getDeviceId();		
				if (null == imei) {
					Log.e(TAG, "get imei is null!!!");
					return ;
				}
				
				Log.d(TAG, "set imei");	
				SystemProperties.set(PERSIST_KEY, imei);
			}
		}
	}
}
