/*
 * Routes the app's service start, stop, bind and unbind calls to the shared Host object, whose
 * answers are the results the app sees.
 */
package host;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Hands the app's service calls to {@link Host}, which does what the system would: Robolectric only
 * records them.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        // super runs first so Robolectric still records the intent for its own checks; only Host's
        // answer is returned.
        super.startService(service);
        return Host.get().startService(service);
    }

    @Implementation
    @Override
    protected boolean stopService(Intent name) {
        super.stopService(name);
        return Host.get().stopService(name);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        // Robolectric's own binding is skipped, so the connection is handled only through Host.
        return Host.get().bindService(intent, connection, flags);
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        Host.get().unbindService(connection);
    }
}
