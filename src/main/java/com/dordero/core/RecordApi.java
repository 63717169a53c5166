/*
 * Contract shared by the recording backends that RecordModeManager switches between. It covers
 * hide mode, service binding, start and stop by recording type, status and frame-loss queries,
 * floating windows and listener registration.
 */
package com.dordero.core;

import com.ds.luyoutools.RecordListener;

/**
 * 录屏丢帧及录屏状态接口定义
 */

public interface RecordApi {

    void setHideMode(boolean isHide);

    boolean getHideMode();

    void bindRecordService(int type, boolean isShowWindow);

    void unBindRecordService();

    int getRecordType();

    boolean isRecording();

    long getRecordTime();

    float getVideoLostFrame();

    /**
     * HD support comes back through onHDSupportRespone on the listener rather than as a return
     * value.
     */
    void isHDSupport(LuyouRecordDataListener listener);

    void startRecord(int type);

    void stopRecord(int type);

    void hideStandOutWindows(int type);

    void showStandOutWindows(int type);

    void registerListener(RecordListener listener);

    void unRegisterListener(RecordListener listener);

    interface LuyouRecordDataListener {
        void onHDSupportRespone(int state);
    }

}
