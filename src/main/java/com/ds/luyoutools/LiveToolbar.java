/*
 * Runs a floating live-streaming toolbar as a StandOutWindow service, built on LuYouService, which
 * supplies the recording state and the recording callbacks. onCreate sets up the sizes and a
 * main-thread Handler. createAndAttachView then inflates the window, wires drag, resize and tap
 * handling, and starts the one-second timer tick and the five-second network poll. The recording
 * callbacks switch between the idle logo and the running timer after a one-second delay. Taps on
 * the logo or timer open a drop-down menu whose items depend on isRecording(). The view fields are
 * null until createAndAttachView runs, so the delayed callbacks check mTvLiveLogo before touching
 * views.
 */
package com.ds.luyoutools;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.core.AppRecorder;
import com.ds.luyoutools.utils.AndroidUtils;
import com.ds.luyoutools.utils.LogUtils;
import com.ds.luyoutools.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class LiveToolbar extends LuYouService implements
		View.OnClickListener {
	private static String TAG = LiveToolbar.class.getSimpleName();

	private LayoutInflater mInflater;
	private View mFlContent;
	private ListView mListView;
	private ImageView mIvCorner;
	private ImageView mIvNetworkState;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN (xDown, yDown) and of the latest MOVE or UP
	 * (xLast, yLast); onMove compares them to tell a tap from a drag.
	 */
	private float xDown, xLast;
	private float yDown, yLast;
	/**
	 * Pixel values of 250dp and 40dp set in onCreate; they size the window, the popup width and
	 * the collapsed and expanded heights.
	 */
	private int mMinWidth, mMinHeight;
	/**
	 * Set after the menu has been opened automatically once, so that only happens on the first
	 * view creation of this service instance.
	 */
	private boolean mOperateTip;
	private Context mContext;
	private Handler mHandler;
	/**
	 * Milliseconds per hour and per minute, used to split getRecTime() into the displayed clock.
	 */
	private static final int HOUR_TIME = 60 * 60 * 1000;// 1小时
	private static final int MINUTE_TIME = 60 * 1000;// 1分钟
	private View mTitleBar;
	private TextView mTvLiveLogo;
	private TextView mTvLiveStatusAndTime;
	private TextView mTvMsg;
	private ConnectivityManager mConnectivityManager;
	/**
	 * Last connection type seen by checkNetworkState: 0 until a network is found, and left
	 * unchanged when none is connected, so the disconnected icon can still tell whether Wi-Fi was
	 * last.
	 */
	private int mCurrentNetState;
	private static final int NET_WIFI = 1;
	private static final int NET_MOBILE = 2;

	@Override
	protected void onRecordingFailed(final int errCode, final String msg) {
		super.onRecordingFailed(errCode, msg);

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mTvLiveLogo != null) {
					mTvLiveLogo.setVisibility(View.VISIBLE);
					mTvLiveStatusAndTime.setVisibility(View.GONE);
					mTvLiveStatusAndTime.setText("00:00");
					mTvMsg.setText("欢迎进入直播间，开启直播吧");

					liveRecordingFailed(-1, "直播失败");
				}

				ToastUtil.showToast(getApplicationContext(), "直播失败",
						Toast.LENGTH_LONG);
			}
		}, 1000);
	}

	@Override
	protected void onRecordingStarted() {
		super.onRecordingStarted();
		LogUtils.i(TAG, "onRecordingStarted");
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mTvLiveStatusAndTime != null
						&& mTvLiveStatusAndTime.getVisibility() != View.VISIBLE) {
					mTvLiveLogo.setVisibility(View.GONE);
					mTvLiveStatusAndTime.setVisibility(View.VISIBLE);
				}
			}
		}, 1000);
	}

	@Override
	protected void onRecordingStoped() {
		super.onRecordingStoped();

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mTvLiveLogo != null) {
					mTvLiveLogo.setVisibility(View.VISIBLE);
					mTvLiveStatusAndTime.setVisibility(View.GONE);
					mTvLiveStatusAndTime.setText("00:00");
					mTvMsg.setText("欢迎进入直播间，开启直播吧");
				}

				ToastUtil.showToast(getApplicationContext(), "直播结束，辛苦啦~",
						Toast.LENGTH_LONG);
			}
		}, 1000);
	}

	@Override
	protected void onRecordingWarning(final int errCode, final String msg) {
		super.onRecordingWarning(errCode, msg);

		LogUtils.i(TAG, "onRecordingWarning  : errCode = " + errCode
				+ ", msg = " + msg);

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (15 == errCode) {
					ToastUtil.showToast(getApplicationContext(),
							mContext.getString(R.string.recorder_code_5),
							Toast.LENGTH_SHORT);
				}
			}
		});
	}

	private void liveRecordingFailed(final int errCode, final String msg) {
		LogUtils.i(TAG, "liveRecordingFailed  : errCode = " + errCode
				+ ", msg = " + msg + ", and show failed view");
	}

	@Override
	public void onCreate() {
		LogUtils.i(TAG, "onCreate");
		super.onCreate();

		mContext = this;
		mMinWidth = AndroidUtils.dip2px(this, 250);
		mMinHeight = AndroidUtils.dip2px(this, 40);

		mHandler = new Handler() {
			private int hours;
			private int minutes;
			private int seconds;

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					if (isRecording()) {
						final long time = getRecTime();
						// Example: 3,725,000 ms gives hours 1 and remainder 125,000, then minutes
						// 2 and remainder 5,000, then seconds 5, shown as "1:02:05". 125,000 ms
						// gives "02:05".
						hours = (int) time / HOUR_TIME;
						int remainder = (int) time % HOUR_TIME;
						minutes = remainder / MINUTE_TIME;
						remainder = remainder % MINUTE_TIME;
						seconds = remainder / 1000;
						LogUtils.i(TAG, "hours = " + hours + ", minutes = "
								+ minutes + ", seconds = " + seconds);
						if (mTvLiveLogo != null) {
							if (hours > 0) {
								mTvLiveStatusAndTime.setText(String.format(
										"%d:%02d:%02d", hours, minutes, seconds));
							} else {
								mTvLiveStatusAndTime.setText(String.format(
										"%02d:%02d", minutes, seconds));
							}
						}
					} else {
						mTvLiveStatusAndTime.setText("00:00");
					}
					// Reschedules itself whether or not recording, so the tick keeps running until
					// onDestroy clears the handler's queue.
					sendEmptyMessageDelayed(1, 1000);
				} else if (msg.what == 2 && isRecording()) {
					if (mTvLiveLogo != null
							&& mTvLiveLogo.getVisibility() == View.VISIBLE) {
						mTvLiveLogo.setVisibility(View.GONE);
						mTvLiveStatusAndTime.setVisibility(View.VISIBLE);
					}
				}
			}

		};
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Override
	public void onDestroy() {
		LogUtils.i(TAG, "onDestroy");
		// Removes the pending tick, the delayed UI runnables and the network poll, which all go
		// through mHandler, so none of them runs after the service is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public String getAppName() {
		return "大神互动";
	}

	@Override
	public int getAppIcon() {
		return R.mipmap.dashen_logo;
	}

	@Override
	public List<DropDownListItem> getDropDownItems(final int id) {
		final boolean isRecording = isRecording();
		List<DropDownListItem> items = new ArrayList<>();
		if (!isRecording) {
			items.add(new DropDownListItem(R.drawable.icon_start_live_normal,
					"开始直播", new Runnable() {
						@Override
						public void run() {
							// Switches to the timer at once on tap; onRecordingStarted repeats the
							// switch later if it has not happened.
							if (mTvLiveLogo != null) {
								mTvLiveLogo.setVisibility(View.GONE);
								mTvLiveStatusAndTime
										.setVisibility(View.VISIBLE);
							}
							// The live URL comes from the AppRecorder singleton and is passed to
							// LuYouService.startLive for this service class.
							String url = AppRecorder.getInstance().getLiveUrl();
							LuYouService.startLive(getApplicationContext(),
									LiveToolbar.class, url);
						}
					}));

			items.add(new DropDownListItem(R.drawable.icon_start_live_normal,
					"隐私模式", new Runnable() {
						@Override
						public void run() {
							LuYouService.openHideMode(getApplicationContext(), LiveToolbar.class);
						}
					}));

			items.add(new DropDownListItem(R.drawable.icon_exit_normal,
					"退出直播", new Runnable() {
						@Override
						public void run() {
							LogUtils.i(TAG, "click destory living btn!");
							closeAll();
							StandOutWindow.distory(LiveToolbar.this,
									LiveToolbar.class);
							// After the floating window is torn down, MainActivity is brought up
							// only when another app's task, or none, is in front. NEW_TASK is
							// required because the start comes from a service context.
							if (!getPackageName().equals(getTopActivity())) {
								Intent intent = new Intent();
								intent.setComponent(new ComponentName(mContext,
										"ui.MainActivity"));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_SINGLE_TOP);
								mContext.getApplicationContext()
										.startActivity(intent);
							}
						}
					}));
		}

		if (isRecording) {
			items.add(new DropDownListItem(R.drawable.icon_stop_live_normal,
					"结束直播", new Runnable() {
						@Override
						public void run() {
							LogUtils.i(TAG, "click end living btn!");
							// Only asks the service to stop; the view reset and the toast come
							// from onRecordingStoped.
							LuYouService.stop(getApplicationContext(),
									LiveToolbar.class);
						}
					}));
		}

		return items;
	}

	private String getUrl() {
		String url = "";
		return url;
	}

	/**
	 * Returns the package name of the top task's activity, not an activity name, or null when no
	 * task is listed.
	 */
	public String getTopActivity() {
		ActivityManager manager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for only the front-most task, so the first entry is the one in front.
		List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1);
		if (list != null && !list.isEmpty())
			return list.get(0).topActivity.getPackageName();
		else
			return null;
	}

	@Override
	public PopupWindow getDropDown(int id) {
		List<DropDownListItem> items = getDropDownItems(id);
		if (items == null) {
			items = new ArrayList<DropDownListItem>();
			items.add(new DropDownListItem(
					android.R.drawable.ic_menu_close_clear_cancel, "Quit "
							+ getAppName(), new Runnable() {
						@Override
						public void run() {
							closeAll();
						}
					}));
		}

		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

		LayoutInflater inflater = LayoutInflater.from(this);

		final PopupWindow dropDown = new PopupWindow(list, mMinWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		for (final DropDownListItem item : items) {
			ViewGroup listItem = (ViewGroup) inflater.inflate(
					R.layout.chat_drop_down_item, null);
			listItem.setLayoutParams(lp);
			list.addView(listItem);

			ImageView icon = (ImageView) listItem.findViewById(R.id.icon);
			icon.setImageResource(item.icon);

			TextView description = (TextView) listItem
					.findViewById(R.id.description);
			description.setText(item.description);
			listItem.setBackgroundColor(getResources().getColor(
					R.color.transparent));

			listItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The action runs before dismissal; the exit action destroys the window that
					// the popup hangs from.
					item.action.run();
					dropDown.dismiss();
				}
			});
		}

		// The background drawable is set on the popup as well as the colour it gives the menu.
		ColorDrawable bg = new ColorDrawable(getResources().getColor(
				R.color.color_cc000000));
		dropDown.setBackgroundDrawable(bg);
		return dropDown;
	}

	@Override
	public void createAndAttachView(final int id, FrameLayout frame) {
		LogUtils.i(TAG, "createAndAttachView");

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.chat_float_view2, frame, true);

		mFlContent = view.findViewById(R.id.fl_content);
		mFlContent.setVisibility(View.GONE);
		mListView = (ListView) view.findViewById(R.id.lv_chat_msg);
		mIvCorner = (ImageView) view.findViewById(R.id.corner);
		mIvCorner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchHandleResize(id, getWindow(id), v,
						event);
			}
		});
		mTitleBar = view.findViewById(R.id.titlebar);
		mTvLiveLogo = (TextView) view.findViewById(R.id.tv_arrow);
		mTvLiveLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupWindow dropDown = getDropDown(id);
				if (dropDown != null) {
					dropDown.showAsDropDown(mTitleBar, 0,
							AndroidUtils.dip2px(getApplicationContext(), 2));
				}
			}
		});
		mTvLiveLogo.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchHandleMove(id, getWindow(id), v, event);
			}
		});
		mTvLiveStatusAndTime = (TextView) view
				.findViewById(R.id.tv_arrow_time);
		mTvLiveStatusAndTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupWindow dropDown = getDropDown(id);
				if (dropDown != null) {
					dropDown.showAsDropDown(mTitleBar, 0,
							AndroidUtils.dip2px(getApplicationContext(), 2));
				}
			}
		});
		mTvLiveStatusAndTime.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchHandleMove(id, getWindow(id), v, event);
			}
		});
		mTvMsg = (TextView) view.findViewById(R.id.atv_chat_msg);
		mTvMsg.setHorizontallyScrolling(true);
		mTvMsg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchHandleMove(id, getWindow(id), v, event);
			}
		});
		mTvMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the content panel and its minimum height. The new height is chosen from
				// the current height, not from visibility. Example: if mMinHeight is 120 px and
				// mMinWidth 750 px, a 120 px window grows to 600 px (0.8 × 750), and any taller
				// window shrinks back to 120 px.
				Window currentWindow = getWindow(id);
				if (currentWindow != null) {
					StandOutLayoutParams lp = currentWindow.getLayoutParams();
					if (mFlContent.getVisibility() == View.VISIBLE) {
						mFlContent.setVisibility(View.GONE);
						lp.minHeight = mMinHeight;
					} else {
						mFlContent.setVisibility(View.VISIBLE);
						lp.minHeight = mMinHeight * 2;
					}

					if (lp.height > mMinHeight) {
						lp.height = mMinHeight;
					} else {
						lp.height = (int) (mMinWidth * 0.8f);
					}

					updateViewLayout(id, lp);
				}

			}
		});

		mIvNetworkState = (ImageView) view.findViewById(R.id.iv_network_status);
		// Sets the first icon level and starts the polling loop, which re-posts itself every 5
		// seconds.
		checkNetworkState();

		LogUtils.i(TAG, "mOperateTip = " + mOperateTip + ", isXiaoMi ? "
				+ isXiaoMi());

		// On devices whose manufacturer string matches isXiaoMi, the menu is opened automatically
		// once, after 300 ms, if the logo is still showing.
		if (!mOperateTip && isXiaoMi()) {
			mTvLiveLogo.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mTvLiveLogo.getVisibility() == View.VISIBLE) {
						mTvLiveLogo.performClick();
					}
				}
			}, 300);

			mOperateTip = true;
		}

		// Message 2 shows the timer when already recording; message 1 starts the clock tick.
		mHandler.sendEmptyMessage(2);
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public boolean onHide(int id, Window window) {
		LogUtils.i(TAG, "onHide , id = " + id);
		return super.onHide(id, window);
	}

	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
		StandOutLayoutParams layoutParams = new StandOutLayoutParams(id,
				mMinWidth, WindowManager.LayoutParams.WRAP_CONTENT, 0, 0);

		layoutParams.y = getResources().getDisplayMetrics().heightPixels / 3;
		layoutParams.minWidth = mMinWidth;
		layoutParams.minHeight = mMinHeight;
		layoutParams.maxHeight = (int) (mMinWidth * 2f);
		if (isXiaoMi()) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		}

		return layoutParams;
	}

	private boolean isXiaoMi() {
		return Build.MANUFACTURER.toUpperCase().contains("XIAOMI");
	}

	@Override
	public int getFlags(int id) {
		return StandOutFlags.FLAG_BODY_MOVE_ENABLE
				| StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE
				| StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TOUCH
				| StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
	}

	@Override
	public String getPersistentNotificationMessage(int id) {
		return "点击关闭直播聊天信息窗";
	}

	@Override
	public Intent getPersistentNotificationIntent(int id) {
		// Tapping the persistent notification hides the window; getHiddenNotificationIntent below
		// shows it again.
		return StandOutWindow.getHideIntent(this, getClass(), id);
	}

	@Override
	public Notification getPersistentNotification(int id, boolean isShow) {
		return super.getPersistentNotification(id, isShow);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	public void onMove(int id, Window window, View view, MotionEvent event) {
		super.onMove(id, window, view, event);
		boolean hasClick = view.hasOnClickListeners();
		if (hasClick) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				xDown = event.getRawX();
				yDown = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				xLast = event.getRawX();
				yLast = event.getRawY();
				break;

			case MotionEvent.ACTION_UP:
				xLast = event.getRawX();
				yLast = event.getRawY();
				LogUtils.i(
						TAG,
						String.format("%f, %f, %f, %f, %f, %f", xLast - xDown,
								yLast - yDown, xLast, xDown, yLast, yDown));
				if (Math.abs(xLast - xDown) < 10
						&& Math.abs(yLast - yDown) < 10) {
					view.performClick();
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onReceiveData(int id, int requestCode, Bundle data,
			Class<? extends StandOutWindow> fromCls, int fromId) {
		// Logs the request and reads the int under "test"; Bundle.getInt returns 0 when that key
		// is absent.
		super.onReceiveData(id, requestCode, data, fromCls, fromId);
		LogUtils.i(TAG, "onReceiveData id = " + id + "　requestCode = "
				+ requestCode + " data = " + data.toString() + " fromCls = "
				+ fromCls + " fromId = " + fromId);

		int dataValue = data.getInt("test");
		LogUtils.i(TAG, "onReceiveData dataValue = " + dataValue);
	}

	@Override
	public int getHiddenIcon() {
		return R.mipmap.dashen_logo;
	}

	@Override
	public String getHiddenNotificationTitle(int id) {
		return "大神互动";
	}

	@Override
	public String getHiddenNotificationMessage(int id) {
		return "点击显示直播聊天信息窗";
	}

	@Override
	public Intent getHiddenNotificationIntent(int id) {
		return StandOutWindow.getShowIntent(this, getClass(), id);
	}

	@Override
	public Animation getHideAnimation(int id) {
		// Uses the platform's slide-out-right animation when the window is hidden.
		return AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
	}
	
	/**
	 * Picks the signal icon level from the connection type: Wi-Fi 0, mobile 5, none 4 if Wi-Fi was
	 * last seen and 9 otherwise. The Wi-Fi and mobile levels are reset only when the type changes,
	 * so they do not overwrite a loss-based level.
	 */
	private void checkNetworkState() {
		NetworkInfo wifiNetInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
			if (mCurrentNetState != NET_WIFI) {
				mIvNetworkState.getDrawable().setLevel(0);
			}
			mCurrentNetState = NET_WIFI;
		} else {
			NetworkInfo mobNetInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobNetInfo != null && mobNetInfo.isConnected()) {
				if (mCurrentNetState != NET_MOBILE) {
					mIvNetworkState.getDrawable().setLevel(5);
				}
				mCurrentNetState = NET_MOBILE;
			} else {
				LogUtils.w("no mobile net info");
				if (mCurrentNetState == NET_WIFI) {
					mIvNetworkState.getDrawable().setLevel(4);
				} else {
					mIvNetworkState.getDrawable().setLevel(9);
				}
			}
		}

		// While recording, refines the level from the video lost-frame ratio: levels 0–3 on Wi-Fi
		// and 5–8 otherwise. Example: 0.05 on Wi-Fi gives 1; 0.2 on mobile gives 7. A negative
		// ratio falls to the worst level.
		if (mIvNetworkState != null && isRecording()) {
			float lost = super.getVideoLostFrame();
			LogUtils.i("getVideoLostFrame = " + lost);
			if (mCurrentNetState == NET_WIFI) {
				if (lost >= 0 && lost <= 0.03f) {
					mIvNetworkState.getDrawable().setLevel(0);
				} else if (lost > 0.03f && lost <= 0.1f) {
					mIvNetworkState.getDrawable().setLevel(1);
				} else if (lost > 0.1f && lost <= 0.3f) {
					mIvNetworkState.getDrawable().setLevel(2);
				} else if (lost > 0.3f) {
					mIvNetworkState.getDrawable().setLevel(3);
				} else {
					mIvNetworkState.getDrawable().setLevel(3);
				}
			} else {
				if (lost >= 0 && lost <= 0.03f) {
					mIvNetworkState.getDrawable().setLevel(5);
				} else if (lost > 0.03f && lost <= 0.1f) {
					mIvNetworkState.getDrawable().setLevel(6);
				} else if (lost > 0.1f && lost <= 0.3f) {
					mIvNetworkState.getDrawable().setLevel(7);
				} else if (lost > 0.3f) {
					mIvNetworkState.getDrawable().setLevel(8);
				} else {
					mIvNetworkState.getDrawable().setLevel(8);
				}
			}

		}

		// Each run posts exactly one follow-up, so there is a single 5-second loop per call chain;
		// onDestroy ends it by clearing mHandler.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				checkNetworkState();
			}
		}, 5000);
	}
}
