/*
 * Switches the device between two persisted modes, 0 and 1, by enabling or disabling every
 * installed package in mCmccMode.mPkgList. The mode is stored in a system property and mirrored in
 * mCurrentMode. One receiver, registered in the constructor, handles four broadcasts: the switch
 * action toggles the mode, one action enables a single package, another forces mode 0, and a first
 * boot forces mode 1. Each real change writes the property first, then updates the packages on a
 * background thread through IPackageManager for the user in userId.
 */
package com.oppo.modemanager;

import android.app.AppGlobals;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.Log;

import java.util.ArrayList;

public class OppoModeManager {
	static final String TAG = "OppoModeManager";

	/**
	 * @hide
	 */
	public static final String ACTION_OPPO_MODE_SWITCH = "android.intent.action.OPPO_MODE_SWITCH";
	/**
	 * @hide
	 */
	public static final String ACTION_NEARME_MARKET_SHOW = "android.intent.action.NEARME_MARKET_SHOW";
	/**
	 * @hide
	 */
	public static final String ACTION_OTHER_APP_SHOW = "android.intent.action.OTHER_APP_SHOW";
	/**
	 * @hide
	 */
	public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	/**
	 * @hide
	 */
	public static final String ACTION_EXTRA_STRING = "mode_extra";
	/**
	 * @hide
	 */
	public static final String MODE_CHANGE = "mode_change";

	/**
	 * @hide
	 */
	public static final String CMCC_FEATRUE = "oppo.cmcc.test";

	/**
	 * User whose packages are queried and changed; it is static and public, so assigning it
	 * affects every later package call of the shared instance.
	 */
	public static int userId = UserHandle.USER_OWNER;

	private int mCurrentMode;// 0-oppo; 1-cmcc
    private Context mContext = null;
	private CmccMode mCmccMode = new CmccMode();
	private IPackageManager mPm;
	private OppoModeSwitchReceiver mOppoModeSwitchReceiver = new OppoModeSwitchReceiver();
	/**
	 * Shared instance created on the first getInstance call; later calls return it and ignore the
	 * context they pass.
	 */
	private static OppoModeManager mOppoModeManager = null;

	public static OppoModeManager getInstance(Context context) {
		if (mOppoModeManager == null) {
			mOppoModeManager = new OppoModeManager(context);
		}
		return mOppoModeManager;
	}

	/**
	 * mCmccMode.init() runs before init() registers the receiver, so its package list is filled
	 * before any broadcast can trigger a switch.
	 */
	public OppoModeManager(Context context) {
		mContext = context;
		mCmccMode.init();
		init();
	}

	private void init() {
		// An unset property counts as mode 1, the same default isCmccVersion uses.
		mCurrentMode = SystemProperties.getInt("persist.oppo.cmccversion", 1);
		mPm = AppGlobals.getPackageManager();
		IntentFilter filter = new IntentFilter();
		filter.addAction(OppoModeManager.ACTION_OPPO_MODE_SWITCH);
		filter.addAction(OppoModeManager.ACTION_NEARME_MARKET_SHOW);
		filter.addAction(OppoModeManager.ACTION_OTHER_APP_SHOW);
		filter.addAction(OppoModeManager.ACTION_BOOT_COMPLETED);
		mContext.registerReceiver(mOppoModeSwitchReceiver, filter);
	}

	private class OppoModeSwitchReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					OppoModeManager.ACTION_OPPO_MODE_SWITCH)) {
				Log.d(TAG,
						"OppoModeManager.ACTION_OPPO_MODE_SWITCH is receive!!!");
				String extra = intent
						.getStringExtra(OppoModeManager.ACTION_EXTRA_STRING);
				// The toggle reads the stored property, not mCurrentMode: a value of "1" switches
				// to mode 0, and any other value switches to mode 1.
				if (OppoModeManager.MODE_CHANGE.equals(extra)) {
					if("1".equals(SystemProperties.get("persist.oppo.cmccversion", "1"))){
						changeOppoMode();
					}else{
						changeCmccMode();
					}
				}
			} else if (intent.getAction().equals(ACTION_NEARME_MARKET_SHOW)) {
				// Enables only this one package and leaves mCurrentMode and the property
				// untouched.
				setAppEnable("com.oppo.market", PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
			} else if (intent.getAction().equals(ACTION_OTHER_APP_SHOW)) {
				changeOppoMode();
			} else if (intent.getAction().equals(ACTION_BOOT_COMPLETED)) {
				boolean firstBoot = false;
				try {
					// mCurrentMode is forced to 0 so that changeCmccMode's guard passes, which
					// disables the package list on first boot even when the property already reads
					// 1.
					firstBoot = AppGlobals.getPackageManager().isFirstBoot();
					if (firstBoot) {
						mCurrentMode = 0;
						changeCmccMode();
					}
				} catch (Exception e) {

				}
			}
		}
	}

	private void changeOppoMode() {
		// Acts only from mode 1, so repeated requests do nothing. The property is written before
		// the package thread starts, so the stored mode changes even if later package calls fail.
		if (1 == mCurrentMode) {
			mCurrentMode = 0;
			Log.i(TAG,"changeOppoMode mCurrentMode = " + mCurrentMode);
			SystemProperties.set("persist.oppo.cmccversion", "0");

			setModeEnable();
		}
	}

	private void changeCmccMode() {
		if (0 == mCurrentMode) {
			mCurrentMode = 1;
			Log.i(TAG,"changeCmccMode mCurrentMode = " + mCurrentMode);
			SystemProperties.set("persist.oppo.cmccversion", "1");

			setModeDisable();
		}
	}

	/**
	 * @hide
	 */
	public void setAppEnabledSetting(String packageName, boolean enable) {
		// Both branches call setApplicationEnabledSetting with flags 0 for userId; only the state
		// differs, ENABLED or DISABLED.
		if (enable) {
			setAppEnable(packageName,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
		} else {
			setAppDisable(packageName,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
		}
	}

	private void setModeDisable() {
		// The per-package binder calls run on a new thread named Mode, off the thread that
		// delivered the broadcast. Two quick switches start two threads with no ordering between
		// them.
		Thread thread = new Thread("Mode") {
			@Override
			public void run() {
				setAppListEnabledSetting(mCmccMode.mPkgList, false);
			}
		};
		thread.start();
	}

	private void setModeEnable() {
		Thread thread = new Thread("Mode") {
			@Override
			public void run() {
				setAppListEnabledSetting(mCmccMode.mPkgList, true);
			}
		};
		thread.start();
	}

	private void setAppDisable(java.lang.String packageName, int state) {
		try {
			mPm.setApplicationEnabledSetting(packageName, state, 0, userId, mContext.getOpPackageName());
		} catch (RemoteException e) {
			Log.e(TAG,"Error: Could not access the Package Manager.  Is the system running?");
		}
	}

	private void setAppEnable(java.lang.String packageName, int state) {
		try {
			mPm.setApplicationEnabledSetting(packageName, state, 0, userId, mContext.getOpPackageName());
		} catch (RemoteException e) {
			Log.e("TAG",
					"Error: Could not access the Package Manager.  Is the system running?");
		}
	}

	/**
	 * Returns at once for a null or empty list. A package whose getPackageInfo returns null or
	 * throws is skipped, so names not installed for userId are ignored.
	 */
	private void setAppListEnabledSetting(ArrayList<String> packageList,
			boolean enable) {
		if (packageList == null || 0 == packageList.size() ) {
			return;
		}
		for(String packageName:packageList){
			PackageInfo packageInfo = null;
			try {
				packageInfo = mPm.getPackageInfo(packageName, 0, userId);
			} catch (RemoteException e) {
				packageInfo = null;
				Log.e("TAG",
						"Error: Could not access the Package Manager.  Is the system running?");
			}
			if (packageInfo != null) {
				setAppEnabledSetting(packageName, enable);
			}
		}
	}

	/**
	 * @hide
	 */
	public static boolean isCmccVersion() {
		// 0-oppo; 1-cmcc
		if (SystemProperties.getInt("persist.oppo.cmccversion", 1) == 1) {
			// True also when the property is unset, because the default is 1.
			return true;
		}
		return false;
	}
}
