/*
 * Implements RecordApi on top of a bound DsV2RecToolBar service. mRecordType tracks the requested
 * session type, with NO_ALIVE meaning none. bindRecordService starts the binding, and
 * KuPlayServiceConnection stores the service when it connects, shows the floating window if
 * requested and installs RecListener. RecListener relays service events to every registered
 * RecordListener, and on back, share or quit method ids it also tears the binding down. Status
 * queries delegate to the service once it is connected and return fixed defaults otherwise. Calls
 * that take a record type are ignored unless that type matches the current one.
 */
package com.dordero.core.kuplay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.ds.luyoutools.LuYouV2Service;
import com.ds.luyoutools.RecordListener;
import com.ds.luyoutools.utils.LogUtils;
import com.dordero.core.RecordApi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LuyouV2RecordApi implements RecordApi {

    private static final String TAG = "KuPlayRecordApi";
    private LuYouV2Service mService;
    private Context mContext;
    private Handler mHandler;
    /**
     * Set when binding is requested, before the connection arrives, so it can be REC_TYPE while
     * mService is still null.
     */
    private int mRecordType = NO_ALIVE;
    private boolean mIsShowWindow = true;
    /**
     * Static and started once in the static block, so every instance's mHandler posts to the same
     * looper.
     */
    private static HandlerThread mHandlerThread = new HandlerThread("LuyouV2RecordApi");
    private RecordListener mRecListener = new RecListener();
    private boolean isServiceBound = false;
    /**
     * Copy-on-write, so RecListener can iterate while other threads register or unregister without
     * a ConcurrentModificationException.
     */
    private List<RecordListener> recorderListeners = new CopyOnWriteArrayList<>();
    private KuPlayServiceConnection mConnection = new KuPlayServiceConnection();
    /**
     * waitForServiceInit waits on this lock, and onServiceConnected notifies it.
     */
    private Object mWaitLock = new Object();
    private boolean isHideModeOpen = false;
    public final static int METHOD_REC_BACK = 1;
    public final static int METHOD_REC_SHARE = 2;
    public final static int METHOD_LIVE_QUIT = 3;
    private static final int NO_ALIVE = -1;

    private static final int REC_TYPE = 0;
    private static final int LIVE_TYPE = 1;

    static {
        mHandlerThread.start();
    }

    public LuyouV2RecordApi(Context context) {
        LogUtils.d(TAG, "LuyouV2RecordApi");
        // Keeps the application context, so the binding is not tied to the caller's own component
        // lifetime.
        this.mContext = context.getApplicationContext();
        mHandler = new Handler(mHandlerThread.getLooper());
    }


    @Override
    public synchronized void registerListener(RecordListener listener) {
        // A listener that is already registered is not added a second time.
        if (recorderListeners != null && !recorderListeners.contains(listener)) {
            recorderListeners.add(listener);
        }

    }

    @Override
    public synchronized void unRegisterListener(RecordListener listener) {
        if (recorderListeners != null && recorderListeners.contains(listener)) {
            recorderListeners.remove(listener);
        }
    }

    /**
     * Only REC_TYPE actually binds; isServiceBound records whether bindService accepted the
     * request, and onServiceConnected sets it again.
     */
    private void bindService(int recordType) {
        LogUtils.d(TAG, "bindService");
        if (recordType == REC_TYPE) {
            Intent intent = new Intent(mContext, DsV2RecToolBar.class);
            isServiceBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * If the service is not yet connected, blocks for at most 5 seconds; it returns on notify,
     * timeout or interrupt without checking mService again.
     */
    private void waitForServiceInit() {
        if (mService == null) {
            synchronized (mWaitLock) {
                try {
                    mWaitLock.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param recordType 0 为录制，1 为直播
     * @param shouldShowWindow 是否展示悬浮窗，为 false 时后续可以调用 showStandOutWindows 来展示悬浮窗
     */
    @Override
    public void bindRecordService(int recordType, boolean shouldShowWindow) {
        // NO_ALIVE is not a bindable type, so it is ignored.
        if (recordType == NO_ALIVE) {
            return;
        }
        // Three cases follow: nothing bound yet, so bind now; a different type, so rebind unless a
        // recording is running; or the same type, where the only possible effect is showing a
        // window that was held back.
        if (mRecordType == NO_ALIVE) {
            mRecordType = recordType;
            mIsShowWindow = shouldShowWindow;
            bindService(recordType);
        } else if (mRecordType != recordType){
            // While recording, a request for another type is dropped, so the running session keeps
            // its service.
            if (isRecording()) {
            } else {
                LogUtils.i(TAG, "bindRecordService when other window is showing");
                unBindRecordService();
                mRecordType = recordType;
                mIsShowWindow = shouldShowWindow;
                bindService(recordType);
            }
        } else  { //The same type
            LogUtils.i(TAG, "bindRecordService this type service is started");
            // Acts only on the false-to-true change; for example, binding with false and later
            // calling again with true shows the window.
            if (!mIsShowWindow && shouldShowWindow) {
                LogUtils.d(TAG, "bindRecordService !mIsShowWindow && isShowWindow");
                if (mService != null) {
                    if (mRecordType == REC_TYPE) {
                        DsV2RecToolBar.show(mContext, DsV2RecToolBar.class, DsV2RecToolBar.REC_WINDOWS_ID);
                        mService.setRecListener(mRecListener);
                        mIsShowWindow = shouldShowWindow;
                    } else if (mRecordType == LIVE_TYPE) {
                    }
                } else {
                    // onServiceConnected shows the window once the service is there.
                    mIsShowWindow = shouldShowWindow;
                }

            }
        }
    }

    @Override
    public void unBindRecordService() {
        if (mRecordType == NO_ALIVE) {
            LogUtils.i(TAG, "unBindRecordService mRecordType == NO_ALIVE");
            return;
        }
        //unbind service
        if (isServiceBound) {
            // Unbinds only if a binding is held, but drops the service reference in every case.
            mContext.unbindService(mConnection);
            isServiceBound = false;
        }
        mService = null;
        if (mRecordType == REC_TYPE) {
            // Closes and destroys the toolbar service's windows, then resets the type so the next
            // bindRecordService binds anew.
            DsV2RecToolBar.closeAll(mContext, DsV2RecToolBar.class);
            DsV2RecToolBar.distory(mContext, DsV2RecToolBar.class);
            mRecordType = NO_ALIVE;
        } else if (mRecordType == LIVE_TYPE) {
            mRecordType = NO_ALIVE;
        }

    }

    /** Get the type of the created service. */
    @Override
    public int getRecordType() {
        // Reports NO_ALIVE until the connection arrives, even after a bind was requested.
        if (mService == null) {
            return NO_ALIVE;
        }
        return mRecordType;
    }

    /** Whether the bound service is recording. */
    @Override
    public boolean isRecording() {
        // Without a connected service these queries fall back to false, 0 and -1.0F.
        if (mService != null && mRecordType != NO_ALIVE) {
            return mService.isRecording();
        }
        return false;
    }


    @Override
    public long getRecordTime() {
        if (mService != null && mRecordType != NO_ALIVE) {
            return mService.getRecTime();
        }
        return 0;
    }

    @Override
    public float getVideoLostFrame() {
        if (mService != null && mRecordType != NO_ALIVE) {
            return mService.getVideoLostFrame();
        }
        return -1.0F;
    }

    @Override
    public boolean getHideMode() {
        return isHideModeOpen;
    }

    @Override
    public void setHideMode(boolean shouldHide) {
        LogUtils.d(TAG, "setHideMode");
        if (mService == null) {
            LogUtils.e(TAG, "setHideMode null == mService");
            return;
        }
        // Only a live session records the hide-mode flag; with a recording session the call
        // changes nothing.
        if (mRecordType == LIVE_TYPE) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, shouldHide ? 1700 : 200);
            isHideModeOpen = shouldHide;
        }

    }

    @Override
    public void isHDSupport(LuyouRecordDataListener listener) {
        // Answers synchronously with 1 on every call.
        listener.onHDSupportRespone(1);
    }



    @Override
    public void startRecord(int recordType) {
        // A type mismatch is ignored; for example, startRecord(0) while mRecordType is -1 only
        // logs.
        if (recordType != mRecordType) {
            LogUtils.d(TAG, "startRecord type not equal");
            return;
        }
        if (recordType == REC_TYPE) {
            // Starting and stopping go through DsV2RecToolBar's static helpers, not through
            // mService.
            DsV2RecToolBar.startRec(mContext, DsV2RecToolBar.class, DsV2RecToolBar.getVideoPath(mContext));
        } else if (recordType == LIVE_TYPE) {
        }
    }

    @Override
    public void stopRecord(int recordType) {
        if (recordType != mRecordType) {
            LogUtils.d(TAG, "stopRecord type not equal");
            return;
        }
        if (recordType == REC_TYPE) {
            DsV2RecToolBar.stop(mContext, DsV2RecToolBar.class);
        } else if (recordType == LIVE_TYPE) {
        }
    }

    @Override
    public void hideStandOutWindows(int recordType) {
        if (recordType != mRecordType) {
            LogUtils.d(TAG, "hideStandOutWindows type not equal");
            return;
        }
        if (recordType == REC_TYPE) {
            DsV2RecToolBar.hide(mContext, DsV2RecToolBar.class, DsV2RecToolBar.REC_WINDOWS_ID);
        } else if (recordType == LIVE_TYPE) {

        }
    }

    @Override
    public void showStandOutWindows(int recordType) {
        if (recordType != mRecordType) {
            LogUtils.d(TAG, "hideStandOutWindows type not equal");
            return;
        }
        if (recordType == REC_TYPE) {
            DsV2RecToolBar.show(mContext, DsV2RecToolBar.class, DsV2RecToolBar.REC_WINDOWS_ID);
        } else if (recordType == LIVE_TYPE) {
        }
    }

    /**
     * Installed on the bound service, it forwards every event to all registered listeners.
     */
    private class RecListener implements RecordListener {

        @Override
        public void onCustomMethod(int methodId) {
            LogUtils.d(TAG, "onCustomMethod methodId = " + methodId + " REC_TYPE = " + REC_TYPE);
            // Back, share and quit end the session. If nothing is bound, the method returns before
            // the listeners hear about these ids; otherwise it unbinds, stops the service, resets
            // all state and then forwards the id.
            if (methodId == METHOD_REC_BACK || methodId == METHOD_REC_SHARE || methodId == METHOD_LIVE_QUIT) {
                if (!isServiceBound) {
                    return;
                }
                mContext.unbindService(mConnection);
                isServiceBound = false;
                mService = null;

                if (mRecordType == REC_TYPE) {
                    Intent stopIntent = new Intent(mContext, DsV2RecToolBar.class);
                    mContext.stopService(stopIntent);
                    mRecordType = NO_ALIVE;
                } else if (mRecordType == LIVE_TYPE) {
                    mRecordType = NO_ALIVE;
                }
                mIsShowWindow = false;
                isHideModeOpen = false;

            }
            if (recorderListeners != null) {
                for (RecordListener recordListener : recorderListeners) {
                    if (recordListener != null) {
                        recordListener.onCustomMethod(methodId);
                    }
                }
            }
        }

        @Override
        public void onRecordStart() {
            LogUtils.d(TAG, "onRecordStart");
            if (recorderListeners != null) {
                for (RecordListener recordListener : recorderListeners) {
                    if (recordListener != null) {
                        recordListener.onRecordStart();
                    }
                }
            }
        }

        @Override
        public void onRecordStop() {
            LogUtils.d(TAG, "onRecordStop");
            if (recorderListeners != null) {
                for (RecordListener recordListener : recorderListeners) {
                    if (recordListener != null) {
                        recordListener.onRecordStop();
                    }
                }
            }
            // Stopping and failing both reset the hide-mode flag after the listeners are notified.
            isHideModeOpen = false;
        }

        @Override
        public void onRecordFail(int errCode, String msg) {
            LogUtils.d(TAG, "onRecordFail");
            if (recorderListeners != null) {
                for (RecordListener recordListener : recorderListeners) {
                    if (recordListener != null) {
                        recordListener.onRecordFail(errCode, msg);
                    }
                }
            }
            isHideModeOpen = false;
        }

        @Override
        public void onRecordPause() {
            LogUtils.d(TAG, "onRecordPause");
            if (recorderListeners != null) {
                for (RecordListener recordListener : recorderListeners) {
                    if (recordListener != null) {
                        recordListener.onRecordPause();
                    }
                }
            }
        }

    }

    private class KuPlayServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtils.d(TAG, "onServiceConnected REC_TYPE = " + REC_TYPE);
            isServiceBound = true;
            if (mRecordType == REC_TYPE) {
                // The binder must be DsV2RecToolBar's own binder type, or this cast throws.
                mService = ((DsV2RecToolBar.KuPlayRecToolBarBinder) iBinder).getService();
                LogUtils.d(TAG, "onServiceConnected  REC_TYPE mService = " + mService);
                // Honors shouldShowWindow from the bind request, including a later same-type
                // request made before the connection arrived.
                if (mIsShowWindow) {
                    DsV2RecToolBar.show(mContext, DsV2RecToolBar.class, DsV2RecToolBar.REC_WINDOWS_ID);
                }
                mService.setRecListener(mRecListener);
            } else if (mRecordType == LIVE_TYPE) {
            }

            // Wakes a thread that may be blocked in waitForServiceInit.
            synchronized (mWaitLock) {
                mWaitLock.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtils.d(TAG, "onServiceDisconnected");
            // Clears the service and the type, so queries return their defaults and the next
            // bindRecordService starts a fresh binding.
            mService = null;
            mRecordType = NO_ALIVE;
        }
    }
}
