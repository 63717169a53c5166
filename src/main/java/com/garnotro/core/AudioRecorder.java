package com.garnotro.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Captures 16-bit mono PCM from the microphone on its own thread and passes it to RecordNative
 * with a millisecond pts. The pts counts from the video start time and leaves out paused time.
 */
public class AudioRecorder {
	private static final String TAG = "luyou"; // The Tag

	private RecordNative recordNative;
	private AudioRecord audioRecord; // The audio recorder.
	private AudioRecordThread thread; // The audio recorder thread.
	
	private int source = MediaRecorder.AudioSource.MIC; // The audio source.
	private int format = AudioFormat.ENCODING_PCM_16BIT; // The audio format.
	private int channel = AudioFormat.CHANNEL_IN_MONO; // The audio channel.
	private int sampleRate = 44100; // The audio sample rate.
	private int readBufferSize = 2048; // The read buffer size.
	private int minBufferSize; // The minimum buffer size.
	private int cacheBufferSize; // The cache buffer size.
	private long startTime; // The real start time in millisecond.
	private long sumSamples; // The sum samples file audio recorder has process.
	private boolean isRecord = false; // Flag of running state.
	private boolean isPause = false; // Flag of pause state.
	private long pauseTime = 0; // The start pause time.
	private long pauseSumTime = 0; // The sum pause time.
	private boolean isAudioRecordRun = false; // Audio record running state flag.
	public boolean isMute = false; // Mute flag.

	/**
	 * AudioRecorder request thread.
	 */
	private class AudioRecordThread extends Thread {
		/**
		 * Run the thread.
		 */
		public void run() {
			long pts;
			long calcPTS;
			long delayPTS;
			long nowTime;
			int readSize;
			// This buffer is never written, so every sample is zero, which is silence in 16-bit
			// PCM. It is sent in place of real data when a read returns nothing.
			byte[] muteAudioBuffer = new byte[readBufferSize];

			Log.i(TAG, "AudioRecord thread start.");
			// Set before the device is opened so that waitLastAudioRecordStop in a later start or
			// checkAuthorization treats this thread as busy until it has released the device.
			isAudioRecordRun = true;

			/* Start audio recorder. */
			try {
				minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channel, format);
				// The cache holds at least the read size plus two device minimum buffers. For
				// example, with a minimum of 3584, 2048 / 3584 = 0 and (0 + 3) * 3584 = 10752
				// bytes.
				cacheBufferSize = (readBufferSize / minBufferSize + 3) * minBufferSize;

				Log.i(TAG, "minBufferSize = " + minBufferSize + ", cacheBufferSize = " + cacheBufferSize);
				
				audioRecord = new AudioRecord(source, sampleRate, channel, format, cacheBufferSize);
				audioRecord.startRecording();
			} catch (Exception e) {
				Log.e(TAG, "audioRecord start failed.");
				if (audioRecord != null) {
					audioRecord.release();
					audioRecord = null;
				}
				isAudioRecordRun = false;
				return;
			}

			byte[] readAudioBuffer = new byte[readBufferSize];
			// read blocks, so a stop() only takes effect after the current read returns.
			while (isRecord) {
				/* Get read data and push to recordNative. */
				readSize = audioRecord.read(readAudioBuffer, 0, readBufferSize);

				if (readSize > 0) {
					// While paused, data is still read and dropped so the device buffer keeps
					// draining. sumSamples does not advance.
					if (isPause) {
						try {
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					// Before the video recorder reports its start nothing is counted or sent.
					if (startTime == 0) {
						continue;
					}

					nowTime = System.currentTimeMillis();
					pts = nowTime - startTime - pauseSumTime;
					// This is the time implied by the samples sent so far. For example, 88200
					// samples at 44100 Hz gives 2000 ms.
					calcPTS = (sumSamples * 1000) / sampleRate;
					delayPTS = pts - calcPTS;
					/* Use the sample based pts unless it lags the clock by more than 500 ms. */
					pts = calcPTS;
					// If the clock says 2600 ms against 2000 ms from samples, the 600 ms gap is
					// over 500, so pts becomes 2600 and sumSamples is reset to 114660.
					if (delayPTS > 500) {
						pts = nowTime - startTime - pauseSumTime;
						sumSamples = (sampleRate * pts) / 1000;
						Log.i(TAG, "AudioRecord delay = " + delayPTS + " " + calcPTS + " -> " + pts);
					}

					// Two bytes per mono sample: 2048 bytes is 1024 samples, about 23.2 ms at
					// 44100 Hz. Only the bytes read are counted and sent.
					sumSamples += (readSize / 2);

					recordNative.inputAudioData(isMute ? muteAudioBuffer : readAudioBuffer, readSize, pts);
				} else {
					if (isPause) {
						try {
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}

					pts = System.currentTimeMillis() - startTime - pauseSumTime;
					if (startTime != 0) {
						recordNative.inputAudioData(muteAudioBuffer, readAudioBuffer.length, pts);
					}
					try {
						Thread.sleep(25);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} /* End of if. */
			} /* End of while. */

			/* Stop audio recorder. */
			try {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			} catch (Exception e) {
				Log.e(TAG, "audioRecord stop failed.");
			}

			isAudioRecordRun = false;
			Log.i(TAG, "AudioRecord thread stop.");
		}
	}

	public AudioRecorder(RecordNative recordNative) {
		this.recordNative = recordNative;
	}

	public boolean isRecord() {
		return isRecord;
	}
	
	public boolean start() {
		boolean ret = false;

		Log.e(TAG, "AudioRecorder start.");
		// Clearing these first makes any thread still looping leave its loop before the wait
		// below.
		isRecord = false;
		isPause = false;
		if (waitLastAudioRecordStop()) {
			pauseTime = 0;
			pauseSumTime = 0;
			sumSamples = 0;
			isRecord = true;
			// Zero here keeps audio from being sent until setStartTime arrives.
			startTime = 0;
			thread = new AudioRecordThread();
			// Busy from here, so a quick stop and start waits for this thread too.
			isAudioRecordRun = true;
			thread.start();
			ret = true;
		}

		return ret;
	}

	public void stop() {
		Log.i(TAG, "AudioRecorder stop.");
		isRecord = false;
		isPause = false;
	}

	public void pause() {
		Log.i(TAG, "AudioRecorder pause.");
		isPause = true;
		if (pauseTime == 0) {
			pauseTime = System.currentTimeMillis();
		}
	}

	public void resume() {
		Log.i(TAG, "AudioRecorder resume.");
		if (pauseTime != 0) {
			pauseSumTime += (System.currentTimeMillis() - pauseTime);
			pauseTime = 0;
		}
		isPause = false;
	}

	/**
	 * Wait the last AudioRecord thread stop.
	 */
	private boolean waitLastAudioRecordStop() {
		// Gives up after about 100 sleeps of 50 ms, roughly 5 s, returning false if the earlier
		// recorder is still open.
		int i = 0;

		while (true == isAudioRecordRun) {
			Log.i(TAG, "Wait last AudioRecord stop.");
			i++;
			if (i > 100) {
				Log.e(TAG, "Last AudioRecord not stop now.");
				return false;
			}
			try {
				Thread.sleep(50);
			} catch (Exception e) {
				Log.e(TAG, "audioRecord thread wait failed.");
				return false;
			}
		}

		return true;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
		// The samples counted before the video started are not part of the recording.
		this.sumSamples = 0;
	}

	/**
	 * Set mute state.
	 * 
	 * @param isMute The new mute state to set.
	 */
	public void setMute(boolean isMute) {
		this.isMute = isMute;
	}

	/**
	 * Check whether have the record audio authorization or not.
	 * 
	 * @return Whether have the record audio authorization or not.
	 */
	public boolean checkAuthorization() {
		boolean ret = false;

		// Runs on the caller's thread. It opens the device, does one blocking read and releases
		// it. A positive read size counts as permission granted.
		if (waitLastAudioRecordStop()) {
			Log.i(TAG, "AudioRecord checkAuthorization start.");

			// Marks the device busy so that start() waits instead of opening a second recorder at
			// the same time.
			isAudioRecordRun = true;
			/* Start audio recorder. */
			try {
				minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channel, format);
				cacheBufferSize = (readBufferSize / minBufferSize + 3) * minBufferSize;
				
				Log.i(TAG, "minBufferSize = " + minBufferSize + ", cacheBufferSize = " + cacheBufferSize);

				audioRecord = new AudioRecord(source, sampleRate, channel, format, cacheBufferSize);
				audioRecord.startRecording();
			} catch (Exception e) {
				Log.e(TAG, "audioRecord start failed.");
				if (audioRecord != null) {
					audioRecord.release();
					audioRecord = null;
				}
				isAudioRecordRun = false;
				return ret;
			}
			
			byte[] readAudioBuffer = new byte[readBufferSize];
			int readSize = audioRecord.read(readAudioBuffer, 0, readBufferSize);
			if (readSize > 0) {
				ret = true;
			} else {
				ret = false;
			}
			
			/* Stop audio recorder. */
			try {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			} catch (Exception e) {
				Log.e(TAG, "audioRecord stop failed.");
			}
			isAudioRecordRun = false;
		}
		
		return ret;
	}
}
