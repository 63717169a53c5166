/*
 * Its answers for audio, video and secure video are fixed, and display flags pass through
 * unchanged. The system service's answers depend on the projection's type.
 */
package device;

import android.app.ActivityOptions;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.RemoteException;

/**
 * Stand-in for the screen-capture device: the system's MediaProjection service behind the consent
 * dialog. The host hands one back as the consent answer; MediaProjectionManager turns it into the
 * app's MediaProjection, and Robolectric's DisplayManager creates the virtual displays.
 */
public class ScreenCaptureDevice extends IMediaProjection.Stub {

    private IMediaProjectionCallback mCallback;
    private boolean mStopped;
    private int mTaskId = -1;
    private ActivityOptions.LaunchCookie mLaunchCookie;

    @Override
    public void start(IMediaProjectionCallback callback) {
        mCallback = callback;
    }

    @Override
    public void stop() throws RemoteException {
        mStopped = true;
        if (mCallback != null) {
            mCallback.onStop();
        }
    }

    @Override
    public boolean canProjectAudio() {
        return false;
    }

    @Override
    public boolean canProjectVideo() {
        return true;
    }

    @Override
    public boolean canProjectSecureVideo() {
        return false;
    }

    @Override
    public int applyVirtualDisplayFlags(int flags) {
        return flags;
    }

    @Override
    public void registerCallback(IMediaProjectionCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unregisterCallback(IMediaProjectionCallback callback) {
        if (mCallback == callback) {
            mCallback = null;
        }
    }

    @Override
    public ActivityOptions.LaunchCookie getLaunchCookie() {
        return mLaunchCookie;
    }

    @Override
    public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {
        mLaunchCookie = cookie;
    }

    @Override
    public int getTaskId() {
        return mTaskId;
    }

    @Override
    public void setTaskId(int taskId) {
        mTaskId = taskId;
    }

    @Override
    public boolean isValid() {
        return !mStopped;
    }

    @Override
    public void notifyVirtualDisplayCreated(int displayId) {
    }
}
