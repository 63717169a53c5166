/*
 * Bridges the recording classes to a native library. It declares the native methods for starting,
 * stopping and feeding the encoder and for reading send statistics. It also holds private methods
 * that each pass one event on to the RecordManager given at construction. RecordManager creates
 * the one instance and hands it to both recorders.
 */
package com.garnotro.core;

import java.nio.ByteBuffer;

public class RecordNative {
	static {
		// Loads the library when the class is first used, before any native method can run.
		System.loadLibrary("kuplay");
	}
	
	private RecordManager recordManager;

	public RecordNative(RecordManager recordManager) {
		this.recordManager = recordManager;
		// Called last in the constructor, after recordManager is assigned, so the forwarding
		// methods below already have a manager to reach.
		setJavaObject();
	}

	private native int setJavaObject();

	public native int setVideoWidthStride(int videoWidthStride);

	public native int start(int type, int screenMode, int width, int height,
			int left, int right, int bottom, int framerate, int bitrate,
			boolean audioIn, boolean live, boolean record, String recordPath);

	public native int stop();

	public native int inputVideoData(ByteBuffer data, int size, long pts);

	public native int inputAudioData(byte[] data, int size, long pts);

	public native long[] upSpeedTest(String url, int seconds);

	public native float getVideoFrameDropRate();

	public native float getAudioFrameDropRate();

	public native long getSendRate();

	public native int restartEnc(int videoWidth, int videoHeight, int videoFps, int videoBaud);

	public native int setExVideo(int index, boolean enable);

	public native int inputExVideoData(int index, long data, int size, int srcWidth,
			int srcHeight, int originX, int originY, int dstWidth, int dstHeight);

	public native void setHideMode(boolean bHideMode);

	/**
	 * The URL is not stored here; each call asks the listener through RecordManager.
	 */
	private String getLiveUrl() {
		return recordManager.getLiveUrl();
	}

	private void onConnected() {
		recordManager.onConnected();
	}

    private void onStreaming() {
        recordManager.onStreaming();
    }

	private void onDisconnectedAndWillTryReconnect() {
		recordManager.onDisconnectedAndWillTryReconnect();
	}

	private void onDisconnected() {
		recordManager.onDisconnected();
	}

	private void onReconnected() {
		recordManager.onReconnected();
	}

	private void onNotPushVideoPacket() {
	}

	private void onNotPushAudioPacket() {
	}

	private void onVideoPacketDropout() {
		recordManager.onVideoPacketDropout();
	}

	private void onAudioPacketDropout() {
		recordManager.onAudioPacketDropout();
	}

	private void onError() {
		recordManager.onError();
	}

	private void onUpdateUpSpeed(long sendPacketSpeed, int delayMillisecond) {
		recordManager.onUpdateUpSpeed(sendPacketSpeed, delayMillisecond);
	}
}
