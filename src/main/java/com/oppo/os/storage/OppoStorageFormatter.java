/*
 * Given bit flags in its start intent, this service formats non-removable volumes, then mounted
 * removable ones, then optionally requests a full data wipe. onStartCommand resets state, counts
 * volumes and decodes the flags. A Handler then runs three steps, handing one volume at a time to
 * ExternalStorageFormatter. Each storage state change clears pending messages and reposts the
 * internal step after ten seconds, so the chain re-enters at the top and falls through the
 * finished steps. A partial wake lock is held from onCreate until onDestroy.
 */
package com.oppo.os.storage;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.storage.StorageEventListener;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import com.android.internal.os.storage.ExternalStorageFormatter;

public class OppoStorageFormatter extends Service {
	static final String TAG = "OppoStorageFormatter";

	private String internalSdDir = null;
	private String externalSdDir = null;

	/**
	 * Bit flags combined in the OPPO_FORMAT_ACTION_EXTRA value. For example, 5 is 1 or 4, which
	 * requests non-removable volumes and data but not removable volumes.
	 */
	public static final int OPPO_FORMAT_NULL = 0x0 ;
	public static final int OPPO_FORMAT_INTERNAL_SD = 0x1  ;
	public static final int OPPO_FORMAT_EXTERNAL_SD = 0x2 ;
	public static final int OPPO_FORMAT_DATA = 0x4 ;

	private boolean mFormatInternalSD_Require = false ;
	private boolean mFormatExternalSD_Require = false ;
	private boolean mFormatData_Require = false ;

	private boolean mFormatInternalSD_OK = false;
	private boolean mFormatExternalSD_OK = false;

	/**
	 * Each volume group gets at most five format passes, and the step changes are spaced 10000 ms
	 * apart.
	 */
	private static final int OPPO_FORMAT_TRIES = 5 ;
	private static final int OPPO_FORMAT_TIMESPACE = 10000 ;

	private static final int MSG_FORAMT_INTERNAL = 1;
	private static final int MSG_FORAMT_EXTERNAL = 2;
	private static final int MSG_FORAMT_DATA = 3;

	public static final String OPPO_FORMAT_ACTION_EXTRA = "com.oppo.storage.format.ACTION_EXTRA";
	public static final ComponentName COMPONENT_NAME =
			new ComponentName("oppo", OppoStorageFormatter.class.getName());

	private int mFormatParam = OPPO_FORMAT_NULL;

	/**
	 * Volume counts taken by init. Formatting runs from the highest index down, and each started
	 * format lowers the count by one.
	 */
	private int mFormatInter = 0;
	private int mFormatExter = 0;

	private boolean mHasSD = false;
	private int mFormatInternalSD_Tries = 0;
	private int mFormatExternalSD_Tries = 0;

	private StorageManager mStorageManager = null;
	private PowerManager.WakeLock mWakeLock;

	@Override
	public void onCreate() {
		super.onCreate();

		if (mStorageManager == null) {
			mStorageManager =
					(StorageManager) getSystemService(Context.STORAGE_SERVICE);

			mStorageManager.registerListener(mStorageListener);
		}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"ExternalStorageFormatter");
		mWakeLock.acquire();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start resets the progress fields, so a repeated or redelivered intent begins a
		// fresh run.
		mFormatInternalSD_Require = false ;
		mFormatExternalSD_Require = false ;
		mFormatData_Require = false ;
		mFormatInternalSD_OK = false;
		mFormatExternalSD_OK = false;
		mFormatInternalSD_Tries = 0;
		mFormatExternalSD_Tries = 0;

		init();
		Log.i(TAG,"mFormatInter sd count is: " + mFormatInter +
				" mFormatExter sd count is: " + mFormatExter);

		// A missing extra gives OPPO_FORMAT_NULL, so no step is required. The handler then passes
		// internal, waits 10 s, passes removable, waits 10 s, and calls stopSelf.
		mFormatParam = intent.getIntExtra(OPPO_FORMAT_ACTION_EXTRA,
				OPPO_FORMAT_NULL);

		Log.i(TAG,"mFormatParam = " + mFormatParam);

		if(OPPO_FORMAT_INTERNAL_SD == (mFormatParam & OPPO_FORMAT_INTERNAL_SD)) {
			mFormatInternalSD_Require = true;
		}
		if(OPPO_FORMAT_EXTERNAL_SD == (mFormatParam & OPPO_FORMAT_EXTERNAL_SD)) {
			mFormatExternalSD_Require = true;
		}
		if(OPPO_FORMAT_DATA == (mFormatParam & OPPO_FORMAT_DATA)) {
			mFormatData_Require = true;
		}

		doOppoFormat();

		// If the process is killed, the system restarts the service with this same intent, which
		// reruns the whole sequence.
		return START_REDELIVER_INTENT;
	}

	public IBinder onBind(Intent intent) {
		return null;
	}


	void doOppoFormat() {
		if (mFormatExter > 0) {
			mHasSD = true;
		}
		// Starts the chain at once. After this, the internal step is posted again only by the
		// storage listener.
		mHandler.sendEmptyMessageDelayed(MSG_FORAMT_INTERNAL, 0);
	}

	@Override
	public void onDestroy() {
		mFormatInternalSD_Require = false;
		mFormatExternalSD_Require = false;
		mFormatData_Require = false;
		mFormatInternalSD_OK = false;
		mFormatExternalSD_OK = false;
		mFormatInter = 0;
		mFormatExter = 0;
		mFormatInternalSD_Tries = 0;
		mFormatExternalSD_Tries = 0;

		if (mStorageManager != null) {
			mStorageManager.unregisterListener(mStorageListener);
		}
		mWakeLock.release();

		super.onDestroy();
	}

	// Runs the formatting steps in order: internal SD, external SD, then data
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FORAMT_INTERNAL:
				// Each pass formats one volume, then waits for a storage change to repost this
				// step. The chain moves to the removable step only when the flag is off, the group
				// is marked done, or five tries are used.
				if(mFormatInternalSD_Require
						&& !mFormatInternalSD_OK
						&& mFormatInternalSD_Tries < OPPO_FORMAT_TRIES ) {
					Log.i(TAG,"doOppoFormat:OPPO_FORMAT_INTERNAL_SD"
							+ ", try " +  mFormatInternalSD_Tries);

					mFormatInternalSD_Tries++;
					// With two non-removable volumes, the first pass formats volume 2 and lowers
					// mFormatInter to 1. The next pass formats volume 1 and marks the group done,
					// and the pass after that falls through.
					formatInternalSD(mFormatInter);

				} else {
					sendEmptyMessageDelayed(
							MSG_FORAMT_EXTERNAL,OPPO_FORMAT_TIMESPACE);
				}
				break ;
			case MSG_FORAMT_EXTERNAL:
				// mHasSD also gates this step, so the removable step runs only when doOppoFormat
				// found at least one mounted removable volume.
				if(mFormatExternalSD_Require
						&& !mFormatExternalSD_OK
						&& mHasSD
						&& mFormatExternalSD_Tries < OPPO_FORMAT_TRIES) {
					Log.i(TAG,"doOppoFormat:OPPO_FORMAT_EXTERNAL_SD"
							+", try " +  mFormatExternalSD_Tries);

					mFormatExternalSD_Tries++;
					formatExternalSD(mFormatExter);

				} else {
					sendEmptyMessageDelayed(
							MSG_FORAMT_DATA,OPPO_FORMAT_TIMESPACE);
				}
				break ;
			case MSG_FORAMT_DATA:
				if(mFormatData_Require) {
					Log.i(TAG,"doOppoFormat:OPPO_FORMAT_DATA");
					// The wipe is requested by broadcast, and the service does not stop itself on
					// this path.
					sendBroadcast(new Intent("android.intent.action.MASTER_CLEAR"));
				} else {
					stopSelf();
				}
				break;
			default:
				break ;
			}
		}
	} ;

	StorageEventListener mStorageListener = new StorageEventListener() {

		@Override
		public void onStorageStateChanged(String path, String oldState,
				String newState) {
			Log.i(TAG, "Received storage state changed notification that " +
					path + " changed state from " + oldState +
					" to " + newState);

			// Dropping queued messages means whichever step was waiting is replaced by the
			// internal step 10000 ms later.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessageDelayed(
					MSG_FORAMT_INTERNAL,OPPO_FORMAT_TIMESPACE);
		}
	};

	void formatInternalSD(int formatNo) {
		sendBroadcast(new Intent("android.intent.action.MEDIA_PRE_SHARED"));

		int volumeNo = 0;
		Intent intent = new Intent(
				"com.android.internal.os.storage.FORMAT_ONLY");
		StorageVolume[] volumes = mStorageManager.getVolumeList();
		// Format the formatNo-th non-removable volume
		for (StorageVolume volume : volumes) {
			if (!volume.isRemovable()) {
				volumeNo++;
				if(volumeNo == formatNo) {
					intent.putExtra(StorageVolume.EXTRA_STORAGE_VOLUME, volume);
					intent.setComponent(ExternalStorageFormatter.COMPONENT_NAME);
					startService(intent);
					mFormatInter--;
					break;
				}
			}
		}
		// A formatNo of 1 or less marks the group done, so the pass that starts volume 1 is the
		// last. The counter decides this, not the result of the format.
		if(formatNo <= 1) {
			mFormatInternalSD_OK = true;
		}
		return;
	}

	void formatExternalSD(int formatNo) {
		sendBroadcast(new Intent("android.intent.action.MEDIA_PRE_SHARED"));

		int volumeNo = 0;
		Intent intent = new Intent(
				"com.android.internal.os.storage.FORMAT_ONLY");

		StorageVolume[] volumes = mStorageManager.getVolumeList();
		Log.i(TAG, "in formatExSd begin formatNo: " + formatNo);
		// Format the formatNo-th mounted removable volume
		for (StorageVolume volume : volumes) {
			// Counts only mounted removable volumes, as init does, so the index matches
			// mFormatExter while mount states stay unchanged.
			if (volume.isRemovable() && isMounted(volume)) {
				volumeNo++;

				if(volumeNo == formatNo) {
					intent.putExtra(
							StorageVolume.EXTRA_STORAGE_VOLUME, volume);
					intent.setComponent(ExternalStorageFormatter.COMPONENT_NAME);
					startService(intent);
					Log.i(TAG, "in formatExSd start extenalformatter ");
					mFormatExter--;
					break;
				}
			}
		}
		if(formatNo <= 1 ) {
			mFormatExternalSD_OK = true;
			Log.i(TAG, "in formatExSd end format ok");
		}

		return;
	}

	void init() {
		mFormatExter = 0;
		mFormatInter = 0;

		StorageVolume[] volumes = mStorageManager.getVolumeList();
		for (StorageVolume volume : volumes) {
			// Removable volumes that are not mounted count in neither total, so they are never
			// formatted.
			if (volume.isRemovable() && isMounted(volume)) {
				mFormatExter++;
			} else if (!volume.isRemovable()) {
				mFormatInter++;
			}
		}
	}

	boolean isMounted(StorageVolume volume) {
		String state = mStorageManager.getVolumeState(volume.getPath());
		// Any state other than the exact mounted string, including null, counts as not mounted.
		if ("mounted".equals(state)) {
			return true;
		}
		return false;
	}
}
