/*
 * Runs screen recording or live streaming as a started service, driven by intents that its static
 * helpers build. Each intent carries a TYPE code: onStartCommand posts it to a HandlerThread, and
 * onHandleIntent acts on it there, one request at a time. A start request only saves the mode and
 * the path or URL, then opens GetMediaProjectionActivity. The recording begins when a
 * GET_MEDIAPROJECTION_RESULT intent arrives: the service then reads the projection from
 * LuyouDataCacheStatic and configures the RecordManager. RecordManager events come back through an
 * inner listener to protected hooks, which hold a wake lock while recording and notify an optional
 * RecordListener.
 */
package com.ds.luyoutools;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ds.luyoutools.utils.LogUtils;
import com.garnotro.core.RecordListenner;
import com.garnotro.core.RecordManager;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class LuYouV2Service extends StandOutWindow {
    private static final String TAG = LuYouV2Service.class.getSimpleName();
    /**
     * Request codes carried in the TYPE extra and matched in onHandleIntent. An intent without
     * TYPE reads as 0, matches none of them and is ignored.
     */
    protected static final int TYPE_START_REC = 1;
    protected static final int TYPE_START_LIVE = 2;
    protected static final int TYPE_PAUSE = 3;
    protected static final int TYPE_RESUME = 4;
    protected static final int TYPE_STOP = 5;
    private static final int TYPE_OPEN_HIDEMODE = 7;
    private static final int TYPE_CLOSE_HIDEMODE = 8;
    private static final int GET_MEDIAPROJECTION_RESULT = 9;
    /**
     * Created in onCreate before any onStartCommand can run, and used only to queue intents onto
     * the worker looper.
     */
    private volatile ServiceHandler mServiceHandler;
    private volatile Looper mServiceLooper;
    private Intent mIntent;
    /**
     * Saved when a start intent is handled and read later when the permission result arrives,
     * because that intent carries neither value.
     */
    private String mRecVideoPath;
    private String mLiveUrl;
    /**
     * The data is stored only for the two start types, as PATH for recording and URL for live.
     * Every other type drops it.
     */
    protected static Intent createIntent(Context context,
                                         Class<? extends LuYouV2Service> cls, int type, String data) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("TYPE", type);
        if (data != null) {
            if (type == TYPE_START_REC) {
                intent.putExtra("PATH", data);
            } else if (type == TYPE_START_LIVE) {
                intent.putExtra("URL", data);
            }
        }
        return intent;
    }

    /**
     * Used only for the permission result. For any other type the boolean is dropped and the
     * intent holds TYPE alone.
     */
    protected static Intent createIntent(Context context,
                                         Class<? extends LuYouV2Service> cls, int type, boolean result) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("TYPE", type);
        if (type == GET_MEDIAPROJECTION_RESULT) {
            intent.putExtra("result", result);
        }
        return intent;
    }

    /**
     * For example, startRec(ctx, MyService.class, "/sdcard/a.mp4") sends TYPE 1 with PATH set. The
     * recording itself starts only after permission is granted.
     */
    public static void startRec(Context context,
                                Class<? extends LuYouV2Service> cls, String videoPath) {
        context.startService(createIntent(context, cls, TYPE_START_REC,
                videoPath));
    }

    public static void startLive(Context context,
                                 Class<? extends LuYouV2Service> cls, String rtmpUrl) {
        context.startService(createIntent(context, cls, TYPE_START_LIVE,
                rtmpUrl));
    }

    public static void pause(Context context,
                             Class<? extends LuYouV2Service> cls) {
        // The cast picks the String overload, so no data is stored.
        context.startService(createIntent(context, cls, TYPE_PAUSE, (String) null));
    }

    public static void resume(Context context,
                              Class<? extends LuYouV2Service> cls) {
        context.startService(createIntent(context, cls, TYPE_RESUME, (String) null));
    }

    public static void stop(Context context,
                            Class<? extends LuYouV2Service> cls) {
        context.startService(createIntent(context, cls, TYPE_STOP, (String) null));
    }

    public static void openHideMode(Context context,
                                    Class<? extends LuYouV2Service> cls) {
        context.startService(createIntent(context, cls, TYPE_OPEN_HIDEMODE, (String) null));
    }

    public static void closeHideMode(Context context,
                                     Class<? extends LuYouV2Service> cls) {
        context.startService(createIntent(context, cls, TYPE_CLOSE_HIDEMODE, (String) null));
    }

    /**
     * Delivers the recording permission result to the service.
     * @param context the context used to start the service.
     * @param cls the service class.
     * @param result of getting recording permission.
     */
    public static void setMediaProjectionResult(Context context,
                                                Class<? extends LuYouV2Service> cls, boolean result) {
        LogUtils.d(TAG, "getMediaProjectionResult isSuccess = " + result);
        context.startService(createIntent(context, cls, GET_MEDIAPROJECTION_RESULT, result));
    }

    private void requestRecordPermission() {
        // The activity is launched from the service, so FLAG_ACTIVITY_NEW_TASK is needed for a
        // non-activity context. The class extra is getClass(), which is the runtime subclass
        // rather than LuYouV2Service.
        Intent intent = new Intent(LuYouV2Service.this, GetMediaProjectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("class", getClass());
        startActivity(intent);
    }
    /**
     * Receive the screen sharing permission result.
     * @param isSuccess of screen sharing permission.
     */
    protected void onMediaProjectionResult(boolean isSuccess) {
        LogUtils.d(TAG,"onMediaProjectionResult isSuccess = " + isSuccess + " mIsLive = " + mIsLive);
        // A false result is reported to the record listener as code 600, as startLiveOrRec
        // reports a missing projection.
        if (isSuccess) {
            // mIsLive comes from the last start intent handled, so a start of the other kind sent
            // before the result arrives decides the mode.
            if (mIsLive) {
                startLiveOrRec(mLiveUrl, true);
            } else {
                startLiveOrRec(mRecVideoPath, false);
            }
        } else if (mRecListener != null) {
            mRecListener.onRecordFail(600, "User denied screen sharing permission.");
        }
    }

    /**
     * Sets the screen sharing projection used for recording,
     * please override if necessary.
     * @param mp the media projection.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setMediaProjection(MediaProjection mp) {
        LogUtils.d(TAG,"setMediaProjection projection = " + mp);
        mMediaProjection = mp;
    }

    /**
     * Runs on the LuYouService thread, so every request, including pause, stop and the permission
     * result, is handled in the order it was sent and never at the same time as another.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent) msg.obj);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(TAG, "onCreate");
        // The thread and handler must exist before onStartCommand posts to them. The listener is
        // registered here so that RecordManager events reach this instance.
        HandlerThread thread = new HandlerThread("LuYouService");
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        mRecordManger = RecordManager.getInstance();
        mKuPlayRecordListenner = new KuPlayRecordListenner();
        mRecordManger.setListener(mKuPlayRecordListenner);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Each bind returns a new binder whose get() hands back this service, which lets a bound
        // client call setRecListener and the status getters directly.
        return new KuPlayServiceBinder();
    }

    public class KuPlayServiceBinder extends Binder {
        public LuYouV2Service get() {
            return LuYouV2Service.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(TAG,"onStartCommand intent = " + intent + " flags = " + flags + " startId = " + startId);
        // Only hands the intent to the worker thread; the return value comes from StandOutWindow.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mIntent = intent;
        mServiceHandler.sendMessage(msg);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops any intents still queued. A running recording is then stopped,
        // with live mode cleared first.
        mServiceLooper.quit();
        if (null != mRecordManger && isRecording()) {
            mRecordManger.setLive(false);
            mRecordManger.stop();
        }
    }

    private void onHandleIntent(Intent intent) {
        // A null intent is skipped. Without a RecordManager no request is acted on and only a
        // toast is shown.
        if (intent == null) {
            return;
        }
        int type = intent.getIntExtra("TYPE", 0);
        LogUtils.d(TAG,"onHandleIntent type = " + type);
        if (mRecordManger == null) {
            Toast.makeText(this, "mRecordManger is null.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Neither start type starts recording here. Both store the mode and target, then wait for
        // the permission result handled further down.
        if (type == TYPE_START_REC) {
            mIsLive = false;
            mRecVideoPath = intent.getStringExtra("PATH");
            requestRecordPermission();
        } else if (type == TYPE_START_LIVE) {
            mIsLive = true;
            // Keep the URL: later intents (the permission result) do not carry it.
            mLiveUrl = intent.getStringExtra("URL");
            requestRecordPermission();
        }  else if (type == TYPE_PAUSE) {
            // Pause needs a running recording. Resume needs one that is both running and paused,
            // so resuming an unpaused recording only logs an error.
            if (isRecording()) {
                mRecordManger.pause();
                onRecordingPaused();
            } else {
                LogUtils.e(TAG, "[failed]Current status is not recording.");
            }
        } else if (type == TYPE_RESUME) {
            if (!isRecording()) {
                LogUtils.e(TAG, "[failed]Current status is not recording.");
            } else if (!isPaused()) {
                LogUtils.e(TAG, "[failed]Current status is not paused.");
            } else {
                mRecordManger.resume();
                onRecordingResumed();
            }
        } else if (type == TYPE_STOP) {
            // Stop runs the endLiveByUser hook and then stop(), whether or not anything is
            // recording.
            endLiveByUser();
            stop();
        } else if (type == TYPE_OPEN_HIDEMODE) {
            // Hide mode only toggles RecordManager.setHideMode and does not check whether
            // recording is running.
            LogUtils.i(TAG,"TYPE_OPEN_HIDEMODE.");
            mRecordManger.setHideMode(true);
        }  else if (type == TYPE_CLOSE_HIDEMODE) {
            LogUtils.i(TAG,"TYPE_CLOSE_HIDEMODE.");
            mRecordManger.setHideMode(false);
        } else if (type == GET_MEDIAPROJECTION_RESULT) {
            // A missing result extra reads as false and is treated as a denial.
            boolean result = intent.getBooleanExtra("result", false);
            LogUtils.e(TAG, "GET_MEDIAPROJECTION_RESULT. result = " + result);
            onMediaProjectionResult(result);
        }

    }

    /**
     * Example: startLive with a null URL stores no URL extra, so recordFilePath is empty here and
     * getPushUrl() is asked. The base version returns null, so the call ends in
     * onRecordingFailed(4, ...). Recording mode never uses this fallback; an empty path goes to
     * start() as is.
     */
    private void startLiveOrRec(String recordFilePath, boolean isLive) {
        mIsLive = isLive;
        RecordConfig config = RecordConfig.getConfig(getApplicationContext());
        LogUtils.i(TAG,"startLiveOrRec config = " + config);
        // Quality comes from config.liveQuality or config.videoQuality depending on the mode.
        // Rotate, bitRate and audioEnable come from the same config.
        String definition;
        if (isLive) {
            definition = config.liveQuality;
            if(TextUtils.isEmpty(recordFilePath)){
                recordFilePath = getPushUrl();
                LogUtils.d(TAG,"getPushUrl url = " + recordFilePath);
                if(TextUtils.isEmpty(recordFilePath)){
                    onRecordingFailed(4,"get live url failed");
                    return;
                }
            }
        } else {
            definition = config.videoQuality;
        }
        // The projection is re-read from the static cache on every start and overwrites the field.
        // A null there becomes failure 600 even if setMediaProjection was called earlier.
        setMediaProjection(LuyouDataCacheStatic.getMediaProjection());
        if(mMediaProjection == null){
            onRecordingFailed(600,
                    "User denied screen sharing permission.");
        }else if (start(isLive, definition, config.rotate,
                config.bitRate, config.audioEnable, recordFilePath,mMediaProjection)) {
            LogUtils.i(TAG,"start success!");
        } else {
            LogUtils.i(TAG,"start failed!");
            onRecordingFailed(1,
                    "start failed");
        }
    }

    private KuPlayRecordListenner mKuPlayRecordListenner = null;

    /**
     * Maps RecordManager events onto this service. Start and stop go to the recording hooks, a
     * disconnect fails with code 4 and an error fails with code 1; the other events are only
     * logged.
     */
    private class KuPlayRecordListenner implements RecordListenner{
        @Override
        public String getLiveUrl() {
            // Live URL requests from the recorder use the same getPushUrl() as the empty-URL
            // fallback in startLiveOrRec.
            String pushUrl = getPushUrl();
            LogUtils.i(TAG,"getLiveUrl pushUrl = " + pushUrl);
            return pushUrl;
        }

        @Override
        public void onStarted() {
            LogUtils.d(TAG,"onStarted");
            onRecordingStarted();
        }

        @Override
        public void onStopped() {
            LogUtils.d(TAG,"onStopped");
            onRecordingStoped();
        }

        @Override
        public void onConnected() {
            LogUtils.d(TAG,"onConnected");
        }

        @Override
        public void onStreaming() {
            LogUtils.d(TAG,"onStreaming");
        }

        @Override
        public void onDisconnected() {
            LogUtils.d(TAG,"onDisconnected");
            onRecordingFailed(4,"net work disconnected");
        }

        @Override
        public void onNotPushAudioPacket() {
            LogUtils.d(TAG,"onNotPushAudioPacket");
        }

        @Override
        public void onVideoPacketDropout() {
            LogUtils.d(TAG,"onVideoPacketDropout");
        }

        @Override
        public void onAudioPacketDropout() {
            LogUtils.d(TAG,"onAudioPacketDropout");
        }

        @Override
        public void onError() {
            LogUtils.d(TAG,"onError");
            onRecordingFailed(1,"unknow error!!");
        }

        @Override
        public void onUpdateUpSpeed(long speed, int delayMillisecond) {
            LogUtils.d(TAG,"onUpdateUpSpeed");
        }


    }

    /**
     * Set in onCreate. The getters still check it for null and report not recording, zero time or
     * zero loss when it is missing.
     */
    private RecordManager mRecordManger = null;
    private MediaProjection mMediaProjection;
    /**
     * Start recording.
     * @param bLive The live mode or record mode.
     * @param definition The definition.
     * @param rotate The rotation angle.
     * @param bitrate The Video bitrate
     * @param audioEnable Whether audio is recorded (always on in live mode).
     * @param filePath The path to save the file, or the live push address.
     * @param mp The screen sharing projection.
     * @return Successfully recording, default failure.
     */
    protected boolean start(boolean bLive, String definition,
                            int rotate, int bitrate, boolean audioEnable, String filePath, MediaProjection mp) {
        LogUtils.d(TAG,"start bLive = " + bLive + " definition:" +
                definition + " rotate:" + rotate + " audioEnable:" + audioEnable + " filePath:" + filePath);
        // In live mode audio is forced on and setVideoBitrate is not called, so the bitrate and
        // audioEnable arguments affect only file recording. The result is whatever
        // RecordManager.start(mp) returns.
        mRecordManger.setLive(bLive);
        if(bLive){
            mRecordManger.setRecordFilePath(filePath);
            mRecordManger.setAudioEnable(true);
        }else{
            mRecordManger.setRecordFilePath(filePath);
            mRecordManger.setVideoBitrate(bitrate);
            mRecordManger.setAudioEnable(audioEnable);
        }
        mRecordManger.setDefinition(definition);
        mRecordManger.setRotate(rotate);
        return mRecordManger.start(mp);
    }

    /**
     * Empty hook; TYPE_STOP calls it just before stop().
     */
    protected void endLiveByUser() {
    }

    /**
     * Stop recording.
     */
    protected void stop() {
        mRecordManger.setLive(false);
        mRecordManger.stop();
    }

    /**
     * Recording?
     * @return current recording?
     */
    public boolean isRecording() {
        return mRecordManger != null && mRecordManger.isStart();
    }

    /**
     * Current status is paused?
     * @return current recording status is paused?
     */
    public boolean isPaused() {
        return mRecordManger != null && mRecordManger.isPause();
    }

    /**
     * Get the duration of the recording.
     * @return The duration of the recording
     */
    public int getRecTime() {
        // The cast narrows the recorder's time to int. With no RecordManager the result is 0.
        return mRecordManger != null ? (int) mRecordManger.getRecordTime() : 0;
    }

    /**
     * Get video frame loss ratio
     * @return The frame loss ratio
     */
    public float getVideoLostFrame() {
        return mRecordManger != null ? mRecordManger.getVideoFrameDropRate() : 0.0f;
    }

    /**
     * Get the live flow address, create video + audio combination stream, must be overridden
     * @return live flow address
     */
    protected String getPushUrl() {
        // The base version has no URL, so live mode without an explicit URL fails with code 4
        // unless a subclass returns one.
        return null;
    }

    /**
     * Optional. Every notifying hook checks it for null, and it is a separate type from the inner
     * RecordListenner.
     */
    public RecordListener mRecListener;
    public void setRecListener(RecordListener listener) {
        mRecListener = listener;
    }

    /**
     * Called when recording begins, and subclasses can override it
     */
    protected void onRecordingStarted() {
        // The wake lock taken here on start is released in onRecordingStoped, so the CPU stays
        // awake between the two recorder callbacks.
        startWakeLock(getApplicationContext());

        if(mRecListener!=null){
            mRecListener.onRecordStart();
        }
    }

    /**
     * Called when the pause recording starts, and subclasses can override it
     */
    protected void onRecordingPaused() {
        // Pause is reported to the listener, but the wake lock stays held until the recording
        // stops.
        if(mRecListener!=null){
            mRecListener.onRecordPause();
        }
    }

    /**
     * Called when recording resumes, subclass can rewrite
     */
    protected void onRecordingResumed() {
    }

    /**
     * Recording failed to call, subclass can rewrite
     */
    protected void onRecordingFailed(int code, String description) {
        // Failure codes used in this class: 1 means a start or recorder error, 4 means no live URL
        // or a lost network, and 600 means permission was denied or no projection was cached.
        if(mRecListener!=null){
            mRecListener.onRecordFail(code, description);
        }
    }

    /**
     * Error message, you can choose whether to stop recording
     */
    protected void onRecordingWarning(int code, String description) {
    }

    /**
     * Recording stop called, subclass can rewrite
     */
    protected void onRecordingStoped() {
        releaseWakeLock();
        if(mRecListener!=null){
            mRecListener.onRecordStop();
        }
    }

    @Override
    public String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    @Override
    public int getAppIcon() {
        ApplicationInfo applicationInfo = getApplicationInfo();
        // Falls back to the logo when the manifest sets no icon, which gives a resource id of 0.
        return  applicationInfo.icon == 0 ? applicationInfo.logo : applicationInfo.icon;
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {

    }

    @Override
    public StandOutLayoutParams getParams(int id, Window window) {
        return null;
    }

    private void startWakeLock(Context context) {
        // Any previous lock is released and dropped first, so a second start never leaves an older
        // lock held.
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LuYouService.class.getName());
        // The lock is not reference counted, so one release() frees it however many times it was
        // acquired.
        mWakeLock.setReferenceCounted(false);

        LogUtils.i("Start Recording ");
        mWakeLock.acquire();
    }

    private void releaseWakeLock() {
        // Releases the lock only while it is held, then clears the field so the next start builds
        // a new one.
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                LogUtils.i("Stop Recording releaseWakeLock");
                mWakeLock.release();
            }
            mWakeLock = null;
        }
    }
    private PowerManager.WakeLock mWakeLock;
    /**
     * Written by both start intents and by startLiveOrRec. onMediaProjectionResult reads it to
     * choose between mLiveUrl and mRecVideoPath.
     */
    private boolean mIsLive;
}
