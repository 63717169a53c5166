/*
 * Java front end for a native recording library, kept as one shared instance. It runs an audio
 * reader thread and a video reader thread and forwards each chunk they produce into the native
 * write methods. Most capitalised public methods simply call a private native method of the same
 * name. Native results and events flow back through the single registered Callback. onError,
 * onPublishing, startLuyoucap, stopVideoRecord and getConfigPath use that Callback when one is
 * set, and otherwise fall back to logging, 0 or a fixed path.
 */
package com.dordero.core;

import android.media.projection.MediaProjection;
import android.util.Log;

import com.common.SystemPropertiesUtils;

import java.nio.ByteBuffer;

/*
 * Luyou recorder entity class
 */
public class AppRecorder {
    private final static String TAG = "mytest_apprecord";

    static {
        // Loaded once, when the class is first initialised; every native method below needs it,
        // and a missing library throws UnsatisfiedLinkError at that point.
        System.loadLibrary("luyou");
    }

    //video and audio read thread
    private AudioRecoderThread mAudioRecoderThread = null;
    private VideoRecorderThread mVideoRecorderThread = null;

    //callback Interface
    public interface Callback {
        //callback
        public void onCallback(int event, String msg);
        //start recording
        public int startLuyoucap();
        //stop recording
        public void onRecordStop();
        //Get user whitelist file path
        public String getWhiteListFilePath();
    }

    /**
     * The one listener, set through setErrorCallback; while it is null, events are only logged and
     * startLuyoucap returns 0.
     */
    private Callback mCallback;

    private static AppRecorder mAppRecorder = null;

    private AppRecorder() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static AppRecorder getInstance() {
        if (mAppRecorder == null) {
            mAppRecorder = new AppRecorder();
        }
        return mAppRecorder;
    }

    //open audio and start reading
    public void startAudioRecord() {
        Log.i(TAG, "startAudioRecord");
        // A new thread is built on each start because AudioRecoderThread refuses to start once it
        // has left the NEW state.
        mAudioRecoderThread = new AudioRecoderThread();
        mAudioRecoderThread.setCallback(new AudioRecoderThread.Callback() {
            @Override
            public int onCallback(byte[] data, int length) {
                // Each PCM chunk goes straight to native code; a nonzero return makes the audio
                // thread stop itself after this chunk.
                return writeAudioData(data, length);
            }
        });
        mAudioRecoderThread.startRecording();
    }

    //stop read
    public void stopAudioRecord() {
        Log.i(TAG, "stopAudioRecord");
        if (mAudioRecoderThread != null) {
            // This only clears the thread's flag; the thread leaves its loop after its current
            // blocking read and then releases the AudioRecord itself, so capture may still be
            // winding down when this returns.
            mAudioRecoderThread.stopRecording();
        }
    }

    //open video and start reading
    public void startVideoRecord(int width, int height, int bitrate, int framerate, int rotate, String definition) {
        Log.i(TAG, "startVideoRecord");
        mVideoRecorderThread = new VideoRecorderThread(width, height, bitrate, framerate, rotate, definition);
        mVideoRecorderThread.setCallback(new VideoRecorderThread.Callback() {
            @Override
            public int onCallback(ByteBuffer data, int offset, int size) {
                return writeVideoData(data, offset, size);
            }
        });
        mVideoRecorderThread.startRecording();
    }

    //stop video recording
    public void stopVideoRecord() {
        Log.i(TAG, "stopVideoRecord");
        if (mVideoRecorderThread != null) {
            mVideoRecorderThread.stopRecording();
        }
        // The listener hears about the stop even when no video thread was ever started.
        if (mCallback != null) {
            mCallback.onRecordStop();
        }
    }

    /* ========================================================================================
     *	Publishing method
     * ======================================================================================== */

    public String getConfigPath() {
        //Lấy đường dẫn tệp cấu hình trắng
        if (mCallback != null) {
            // The listener decides the path; the fixed path below is used only when no listener is
            // registered.
            return mCallback.getWhiteListFilePath();
        } else {
            return "/sdcard/white_list_luyou.cfg";
        }
    }

	public String getNetConfig(String router, String livemode){
        return "";
    }

    /**
     * The push address: the system property rectools.live_url, by default the ingest on this
     * machine.
     */
    public String getLiveUrl() {
        // Falls back to the local default when the system property is unset.
        return SystemPropertiesUtils.getProperties("rectools.live_url", "rtmp://127.0.0.1:1935/live/luyoutest");
    }

    private native int support();

    public int Support() {
        return support();
    }

    //init projection object
    public int Init(MediaProjection proj) {
        // Always returns 0; the projection is only handed on to VideoRecorderThread, not checked
        // here.
        VideoRecorderThread.initParam(proj);
        return 0;
    }

    //get video parameters
    private native int parseVideoParams(String videoinfo);

    //return video info
    public int ParseVideoParams(String videoinfo) {
        return parseVideoParams(videoinfo);
    }

    private native int setJavaObject();

    //set java object
    public int SetJavaObject() {
        return setJavaObject();
    }

    //set appRecorder param
    private native int setParam(String param, String value);

    //set params
    public int SetParam(String param, String value) {
        return setParam(param, value);
    }

    private native int start(int screenWidth, int screenHeight);

    public int Start(int screenWidth, int screenHeight) {
        Log.i(TAG, "start");
        return start(screenWidth, screenHeight);
    }

    private native int stop();

    public int Stop() {
        return stop();
    }

    private native void SetHideMode(boolean bHideMode);

    public void setHideMode(boolean bHideMode){
        SetHideMode(bHideMode);
    }

    private native boolean isRecording();

    public boolean IsRecording() {
        return isRecording();
    }

    private native int supportUhd();

    //Determine whether support uhd recording
    public int isSupportHdRecord() {
        return supportUhd();
    }

    private native boolean isPaused();

    public boolean IsPaused(){
        return isPaused();
    }

    private native int getDuration();

    public int GetDuration(){
        return getDuration();
    }

    private native int pause();

    //pause record
    public int Pause(){
        return pause();
    }

    private native int resume();

    //resume record
    public int Resume(){
        return resume();
    }

    public int startLuyoucap(){
        if(mCallback != null) {
            return mCallback.startLuyoucap();
        }
        return 0;
    }

    /**
     * The error number and message reach the listener unchanged, in the same onCallback used for
     * publish events.
     */
    public void onError(int errno, String errmsg) {
        Log.e(TAG, "Error occured, errno=" + errno + ",msg=" + errmsg);
        if (mCallback != null) {
            mCallback.onCallback(errno, errmsg);
        }
    }

    public void onPublishing() {
        Log.i(TAG, "onPublishing");
        if (mCallback != null) {
            // Publishing is reported as event 0, so a listener tells it apart from an error
            // numbered 0 only by the message text.
            mCallback.onCallback(0, "onPublishing");
        }
    }

    private native int writeAudioData(byte[] audioData, int iLen);

    private native int writeVideoData(ByteBuffer videoData, int offset, int size);

    private native long getSendBitrate();

    //get send bitrate
    public long GetSendBitrate(){
        return getSendBitrate();
    }

    private native long[] testUploadSpeed(String url, int seconds);

    //kiểm tra tốc độ tải lên
    public long[] TestUploadSpeed(String url, int seconds) {
        return testUploadSpeed(url, seconds);
    }

    private native float getVideoFrameDropRate();

    //get loss rate
    public float GetVideoFrameDropRate(){
        return getVideoFrameDropRate();
    }

    private native float getAudioFrameDropRate();

    public float GetAudioFrameDropRate(){
        return getAudioFrameDropRate();
    }

    /**
     * This one listener receives errors, publish events, stop notices and start requests, and also
     * supplies the config path.
     */
    public void setErrorCallback(Callback callback) {
        this.mCallback = callback;
    }
}
