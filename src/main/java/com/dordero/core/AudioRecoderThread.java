/*
 * Single-use thread that captures PCM audio with AudioRecord, by default from the microphone at
 * 44100 Hz, mono, 16-bit. It reads 8 KiB chunks and passes each one to a callback. The volatile
 * flag isRecordingStart controls its life: startRecording sets it and starts the thread, while
 * stopRecording, a read exception or a nonzero callback result clears it. Once the flag is clear,
 * the loop exits and the recorder is stopped and released. The setters take effect only if they
 * are called before startRecording, because run reads the fields when the thread begins.
 */
package com.dordero.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Process;
import android.util.Log;

/*
 * Audio thread recording
 */
public class AudioRecoderThread extends Thread {
    private final static String TAG = "mytest_audio";

    private AudioRecord audioRecord;

    //theo số lượng mẫu và chuyển đổi mẫu
    private int audioSource = AudioSource.MIC;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int channel = AudioFormat.CHANNEL_IN_MONO;

    private int sampleRate = 44100;

    //whether audio recording is running
    private volatile boolean isRecordingStart = false;

    //audio data callback
    private Callback callback = null;

    AudioRecoderThread() {
    }

    void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    void setChannel(int channel) {
        this.channel = channel;
    }

    void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    //callback
    public interface Callback {
        public int onCallback(byte[] data, int length);
    }

    //bắt đầu ghi
    void startRecording() {
        // A Thread can run only once, so an instance that has already started or finished is
        // rejected, and each recording needs a new instance.
        if (isRecordingStart || getState() != State.NEW) {
            Log.e(TAG, "audio already recording.");
            return;
        }
        Log.i(TAG, "startRecording.");
        isRecordingStart = true;
        start();
    }

    //dừng ghi
    void stopRecording() {
        Log.i(TAG, "stopRecording.");
        // Clearing the flag does not interrupt a blocking read; the loop notices it only after the
        // current read returns.
        isRecordingStart = false;
    }

    /**
     * audioRecord initialize
     *
     * @return true if the AudioRecord was created
     */
    private boolean prepareAudio() {
        try {
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channel, audioFormat);
            int cacheSize = 1024 * 8;
            // Integer division, plus three, times the minimum: with a minimum of 3584 bytes,
            // 8192/3584 = 2, then (2 + 3) × 3584 = 17920 bytes. A negative error code from
            // getMinBufferSize gives a negative size, and the resulting exception is caught below.
            int cacheBufferSize = (cacheSize / minBufferSize + 3) * minBufferSize;
            Log.i(TAG, "MinBufferSize = " + minBufferSize + ", cacheBufferSize = " + cacheBufferSize);
            audioRecord = new AudioRecord(audioSource, sampleRate, channel, audioFormat, cacheBufferSize);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "prepareAudio failed." + e.getMessage());
            return false;
        }
    }

    @Override
    public void run() {
        if (!prepareAudio()) {
            // The flag is cleared so that it matches the fact that nothing is recording.
            stopRecording();
            return;
        }

        // The audio priority is raised only after the recorder exists, and it applies to this
        // thread alone.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            Log.e(TAG, "audioRecord.startRecording failed." + e.getMessage());
            try {
                // Errors during release are ignored so that the failure path still clears the flag
                // and returns.
                audioRecord.release();
            } catch (Exception e1) {
            }
            stopRecording();
            return;
        }

        // Chunks are a fixed 8192 bytes, whatever minBufferSize came out to be.
        int nReadBufferSize = 1024 * 8;
        byte[] readBuffer = new byte[nReadBufferSize];
        Log.i(TAG, "nReadBufferSize = " + nReadBufferSize);
        while (true) {
            try {
                int bufferReadResult = audioRecord.read(readBuffer, 0, nReadBufferSize);
                // The flag is checked right after the read, so a chunk that finishes after a stop
                // request is dropped rather than delivered.
                if (!isRecordingStart) {
                    Log.i(TAG, "exit audio record.");
                    break;
                }
                if (bufferReadResult > 0) {
                    // Only positive counts reach the callback; zero or negative read results are
                    // skipped. The same array is reused on every read, so the consumer must finish
                    // with the data before it returns.
                    if (null != callback && 0 != callback.onCallback(readBuffer, bufferReadResult)) {
                        Log.i(TAG, "callback ret != 0.");
                        stopRecording();
                    }
                }
            } catch (Exception e) {
                // Any exception in a read or in the callback ends the loop at the flag check that
                // follows.
                stopRecording();
                Log.e(TAG, "" + e.getMessage());
            }
            if (!isRecordingStart) {
                Log.i(TAG, "exit audio record.");
                break;
            }
        }

        try {
            // Cleanup errors are swallowed so the reference is always cleared at the end.
            audioRecord.stop();
            Log.i(TAG, "audioRecord.stoped.");
            audioRecord.release();
            Log.i(TAG, "audioRecord.released.");
        } catch (Exception e) {
        }
        audioRecord = null;
    }

}
