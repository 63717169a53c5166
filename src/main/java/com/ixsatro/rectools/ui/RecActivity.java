/*
 * Runs the screen-recording setup screen: it loads saved RecordConfig values into the sound,
 * color-repair, bit-rate and video-quality controls, and starts or stops recording through the
 * RecordModeManager singleton. On API 21 and up it assumes root; on older devices it probes su.
 * Background work (the su probe, the HD-support query, the per-second timer, the permission
 * confirm flow) hands results back to the main thread through mHandler or runOnUiThread.
 * recordListener is registered in onResume and startRec and removed in onPause, and its callbacks
 * call refreshUI to swap between the start and stop buttons. Starting a recording saves the
 * config, sends the user to the home screen, then binds the record service.
 */
package com.ixsatro.rectools.ui;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.common.GPreferencesUtils;
import com.common.PreferencesUtils;
import com.common.StringUtils;
import com.common.SystemPropertiesUtils;
import com.ds.luyoutools.RecordConfig;
import com.ds.luyoutools.RecordListener;
import com.ds.luyoutools.utils.LogUtils;
import com.ds.luyoutools.utils.ToastUtil;
import com.dordero.core.RecordApi;
import com.dordero.core.RecordModeManager;
import com.ixsatro.common.http.Request;
import com.ixsatro.common.http.ResultCallback;
import com.ixsatro.common.http.rs.GetLiveRoomAcitivityResult;
import com.ixsatro.common.model.GetLiveRoomActivity;
import com.ixsatro.rectools.GameShowApp;
import com.ixsatro.rectools.R;
import com.ixsatro.rectools.view.AudioNeedTipsDialog;
import com.ixsatro.rectools.view.ChosePhoneOrientationView;
import com.ixsatro.rectools.view.ChoseVideoQualityView;
import com.ixsatro.rectools.view.RecTipsDialog;
import com.ixsatro.rectools.view.RootTipsDialog;
import com.ixsatro.rectools.view.YSXDialogFragment;

import eu.chainfire.libsuperuser.Debug;
import eu.chainfire.libsuperuser.Shell;

import java.util.List;

public class RecActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = RecActivity.class.getSimpleName();
    // 设备未Root
    private static final int NOT_ROOT = 100;
    /**
     * Message code sent to mHandler when the su probe reports root; the handler only re-enables
     * the start button for it.
     */
    private static final int OPENBTN_GONE = 201;
    //设备已经ROOT
    private static final int POSSESS_ROOT = 200;
    private Button mStartRecBtn;
    private Button stopBtn;
    private TextView headerRightView;
    private Thread mCheckedRootThread;
    /**
     * Time of the last back press in milliseconds; it starts at 0, so the first press is always
     * more than 2000 ms after it and only shows the toast.
     */
    private long exitTime;

    private RadioGroup mRecSoundBg;

    private ChosePhoneOrientationView mChosePhoneOrientationView;

    private CheckBox mColorRepair;

    private View mColorRepairView;

    private TextView mBitRateTipsTv;

    private View mBitRateTipsView;

    private View mBitRateLayout;

    private View mGuidenView;

    private TextView mHeaderLeft;

    /**
     * Bit rates as strings, matched by index against BIT_RATE_RES_IDS; initBitRateTipTv compares
     * config.bitRate with these entries, and "0" at index 0 gets a fixed text instead of a
     * resource.
     */
    private static final String[] BIT_RATE_DATA = new String[]{
            "0", "500000", "800000", "1000000", "3000000", "5000000"
    };

    /**
     * Labels for BIT_RATE_DATA; both arrays must keep the same length and order because one index
     * reads both.
     */
    private static final int[] BIT_RATE_RES_IDS = new int[]{
            R.string.rec_bit_default, R.string.rec_bit_500, R.string.rec_bit_800, R.string.rec_bit_1m,
            R.string.rec_bit_3m, R.string.rec_bit_5m
    };

    private ChoseVideoQualityView mChoseVideoQualityView;

    /**
     * HD support state: -1 means not yet known and triggers a query in initVideoQualityView; only
     * the value 1 shows the HD option.
     */
    private int mIsSupportHd = -1;

    private View mDsActivityView;

    private ImageView mDsActivityIv;

    private View mDsActivityClose;

    private GetLiveRoomActivity mLiveRoomActivityData;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "onCreate");
        setContentView(R.layout.activity_luyou);
        setBarTitle("录制");
        // Fetched before initVideoQualityView and the root branch below, because both read
        // recording state from it.
        mRecordApi = RecordModeManager.getInstance(getApplicationContext());

        initView();

        initVideoQualityView();

        LogUtils.i(TAG, "this device android version is " + android.os.Build.VERSION.SDK_INT);
        // KITKAT_WATCH is API 20, so API 21 and later skip the su probe and are treated as rooted.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            GameShowApp.getInstance().setRoot(true);
        } else {
            // Shell.SU.available() runs a blocking su command, so the probe runs off the main
            // thread and reports through mHandler with OPENBTN_GONE or NOT_ROOT.
            mCheckedRootThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Debug.setDebug(false);
                    /**
                     * 这里调用libsuperuser检测设备是否root
                     */
                    boolean isRoot = Shell.SU.available();
                    GameShowApp.getInstance().setRoot(isRoot);
                    if (GameShowApp.getInstance().isRoot()) {
                        mHandler.sendEmptyMessage(OPENBTN_GONE);
                    } else {
                        mHandler.sendEmptyMessage(NOT_ROOT);
                    }

                }
            });
            // The probe starts only when nothing is recording and root is not already recorded in
            // GameShowApp; otherwise the thread object is created but never started.
            if (!(mRecordApi.isRecording())) {
                if (!GameShowApp.getInstance().isRoot()) {
                    mCheckedRootThread.start();
                }
            }
        }
        // The banner request is made on every create, regardless of the root result.
        getDashenActivity();

    }

    /**
     * Shows the label for the saved bit rate; e.g. bitRate 800000 becomes "800000", matches index
     * 2 and shows R.string.rec_bit_800. A value not in BIT_RATE_DATA leaves the text unchanged.
     */
    private void initBitRateTipTv() {
        RecordConfig config = RecordConfig.getConfig(mContext);
        String bitRateStr = String.valueOf(config.bitRate);
        if (!TextUtils.isEmpty(bitRateStr)) {
            for (int i = 0; i < BIT_RATE_DATA.length; i++) {
                if (BIT_RATE_DATA[i].equalsIgnoreCase(bitRateStr)) {
                    // Index 0 ("0") is the automatic setting and gets a literal text instead of a
                    // resource id.
                    if (i == 0) {
                        mBitRateTipsTv.setText("自动适配设备（强烈推荐）");
                    } else {
                        mBitRateTipsTv.setText(BIT_RATE_RES_IDS[i]);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Binds all views and listeners and copies saved RecordConfig values into the sound and color
     * controls; onCreate calls it before initVideoQualityView and the root check.
     */
    private void initView() {
        mHeaderLeft = (TextView) findViewById(R.id.tv_header_left);
        mHeaderLeft.setText("常见问题");
        mHeaderLeft.setOnClickListener(this);
        mHeaderLeft.setCompoundDrawables(null, null, null, null);
        headerRightView = (TextView) findViewById(R.id.tv_header_right);
        headerRightView.setVisibility(View.VISIBLE);

        headerRightView.setText("本地视频");

        mDsActivityView = findViewById(R.id.dashen_activity_layout);
        mDsActivityView.setVisibility(View.GONE);
        mDsActivityIv = (ImageView) findViewById(R.id.dashen_activity_image);
        mDsActivityClose = findViewById(R.id.dashen_activity_close);
        mDsActivityClose.setOnClickListener(this);
        mDsActivityIv.setOnClickListener(this);
        mColorRepairView = findViewById(R.id.rec_color_layout);
        // Color repair is offered only on API 20 and below, the same range where root is probed.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            mColorRepairView.setVisibility(View.GONE);
        } else {
            mColorRepairView.setVisibility(View.VISIBLE);
        }
        mColorRepair = (CheckBox) findViewById(R.id.color_repair);
        mColorRepair.setOnCheckedChangeListener(this);

        mChosePhoneOrientationView = (ChosePhoneOrientationView) findViewById(R.id.chose_phone_orientation_view);

        mRecSoundBg = (RadioGroup) findViewById(R.id.rec_sound_rg);
        // Sound defaults to whatever audioEnable was saved; startRec writes the radio choice back
        // to the config.
        RecordConfig recordConfig = RecordConfig.getConfig(this);
        boolean isEnable = recordConfig.audioEnable;
        if (isEnable) {
            mRecSoundBg.check(R.id.rec_sound_open);
        } else {
            mRecSoundBg.check(R.id.rec_sound_close);
        }
        // Setting the checked state after the listener is attached fires onCheckedChanged, which
        // saves the same value back.
        mColorRepair.setChecked(recordConfig.colorInverse);
        mBitRateLayout = findViewById(R.id.rec_bitrate_layout);
        mBitRateTipsView = findViewById(R.id.bitrate_text_view);
        mBitRateTipsTv = (TextView) findViewById(R.id.bitrate_tip_text_view);
        initBitRateTipTv();
        initGuideView();
        mStartRecBtn = (Button) findViewById(R.id.start_rec_btn);
        stopBtn = (Button) findViewById(R.id.stopBt);
        mStartRecBtn.setOnClickListener(this);
        stopBtn.setOnClickListener(this);
        headerRightView.setOnClickListener(this);
        mBitRateLayout.setOnClickListener(this);
        mBitRateTipsView.setOnClickListener(this);
        // Runs on every create, but the dialog appears only for matching devices while the
        // preference still allows it.
        showAudioNeedDialog();
    }

    /**
     * Shows the guide overlay once: when the first-show flag is false it makes the overlay visible
     * and sets the flag, so later creates skip it; a click on the overlay hides it.
     */
    private void initGuideView() {
        LogUtils.d(TAG, "initGuideView");
        mGuidenView = findViewById(R.id.rec_guiden_view);
        mGuidenView.setOnClickListener(this);
        if (!GPreferencesUtils.isFirstShowRecLayer(mContext)) {
            mGuidenView.setVisibility(View.VISIBLE);
            GPreferencesUtils.setFirstShowRecLayer(mContext, true);
        }
    }

    private void showAudioNeedDialog() {
        String manufacturer = Build.MANUFACTURER;

        if (!TextUtils.isEmpty(manufacturer)) {
            // Upper-casing makes the manufacturer match case-insensitive before the substring
            // check.
            String manu = manufacturer.toUpperCase();
            boolean isOPPO = manu.contains("OPPO");

            if (isOPPO && GPreferencesUtils.isShowAudioNeedDialog(this)) {
                AudioNeedTipsDialog audioNeedTipsDialog = new AudioNeedTipsDialog(this, AudioNeedTipsDialog.REC_TYPE);
                audioNeedTipsDialog.show();

            }
        }

    }

    /**
     * Reads the cached HD-support result from preferences; when it is -1 it asks the record API
     * asynchronously and updates the view when the answer arrives, otherwise it updates the view
     * at once.
     */
    private void initVideoQualityView() {
        mChoseVideoQualityView = (ChoseVideoQualityView) findViewById(R.id.chose_video_quality_view);
        mIsSupportHd = GPreferencesUtils.isSupportHdRecord(getApplicationContext());
        LogUtils.d(TAG, "onCreate mIsSupportHd = " + mIsSupportHd);
        if (mIsSupportHd == -1) {
            mRecordApi = RecordModeManager.getInstance(getApplicationContext());
            // The HD query needs the record service, so it is bound first when no mode is alive;
            // the false flag differs from the true used when starting a recording.
            if (mRecordApi.getRecordType() == RecordModeManager.NO_ALIVE) {
                mRecordApi.bindRecordService(RecordModeManager.REC_TYPE, false);
            }
            // The response may arrive off the main thread, so the view update is posted with
            // runOnUiThread.
            mRecordApi.isHDSupport(new RecordApi.LuyouRecordDataListener() {
                @Override
                public void onHDSupportRespone(int supportCode) {
                    LogUtils.d(TAG, "onHDSupportRespone supportCode = " + supportCode);
                    mIsSupportHd = supportCode;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.d(TAG, "runOnUiThread run upDate UI");
                            initHdView();
                        }
                    });

                }

            });
        } else {
            initHdView();
        }
    }

    /**
     * Any value other than 1, including -1 and error codes, hides the HD option.
     */
    private void initHdView() {
        if (mIsSupportHd == 1) {
            mChoseVideoQualityView.isShowHDView(true);
        } else {
            mChoseVideoQualityView.isShowHDView(false);
        }

    }

    /**
     * Registers for record events and sets both button states each time the screen returns, since
     * recording may have started or stopped while it was hidden.
     */
    @Override
    protected void onResume() {
        LogUtils.d(TAG, "-----onResume()");
        mRecordApi.registerListener(recordListener);
        super.onResume();
        //检查是否root完成
        if (GameShowApp.getInstance().isRoot()) {
            // The start button is enabled only when the device is rooted and nothing is recording.
            if (!(mRecordApi.isRecording())) {
                setRecordEnabled(true);
            } else {
                setRecordEnabled(false);
            }
        } else {
            setRecordEnabled(false);
        }
        if (!(mRecordApi.isRecording())) {
            refreshUI(false);
        } else {
            refreshUI(true);
        }
        // onCreate reads the bit rate label only once, so it is read again here to pick up any
        // change saved while the screen was hidden.
        initBitRateTipTv();

    }

    /**
     * Reads the record type on the calling thread and posts the view work to the UI thread, so
     * timer and listener callbacks can call it from any thread.
     */
    private void refreshUI(final boolean isRecording) {
        final int type = mRecordApi.getRecordType();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainThreadRefresh(isRecording, type);
            }
        });

    }

    /**
     * When idle: hides stop, shows start, colored if rooted and gray if not. When recording: only
     * REC_TYPE swaps to the stop button; LIVE_TYPE keeps start visible but grays it, since the
     * other mode holds the recorder.
     */
    private void mainThreadRefresh(final boolean isRecording, int type) {
        if (!(isRecording)) {
            stopBtn.setVisibility(View.GONE);
            mStartRecBtn.setVisibility(View.VISIBLE);
            if (GameShowApp.getInstance().isRoot()) {
                mStartRecBtn
                        .setBackgroundResource(R.drawable.ds_comment_btn);
            } else {
                mStartRecBtn
                        .setBackgroundResource(R.drawable.comment_gray_btn);
            }
            ((View) (mStartRecBtn.getParent())).invalidate();
        } else {
            if (type == RecordModeManager.REC_TYPE) {
                mStartRecBtn.setVisibility(View.GONE);
                stopBtn.setVisibility(View.VISIBLE);
                stopBtn.setText("停止录制");
                ((View) (stopBtn.getParent())).invalidate();
                LogUtils.d("lintao", "((View) stopBtn.getParent()).invalidate()");
            }
            // isRecording is already true in this branch, so only the type decides.
            if (type == RecordModeManager.LIVE_TYPE && isRecording) {
                mStartRecBtn.setBackgroundResource(R.drawable.comment_gray_btn);
            }
        }

    }

    /**
     * Unregisters the listener registered in onResume and stores the current top activity string
     * under "current_top_task".
     */
    @Override
    protected void onPause() {
        LogUtils.d("-----onPause()");
        mRecordApi.unRegisterListener(recordListener);
        PreferencesUtils.putString(mContext, "current_top_task", getTopActivity());
        super.onPause();
    }

    /**
     * Removing every pending message after destroy keeps a late su-probe or permission result from
     * reaching this activity.
     */
    @Override
    protected void onDestroy() {
        LogUtils.d("-----onDestroy()");
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and can touch
     * views posted from background threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "handleMessage msg.what = " + msg.what);
            // Messages arriving while the activity is finishing are dropped so no dialog is shown
            // on a closing window.
            if (isFinishing()) {
                return;
            }
            if (msg.what == NOT_ROOT) {
                showNoRootDialog();
                setRecordEnabled(false);
            } else if (msg.what == OPENBTN_GONE) {
                setRecordEnabled(true);
            } else if (msg.what == POSSESS_ROOT) {
                // Rotation is saved before binding so the config holds the current orientation
                // choice when recording starts.
                RecordConfig recordConfig = RecordConfig.getConfig(RecActivity.this);
                recordConfig.rotate = StringUtils.toInt(getRotate());
                recordConfig.saveConfig(RecActivity.this);

                mRecordApi.registerListener(recordListener);

                // Sending the home intent moves this screen to the background before recording
                // starts.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                // Binding is posted to the main looper so it runs after the current message and
                // the home intent have been handled.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecordApi.bindRecordService(RecordModeManager.REC_TYPE, true);
                    }
                });

            }
        }
    };

    /**
     * 获取当前正在执行的程序
     *
     * @return task.toString()
     */
    public String getTopActivity() {
        // Asks ActivityManager for one running task and returns its top activity's component
        // string, or null when the list is null.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null) {
            return (runningTaskInfos.get(0).topActivity).toString();
        } else {
            return null;
        }
    }

    /**
     * Shows a one-button notice about the floating-window permission; confirming posts
     * POSSESS_ROOT from a new thread and clears the preference so recBtnResponse skips the notice
     * next time.
     */
    private void showPermissionNotifi(final View view) {
        YSXDialogFragment.Builder builder = new YSXDialogFragment.Builder(mContext)
                .setCancelVisible(false)
                .setTitle("提示")
                .setConfirmStr("我知道了")
                .setContent("录屏需要允许悬浮框权限，可在常见问题页”怎样录制视频“里查看开启方法哦~");
        //确认点击事件
        View.OnClickListener confirmClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckedRootThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = POSSESS_ROOT;
                        msg.obj = view;
                        mHandler.sendMessage(msg);
                    }
                });

                mCheckedRootThread.start();

                // Same key and default (true) that recBtnResponse reads to decide whether to show
                // the notice.
                GPreferencesUtils.putBoolean(getApplicationContext(), "is_frist_show_out_windows_notifi", false);


            }
        };

        builder.setConfirmListener(confirmClickListener);

        Dialog confirmDialog = builder.create().createDialog(mContext, view, false);

        confirmDialog.show();
    }

    private void recBtnResponse(final View view) {
        // The key defaults to true, so the notice shows until its confirm button has been pressed
        // once.
        boolean isFristShowOutWindowsNotifi = GPreferencesUtils.getBoolean(getApplicationContext(), "is_frist_show_out_windows_notifi", true);
        if (isFristShowOutWindowsNotifi) {
            showPermissionNotifi(view);
        } else {
            mCheckedRootThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = POSSESS_ROOT;
                    msg.obj = view;
                    mHandler.sendMessage(msg);
                }
            });
            mCheckedRootThread.start();
        }
    }

    /**
     * Routes clicks by comparing the view with each stored field; only one branch runs per click.
     */
    @Override
    public void onClick(View v) {
        if (v == mStartRecBtn) {
            // On API 20 and below a device without root cannot start; newer versions skip the
            // check because onCreate marked them rooted.
            if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                if (!GameShowApp.getInstance().isRoot()) {
                    showNoRootDialog();
                    return;
                }
            }
            if (mRecordApi.isRecording()) {
                ToastUtil.showToast(getApplicationContext(), "正在录制中...", Toast.LENGTH_SHORT);
            } else {

                // Unless the user chose not to be reminded, startRec runs only from the tips
                // dialog's confirm callback.
                boolean isNoMoreRemind = GPreferencesUtils.isStartRecNoMoreRemind(mContext);
                if (!isNoMoreRemind) {
                    RecTipsDialog recTipsDialog = new RecTipsDialog(RecActivity.this, RecTipsDialog.REC_TYPE);
                    recTipsDialog.setClickListener(new RecTipsDialog.ClickListener() {
                        @Override
                        public void onClick() {
                            startRec();
                        }
                    });
                    recTipsDialog.show();
                } else {
                    startRec();
                }


            }

        } else if (v == stopBtn) {
            if (mRecordApi.isRecording()) {
                mRecordApi.stopRecord(RecordModeManager.REC_TYPE);
            }
        } else if (v == headerRightView) {
            // Opens the local video list.
            Intent intent = new Intent(mContext, RecordVideoActivity.class);
            startActivity(intent);
        } else if (v == mBitRateLayout) {
            Intent intent = new Intent(this, RecBitRateSettingActivity.class);
            startActivity(intent);
        } else if (v == mBitRateTipsView) {
            showBitRateTipDialog();
        } else if (v == mGuidenView) {
            mGuidenView.setVisibility(View.GONE);
        } else if (v == mHeaderLeft) {
            //常见问题
            Intent intent = new Intent(this, RecForumActivity.class);
            intent.putExtra("title", getResources().getString(R.string.recording_common_problems));
            intent.putExtra("url", Request.WAP_HOST + "/faq");
            startActivity(intent);
        } else if (v == mDsActivityClose) {
            mDsActivityView.setVisibility(View.GONE);
        } else if (v == mDsActivityIv) {
            // Needs a non-empty link; the banner is only visible with both an image and a link,
            // but this guards clicks before data arrives.
            if (mLiveRoomActivityData == null || TextUtils.isEmpty(mLiveRoomActivityData.getUrl())) {
                return;
            }
            Uri uri = Uri.parse(mLiveRoomActivityData.getUrl());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        }

    }

    /**
     * Copies the sound, rotation and quality choices into RecordConfig and saves it, registers the
     * listener, goes to the home screen, then binds the record service to start REC_TYPE
     * recording.
     */
    private void startRec() {
        RecordConfig recordConfig = RecordConfig.getConfig(this);
        String videoQuality = mChoseVideoQualityView.getQuality();
        // position is only logged here; getRotate reads the orientation again on its own.
        int position = mChosePhoneOrientationView.getPosition();

        int soundId = mRecSoundBg.getCheckedRadioButtonId();
        if (soundId == R.id.rec_sound_close) {
            recordConfig.audioEnable = false;
        } else {
            recordConfig.audioEnable = true;
        }
        // The rotation string from getRotate is turned into an int for the config.
        recordConfig.rotate = StringUtils.toInt(getRotate());
        recordConfig.videoQuality = videoQuality;
        recordConfig.saveConfig(this);

        LogUtils.d(TAG, "onClick mStartRecBtn videoQuality = " + videoQuality + " position = " + position);
        // Registered again here because onPause will run when the home intent takes over.
        mRecordApi.registerListener(recordListener);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        // Posting the bind lets the home intent be handled before the service starts.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mRecordApi.bindRecordService(RecordModeManager.REC_TYPE, true);
            }
        });
    }

    /**
     * Saves the color-repair box at once on every change; other settings are saved only by
     * startRec.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        if (buttonView == mColorRepair) {
            RecordConfig recordConfig = RecordConfig.getConfig(mContext);
            recordConfig.colorInverse = isChecked;
            recordConfig.saveConfig(this);
        }

    }

    private void showNoRootDialog() {
        RootTipsDialog dialog = new RootTipsDialog(this);
        dialog.show();
    }


    /**
     * Shows a one-button bit-rate explanation that can also be dismissed by touching outside it.
     */
    private void showBitRateTipDialog() {
        YSXDialogFragment dialogFragment = new YSXDialogFragment.Builder(this)
                .setCancelVisible(false)
                .setTitle("提示")
                .setConfirmStr("确定")
                .setContent("同一清晰度下，码率越高，画质更佳但视频存储越大，对设备性能要求越高，易出现卡顿等异常情况，请根据设备性能的实际情况选择合适的码率")
                .create();
        Dialog confirmDialog = dialogFragment.createDialog(this, null, false);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    /**
     * Shown after a recording stops; confirming opens the local video list, and cancel only closes
     * the dialog.
     */
    private void showShareDialog() {

        new YSXDialogFragment.Builder(this).setCancelable(true).setCancelStr("暂时不查看")
                .setConfirmStr("查看视频").setTitle("提示")
                .setContent("录制成功")
                .setConfirmListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(RecActivity.this, RecordVideoActivity.class);
                        startActivity(intent);
                    }
                }).create().show(getFragmentManager(), "tipsDialog");
    }

    //------------------------------------旋转部分--------------------------------------------------------

    /**
     * 输出方向 通过HarwareRotation 和 录制选择的方向
     *
     * @return
     */
    private String getRotate() {
        // Combines the hardware rotation property (default "0") with the chosen orientation; the
        // result is the string startRec and the handler store as the rotate value.
        RecordConfig config = RecordConfig.getConfig(this);
        String hw = SystemPropertiesUtils.getProperties(
                "ro.sf.hwrotation", "0");
        //录制设定的方向
        int orientation = mChosePhoneOrientationView.getPosition();
        //录制旋转数据
        String rotate = hw;

        // With hw "0": landscape gives "270", portrait gives "0".
        if ("0".equals(hw)) {
            if (orientation == ChosePhoneOrientationView.REC_ORIENTATION_LAND) {
                rotate = "270";
            } else if (orientation == ChosePhoneOrientationView.REC_ORIENTATION_PORT) {
                rotate = "0";
            }
        } else if ("180".equals(hw)) {
            // With hw "180" and recMethodLow21 "gpu" the mapping is the same as for hw "0";
            // otherwise landscape gives "90" and portrait "180".
            if ("gpu".equals(config.recMethodLow21)) {
                if (orientation == ChosePhoneOrientationView.REC_ORIENTATION_LAND) {
                    rotate = "270";
                } else if (orientation == ChosePhoneOrientationView.REC_ORIENTATION_PORT) {
                    rotate = "0";
                }
            } else {
                if (orientation == ChosePhoneOrientationView.REC_ORIENTATION_LAND) {
                    rotate = "90";
                } else if (orientation == ChosePhoneOrientationView.REC_ORIENTATION_PORT) {
                    rotate = "180";
                }
            }
        }
        // Any other hw value, or an orientation that is neither landscape nor portrait, returns hw
        // unchanged.
        return rotate;
    }

    //-------------------------------------按钮显示及变化部分----------------------------------------------------------

    /**
     * 单次录制计时部分
     */
    private boolean mIsTimerStart;//true-开始 false-停止

    private RecordModeManager mRecordApi;

    private Thread mThread;

    public void startRecordingTime() {
        // A new thread is created only when none exists or the last one has ended.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass sleeps one second and then calls refreshUI(true); an interrupt
                    // only prints the trace, and the loop continues while mIsTimerStart stays
                    // true.
                    while (mIsTimerStart) {
                        try {
                            Thread.sleep(1 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        refreshUI(true);
                    }
                }
            });
            mIsTimerStart = false;
            mThread.start();
        }
    }

    /**
     * 录屏按钮开机是否可以Enable
     *
     * @param enabled
     */
    public void setRecordEnabled(boolean enabled) {
        // Sets the start button color by enabled, and when the current mode is REC_TYPE also shows
        // stop or start according to whether it is recording; other modes keep the button
        // visibility as it is.
        LogUtils.d(TAG, "setRecordEnabled enabled = " + enabled);
        if (enabled) {
            mStartRecBtn.setBackgroundResource(R.drawable.ds_comment_btn);
        } else {
            mStartRecBtn.setBackgroundResource(R.drawable.comment_gray_btn);
        }
        if (mRecordApi.getRecordType() == RecordModeManager.REC_TYPE) {
            if (mRecordApi.isRecording()) {
                mStartRecBtn.setVisibility(View.GONE);
                stopBtn.setVisibility(View.VISIBLE);
                stopBtn.setText("停止录制");
                ((View) (stopBtn.getParent())).invalidate();
            } else {
                mStartRecBtn.setVisibility(View.VISIBLE);
                stopBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives record events from RecordModeManager; callbacks may come off the main thread, so
     * view work goes through runOnUiThread or refreshUI.
     */
    private RecordListener recordListener = new RecordListener() {

        @Override
        public void onRecordStart() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUI(true);
                }
            });

            // Starts the timer thread after posting the UI refresh.
            startRecordingTime();
        }

        @Override
        public void onRecordStop() {
            LogUtils.d("-----onRecordingStopped");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUI(false);
                    // The share dialog appears only when the mode that stopped is not LIVE_TYPE.
                    if (mRecordApi.getRecordType() != RecordModeManager.LIVE_TYPE) {
                        showShareDialog();
                    }
                    // Clearing the flag ends the timer loop after its current sleep.
                    mIsTimerStart = false;
                }
            });

        }

        @Override
        public void onRecordPause() {

        }

        @Override
        public void onRecordFail(int errCode, String errMsg) {
            LogUtils.d("onRecordFail");
            // refreshUI posts its own work to the UI thread, so it is called here without
            // runOnUiThread.
            refreshUI(false);
        }

        @Override
        public void onCustomMethod(int methodId) {

        }
    };


    //---------------------------------大神现场部分-----------------------------------------------------------

    /**
     * 活动接口
     */
    private void getDashenActivity() {
        // Fetches the banner for key "rec_app_ad_index"; on success it stores the data for the
        // image click and shows the banner only when both the image URL and the link are
        // non-empty, loading the image with Glide over a placeholder.
        Request.getInstance(mContext).getLiveRoomActivity("rec_app_ad_index", new ResultCallback<GetLiveRoomAcitivityResult>() {
            @Override
            public void onCallback(GetLiveRoomAcitivityResult result) {
                if (result.isSuccess()) {
                    mLiveRoomActivityData = result.getResult_data();
                    if (mLiveRoomActivityData != null) {
                        if (TextUtils.isEmpty(mLiveRoomActivityData.getImage_url()) || TextUtils.isEmpty(mLiveRoomActivityData.getUrl())) {
                            mDsActivityView.setVisibility(View.GONE);
                        } else {
                            mDsActivityView.setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(mLiveRoomActivityData.getImage_url())
                                    .placeholder(R.drawable.hot_activity_banner)
                                    .centerCrop()
                                    .into(mDsActivityIv);
                        }
                    }
                }
            }
        });
    }


    /**
     * The back key goes to exit() without the superclass handler; other keys use the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Two back presses within 2000 ms close the screen: e.g. a press at t shows the toast and
     * stores t, and a second press at t+1500 finishes the activity.
     */
    public void exit() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtil.showToast(getApplicationContext(), "再按一次退出录屏专家", Toast.LENGTH_SHORT);
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            boolean isRecording = RecordModeManager.getInstance(getApplicationContext()).isRecording();
            LogUtils.i("mian", "isRecording = " + isRecording);
            // The process is ended only when nothing is recording.
            if (!isRecording) {
                System.exit(0);
            }

        }
    }
}
