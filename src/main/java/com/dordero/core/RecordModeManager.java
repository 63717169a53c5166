/*
 * Process-wide entry point for recording that picks one RecordApi backend and forwards every call
 * to it. The constructor picks LuyouV2RecordApi when the SDK level is above KITKAT_WATCH and
 * LuyouRecordApi otherwise. setPlanChanged saves the choice to preferences and swaps the backend
 * when the choice differs. Because each method reads mApi at call time, calls made after a swap
 * reach the new backend.
 */
package com.dordero.core;

import android.content.Context;
import android.os.Build;

import com.common.GPreferencesUtils;
import com.ds.luyoutools.RecordListener;
import com.ds.luyoutools.utils.LogUtils;
import com.dordero.core.kuplay.LuyouV2RecordApi;
import com.dordero.core.luyou.LuyouRecordApi;
import com.ixsatro.rectools.SDCardFileObserver;

public class RecordModeManager {
    public static final int REC_TYPE = 0;//普通录制模式
    public static final int LIVE_TYPE = 1;//直播模式
    public static final int NO_ALIVE = -1;
    private static final String TAG = RecordModeManager.class.getSimpleName();

    /**
     * volatile is required by the double-checked locking in getInstance, so that no thread sees a
     * partly built instance.
     */
    private static volatile RecordModeManager mInstance = null;

    private Context mContext = null;
    private RecordApi mApi = null;

    private boolean isNewPlan = false;

    private RecordModeManager(Context context) {
        // The log path is set before the first log call below.
        LogUtils.setPath(SDCardFileObserver.getVideoDefaultPath() + "/log", "", "log");
        LogUtils.d(TAG, "RecordModeManager");
        // Only the application context is kept, so this long-lived singleton holds no Activity.
        mContext = context.getApplicationContext();
        isNewPlan = isNewPlanForRecord();
        if (isNewPlan) {
            mApi = new LuyouV2RecordApi(mContext);
        } else {
            mApi = new LuyouRecordApi(mContext);
        }
    }

    public boolean isNewPlan() {
        return isNewPlan;
    }

    /**
     * The context matters only on the first call; later calls ignore their argument and return the
     * existing instance.
     */
    public static RecordModeManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RecordModeManager.class) {
                if (mInstance == null) {
                    mInstance = new RecordModeManager(context);
                }
            }
        }
        return mInstance;
    }

    private boolean isNewPlanForRecord() {
        // True from API 21 upward, because KITKAT_WATCH is API 20.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH;
    }

    /**
     * 保存并切换录制方案
     *
     * @param isUsedNewPlan 是否使用新方案
     */
    public void setPlanChanged(boolean isUsedNewPlan) {
        // The preference is written on every call, but a backend is rebuilt only when the
        // requested plan differs, so repeated calls with the same value keep the current instance.
        GPreferencesUtils.setUsedNewPlan(mContext, isUsedNewPlan);
        if (isNewPlan != isUsedNewPlan) {
            if (isUsedNewPlan) {
                mApi = new LuyouV2RecordApi(mContext);
            } else {
                mApi = new LuyouRecordApi(mContext);
            }
            isNewPlan = isUsedNewPlan;
        }
    }


    public boolean getHideMode() {
        return mApi.getHideMode();
    }

    public void setHideMode(boolean isHide) {
        mApi.setHideMode(isHide);
    }

    public void bindRecordService(int type, boolean isShowWindow) {
        mApi.bindRecordService(type, isShowWindow);
    }

    public void unBindRecordService() {
        mApi.unBindRecordService();
    }

    public int getRecordType() {
        return mApi.getRecordType();
    }

    public boolean isRecording() {
        return mApi.isRecording();
    }

    public long getRecordTime() {
        return mApi.getRecordTime();
    }

    public float getVideoLostFrame() {
        return mApi.getVideoLostFrame();
    }

    public void isHDSupport(RecordApi.LuyouRecordDataListener listener) {
        mApi.isHDSupport(listener);
    }

    public void startRecord(int type) {
        mApi.startRecord(type);
    }

    public void stopRecord(int type) {
        mApi.stopRecord(type);
    }

    public void hideStandOutWindows(int type) {
        mApi.hideStandOutWindows(type);
    }

    public void showStandOutWindows(int type) {
        mApi.showStandOutWindows(type);
    }

    public void registerListener(RecordListener listener) {
        mApi.registerListener(listener);
    }

    public void unRegisterListener(RecordListener listener) {
        mApi.unRegisterListener(listener);
    }
}
