/*
 * Coordinates one screen recording or live-streaming session. A single shared instance owns one
 * RecordNative and the VideoRecorder and AudioRecorder that push data into it, turns the caller's
 * settings into an encoder size and rates, and starts or stops the three parts together. Start
 * runs in a fixed order: the native side first, then video, then audio. If any step fails, the
 * whole set is stopped again. Events coming back through RecordNative are passed on to the
 * registered listener, and disconnects, errors and missing packets also stop a running session.
 */
package com.garnotro.core;

import android.media.projection.MediaProjection;
import android.util.Log;
import android.view.SurfaceHolder;

public class RecordManager {
    private static final boolean DEBUG = true;
    private static final String TAG = "luyou";

    /**
     * Created lazily by getInstance and shared by every caller, so there is only one native object
     * and one pair of recorders.
     */
    private static RecordManager instance   = null;

    private RecordNative    recordNative;
    private VideoRecorder   videoRecorder;
    private AudioRecorder   audioRecorder;

    private boolean         isStart         =   false;
    private boolean         isPause         =   false;
    private boolean         isConnected     =   false;
    private SurfaceHolder   holder          =   null;

    private RecordListenner listener;
    private int             width;
    private int             height;
    private int             rotate;
    private String          definition;
    private int             videoBitrate;
    private int             videoFramerate;
    private int             videoRotate;
    public boolean          audioEnable;
    public String           filePath;
    private boolean         bHideMode;
    private boolean         bLive;
    private boolean         bRecord;

    public static RecordManager getInstance() {
        if (null == instance) {
            instance = new RecordManager();
        }

        return instance;
    }

    private RecordManager() {
        Log.i(TAG, "IPCamera 2016071101 @ Sample Corp.");
        isStart = false;
        isPause = false;
        isConnected = false;
        holder = null;
        // RecordNative is built first because both recorders take it in their constructors and
        // send their data into it.
        recordNative = new RecordNative(this);
        videoRecorder = new VideoRecorder(recordNative);
        audioRecorder = new AudioRecorder(recordNative);
    }

    /**
     * Elapsed time comes only from the video recorder; it is 0 if there is no video recorder.
     */
    public long getRecordTime() {
        long videoTime = 0;
        if (videoRecorder != null)
            videoTime = videoRecorder.GetRecordTime();
        return videoTime;
    }

    public boolean isStart() {
        return isStart;
    }

    public boolean isPause() {
        return isPause;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setListener(RecordListenner listener) {
        this.listener = listener;
    }

    public boolean checkAudioAuthorization() {
        return audioRecorder.checkAuthorization();
    }

    public void setExVideo(int index, boolean enable) {
        videoRecorder.setExVideo(index, enable);
    }

    public void  inputExVideoData(int index, long data, int size, int srcWidth,
                           int srcHeight, int originX, int originY, int dstWidth, int dstHeight) {
        videoRecorder.inputExVideoData(index, data, size, srcWidth, srcHeight, originX, originY, dstWidth, dstHeight);
    }

    public  int getVideoFramerate()
    {
        return videoFramerate;
    }
    public void setVideoFramerate(int framerate)
    {
        this.videoFramerate = framerate;
        // The value is copied into the video recorder at once. adaptConfig may still replace a
        // value of zero or less when the session starts.
        videoRecorder.framerate = videoFramerate;
    }
    public  int getVideoBitrate()
    {
        return videoBitrate;
    }
    public void setVideoBitrate(int videoBitrate)
    {
        this.videoBitrate = videoBitrate;
    }

    public void setAudioEnable(boolean audioEnable) {
        this.audioEnable = audioEnable;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    /**
     * Live and record are exclusive: turning live on turns recording to a file off, and the
     * reverse.
     */
    public void setLive(boolean live){
        this.bLive = live;
        this.bRecord = !live;
    }
    /**
     * Passes the flag to the video recorder and to the native side. start_i calls this with false
     * on every start.
     */
    public void setHideMode(boolean bHideMode) {
        this.bHideMode = bHideMode;
        if(audioRecorder != null){
        }
        Log.e(TAG,"vaaa " +bHideMode);
        if(videoRecorder != null) {
            Log.e(TAG, "video set hidemode " + bHideMode);
            videoRecorder.setHideMode(bHideMode);
        }
        Log.i(TAG,"hidemode "  +bHideMode);
        recordNative.setHideMode(bHideMode);
    }

    public void setRecordFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    /**
     * Mute is read and written straight on the audio recorder. While it is set, the audio thread
     * sends a buffer that was allocated and never written, in place of the captured bytes.
     */
    public boolean getMute() {
        return audioRecorder.isMute;
    }

    public void setMute(boolean isMute)
    {
        audioRecorder.isMute = isMute;
    }

    /**
     * Maps the definition to a portrait size, with height larger than width, and swaps the two for
     * a rotation of 90 or 270. Any other definition keeps the previous width and height.
     */
    private void adaptConfig(){
        if(definition.equals("fd")){
            height = 480;
            width = 270;
        }
        else if(definition.equals("sd")){
            height = 640;
            width = 360;
        }
        else if(definition.equals("hd")){
            height = 854;
            width = 480;
        }
        else if(definition.equals("uhd")){
            height = 1280;
            width = 720;
        }
        if(rotate == 90 || rotate == 270){
            // Swaps without a temporary. With width 480 and height 854: width becomes 480^854,
            // then height becomes 480, then width becomes 854.
            width ^= height;
            height ^= width;
            width ^= height;
        }
        Log.d(TAG, definition + "width:" +width +"height:"+height);
        // Defaults are keyed on the smaller side, so rotation does not change them. For example,
        // "sd" gives 360, which yields 600000 bps and 13 fps when neither was set.
        int size = width < height ? width:height;
        // Pick default bitrate and framerate by the smaller side.
        if(videoBitrate <= 0) {
            if (size >= 720) {
                videoBitrate = 2000000;
            } else if (size >= 640) {
                videoBitrate = 1000000;
            } else if (size >= 540) {
                videoBitrate = 900000;
            } else if (size >= 450) {
                videoBitrate = 800000;
            } else if (size >= 360) {
                videoBitrate = 600000;
            } else if (size >= 270) {
                videoBitrate = 500000;
            } else {
                videoBitrate = 300000;
            }
        }
        if(videoFramerate <= 0){
            if (size >= 720) {
                videoFramerate = 12;
            }else if (size >= 640) {
                videoFramerate = 12;
            }else if (size >= 540) {
                videoFramerate = 12;
            }else if (size >= 450) {
                videoFramerate = 12;
            } else if (size >= 360) {
                videoFramerate = 13;
            } else if (size >= 270) {
                videoFramerate = 14;
            } else {
                videoFramerate = 15;
            }
        }
    }
    /**
     * Clearing both values to zero makes the next adaptConfig pick defaults again. As a result,
     * setVideoBitrate and setVideoFramerate hold for one session only.
     */
    private void resetConfig(){
        videoBitrate = 0;
        videoFramerate = 0;
    }
    /**
     * adaptConfig must run first, because the width, height, framerate and bitrate it settles are
     * passed on to the native side and the video recorder. A nonzero return from
     * recordNative.start is treated as failure.
     */
    private boolean start_i(MediaProjection mediaProjection) {
        boolean ret = false;

        Log.i(TAG, "IPCamera start_i.");
        adaptConfig();
        setHideMode(false);
        Log.d(TAG,"start_i audioEnable:"+audioEnable);
        if (0 != recordNative.start(6, 0, width,height, 0,  width, height, videoFramerate,videoBitrate,audioEnable,bLive,bRecord,filePath)) {
            Log.e(TAG, "recordNative start failed.");
        }
        else if (videoRecorder.start(videoFramerate, width,height,mediaProjection)) {
            Log.d(TAG,"audioEnable:"+audioEnable);
            // With audio disabled, the short-circuit skips audioRecorder.start entirely, and that
            // counts as success.
            if (!audioEnable || audioRecorder.start()) {
                // The video recorder reports its start time through this callback. The audio
                // thread counts and sends nothing until setStartTime gives a nonzero value, so
                // audio timestamps are measured from the same start as video.
                videoRecorder.setCallBack(new VideoRecorder.StartTimeCallBack() {
                    @Override
                    public void setStartTime(long start) {
                        audioRecorder.setStartTime(start);
                    }
                });
                ret = true;
            }
        }
        return ret;
    }

    private void stop_i() {
        Log.i(TAG, "IPCamera stop_i.");
        videoRecorder.stop();
        audioRecorder.stop();
        recordNative.stop();
        resetConfig();
    }

    public boolean start(MediaProjection mediaProjection) {
        boolean ret = false;

        Log.i(TAG, "IPCamera start.");
        if (isStart()) {
            Log.i(TAG, "IPCamera running now.");
        }
        else {
            if (start_i(mediaProjection)) {
                isStart = true;
                listener.onStarted();
                ret = true;
            }
            else {
                // stop_i tears down whatever parts did start and clears the rates. isStart stays
                // false and no listener method is called.
                stop_i();
            }
        }
        return ret;
    }

    /**
     * Runs whether or not a session is active, and always ends with listener.onStopped.
     */
    public void stop() {
        Log.i(TAG, "IPCamera stop.");
        isStart = false;
        stop_i();
        listener.onStopped();
    }

    public void pause() {
        Log.i(TAG, "IPCamera pause.");
        isPause = true;
        videoRecorder.pause();
        audioRecorder.pause();
    }

    public void resume() {
        Log.i(TAG, "IPCamera resume.");
        videoRecorder.resume();
        audioRecorder.resume();
        isPause = false;
    }

    /**
     * Returns 1 while not connected; the native drop rate is only asked for after onConnected.
     */
    public float getVideoFrameDropRate() {
        float ret = 1f;

        if (true == isConnected) {
            ret = recordNative.getVideoFrameDropRate();
        }

        return ret;
    }

    public float getAudioFrameDropRate() {
        float ret = 1f;

        if (true == isConnected) {
            ret = recordNative.getAudioFrameDropRate();
        }

        return ret;
    }

    public long getSendRate() {
        return recordNative.getSendRate();
    }

    public long[] upSpeedTest(String url, int seconds) {
        return recordNative.upSpeedTest(url, seconds);
    }

    public String getLiveUrl() {
        return listener.getLiveUrl();
    }

    public void onConnected() {
        Log.i(TAG, "onConnected.");
        isConnected = true;
        listener.onConnected();
    }

    public void onStreaming() {
        Log.i(TAG, "onStreaming");
        listener.onStreaming();
    }

    /**
     * Only the flag changes here; the session keeps running while the native side reconnects.
     */
    public void onDisconnectedAndWillTryReconnect() {
        Log.w(TAG, "onDisconnectedAndWillTryReconnect.");
        isConnected = false;
    }

    public void onDisconnected() {
        Log.i(TAG, "onDisconnected.");
        isConnected = false;
        // The check and the stop run under the manager's lock, which the other stopping events
        // also take. Because stop sets isStart to false first, two such events cannot both stop
        // the session.
        synchronized (this) {
            if (isStart()) {
                stop();
            }
            listener.onDisconnected();
        }
    }

    public void onReconnected() {
        Log.w(TAG, "onReconnected.");
        isConnected = true;
    }

    /**
     * Unlike the other stopping events, this one makes no listener call.
     */
    public void onNotPushVideoPacket() {
        Log.e(TAG, "onNotPushVideoPacket.");
        synchronized (this) {
            if (isStart()) {
                stop();
            }
        }
    }

    public void onNotPushAudioPacket() {
        Log.e(TAG, "onNotPushAudioPacket.");
        synchronized (this) {
            if (isStart()) {
                stop();
            }
            listener.onNotPushAudioPacket();
        }
    }

    public void onVideoPacketDropout() {
        Log.e(TAG, "onVideoPacketDropout.");
        listener.onVideoPacketDropout();
    }

    public void onAudioPacketDropout() {
        Log.e(TAG, "onAudioPacketDropout.");
        listener.onAudioPacketDropout();
    }

    public void onError() {
        Log.e(TAG, "onError.");
        synchronized (this) {
            if (isStart()) {
                stop();
            }
            listener.onError();
        }
    }

    public void onUpdateUpSpeed(long speed, int delayMillisecond) {
        listener.onUpdateUpSpeed(speed, delayMillisecond);
    }
}
