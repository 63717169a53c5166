package com.ds.luyoutools;

import android.content.Context;

import com.ds.luyoutools.utils.PreferencesUtils;

/**
 * The recording settings, kept in the preferences under the keys in Config. getConfig reads them,
 * with defaults for what was never saved; saveConfig writes every field back.
 */
public class RecordConfig {
    /** Capture method from API 21 on: "MediaCodec" or "MediaRecorder". */
    public String recMethodHigh21;
    /** Capture method below API 21: "gpu" or "mem". */
    public String recMethodLow21;
    /** Definition of a recording: "fd", "sd", "hd" or "uhd". */
    public String videoQuality;
    /** Definition of a live stream, same values. */
    public String liveQuality;
    /** Video bitrate in bps; 0 lets the recorder choose. */
    public int bitRate;
    /** Output rotation in degrees. */
    public int rotate;
    public boolean audioEnable;
    public boolean colorInverse;

    public static RecordConfig getConfig(Context context) {
        RecordConfig config = new RecordConfig();
        config.recMethodHigh21 = PreferencesUtils.getString(context, Config.KEY_REC_METHOD_HIGHTHAN_21, "MediaCodec");
        config.recMethodLow21 = PreferencesUtils.getString(context, Config.KEY_REC_METHOD_LOWTHAN_21, "gpu");
        config.videoQuality = PreferencesUtils.getString(context, Config.KEY_REC_VIDEO_QUALITY, "fd");
        config.liveQuality = PreferencesUtils.getString(context, Config.KEY_LIVE_VIDEO_QUALITY, "fd");
        config.bitRate = PreferencesUtils.getInt(context, Config.KEY_BITRATE, 0);
        config.rotate = PreferencesUtils.getInt(context, Config.KEY_VIDEO_ROTATE, 0);
        config.audioEnable = PreferencesUtils.getBoolean(context, Config.KEY_AUDIO_SWITCH, true);
        config.colorInverse = PreferencesUtils.getBoolean(context, Config.KEY_COLOR_REPAIR, false);
        return config;
    }

    public void saveConfig(Context context) {
        PreferencesUtils.putString(context, Config.KEY_REC_METHOD_HIGHTHAN_21, recMethodHigh21);
        PreferencesUtils.putString(context, Config.KEY_REC_METHOD_LOWTHAN_21, recMethodLow21);
        PreferencesUtils.putString(context, Config.KEY_REC_VIDEO_QUALITY, videoQuality);
        PreferencesUtils.putString(context, Config.KEY_LIVE_VIDEO_QUALITY, liveQuality);
        PreferencesUtils.putInt(context, Config.KEY_BITRATE, bitRate);
        PreferencesUtils.putInt(context, Config.KEY_VIDEO_ROTATE, rotate);
        PreferencesUtils.putBoolean(context, Config.KEY_AUDIO_SWITCH, audioEnable);
        PreferencesUtils.putBoolean(context, Config.KEY_COLOR_REPAIR, colorInverse);
    }

    @Override
    public String toString() {
        return "RecordConfig [recMethodHigh21=" + recMethodHigh21 + ", recMethodLow21=" + recMethodLow21
                + ", videoQuality=" + videoQuality + ", liveQuality=" + liveQuality + ", bitRate=" + bitRate
                + ", rotate=" + rotate + ", audioEnable=" + audioEnable + ", colorInverse=" + colorInverse + "]";
    }
}
