/*
 * Keeps a static list of every VirtualDisplay built under the shadow and, on each call to frame,
 * draws Host's screen into their surfaces, scaled to fit. HostVirtualDisplay adds each display as
 * the real constructor finishes, and frame drops a display once its token is gone or drawing into
 * it throws. The list and the last frame time are shared by all displays. HostImageReader makes
 * acquireLatestImage return the next queued image.
 */
package host;

import android.graphics.Canvas;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.view.Display;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen-capture device's display side: the screen, as the host draws it, goes into every
 * virtual display that has a surface, at the recorders' rate; and an ImageReader hands over its
 * newest frame (Robolectric's native queue gives the same buffer back without end).
 */
public final class HostDisplays {
    /**
     * Integer division: 83 ms between frames, about twelve a second.
     */
    private static final long FRAME_MILLIS = 1000 / 12;
    private static final List<VirtualDisplay> sDisplays = new ArrayList<>();
    /**
     * Starts at 0, so the first call with any now of 83 or more draws at once.
     */
    private static long sLastFrame;

    private HostDisplays() {
    }

    /** Posts the screen into each live virtual display, when a frame is due. */
    static void frame(long now) {
        // Example: last frame at 1000 and now 1050 gives 50 < 83, so nothing is drawn; at 1083 it
        // draws and moves the clock on.
        if (now - sLastFrame < FRAME_MILLIS) {
            return;
        }
        sLastFrame = now;
        // Iterates over a copy because displays are removed from the list inside the loop.
        for (VirtualDisplay display : new ArrayList<>(sDisplays)) {
            Surface surface = display.getSurface();
            // A null token marks a released display, which is dropped for good; one whose surface
            // is missing or invalid stays listed and is tried again next frame.
            if (display.getToken() == null || surface == null || !surface.isValid()) {
                if (display.getToken() == null) {
                    sDisplays.remove(display);
                }
                continue;
            }
            try {
                Canvas canvas = surface.lockHardwareCanvas();
                // The smaller ratio keeps the whole screen inside the canvas with its aspect kept:
                // a 1080x1920 screen on a 540x1280 canvas scales by 0.5, leaving the bottom 320
                // rows undrawn.
                float scale = Math.min(canvas.getWidth() / (float) Host.screenWidth(), canvas.getHeight() / (float) Host.screenHeight());
                canvas.scale(scale, scale);
                Host.drawScreen(canvas);
                surface.unlockCanvasAndPost(canvas);
            } catch (RuntimeException e) {
                // A surface that fails to lock, draw or post drops its display, so the loop goes
                // on to the others.
                sDisplays.remove(display);
            }
        }
    }

    @Implements(VirtualDisplay.class)
    public static class HostVirtualDisplay {
        @RealObject
        private VirtualDisplay mDisplay;

        @Implementation
        protected void __constructor__(DisplayManagerGlobal global, Display display, IVirtualDisplayCallback token,
                Surface surface) {
            Shadow.invokeConstructor(VirtualDisplay.class, mDisplay,
                    ClassParameter.from(DisplayManagerGlobal.class, global), ClassParameter.from(Display.class, display),
                    ClassParameter.from(IVirtualDisplayCallback.class, token), ClassParameter.from(Surface.class, surface));
            // Listed only after the real constructor has run, so frame never sees a half-built
            // display.
            sDisplays.add(mDisplay);
        }
    }

    @Implements(value = ImageReader.class, minSdk = 28, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class HostImageReader extends ShadowNativeImageReader {
        @RealObject
        private ImageReader mReader;

        @Implementation
        protected Image acquireLatestImage() {
            return mReader.acquireNextImage();
        }
    }
}
