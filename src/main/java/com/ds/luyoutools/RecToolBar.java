/*
 * Runs a floating, draggable recording toolbar on top of the recording service, and sends
 * recording callbacks from the service to that toolbar. The service side builds the window,
 * handles drags and snaps the window to the nearer screen edge when the finger lifts. ToolbarView
 * holds two mirrored sets of controls, one for each edge, and the location field decides which set
 * is shown. The status field decides what that side shows: nearLeft and nearRight redraw from it,
 * and most redraws post a delayed runnable that changes status and redraws again, so the toolbar
 * collapses by itself after a few seconds. While recording, a background thread ticks once a
 * second; a handler uses each tick to update the mm:ss label and to stop recording when storage
 * runs low.
 */
package com.ds.luyoutools;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.luyoutools.utils.AndroidUtils;
import com.ds.luyoutools.utils.LogUtils;
import com.ds.luyoutools.utils.ToastUtil;
import com.ds.luyoutools.utils.ViewUtils;

import java.io.File;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.Utils;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class RecToolBar extends LuYouService {
	private static String TAG = RecToolBar.class.getSimpleName();

	/**
	 * Screen width in pixels. Half of it is the snap boundary in onToolbarTouch, and the full
	 * value is the x used when docking right. It is first set from the visible frame, then read
	 * again from the display metrics on every touch.
	 */
	private int mViewWidth;

	/**
	 * Null until createAndAttachView runs. Every recording callback checks it, so events that
	 * arrive before the window exists are dropped.
	 */
	private ToolbarView mToolbarView;

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		mToolbarView = new ToolbarView(this);
		// The toolbar starts docked on the left. If a recording is already running, refreshStatus
		// shows the timer view instead of the idle controls.
		mToolbarView.refreshStatus(isRecording(), isPaused(), true);
        frame.addView(mToolbarView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		// Runs after the view is added to the frame, so the visible frame it reads belongs to the
		// window.
		getEffectiveViewWidth();
	}

	// 可见区域宽度
	private void getEffectiveViewWidth() {
		Rect frame = new Rect();
		mToolbarView.getWindowVisibleDisplayFrame(frame);
		// Uses the right edge of the visible frame as the width. onToolbarTouch later replaces
		// this with displayMetrics.widthPixels.
		mViewWidth = frame.right;

		LogUtils.i(TAG, "getEffectiveViewWidth mViewWidth = " + mViewWidth);
	}

	public String getVideoPath() {
		// The file name is the application label text followed by a yyMMddHHmmss timestamp and
		// .mp4. Two starts in the same second therefore produce the same path.
		String filename = AndroidUtils.getTimeFileName(System.currentTimeMillis(), "yyMMddHHmmss") + ".mp4";
		filename = getApplication().getText(getApplication().getApplicationInfo().labelRes) + filename;
		// The file goes straight to the root of external storage.
		String DEFAULT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
		String videoPath = DEFAULT_PATH + File.separator + filename;
		return videoPath;
	}

	/*
	 * 窗口参数
	 */
	@Override
	public StandOutWindow.StandOutLayoutParams getParams(int id, Window window) {
		// Wraps the content and places the window at x 0. The y value Integer.MIN_VALUE is passed
		// through to StandOut unchanged.
		return new StandOutWindow.StandOutLayoutParams(id, StandOutWindow.StandOutLayoutParams.WRAP_CONTENT, StandOutWindow.StandOutLayoutParams.WRAP_CONTENT, 0,
				Integer.MIN_VALUE);
	}

	// 窗口标识
	@Override
	public int getFlags(int id) {
		// Lets the body be dragged, enables StandOut's edge limits, and keeps the window from ever
		// taking input focus.
		return StandOutFlags.FLAG_BODY_MOVE_ENABLE | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;
	}

	@Override
	public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {
		// Body touches keep the library's default handling; only handle moves go through
		// onToolbarTouch.
		return super.onTouchBody(id, window, view, event);
	}

	@Override
	public boolean onTouchHandleMove(int id, Window window, View view, MotionEvent event) {
		// The library's move handling runs first, then onToolbarTouch sets the position. The
		// caller gets onToolbarTouch's result, which is always true, so the touch is always
		// consumed.
		super.onTouchHandleMove(id, window, view, event);
		return onToolbarTouch(window, view, event);
	}

	/**
	 * Handles one event of a drag or a tap. touchInfo keeps the first and last raw points of the
	 * gesture. The totals are computed before the switch, so on MOVE they reflect the previous
	 * event and the threshold is crossed one event late.
	 */
	public boolean onToolbarTouch(Window window, View view, MotionEvent event) {
		StandOutWindow.StandOutLayoutParams params = window.getLayoutParams();
		int totalDeltaX = window.touchInfo.lastX - window.touchInfo.firstX;
		int totalDeltaY = window.touchInfo.lastY - window.touchInfo.firstY;

        // The screen width is reread on every touch, so the snap midpoint follows rotation. This
        // replaces the value set in getEffectiveViewWidth.
        mViewWidth = getApplication().getResources().getDisplayMetrics().widthPixels;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch cancels any pending collapse timers, so the layout cannot change under
			// the finger.
			mToolbarView.removeAllRunnable();
			// Raw coordinates are measured on the screen, so they stay stable while the window
			// itself moves.
			window.touchInfo.lastX = (int) event.getRawX();
			window.touchInfo.lastY = (int) event.getRawY();
			window.touchInfo.firstX = window.touchInfo.lastX;
			window.touchInfo.firstY = window.touchInfo.lastY;
			break;

		case MotionEvent.ACTION_UP:
			window.touchInfo.moving = false;

			// If both totals are below the library threshold, the gesture counts as a tap even if
			// the finger moved a little.
			if (Math.abs(totalDeltaX) < params.threshold && Math.abs(totalDeltaY) < params.threshold) {
				// 移动距离很小，视为点击
				mToolbarView.moveSmallRange();
			} else {
				// 松手后贴靠到较近的一侧
				if (window.touchInfo.lastX > 0 && window.touchInfo.lastX < mViewWidth / 2) {
					// Example: with widthPixels 1080 the boundary is 540. A release at x 300 docks
					// at x 0 with the left controls, while a release at x 700 docks at x 1080 with
					// the right controls. A release at exactly x 0 fails the lastX > 0 test and
					// docks right.
					window.edit().setPosition(0, params.y).commit();
					mToolbarView.refreshStatus(isRecording(), isPaused(), true);
				} else {
					// Every release at or beyond the midpoint lands here, and so does any lastX of
					// 0 or below.
					window.edit().setPosition(mViewWidth, params.y).commit();
					mToolbarView.refreshStatus(isRecording(), isPaused(), false);
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// Each delta is measured from the previous event, not from the start of the gesture.
			int deltaX = (int) event.getRawX() - window.touchInfo.lastX;
			int deltaY = (int) event.getRawY() - window.touchInfo.lastY;
			
			window.touchInfo.lastX = (int) event.getRawX();
			window.touchInfo.lastY = (int) event.getRawY();

			// Once moving is set it stays set until UP, so the window keeps following the finger
			// even if it returns near the start point.
			if (window.touchInfo.moving || Math.abs(totalDeltaX) >= params.threshold || Math.abs(totalDeltaY) >= params.threshold) {
				window.touchInfo.moving = true;

				if (Utils.isSet(window.flags, StandOutFlags.FLAG_BODY_MOVE_ENABLE)) {
					// With more than one pointer down, the offsets are skipped but the current
					// position is still committed.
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

	@Override
	protected void onRecordingStarted() {
		// The base service handles the event first. The view then updates itself through its own
		// main-looper handler.
		super.onRecordingStarted();
		if (mToolbarView != null) {
			mToolbarView.onRecordingStarted();
		}
	}

	@Override
	protected void onRecordingPaused() {
		super.onRecordingPaused();
		Log.i(TAG, "onRecordingPaused");
		if (mToolbarView != null) {
			// Posted to the view's message queue so the layout changes run on the UI thread.
			mToolbarView.post(new Runnable() {

				@Override
				public void run() {
					// continueRecordingUI shows only the continue button. Stopping the ticker
					// leaves the time label at its last value.
					mToolbarView.continueRecordingUI();
					mToolbarView.stopRecordingTime();
				}
			});
		}
	}

	@Override
	protected void onRecordingResumed() {
		super.onRecordingResumed();
		if (mToolbarView != null) {
			mToolbarView.post(new Runnable() {
				
				@Override
				public void run() {
					// Returns to the timer view. The ticker either starts a new thread or keeps
					// one that is still alive. The label is read from getRecTime, so nothing is
					// reset here.
					mToolbarView.startRecordingUI();
					mToolbarView.startRecordingTime();
				}
			});
		}
	}

	@Override
	protected void onRecordingFailed(int errCode, String msg) {
		super.onRecordingFailed(errCode, msg);
		if (mToolbarView != null) {
			// The view itself shows the failure text and returns to the finish layout.
			mToolbarView.onRecordingFailed(errCode, msg);
		}
	}

	@Override
	protected void onRecordingStoped() {
		super.onRecordingStoped();
		if (mToolbarView != null) {
			// The view shows the success text, a toast and the finish layout.
			mToolbarView.onRecordingStopped();
		}
	}

	/**
	 * Floating view of the Toolbar
	 * 
	 */
	class ToolbarView extends LinearLayout implements View.OnClickListener {
		private WindowManager windowManager;
		/**
		 * A single 40dp square params object, shared by every button, both logos and both status
		 * boxes.
		 */
		private LinearLayout.LayoutParams normalParams;
		
		/**
		 * 悬浮窗View的主布局
		 */
		private LinearLayout mView;

		/**
		 * Each controller layout holds every control for one side. nearLeft and nearRight make one
		 * visible and hide the other; both stay GONE until one of those methods first runs.
		 */
		private LinearLayout mLeftControllerLayout;
		private LinearLayout mRightControllerLayout;
		
		// 悬浮窗左侧TIPS
		private ImageView mLeftTipsImg;
		
		// 悬浮窗右侧TIPS
		private ImageView mRightTipsImg;
		
		// 悬浮窗右侧开始录制按钮
		private Button mRightStartRecordBtn;
		
		// 悬浮窗右侧停止录制按钮
		private Button mRightStopRecordBtn;
		
		// 悬浮窗右侧暂停录制按钮
		private Button mRightPauseRecordBtn;
		
		//悬浮窗右侧继续录制按钮
		private Button mRightContinueRecordBtn;
		
		// 悬浮窗右侧分享按钮
		private Button mRightShareVideoBtn;
		
		// 悬浮窗右侧返回按钮
		private Button mRightBackBtn;
		
		// 悬浮窗左侧开始录制按钮
		private Button mLeftStartRecordBtn;
		
		// 悬浮窗左侧停止录制按钮
		private Button mLeftStopRecordBtn;
		
		// 悬浮窗左侧暂停录制按钮
		private Button mLeftPauseRecordBtn;
		
		//悬浮窗左侧继续录制按钮
		private Button mLeftContinueRecordBtn;
		
		// 悬浮窗左侧分享按钮
		private Button mLeftShareVideoBtn;
		
		// 悬浮窗左侧返回按钮
		private Button mLeftBackBtn;
		
		/**
		 * 录制结果提示文字
		 */
		private TextView mLeftRecordTipsText;
		private TextView mRightRecordTipsText;
		
		/**
		 * Background images behind the result text on each side, loaded by name in the
		 * constructor.
		 */
		private Drawable leftRecordTipsDrawable;
		private Drawable rightRecordTipsDrawable;
		/**
		 * 悬浮窗右侧其他控制按钮的布局
		 */
		private LinearLayout mRightOtherControlLayout;
		
		// 悬浮窗左侧其他控制按钮的布局
		private LinearLayout mLeftOtherControlLayout;
		
		// 悬浮窗获得焦点的背景图
		private Drawable rightFocusDrawable;
		
		//悬浮窗不获得焦点的背景图
		private Drawable rightUnfocusDrawable;
		
		// 悬浮窗获得焦点的背景图
		private Drawable leftFocusDrawable;
		
		//悬浮窗不获得焦点的背景图
		private Drawable leftUnfocusDrawable;
		
		// 悬浮窗右侧显示正在录制时间的布局
		private RelativeLayout mRightRecordStatusLayout;
		/**
		 * 显示录制时间的TextView
		 */
		private TextView mRightRecordStatusText;

		// 悬浮窗左侧显示正在录制时间的布局
		private RelativeLayout mLeftRecordStatusLayout;
		/**
		 * 显示录制时间的TextView
		 */
		private TextView mLeftRecordStatusText;
		
		/**
		 * Display state read by nearLeft and nearRight. Taps, recording callbacks and the delayed
		 * runnables change it.
		 */
		private FloatViewStatus status;
		

		/**
		 * 当前悬浮窗贴边的状态
		 */
		private Location location;
		/**
		 * Only sets the field; no layout is redrawn. nearLeft and nearRight overwrite it whenever
		 * they run.
		 */
		@SuppressWarnings("unused")
		public void setLocation(Location location) {
			this.location = location;
		}
		
		/**
		 * 是否开始计时
		 */
		private boolean mIsTimerStart;
		/**
		 * Zeroed when recording starts. The label shows the value from getRecTime, not this
		 * counter.
		 */
		private int time;
		/**
		 * Main-looper handler for the delayed state runnables and the posted recording callbacks.
		 * stopRecordingUI removes everything queued on it.
		 */
		private Handler mHandler;

		/**
		 * 记录当前手指位置在屏幕上的横坐标值
		 */
		private float xInScreen;

		/**
		 * 记录当前手指位置在屏幕上的纵坐标值
		 */
		private float yInScreen;

		/**
		 * 记录手指按下时在屏幕上的横坐标的值
		 */
		private float xDownInScreen;

		/**
		 * 记录手指按下时在屏幕上的纵坐标的值
		 */
		private float yDownInScreen;

		/**
		 * 记录手指按下时在悬浮窗的View上的横坐标的值
		 */
		private float xInView;

		/**
		 * 记录手指按下时在悬浮窗的View上的纵坐标的值
		 */
		private float yInView;

		/**
		 * 记录状态栏的高度
		 */
		private int statusBarHeight;

		/**
		 * 悬浮窗的宽
		 */
		public int viewWidth;

		/**
		 * 悬浮窗的高
		 */
		public int viewHeight;


		/**
		 * The result text is set first, so the finish layout drawn by stopRecordingUI shows it.
		 */
		public void onRecordingStopped() {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mLeftRecordTipsText.setText("录制视频成功");
					mRightRecordTipsText.setText("录制视频成功");
					ToastUtil.showToast(getContext().getApplicationContext(), "录制成功", Toast.LENGTH_LONG);
					stopRecordingUI();
				}
			});
		}
		public void onRecordingStarted() {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					startRecordingUI();
					// The timer view appears at once, and time is zeroed before the ticker starts.
					time = 0;
					startRecordingTime();
				}
			});
		}
		/**
		 * Follows the same path as a stop, but with the failure text and without the toast.
		 */
		public void onRecordingFailed(int errCode, String msg) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mLeftRecordTipsText.setText("录制视频失败");
					mRightRecordTipsText.setText("录制视频失败");
					stopRecordingUI();
				}
			});
		}

		/**
		 * Cancels the three delayed state changes. The touch handler calls this on each DOWN, so a
		 * timer set before the drag cannot redraw during it.
		 */
		public void removeAllRunnable() {
			 mHandler.removeCallbacks(threeSecondsRunnable);
			 mHandler.removeCallbacks(twoSecondsRunnable);
			 mHandler.removeCallbacks(fiveSecondsRunnable);
		}
		
		public void setShareClickListener(View.OnClickListener shareClickListener) {
			mShareClick = shareClickListener;
		}
		
		/**
		 * Strips the extension and looks up a drawable with the remaining name; for example,
		 * right_logo.png becomes right_logo. The name must contain a dot: otherwise lastIndexOf
		 * returns -1 and substring throws.
		 */
		private Drawable getImage(String imageName) {
			String name = imageName.substring(0, imageName.lastIndexOf("."));
			return getResources().getDrawable(getId(name, "drawable"));
		}
		
		/**
		 * Resolves a resource id by name in the package given by getPackageName below.
		 * getIdentifier returns 0 when no resource matches.
		 */
		public int getId(String name, String defType) {
			return getResources().getIdentifier(name, defType, getPackageName());
		}
		
		private Drawable getLocalImage(int id) {
			return getResources().getDrawable(id);
		}
		
		/**
		 * Builds every child view in code, then wires listeners, images and sizes, and finally
		 * adds both controller layouts and both status boxes to mView. Until nearLeft or nearRight
		 * runs, nothing is visible, because both controller layouts and both status boxes start
		 * GONE. status starts at RECORDING_INITIAL.
		 */
		public ToolbarView(Context context) {
			super(context);
			Log.i(TAG, "SDK_float_view init");
			// Bound to the main looper, so runnables posted from any thread run on the UI thread.
			mHandler = new Handler(context.getMainLooper());
			 normalParams = new LinearLayout.LayoutParams(AndroidUtils.dip2px(context, 40),  AndroidUtils.dip2px(context, 40));
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			mView = new LinearLayout(context);
			mLeftControllerLayout = new LinearLayout(context);
			mRightControllerLayout = new LinearLayout(context);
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
			
			leftRecordTipsDrawable = getImage("left_record_tips_bg.png");
			rightRecordTipsDrawable = getImage("right_record_tips_bg.png");
			mLeftRecordTipsText.setBackgroundDrawable(leftRecordTipsDrawable);
			mRightRecordTipsText.setBackgroundDrawable(rightRecordTipsDrawable);
			// The text tips are 120dp by 40dp, the width of three 40dp buttons.
			LinearLayout.LayoutParams textTipLayoutParams = new LinearLayout.LayoutParams(AndroidUtils.dip2px(context, 120),  AndroidUtils.dip2px(context, 40));
			mRightOtherControlLayout = new LinearLayout(context);
			// Start, share and back share one layout, so a single visibility switch shows or hides
			// the idle controls.
			mRightOtherControlLayout.addView(mRightStartRecordBtn);
			mRightOtherControlLayout.addView(mRightShareVideoBtn);
			mRightOtherControlLayout.addView(mRightBackBtn);
			
			mRightControllerLayout.addView(mRightStopRecordBtn);
			mRightControllerLayout.addView(mRightPauseRecordBtn);
			mRightControllerLayout.addView(mRightContinueRecordBtn);
			mRightControllerLayout.addView(mRightTipsImg);
			mRightControllerLayout.addView(mRightOtherControlLayout);
			mRightControllerLayout.addView(mRightRecordTipsText, textTipLayoutParams);
			
			// The left side adds its children in the reverse order of the right side, so the two
			// layouts mirror each other.
			mLeftOtherControlLayout = new LinearLayout(context);
			mLeftOtherControlLayout.addView(mLeftBackBtn);
			mLeftOtherControlLayout.addView(mLeftShareVideoBtn);
			mLeftOtherControlLayout.addView(mLeftStartRecordBtn);
			
			mLeftControllerLayout.addView(mLeftRecordTipsText, textTipLayoutParams);

			mLeftControllerLayout.addView(mLeftPauseRecordBtn);
			mLeftControllerLayout.addView(mLeftStopRecordBtn);
			mLeftControllerLayout.addView(mLeftContinueRecordBtn);
			mLeftControllerLayout.addView(mLeftOtherControlLayout);
			mLeftControllerLayout.addView(mLeftTipsImg);

			// The status boxes are 40dp squares with the timer text centered horizontally.
			RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(AndroidUtils.dip2px(context, 40),
					AndroidUtils.dip2px(context, 40));
			statusParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AndroidUtils.dip2px(context, 40),
					LayoutParams.WRAP_CONTENT);
			
			rightFocusDrawable = getLocalImage(R.drawable.right_recording_focus);
			rightUnfocusDrawable = getLocalImage(R.drawable.right_recording_unfocus);
			leftFocusDrawable = getLocalImage(R.drawable.left_recording_focus);
			leftUnfocusDrawable = getLocalImage(R.drawable.left_recording_unfocus);
			
			mRightRecordStatusLayout = new RelativeLayout(context);
			mRightRecordStatusLayout.setBackgroundDrawable(rightFocusDrawable);
			mRightRecordStatusText = new TextView(context);
			mRightRecordStatusText.setLayoutParams(layoutParams);

			// The 25dp top padding pushes the time text toward the lower part of the 40dp box.
			mRightRecordStatusText.setPadding(0, AndroidUtils.dip2px(context, 25), 0, 0);
			mRightRecordStatusText.setTextColor(Color.WHITE);
			mRightRecordStatusText.setGravity(Gravity.CENTER_HORIZONTAL);
			float size = getResources().getDimension(R.dimen.luyou_tv_size_float_view);
			mRightRecordStatusText.setText("00:00");
			// The dimension is already in pixels, so it is applied as COMPLEX_UNIT_PX to avoid
			// scaling it a second time.
			mRightRecordStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			mRightRecordStatusLayout.addView(mRightRecordStatusText, statusParams);
			mRightRecordStatusLayout.setVisibility(View.GONE);

			mLeftRecordStatusLayout = new RelativeLayout(context);
			mLeftRecordStatusLayout.setBackgroundDrawable(leftFocusDrawable);
			mLeftRecordStatusText = new TextView(context);
			mLeftRecordStatusText.setLayoutParams(layoutParams);
			mLeftRecordStatusText.setPadding(0, AndroidUtils.dip2px(context, 25), 0, 0);
			mLeftRecordStatusText.setGravity(Gravity.CENTER_HORIZONTAL);
			mLeftRecordStatusText.setText("00:00");
			mLeftRecordStatusText.setTextColor(Color.WHITE);
			mLeftRecordStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			mLeftRecordStatusLayout.addView(mLeftRecordStatusText, statusParams);
			mLeftRecordStatusLayout.setVisibility(View.GONE);

			status = FloatViewStatus.RECORDING_INITIAL;
			
			setupListener();
			setupBackground(context);
			setupLayoutParams();
			// The status boxes are siblings of the controller layouts, not their children, so
			// hiding a controller layout does not hide them. The focus and unfocus methods hide
			// the other side's box themselves.
			mView.addView(mRightControllerLayout);
			mView.addView(mLeftControllerLayout);
			mView.addView(mRightRecordStatusLayout);
			mView.addView(mLeftRecordStatusLayout);
			
			addView(mView);
			// These values come from the params addView gave mView. For a LinearLayout those
			// defaults are WRAP_CONTENT on both axes, so the fields hold that constant rather than
			// measured pixels.
			viewWidth = mView.getLayoutParams().width;
			viewHeight = mView.getLayoutParams().height;
			Log.i(TAG, "viewWidth = " + viewWidth + ", viewHeight = " + viewHeight);
		}
		
		/**
		 * Runs after the buttons were added to their parents, so these params replace the defaults
		 * that addView gave them.
		 */
		private void setupLayoutParams() {
			mRightStartRecordBtn.setLayoutParams(normalParams);
			mRightStopRecordBtn.setLayoutParams(normalParams);
			mRightPauseRecordBtn.setLayoutParams(normalParams);
			mRightContinueRecordBtn.setLayoutParams(normalParams);
			mRightShareVideoBtn.setLayoutParams(normalParams);
			mRightBackBtn.setLayoutParams(normalParams);
			
			mLeftStartRecordBtn.setLayoutParams(normalParams);
			mLeftStopRecordBtn.setLayoutParams(normalParams);
			mLeftPauseRecordBtn.setLayoutParams(normalParams);
			mLeftContinueRecordBtn.setLayoutParams(normalParams);
			mLeftShareVideoBtn.setLayoutParams(normalParams);
			mLeftBackBtn.setLayoutParams(normalParams);
			
			mRightRecordStatusLayout.setLayoutParams(normalParams);
			mLeftRecordStatusLayout.setLayoutParams(normalParams);
			mRightTipsImg.setLayoutParams(normalParams);
			mLeftTipsImg.setLayoutParams(normalParams);
		}
		
		/**
		 * Each button gets a normal image and a click image, with null as the third argument. Most
		 * images are looked up by file name through getImage; the back buttons use R ids.
		 */
		private void setupBackground(Context context) {

			mRightTipsImg.setImageDrawable(getImage("right_logo.png"));
			ViewUtils.setPressedBg(mRightStartRecordBtn, 
										getImage("right_start_record_normal.png"),
										null,
										getImage("right_start_record_click.png"));
			ViewUtils.setPressedBg(mRightShareVideoBtn,
										getImage("right_share_bg_normal.png"),
										null,
										getImage("right_share_bg_click.png"));
			ViewUtils.setPressedBg(mRightBackBtn, 
										getLocalImage(R.drawable.right_break_normal),
										null,
										getLocalImage(R.drawable.right_break_click));
			ViewUtils.setPressedBg(mRightStopRecordBtn,
										getImage("right_stop_record_normal.png"),
										null,
										getImage("right_stop_record_click.png"));
			
			mLeftTipsImg.setImageDrawable(getImage("left_logo.png"));
			ViewUtils.setPressedBg(mLeftStartRecordBtn, 
					getImage("left_start_record_normal.png"),
					null,
					getImage("left_start_record_click.png"));
			ViewUtils.setPressedBg(mLeftShareVideoBtn,
					getImage("left_share_bg_normal.png"),
					null,
					getImage("left_share_bg_click.png"));
			ViewUtils.setPressedBg(mLeftBackBtn, 
					getLocalImage(R.drawable.left_break_normal),
					null,
					getLocalImage(R.drawable.left_break_click));
			ViewUtils.setPressedBg(mLeftStopRecordBtn,
					getImage("left_stop_record_normal.png"),
					null,
					getImage("left_stop_record_click.png"));
			ViewUtils.setPressedBg(mLeftPauseRecordBtn,
					getImage("left_pause_live_normal.png"),
					null,
					getImage("left_pause_live_click.png"));
			ViewUtils.setPressedBg(mLeftContinueRecordBtn,
					getImage("left_continue_live_normal.png"),
					null,
					getImage("left_continue_live_click.png"));
			
			ViewUtils.setPressedBg(mRightPauseRecordBtn,
					getImage("right_pause_live_normal.png"),
					null,
					getImage("right_pause_live_click.png"));
			ViewUtils.setPressedBg(mRightContinueRecordBtn,
					getImage("right_continue_live_normal.png"),
					null,
					getImage("right_continue_live_click.png"));
		}
		
		/**
		 * Optional share handler. When it is null, the share button closes the windows just like
		 * back.
		 */
		private View.OnClickListener mShareClick;
		/**
		 * This view is the single listener for all twelve buttons; onClick tells them apart by
		 * identity.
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
		 * Docks the content on the left: it records the side, swaps which controller layout is
		 * visible and draws the layout for the current status. PAUSE and CONTINUE both draw the
		 * continue layout. Most layout methods post a delayed runnable, which changes status and
		 * calls back into this method.
		 */
		private void nearLeft() {
			if (null != location) {
				Log.i(TAG, "nearLeft Location = " + location.toString() + " , state = " + status.toString());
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
			default:
				break;
			}
		}

		/**
		 * Right-side mirror of nearLeft, with the same mapping from status to layout.
		 */
		private void nearRight() {
			if (null != location) {
				System.out.println("nearRight Location = " + location.toString() + " , state = " + status.toString());
			}
			location = Location.RIGHT;
			mLeftControllerLayout.setVisibility(View.GONE);
			mRightControllerLayout.setVisibility(View.VISIBLE);
			Log.i(TAG, "status == " + status);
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
			default:
				break;
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(View view) {

			// Every click first cancels the pending state timers, so the layout chosen below is
			// not replaced by an older schedule.
			mHandler.removeCallbacks(fiveSecondsRunnable);
			mHandler.removeCallbacks(twoSecondsRunnable);
			mHandler.removeCallbacks(threeSecondsRunnable);
			
			if (view == mRightStartRecordBtn || view == mLeftStartRecordBtn) {
				// Raises the alpha of the faded backgrounds back to 100; the unfocus layouts set
				// it to 35.
				leftUnfocusDrawable.setAlpha(100);
	            rightUnfocusDrawable.setAlpha(100);
	            Log.i(TAG, "onClick view == mRightStartRecordBtn || view == mLeftStartRecordBtn getSupport() = " + getSupport() + " isRecording() = " + isRecording());

	            // Starts only when getSupport() is zero or more and nothing is recording.
	            // Otherwise the click does nothing beyond cancelling the timers.
	            if (getSupport() >= 0 && !isRecording()) {
					float sdAvailableSize = AndroidUtils.getSDAvailableSize();
					Log.i(TAG, "sdAvailableSize = " + sdAvailableSize);
					// When free space is below 100, the start is refused. The three-second timer
					// is re-armed because the click cancelled it, so the idle controls still
					// collapse to the logo.
					if (sdAvailableSize < 100) {
						ToastUtil.showToast(getContext().getApplicationContext(),"存储空间不足100M，录制失败。", Toast.LENGTH_LONG);
						mHandler.postDelayed(threeSecondsRunnable, 3000);
					} else {
						// The layout switches to the timer view only when onRecordingStarted
						// arrives.
						startRec(getApplicationContext(), RecToolBar.class, getVideoPath());
					}
				}
			} else if (view == mRightStopRecordBtn || view == mLeftStopRecordBtn) {
				boolean isRecording = RecToolBar.this.isRecording();
				Log.i(TAG, "isRecording = " + isRecording);
				if (isRecording) {
					// Stop is sent only while recording. The layout updates when the service calls
					// onRecordingStoped.
					LuYouService.stop(getContext(), RecToolBar.class);
				}
			} else if (view == mRightPauseRecordBtn || view == mLeftPauseRecordBtn) {
				Log.i(TAG, "click to pause recording");
				boolean isRecording = RecToolBar.this.isRecording();
				Log.i(TAG, "isRecording = " + isRecording);
				if (isRecording) {
					// Pause is sent only while recording. onRecordingPaused then shows the
					// continue button and halts the ticker.
					LuYouService.pause(getContext(), RecToolBar.class);
				}
			} else if (view == mRightContinueRecordBtn || view == mLeftContinueRecordBtn) {
				Log.i(TAG, "click to continue recording");
				if (RecToolBar.this.isRecording()) {
					LuYouService.resume(getContext(), RecToolBar.class);
					// Switches to the timer view at once. onRecordingResumed redraws it again and
					// restarts the ticker.
					startRecordingUI();
				}
			} else if (view == mRightShareVideoBtn || view == mLeftShareVideoBtn) {
				Log.i(TAG, "click to share");
				// Without a share listener, the share button acts like back and calls closeAll.
				if (null != mShareClick) {
					mShareClick.onClick(view);
				} else {
					closeAll();
				}
				
			} else if (view == mLeftBackBtn || view == mRightBackBtn) {
				closeAll();
			}
		}

		/**
		 * Runs 3 s after the idle, stop or continue layouts. INITIAL collapses to the logo, and
		 * STOP or CONTINUE returns to the timer view; any other status is left alone. When
		 * location is null, status changes but nothing is redrawn.
		 */
		private Runnable threeSecondsRunnable = new Runnable() {
			@Override
			public void run() {
				if (status == FloatViewStatus.RECORDING_INITIAL) {
					status = FloatViewStatus.RECORDING_LOGO;
					if (location == Location.RIGHT) {
						nearRight();
					} else if (location == Location.LEFT) {
						nearLeft();
					}
				} else if (status == FloatViewStatus.RECORDING_STOP || status == FloatViewStatus.RECORDING_CONTINUE) {
					status = FloatViewStatus.RECORDING_FOCUS;
					if (location == Location.RIGHT) {
						nearRight();
					} else if (location == Location.LEFT) {
						nearLeft();
					}
				} 
            
            }
			
		};
		
		/**
		 * Runs 2 s after the finish or result layout and returns to the idle controls.
		 */
		private Runnable twoSecondsRunnable = new Runnable() {
			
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
		

		/**
		 * Changes the timer view to the faded unfocus layout.
		 */
		private Runnable fiveSecondsRunnable = new Runnable() {
			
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

		/**
		 * Idle layout: the logo plus start, share and back. It collapses to the logo after 3 s.
		 */
		private void rightInitial() {
			Log.i(TAG, "right Initial");
			mRightStopRecordBtn.setVisibility(View.GONE);
			mRightPauseRecordBtn.setVisibility(View.GONE);
			mRightContinueRecordBtn.setVisibility(View.GONE);
			mRightOtherControlLayout.setVisibility(View.VISIBLE);
			mRightTipsImg.setVisibility(View.VISIBLE);
			mRightRecordTipsText.setVisibility(View.GONE);
			mRightRecordStatusLayout.setVisibility(View.GONE);
			mHandler.postDelayed(threeSecondsRunnable, 3000);
		}
		
		/**
		 * Shows the logo alone, with nothing scheduled. A tap returns it to INITIAL through
		 * moveSmallRange.
		 */
		private void rightLogo() {
			Log.i(TAG, "right Logo");
			
			mRightStopRecordBtn.setVisibility(View.GONE);
			mRightPauseRecordBtn.setVisibility(View.GONE);
			mRightContinueRecordBtn.setVisibility(View.GONE);
			mRightOtherControlLayout.setVisibility(View.GONE);
			mRightTipsImg.setVisibility(View.VISIBLE);
			mRightRecordTipsText.setVisibility(View.GONE);
			mRightRecordStatusLayout.setVisibility(View.GONE);
		}
		
		/**
		 * Shows the timer on the full background and schedules the fade for 5 s later. It also
		 * hides the left status box, which sits outside the controller layouts.
		 */
		private void rightRecordFocus() {
			Log.i(TAG, "right Record Focus");
			mRightRecordStatusLayout.setBackgroundDrawable(rightFocusDrawable);
			mRightOtherControlLayout.setVisibility(View.GONE);
			mRightStopRecordBtn.setVisibility(View.GONE);
			mRightPauseRecordBtn.setVisibility(View.GONE);
			mRightContinueRecordBtn.setVisibility(View.GONE);
			mLeftRecordStatusLayout.setVisibility(View.GONE);
			mRightRecordStatusLayout.setVisibility(View.VISIBLE);
			mRightTipsImg.setVisibility(View.GONE);
			mRightRecordTipsText.setVisibility(View.GONE);
			mHandler.postDelayed(fiveSecondsRunnable, 5000);
		}
		
		@SuppressLint("NewApi")
		private void rightRecordUnfocus() {
			Log.i(TAG, "right Record UnFocus");
			rightUnfocusDrawable.setAlpha(35);
			mRightRecordStatusLayout.setBackgroundDrawable(rightUnfocusDrawable);
			mRightOtherControlLayout.setVisibility(View.GONE);
			mRightStopRecordBtn.setVisibility(View.GONE);
			mRightPauseRecordBtn.setVisibility(View.GONE);
			mRightContinueRecordBtn.setVisibility(View.GONE);
			mLeftRecordStatusLayout.setVisibility(View.GONE);
			mRightRecordStatusLayout.setVisibility(View.VISIBLE);
			mRightTipsImg.setVisibility(View.GONE);
			mRightRecordTipsText.setVisibility(View.GONE);
		}
		
		/**
		 * Shows stop and pause for 3 s, then returns to the timer view.
		 */
		private void rightRecordStop() {
			Log.i(TAG, "right Record stop");
			mRightStopRecordBtn.setVisibility(View.VISIBLE);
			mRightPauseRecordBtn.setVisibility(View.VISIBLE);
			mRightContinueRecordBtn.setVisibility(View.GONE);
			mRightOtherControlLayout.setVisibility(View.GONE);
			mRightTipsImg.setVisibility(View.GONE);
			mRightRecordTipsText.setVisibility(View.GONE);
			mRightRecordStatusLayout.setVisibility(View.GONE);
			mHandler.postDelayed(threeSecondsRunnable, 3000);
		}
		
		/**
		 * Shows only the continue button for 3 s; PAUSE and CONTINUE both use this layout.
		 */
		private void rightRecordContinue() {
			Log.i(TAG, "right Record Continue");
			mRightStopRecordBtn.setVisibility(View.GONE);
			mRightPauseRecordBtn.setVisibility(View.GONE);
			mRightContinueRecordBtn.setVisibility(View.VISIBLE);
			mRightOtherControlLayout.setVisibility(View.GONE);
			mRightTipsImg.setVisibility(View.GONE);
			mRightRecordTipsText.setVisibility(View.GONE);
			mRightRecordStatusLayout.setVisibility(View.GONE);
			mHandler.postDelayed(threeSecondsRunnable, 3000);
		}

		/**
		 * Shows the logo and the result text set by onRecordingStopped or onRecordingFailed, then
		 * returns to idle after 2 s.
		 */
		private void rightRecordFinish() {
			Log.i(TAG, "right Record finish");
			mRightOtherControlLayout.setVisibility(View.GONE);
			mRightStopRecordBtn.setVisibility(View.GONE);
			mRightPauseRecordBtn.setVisibility(View.GONE);
			mRightContinueRecordBtn.setVisibility(View.GONE);
			mRightRecordStatusLayout.setVisibility(View.GONE);
			mRightTipsImg.setVisibility(View.VISIBLE);
			mRightRecordTipsText.setVisibility(View.VISIBLE);
			
			mHandler.postDelayed(twoSecondsRunnable, 2000);
		}
		
		/**
		 * Shows the logo and the tip text. The runnable that sets UNFOCUS is posted with a 2000 ms
		 * delay.
		 */
		private void rightRecordTimeTips() {
			Log.i(TAG, "right Record minimum time tips");
			mRightOtherControlLayout.setVisibility(View.GONE);
			mRightStopRecordBtn.setVisibility(View.GONE);
			mRightPauseRecordBtn.setVisibility(View.GONE);
			mRightContinueRecordBtn.setVisibility(View.GONE);
			mRightRecordStatusLayout.setVisibility(View.GONE);
			mRightTipsImg.setVisibility(View.VISIBLE);
			mRightRecordTipsText.setVisibility(View.VISIBLE);
			mHandler.postDelayed(fiveSecondsRunnable, 2000);
		}
		
		/**
		 * Left mirror of rightInitial: idle controls, then the logo after 3 s.
		 */
		private void leftInitial() {
			Log.i(TAG, "left Initial");
			mLeftStopRecordBtn.setVisibility(View.GONE);
			mLeftPauseRecordBtn.setVisibility(View.GONE);
			mLeftContinueRecordBtn.setVisibility(View.GONE);
			mLeftRecordStatusLayout.setVisibility(View.GONE);
			mLeftOtherControlLayout.setVisibility(View.VISIBLE);
			mLeftTipsImg.setVisibility(View.VISIBLE);
			mLeftRecordTipsText.setVisibility(View.GONE);
			mHandler.postDelayed(threeSecondsRunnable, 3000);
		}
		
		/**
		 * Left mirror of rightLogo: the logo alone, nothing scheduled.
		 */
		private void leftLogo() {
			Log.i(TAG, "left Logo");
			mLeftStopRecordBtn.setVisibility(View.GONE);
			mLeftPauseRecordBtn.setVisibility(View.GONE);
			mLeftContinueRecordBtn.setVisibility(View.GONE);
			mLeftRecordStatusLayout.setVisibility(View.GONE);
			mLeftOtherControlLayout.setVisibility(View.GONE);
			mLeftTipsImg.setVisibility(View.VISIBLE);
			mLeftRecordTipsText.setVisibility(View.GONE);
		}
		
		/**
		 * Left mirror of rightRecordFocus; hides the right status box and fades after 5 s.
		 */
		private void leftRecordFocus() {
			Log.i(TAG, "left Record Focus");
			mLeftRecordStatusLayout.setBackgroundDrawable(leftFocusDrawable);
			mLeftOtherControlLayout.setVisibility(View.GONE);
			mLeftStopRecordBtn.setVisibility(View.GONE);
			mLeftPauseRecordBtn.setVisibility(View.GONE);
			mLeftContinueRecordBtn.setVisibility(View.GONE);
			mRightRecordStatusLayout.setVisibility(View.GONE);
			mLeftRecordStatusLayout.setVisibility(View.VISIBLE);
			mLeftTipsImg.setVisibility(View.GONE);
			mLeftRecordTipsText.setVisibility(View.GONE);
			mHandler.postDelayed(fiveSecondsRunnable, 5000);
		}

		@SuppressLint("NewApi")
		private void leftRecordUnfocus() {
			Log.i(TAG, "left Record unFocus");
			leftUnfocusDrawable.setAlpha(35);
			mLeftRecordStatusLayout.setBackgroundDrawable(leftUnfocusDrawable);
			mLeftOtherControlLayout.setVisibility(View.GONE);
			mLeftStopRecordBtn.setVisibility(View.GONE);
			mLeftPauseRecordBtn.setVisibility(View.GONE);
			mLeftContinueRecordBtn.setVisibility(View.GONE);
			mRightRecordStatusLayout.setVisibility(View.GONE);
			mLeftRecordStatusLayout.setVisibility(View.VISIBLE);
			mLeftTipsImg.setVisibility(View.GONE);
			mLeftRecordTipsText.setVisibility(View.GONE);
		}
		
		/**
		 * Left mirror of rightRecordStop: stop and pause for 3 s.
		 */
		private void leftRecordStop() {
			Log.i(TAG, "left Record stop");
			mLeftOtherControlLayout.setVisibility(View.GONE);
			mLeftStopRecordBtn.setVisibility(View.VISIBLE);
			mLeftPauseRecordBtn.setVisibility(View.VISIBLE);
			mLeftContinueRecordBtn.setVisibility(View.GONE);
			mLeftRecordStatusLayout.setVisibility(View.GONE);
			mLeftTipsImg.setVisibility(View.GONE);
			mLeftRecordTipsText.setVisibility(View.GONE);
			mHandler.postDelayed(threeSecondsRunnable, 3000);
		}
		
		/**
		 * Left mirror of rightRecordContinue: the continue button for 3 s.
		 */
		private void leftRecordContinue() {
			Log.i(TAG, "left Record Continue");
			mLeftOtherControlLayout.setVisibility(View.GONE);
			mLeftStopRecordBtn.setVisibility(View.GONE);
			mLeftPauseRecordBtn.setVisibility(View.GONE);
			mLeftContinueRecordBtn.setVisibility(View.VISIBLE);
			mLeftRecordStatusLayout.setVisibility(View.GONE);
			mLeftTipsImg.setVisibility(View.GONE);
			mLeftRecordTipsText.setVisibility(View.GONE);
			mHandler.postDelayed(threeSecondsRunnable, 3000);
		}
		
		/**
		 * Left mirror of rightRecordFinish: the result text, then idle after 2 s.
		 */
		private void leftRecordFinish() {
			Log.i(TAG, "left Record Finish");
			mLeftStopRecordBtn.setVisibility(View.GONE);
			mLeftPauseRecordBtn.setVisibility(View.GONE);
			mLeftContinueRecordBtn.setVisibility(View.GONE);
			mLeftOtherControlLayout.setVisibility(View.GONE);
			mLeftTipsImg.setVisibility(View.VISIBLE);
			mLeftRecordTipsText.setVisibility(View.VISIBLE);
			mLeftRecordStatusLayout.setVisibility(View.GONE);
			mHandler.postDelayed(twoSecondsRunnable, 2000);
		}
		/**
		 * Left mirror of rightRecordTimeTips, with the same 2000 ms delay.
		 */
		private void leftRecordTimeTips() {
			Log.i(TAG, "left Record minimum time tips");
			mLeftStopRecordBtn.setVisibility(View.GONE);
			mLeftPauseRecordBtn.setVisibility(View.GONE);
			mLeftContinueRecordBtn.setVisibility(View.GONE);
			mLeftOtherControlLayout.setVisibility(View.GONE);
			mLeftTipsImg.setVisibility(View.VISIBLE);
			mLeftRecordTipsText.setVisibility(View.VISIBLE);
			mLeftRecordStatusLayout.setVisibility(View.GONE);
			mHandler.postDelayed(fiveSecondsRunnable, 2000);
		}
		/**
		 * Returns the top of the visible frame, which begins below the status bar.
		 */
		private int getStatusBarHeight() {
			Rect frame = new Rect();
			getWindowVisibleDisplayFrame(frame);
			return frame.top;
		}

		/**
		 * Shows the timer view. While location is still null, only status changes.
		 */
		public void startRecordingUI() {
			Log.i(TAG, "startRecordingUI");
			status = FloatViewStatus.RECORDING_FOCUS;
			if (location == Location.RIGHT) {
				nearRight();
			} else if (location == Location.LEFT) {
				nearLeft();
			}
		}
		
		/**
		 * Sets RECORDING_FOCUS only when isRecording is true; otherwise status is left as is.
		 * isPaused is ignored. isLeft picks the side, which also sets location.
		 */
		public void refreshStatus(boolean isRecording, boolean isPaused, boolean isLeft) {
			Log.i(TAG, "isRecording = " + isRecording + ", isLeft = " + isLeft);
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
		 * Handles a tap. LOGO expands to INITIAL, and FOCUS or UNFOCUS opens the controls
		 * (CONTINUE when recording is paused, STOP otherwise). INITIAL, FINISH and TIPS keep their
		 * status. The redraw posts each state's timer again, since the DOWN event cancelled it.
		 */
		public void moveSmallRange() {
			if (status == FloatViewStatus.RECORDING_LOGO) {
				status = FloatViewStatus.RECORDING_INITIAL;
			} else if (status == FloatViewStatus.RECORDING_FOCUS || status == FloatViewStatus.RECORDING_UNFOCUS) {
				if (RecToolBar.this.isRecording() && RecToolBar.this.isPaused()) {
					status = FloatViewStatus.RECORDING_CONTINUE;
				} else {
					status = FloatViewStatus.RECORDING_STOP;
				}
			} else if (status == FloatViewStatus.RECORDING_INITIAL || status == FloatViewStatus.RECORDING_FINISH){
			} else if (status == FloatViewStatus.RECORDING_TIPS) {
			}
			// A null location falls through to the right side.
			if (location == Location.LEFT) {
				nearLeft();
			} else {
				nearRight();
			}
		}

		/**
		 * Order matters here. The handler is cleared before the redraw, so the 2 s timer posted by
		 * the finish layout survives, while older timers and queued posts are removed.
		 */
		public void stopRecordingUI() {
			Log.i(TAG, "stopRecordingUI");
			mIsTimerStart = false;
			mHandler.removeCallbacksAndMessages(null);
			status = FloatViewStatus.RECORDING_FINISH;
			if (location == Location.RIGHT) {
				nearRight();
			} else if (location == Location.LEFT) {
				nearLeft();
			}
			// Both labels return to 00:00 for the next recording.
			mRightRecordStatusText.setText("00:00");
			mLeftRecordStatusText.setText("00:00");
		}
		public void pauseRecordingUI() {
			// PAUSE draws the continue layout on either side.
			status = FloatViewStatus.RECORDING_PAUSE;
			if (location == Location.RIGHT) {
				nearRight();
			} else if (location == Location.LEFT) {
				nearLeft();
			}
		}
		public void continueRecordingUI() {
			Log.i(TAG, "continueRecordingUI");
			// Shows the continue button for 3 s, after which threeSecondsRunnable returns to the
			// timer view.
			status = FloatViewStatus.RECORDING_CONTINUE;
			if (location == Location.RIGHT) {
				nearRight();
			} else if (location == Location.LEFT) {
				nearLeft();
			}
		}
		
		public boolean getLocation() {
			
			// True only when docked left; false when docked right or before any side is set.
			return location == Location.LEFT;
		}
		
		
		@SuppressLint("NewApi")
		public String getTopActivity2() {
			// Asks for one running task and returns the package of its top activity, or null when
			// the returned list is null.
			ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

			if (taskInfo != null) {
				return taskInfo.get(0).topActivity.getPackageName();
			}

			return null;
		}
		
		
		public String getPackageName() {
			// The package name from this app's ApplicationInfo, or an empty string when the lookup
			// throws. getId uses it to look up resources.
			String packageName = "";
			try {
				PackageManager packageManager = getContext().getPackageManager();
				ApplicationInfo packInfo = packageManager.getApplicationInfo(getContext().getPackageName(), 0);
				packageName = packInfo.packageName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			return packageName;
		}
		
		/**
		 * The ticker thread. A new one is created only after the previous thread has ended.
		 */
		private Thread mThread;
		public void startRecordingTime() {
			// The flag is set before the thread check. A thread still sleeping after
			// stopRecordingTime therefore keeps running, and no second thread starts.
			mIsTimerStart = true;
			if (mThread == null || !mThread.isAlive()) {
				mThread = new Thread(new Runnable() {

					@Override
					public void run() {
						// The flag is checked after each 1 s sleep, so a stop can take up to a
						// second to end the thread. The check before sending means no tick is sent
						// once the flag is cleared.
						while (mIsTimerStart) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (mTimeHandler != null && mIsTimerStart) {
								Message message = mTimeHandler.obtainMessage();
								message.what = 1;
								mTimeHandler.sendMessage(message);
							}
						}
					}
				});
				mThread.start();
			}
		}
		
		/**
		 * 根据录制时长更新界面文字
		 */
		private Handler mTimeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The no-argument Handler binds to the looper of the thread that built the view.
				// Example: getRecTime() of 125300 gives 125 s and the label 02:05. %02d pads but
				// does not cap, so 6000 s shows 100:00.
				if (msg.what == 1) {
					int seconds = getRecTime()/1000;
					String time = String.format("%02d:%02d", seconds / 60,  seconds % 60);
					mRightRecordStatusText.setText(time);
					mLeftRecordStatusText.setText(time);
					// Free space is checked on every tick against the same limit of 100 used by
					// the start button, and recording stops when it falls below.
					if (AndroidUtils.getSDAvailableSize() < 100) {
						ToastUtil.showToast(getContext().getApplicationContext(), "存储空间不足，将停止录制。", Toast.LENGTH_LONG);
						LuYouService.stop(getContext(), RecToolBar.class);
					}
				}
			};
		};
		
		public void stopRecordingTime() {
			// Only clears the flag. The labels keep the last time until stopRecordingUI resets
			// them.
			mIsTimerStart = false;
		}

	}

	/**
	 * Display states of the toolbar. Each maps to one layout method per side in nearLeft and
	 * nearRight; PAUSE and CONTINUE share a layout.
	 */
	private enum FloatViewStatus {
		/**
		 * 初始
		 */
		RECORDING_INITIAL, 
		/**
		 * logo
		 */
		RECORDING_LOGO, 
		/**
		 * 录制获得焦点
		 */
		RECORDING_FOCUS, 
		/**
		 * 录制失去焦点
		 */
		RECORDING_UNFOCUS, 
		/**
		 * 停止
		 */
		RECORDING_STOP,
		/**
		 * 暂停录制
		 */
		RECORDING_PAUSE,
		/**
		 * 继续录制
		 */
		RECORDING_CONTINUE,
		/**
		 * 录制完成再次回到圆形
		 */
		RECORDING_FINISH,
		/**
		 * 时间提示
		 */
		RECORDING_TIPS,
	}
	
	
	/**
	 * The edge the toolbar is docked to, set by nearLeft and nearRight.
	 */
	private enum Location {
		/**
		 * 悬浮窗贴在左边
		 */
		LEFT, 
		/**
		 * 悬浮窗贴在右边
		 */
		RIGHT,
	}

}
