/*
 * Replaces AudioRecord's native side: start succeeds, and each read fills the requested bytes with
 * zeros after sleeping until the wall clock reaches the time those bytes take at the record's
 * rate. The first read fixes the start, and the running byte count keeps later reads in pace.
 */
package host;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.time.Instant;
import java.util.Arrays;

/**
 * The device's microphone: silence at the pace the recorder asked for, each read waiting until
 * real time has caught up; Robolectric's answers at once.
 */
@Implements(AudioRecord.class)
public class HostMicrophone {
    @RealObject
    private AudioRecord mRecord;
    private long mStart;
    private long mDelivered;

    @Implementation
    protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
        // A tenth of a second of audio: 44100 Hz stereo 16-bit gives 4410 * 2 * 2 = 17640 bytes.
        return sampleRateInHz / 10 * channelCount * (audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        return 0;
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        long now = Instant.now().toEpochMilli();
        // The first read's own bytes count too, so even it waits for their duration.
        if (mStart == 0) {
            mStart = now;
        }
        mDelivered += sizeInBytes;
        long bytesPerSecond = (long) mRecord.getSampleRate() * mRecord.getChannelCount()
                * (mRecord.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
        // Example: 16000 Hz mono 16-bit is 32000 bytes a second; once 64000 bytes are delivered,
        // the read is due 2000 ms after the start.
        long due = mStart + mDelivered * 1000 / bytesPerSecond;
        if (due > now) {
            Host.sleep(due - now);
        }
        Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0);
        return sizeInBytes;
    }
}
