/*
 * Holds one MediaProjection in a static field for the whole process; LuYouV2Service reads it
 * through getMediaProjection just before starting a recording.
 */
package com.ds.luyoutools;

import android.media.projection.MediaProjection;

public class LuyouDataCacheStatic {
    private static MediaProjection mCacheMediaProjection;

    public static MediaProjection getMediaProjection() {
        return mCacheMediaProjection;
    }

    public static void setMediaProjection(MediaProjection mediaProjection) {
        LuyouDataCacheStatic.mCacheMediaProjection = mediaProjection;
    }

}
