/*
 * Records the screen as H.264 on its own thread. A MediaProjection set through the static
 * initParam is mirrored into a virtual display, which draws into the input surface of a MediaCodec
 * encoder. Each encoded output buffer is handed to the registered Callback. startRecording
 * launches the thread once. The drain loop runs until stopRecording sets the quit flag or the
 * callback returns nonzero. The recording thread then releases the display, the encoder and the
 * surface itself.
 */
package com.dordero.core;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoRecorderThread extends Thread {
    private static final String TAG = "luyou";

    private static final String MIME_TYPE = "video/avc"; // H.264
    /**
     * Each dequeueOutputBuffer call waits up to 10000 µs (10 ms) before reporting
     * INFO_TRY_AGAIN_LATER.
     */
    private static final int TIMEOUT_US = 10000;
    private String mDefinition;

    private int mWidth;
    private int mHeight;
    private int mBitRate;
    private int mFrameRate;
    private int mRotate;
    /**
     * Seconds between key frames for KEY_I_FRAME_INTERVAL; at 30 fps that is roughly one key frame
     * every 60 frames.
     */
    private static final int IFRAME_INTERVAL = 2;

    private MediaCodec mEncoder;
    private Surface mSurface;
    private byte[] header = new byte[5];
    /**
     * Static, so it is shared by every instance and must be set through initParam before the
     * thread runs; if it is still null, recordMethod1 stops immediately.
     */
    public static MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private int mDensity;

	private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
	/**
	 * Written by stopRecording from any thread and read by the drain loop on the recording thread,
	 * so it is atomic.
	 */
	private AtomicBoolean mQuit = new AtomicBoolean(false);

	/**
	 * A nonzero return from onCallback stops the recording after the current buffer.
	 */
	public interface Callback {
		int onCallback(ByteBuffer buffer, int offset, int size);
	}

	private boolean 	isRecordingStart = false;
	private Callback 	mCallback = null;

    private final static byte RECORD_MTHOD_MEDIARECORDER = 2;

    private static final String  mp4Path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/video.mp4";

    public VideoRecorderThread(int width, int height, int bitrate, int framerate, int rotate, String definition) {
        mWidth = width;
        mHeight = height;
        mBitRate = bitrate;
        mFrameRate = framerate;
        mRotate = rotate;
		mDefinition = definition;

        Log.i(TAG, "xxx w:" + mWidth + ",h:" + mHeight + ",bitrate:" + mBitRate + ",f:" + mFrameRate + "rotate:" + mRotate+ "definition" +  definition);
    }

    public static void initParam(MediaProjection mediaProjection) {
        mMediaProjection = mediaProjection;
    }


    /**
     * With COLOR_FormatSurface, frames come from the surface made by createInputSurface, which
     * must be called after configure and before start. The repeat interval is in microseconds: 30
     * fps gives 1000000 / 30 = 33333. A frame rate of zero would throw ArithmeticException here.
     */
    private void prepareEncoder() throws IOException {

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        format.setInteger(MediaFormat.KEY_CAPTURE_RATE, mFrameRate);
        format.setInteger(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, 1000000 / mFrameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        Log.i(TAG, "created video format: " + format);
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mSurface = mEncoder.createInputSurface();
        Log.i(TAG, "created input surface: " + mSurface);
        mEncoder.start();
    }


    private void recordMethod1() {
        if (mMediaProjection == null) {
            Log.e(TAG, "mMediaProjection is null");
            stopRecording();
            return;
        }

        try {
            prepareEncoder();
        } catch (IOException e) {
            e.printStackTrace();
            stopRecording();
            return;
        }

        // The virtual display renders the projected screen straight into the encoder's input
        // surface at the encoder's width and height.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("luyou-display", mWidth, mHeight, 1 /*dpi*/,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                mSurface, null, null);
        Log.i(TAG, "created virtual display: " + mVirtualDisplay);
        if (mVirtualDisplay == null) {
            Log.e(TAG, "createVirtualDisplay failed!");
            stopRecording();
            release();
            return;
        }

		// Loops until mQuit is set, polling for encoded output with the 10 ms timeout and sleeping
		// another 10 ms when nothing is ready.
		while (!mQuit.get()) {
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);

            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Log.i(TAG, "ignore INFO_OUTPUT_FORMAT_CHANGED");
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            } else if (index >= 0) {
                ByteBuffer buffer = mEncoder.getOutputBuffer(index);
                if (buffer != null) {
					// Narrows the buffer to the valid bytes reported in mBufferInfo; the callback
					// also gets offset and size explicitly.
					buffer.position(mBufferInfo.offset);
					buffer.limit(mBufferInfo.offset + mBufferInfo.size);

					if (mCallback != null) {
						int ret = mCallback.onCallback(buffer, mBufferInfo.offset, mBufferInfo.size);
						if (ret != 0) {
							Log.e(TAG, "callback error!");
							// This only raises the quit flag, so the loop still releases this
							// buffer and exits on its next check.
							stopRecording();
						}
					}
                }
                // Every dequeued index goes back to the codec, even when the buffer was null or
                // had no callback; false means it is not rendered anywhere.
                mEncoder.releaseOutputBuffer(index, false);
            }
        }

		// Cleanup runs here on the recording thread, after the loop, so the encoder is never
		// released while it is being drained.
		stopRecording();
		release();
    }

    @Override
    public void run() {
        recordMethod1();
    }

    /**
     * Returns 1 if recording already started on this thread, even if stopped since, 0 otherwise.
     */
    public int startRecording() {
        // A Thread can be started only once, so any state other than NEW counts as already
        // started, even after the recording has finished.
        if (isRecordingStart || getState() != State.NEW) {
            Log.e(TAG, "video already recording.");
            return 1;
        }

		Log.i(TAG, "startRecording video");

		isRecordingStart = true;
		mQuit.set(false);
		start();

        return 0;
    }

	/**
	 * Only signals the loop; it returns at once, and the resources are freed later by the
	 * recording thread.
	 */
	int stopRecording() {
		isRecordingStart = false;
		mQuit.set(true);
        return 0;
    }

	/**
	 * The display is released first so that nothing is rendered into the encoder's surface while
	 * the codec stops; each field is nulled, so a second call does nothing.
	 */
	private void release() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

	void setCallback(Callback callback) {
		mCallback = callback;
	}
}
