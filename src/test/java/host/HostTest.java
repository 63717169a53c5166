package host;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * One Robolectric configuration for the launcher and every test, so that all of them share one
 * sandbox: a JNI library loads once per class loader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostContextImpl.class, HostFileObserver.class, HostDisplays.HostVirtualDisplay.class,
        HostDisplays.HostImageReader.class, HostMediaRetriever.class, HostMicrophone.class,
        HostVideoEncoder.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class HostTest {
}
