/*
 * Runs a floating screen-recording toolbar as a StandOut window service. The outer service
 * supplies the window parameters, the drag-and-snap touch handling, the persistent notification
 * and the reactions to recording callbacks. The inner ToolbarView builds two mirrored button rows
 * and drives a small visual state machine. Recording callbacks set mNotifType and post UI changes
 * to the toolbar, while a ticker thread messages mTimeHandler about once a second to refresh the
 * elapsed time, mRecordTime and the notification. Delayed runnables on the toolbar's handler
 * collapse it to a logo or a dimmed timer after a few idle seconds, and a tap expands it again.
 */
package com.dordero.core.luyou;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.luyoutools.LuYouService;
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

public class DsRecToolBar extends LuYouService {
    /**
     * Log tag shared by every LogUtils call in both the service and ToolbarView.
     */
    private static String TAG = DsRecToolBar.class.getSimpleName();
    /**
     * Notification states kept in mNotifType; they choose both the notification text and the
     * intent used when the notification is tapped.
     */
    private static final int RECORD_NONE = 0x01;
    private static final int RECORD_START = 0x02;
    private static final int RECORD_PAUSE = 0x03;
    private static final int RECORD_STOP = 0x04;
    /**
     * RECORD_FAIL has a message case but no intent case, so getPersistentNotificationIntent
     * returns null while in this state.
     */
    private static final int RECORD_FAIL = 0x05;

    /**
     * Window id used both to look up this toolbar's StandOut window in onConfigurationChanged and
     * to build the persistent notification; being static, every instance shares it.
     */
    public static int REC_WINDOWS_ID = 1;
    /**
     * Last known screen bounds, first taken from the visible display frame, then overwritten from
     * display metrics on every touch event and configuration change; they decide which half of the
     * screen the toolbar is in.
     */
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Created in createAndAttachView, so it is null before the window is built; the recording
     * callbacks check for that before touching it.
     */
    private ToolbarView mToolbarView;
    /**
     * Elapsed recording time in whole seconds, written by mTimeHandler on each tick and reset to 0
     * when recording starts or stops; read when formatting the notification text.
     */
    private int mRecordTime;
    private int mNotifType = RECORD_NONE;
    /**
     * Cached notification text, overwritten on every getPersistentNotificationMessage call.
     */
    private String mNotifMessage = "点击开始录制";

    /**
     * Builds the toolbar, adds it to the frame at its natural size, then records the screen
     * bounds.
     */
    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        mToolbarView = new ToolbarView(this);
        // Passing true lays out the left-hand controls, matching the x of 0 given in getParams;
        // this first call also sets the toolbar's location, which the timed runnables and
        // startRecordingUI need before they redraw anything.
        mToolbarView.refreshStatus(isRecording(), isPaused(), true);
        frame.addView(mToolbarView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        getEffectiveViewHeight();
    }

    /**
     * Uses the frame's right and bottom edges rather than its width and height, so the values are
     * measured from the screen origin and include any strip at the top that the visible frame
     * excludes.
     */
    private void getEffectiveViewHeight() {
        Rect frame = new Rect();
        mToolbarView.getWindowVisibleDisplayFrame(frame);
        mViewWidth = frame.right;
        mViewHeight = frame.bottom;
        LogUtils.i(TAG, "getEffectiveViewHeight mViewWidth = " + mViewWidth + " mViewHeight = " + mViewHeight);
    }

    /**
     * Builds a fresh output path from the current time: the app label text, then twelve digits
     * from the yyMMddHHmmss pattern, then ".mp4", placed under the default video folder. Two calls
     * within the same second give the same name.
     */
    public static String getVideoPath(Context context) {
        String filename = AndroidUtils.getTimeFileName(System.currentTimeMillis(), "yyMMddHHmmss") + ".mp4";
        filename = context.getText(context.getApplicationInfo().labelRes) + filename;
        String DEFAULT_PATH = SDCardFileObserver.getVideoDefaultPath();
        String videoPath = DEFAULT_PATH + File.separator + filename;
        return videoPath;
    }

    /**
     * update Persistent Notification
     */
    private void upDateNotification() {
        // Rebuilds the persistent notification for the toolbar window and reposts it under one
        // fixed id, so the once-a-second updates from mTimeHandler replace a single notification
        // instead of stacking new ones.
        Notification notification = getPersistentNotification(REC_WINDOWS_ID, true);
        if (notification != null) {
            // The ticker text is cleared so repeated updates don't re-show a ticker each second.
            notification.tickerText = null;
            mNotificationManager.notify(getClass().hashCode() - 1, notification);
        }
    }

    @Override
    public String getPersistentNotificationMessage(int id) {
        // Picks the text from mNotifType. Every one of the five state constants has a case, so the
        // message is only left at its previous value if mNotifType holds some other number.
        switch (mNotifType) {
            case RECORD_NONE:
                mNotifMessage = "点击开始录制";
                break;
            case RECORD_START:
                // Splits seconds into minutes and seconds, e.g. mRecordTime 125 gives 125/60 = 2
                // and 125%60 = 5, so "02:05". %02d only pads, so 6000 seconds prints as "100:00".
                String time = String.format("%02d:%02d", mRecordTime / 60, mRecordTime % 60);
                mNotifMessage = "已录制" + time + ",点击结束录制";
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

    @Override
    public Intent getPersistentNotificationIntent(int id) {
        Intent intent = null;
        switch (mNotifType) {
            case RECORD_NONE:
                intent = createIntent(getApplicationContext(), DsRecToolBar.class, TYPE_START_REC,
                        getVideoPath(getApplicationContext()));
                break;
            case RECORD_START:
                intent = createIntent(getApplicationContext(), DsRecToolBar.class, TYPE_STOP,
                        getVideoPath(getApplicationContext()));
                break;
            case RECORD_PAUSE:
                intent = createIntent(getApplicationContext(), DsRecToolBar.class, TYPE_RESUME,
                        getVideoPath(getApplicationContext()));
                break;
            case RECORD_STOP:
                intent = createIntent(getApplicationContext(), DsRecToolBar.class, TYPE_START_REC,
                        getVideoPath(getApplicationContext()));
                break;
        }
        return intent;
    }

    @Override
    public StandOutWindow.StandOutLayoutParams getParams(int id, Window window) {
        return new StandOutWindow.StandOutLayoutParams(id,
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, 0, Integer.MIN_VALUE);

    }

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
        Window window = getWindow(REC_WINDOWS_ID);
        if (window != null) {
            StandOutWindow.StandOutLayoutParams params = window.getLayoutParams();
            // Must be taken before mViewHeight is overwritten below, because it divides by the old
            // height.
            float percent = (float) params.y / mViewHeight;
            mViewWidth = getApplication().getResources().getDisplayMetrics().widthPixels;
            mViewHeight = getApplication().getResources().getDisplayMetrics().heightPixels;
            // Example: y 400 on an old height of 1920 gives a fraction of about 0.208; on a new
            // height of 1080 that becomes y 225.
            int yPosition = (int) (mViewHeight * percent);
            // lastX is the raw X of the last touch, still in the old orientation's coordinates,
            // compared against half the new width; a negative value falls to the right-hand
            // branch.
            if (window.touchInfo.lastX >= 0 && window.touchInfo.lastX < mViewWidth / 2) {
                window.edit().setPosition(0, yPosition).commit();
                if (mToolbarView != null) {
                    mToolbarView.refreshStatus(isRecording(), isPaused(), true);
                }
            } else {
                window.edit().setPosition(mViewWidth, yPosition).commit();
                if (mToolbarView != null) {
                    mToolbarView.refreshStatus(isRecording(), isPaused(), false);
                }
            }
        }
    }

    @Override
    public boolean onTouchBody(int id, Window window, View view,
                               MotionEvent event) {
        // Delegates unchanged to the base class; only handle moves get the custom snapping below.
        return super.onTouchBody(id, window, view, event);
    }

    @Override
    public boolean onTouchHandleMove(int id, Window window, View view,
                                     MotionEvent event) {
        // The base handling runs first; the result returned is that of onToolbarTouch, which
        // consumes the event.
        super.onTouchHandleMove(id, window, view, event);
        return onToolbarTouch(window, view, event);
    }

    /**
     * Tracks a drag, moves the window while the finger moves, and on release either snaps to the
     * nearer side or treats the gesture as a tap.
     */
    public boolean onToolbarTouch(Window window, View view, MotionEvent event) {
        if (window == null) {
            LogUtils.i(TAG, "onToolbarTouch null == window");
        } else {
            StandOutWindow.StandOutLayoutParams params = window.getLayoutParams();
            // Computed from touchInfo as it stood before this event; on ACTION_UP that is the
            // whole drag distance, because lastX and lastY were last set by the final ACTION_MOVE.
            int totalDeltaX = window.touchInfo.lastX - window.touchInfo.firstX;
            int totalDeltaY = window.touchInfo.lastY - window.touchInfo.firstY;
            // get screen size
            mViewWidth = getApplication().getResources().getDisplayMetrics().widthPixels;
            mViewHeight = getApplication().getResources().getDisplayMetrics().heightPixels;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Cancels the pending collapse timers so the toolbar does not change state
                    // while it is being dragged.
                    mToolbarView.removeAllRunnable();
                    // record the first touch
                    window.touchInfo.lastX = (int) event.getRawX();
                    window.touchInfo.lastY = (int) event.getRawY();
                    // Setting first equal to last makes the total movement start at zero for this
                    // gesture.
                    window.touchInfo.firstX = window.touchInfo.lastX;
                    window.touchInfo.firstY = window.touchInfo.lastY;
                    break;
                case MotionEvent.ACTION_UP:
                    // Clears the drag flag so the next gesture must cross the threshold again
                    // before it moves the window.
                    window.touchInfo.moving = false;
                    // Tells a drag from a tap. With a threshold of 10, a release 3 pixels from the
                    // start is a tap and goes to moveSmallRange; a release 50 pixels away is a
                    // drag and snaps.
                    if (Math.abs(totalDeltaX) >= params.threshold
                            || Math.abs(totalDeltaY) >= params.threshold) {
                        // Snaps to the side the finger was released on. On a 1080-pixel-wide
                        // screen, a release at x 500 snaps left to x 0, while 600 snaps right with
                        // x set to 1080; y is kept.
                        if (window.touchInfo.lastX >= 0 && window.touchInfo.lastX < mViewWidth / 2) {
                            window.edit().setPosition(0, params.y).commit();
                            mToolbarView.refreshStatus(isRecording(), isPaused(), true);
                        } else {
                            window.edit().setPosition(mViewWidth, params.y).commit();
                            mToolbarView.refreshStatus(isRecording(), isPaused(), false);
                        }
                    } else {
                        // A tap advances the toolbar state, for example expanding the logo back to
                        // the full controls.
                        mToolbarView.moveSmallRange();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // calculate delta from movement
                    int deltaX = (int) event.getRawX() - window.touchInfo.lastX;
                    // Per-event deltas are measured from the previous event, while the threshold
                    // test below uses the total since ACTION_DOWN.
                    int deltaY = (int) event.getRawY() - window.touchInfo.lastY;
                    // record the variable for the next event
                    window.touchInfo.lastX = (int) event.getRawX();
                    // Stored before the threshold test, so the next move's delta starts from this
                    // point even when this move did not shift the window.
                    window.touchInfo.lastY = (int) event.getRawY();
                    // drag gesture
                    // check threshold
                    if (window.touchInfo.moving
                            || Math.abs(totalDeltaX) >= params.threshold
                            || Math.abs(totalDeltaY) >= params.threshold) {
                        // Once a drag has started, every later move follows the finger, even if it
                        // comes back within the threshold.
                        window.touchInfo.moving = true;
                        // move/drag window
                        if (Utils.isSet(window.flags,
                                StandOutFlags.FLAG_BODY_MOVE_ENABLE)) {
                            // Only single-pointer moves change the position; with more pointers
                            // the current position is committed unchanged.
                            if (event.getPointerCount() == 1) {
                                params.x += deltaX;
                                params.y += deltaY;
                            }
                            window.edit().setPosition(params.x, params.y)
                                    .commit();
                        }
                    }
            }
        }
        // Every path returns true, so every event reaching this method is treated as consumed.
        return true;
    }

    @Override
    protected void onRecordingStarted() {
        super.onRecordingStarted();
        LogUtils.i(TAG, "onRecordingStarted");
        if (mToolbarView != null) {
            mToolbarView.onRecordingStarted();
        }
        mNotifType = RECORD_START;
        upDateNotification();
    }

    @Override
    protected void onRecordingPaused() {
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

    @Override
    protected void onRecordingResumed() {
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
        super.onRecordingFailed(errCode, msg);
        LogUtils.i(TAG, "onRecordingFailed errCode = " + errCode + " msg = " + msg);
        if (mToolbarView != null) {
            mToolbarView.onRecordingFailed(errCode, msg);
        }
        mNotifType = RECORD_FAIL;
        upDateNotification();
    }

    @Override
    protected void onRecordingStoped() {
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
        super.onMediaProjectionResult(isSuccess);
        LogUtils.i(TAG, "onMediaProjectionResult");
        if (!isSuccess) {
            ToastUtil.showToast(getApplicationContext(), "没有获取到录屏权限", Toast.LENGTH_LONG);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecToolBarBinder();
    }

    @Override
    public String getAppName() {
        return "示例应用";
    }

    @Override
    public int getAppIcon() {
        return R.drawable.ixsatro_logo;
    }

    /**
     * Lets a client in the same process that bound the service reach it directly through
     * getService.
     */
    public class RecToolBarBinder extends Binder {

        public DsRecToolBar getService() {
            return DsRecToolBar.this;
        }
    }

    /**
     * Visual states of the toolbar; nearLeft and nearRight map each one to a layout, and the
     * delayed runnables move between them.
     */
    private enum FloatViewStatus {
        RECORDING_INITIAL,//0
        RECORDING_LOGO,//1开始录制图标消失转换成logo
        RECORDING_FOCUS,//2录制中暂停继续焦点图标
        RECORDING_UNFOCUS,//3录制中失去焦点图标
        RECORDING_STOP,//4结束录制图标
        RECORDING_PAUSE,//5暂停录制图标
        RECORDING_CONTINUE,//6继续录制图标
        RECORDING_FINISH,//7录制结束提示
        RECORDING_TIPS//8视频或录屏时间小于xx秒
    }

    /**
     * Screen side the toolbar is drawn for; it stays null until nearLeft or nearRight first runs.
     */
    private enum Location {
        LEFT,
        RIGHT
    }

    /**
     * Floating content with two mirrored control sets, one for each screen side, of which nearLeft
     * and nearRight show only one. Timer badges sit in the outer row, outside both control sets.
     */
    class ToolbarView extends LinearLayout implements OnClickListener {
        /**
         * Read from mView's layout params, so they hold the wrap-content constants, not measured
         * pixel sizes.
         */
        public int viewWidth;
        public int viewHeight;
        private LinearLayout mView;

        private Button mRightStartRecordBtn, mRightStopRecordBtn, mRightPauseRecordBtn,
                mRightContinueRecordBtn, mRightShareVideoBtn, mRightBackBtn;
        private Button mLeftStartRecordBtn, mLeftStopRecordBtn, mLeftPauseRecordBtn, mLeftContinueRecordBtn,
                mLeftShareVideoBtn, mLeftBackBtn;
        /**
         * Group the back, share and start buttons so the idle layouts can show or hide all three
         * together.
         */
        private LinearLayout mRightOtherControlLayout;
        private LinearLayout mLeftOtherControlLayout;
        /**
         * Logo-backed badges that show the elapsed time during recording; they live directly in
         * mView, so each focus layout hides the other side's badge itself.
         */
        private RelativeLayout mRightRecordStatusLayout;
        private TextView mRightRecordStatusText;
        private RelativeLayout mLeftRecordStatusLayout;
        private TextView mLeftRecordStatusText;
        /**
         * The tips text shows the success or failure message set by the recording callbacks,
         * beside the logo image.
         */
        private ImageView mRightTipsImg;
        private TextView mRightRecordTipsText;
        private ImageView mLeftTipsImg;
        private TextView mLeftRecordTipsText;
        private LinearLayout mLeftControllerLayout;
        private LinearLayout mRightControllerLayout;

        /**
         * Bound to the main looper; it runs the two-, three- and five-second runnables and the
         * callback posts, and stopRecordingUI clears everything queued on it.
         */
        private Handler mHandler;
        /**
         * Current visual state, set before each nearLeft or nearRight redraw; it starts as
         * RECORDING_INITIAL.
         */
        private FloatViewStatus status;
        private Location location;

        private Context mContext;
        /**
         * Ticker thread; mIsTimerStart is set from the UI side and read by the thread's loop to
         * decide whether to keep ticking.
         */
        private Thread mThread;
        private boolean mIsTimerStart;
        /**
         * Message code the ticker sends and mTimeHandler checks.
         */
        private final static int UPDATE_UI_TIME = 1;
        private int statusBarHeight;

        /**
         * All buttons are 30dp squares. The "normal" params add a 10dp margin on one side only,
         * while the others add 18dp on the inner side and 10dp on the outer side; for example, the
         * right-side stop, continue and back buttons get 18dp on their left and 10dp on their
         * right.
         */
        private void setupLayoutParams() {
            LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
                    AndroidUtils.dip2px(mContext, 30), AndroidUtils.dip2px(mContext, 30));
            rightParams.setMargins(AndroidUtils.dip2px(mContext, 18), 0,
                    AndroidUtils.dip2px(mContext, 10), 0);
            LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                    AndroidUtils.dip2px(mContext, 30), AndroidUtils.dip2px(mContext, 30));
            leftParams.setMargins(AndroidUtils.dip2px(mContext, 10), 0,
                    AndroidUtils.dip2px(mContext, 18), 0);
            LinearLayout.LayoutParams rightNormalParams = new LinearLayout.LayoutParams(
                    AndroidUtils.dip2px(mContext, 30), AndroidUtils.dip2px(mContext, 30));
            rightNormalParams.setMargins(0, 0, AndroidUtils.dip2px(mContext, 10), 0);
            mRightStartRecordBtn.setLayoutParams(rightNormalParams);
            mRightStopRecordBtn.setLayoutParams(rightParams);
            mRightPauseRecordBtn.setLayoutParams(rightNormalParams);
            mRightContinueRecordBtn.setLayoutParams(rightParams);
            mRightShareVideoBtn.setLayoutParams(rightNormalParams);
            mRightBackBtn.setLayoutParams(rightParams);

            LinearLayout.LayoutParams leftNormalParams = new LinearLayout.LayoutParams(
                    AndroidUtils.dip2px(mContext, 30), AndroidUtils.dip2px(mContext, 30));
            leftNormalParams.setMargins(AndroidUtils.dip2px(mContext, 10), 0, 0, 0);
            mLeftStartRecordBtn.setLayoutParams(leftNormalParams);
            mLeftStopRecordBtn.setLayoutParams(leftParams);
            mLeftPauseRecordBtn.setLayoutParams(leftNormalParams);
            mLeftContinueRecordBtn.setLayoutParams(leftParams);
            mLeftShareVideoBtn.setLayoutParams(leftNormalParams);
            mLeftBackBtn.setLayoutParams(leftParams);

            // These params are applied before the status layouts are added to mView at the end of
            // the constructor, so addView keeps the 30dp size instead of its own defaults.
            LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
                    AndroidUtils.dip2px(mContext, 30), AndroidUtils.dip2px(mContext, 30));
            mRightTipsImg.setLayoutParams(logoParams);
            mLeftTipsImg.setLayoutParams(logoParams);

            mRightRecordStatusLayout.setLayoutParams(logoParams);
            mLeftRecordStatusLayout.setLayoutParams(logoParams);
        }

        /**
         * Gives each button a normal image and a pressed image, and both logo images the light
         * variant used by the idle layouts.
         */
        private void setupBackground(Context context) {
            mRightTipsImg.setImageDrawable(getLocalImage(R.drawable.ds_reclive_logo_light));
            ViewUtils.setPressedBg(mRightStartRecordBtn, getLocalImage(R.drawable.ds_rectool_start), null,
                    getLocalImage(R.drawable.ds_rectool_start_click));
            ViewUtils.setPressedBg(mRightShareVideoBtn, getLocalImage(R.drawable.ds_rectool_share), null,
                    getLocalImage(R.drawable.ds_rectool_share_click));
            ViewUtils.setPressedBg(mRightBackBtn, getLocalImage(R.drawable.ds_rectool_back), null,
                    getLocalImage(R.drawable.ds_rectool_back_click));
            ViewUtils.setPressedBg(mRightStopRecordBtn, getLocalImage(R.drawable.ds_rectool_stop), null,
                    getLocalImage(R.drawable.ds_rectool_stop_click));
            ViewUtils.setPressedBg(mRightPauseRecordBtn, getLocalImage(R.drawable.ds_rectool_pause), null,
                    getLocalImage(R.drawable.ds_rectool_pause_click));
            ViewUtils.setPressedBg(mRightContinueRecordBtn, getLocalImage(R.drawable.ds_rectool_continue), null,
                    getLocalImage(R.drawable.ds_rectool_continue_click));

            mLeftTipsImg.setImageDrawable(getLocalImage(R.drawable.ds_reclive_logo_light));
            ViewUtils.setPressedBg(mLeftStartRecordBtn, getLocalImage(R.drawable.ds_rectool_start), null,
                    getLocalImage(R.drawable.ds_rectool_start_click));
            ViewUtils.setPressedBg(mLeftShareVideoBtn, getLocalImage(R.drawable.ds_rectool_share), null,
                    getLocalImage(R.drawable.ds_rectool_share_click));
            ViewUtils.setPressedBg(mLeftBackBtn, getLocalImage(R.drawable.ds_rectool_back), null,
                    getLocalImage(R.drawable.ds_rectool_back_click));
            ViewUtils.setPressedBg(mLeftStopRecordBtn, getLocalImage(R.drawable.ds_rectool_stop), null,
                    getLocalImage(R.drawable.ds_rectool_stop_click));
            ViewUtils.setPressedBg(mLeftPauseRecordBtn, getLocalImage(R.drawable.ds_rectool_pause), null,
                    getLocalImage(R.drawable.ds_rectool_pause_click));
            ViewUtils.setPressedBg(mLeftContinueRecordBtn, getLocalImage(R.drawable.ds_rectool_continue), null,
                    getLocalImage(R.drawable.ds_rectool_continue_click));
        }

        /**
         * All twelve buttons share one listener; onClick tells them apart by comparing the view
         * with each field.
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

        //set View Position Left
        private void nearLeft() {
            if (location != null) {
                // status is set in the constructor, so it is non-null whenever location is.
                LogUtils.i(TAG, "nearLeft Location = " + location.toString() + " , state = " + status.toString());
            }
            // Sets the side first because the layout methods' timers call back into nearLeft or
            // nearRight through location.
            location = Location.LEFT;
            mLeftControllerLayout.setVisibility(View.VISIBLE);
            mRightControllerLayout.setVisibility(View.GONE);
            // Several of the layout methods below post a delayed runnable that changes status and
            // calls back here, which is how the toolbar steps through its timed states.
            switch (status) {
                case RECORDING_INITIAL: {
                    leftInitial();
                }
                break;
                case RECORDING_LOGO: {
                    leftLogo();
                }
                break;
                case RECORDING_FOCUS: {
                    leftRecordFocus();
                }
                break;
                case RECORDING_UNFOCUS: {
                    leftRecordUnfocus();
                }
                break;
                case RECORDING_STOP: {
                    leftRecordStop();
                }
                break;
                // Paused and continue share one layout: only the continue button beside the timer.
                case RECORDING_PAUSE: {
                    leftRecordContinue();
                }
                break;
                case RECORDING_CONTINUE: {
                    leftRecordContinue();
                }
                break;
                case RECORDING_FINISH: {
                    leftRecordFinish();
                }
                break;
                case RECORDING_TIPS: {
                    leftRecordTimeTips();
                }
                break;
                default:
                    break;
            }
        }

        //Set View Poistion Right
        private void nearRight() {
            if (location != null) {
                LogUtils.i(TAG, "nearRight Location = " + location.toString() + " , state = " + status.toString());
            }
            // Mirror of nearLeft for the right edge: the right controller is shown, the left one
            // hidden, and the same status-to-layout mapping applies.
            location = Location.RIGHT;
            mLeftControllerLayout.setVisibility(View.GONE);
            mRightControllerLayout.setVisibility(View.VISIBLE);
            LogUtils.i(TAG, "status == " + status);
            switch (status) {
                case RECORDING_INITIAL: {
                    rightInitial();
                }
                break;
                case RECORDING_LOGO: {
                    rightLogo();
                }
                break;
                case RECORDING_FOCUS: {
                    rightRecordFocus();
                }
                break;
                case RECORDING_UNFOCUS: {
                    rightRecordUnfocus();
                }
                break;
                case RECORDING_STOP: {
                    rightRecordStop();
                }
                break;
                case RECORDING_PAUSE: {
                    rightRecordContinue();
                }
                break;
                case RECORDING_CONTINUE: {
                    rightRecordContinue();
                }
                break;
                case RECORDING_FINISH: {
                    rightRecordFinish();
                }
                break;
                case RECORDING_TIPS: {
                    rightRecordTimeTips();
                }
                break;
                default:
                    break;
            }
        }

        /**
         * Does nothing when getSupport() is negative or a recording is already running.
         */
        private void startRecord() {
            LogUtils.i(TAG, "startRecord getSupport() = " + getSupport() + " isRecording() = " + isRecording());
            if (getSupport() >= 0 && !isRecording()) {
                float sdAvailableSize = AndroidUtils.getSDAvailableSize();
                LogUtils.i(TAG, "sdAvailableSize = " + sdAvailableSize);
                // Below 100 as reported by getSDAvailableSize, the start is refused with a toast,
                // and the idle toolbar is scheduled to collapse to its logo after three seconds.
                if (sdAvailableSize < 100) {
                    ToastUtil.showToast(getContext().getApplicationContext(),
                            "存储空间不足100M，录制失败。",
                            Toast.LENGTH_LONG);
                    mHandler.postDelayed(threeSecondsRunnable, 3000);
                } else {
                    // Otherwise recording starts into a new time-stamped file; the toolbar layout
                    // only changes later, when onRecordingStarted arrives.
                    startRec(getApplicationContext(), DsRecToolBar.class,
                            getVideoPath(getApplicationContext()));
                }
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            // Cancels all pending collapse timers first so a click is not overridden by a state
            // change already queued.
            mHandler.removeCallbacks(fiveSecondsRunnable);
            mHandler.removeCallbacks(twoSecondsRunnable);
            mHandler.removeCallbacks(threeSecondsRunnable);
            if (v == mRightStartRecordBtn || v == mLeftStartRecordBtn) {
                LogUtils.i(TAG, "click to start record btn");
                startRecord();
            } else if (v == mRightStopRecordBtn || v == mLeftStopRecordBtn) {
                LogUtils.i(TAG, "click to stop record btn");
                boolean isRecording = isRecording();
                LogUtils.i(TAG, "isRecording = " + isRecording);
                if (isRecording) {
                    // Stop, pause and continue only act while recording; otherwise they report
                    // error code 0 through the service callback, which shows the state-error toast
                    // and the finish layout and marks the notification as failed.
                    stop(getContext(), DsRecToolBar.class);
                } else {
                    DsRecToolBar.this.onRecordingFailed(0, "recording state error!!");
                }
            } else if (v == mRightPauseRecordBtn || v == mLeftPauseRecordBtn) {
                LogUtils.i(TAG, "click to pause record btn");
                boolean isRecording = isRecording();
                LogUtils.i(TAG, "isRecording = " + isRecording);
                if (isRecording) {
                    pause(getContext(), DsRecToolBar.class);
                } else {
                    DsRecToolBar.this.onRecordingFailed(0, "recording state error!!");
                }
            } else if (v == mRightContinueRecordBtn || v == mLeftContinueRecordBtn) {
                LogUtils.i(TAG, "click to continue record btn");
                boolean isRecording = isRecording();
                if (isRecording) {
                    // The recording layout is shown right away; onRecordingResumed later shows it
                    // again and restarts the ticker.
                    resume(getContext(), DsRecToolBar.class);
                    startRecordingUI();
                } else {
                    DsRecToolBar.this.onRecordingFailed(0, "recording state error!!");
                }
            } else if (v == mRightShareVideoBtn || v == mLeftShareVideoBtn) {
                LogUtils.i(TAG, "click to share");
                // Opens the video screen by class name. Starting an activity from a non-activity
                // context needs FLAG_ACTIVITY_NEW_TASK, and SINGLE_TOP reuses an instance already
                // on top.
                Intent shareIt = new Intent();
                shareIt.setComponent(new ComponentName(getContext(), "com.ixsatro.rectools.ui.RecordVideoActivity"));
                shareIt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getContext().getApplicationContext().startActivity(shareIt);
                // Windows are closed before the listener is told, and the listener is optional.
                closeAll();
                if (mRecListener != null) {
                    mRecListener.onCustomMethod(LuyouRecordApi.METHOD_REC_SHARE);
                }
            } else if (v == mLeftBackBtn || v == mRightBackBtn) {
                LogUtils.i(TAG, "click to back");
                // The boolean from getRunningAppProcesses decides whether to bring up the
                // recording activity; it is only launched when this call returns false, and the
                // windows are closed in either case.
                boolean isForeground = AndroidUtils.getRunningAppProcesses(getApplicationContext(), getPackageName());
                if (!isForeground) {
                    Intent backIt = new Intent();
                    backIt.setComponent(new ComponentName(getContext(), "com.ixsatro.rectools.ui.RecActivity"));
                    backIt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getContext().getApplicationContext().startActivity(backIt);
                }
                closeAll();
                if (mRecListener != null) {
                    mRecListener.onCustomMethod(LuyouRecordApi.METHOD_REC_BACK);
                }
            }
        }

        /**
         * Builds every view for both sides and sets the initial state, but leaves location null
         * until refreshStatus picks a side.
         */
        public ToolbarView(Context context) {
            super(context);
            mContext = context;
            LogUtils.i(TAG, "SDK_float_view init");
            // The handler uses the context's main looper, so posted layout changes run on the UI
            // thread whatever thread calls the public callbacks.
            mHandler = new Handler(context.getMainLooper());

            mView = new LinearLayout(context);
            mView.setGravity(Gravity.CENTER_VERTICAL);
            int padding = AndroidUtils.dip2px(context, 3);
            mView.setPadding(padding, padding, padding, padding);
            mView.setBackgroundResource(R.drawable.rec_tool_bg);

            mLeftControllerLayout = new LinearLayout(context);
            mRightControllerLayout = new LinearLayout(context);

            // Both sides start hidden; nearLeft or nearRight makes one visible.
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
            // Only start, share and back are visible at first; the recording controls appear in
            // the stop and continue layouts.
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
            // The 120 by 30dp size is used for the tips text on both sides.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AndroidUtils.dip2px(context, 120),
                    AndroidUtils.dip2px(context, 30));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;

            // The right side is ordered so the logo ends up last, at the screen edge; the left
            // side mirrors this with the logo first, so on both sides the logo sits against the
            // edge.
            mRightOtherControlLayout = new LinearLayout(context);
            mRightOtherControlLayout.addView(mRightBackBtn);
            mRightOtherControlLayout.addView(mRightShareVideoBtn);
            mRightOtherControlLayout.addView(mRightStartRecordBtn);

            mRightControllerLayout.addView(mRightStopRecordBtn);
            mRightControllerLayout.addView(mRightPauseRecordBtn);
            mRightControllerLayout.addView(mRightContinueRecordBtn);
            mRightControllerLayout.addView(mRightOtherControlLayout, params);
            mRightControllerLayout.addView(mRightRecordTipsText, layoutParams);
            mRightControllerLayout.addView(mRightTipsImg);

            mLeftOtherControlLayout = new LinearLayout(context);
            mLeftOtherControlLayout.addView(mLeftStartRecordBtn);
            mLeftOtherControlLayout.addView(mLeftShareVideoBtn);
            mLeftOtherControlLayout.addView(mLeftBackBtn);
            mLeftControllerLayout.addView(mLeftTipsImg);
            mLeftControllerLayout.addView(mLeftRecordTipsText, layoutParams);
            mLeftControllerLayout.addView(mLeftPauseRecordBtn);
            mLeftControllerLayout.addView(mLeftStopRecordBtn);
            mLeftControllerLayout.addView(mLeftContinueRecordBtn);
            mLeftControllerLayout.addView(mLeftOtherControlLayout, params);

            // Centers the time text horizontally inside its 30dp badge.
            RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(AndroidUtils.dip2px(context, 30),
                    AndroidUtils.dip2px(context, 30));
            relParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            LinearLayout.LayoutParams statusTextParams = new LinearLayout.LayoutParams(
                    AndroidUtils.dip2px(context, 30), LayoutParams.WRAP_CONTENT);
            mRightRecordStatusLayout = new RelativeLayout(context);
            mRightRecordStatusLayout.setBackgroundResource(R.drawable.ds_reclive_logo_light);
            mRightRecordStatusText = new TextView(context);
            mRightRecordStatusText.setLayoutParams(statusTextParams);
            // The 20dp top padding pushes the time text to the lower part of the logo badge.
            mRightRecordStatusText.setPadding(0, AndroidUtils.dip2px(context, 20), 0, 0);
            mRightRecordStatusText.setTextColor(Color.WHITE);
            mRightRecordStatusText.setGravity(Gravity.CENTER_HORIZONTAL);
            // getDimension returns pixels, hence the COMPLEX_UNIT_PX unit below; a 40px dimension
            // becomes 28px after the 0.7 scale.
            float size = getResources().getDimension(R.dimen.luyou_tv_size_float_view);
            size = (float) (size * 0.7);
            mRightRecordStatusText.setText("00:00");
            mRightRecordStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            mRightRecordStatusLayout.addView(mRightRecordStatusText, relParams);
            // Badges stay hidden until a recording layout shows them.
            mRightRecordStatusLayout.setVisibility(GONE);
            mLeftRecordStatusLayout = new RelativeLayout(context);
            mRightRecordStatusLayout.setBackgroundResource(R.drawable.ds_reclive_logo_light);
            mLeftRecordStatusText = new TextView(context);
            mLeftRecordStatusText.setLayoutParams(statusTextParams);
            mLeftRecordStatusText.setPadding(0, AndroidUtils.dip2px(context, 20), 0, 0);
            mLeftRecordStatusText.setGravity(Gravity.CENTER_HORIZONTAL);
            mLeftRecordStatusText.setText("00:00");
            mLeftRecordStatusText.setTextColor(Color.WHITE);
            mLeftRecordStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            mLeftRecordStatusLayout.addView(mLeftRecordStatusText, relParams);
            mLeftRecordStatusLayout.setVisibility(GONE);
            status = FloatViewStatus.RECORDING_INITIAL;
            // Listeners, images and sizes are all set before the children are added to mView
            // below.
            setupListener();
            setupBackground(context);
            setupLayoutParams();

            // Row order is right controls, right badge, left badge, left controls; only one
            // controller and at most one badge are meant to be visible at a time.
            mView.addView(mRightControllerLayout);
            mView.addView(mRightRecordStatusLayout);
            mView.addView(mLeftRecordStatusLayout);
            mView.addView(mLeftControllerLayout);
            FrameLayout.LayoutParams controllersParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            controllersParams.gravity = Gravity.CENTER_VERTICAL;
            addView(mView, controllersParams);

            viewWidth = mView.getLayoutParams().width;
            viewHeight = mView.getLayoutParams().height;
            LogUtils.i(TAG, "viewWidth = " + viewWidth + ", viewHeight = " + viewHeight);
        }


        /**
         * After the finish message, returns to the idle layout; that layout posts the three-second
         * collapse, so the sequence is finish, two seconds, idle, three seconds, logo.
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
         * Collapses an expanded toolbar: idle becomes the logo, and the stop or continue controls
         * become the timer badge. Any other status is left as it is.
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
         * Dims the timer badge; it is posted five seconds after the focus layout and two seconds
         * after the tips layout.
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
         * Cancels all three collapse timers; called on touch down so dragging does not trigger a
         * state change.
         */
        public void removeAllRunnable() {
            mHandler.removeCallbacks(threeSecondsRunnable);
            mHandler.removeCallbacks(twoSecondsRunnable);
            mHandler.removeCallbacks(fiveSecondsRunnable);
        }


        /**
         * Expanded idle layout: back, share and start with the light logo on the full background,
         * and a collapse to the logo in three seconds.
         */
        private void rightInitial() {
            LogUtils.i(TAG, "right Initial");
            mRightStopRecordBtn.setVisibility(View.GONE);
            mRightPauseRecordBtn.setVisibility(View.GONE);
            mRightContinueRecordBtn.setVisibility(View.GONE);
            mRightOtherControlLayout.setVisibility(View.VISIBLE);
            mRightTipsImg.setVisibility(View.VISIBLE);
            mRightTipsImg.setImageDrawable(getLocalImage(R.drawable.ds_reclive_logo_light));
            mRightRecordTipsText.setVisibility(View.GONE);
            mRightRecordStatusLayout.setVisibility(View.GONE);

            mView.setBackgroundResource(R.drawable.rec_tool_bg);
            mHandler.postDelayed(threeSecondsRunnable, 3000);
        }

        /**
         * Collapsed idle layout showing only the gray logo. It posts no timer, so it stays until a
         * tap turns it back into the idle layout.
         */
        private void rightLogo() {
            LogUtils.i(TAG, "right Logo");
            mRightStopRecordBtn.setVisibility(View.GONE);
            mRightPauseRecordBtn.setVisibility(View.GONE);
            mRightContinueRecordBtn.setVisibility(View.GONE);
            mRightOtherControlLayout.setVisibility(View.GONE);
            mRightTipsImg.setVisibility(View.VISIBLE);
            mRightTipsImg.setImageDrawable(getLocalImage(R.drawable.ds_reclive_logo_gray));
            mRightRecordTipsText.setVisibility(View.GONE);
            mRightRecordStatusLayout.setVisibility(View.GONE);
            mView.setBackgroundResource(R.drawable.rec_tool_left_rd_bg);
        }

        /**
         * Timer-only layout while recording. The left badge is hidden too because both badges sit
         * in mView outside the controllers; after five seconds it dims.
         */
        private void rightRecordFocus() {
            LogUtils.i(TAG, "right Record Focus");
            mRightRecordStatusLayout.setBackgroundResource(R.drawable.ds_reclive_logo_light);
            mRightOtherControlLayout.setVisibility(View.GONE);
            mRightStopRecordBtn.setVisibility(View.GONE);
            mRightPauseRecordBtn.setVisibility(View.GONE);
            mRightContinueRecordBtn.setVisibility(View.GONE);
            mLeftRecordStatusLayout.setVisibility(View.GONE);
            mRightRecordStatusLayout.setVisibility(View.VISIBLE);
            mRightRecordStatusText.setTextColor(Color.WHITE);
            mRightTipsImg.setVisibility(View.GONE);
            mRightRecordTipsText.setVisibility(View.GONE);
            mHandler.postDelayed(fiveSecondsRunnable, 5000);
            mView.setBackgroundResource(R.drawable.rec_tool_left_rd_bg);
        }

        /**
         * Dimmed timer badge with 80%-white text from the color resource; no timer is posted, so
         * it stays until tapped.
         */
        @SuppressLint("NewApi")
        private void rightRecordUnfocus() {
            LogUtils.i(TAG, "right Record UnFocus");
            mRightRecordStatusLayout.setBackgroundResource(R.drawable.ds_reclive_logo_gray);
            mRightOtherControlLayout.setVisibility(View.GONE);
            mRightStopRecordBtn.setVisibility(View.GONE);
            mRightPauseRecordBtn.setVisibility(View.GONE);
            mRightContinueRecordBtn.setVisibility(View.GONE);
            mLeftRecordStatusLayout.setVisibility(View.GONE);
            mRightRecordStatusLayout.setVisibility(View.VISIBLE);
            mRightRecordStatusText.setTextColor(getResources().getColor(R.color.white_80_precent));
            mRightTipsImg.setVisibility(View.GONE);
            mRightRecordTipsText.setVisibility(View.GONE);
            mView.setBackgroundResource(R.drawable.rec_tool_left_rd_bg);
        }

        /**
         * Expanded recording controls: stop and pause beside the timer, collapsing back to the
         * timer badge after three seconds.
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
            mHandler.postDelayed(threeSecondsRunnable, 3000);
            mView.setBackgroundResource(R.drawable.rec_tool_bg);
        }

        /**
         * Paused controls: only continue beside the timer, also collapsing to the timer badge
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
            mHandler.postDelayed(threeSecondsRunnable, 3000);
            mView.setBackgroundResource(R.drawable.rec_tool_bg);
        }

        /**
         * Shows the logo with the result message from the recording callback and hides the badge;
         * after two seconds it returns to the idle layout.
         */
        private void rightRecordFinish() {
            LogUtils.i(TAG, "right Record finish");
            mRightOtherControlLayout.setVisibility(View.GONE);
            mRightStopRecordBtn.setVisibility(View.GONE);
            mRightPauseRecordBtn.setVisibility(View.GONE);
            mRightContinueRecordBtn.setVisibility(View.GONE);
            mRightRecordStatusLayout.setVisibility(View.GONE);
            mRightTipsImg.setVisibility(View.VISIBLE);
            mRightTipsImg.setImageDrawable(getLocalImage(R.drawable.ds_reclive_logo_light));
            mRightRecordTipsText.setVisibility(View.VISIBLE);
            mHandler.postDelayed(twoSecondsRunnable, 2000);
        }

        /**
         * Looks like the finish layout, but after two seconds it moves to the dimmed timer state
         * instead of the idle layout.
         */
        private void rightRecordTimeTips() {
            LogUtils.i(TAG, "right Record minimum time tips");
            mRightOtherControlLayout.setVisibility(View.GONE);
            mRightStopRecordBtn.setVisibility(View.GONE);
            mRightPauseRecordBtn.setVisibility(View.GONE);
            mRightContinueRecordBtn.setVisibility(View.GONE);
            mRightRecordStatusLayout.setVisibility(View.GONE);
            mRightTipsImg.setVisibility(View.VISIBLE);
            mRightTipsImg.setImageDrawable(getLocalImage(R.drawable.ds_reclive_logo_light));
            mRightRecordTipsText.setVisibility(View.VISIBLE);
            mHandler.postDelayed(fiveSecondsRunnable, 2000);
        }

        /**
         * Left mirror of rightInitial: expanded idle controls and a three-second collapse to the
         * logo.
         */
        private void leftInitial() {
            LogUtils.i(TAG, "left Initial");
            mLeftStopRecordBtn.setVisibility(View.GONE);
            mLeftPauseRecordBtn.setVisibility(View.GONE);
            mLeftContinueRecordBtn.setVisibility(View.GONE);
            mLeftRecordStatusLayout.setVisibility(View.GONE);
            mLeftOtherControlLayout.setVisibility(View.VISIBLE);
            mLeftTipsImg.setVisibility(View.VISIBLE);
            mLeftTipsImg.setImageDrawable(getLocalImage(R.drawable.ds_reclive_logo_light));
            mLeftRecordTipsText.setVisibility(View.GONE);
            mHandler.postDelayed(threeSecondsRunnable, 3000);
            mView.setBackgroundResource(R.drawable.rec_tool_bg);
        }

        /**
         * Left mirror of rightLogo, using the right-rounded background for the left edge.
         */
        private void leftLogo() {
            LogUtils.i(TAG, "left Logo");
            mLeftStopRecordBtn.setVisibility(View.GONE);
            mLeftPauseRecordBtn.setVisibility(View.GONE);
            mLeftContinueRecordBtn.setVisibility(View.GONE);
            mLeftRecordStatusLayout.setVisibility(View.GONE);
            mLeftOtherControlLayout.setVisibility(View.GONE);
            mLeftTipsImg.setVisibility(View.VISIBLE);
            mLeftTipsImg.setImageDrawable(getLocalImage(R.drawable.ds_reclive_logo_gray));
            mLeftRecordTipsText.setVisibility(View.GONE);
            mView.setBackgroundResource(R.drawable.rec_tool_right_rd_bg);
        }

        /**
         * Left mirror of rightRecordFocus; it hides the right badge, which sits in mView outside
         * the left controller.
         */
        private void leftRecordFocus() {
            LogUtils.i(TAG, "left Record Focus");
            mLeftRecordStatusLayout.setBackgroundResource(R.drawable.ds_reclive_logo_light);
            mLeftOtherControlLayout.setVisibility(View.GONE);
            mLeftStopRecordBtn.setVisibility(View.GONE);
            mLeftPauseRecordBtn.setVisibility(View.GONE);
            mLeftContinueRecordBtn.setVisibility(View.GONE);
            mRightRecordStatusLayout.setVisibility(View.GONE);
            mLeftRecordStatusLayout.setVisibility(View.VISIBLE);
            mLeftRecordStatusText.setTextColor(Color.WHITE);
            mLeftTipsImg.setVisibility(View.GONE);
            mLeftRecordTipsText.setVisibility(View.GONE);
            mHandler.postDelayed(fiveSecondsRunnable, 5000);
            mView.setBackgroundResource(R.drawable.rec_tool_right_rd_bg);
        }

        /**
         * Left mirror of rightRecordUnfocus: gray badge and dimmed text, with no timer.
         */
        @SuppressLint("NewApi")
        private void leftRecordUnfocus() {
            LogUtils.i(TAG, "left Record unFocus");
            mLeftRecordStatusLayout.setBackgroundResource(R.drawable.ds_reclive_logo_gray);
            mLeftOtherControlLayout.setVisibility(View.GONE);
            mLeftStopRecordBtn.setVisibility(View.GONE);
            mLeftPauseRecordBtn.setVisibility(View.GONE);
            mLeftContinueRecordBtn.setVisibility(View.GONE);
            mRightRecordStatusLayout.setVisibility(View.GONE);
            mLeftRecordStatusLayout.setVisibility(View.VISIBLE);
            mLeftRecordStatusText.setTextColor(getResources().getColor(R.color.white_80_precent));
            mLeftTipsImg.setVisibility(View.GONE);
            mLeftRecordTipsText.setVisibility(View.GONE);
            mView.setBackgroundResource(R.drawable.rec_tool_right_rd_bg);
        }

        /**
         * Left mirror of rightRecordStop: stop and pause beside the timer, collapsing after three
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
            mHandler.postDelayed(threeSecondsRunnable, 3000);
            mView.setBackgroundResource(R.drawable.rec_tool_bg);
        }

        /**
         * Left mirror of rightRecordContinue: the continue button beside the timer, collapsing
         * after three seconds.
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
            mHandler.postDelayed(threeSecondsRunnable, 3000);
            mView.setBackgroundResource(R.drawable.rec_tool_bg);
        }

        /**
         * Left mirror of rightRecordFinish: the logo with the result text, back to idle after two
         * seconds.
         */
        private void leftRecordFinish() {
            LogUtils.i(TAG, "left Record Finish");
            mLeftStopRecordBtn.setVisibility(View.GONE);
            mLeftPauseRecordBtn.setVisibility(View.GONE);
            mLeftContinueRecordBtn.setVisibility(View.GONE);
            mLeftOtherControlLayout.setVisibility(View.GONE);
            mLeftTipsImg.setVisibility(View.VISIBLE);
            mLeftTipsImg.setImageDrawable(getLocalImage(R.drawable.ds_reclive_logo_light));
            mLeftRecordTipsText.setVisibility(View.VISIBLE);
            mLeftRecordStatusLayout.setVisibility(View.GONE);
            mHandler.postDelayed(twoSecondsRunnable, 2000);
        }

        /**
         * Left mirror of rightRecordTimeTips: it moves to the dimmed timer after two seconds.
         */
        private void leftRecordTimeTips() {
            LogUtils.i(TAG, "left Record minimum time tips");
            mLeftStopRecordBtn.setVisibility(View.GONE);
            mLeftPauseRecordBtn.setVisibility(View.GONE);
            mLeftContinueRecordBtn.setVisibility(View.GONE);
            mLeftOtherControlLayout.setVisibility(View.GONE);
            mLeftTipsImg.setVisibility(View.VISIBLE);
            mLeftTipsImg.setImageDrawable(getLocalImage(R.drawable.ds_reclive_logo_light));
            mLeftRecordTipsText.setVisibility(View.VISIBLE);
            mLeftRecordStatusLayout.setVisibility(View.GONE);
            mHandler.postDelayed(fiveSecondsRunnable, 2000);
        }

        private int getStatusBarHeight() {
            Rect outRect = new Rect();
            getWindowVisibleDisplayFrame(outRect);
            // The top of the visible display frame is the number of pixels covered at the top of
            // the screen.
            return outRect.top;
        }

        /**
         * Created with the no-argument constructor, so it runs on the looper of the thread that
         * constructs ToolbarView. Each tick reads the recording time, refreshes both labels and
         * the notification, then checks storage.
         */
        private Handler mTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == UPDATE_UI_TIME) {
                    // Integer division truncates to whole seconds, e.g. 61999 becomes 61, shown as
                    // "01:01".
                    int recTime = getRecTime() / 1000;
                    String time = String.format("%02d:%02d", recTime / 60, recTime % 60);
                    LogUtils.i(TAG, "handleMessage time = " + time);
                    mRecordTime = recTime;
                    mRightRecordStatusText.setText(time);
                    mLeftRecordStatusText.setText(time);
                    upDateNotification();
                    // Under 100 of free space as reported by getSDAvailableSize, a toast is shown
                    // and stop is requested; this repeats on each tick until the ticker ends.
                    if (AndroidUtils.getSDAvailableSize() < 100) {
                        ToastUtil.showToast(getContext().getApplicationContext(),
                                "存储空间不足，将停止录制。", Toast.LENGTH_LONG);
                        DsRecToolBar.stop(getContext(), DsRecToolBar.class);
                    }
                }
            }
        };

        /**
         * Sets the timer-badge state; nothing is redrawn while location is still null.
         */
        public void startRecordingUI() {
            LogUtils.i(TAG, "startRecordingUI");
            status = FloatViewStatus.RECORDING_FOCUS;
            if (location == Location.RIGHT) {
                nearRight();
            } else if (location == Location.LEFT) {
                nearLeft();
            }
        }

        /**
         * A running recording forces the timer-badge state; otherwise the current status is kept
         * and only the side is redrawn.
         */
        public void refreshStatus(boolean isRecording, boolean isPaused, boolean isLeft) {
            LogUtils.i(TAG, "isRecording = " + isRecording + ", isLeft = " + isLeft);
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
         * Tap handling. The logo expands to the idle layout, and the timer badge expands to
         * continue controls when paused or to stop and pause controls otherwise; any other status
         * is redrawn unchanged, which reposts its timer. A null location falls to the right-hand
         * branch.
         */
        public void moveSmallRange() {
            if (status == FloatViewStatus.RECORDING_LOGO) {
                status = FloatViewStatus.RECORDING_INITIAL;
            } else if (status == FloatViewStatus.RECORDING_FOCUS || status == FloatViewStatus.RECORDING_UNFOCUS) {
                if (isRecording() && isPaused()) {
                    status = FloatViewStatus.RECORDING_CONTINUE;
                } else {
                    status = FloatViewStatus.RECORDING_STOP;
                }
            } else if (status == FloatViewStatus.RECORDING_INITIAL || status == FloatViewStatus.RECORDING_FINISH) {
            } else if (status == FloatViewStatus.RECORDING_TIPS) {
            }
            if (location == Location.LEFT) {
                nearLeft();
            } else {
                nearRight();
            }
        }

        public void stopRecordingUI() {
            LogUtils.i(TAG, "stopRecordingUI");
            // Clearing the flag ends the ticker after its current sleep.
            mIsTimerStart = false;
            // Removes every queued runnable and message before the finish layout posts its
            // two-second timer; doing it afterwards would cancel that timer.
            mHandler.removeCallbacksAndMessages(null);
            status = FloatViewStatus.RECORDING_FINISH;
            if (location == Location.RIGHT) {
                nearRight();
            } else if (location == Location.LEFT) {
                nearLeft();
            }
            mRightRecordStatusText.setText("00:00");
            mLeftRecordStatusText.setText("00:00");
        }

        /**
         * The paused state draws the same layout as the continue state.
         */
        public void pauseRecordingUI() {
            status = FloatViewStatus.RECORDING_PAUSE;
            if (location == Location.RIGHT) {
                nearRight();
            } else if (location == Location.LEFT) {
                nearLeft();
            }
        }

        public void continueRecordingUI() {
            LogUtils.i(TAG, "continueRecordingUI");
            status = FloatViewStatus.RECORDING_CONTINUE;
            if (location == Location.RIGHT) {
                nearRight();
            } else if (location == Location.LEFT) {
                nearLeft();
            }
        }

        public boolean getLocation() {
            // True only for the left side; a right or unset side both give false.
            return location == Location.LEFT;
        }

        private Drawable getImage(String imageName) {
            // Strips the extension after the last dot, e.g. "logo.png" becomes "logo"; a name with
            // no dot makes substring(0, -1) throw StringIndexOutOfBoundsException.
            String name = imageName.substring(0, imageName.lastIndexOf("."));
            return getResources().getDrawable(getId(name, "drawable"));
        }

        public int getId(String name, String defType) {
            // Resolves the name through getPackageName of this view, which wins over the service's
            // method inside this inner class; getIdentifier returns 0 when no resource matches.
            return getResources().getIdentifier(name, defType, getPackageName());
        }

        private Drawable getLocalImage(int id) {
            return getResources().getDrawable(id);
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public void onRecordingStopped() {
            // Posted to the main looper so the label and layout changes run on the UI thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The result text must be set before stopRecordingUI, because the finish
                    // layout displays whatever the tips text holds.
                    mRecordTime = 0;
                    mLeftRecordTipsText.setText("录制视频成功");
                    mRightRecordTipsText.setText("录制视频成功");
                    ToastUtil.showToast(getContext().getApplicationContext(), "录制成功", Toast.LENGTH_LONG);
                    ToolbarView.this.stopRecordingUI();
                }
            });
        }

        public void onRecordingStarted() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The timer-badge layout is shown first, then the counter is reset and the
                    // ticker started.
                    ToolbarView.this.startRecordingUI();
                    mRecordTime = 0;
                    ToolbarView.this.startRecordingTime();
                }
            });
        }

        public void onRecordingFailed(final int errCode, final String msg) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLeftRecordTipsText.setText("录制视频失败");
                    mRightRecordTipsText.setText("录制视频失败");
                    // Error code 0, used by onClick for a button pressed in the wrong state, adds
                    // a state-error toast; every code ends in the finish layout.
                    switch (errCode) {
                        case 0:
                            ToastUtil.showToast(getContext().getApplicationContext(), "录制状态错误", Toast.LENGTH_LONG);
                        default:
                            break;
                    }
                    ToolbarView.this.stopRecordingUI();
                }
            });
        }

        /**
         * Reads this context's package name back through the PackageManager; if the lookup throws
         * NameNotFoundException, the initial empty value is returned.
         */
        public String getPackageName() {
            String packageName = "";
            try {
                PackageManager packageManager = getContext().getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getContext().getPackageName(), 0);
                packageName = applicationInfo.packageName;

            } catch (PackageManager.NameNotFoundException e) {
            }
            return packageName;
        }

        //控制时间显示
        public void startRecordingTime() {
            // The displayed time comes from the recording time, not from counting ticks, so sleep
            // drift does not add up in the label; each tick only decides when to refresh.
            LogUtils.i(TAG, "startRecordingTime");
            // A new ticker thread is created only when none is alive, so at most one ticker runs
            // at a time. The flag is raised first, so the loop's first check sees true and a
            // thread still sleeping from before a stop keeps ticking.
            mIsTimerStart = true;
            if (mThread == null || !mThread.isAlive()) {
                mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (mIsTimerStart) {
                            try {
                                // An interrupt is only logged; the loop goes on to its flag check.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The flag is checked again after the sleep, so a stop during the
                            // sleep prevents one more update unless the timer was restarted in
                            // between.
                            if (mTimeHandler != null && mIsTimerStart) {
                                Message message = mTimeHandler.obtainMessage();
                                message.what = UPDATE_UI_TIME;
                                mTimeHandler.sendMessage(message);
                            }
                        }
                    }
                });
                // Runs apart from the UI thread; it only talks to the UI through mTimeHandler
                // messages.
                mThread.start();
            }
        }

        public void stopRecordingTime() {
            LogUtils.i(TAG, "stopRecordingTime");
            // The flag is only cleared, with no join, so the thread ends up to about one second
            // later when its sleep returns.
            mIsTimerStart = false;
        }
    }

}
