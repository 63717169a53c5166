package com.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixsatro.rectools.SDCardFileObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The recording library's helpers (dip2px and the rest), and the app's own.
 */
public class AndroidUtils extends com.ds.luyoutools.utils.AndroidUtils {

    private static final int THUMBNAIL_WIDTH = 160;

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The video's length in ms, or 0 when the file cannot be read as media. */
    public static long getMediaDurationTime(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            release(retriever);
        }
    }

    /**
     * Saves the video's first frame, scaled to a thumbnail, as a JPEG named after the video in the
     * icons folder. Returns its path, or null when the video has no frame to show.
     */
    public static String getVideoThumbnail(Context context, String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return null;
            }
            int height = Math.max(1, frame.getHeight() * THUMBNAIL_WIDTH / frame.getWidth());
            Bitmap thumbnail = Bitmap.createScaledBitmap(frame, THUMBNAIL_WIDTH, height, true);
            String name = new File(videoPath).getName();
            File icon = new File(SDCardFileObserver.getVideoIconDir(context), name.substring(0, name.lastIndexOf('.')) + ".jpg");
            try (FileOutputStream out = new FileOutputStream(icon)) {
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }
            return icon.getAbsolutePath();
        } catch (RuntimeException | IOException e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException ignored) {
        }
    }
}
