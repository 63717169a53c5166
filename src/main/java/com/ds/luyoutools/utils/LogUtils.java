package com.ds.luyoutools.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logcat lines under a tag (a default one when none is given). Once setPath has named a folder,
 * each line is also appended to that day's log file there.
 */
public class LogUtils {
    private static final String TAG = "luyou";
    private static String sDir;
    private static String sPrefix;
    private static String sSuffix;

    /**
     * @param dir    the folder of the log files, created when missing
     * @param prefix what each file name starts with, before its yyyyMMdd date
     * @param suffix the file extension, without the dot
     */
    public static synchronized void setPath(String dir, String prefix, String suffix) {
        new File(dir).mkdirs();
        sDir = dir;
        sPrefix = prefix;
        sSuffix = suffix;
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String msg) {
        log(Log.DEBUG, TAG, msg, null);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void i(String msg) {
        log(Log.INFO, TAG, msg, null);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void w(String msg) {
        log(Log.WARN, TAG, msg, null);
    }

    public static void e(String msg) {
        log(Log.ERROR, TAG, msg, null);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }

    private static void log(int priority, String tag, String msg, Throwable tr) {
        String text = tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr);
        Log.println(priority, tag, text);
        synchronized (LogUtils.class) {
            if (sDir == null) {
                return;
            }
            Date now = new Date();
            File file = new File(sDir, sPrefix + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + "." + sSuffix);
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " "
                        + "VDIWE".charAt(priority - Log.VERBOSE) + "/" + tag + ": " + text + "\n");
            } catch (IOException e) {
                Log.w(TAG, "log file " + file + ": " + e);
            }
        }
    }
}
