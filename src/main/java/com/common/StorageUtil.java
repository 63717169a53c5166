package com.common;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {

    /** Free bytes on external storage that the app may use. */
    public static long getAvailableExternalMemorySize() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    /** The size of external storage in bytes. */
    public static long getTotalExternalMemorySize() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }
}
