package com.ds.luyoutools.adaptation;

import android.content.Context;
import android.os.Build;

import com.ds.luyoutools.utils.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * Manages luyoucap, the helper that captures the screen below API 21, where it needs root: where
 * its binary (libcap<API>.so among the app's native libraries), the folder it shares frames through
 * (the app's data folder) and the recorder's white list live, and starting it through su.
 */
public class LuyouCapManager {
    private static final String TAG = "LuyouCapManager";
    private final Context mContext;

    public LuyouCapManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public String getLibcapDstPath() {
        return mContext.getApplicationInfo().nativeLibraryDir + File.separator + "libcap" + Build.VERSION.SDK_INT + ".so";
    }

    public String getShareFilePath() {
        return mContext.getApplicationInfo().dataDir + File.separator;
    }

    public String getWhiteListFilePath() {
        return new File(mContext.getFilesDir(), "white_list_luyou.cfg").getPath();
    }

    /** Starts the capture helper as root, in the background; without its binary nothing starts. */
    public void startLuyoucap() {
        final String cap = getLibcapDstPath();
        if (!new File(cap).exists()) {
            LogUtils.e(TAG, "startLuyoucap: no " + cap);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int exit = Runtime.getRuntime().exec(new String[] {"su", "-c", cap + " " + getShareFilePath()}).waitFor();
                    LogUtils.i(TAG, "luyoucap exited with " + exit);
                } catch (IOException | InterruptedException e) {
                    LogUtils.e(TAG, "startLuyoucap", e);
                }
            }
        }, "luyoucap").start();
    }
}
