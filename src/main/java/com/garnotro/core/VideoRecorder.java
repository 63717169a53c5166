/*
 * Captures the screen through a MediaProjection into a VirtualDisplay backed by an RGBA
 * ImageReader. A looper thread started in the constructor receives each frame and forwards it to
 * RecordNative. Frames are thinned to roughly the target rate and stamped with recorded time,
 * meaning milliseconds since the first frame minus paused time. pause and resume add up paused
 * time, and stop releases the display and reader on the same looper thread so the release is
 * queued after any pending frame callbacks. mHandler is set asynchronously by that thread, so
 * start and stop depend on it having run.
 */
package com.garnotro.core;

import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.ByteBuffer;

/********************************************************
   functions:việc thực hiện nhiệm vụ thu hình
   
_______________________________________________________*/
public class VideoRecorder {

    private final static String TAG = "luyou";

    /**
     * Static, so it is shared by all instances, and each start replaces it.
     */
    private static MediaProjection mediaProjection;

    private Handler mHandler = null;
    private ImageReader mImageReader;

    private static final int VIRTUAL_DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;

    private VirtualDisplay mVirtualDisplay;
    private boolean isHideMode = false;
    private long startTime;
    private boolean isRecord = false;
    private boolean isPause = false;

    private RecordNative recordNative;

    public VideoRecorder(RecordNative recordNative){
        this.recordNative = recordNative;
        Log.d(TAG, "new VideoRecorder");

        // mHandler is assigned on the new thread after Looper.prepare, so it stays null until that
        // thread has run.
        new Thread(){
            @Override
            public void run() {
                Looper.prepare();
                Log.d(TAG, "handler loop");
                //Sử dụng mHandler để xử lý các sự kiện về sau
                mHandler = new Handler();
                // Both the frame callbacks and the release posted by stop run on this loop, in the
                // order they were queued.
                Looper.loop();
            }
        }.start();
    }

    public void setExVideo(int id, boolean enable){
        recordNative.setExVideo(id, enable);
    }

    public void inputExVideoData(int index, long data, int size, int srcWidth, int srcHeight, int originX, int originY, int dstWidth, int dstHeight){
        recordNative.inputExVideoData(index, data, size, srcWidth, srcHeight, originX, originY, dstWidth, dstHeight);
    }

    private int width;
    private int height;
    public int framerate;
    
    /**
     * Row length in pixels, padding included, measured from the first frame; 0 means not yet
     * measured.
     */
    private int widthStride;
    private ByteBuffer tempByteBuffer;

    public boolean isRecord() {
        return isRecord;
    }

    public void setHideMode(boolean bHideMode) {
        Log.d(TAG, "setHideMode:" + bHideMode);
        this.isHideMode = bHideMode;
    }

    public long getStartTime() {
        return startTime;
    }

    public long GetRecordTime() {
        // This is the earliest recorded time at which the next frame is accepted: the timestamp of
        // the last accepted frame plus frameIntervalTime, in milliseconds.
        return nextFrameCaptureTime;
    }

    public boolean start(int framerate, int width, int height, MediaProjection mediaProjection) {
        Log.i(TAG, "VideoRecorder start.");
        // A second start returns true without applying the new size, rate or projection.
        if (isRecord) {
            Log.i(TAG, "is recording, return");
            return isRecord;
        }

        this.width = width;
        this.height = height;
        this.framerate = framerate;

        VideoRecorder.mediaProjection = mediaProjection;

        nextFrameCaptureTime = 0;
        startTime = 0;
        frameCount = 1;
        isRecord = true;
        isPause = false;
        pauseTime = pauseSumTime = 0;
        
        // At 30 fps, 1000/30 = 33, and 33 − 15 = 18 ms minimum spacing; at 60 fps it is 16 − 15 =
        // 1 ms.
        frameIntervalTime = 1000 / this.framerate - 15;

        widthStride = 0;
        // The display is created at once, so frames can start arriving before start returns.
        createVirtualDisplay();

        return isRecord;
    }

    public void stop() {
        Log.i(TAG, "VideoRecorder stop.");
        isRecord = false;
        isPause = false;
        // Release runs on the handler thread, in order with frame callbacks. The caller blocks up
        // to 5 s for it, unless it is already done.
        final Object lock = new Object();
        // A one-element array works as a mutable flag the Runnable can set. Checking it under the
        // lock before waiting catches a notify that already fired.
        final boolean[] released = {false};
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "handler post stop");
                if (mediaProjection != null) {
                    if (mVirtualDisplay != null) {
                        mVirtualDisplay.release();
                    }
                    if (mImageReader != null) {
                        // The listener is removed before close so that no callback reaches a
                        // closed reader.
                        mImageReader.setOnImageAvailableListener(null, null);
                        mImageReader.close();
                    }
                }
                synchronized(lock) {
                    released[0] = true;
                    lock.notify();
                }
            }
        });
        try {
            synchronized(lock) {
                if (!released[0]) {
                    // The wait ends early on notify; if the release has not finished after 5000
                    // ms, stop returns anyway.
                    lock.wait(5000);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private long pauseTime;
    public void pause(){
        Log.i(TAG, "VideoRecorder pause.");
        isPause = true;
        if(pauseTime == 0){
            // Repeated pauses keep the first timestamp, so paused time is counted from the first
            // pause.
            pauseTime = System.currentTimeMillis();
        }
    }

    private long pauseSumTime;
    public void resume(){
        Log.i(TAG, "VideoRecorder resume.");
        if(pauseTime != 0){
            // Paused at 10000 ms and resumed at 13500 ms adds 3500 ms, which later timestamps
            // subtract so the recording shows no gap.
            pauseSumTime += System.currentTimeMillis() - pauseTime;
            pauseTime = 0;
        }
        isPause = false;
    }

     private long nextFrameCaptureTime;
     private long frameCount;
     private long frameIntervalTime;

    private void createVirtualDisplay() {
        // RGBA_8888 uses 4 bytes per pixel, and the reader holds at most 2 images at once.
        mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // Display events and frame callbacks are both delivered on mHandler's thread.
        mVirtualDisplay = mediaProjection.createVirtualDisplay("dashenCap", width, height, 1, VIRTUAL_DISPLAY_FLAGS, mImageReader.getSurface(), null, mHandler);
        mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), mHandler);
    }

    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {

            Image image = null;
            try {
                // acquireLatestImage drops any older queued frame, so only the newest is handled.
                image = mImageReader.acquireLatestImage();
                if (image != null) {
                    // The clock starts at the first frame, not in start(). setCallBack must have
                    // run before then, because startTimeCallBack is called without a null check.
                    if (startTime == 0) {
                        startTime = System.currentTimeMillis();
                        startTimeCallBack.setStartTime(startTime);
                    }

                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();

                    if (widthStride == 0) {
                        // Row stride in bytes divided by pixel stride gives pixels per row; for
                        // example, 4352 bytes / 4 = 1088 for a 1080-wide screen. It is sent to
                        // native code once per start.
                        widthStride = planes[0].getRowStride() / planes[0].getPixelStride();
                        Log.d(TAG, "widthStride" + widthStride + "width:" + width + "heigth:" + height);
                        recordNative.setVideoWidthStride(widthStride);
                    }

                    if (!isPause) {//Trong trường hợp không tạm dừng và dấu thời gian hợp lệ, ghi lại video 
                        long recordTimeStamp = System.currentTimeMillis() - startTime - pauseSumTime;
                        // With an 18 ms interval, a frame at 100 ms is taken and sets the next
                        // time to 118 ms; a frame at 110 ms is skipped and one at 120 ms is taken.
                        if (nextFrameCaptureTime == 0 || recordTimeStamp > nextFrameCaptureTime) {
                            nextFrameCaptureTime = frameIntervalTime + recordTimeStamp;
                            // The whole plane is passed, row padding included, which is why native
                            // code needs widthStride.
                            recordNative.inputVideoData(buffer, buffer.limit(), recordTimeStamp);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (image != null) {
                    // Closing in finally frees the reader's slot even after an exception, since
                    // acquiring fails once both slots are held.
                    image.close();
                }
            }
        }
    }

    public interface StartTimeCallBack {
        void setStartTime(long time);
    }

    private StartTimeCallBack startTimeCallBack;

    void setCallBack(StartTimeCallBack startTimeCallBack) {
        this.startTimeCallBack = startTimeCallBack;
    }

}
