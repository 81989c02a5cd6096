package com.android.internal.os.storage;

import android.content.ComponentName;

/**
 * Stand-in for the Android 4.x system service that formats one storage volume (action
 * com.android.internal.os.storage.FORMAT_ONLY with StorageVolume.EXTRA_STORAGE_VOLUME). SDK 35 has
 * no such class; OppoStorageFormatter only needs its component name to address it.
 */
public class ExternalStorageFormatter {
    public static final ComponentName COMPONENT_NAME =
            new ComponentName("android", ExternalStorageFormatter.class.getName());
}
