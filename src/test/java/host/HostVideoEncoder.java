package host;

import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The device's video encoder, for an encoder fed through its input surface: the host draws the
 * screen into that surface as into any capture's virtual display (HostDisplays), and each frame
 * drawn comes out as one output buffer, its pixels run-length coded as libkuplay codes its 'R'
 * frames (stubs/native/engine.h). Codecs fed through buffers stay Robolectric's.
 */
@Implements(MediaCodec.class)
public class HostVideoEncoder extends ShadowMediaCodec {
    private ImageReader mReader;
    private ByteBuffer mOutput;
    private final Queue<Long> mFrames = new ConcurrentLinkedQueue<>();

    @Implementation
    protected Surface createInputSurface() {
        MediaFormat format = getInputFormat();
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        mReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // The reader's own queue hands the same buffer back without end, so each frame is counted
        // as it is drawn, with its time.
        mReader.setOnImageAvailableListener(reader -> mFrames.add(SystemClock.uptimeMillis() * 1000),
                new Handler(Looper.getMainLooper()));
        mOutput = ByteBuffer.allocateDirect(4 + width * height * 6).order(ByteOrder.LITTLE_ENDIAN);
        return mReader.getSurface();
    }

    /** The next frame drawn, coded into the one output buffer; INFO_TRY_AGAIN_LATER while none is. */
    @Implementation
    @Override
    protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        if (mReader == null) {
            return super.native_dequeueOutputBuffer(info, timeoutUs);
        }
        Long time = mFrames.poll();
        Image image = time == null ? null : mReader.acquireNextImage();
        if (image == null) {
            return MediaCodec.INFO_TRY_AGAIN_LATER;
        }
        try {
            code(image);
            info.set(0, mOutput.limit(), time, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        } finally {
            image.close();
        }
        return 0;
    }

    @Implementation
    @Override
    protected ByteBuffer getBuffer(boolean input, int index) {
        return mReader == null || input ? super.getBuffer(input, index) : mOutput;
    }

    @Implementation
    @Override
    protected void releaseOutputBuffer(int index, boolean render) {
        if (mReader == null) {
            super.releaseOutputBuffer(index, render);
        }
    }

    @Implementation
    protected void native_release() {
        if (mReader != null) {
            mReader.close();
        }
    }

    /** Codes the frame's rows of RGBA pixels as runs of equal pixels: a count (2 bytes) and a pixel (4 bytes). */
    private void code(Image image) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer pixels = plane.getBuffer().order(ByteOrder.LITTLE_ENDIAN);
        int width = image.getWidth();
        int height = image.getHeight();
        mOutput.clear();
        mOutput.putShort((short) width).putShort((short) height);
        int run = 0;
        int runPixel = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels.getInt(y * plane.getRowStride() + x * 4);
                if (run > 0 && (pixel != runPixel || run == 65535)) {
                    mOutput.putShort((short) run).putInt(runPixel);
                    run = 0;
                }
                runPixel = pixel;
                run++;
            }
        }
        mOutput.putShort((short) run).putInt(runPixel);
        mOutput.flip();
    }
}
