/*
 * Adapts a bound recording service to RecordApi: a caller picks a record type, REC_TYPE binds the
 * DsRecToolBar service, and onServiceConnected takes its LuYouService, shows the floating window
 * if asked, installs an internal listener and caches HD support in preferences. The fields
 * mRecordType, mService, isServiceBound and mIsShowWindow are shared by the public calls, the
 * ServiceConnection callbacks and the inner RecListener. Queries return fallback values while no
 * service is connected. Service events are relayed to registered listeners, and back, share or
 * quit events tear the binding down. isHDSupport runs on a background HandlerThread and waits up
 * to five seconds for the connection.
 */
package com.dordero.core.luyou;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.common.GPreferencesUtils;
import com.ds.luyoutools.LuYouService;
import com.ds.luyoutools.RecordListener;
import com.ds.luyoutools.utils.LogUtils;
import com.dordero.core.RecordApi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LuyouRecordApi implements RecordApi {

    private static final String TAG = "LuyouRecordApi";

    private static final int REC_TYPE = 0;
    private static final int LIVE_TYPE = 1;
    /**
     * Marks that no type is selected, and is also sent to HD-support listeners as the "unknown"
     * answer.
     */
    private static final int NO_ALIVE = -1;

    /**
     * Custom method ids that RecListener treats as ending the session, so it unbinds before
     * forwarding them.
     */
    public final static int METHOD_REC_BACK = 1;
    public final static int METHOD_REC_SHARE = 2;
    public final static int METHOD_LIVE_QUIT = 3;

    private int mRecordType = NO_ALIVE;

    private Context mContext;
    private Handler mHandler;

    /**
     * Read by onServiceConnected to decide whether to show the window once the service arrives.
     */
    private boolean mIsShowWindow = true;
    private LuYouService mService;

    private RecordListener mRecListener = new RecListener();
    private boolean isServiceBound = false;

    /**
     * Copy-on-write lets RecListener iterate while listeners are registered or removed, without
     * ConcurrentModificationException.
     */
    private List<RecordListener> recorderListeners = new CopyOnWriteArrayList<>();
    private LuyouServiceConnection mConnection = new LuyouServiceConnection();
    /**
     * onServiceConnected notifies on this lock and waitForServiceInit waits on it.
     */
    private Object mWaitLock = new Object();

    private boolean isHideModeOpen = false;

    /**
     * Static, so every instance posts to the same single thread, started once in the static block
     * below.
     */
    private static HandlerThread mHandlerThread =  new HandlerThread("LuyouRecordApi");

    static {
        mHandlerThread.start();
    }

    public LuyouRecordApi(Context context){
        LogUtils.d(TAG, "LuyouRecordApi");
        // The application context keeps the binding from being tied to the lifetime of the
        // caller's activity.
        mContext = context.getApplicationContext() ;
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    @Override
    public synchronized void registerListener(RecordListener recListener){
        // The contains check keeps duplicates out, so each listener gets each event once.
        if (recorderListeners != null && !recorderListeners.contains(recListener)){
            recorderListeners.add(recListener);
        }
    }

    @Override
    public synchronized void unRegisterListener(RecordListener recListener){
        if (recorderListeners != null && recorderListeners.contains(recListener)){
            recorderListeners.remove(recListener);
        }
    }

    /**
     * A stored -1 means HD support is not yet known. Only then is the service asked, and 1 or 0 is
     * stored, so later calls skip the service call.
     */
    private void saveSupportHdState(){
        if(null == mService) return;
        int isSupportHD = GPreferencesUtils.isSupportHdRecord(mContext);
        LogUtils.d(TAG, "saveSupportHdState isSupportHD = " + isSupportHD) ;
        if (isSupportHD  == -1){
            boolean isSupportHDRecord =  mService.isSupportHdRecord();
            LogUtils.d(TAG, "saveSupportHdState isSupportHDRecord = " + isSupportHDRecord) ;
            GPreferencesUtils.setSupportHdRecord(mContext, isSupportHDRecord? 1: 0);
        }
    }

    /**
     * Only REC_TYPE binds anything; for LIVE_TYPE the type is recorded but mService stays null.
     * isServiceBound keeps bindService's result so unbinding runs only after a successful bind.
     */
    private void bindService(final int recordType) {
        LogUtils.d(TAG, "bindService") ;
        if (recordType == REC_TYPE){
            final Intent service = new Intent(mContext, DsRecToolBar.class);
            isServiceBound = mContext.bindService(service, mConnection, Context.BIND_AUTO_CREATE);

            LogUtils.d(TAG, "bindService run REC_TYPE bindservice end");
        }
    }

    /**
     * Blocks the calling thread for up to 5000 ms or until onServiceConnected notifies. On timeout
     * or interrupt it simply returns, so callers must still check mService for null.
     */
    private void waitForServiceInit(){
        if (mService == null){
            synchronized (mWaitLock){
                try {
                    LogUtils.d(TAG, "waitForServiceInit wati start");
                    mWaitLock.wait(5000);
                    LogUtils.d(TAG, "waitForServiceInit wati end");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A NO_ALIVE type is ignored. With nothing active it binds. With another type active it
     * rebinds only if not recording, otherwise the request is dropped. With the same type it can
     * only raise a hidden window to shown: for example, REC_TYPE bound hidden, then
     * bindRecordService(REC_TYPE, true) shows it.
     */
    @Override
    public void bindRecordService(int recordType, boolean isShowWindow){
        if (recordType == NO_ALIVE) return;
        if (mRecordType == NO_ALIVE){
            mRecordType = recordType;
            mIsShowWindow = isShowWindow;

            bindService(recordType);
        }else if (mRecordType != recordType){
            // isRecording is false while mService is null, so a connection still pending for the
            // other type gets replaced.
            if (!isRecording()){
                LogUtils.i(TAG, "bindRecordService when other window is showing") ;
                unBindRecordService();

                mRecordType = recordType;
                mIsShowWindow = isShowWindow;
                bindService(recordType);
            }
        }else {
            LogUtils.i(TAG, "bindRecordService this type service is started") ;
            // The window is shown at once if the service is already connected. Otherwise
            // mIsShowWindow is raised and onServiceConnected shows it.
            if (!mIsShowWindow && isShowWindow){
                LogUtils.d(TAG, "bindRecordService !mIsShowWindow && isShowWindow");
               // show windows
                if (mService != null){
                    if (mRecordType == REC_TYPE){
                        DsRecToolBar.show(mContext, DsRecToolBar.class, DsRecToolBar.REC_WINDOWS_ID);
                        // Sets the rec listener again along with showing the window.
                        mService.setRecListener(mRecListener);
                        mIsShowWindow = isShowWindow;
                        saveSupportHdState();
                    } else if (mRecordType == LIVE_TYPE){
                        saveSupportHdState();
                    }
                } else {
                    mIsShowWindow = isShowWindow;
                }
            }
        }
    }

    @Override
    public void unBindRecordService(){
        if (mRecordType == NO_ALIVE){
            LogUtils.i(TAG, "unBindRecordService mRecordType == NO_ALIVE");
        }else {
            if (isServiceBound){
                mContext.unbindService(mConnection);
                isServiceBound = false;
            }
            mService = null;

            if (mRecordType == REC_TYPE){
                DsRecToolBar.closeAll(mContext, DsRecToolBar.class);
                DsRecToolBar.distory(mContext, DsRecToolBar.class);

                mRecordType = NO_ALIVE;
            }else if (mRecordType == LIVE_TYPE){
                mRecordType = NO_ALIVE;
            }
        }
    }

    @Override
    public int getRecordType() {
        // Reports NO_ALIVE until the connection arrives, even when a type was already requested.
        if (mService == null) return NO_ALIVE;
        return mRecordType;
    }

    @Override
    public boolean isRecording() {
        // Falls back to false, 0 and -1f here and below while no service is connected.
        if (mService == null || mRecordType == NO_ALIVE) return false;
        return mService.isRecording();
    }

    @Override
    public long getRecordTime() {
        if (mService == null || mRecordType == NO_ALIVE) return 0;
        return mService.getRecTime();
    }

    @Override
    public float getVideoLostFrame() {
        if (mService == null || mRecordType == NO_ALIVE) return -1f;
        return mService.getVideoLostFrame();
    }

    /**
     * With no type, the listener is answered at once on the caller's thread. Otherwise it is
     * answered on the handler thread with 1 or 0, or NO_ALIVE after the wait times out. LIVE_TYPE
     * never sets mService, so for it the answer is NO_ALIVE after the full five seconds.
     */
    @Override
    public void isHDSupport(final LuyouRecordDataListener listener){
        if (mRecordType == NO_ALIVE){
            listener.onHDSupportRespone(NO_ALIVE);
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                waitForServiceInit();
                // A local copy, so a disconnect that clears mService between the null check and
                // the call cannot cause a NullPointerException.
                LuYouService service = mService;
                if (service == null) {
                    // service did not connect within the wait timeout
                    listener.onHDSupportRespone(NO_ALIVE);
                    return;
                }
                listener.onHDSupportRespone(service.isSupportHdRecord()? 1:0);
            }
        });
    }

    @Override
    public boolean getHideMode(){
        return isHideModeOpen;
    }

    @Override
    public void setHideMode(final boolean isHide) {
        LogUtils.d(TAG, "setHideMode");
        if (mService == null){
            LogUtils.d(TAG, "setHideMode null == mService");
            return;
        }

        if (mRecordType == LIVE_TYPE){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, isHide?1700:200);
            isHideModeOpen = isHide;
        }
    }

    @Override
    public void startRecord(int recordType){
        // This and the three methods below ignore requests whose type differs from the current
        // one, including when mRecordType is NO_ALIVE.
        if(recordType != mRecordType){
            LogUtils.d(TAG, "startRecord type not equal");
            return;
        }
        if (recordType == REC_TYPE){
            // The recording is written to the path DsRecToolBar.getVideoPath returns.
            DsRecToolBar.startRec(mContext, DsRecToolBar.class, DsRecToolBar.getVideoPath(mContext));
        }
    }

    @Override
    public void stopRecord(int recordType){
        if(recordType != mRecordType){
            LogUtils.d(TAG, "stopRecord type not equal");
            return;
        }

        if (recordType == REC_TYPE){
            DsRecToolBar.stop(mContext, DsRecToolBar.class);
        }
    }

    @Override
    public void hideStandOutWindows(int recordType){
        if(recordType != mRecordType){
            LogUtils.d(TAG, "hideStandOutWindows type not equal");
            return;
        }

        if (recordType == REC_TYPE){
            DsRecToolBar.hide(mContext, DsRecToolBar.class, DsRecToolBar.REC_WINDOWS_ID);
        }
    }

    @Override
    public void showStandOutWindows(int recordType){
        if(recordType != mRecordType){
            LogUtils.d(TAG, "hideStandOutWindows type not equal");
            return;
        }

        if (recordType == REC_TYPE){
            DsRecToolBar.show(mContext, DsRecToolBar.class, DsRecToolBar.REC_WINDOWS_ID);
        }
    }

    /**
     * Installed on the service in onServiceConnected and bindRecordService, and relays each
     * callback to every registered listener.
     */
    private class RecListener implements RecordListener{
        @Override
        public void onCustomMethod(int methodId) {
            LogUtils.d(TAG, "onCustomMethod methodId = " + methodId + " REC_TYPE = " + REC_TYPE);

            // Unlike unBindRecordService, this stops the DsRecToolBar service rather than closing
            // its windows, and it also resets the window and hide-mode flags.
            if (methodId == METHOD_REC_BACK || methodId == METHOD_REC_SHARE || methodId == METHOD_LIVE_QUIT){
                // When nothing is bound, this return also skips forwarding the event to listeners.
                if (!isServiceBound) return;

                mContext.unbindService(mConnection);
                isServiceBound = false;
                mService = null;

                if (mRecordType == REC_TYPE){
                    final Intent stopService = new Intent(mContext, DsRecToolBar.class);
                    mContext.stopService(stopService);

                    mRecordType = NO_ALIVE;
                }else if (mRecordType == LIVE_TYPE){
                    mRecordType = NO_ALIVE;
                }

                mIsShowWindow = false;
                isHideModeOpen = false;
            }
            if (recorderListeners != null){
                for (RecordListener listener: recorderListeners){
                    if (listener != null){
                        listener.onCustomMethod(methodId);
                    }
                }
            }
        }

        @Override
        public void onRecordStart() {
            LogUtils.d(TAG, "onRecordStart");

            if (recorderListeners != null){
                for (RecordListener listener: recorderListeners){
                    if (listener != null){
                        listener.onRecordStart();
                    }
                }
            }
        }

        @Override
        public void onRecordStop() {
            LogUtils.d(TAG, "onRecordStop");
            if (recorderListeners != null){
                for (RecordListener listener: recorderListeners){
                    if (listener != null){
                        listener.onRecordStop();
                    }
                }
            }
            // Hide mode ends whenever recording stops or fails.
            isHideModeOpen = false;


        }

        @Override
        public void onRecordPause() {
            LogUtils.d(TAG, "onRecordPause");
            if (recorderListeners != null){
                for (RecordListener listener: recorderListeners){
                    if (listener != null){
                        listener.onRecordPause();
                    }
                }
            }
        }

        @Override
        public void onRecordFail(int errCode, String msg) {
            LogUtils.d(TAG, "onRecordFail");
            if (recorderListeners != null){
                for (RecordListener listener: recorderListeners){
                    if (listener != null){
                        listener.onRecordFail(errCode, msg);
                    }
                }
            }
            isHideModeOpen = false;

        }
    }

    /**
     * Receives the binder for the binding made in bindService.
     */
    private class LuyouServiceConnection implements ServiceConnection{
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d(TAG, "onServiceConnected REC_TYPE = " + REC_TYPE);
            // Set here as well as from bindService's result.
            isServiceBound = true;
            if (mRecordType == REC_TYPE){
                // This cast works only because REC_TYPE bound DsRecToolBar, whose binder is a
                // RecToolBarBinder.
                mService = ((DsRecToolBar.RecToolBarBinder)service).getService();
                LogUtils.d(TAG, "onServiceConnected  REC_TYPE mService = " + mService) ;
                if (mIsShowWindow) {
                    DsRecToolBar.show(mContext, DsRecToolBar.class, DsRecToolBar.REC_WINDOWS_ID);
                }

                // Runs the extra checkLuyou step only on API levels up to KITKAT_WATCH.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                    LuYouService.checkLuyou(mContext, DsRecToolBar.class);
                }
                mService.setRecListener(mRecListener);

                saveSupportHdState();
            }else if (mRecordType == LIVE_TYPE){

            }

            // Wakes the waiter in waitForServiceInit. Tasks on the single handler thread run one
            // at a time, so at most one waits here per instance.
            synchronized (mWaitLock){
                mWaitLock.notify();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d(TAG, "onServiceDisconnected");
            // isServiceBound is left as it was, so a later unBindRecordService still calls
            // unbindService.
            mService = null;
            mRecordType = NO_ALIVE;
        }
    }
}
