/*
 * Runs screen recording and live streaming through the AppRecorder native library, as a
 * StandOutWindow service. Static helpers pack a command code under "TYPE", plus a "PATH", "URL" or
 * "result" extra, into an intent and start the service; onStartCommand queues each intent to a
 * handler on a private HandlerThread, so onHandleIntent runs commands one after another off the
 * main thread. On API 21 and up a record or live command first launches GetMediaProjectionActivity
 * and waits for a GET_MEDIAPROJECTION_RESULT command, whose success leads to startLiveOrRec; lower
 * levels call startLiveOrRec directly. Recorder outcomes reach protected hook methods that manage
 * a wake lock and forward to the RecordListener, and bound clients query state through
 * LuYouBinder.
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
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ds.luyoutools.adaptation.LuyouCapManager;
import com.ds.luyoutools.utils.LogUtils;
import com.dordero.core.AppRecorder;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class LuYouService extends StandOutWindow {
	
	private final static String TAG = LuYouService.class.getSimpleName();
	
	/**
	 * Attaches data only under the key its type reads: "PATH" for TYPE_START_REC and "URL" for
	 * TYPE_START_LIVE; any other type, or null data, yields an intent holding only TYPE. For
	 * example startLive(ctx, cls, url) gives TYPE 2 with URL set.
	 */
	protected static Intent createIntent(Context context, Class<? extends LuYouService> cls, int type, String data) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("TYPE", type);
		if (data != null) {
			if (type == TYPE_START_REC) {
				intent.putExtra("PATH", data);
			}  else if (type == TYPE_START_LIVE) {
				intent.putExtra("URL", data);
			} 
		}

		return intent;
	}

	/**
	 * Only GET_MEDIAPROJECTION_RESULT carries the boolean, stored as "result"; onHandleIntent
	 * reads it with a default of false.
	 */
	protected static Intent createIntent(Context context, Class<? extends LuYouService> cls, int type, boolean data) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("TYPE", type);
		if (type == GET_MEDIAPROJECTION_RESULT) {
			intent.putExtra("result", data);
		}
		return intent;
	}
	
	public static void checkLuyou(Context context,  Class<? extends LuYouService> cls) {
		// TYPE_CHECK_LUYOU is handled before the recorder checks in onHandleIntent, so it runs
		// even when the native library failed to load.
		Intent intent = createIntent(context, cls, TYPE_CHECK_LUYOU, null);
		context.startService(intent);
	}
	
	/** 开始录制 */
	public static void startRec(Context context,  Class<? extends LuYouService> cls, String path) {
		Intent intent = createIntent(context, cls, TYPE_START_REC, path);
		context.startService(intent);
	}
	
	/** 开始直播 */
	public static void startLive(Context context,  Class<? extends LuYouService> cls, String url) {
		Intent intent = createIntent(context, cls, TYPE_START_LIVE, url);
		context.startService(intent);
	}
	
	/** 暂停录制/直播 */
	public static void pause(Context context,  Class<? extends LuYouService> cls) {
		Intent intent = createIntent(context, cls, TYPE_PAUSE, null);
		context.startService(intent);
	}
	
	/** 恢复录制/直播 */
	public static void resume(Context context,  Class<? extends LuYouService> cls) {
		Intent intent = createIntent(context, cls, TYPE_RESUME, null);
		context.startService(intent);
	}
	
	/** 停止录制/直播 */
	public static void stop(Context context,  Class<? extends LuYouService> cls) {
		Intent intent = createIntent(context, cls, TYPE_STOP, null);
		context.startService(intent);
	}

	/** 开启隐藏模式*/
	public static void openHideMode(Context context,  Class<? extends LuYouService> cls) {
		Intent intent = createIntent(context, cls, TYPE_OPEN_HIDEMODE, null);
		context.startService(intent);
	}

	/** 关闭隐藏模式*/
	public static void closeHideMode(Context context,  Class<? extends LuYouService> cls) {
		Intent intent = createIntent(context, cls, TYPE_CLOSE_HIDEMODE, null);
		context.startService(intent);
	}

	public static void setMediaProjectionResult(Context context,  Class<? extends LuYouService> cls, boolean isSuccess) {
		// Feeds the screen capture permission outcome into the command queue, where
		// onMediaProjectionResult starts the pending recording or reports failure.
		Intent intent = createIntent(context, cls, GET_MEDIAPROJECTION_RESULT, isSuccess);
		context.startService(intent);
	}

	/**
	 * These codes travel as the int "TYPE" extra. The two check codes return before the recorder
	 * checks; codes 1 to 9 need a loaded recorder and a non-negative mSupport. A missing TYPE
	 * reads as 0, which matches no code and does nothing beyond those checks.
	 */
	private static final int TYPE_CHECK_PERMISSION = 100;
	private static final int TYPE_CHECK_LUYOU = 110;
	
	protected static final int TYPE_START_REC = 1;
	protected static final int TYPE_START_LIVE = 2;
	protected static final int TYPE_PAUSE = 3;
	protected static final int TYPE_RESUME = 4;
	protected static final int TYPE_STOP = 5;
	private static final int TYPE_TIMER = 6;
	private static final int TYPE_OPEN_HIDEMODE = 7;
	private static final int TYPE_CLOSE_HIDEMODE = 8;
	private static final int GET_MEDIAPROJECTION_RESULT = 9;

	/**
	 * Set from LuyouDataCacheStatic in onCreate, by bound callers through setMediaProjection, and
	 * again from the cache in startLiveOrRec just before Init, so the cached value is the one the
	 * recorder receives on API 21 and up.
	 */
	private MediaProjection mMediaProjection;
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void setMediaProjection(MediaProjection projection) {
		LogUtils.d(TAG, "setMediaProjection projection = " + projection);
		this.mMediaProjection = projection;
	}

	/**
	 * Written in onCreate and read from onStartCommand and onDestroy.
	 */
	private volatile Looper mServiceLooper;
	private volatile ServiceHandler mServiceHandler;

	private LuyouCapManager mLuyouCapManager;
	private PowerManager.WakeLock mWakeLock; // 唤醒锁，开启录制/直播时持锁

	// 录制库JNI接口
	private AppRecorder mRecordJni;

	/**
	 * Taken from Support() at the end of onCreate and left at 0 if linking fails first; a negative
	 * value blocks every recorder command and makes the query methods return their defaults.
	 */
	private int mSupport; // 是否支持录制/直播
	/**
	 * Pixel size of the default display, captured once in onCreate and passed to Start;
	 * nSysVersion is the SDK level compared against LOLLIPOP.
	 */
	private int mScreenWidth, mScreenHeight, nSysVersion;
	
	/** 录制/直播监听Listener */
	public RecordListener mRecListener;
	
	public void setRecListener(RecordListener listener) {
		this.mRecListener = listener;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return new LuYouBinder();
	}
	
	@Override
	public String getAppName() {
		return getApplicationInfo().loadLabel(getPackageManager()).toString();
	}

	@Override
	public int getAppIcon() {
		ApplicationInfo info = getApplicationInfo();
        // An icon id of 0 means no icon resource, so the logo is used instead; if both are 0 the
        // result is 0.
        int icId = info.icon;
        if (icId == 0) {
            icId = info.logo;
        }
        return icId;
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
	}

	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
		return null;
	}

	@Override
	public String getPersistentNotificationMessage(int id) {
		return "点击关闭信息窗";
	}

	@Override
	public Intent getPersistentNotificationIntent(int id) {
		// The persistent notification hides the window and the hidden notification below shows it
		// again, so tapping them switches the window back and forth.
		return StandOutWindow.getHideIntent(this, getClass(), id);
	}

	@Override
	public int getHiddenIcon() {
		return getAppIcon();
	}

	@Override
	public String getHiddenNotificationTitle(int id) {
		return getAppName();
	}

	@Override
	public String getHiddenNotificationMessage(int id) {
		return "点击显示信息窗";
	}

	@Override
	public Intent getHiddenNotificationIntent(int id) {
		return StandOutWindow.getShowIntent(this, getClass(), id);
	}
	
	public int getSupport() {
		return this.mSupport;
	}
	
	/**
	 * 查看当前是否录制中
	 * @return true/false
	 */
	public boolean isRecording() {
		boolean isRec = false;
		// Without a loaded recorder or with negative support, native code is not called and false
		// is returned; isPaused and getRecTime follow the same rule, returning false and 0.
		if (mSupport >= 0 && mRecordJni != null) {
			isRec = mRecordJni.IsRecording();
		} 
		return isRec;
	}
	
	/**
	 * 查看当前是否暂停中
	 * @return true/false
	 */
	public boolean isPaused() {
		boolean isPaused = false;
		if (mSupport >= 0 && mRecordJni != null) {
			isPaused = mRecordJni.IsPaused();
		}
		return isPaused;
	}
	
	/**
	 * 获取当前录制/直播时长
	 * @return 录制/直播时长
	 */
	public int getRecTime() {
		int duration = 0;
		if (mSupport >= 0 && mRecordJni != null) {
			duration = mRecordJni.GetDuration();
		}
		return duration;
	}
	
	/**
	 * 获取当前直播出去的视频帧丢包率
	 * @return 丢包率：0~1
	 */
	public float getVideoLostFrame() {
		float rate = 0;
		// Unlike the other queries, negative support reports 1, meaning every frame lost, while a
		// missing recorder with non-negative support reports 0.
		if (mSupport >= 0) {
			if (mRecordJni != null) {
				rate = mRecordJni.GetVideoFrameDropRate();
			} 
		} else {
			return 1;
		}
		return rate;
	}

	/**
	 * 判断当前设备型号是否支持录制高清
	 * @return true/false
	 */
	public boolean isSupportHdRecord() {
		boolean isHdSupported = false;
		// Does not consult mSupport; only a native result of exactly 1 counts as supported, so 0
		// or 2 both give false.
		if (mRecordJni != null) {
			int hdSupported = mRecordJni.isSupportHdRecord();
			LogUtils.d(TAG, "isSupportHdRecord HDSupported = " + hdSupported);
			isHdSupported = hdSupported == 1;
		}
		return isHdSupported;
	}

	/**
	 * check if show floating window to record
	 * @return true : show floating window
	 * 		   false: hide floating window
	 */
	public boolean isWindowShow(){
		boolean isShow = false;
		// Looks only at window id 1; a missing window or any visibility other than VISIBLE reports
		// false.
		Window window = getWindow(1);
		if (window != null){
			if(window.visibility == Window.VISIBILITY_VISIBLE){
				isShow = true;
			}else if(window.visibility == Window.VISIBILITY_GONE){
				isShow = false;
			}
		}
		return isShow;
	}
	
	/**
	 * Each message carries one start intent, and the single looper handles them in arrival order.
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

		HandlerThread thread = new HandlerThread("LuYouService"); // 服务独立线程
		// The thread must be started before getLooper, which waits until the thread's looper
		// exists.
		thread.start();

		// Picks up any projection already held in the cache.
		setMediaProjection(LuyouDataCacheStatic.getMediaProjection());

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

		nSysVersion = android.os.Build.VERSION.SDK_INT;
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The size is read once here, so later rotation does not change the values passed to
		// Start.
		wm.getDefaultDisplay().getMetrics(metrics);
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;

		LogUtils.i(TAG, "mScreenWidth = " + mScreenWidth + " mScreenHeight = " + mScreenHeight + " nSysVersion = " + nSysVersion);

		mLuyouCapManager = new LuyouCapManager(getApplicationContext());

		// If any call here throws UnsatisfiedLinkError, mRecordJni is cleared and mSupport keeps
		// its earlier value, so commands past the check types only show a toast and queries return
		// defaults.
		try {
			mRecordJni = AppRecorder.getInstance();
			
			mRecordJni.SetJavaObject();
			
			// Maps native result codes to hooks: 0 starts living, 5 becomes warning 15, 1, 2, 3
			// and 7 become failure 1, 6 becomes failure 10, 4 stays 4, and any other code passes
			// through unchanged, e.g. 9 gives onRecordingFailed(9, msg).
			mRecordJni.setErrorCallback(new AppRecorder.Callback() {
				@Override
				public int startLuyoucap() {
					LuYouService.this.startLuyoucap();
					LogUtils.i(TAG, "startLuyoucap from callback.");
					return 0;
				}

				@Override
				public String getWhiteListFilePath() {
					return mLuyouCapManager.getWhiteListFilePath();
				}

				@Override
				public void onCallback(int result, final String msgInfo) {
					if (result == 0) {
						LogUtils.d("System.out", "code == 0");
						LuYouService.this.onLivingStarted();
					} else if (result == 5) {
						LuYouService.this.onRecordingWarning(15, msgInfo);
					} else if (result == 1 || result == 2 || result == 3 || result == 7) {
						LuYouService.this.onRecordingFailed(1, msgInfo);
					} else if (result == 6) {
						LuYouService.this.onRecordingFailed(10, msgInfo);
					} else if(result == 4) {
						LuYouService.this.onRecordingFailed(4, msgInfo);
					} else {
						LuYouService.this.onRecordingFailed(result, msgInfo);
					}
				}

				@Override
				public void onRecordStop() {
					LuYouService.this.onRecordingStoped();
				}
			});

			// Read after the callback is registered, as the last step of the try block.
			mSupport = mRecordJni.Support();

		} catch (UnsatisfiedLinkError e) {
			LogUtils.e(TAG, "UnsatisfiedLinkError:" + e.toString());
			mRecordJni = null;
		}
	}
	
	public void startLuyoucap() {
		mLuyouCapManager.startLuyoucap();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.d(TAG, "onStartCommand intent = " + intent + " flags = " + flags + " startId = " + startId);
		// The intent is queued instead of handled here, keeping native recorder calls off the main
		// thread; a null intent is queued too and dropped by onHandleIntent.
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The last live start command, kept so onMediaProjectionResult can read its URL once
	 * permission is granted.
	 */
	private Intent mIntent;

	private void startWakeLock(Context context) {
		// Any earlier lock is released and dropped first, so repeated starts hold at most one
		// lock.
		if (mWakeLock != null) {
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
			mWakeLock = null;
		}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LuYouService.class.getName());
		// Not reference counted, so one release frees it however many times acquire ran.
		mWakeLock.setReferenceCounted(false);
		LogUtils.i(TAG, "Start Recording startWakeLock");

		mWakeLock.acquire();
	}

	/**
	 * 释放唤醒锁
	 */
	private void releaseWakeLock() {
		// Does nothing when no lock exists, which lets onDestroy call it unconditionally.
		if (mWakeLock != null) {
			if (mWakeLock.isHeld()) {
				LogUtils.i(TAG, "Stop Recording releaseWakeLock");
				mWakeLock.release();
			}
			mWakeLock = null;
		}
	}
	
	/**
	 * Mode and file path of the latest start command, read later by onMediaProjectionResult.
	 */
	private boolean mIsLive;
	private String mRecVideoPath;

    private void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // A missing TYPE gives 0.
        int type = intent.getIntExtra("TYPE", 0);
        LogUtils.d(TAG, "onHandleIntent type = " + type);
        if (type == TYPE_CHECK_PERMISSION) {
            return;
        }

        if (type == TYPE_CHECK_LUYOU) {
            startLuyoucap();
            return;
        }

        // The check codes have returned above, so these guards apply only to recording commands.
        if (mRecordJni == null) {
            Toast.makeText(this, "mRecordJni is null.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mSupport < 0) {
            Toast.makeText(this, "Not support.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (type == TYPE_START_REC) { //Record
            mIsLive = false;
            mRecVideoPath = intent.getStringExtra("PATH");
            // On API 21 and up the start is deferred: it happens only when a
            // GET_MEDIAPROJECTION_RESULT command with true reaches onMediaProjectionResult.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                requestRecordPermission();
            } else {
                startLiveOrRec(mRecVideoPath, false);
            }
        } else if (type == TYPE_START_LIVE) { //Living
            mIsLive = true;
            mIntent = intent;  //保存下来，MediaProjection返回事件的时候使用
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                requestRecordPermission();
            } else {
                startLiveOrRec(intent.getStringExtra("URL"), true);
            }

        } else { 	//SET
            if (type == TYPE_PAUSE) { //pause recording
                // Pause is sent only while recording; a native result of 0 means success and fires
                // onRecordingPaused for both recording and live.
                if (mRecordJni.IsRecording()) {
                    int result = mRecordJni.Pause();
                    if (result == 0) {
                        LogUtils.i(TAG, "Pause recording successed.");
                        onRecordingPaused(); //live/record pause all calls this callback
                    } else {
                        LogUtils.e(TAG, "Pause recording failed.");
                    }
                } else {
                    LogUtils.e(TAG, "[failed]Current status is not recording.");
                }
            } else if (type == TYPE_RESUME) { //resume recording
                // Resume needs both the recording and the paused state.
                if (!mRecordJni.IsRecording()) {
                    LogUtils.e(TAG, "[failed]Current status is not recording.");
                } else {
                    if (!mRecordJni.IsPaused()) {
                        LogUtils.e(TAG, "[failed]Current status is not paused.");
                    } else {
                        int result = mRecordJni.Resume();
                        if (result == 0) {
                            LogUtils.i(TAG, "Resume recording successed.");
                            onRecordingResumed(); //live/record resume all calls this callback
                        } else {
                            LogUtils.e(TAG, "Resume recording failed.");
                        }
                    }
                }

            } else if (type == TYPE_STOP) { //stop recording
                // endLiveByUser runs before Stop. On API 21 and up onRecordingStoped is not called
                // here; at those levels it is reached only through the native onRecordStop
                // callback.
                endLiveByUser();
                int result = mRecordJni.Stop();
                LogUtils.i(TAG, "stop recording. result = " + result);
                if (result == 0) {
                    if (nSysVersion < android.os.Build.VERSION_CODES.LOLLIPOP) {
                        onRecordingStoped();
                    }
                }
            } else if (type == TYPE_TIMER) { //timer
                // The timer command only logs the current duration.
                if (mRecordJni.IsRecording()) {
                    int duration = mRecordJni.GetDuration();

                    LogUtils.v(TAG, "Recording/Living duration:" + duration);
                } else {
                    LogUtils.e(TAG, "[timer]Not recording/living.");
                }
            } else if (type == TYPE_OPEN_HIDEMODE) {
                LogUtils.i(TAG, "TYPE_OPEN_HIDEMODE.");
                mRecordJni.setHideMode(true);
            } else if (type == TYPE_CLOSE_HIDEMODE) {
                LogUtils.i(TAG, "TYPE_CLOSE_HIDEMODE.");
                mRecordJni.setHideMode(false);
            } else if (type == GET_MEDIAPROJECTION_RESULT) {
                // A missing extra reads as false and is treated as a denial.
                boolean result = intent.getBooleanExtra("result", false);
                LogUtils.e(TAG, "GET_MEDIAPROJECTION_RESULT. result = " + result);
                onMediaProjectionResult(result);
            }
        }
    }


	protected void endLiveByUser() {
	}

	/**
	 * Order matters: the capture source is prepared first (projection and Init on API 21 and up,
	 * luyoucap below), then every SetParam, then Start. Live forces audio on and uses liveQuality
	 * without a bitrate; recording takes audio, quality and bitrate from the config.
	 */
	private void startLiveOrRec(String videoPath, boolean live) {
		RecordConfig config = RecordConfig.getConfig(getApplicationContext());
		LogUtils.i(TAG, "startLiveOrRec config = " + config);
				
		if (nSysVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			
			// Overwrites any projection given through setMediaProjection with the cached one.
			setMediaProjection(LuyouDataCacheStatic.getMediaProjection());
			
			// A null projection counts as a denial; it returns with a toast and no listener call.
			if (mMediaProjection == null) {
				LogUtils.e(TAG, "User denied screen sharing permission.");
				Toast.makeText(this, "User denied screen sharing permission.", Toast.LENGTH_SHORT).show();
				return;
			}

			if (mRecordJni.Init(mMediaProjection) != 0) {
				Toast.makeText(this, "Init failed.", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			// 启动luyoucap抓屏
			mLuyouCapManager.startLuyoucap();
		}
		
		if (live) {
			mRecordJni.SetParam("audioEnable", "1");
		} else {
			mRecordJni.SetParam("audioEnable", config.audioEnable ? "1" : "0");
		}
		mRecordJni.SetParam("videoReverseColour", config.colorInverse ? "1" : "0");

		mRecordJni.SetParam("videoRotate", String.valueOf(config.rotate));
		
		if (live) {
			mRecordJni.SetParam("videoDefinition", config.liveQuality);
		} else {
			mRecordJni.SetParam("videoDefinition", config.videoQuality);
			mRecordJni.SetParam("videoBitrate", String.valueOf(config.bitRate));
		}
		if (nSysVersion < android.os.Build.VERSION_CODES.LOLLIPOP) {
			// The capture method parameter is set only below API 21.
			mRecordJni.SetParam("videoCaptureMethod", config.recMethodLow21);
		}
		
		mRecordJni.SetParam("libcapPath", mLuyouCapManager.getLibcapDstPath());
		mRecordJni.SetParam("sharedFilePath", mLuyouCapManager.getShareFilePath());
		mRecordJni.SetParam("liveEnable", live ? "1" : "0");
		String url = videoPath;
		if (live) {
			// An empty live URL falls back to getPushUrl, which returns null unless a subclass
			// overrides it, so by default an empty URL fails with code 4.
			if (TextUtils.isEmpty(videoPath)) {
				url = getPushUrl();
				LogUtils.d(TAG, "startLiveOrRec getPushUrl  url = " + url);
				if (TextUtils.isEmpty(url)) {
					onRecordingFailed(4, "get live url failed");
					return ;
				}
			}
			if (mRecordJni == null) {
				LogUtils.e(TAG, "startLiveOrRec mRecordJni == null");
				return;
			}
			mRecordJni.SetParam("liveUrl", url);
		} else {
			mRecordJni.SetParam("videoDstFilePath", url);
		}

		LogUtils.i(TAG, "startLiveOrRec isLive = " + live + " url = " + url);
		
		// Uses the screen size from onCreate; 0 means started and takes the wake lock through
		// onRecordingStarted, anything else reports failure code 1.
		if (mRecordJni.Start(mScreenWidth, mScreenHeight) == 0) {
			LogUtils.i(TAG, "Start record successed.");
            LogUtils.d("System.out","Start record successed.");
			onRecordingStarted();
		} else {
			onRecordingFailed(1, "Stop recording failed");// 录制失败了！
			LogUtils.e(TAG, "Start record failed.");
		}
	}
	
	/**
	 * Subclasses supply the live push URL here when none was passed with the command.
	 */
	protected String getPushUrl() {
		return null;
	}

	protected void onRecordingStarted() {
		// The lock is taken before the listener hears of the start.
		startWakeLock(getApplicationContext()); //start recording lock CPU
		if (mRecListener != null) {
			mRecListener.onRecordStart();
		}
	}
	
	/**<b>直播启动成功后的回调，只有直播才有该回调</b><br>
	 * 在该回调里表明直播流已经可以正常push到服务器了，可以提示用户是否已经具备直播条件，无需重复检查<br>*/
	protected void onLivingStarted() {
	}
	
	protected void onRecordingPaused() {
		if (mRecListener != null) {
			mRecListener.onRecordPause();
		}
	}
	
	protected void onRecordingResumed() {
	}
	
	protected void onRecordingFailed(int errCode, String msg) {
		if (mRecListener != null) {
			mRecListener.onRecordFail(errCode, msg);
		}
	}
	
	protected void onRecordingWarning(int errCode, String msg) {
	}
	
	
	protected void onRecordingStoped() {
		// Reached from the native onRecordStop callback, and below API 21 also from TYPE_STOP.
		releaseWakeLock(); //stop recording unlock CPU
		if (mRecListener != null) {
			mRecListener.onRecordStop();
		}
	}

	private void requestRecordPermission() {
		Intent intent = new Intent(this, GetMediaProjectionActivity.class);
		// NEW_TASK is required to start an activity from a service context; the concrete class
		// under "class" is the same kind of value the static helpers take to address this service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("class", getClass());
		startActivity(intent);
	}

	public class LuYouBinder extends Binder {
		/**
		 * Returns the service object itself, so this binder only serves callers in the same
		 * process.
		 */
		public LuYouService get() {
			return LuYouService.this;
		}
	}

	/**
	 * Only success triggers a start, reusing the mode and target saved when the command arrived.
	 * A failure is reported to the listener as code 600.
	 */
	protected void onMediaProjectionResult(boolean isSuccess) {
		if(isSuccess){
			if(mIsLive){
				startLiveOrRec(mIntent.getStringExtra("URL"), true);
			} else {
				startLiveOrRec(mRecVideoPath, false);
			}
		} else if (mRecListener != null) {
			mRecListener.onRecordFail(600, "User denied screen sharing permission.");
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onDestroy() {
		LogUtils.e(TAG, "onDestroyed.");
		// An active recording is stopped without checking its result, and the wake lock is
		// released directly since onRecordingStoped may not run.
		if (mRecordJni != null) {
			if(mRecordJni.IsRecording()){
				mRecordJni.Stop();
			}
			mRecordJni = null;
		}
		releaseWakeLock();
		// Ends the command thread; messages still queued are discarded.
		mServiceLooper.quit();  //do not forget it
	}

}
