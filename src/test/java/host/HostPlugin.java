package host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Before the app is created: the launcher's device keeps its storage in target/sdcard from one
 * start to the next, as a phone does; each test starts on Robolectric's fresh one.
 */
public class HostPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        if (System.getProperty("program") != null) {
            File sdcard = new File("target/sdcard").getAbsoluteFile();
            sdcard.mkdirs();
            ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        }
    }
}
