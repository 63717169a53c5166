/*
 * Runs a screen-recording service that shows a floating toolbar docked to the left or right screen
 * edge, plus a persistent notification, and keeps both in step with the recorder's state. Recorder
 * callbacks inherited from LuYouV2Service set mNotifType and pass the event on to the inner
 * ToolbarView. The view switches its FloatViewStatus and redraws one side's buttons, logo and
 * timer bubble. Delayed runnables on the view's main-looper Handler collapse or dim the toolbar
 * after two, three or five seconds. A background thread ticks once a second to refresh the elapsed
 * time in both the toolbar and the notification. Touch handling drags the window and snaps it to
 * the nearer edge on release, and treats a short movement as a tap that expands or collapses the
 * toolbar.
 */
package com.dordero.core.kuplay;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.luyoutools.LuYouV2Service;
import com.ds.luyoutools.utils.AndroidUtils;
import com.ds.luyoutools.utils.LogUtils;
import com.ds.luyoutools.utils.ToastUtil;
import com.ds.luyoutools.utils.ViewUtils;
import com.ixsatro.rectools.R;
import com.ixsatro.rectools.SDCardFileObserver;

import java.io.File;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.Utils;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * 录屏悬浮框
 */
public class DsV2RecToolBar extends LuYouV2Service {

	private static String TAG = DsV2RecToolBar.class.getSimpleName();

	/**
	 * Id of the single floating window. getWindow, getPersistentNotification and the notification
	 * refresh all look the window up with this value.
	 */
	public static int REC_WINDOWS_ID = 1;

	/**
	 * Created in createAndAttachView and null before that, which is why every recorder callback
	 * checks it before use.
	 */
	private ToolbarView mToolbarView;

	/** 录制的时间 **/
	private int mRecordTime;

	/**
	 * Holds one of the RECORD_* constants. It picks both the notification text and the command the
	 * notification sends when tapped, and it starts at RECORD_NONE.
	 */
	private int mNotifType = RECORD_NONE;

	/** 录制中文字提示 */
	private String mNotifMessage = "点击开始录制";

	/** 没有录制 */
	private static final int RECORD_NONE = 1;

	/** 开始录制 */
	private static final int RECORD_START = 2;

	/** 暂停录制 */
	private static final int RECORD_PAUSE = 3;

	/** 停止录制 */
	private static final int RECORD_STOP = 4;

	/** 录制失败 */
	private static final int RECORD_FAIL = 5;

	/** 录制状态枚举 */
	private enum FloatViewStatus {
		// 初始界面
		RECORDING_INITIAL,
		// 录制logo界面
		RECORDING_LOGO,
		// 录制获取焦点
		RECORDING_FOCUS,
		// 录制失去焦点
		RECORDING_UNFOCUS,
		// 录制停止
		RECORDING_STOP,
		// 录制暂停
		RECORDING_PAUSE,
		// 继续录制
		RECORDING_CONTINUE,
		// 录制完成
		RECORDING_FINISH,
		// 录制时间提示
		RECORDING_TIPS;

	}

	/** 录制控件位置枚举 */
	private enum Location {
		// 左边
		LEFT,
		// 右边
		RIGHT;
	}

	/**
	 * Screen width in pixels. It is first read from the visible display frame and later refreshed
	 * from display metrics. It decides which half of the screen the window is in, and it is the x
	 * used when docking right.
	 */
	private int mViewWidth;

	/**
	 * Screen height in pixels. onConfigurationChanged divides by the value from before the change
	 * to keep the window at the same relative height.
	 */
	private int mViewHeight;

	/**
	 * Builds the toolbar when the StandOut framework attaches the window. refreshStatus draws it
	 * on the left side, and if a recording is already running it shows the timer bubble instead of
	 * the idle controls.
	 */
	@Override
	public void createAndAttachView(final int id, FrameLayout frame) {
		mToolbarView = new ToolbarView(this);
		mToolbarView.refreshStatus(isRecording(), isPaused(), true);
		frame.addView(mToolbarView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		getEffectiveViewHeight();
	}

	/**
	 * Reads the toolbar's visible display frame, taking its right and bottom edges as the usable
	 * width and height in screen pixels.
	 */
	private void getEffectiveViewHeight() {

		Rect frame = new Rect();
		mToolbarView.getWindowVisibleDisplayFrame(frame);
		mViewWidth = frame.right;
		mViewHeight = frame.bottom;
		LogUtils.i(TAG, "getEffectiveViewHeight mViewWidth = " + mViewWidth
				+ " mViewHeight = " + mViewHeight);
	}

	/**
	 * 获取录制视频文件的路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getVideoPath(Context context) {

		// The file name is the current time in yyMMddHHmmss form, twelve digits, plus ".mp4",
		// prefixed with the app's label text. For a label "Rec" it is "Rec", then twelve digits,
		// then ".mp4", placed in the default video directory. The format only goes down to
		// seconds, so two calls within the same second return the same path.
		String filename = AndroidUtils.getTimeFileName(
				System.currentTimeMillis(), "yyMMddHHmmss") + ".mp4";
		filename = context.getText(context.getApplicationInfo().labelRes)
				+ filename;
		String DEFAULT_PATH = SDCardFileObserver.getVideoDefaultPath();
		String videoPath = DEFAULT_PATH + File.separator + filename;
		return videoPath;
	}

	/**
	 * Rebuilds the persistent notification for the toolbar window so it reflects the current
	 * mNotifType and mRecordTime. It runs on every state change and on every timer tick.
	 */
	private void upDateNotification() {
		Notification notification = getPersistentNotification(REC_WINDOWS_ID,
				true);
		if (notification != null) {
			notification.tickerText = null;
			// Posting with the same id each time replaces the shown notification instead of adding
			// a new one. tickerText is cleared first so the once-per-second refresh does not send
			// ticker text again.
			mNotificationManager.notify(getClass().hashCode() - 1, notification);
		}
	}

	/**
	 * 获取录制中通知栏提示文字
	 */
	@Override
	public String getPersistentNotificationMessage(int id) {

		// For RECORD_START the message shows minutes and seconds from mRecordTime. For example,
		// 125 s gives 2 and 5, formatted "02:05". RECORD_NONE and RECORD_STOP share the same start
		// prompt. Any other value leaves the previous message in place.
		switch (mNotifType) {
		case RECORD_NONE:
			mNotifMessage = "点击开始录制";
			break;
		case RECORD_START:
			int minute = mRecordTime / 60; // 取分钟
			int second = mRecordTime % 60; // 取秒
			String time = String.format("%02d:%02d", minute, second);
			mNotifMessage = "已录制" + time + "," + "点击结束录制";
			break;
		case RECORD_PAUSE:
			mNotifMessage = "点击继续录制";
			break;
		case RECORD_STOP:
			mNotifMessage = "点击开始录制";
			break;
		case RECORD_FAIL:
			mNotifMessage = "录制失败";
			break;

		}

		return mNotifMessage;
	}

	/**
	 * A tap on the notification sends a command back to this same service class: start when idle
	 * or stopped, stop while recording, resume when paused. RECORD_FAIL matches no case, so null
	 * is returned then. A fresh timestamped path is generated on every call.
	 */
	@Override
	public Intent getPersistentNotificationIntent(int id) {
		Intent intent = null;
		switch (mNotifType) {
		case RECORD_NONE:
			intent = createIntent(getApplicationContext(), DsV2RecToolBar.class,
					TYPE_START_REC, getVideoPath(getApplicationContext()));
			break;
		case RECORD_START:
			intent = createIntent(getApplicationContext(), DsV2RecToolBar.class,
					TYPE_STOP, getVideoPath(getApplicationContext()));
			break;
		case RECORD_PAUSE:
			intent = createIntent(getApplicationContext(), DsV2RecToolBar.class,
					TYPE_RESUME, getVideoPath(getApplicationContext()));
			break;
		case RECORD_STOP:
			intent = createIntent(getApplicationContext(), DsV2RecToolBar.class,
					TYPE_START_REC, getVideoPath(getApplicationContext()));
			break;
		}
		return intent;
	}

	/**
	 * The window wraps its content and starts at x 0, the left edge, matching the left-side layout
	 * that createAndAttachView draws first.
	 */
	@Override
	public StandOutWindow.StandOutLayoutParams getParams(int id, Window window) {
		return new StandOutWindow.StandOutLayoutParams(id,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0, Integer.MIN_VALUE);
	}

	/**
	 * Lets the window be dragged by its body and keeps it within the screen edges. The window does
	 * not take focus, so key input stays with the app underneath.
	 */
	@Override
	public int getFlags(int id) {
		return StandOutFlags.FLAG_BODY_MOVE_ENABLE
				| StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
				| StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtils.i(TAG, "onConfigurationChanged");
		// After a rotation or other configuration change, the window keeps its relative height and
		// is re-docked to an edge. Nothing happens if the window is not open.
		Window window = getWindow(REC_WINDOWS_ID);
		if (window != null) {
			StandOutWindow.StandOutLayoutParams standOutParams = window
					.getLayoutParams();
			// The ratio uses the old height. For example, y 600 on a 1920 px tall screen gives
			// 0.3125, and after the height becomes 1080 the new y is 337, truncated from 337.5.
			float yRatio = standOutParams.y / (float) mViewHeight;// y的位置在原来布局中占的比例
			mViewWidth = getApplication().getResources().getDisplayMetrics().widthPixels;
			mViewHeight = getApplication().getResources().getDisplayMetrics().heightPixels;
			int newXPosition = 0;// x所在的位置
			int newYPosition = (int) (mViewHeight * yRatio); // y所在的位置（原来占的比例）
			// Side is chosen from the last touch x stored by the drag code, measured against half
			// of the new width. The left half docks at x 0 with the left layout; anything else
			// docks at x equal to the full width with the right layout.
			if (window.touchInfo.lastX >= 0
					&& window.touchInfo.lastX < mViewWidth / 2) {
				window.edit().setPosition(newXPosition, newYPosition).commit();
				if (mToolbarView != null)
					mToolbarView.refreshStatus(isRecording(), isPaused(), true);
			} else {
				newXPosition = mViewWidth;
				window.edit().setPosition(newXPosition, newYPosition).commit();
				if (mToolbarView != null)
					mToolbarView.refreshStatus(isRecording(), isPaused(), false);
			}

		}
	}

	/**
	 * Body touches are passed to the framework unchanged; only handle-move events go through
	 * onToolbarTouch.
	 */
	@Override
	public boolean onTouchBody(int id, Window window, View view,
			MotionEvent event) {
		return super.onTouchBody(id, window, view, event);
	}

	/**
	 * Runs the framework's own handling first, then this class's drag-and-snap logic, and returns
	 * that result.
	 */
	@Override
	public boolean onTouchHandleMove(int id, Window window, View view,
			MotionEvent event) {
		super.onTouchHandleMove(id, window, view, event);
		return onToolbarTouch(window, view, event);
	}

	/**
	 * Drives dragging, edge snapping and tap detection from the window's touchInfo. It always
	 * returns true so the gesture stays with the window, including when window is null.
	 */
	public boolean onToolbarTouch(Window window, View view, MotionEvent event) {
		if (null == window) {
			LogUtils.i(TAG, "onToolbarTouch null == window");
			return true;
		}

		StandOutWindow.StandOutLayoutParams params = window.getLayoutParams();

		// how much the user has moved his finger
		int dx = (window.touchInfo.lastX - window.touchInfo.firstX);
		// Both totals are taken before this event updates lastX and lastY. On ACTION_UP they
		// therefore hold the full drift from the down point; on ACTION_MOVE they hold the drift up
		// to the previous event.
		int dy = (window.touchInfo.lastY - window.touchInfo.firstY);

		// Refreshed on every event so that snapping on release uses the current orientation's
		// width.
		mViewWidth = getApplication().getResources().getDisplayMetrics().widthPixels;
		mViewHeight = getApplication().getResources().getDisplayMetrics().heightPixels;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Cancels the pending collapse and dim timers so the toolbar does not change shape
			// under the finger. The redraw on release posts fresh ones.
			mToolbarView.removeAllRunnable();

			// store the x value when the user's finger was pressed down
			window.touchInfo.lastX = (int) event.getRawX();
			window.touchInfo.lastY = (int) event.getRawY();

			// The down point anchors the threshold test that separates a tap from a drag.
			window.touchInfo.firstX = window.touchInfo.lastX;
			window.touchInfo.firstY = window.touchInfo.lastY;
			break;

		case MotionEvent.ACTION_UP:
			// 设置为false 之后在当手指接触到 屏幕的时候 重写刷新 位置信息
			window.touchInfo.moving = false;
			// Both axes must stay under the window's threshold for a tap. With a threshold of 10,
			// a drift of dx 4, dy -3 is a tap and toggles the expanded state. A drift of dx 40
			// counts as a drag and snaps the window to an edge.
			if (Math.abs(dx) < params.threshold
					&& Math.abs(dy) < params.threshold) {
				mToolbarView.moveSmallRange();
			} else {
				// Snaps horizontally and keeps the current y. On a 1080 px wide screen, lastX 400
				// is below 540, so the window goes to x 0 on the left. lastX 700 sends it to x
				// 1080 with the right layout.
				if (window.touchInfo.lastX >= 0
						&& window.touchInfo.lastX < mViewWidth / 2) {
					window.edit().setPosition(0, params.y).commit();
					mToolbarView.refreshStatus(isRecording(), isPaused(), true);
				} else {
					window.edit().setPosition(mViewWidth, params.y).commit();
					mToolbarView
							.refreshStatus(isRecording(), isPaused(), false);
				}

			}
			break;

		case MotionEvent.ACTION_MOVE:
			// calculate the the total deltaX and deltaY
			int deltaX = (int) event.getRawX() - window.touchInfo.lastX;
			int deltaY = (int) event.getRawY() - window.touchInfo.lastY;

			// store the current x value
			window.touchInfo.lastX = (int) event.getRawX();
			window.touchInfo.lastY = (int) event.getRawY();

			// check if user is moving the window or if threshold was
			// surpassed
			if (window.touchInfo.moving
					|| Math.abs(dx) >= params.threshold
					|| Math.abs(dy) >= params.threshold) {
				// Once the threshold has been passed, moving stays true until ACTION_UP resets it,
				// so later small steps keep dragging.
				window.touchInfo.moving = true;
				if (Utils.isSet(window.flags,
						StandOutFlags.FLAG_BODY_MOVE_ENABLE)) {

					// With more than one finger down, the position is not changed, but the
					// unchanged position is still committed.
					if (event.getPointerCount() == 1) {
						params.x += deltaX;
						params.y += deltaY;
					}
					window.edit().setPosition(params.x, params.y).commit();
				}
			}
			break;
		}

		return true;
	}

	/**
	 * 开始录制
	 */
	@Override
	protected void onRecordingStarted() {
		// The base class runs first. Then the toolbar starts its timer and shows the bubble, and
		// the notification switches to the elapsed-time text with a stop action.
		super.onRecordingStarted();
		LogUtils.i(TAG, "onRecordingPaused");
		if (mToolbarView != null) {
			mToolbarView.onRecordingStarted();
		}
		mNotifType = RECORD_START;
		upDateNotification();
	}

	/**
	 * 录制暂停
	 */
	@Override
	protected void onRecordingPaused() {
		// The view work is posted so it runs on the UI thread. It draws the continue-button
		// layout, and clearing the timer flag ends the tick thread after its current one-second
		// sleep.
		super.onRecordingPaused();
		LogUtils.i(TAG, "onRecordingPaused");
		if (mToolbarView != null) {
			mToolbarView.post(new Runnable() {
				@Override
				public void run() {
					mToolbarView.continueRecordingUI();
					mToolbarView.stopRecordingTime();
				}
			});
		}

		mNotifType = RECORD_PAUSE;
		upDateNotification();
	}

	/**
	 * 继续录制
	 */
	@Override
	protected void onRecordingResumed() {
		// Restores the bubble layout and restarts the ticks. If the old tick thread is still
		// inside its sleep, startRecordingTime keeps using it instead of starting a second one.
		super.onRecordingResumed();
		LogUtils.i(TAG, "onRecordingResumed");
		if (mToolbarView != null) {
			mToolbarView.post(new Runnable() {
				@Override
				public void run() {
					mToolbarView.startRecordingUI();
					mToolbarView.startRecordingTime();
				}
			});
		}

		mNotifType = RECORD_START;
		upDateNotification();
	}

	@Override
	protected void onRecordingFailed(int errCode, String msg) {
		// The toolbar shows the failure text and a toast chosen by errCode. The notification shows
		// the failure message and, with RECORD_FAIL, gets no tap intent.
		super.onRecordingFailed(errCode, msg);
		LogUtils.i(TAG, "onRecordingFailed errCode = " + errCode + " msg = "
				+ msg);
		if (mToolbarView != null) {
			mToolbarView.onRecordingFailed(errCode, msg);
		}
		mNotifType = RECORD_FAIL;
		upDateNotification();
	}

	@Override
	protected void onRecordingStoped() {
		// The toolbar shows the success text and resets its time display. The notification returns
		// to the start prompt, and a tap on it starts a new recording.
		super.onRecordingStoped();
		LogUtils.i(TAG, "onRecordingStoped");
		if (mToolbarView != null) {
			mToolbarView.onRecordingStopped();
		}
		mNotifType = RECORD_STOP;
		upDateNotification();
	}

	@Override
	protected void onMediaProjectionResult(boolean isSuccess) {
		// Only a denied projection result is reported to the user, as a long toast.
		super.onMediaProjectionResult(isSuccess);
		LogUtils.i(TAG, "onMediaProjectionResult");
		if (!isSuccess) {
			ToastUtil.showToast(getApplicationContext(), "没有获取到录屏权限", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Floating view holding two mirrored control sets inside one container, only one of which is
	 * visible at a time depending on location. status and location together pick which left* or
	 * right* method sets the visibility of the buttons, logo, tips text and timer bubble.
	 */
	class ToolbarView extends LinearLayout implements View.OnClickListener {
		/**
		 * The what value of the per-second message that the tick thread sends to mTimeHandler.
		 */
		private static final int UPDATE_UI_TIME = 1;
		private LinearLayout mView;

		/**
		 * Each side's whole control set. nearLeft and nearRight show exactly one of them.
		 */
		private LinearLayout mLeftControllerLayout;
		private LinearLayout mRightControllerLayout;

		/**
		 * Logo image placed at the outer end of each side: last on the right side and first on the
		 * left.
		 */
		private ImageView mLeftTipsImg;
		private ImageView mRightTipsImg;

		// 在右边位置按钮
		private Button mRightStartRecordBtn;
		private Button mRightStopRecordBtn;
		private Button mRightPauseRecordBtn;
		private Button mRightContinueRecordBtn;
		private Button mRightShareVideoBtn;
		private Button mRightBackBtn;

		// 在左边位置的按钮
		private Button mLeftStartRecordBtn;
		private Button mLeftStopRecordBtn;
		private Button mLeftPauseRecordBtn;
		private Button mLeftContinueRecordBtn;
		private Button mLeftShareVideoBtn;
		private Button mLeftBackBtn;

		// 左边Tips控件
		private TextView mLeftRecordTipsText;
		// 右边Tips控件
		private TextView mRightRecordTipsText;

		/**
		 * Groups the back, share and start buttons, which are only shown in the expanded idle
		 * layout.
		 */
		private LinearLayout mRightOtherControlLayout;
		private LinearLayout mLeftOtherControlLayout;

		/**
		 * Timer bubble: a logo background with the elapsed time drawn over it, shown while
		 * recording.
		 */
		private RelativeLayout mRightRecordStatusLayout;
		private TextView mRightRecordStatusText;
		private RelativeLayout mLeftRecordStatusLayout;
		private TextView mLeftRecordStatusText;

		private Context mContext;

		/**
		 * Null until the first nearLeft or nearRight call. Until then, the runnables and the
		 * *RecordingUI methods change status but draw nothing.
		 */
		private Location location;

		/**
		 * Returns the toolbar to the expanded idle layout two seconds after the finish or tips
		 * text appears.
		 */
		private Runnable twoSecondsRunnable;

		/**
		 * Collapses an expanded layout after three seconds: idle controls become the gray logo,
		 * and the stop or continue controls become the bright bubble.
		 */
		private Runnable threeSecondsRunnable;

		/**
		 * Dims the timer bubble by switching to the unfocused layout.
		 */
		private Runnable fiveSecondsRunnable;

		/**
		 * Bound to the main looper. It runs all three timers and the UI updates posted by the
		 * recorder callbacks. stopRecordingUI clears everything queued on it.
		 */
		private Handler mHandler;

		private FloatViewStatus status;

		/**
		 * Copied from mView's layout params, which are WRAP_CONTENT, so they hold that constant
		 * rather than measured pixel sizes.
		 */
		public int viewWidth, viewHeight;

		private int statusBarHeight;

		public void setLocation(Location location) {
			this.location = location;
		}

		/**
		 * when stop recording ,update ui
		 */
		public void onRecordingStopped() {
			// Runs on the main looper. It resets the seconds counter and sets both tips texts to
			// the success message before stopRecordingUI switches to the finish layout that shows
			// that text.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mRecordTime = 0;
					mLeftRecordTipsText.setText("录制视频成功");
					mRightRecordTipsText.setText("录制视频成功");
					ToastUtil.showToast(getContext().getApplicationContext(), "录制成功", Toast.LENGTH_LONG);
					stopRecordingUI();
				}
			});
		}

		public void onRecordingStarted() {
			// The bubble layout is drawn first, then the counter is zeroed and the one-second
			// ticks begin.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					startRecordingUI();
					mRecordTime = 0;
					startRecordingTime();
				}
			});
		}

		public void onRecordingFailed(final int errCode, final String msg) {
			// errCode 600 and 0 each get their own toast; other codes only show the failure text.
			// onClick passes 0 when a stop, pause or continue is pressed while the recorder is not
			// recording.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mLeftRecordTipsText.setText("录制视频失败");
					mRightRecordTipsText.setText("录制视频失败");
					stopRecordingUI();
					if (errCode == 600) {
						ToastUtil.showToast(getApplicationContext(), "没有获取到录屏权限", Toast.LENGTH_LONG);
					} else if (errCode == 0) {
						ToastUtil.showToast(getContext()
										.getApplicationContext(), "录制状态错误", Toast.LENGTH_LONG);
					}
				}
			});
		}

		/**
		 * Removes only the three layout timers; other posted runnables stay queued.
		 */
		public void removeAllRunnable() {
			mHandler.removeCallbacks(threeSecondsRunnable);
			mHandler.removeCallbacks(twoSecondsRunnable);
			mHandler.removeCallbacks(fiveSecondsRunnable);
		}

		/**
		 * Strips the extension and looks the rest up as a drawable: "ds_icon.png" becomes
		 * "ds_icon". The name must contain a dot, or substring is called with -1 and throws.
		 */
		private Drawable getImage(String imageName) {
			String name = imageName.substring(0, imageName.lastIndexOf("."));
			return getResources().getDrawable(getId(name, "drawable"));
		}

		/**
		 * Resources.getIdentifier returns 0 for an unknown name, so getDrawable in getImage then
		 * throws Resources.NotFoundException.
		 */
		public int getId(String name, String defType) {
			return getResources()
					.getIdentifier(name, defType, getPackageName());
		}

		private Drawable getLocalImage(int id) {
			return getResources().getDrawable(id);
		}

		/**
		 * Builds both control sets in code, wires them to onClick, and starts in the idle status
		 * with neither side shown.
		 */
		public ToolbarView(Context context) {
			super(context);
			mContext = context;
			LogUtils.i(TAG, "SDK_float_view init");
			// Moves to the idle status unconditionally and redraws on the current side.
			twoSecondsRunnable = new Runnable() {

				@Override
				public void run() {
					status = FloatViewStatus.RECORDING_INITIAL;
					if (location == Location.RIGHT) {
						nearRight();
					} else if (location == Location.LEFT) {
						nearLeft();
					}
				}
			};
			// Acts only from INITIAL, STOP or CONTINUE. If a tap has moved the status elsewhere
			// before the timer fires, it does nothing.
			threeSecondsRunnable = new Runnable() {

				@Override
				public void run() {
					if (status == FloatViewStatus.RECORDING_INITIAL) {
						status = FloatViewStatus.RECORDING_LOGO;
						if (location == Location.RIGHT) {
							nearRight();
						} else if (location == Location.LEFT) {
							nearLeft();
						}
					} else if (status == FloatViewStatus.RECORDING_STOP
							|| status == FloatViewStatus.RECORDING_CONTINUE) {
						status = FloatViewStatus.RECORDING_FOCUS;
						if (location == Location.RIGHT) {
							nearRight();
						} else if (location == Location.LEFT) {
							nearLeft();
						}
					}
				}
			};
			// Moves to the dimmed bubble unconditionally, whatever the status was.
			fiveSecondsRunnable = new Runnable() {

				@Override
				public void run() {

					status = FloatViewStatus.RECORDING_UNFOCUS;
					if (location == Location.RIGHT) {
						nearRight();
					} else if (location == Location.LEFT) {
						nearLeft();
					}

				}
			};
			// 全局使用
			mHandler = new Handler(context.getMainLooper());

			// Root container that holds both sides, padded by 3 dp and given the toolbar
			// background, which the layout methods swap for rounded variants.
			mView = new LinearLayout(context);
			mView.setGravity(Gravity.CENTER_VERTICAL);
			int padding = AndroidUtils.dip2px(context, 3);

			mView.setPadding(padding, padding, padding, padding);
			mView.setBackgroundResource(R.drawable.rec_tool_bg);

			mLeftControllerLayout = new LinearLayout(context);
			mRightControllerLayout = new LinearLayout(context);
			// Both sides start hidden until the first nearLeft or nearRight picks one. Within each
			// side only the start, share and back buttons are initially visible.
			mLeftControllerLayout.setVisibility(View.GONE);
			mRightControllerLayout.setVisibility(View.GONE);
			mLeftTipsImg = new ImageView(context);
			mRightTipsImg = new ImageView(context);
			mRightStartRecordBtn = new Button(context);
			mRightStopRecordBtn = new Button(context);
			mRightPauseRecordBtn = new Button(context);
			mRightContinueRecordBtn = new Button(context);
			mRightShareVideoBtn = new Button(context);
			mRightBackBtn = new Button(context);
			mRightStopRecordBtn.setVisibility(View.GONE);
			mRightPauseRecordBtn.setVisibility(View.GONE);
			mRightContinueRecordBtn.setVisibility(View.GONE);
			mLeftStartRecordBtn = new Button(context);
			mLeftStopRecordBtn = new Button(context);
			mLeftPauseRecordBtn = new Button(context);
			mLeftContinueRecordBtn = new Button(context);
			mLeftShareVideoBtn = new Button(context);
			mLeftBackBtn = new Button(context);
			mLeftStopRecordBtn.setVisibility(View.GONE);
			mLeftPauseRecordBtn.setVisibility(View.GONE);
			mLeftContinueRecordBtn.setVisibility(View.GONE);
			mLeftRecordTipsText = new TextView(context);
			mLeftRecordTipsText.setTextColor(Color.WHITE);
			mLeftRecordTipsText.setGravity(Gravity.CENTER);
			mLeftRecordTipsText.setVisibility(View.GONE);
			mRightRecordTipsText = new TextView(context);
			mRightRecordTipsText.setTextColor(Color.WHITE);
			mRightRecordTipsText.setGravity(Gravity.CENTER);
			mRightRecordTipsText.setVisibility(View.GONE);
			// Tips text box, 120 by 30 dp, shared by both sides; setText is applied to each side
			// separately.
			LinearLayout.LayoutParams textTipLayoutParams = new LinearLayout.LayoutParams(
					AndroidUtils.dip2px(context, 120),
					AndroidUtils.dip2px(context, 30));
			LinearLayout.LayoutParams otherControlParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			otherControlParams.gravity = Gravity.CENTER_VERTICAL;

			// Right side order is stop, pause, continue, the other-controls group, tips text, then
			// logo, so the logo ends up at the right screen edge. The left side below is the
			// mirror image, with the logo first.
			mRightOtherControlLayout = new LinearLayout(context);
			mRightOtherControlLayout.addView(mRightBackBtn);
			mRightOtherControlLayout.addView(mRightShareVideoBtn);
			mRightOtherControlLayout.addView(mRightStartRecordBtn);
			mRightControllerLayout.addView(mRightStopRecordBtn);
			mRightControllerLayout.addView(mRightPauseRecordBtn);
			mRightControllerLayout.addView(mRightContinueRecordBtn);
			mRightControllerLayout.addView(mRightOtherControlLayout, otherControlParams);
			mRightControllerLayout.addView(mRightRecordTipsText,
					textTipLayoutParams);
			mRightControllerLayout.addView(mRightTipsImg);

			mLeftOtherControlLayout = new LinearLayout(context);
			mLeftOtherControlLayout.addView(mLeftStartRecordBtn);
			mLeftOtherControlLayout.addView(mLeftShareVideoBtn);
			mLeftOtherControlLayout.addView(mLeftBackBtn);
			mLeftControllerLayout.addView(mLeftTipsImg);
			mLeftControllerLayout.addView(mLeftRecordTipsText,
					textTipLayoutParams);
			mLeftControllerLayout.addView(mLeftPauseRecordBtn);
			mLeftControllerLayout.addView(mLeftStopRecordBtn);
			mLeftControllerLayout.addView(mLeftContinueRecordBtn);
			mLeftControllerLayout.addView(mLeftOtherControlLayout, otherControlParams);

			// A 30 dp square box centred horizontally for the time text. The text gets 20 dp of
			// top padding so it sits low on the logo background.
			RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(
					AndroidUtils.dip2px(context, 30),
					AndroidUtils.dip2px(context, 30));
			statusParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					AndroidUtils.dip2px(context, 30), LayoutParams.WRAP_CONTENT);
			mRightRecordStatusLayout = new RelativeLayout(context);
			mRightRecordStatusLayout
					.setBackgroundResource(R.drawable.ds_reclive_logo_light);
			mRightRecordStatusText = new TextView(context);
			mRightRecordStatusText.setLayoutParams(layoutParams);
			mRightRecordStatusText.setPadding(0,
					AndroidUtils.dip2px(context, 20), 0, 0);
			mRightRecordStatusText.setTextColor(Color.WHITE);
			mRightRecordStatusText.setGravity(Gravity.CENTER_HORIZONTAL);
			float size = getResources().getDimension(
					R.dimen.luyou_tv_size_float_view);
			// Time text is drawn at 70% of the dimension resource. For example, a 20 px dimension
			// gives 14 px.
			size = (float) (size * 0.7);
			mRightRecordStatusText.setText("00:00");
			mRightRecordStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			mRightRecordStatusLayout.addView(mRightRecordStatusText,
					statusParams);
			mRightRecordStatusLayout.setVisibility(View.GONE);

			mLeftRecordStatusLayout = new RelativeLayout(context);
			mRightRecordStatusLayout
					.setBackgroundResource(R.drawable.ds_reclive_logo_light);
			mLeftRecordStatusText = new TextView(context);
			mLeftRecordStatusText.setLayoutParams(layoutParams);

			mLeftRecordStatusText.setPadding(0,
					AndroidUtils.dip2px(context, 20), 0, 0);

			mLeftRecordStatusText.setGravity(Gravity.CENTER_HORIZONTAL);
			mLeftRecordStatusText.setText("00:00");
			mLeftRecordStatusText.setTextColor(Color.WHITE);
			mLeftRecordStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			mLeftRecordStatusLayout.addView(mLeftRecordStatusText,
					statusParams);
			mLeftRecordStatusLayout.setVisibility(View.GONE);

			// Idle status, so the first nearLeft or nearRight draws the expanded idle controls and
			// schedules the collapse.
			status = FloatViewStatus.RECORDING_INITIAL;

			// Listeners, drawables and per-button layout params are all applied before the side
			// layouts are placed into mView.
			setupListener();
			setupBackground(context);
			setupLayoutParams();
			// Child order in the container is right controls, right bubble, left bubble, left
			// controls. Each layout method hides whichever of these belong to the other side.
			mView.addView(mRightControllerLayout);
			mView.addView(mRightRecordStatusLayout);
			mView.addView(mLeftRecordStatusLayout);
			mView.addView(mLeftControllerLayout);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			addView(mView, params);

			viewWidth = mView.getLayoutParams().width;
			viewHeight = mView.getLayoutParams().height;
			LogUtils.i(TAG, "viewWidth = " + viewWidth + ", viewHeight = "
					+ viewHeight);
		}

		/**
		 * Every button and logo is 30 by 30 dp. The "normal" params give a single 10 dp gap on one
		 * side. Stop, continue and back also get an extra 18 dp gap on the side facing the next
		 * group.
		 */
		private void setupLayoutParams() {

			LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
					AndroidUtils.dip2px(mContext, 30),
					AndroidUtils.dip2px(mContext, 30));
			rightParams.setMargins(AndroidUtils.dip2px(mContext, 18), 0,
					AndroidUtils.dip2px(mContext, 10), 0);

			LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
					AndroidUtils.dip2px(mContext, 30),
					AndroidUtils.dip2px(mContext, 30));
			leftParams.setMargins(AndroidUtils.dip2px(mContext, 10), 0,
					AndroidUtils.dip2px(mContext, 18), 0);

			LinearLayout.LayoutParams rightNormalParams = new LinearLayout.LayoutParams(
					AndroidUtils.dip2px(mContext, 30),
					AndroidUtils.dip2px(mContext, 30));
			rightNormalParams.setMargins(0, 0,
					AndroidUtils.dip2px(mContext, 10), 0);

			mRightStartRecordBtn.setLayoutParams(rightNormalParams);
			mRightStopRecordBtn.setLayoutParams(rightParams);
			mRightPauseRecordBtn.setLayoutParams(rightNormalParams);
			mRightContinueRecordBtn.setLayoutParams(rightParams);
			mRightShareVideoBtn.setLayoutParams(rightNormalParams);
			mRightBackBtn.setLayoutParams(rightParams);

			LinearLayout.LayoutParams leftNormalParams = new LinearLayout.LayoutParams(
					AndroidUtils.dip2px(mContext, 30),
					AndroidUtils.dip2px(mContext, 30));
			leftNormalParams.setMargins(AndroidUtils.dip2px(mContext, 10), 0,
					0, 0);

			mLeftStartRecordBtn.setLayoutParams(leftNormalParams);
			mLeftStopRecordBtn.setLayoutParams(leftParams);
			mLeftPauseRecordBtn.setLayoutParams(leftNormalParams);
			mLeftContinueRecordBtn.setLayoutParams(leftParams);
			mLeftShareVideoBtn.setLayoutParams(leftNormalParams);
			mLeftBackBtn.setLayoutParams(leftParams);

			LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
					AndroidUtils.dip2px(mContext, 30),
					AndroidUtils.dip2px(mContext, 30));
			mRightTipsImg.setLayoutParams(logoParams);
			mLeftTipsImg.setLayoutParams(logoParams);
			mRightRecordStatusLayout.setLayoutParams(logoParams);
			mLeftRecordStatusLayout.setLayoutParams(logoParams);

		}

		/**
		 * Each button gets its normal and pressed drawables through ViewUtils.setPressedBg. Both
		 * logos start as the bright image.
		 */
		private void setupBackground(Context context) {
			mRightTipsImg
					.setImageDrawable(getLocalImage(R.drawable.ds_reclive_logo_light));
			ViewUtils.setPressedBg(mRightStartRecordBtn,
					getLocalImage(R.drawable.ds_rectool_start), null,
					getLocalImage(R.drawable.ds_rectool_start_click));
			ViewUtils.setPressedBg(mRightShareVideoBtn,
					getLocalImage(R.drawable.ds_rectool_share), null,
					getLocalImage(R.drawable.ds_rectool_share_click));
			ViewUtils.setPressedBg(mRightBackBtn,
					getLocalImage(R.drawable.ds_rectool_back), null,
					getLocalImage(R.drawable.ds_rectool_back_click));
			ViewUtils.setPressedBg(mRightStopRecordBtn,
					getLocalImage(R.drawable.ds_rectool_stop), null,
					getLocalImage(R.drawable.ds_rectool_stop_click));
			ViewUtils.setPressedBg(mRightPauseRecordBtn,
					getLocalImage(R.drawable.ds_rectool_pause), null,
					getLocalImage(R.drawable.ds_rectool_pause_click));
			ViewUtils.setPressedBg(mRightContinueRecordBtn,
					getLocalImage(R.drawable.ds_rectool_continue), null,
					getLocalImage(R.drawable.ds_rectool_continue_click));

			mLeftTipsImg
					.setImageDrawable(getLocalImage(R.drawable.ds_reclive_logo_light));
			ViewUtils.setPressedBg(mLeftStartRecordBtn,
					getLocalImage(R.drawable.ds_rectool_start), null,
					getLocalImage(R.drawable.ds_rectool_start_click));
			ViewUtils.setPressedBg(mLeftShareVideoBtn,
					getLocalImage(R.drawable.ds_rectool_share), null,
					getLocalImage(R.drawable.ds_rectool_share_click));
			ViewUtils.setPressedBg(mLeftBackBtn,
					getLocalImage(R.drawable.ds_rectool_back), null,
					getLocalImage(R.drawable.ds_rectool_back_click));
			ViewUtils.setPressedBg(mLeftStopRecordBtn,
					getLocalImage(R.drawable.ds_rectool_stop), null,
					getLocalImage(R.drawable.ds_rectool_stop_click));
			ViewUtils.setPressedBg(mLeftPauseRecordBtn,
					getLocalImage(R.drawable.ds_rectool_pause), null,
					getLocalImage(R.drawable.ds_rectool_pause_click));
			ViewUtils.setPressedBg(mLeftContinueRecordBtn,
					getLocalImage(R.drawable.ds_rectool_continue), null,
					getLocalImage(R.drawable.ds_rectool_continue_click));

		}

		/**
		 * All twelve buttons share this view as their listener. onClick tells them apart by
		 * comparing view identity.
		 */
		private void setupListener() {

			mLeftStartRecordBtn.setOnClickListener(this);
			mLeftStopRecordBtn.setOnClickListener(this);
			mLeftPauseRecordBtn.setOnClickListener(this);
			mLeftContinueRecordBtn.setOnClickListener(this);
			mLeftShareVideoBtn.setOnClickListener(this);
			mLeftBackBtn.setOnClickListener(this);

			mRightStartRecordBtn.setOnClickListener(this);
			mRightStopRecordBtn.setOnClickListener(this);
			mRightPauseRecordBtn.setOnClickListener(this);
			mRightContinueRecordBtn.setOnClickListener(this);
			mRightShareVideoBtn.setOnClickListener(this);
			mRightBackBtn.setOnClickListener(this);

		}

		/**
		 * Records the left side, shows the left set and draws it for the current status. PAUSE and
		 * CONTINUE share the continue layout. Layout methods that post a timer do so on each call,
		 * which keeps the status moving between layouts.
		 */
		private void nearLeft() {
			if (location != null) {
				LogUtils.i(TAG, "nearLeft Location = " + location.toString()
						+ " , state = " + status.toString());
			}
			location = Location.LEFT;
			mLeftControllerLayout.setVisibility(View.VISIBLE);
			mRightControllerLayout.setVisibility(View.GONE);

			switch (status) {

			case RECORDING_INITIAL:
				leftInitial();
				break;
			case RECORDING_LOGO:
				leftLogo();
				break;
			case RECORDING_FOCUS:
				leftRecordFocus();
				break;
			case RECORDING_UNFOCUS:
				leftRecordUnfocus();
				break;
			case RECORDING_STOP:
				leftRecordStop();
				break;
			case RECORDING_PAUSE:
				leftRecordContinue();
				break;
			case RECORDING_CONTINUE:
				leftRecordContinue();
				break;
			case RECORDING_FINISH:
				leftRecordFinish();
				break;
			case RECORDING_TIPS:
				leftRecordTimeTips();
				break;

			}

		}

		/**
		 * Right-side mirror of nearLeft, with the same status-to-layout mapping.
		 */
		private void nearRight() {
			if (location != null) {
				LogUtils.i(TAG, "nearRight Location = " + location.toString()
						+ " , state = " + status.toString());
			}
			location = Location.RIGHT;
			mLeftControllerLayout.setVisibility(View.GONE);
			mRightControllerLayout.setVisibility(View.VISIBLE);
			LogUtils.i(TAG, "status == " + status);
			switch (status) {

			case RECORDING_INITIAL:
				rightInitial();
				break;
			case RECORDING_LOGO:
				rightLogo();
				break;
			case RECORDING_FOCUS:
				rightRecordFocus();
				break;
			case RECORDING_UNFOCUS:
				rightRecordUnfocus();
				break;
			case RECORDING_STOP:
				rightRecordStop();
				break;
			case RECORDING_PAUSE:
				rightRecordContinue();
				break;
			case RECORDING_CONTINUE:
				rightRecordContinue();
				break;
			case RECORDING_FINISH:
				rightRecordFinish();
				break;
			case RECORDING_TIPS:
				rightRecordTimeTips();
				break;
			}

		}

		/**
		 * Does nothing if a recording is running. When getSDAvailableSize reports less than 100,
		 * it shows a toast and schedules the three-second collapse. Otherwise it asks the service
		 * to start with a new timestamped path, and the layout changes only later through
		 * onRecordingStarted.
		 */
		private void startRecord() {
			LogUtils.i(TAG, "startRecord  isRecording() = " + isRecording());
			if (!isRecording()) {
				float sdAvailableSize = AndroidUtils.getSDAvailableSize();
				LogUtils.i(TAG, "sdAvailableSize = " + sdAvailableSize);
				if (sdAvailableSize < 100) {
					ToastUtil.showToast(getContext()
							.getApplicationContext(), "存储空间不足100M，录制失败。",
							Toast.LENGTH_LONG);
					mHandler.postDelayed(threeSecondsRunnable, 3000);
				} else {
					LuYouV2Service.startRec(
							getApplicationContext(),
							DsV2RecToolBar.class,
							getVideoPath(getApplicationContext()));
				}
			}
		}

		/**
		 * Clears the three layout timers first so the toolbar is not collapsed while the pressed
		 * action runs. Stop, pause and continue check isRecording first and report a state error
		 * through onRecordingFailed with code 0 when it is false.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			mHandler.removeCallbacks(fiveSecondsRunnable);
			mHandler.removeCallbacks(twoSecondsRunnable);
			mHandler.removeCallbacks(threeSecondsRunnable);

			/** 开始录制 */
			if (v == mRightStartRecordBtn || v == mLeftStartRecordBtn) {
				LogUtils.i(TAG, "click to start record btn");
				startRecord();

				/** 结束录制 */
			} else if (v == mRightStopRecordBtn || v == mLeftStopRecordBtn) {
				LogUtils.i(TAG, "click to stop record btn");
				boolean recording = isRecording();
				LogUtils.i(TAG, "isRecording = " + recording);
				if (recording) {
					LuYouV2Service.stop(getContext(),
							DsV2RecToolBar.class);
				} else {
					DsV2RecToolBar.this.onRecordingFailed(0, "recording state error!!");
				}

				/** 暂停录制 */
			} else if (v == mRightPauseRecordBtn || v == mLeftPauseRecordBtn) {
				LogUtils.i(TAG, "click to pause record btn");
				boolean recording = isRecording();
				LogUtils.i(TAG, "isRecording = " + recording);
				if (recording) {
					LuYouV2Service.pause(getContext(),
							DsV2RecToolBar.class);
				} else {
					DsV2RecToolBar.this.onRecordingFailed(0, "recording state error!!");
				}

				/** 继续录制 */
			} else if (v == mRightContinueRecordBtn
					|| v == mLeftContinueRecordBtn) {
				LogUtils.i(TAG, "click to continue record btn");
				// Draws the bubble layout right away. onRecordingResumed draws it again later and
				// restarts the timer.
				if (isRecording()) {
					LuYouV2Service.resume(getContext(),
							DsV2RecToolBar.class);
					startRecordingUI();
				} else {
					DsV2RecToolBar.this.onRecordingFailed(0, "recording state error!!");
				}

				/** 分享视频 */
			} else if (v == mRightShareVideoBtn || v == mLeftShareVideoBtn) {
				LogUtils.i(TAG, "click to share");
				// Opens the video activity by class name and then closes the floating window.
				// NEW_TASK is needed because the activity is started from the application context
				// rather than an activity.
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(getContext(),
						"com.ixsatro.rectools.ui.RecordVideoActivity"));
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().getApplicationContext().startActivity(intent);
				closeAll();
				if (mRecListener != null) {
					mRecListener.onCustomMethod(LuyouV2RecordApi.METHOD_REC_SHARE);
				}
				/** 返回 **/
			} else if (v == mLeftBackBtn || v == mRightBackBtn) {
				LogUtils.i(TAG, "click to back");
				// Returns the user to the main activity only when the app is not already in the
				// foreground. The floating window is closed in either case and the listener is
				// told.
				boolean isForeground = AndroidUtils.getRunningAppProcesses(
						getApplicationContext(), getPackageName());
				if (!isForeground) {// 如果不是在前端，就跳转回去
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(getContext(),
							"com.ixsatro.rectools.ui.RecActivity"));
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().getApplicationContext().startActivity(intent);
				}
				closeAll();
				if (mRecListener != null) {
					mRecListener.onCustomMethod(LuyouV2RecordApi.METHOD_REC_BACK);
				}
			}

		}

		/**
		 * Expanded idle layout with back, share and start plus the bright logo. It schedules the
		 * three-second collapse to the logo.
		 */
		private void rightInitial() {
			LogUtils.i(TAG, "right Initial");
			mRightStopRecordBtn.setVisibility(View.GONE);
			mRightPauseRecordBtn.setVisibility(View.GONE);
			mRightContinueRecordBtn.setVisibility(View.GONE);
			mRightOtherControlLayout.setVisibility(View.VISIBLE);
			mRightTipsImg.setVisibility(View.VISIBLE);
			mRightTipsImg
					.setImageDrawable(getLocalImage(R.drawable.ds_reclive_logo_light));
			mRightRecordTipsText.setVisibility(View.GONE);
			mRightRecordStatusLayout.setVisibility(View.GONE);
			mView.setBackgroundResource(R.drawable.rec_tool_bg);

			mHandler.postDelayed(threeSecondsRunnable, 3 * 1000);
		}

		/**
		 * Collapsed idle layout showing only the gray logo. No timer is posted, so it stays until
		 * a tap expands it.
		 */
		private void rightLogo() {
			LogUtils.i(TAG, "right Logo");
			mRightStopRecordBtn.setVisibility(View.GONE);
			mRightPauseRecordBtn.setVisibility(View.GONE);
			mRightContinueRecordBtn.setVisibility(View.GONE);
			mRightOtherControlLayout.setVisibility(View.GONE);
			mRightTipsImg.setVisibility(View.VISIBLE);
			mRightTipsImg
					.setImageDrawable(getLocalImage(R.drawable.ds_reclive_logo_gray));
			mRightRecordTipsText.setVisibility(View.GONE);
			mRightRecordStatusLayout.setVisibility(View.GONE);
			mView.setBackgroundResource(R.drawable.rec_tool_left_rd_bg);
		}

		/**
		 * Recording bubble in bright colours with white text. The five-second timer dims it.
		 */
		private void rightRecordFocus() {
			LogUtils.i(TAG, "right Record Focus");
			mRightRecordStatusLayout
					.setBackgroundResource(R.drawable.ds_reclive_logo_light);
			mRightOtherControlLayout.setVisibility(View.GONE);
			mRightStopRecordBtn.setVisibility(View.GONE);
			mRightPauseRecordBtn.setVisibility(View.GONE);
			mRightContinueRecordBtn.setVisibility(View.GONE);
			mLeftRecordStatusLayout.setVisibility(View.GONE);
			mRightRecordStatusLayout.setVisibility(View.VISIBLE);
			mRightRecordStatusText.setTextColor(Color.WHITE);
			mRightTipsImg.setVisibility(View.GONE);
			mRightRecordTipsText.setVisibility(View.GONE);
			mHandler.postDelayed(fiveSecondsRunnable, 5 * 1000);
			mView.setBackgroundResource(R.drawable.rec_tool_left_rd_bg);
		}

		/**
		 * Dimmed recording bubble with gray background and 80% white text. No timer is posted; a
		 * tap expands it.
		 */
		@SuppressLint("NewApi")
		private void rightRecordUnfocus() {
			LogUtils.i(TAG, "right Record UnFocus");
			mRightRecordStatusLayout
					.setBackgroundResource(R.drawable.ds_reclive_logo_gray);
			mRightOtherControlLayout.setVisibility(View.GONE);
			mRightStopRecordBtn.setVisibility(View.GONE);
			mRightPauseRecordBtn.setVisibility(View.GONE);
			mRightContinueRecordBtn.setVisibility(View.GONE);
			mLeftRecordStatusLayout.setVisibility(View.GONE);
			mRightRecordStatusLayout.setVisibility(View.VISIBLE);

			mRightRecordStatusText.setTextColor(getResources().getColor(
					R.color.white_80_precent));
			mRightTipsImg.setVisibility(View.GONE);
			mRightRecordTipsText.setVisibility(View.GONE);
			mView.setBackgroundResource(R.drawable.rec_tool_left_rd_bg);
		}

		/**
		 * Expanded recording layout with stop and pause next to the bubble. It returns to the
		 * focused bubble after three seconds.
		 */
		private void rightRecordStop() {
			LogUtils.i(TAG, "right Record stop");
			mRightStopRecordBtn.setVisibility(View.VISIBLE);
			mRightPauseRecordBtn.setVisibility(View.VISIBLE);
			mRightContinueRecordBtn.setVisibility(View.GONE);
			mRightOtherControlLayout.setVisibility(View.GONE);
			mRightTipsImg.setVisibility(View.GONE);
			mRightRecordTipsText.setVisibility(View.GONE);
			mRightRecordStatusLayout.setVisibility(View.VISIBLE);
			mHandler.postDelayed(threeSecondsRunnable, 3 * 1000);
			mView.setBackgroundResource(R.drawable.rec_tool_bg);
		}

		/**
		 * Paused layout with the continue button next to the bubble. It returns to the bubble
		 * after three seconds.
		 */
		private void rightRecordContinue() {
			LogUtils.i(TAG, "right Record Continue");
			mRightStopRecordBtn.setVisibility(View.GONE);
			mRightPauseRecordBtn.setVisibility(View.GONE);
			mRightContinueRecordBtn.setVisibility(View.VISIBLE);
			mRightOtherControlLayout.setVisibility(View.GONE);
			mRightTipsImg.setVisibility(View.GONE);
			mRightRecordTipsText.setVisibility(View.GONE);
			mRightRecordStatusLayout.setVisibility(View.VISIBLE);
			mHandler.postDelayed(threeSecondsRunnable, 3 * 1000);
			mView.setBackgroundResource(R.drawable.rec_tool_bg);
		}

		/**
		 * Shows the finish text beside the bright logo, then returns to idle after two seconds.
		 */
		private void rightRecordFinish() {
			LogUtils.i(TAG, "right Record finish");
			mRightOtherControlLayout.setVisibility(View.GONE);
			mRightStopRecordBtn.setVisibility(View.GONE);
			mRightPauseRecordBtn.setVisibility(View.GONE);
			mRightContinueRecordBtn.setVisibility(View.GONE);
			mRightRecordStatusLayout.setVisibility(View.GONE);
			mRightTipsImg.setVisibility(View.VISIBLE);
			mRightTipsImg
					.setImageDrawable(getLocalImage(R.drawable.ds_reclive_logo_light));
			mRightRecordTipsText.setVisibility(View.VISIBLE);
			mHandler.postDelayed(twoSecondsRunnable, 2 * 1000);
		}

		/**
		 * Shows the tips text beside the bright logo and after two seconds posts the dimming
		 * runnable, which moves to the unfocused bubble.
		 */
		private void rightRecordTimeTips() {
			LogUtils.i(TAG, "right Record minimum time tips");
			mRightOtherControlLayout.setVisibility(View.GONE);
			mRightStopRecordBtn.setVisibility(View.GONE);
			mRightPauseRecordBtn.setVisibility(View.GONE);
			mRightContinueRecordBtn.setVisibility(View.GONE);
			mRightRecordStatusLayout.setVisibility(View.GONE);
			mRightTipsImg.setVisibility(View.VISIBLE);
			mRightTipsImg
					.setImageDrawable(getLocalImage(R.drawable.ds_reclive_logo_light));
			mRightRecordTipsText.setVisibility(View.VISIBLE);

			mHandler.postDelayed(fiveSecondsRunnable, 2 * 1000);
		}

		/**
		 * Left-side version of rightInitial: expanded idle controls, then the collapse to the logo
		 * after three seconds.
		 */
		private void leftInitial() {
			LogUtils.i(TAG, "left Initial");
			mLeftStopRecordBtn.setVisibility(View.GONE);
			mLeftPauseRecordBtn.setVisibility(View.GONE);
			mLeftContinueRecordBtn.setVisibility(View.GONE);
			mLeftRecordStatusLayout.setVisibility(View.GONE);
			mLeftOtherControlLayout.setVisibility(View.VISIBLE);
			mLeftTipsImg.setVisibility(View.VISIBLE);
			mLeftTipsImg
					.setImageDrawable(getLocalImage(R.drawable.ds_reclive_logo_light));
			mLeftRecordTipsText.setVisibility(View.GONE);

			mHandler.postDelayed(threeSecondsRunnable, 3 * 1000);
			mView.setBackgroundResource(R.drawable.rec_tool_bg);
		}

		/**
		 * Left-side collapsed logo with the right-rounded background; it waits for a tap.
		 */
		private void leftLogo() {
			LogUtils.i(TAG, "left Logo");
			mLeftStopRecordBtn.setVisibility(View.GONE);
			mLeftPauseRecordBtn.setVisibility(View.GONE);
			mLeftContinueRecordBtn.setVisibility(View.GONE);
			mLeftRecordStatusLayout.setVisibility(View.GONE);
			mLeftOtherControlLayout.setVisibility(View.GONE);
			mLeftTipsImg.setVisibility(View.VISIBLE);
			mLeftTipsImg
					.setImageDrawable(getLocalImage(R.drawable.ds_reclive_logo_gray));
			mLeftRecordTipsText.setVisibility(View.GONE);
			mView.setBackgroundResource(R.drawable.rec_tool_right_rd_bg);
		}

		/**
		 * Left-side bright bubble, which dims after five seconds.
		 */
		private void leftRecordFocus() {
			LogUtils.i(TAG, "left Record Focus");
			mLeftRecordStatusLayout
					.setBackgroundResource(R.drawable.ds_reclive_logo_light);
			mLeftOtherControlLayout.setVisibility(View.GONE);
			mLeftStopRecordBtn.setVisibility(View.GONE);
			mLeftPauseRecordBtn.setVisibility(View.GONE);
			mLeftContinueRecordBtn.setVisibility(View.GONE);
			mRightRecordStatusLayout.setVisibility(View.GONE);
			mLeftRecordStatusLayout.setVisibility(View.VISIBLE);
			mLeftRecordStatusText.setTextColor(Color.WHITE);
			mLeftTipsImg.setVisibility(View.GONE);
			mLeftRecordTipsText.setVisibility(View.GONE);
			mHandler.postDelayed(fiveSecondsRunnable, 5 * 1000);
			mView.setBackgroundResource(R.drawable.rec_tool_right_rd_bg);
		}

		/**
		 * Left-side dimmed bubble, which stays until tapped.
		 */
		@SuppressLint("NewApi")
		private void leftRecordUnfocus() {
			LogUtils.i(TAG, "left Record unFocus");
			mLeftRecordStatusLayout
					.setBackgroundResource(R.drawable.ds_reclive_logo_gray);
			mLeftOtherControlLayout.setVisibility(View.GONE);
			mLeftStopRecordBtn.setVisibility(View.GONE);
			mLeftPauseRecordBtn.setVisibility(View.GONE);
			mLeftContinueRecordBtn.setVisibility(View.GONE);
			mRightRecordStatusLayout.setVisibility(View.GONE);
			mLeftRecordStatusLayout.setVisibility(View.VISIBLE);
			mLeftRecordStatusText.setTextColor(getResources().getColor(
					R.color.white_80_precent));
			mLeftTipsImg.setVisibility(View.GONE);
			mLeftRecordTipsText.setVisibility(View.GONE);
			mView.setBackgroundResource(R.drawable.rec_tool_right_rd_bg);
		}

		/**
		 * Left-side stop and pause controls, which collapse back to the bubble after three
		 * seconds.
		 */
		private void leftRecordStop() {
			LogUtils.i(TAG, "left Record stop");
			mLeftOtherControlLayout.setVisibility(View.GONE);
			mLeftStopRecordBtn.setVisibility(View.VISIBLE);
			mLeftPauseRecordBtn.setVisibility(View.VISIBLE);
			mLeftContinueRecordBtn.setVisibility(View.GONE);
			mLeftRecordStatusLayout.setVisibility(View.VISIBLE);
			mLeftTipsImg.setVisibility(View.GONE);
			mLeftRecordTipsText.setVisibility(View.GONE);
			mHandler.postDelayed(threeSecondsRunnable, 3 * 1000);
			mView.setBackgroundResource(R.drawable.rec_tool_bg);
		}

		/**
		 * Left-side continue control, which collapses back to the bubble after three seconds.
		 */
		private void leftRecordContinue() {
			LogUtils.i(TAG, "left Record Continue");
			mLeftOtherControlLayout.setVisibility(View.GONE);
			mLeftStopRecordBtn.setVisibility(View.GONE);
			mLeftPauseRecordBtn.setVisibility(View.GONE);
			mLeftContinueRecordBtn.setVisibility(View.VISIBLE);
			mLeftRecordStatusLayout.setVisibility(View.VISIBLE);
			mLeftTipsImg.setVisibility(View.GONE);
			mLeftRecordTipsText.setVisibility(View.GONE);
			mHandler.postDelayed(threeSecondsRunnable, 3 * 1000);
			mView.setBackgroundResource(R.drawable.rec_tool_bg);
		}

		/**
		 * Left-side finish text, which returns to idle after two seconds.
		 */
		private void leftRecordFinish() {
			LogUtils.i(TAG, "left Record Finish");
			mLeftStopRecordBtn.setVisibility(View.GONE);
			mLeftPauseRecordBtn.setVisibility(View.GONE);
			mLeftContinueRecordBtn.setVisibility(View.GONE);
			mLeftOtherControlLayout.setVisibility(View.GONE);
			mLeftTipsImg.setVisibility(View.VISIBLE);
			mLeftTipsImg
					.setImageDrawable(getLocalImage(R.drawable.ds_reclive_logo_light));
			mLeftRecordTipsText.setVisibility(View.VISIBLE);
			mLeftRecordStatusLayout.setVisibility(View.GONE);

			mHandler.postDelayed(twoSecondsRunnable, 2 * 1000);
		}

		/**
		 * Left-side tips text, which moves to the dimmed bubble after two seconds.
		 */
		private void leftRecordTimeTips() {
			LogUtils.i(TAG, "left Record minimum time tips");
			mLeftStopRecordBtn.setVisibility(View.GONE);
			mLeftPauseRecordBtn.setVisibility(View.GONE);
			mLeftContinueRecordBtn.setVisibility(View.GONE);
			mLeftOtherControlLayout.setVisibility(View.GONE);
			mLeftTipsImg.setVisibility(View.VISIBLE);
			mLeftTipsImg
					.setImageDrawable(getLocalImage(R.drawable.ds_reclive_logo_light));
			mLeftRecordTipsText.setVisibility(View.VISIBLE);
			mLeftRecordStatusLayout.setVisibility(View.GONE);

			mHandler.postDelayed(fiveSecondsRunnable, 2 * 1000);
		}

		/**
		 * Top of the visible display frame, the space above the window's visible area.
		 */
		private int getStatusBarHeight() {
			Rect outRect = new Rect();
			getWindowVisibleDisplayFrame(outRect);

			return outRect.top;
		}

		public void startRecordingUI() {

			LogUtils.i(TAG, "startRecordingUI");
			// Switches to the focused bubble on the current side. It has no visible effect before
			// the first side has been chosen.
			status = FloatViewStatus.RECORDING_FOCUS;
			if (this.location == Location.RIGHT) {
				nearRight();
			} else if (this.location == Location.LEFT) {
				nearLeft();
			}
		}

		public void refreshStatus(boolean isRecording, boolean isPaused,
				boolean isLeft) {
			// Only an active recording changes status, to the focused bubble; otherwise the
			// current status is drawn as is. isLeft picks the side and replaces location.
			LogUtils.i(TAG, "isRecording = " + isRecording + ", isLeft = "
					+ isLeft);
			if (isRecording) {
				status = FloatViewStatus.RECORDING_FOCUS;
			}

			if (isLeft) {
				nearLeft();
			} else {
				nearRight();
			}
		}

		/**
		 * 小范围移动（点击）时切换展开状态
		 */
		public void moveSmallRange() {

			// Tap handling: the gray logo expands to idle controls. A focused or dimmed bubble
			// expands to continue when paused, or to stop and pause when recording. Any other
			// status is redrawn unchanged. With no location yet, the right side is drawn.
			if (status == FloatViewStatus.RECORDING_LOGO) {
				status = FloatViewStatus.RECORDING_INITIAL;
			} else if (status == FloatViewStatus.RECORDING_FOCUS
					|| status == FloatViewStatus.RECORDING_UNFOCUS) {

				if (isRecording() && isPaused()) {
					status = FloatViewStatus.RECORDING_CONTINUE;
				} else {
					status = FloatViewStatus.RECORDING_STOP;
				}
			} else if (status == FloatViewStatus.RECORDING_INITIAL) {

			} else if (status == FloatViewStatus.RECORDING_FINISH) {

			} else if (status == FloatViewStatus.RECORDING_TIPS) {

			}
			if (this.location == Location.LEFT) {

				nearLeft();
			} else {
				nearRight();
			}

		}

		/** 结束录制界面 */
		public void stopRecordingUI() {

			// Ends the tick loop and drops every message and runnable queued on mHandler,
			// including the pending layout timers. The finish layout then posts its own two-second
			// timer and both time texts return to "00:00".
			LogUtils.i(TAG, "stopRecordingUI");
			mIsTimerStart = false;
			mHandler.removeCallbacksAndMessages(null);
			status = FloatViewStatus.RECORDING_FINISH;
			if (this.location == Location.RIGHT) {
				nearRight();
			} else if (this.location == Location.LEFT) {
				nearLeft();
			}
			mRightRecordStatusText.setText("00:00");
			mLeftRecordStatusText.setText("00:00");
		}

		/** 暂停录制界面 */
		public void pauseRecordingUI() {
			// Draws the paused layout. PAUSE maps to the same continue controls as CONTINUE.
			status = FloatViewStatus.RECORDING_PAUSE;
			if (this.location == Location.RIGHT) {
				nearRight();
			} else if (this.location == Location.LEFT) {
				nearLeft();
			}
		}

		/** 继续录制UI */
		public void continueRecordingUI() {
			LogUtils.i(TAG, "continueRecordingUI");
			// Draws the continue button, which the three-second timer later collapses back to the
			// bubble.
			status = FloatViewStatus.RECORDING_CONTINUE;
			if (this.location == Location.RIGHT) {
				nearRight();
			} else if (this.location == Location.LEFT) {
				nearLeft();
			}
		}

		/**
		 * True only when docked left; false when docked right or before any side is chosen.
		 */
		public boolean getLocation() {
			return this.location == Location.LEFT;
		}

		/**
		 * Looks up the package name through PackageManager. If the lookup fails, it returns the
		 * initial value and getId searches that name instead.
		 */
		public String getPackageName() {
			String packageName = "";
			try {
				PackageManager packageManager = getContext()
						.getPackageManager();
				packageName = packageManager
						.getApplicationInfo(getContext().getPackageName(),
								0).packageName;
			} catch (PackageManager.NameNotFoundException e) {
			}

			return packageName;
		}

		/**
		 * The tick thread, kept so that a still-running one is reused instead of a second one
		 * being started.
		 */
		private Thread mThread;

		/**
		 * Shared between the UI side, which sets and clears it, and the tick thread, which reads
		 * it before each send.
		 */
		private boolean mIsTimerStart;

		/**
		 * Created without a looper, so it binds to the thread that constructs the view. Each tick
		 * turns getRecTime into seconds: 125400 ms becomes 125, shown as "02:05", and stored in
		 * mRecordTime for the notification.
		 */
		private Handler mTimeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == UPDATE_UI_TIME) {

					int time = getRecTime() / 1000;
					int minute = time / 60;
					int second = time % 60;
					String timeText = String.format("%02d:%02d", minute,
							second);
					LogUtils.i(TAG, "handleMessage time = " + timeText);
					mRecordTime = time;
					mRightRecordStatusText.setText(timeText);
					mLeftRecordStatusText.setText(timeText);

					upDateNotification();

					// Free space is checked on every tick. Below 100, a toast is shown and the
					// recording is stopped through the service.
					float sdAvailableSize = AndroidUtils.getSDAvailableSize();
					if (sdAvailableSize < 100) {
						ToastUtil.showToast(getContext()
								.getApplicationContext(),
								"存储空间不足，将停止录制。", Toast.LENGTH_LONG);
						LuYouV2Service.stop(getContext(), DsV2RecToolBar.class);
					}
				}
			};
		};

		/** 启动录制秒数计时器 */
		public void startRecordingTime() {
			LogUtils.i(TAG, "startRecordingTime");
			// Raised first: a thread still sleeping from before a stop sees it and keeps ticking.
			mIsTimerStart = true;
			// A new thread is started only when none exists or the previous one has ended.
			if (mThread == null || !mThread.isAlive()) {
				mThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Sleeps first, then checks the flag again before sending, so a tick is
						// not delivered after a stop that happened during the sleep.
						while (mIsTimerStart) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (mTimeHandler != null && mIsTimerStart) {
								Message message = mTimeHandler.obtainMessage();
								message.what = UPDATE_UI_TIME;
								mTimeHandler.sendMessage(message);
							}
						}
					}
				});

				mThread.start();
			}
		}

		/**
		 * Only clears the flag; the thread ends after finishing its current sleep.
		 */
		public void stopRecordingTime() {
			LogUtils.i(TAG, "stopRecordingTime");
			mIsTimerStart = false;
		}
	}

	/**
	 * Local binder that gives bound clients direct access to this service instance.
	 */
	public class KuPlayRecToolBarBinder extends Binder {

		public DsV2RecToolBar getService() {
			return DsV2RecToolBar.this;
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind returns a new binder, each pointing to the same service.
		return new KuPlayRecToolBarBinder();
	}

	/**
	 * Application name passed to the base service.
	 */
	@Override
	public String getAppName() {
		return "示例录屏";
	}

	/**
	 * Icon resource passed to the base service.
	 */
	@Override
	public int getAppIcon() {
		return R.drawable.ixsatro_logo;
	}

}
