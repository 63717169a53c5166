package com.garnotro.core;

/**
 * What RecordManager reports from the recording session to its user.
 */
public interface RecordListenner {
    /** The push address of a live stream, asked when none was given. */
    String getLiveUrl();

    void onStarted();

    void onStopped();

    /** Live: connected to the server. */
    void onConnected();

    /** Live: the first media went out. */
    void onStreaming();

    void onDisconnected();

    void onNotPushAudioPacket();

    void onVideoPacketDropout();

    void onAudioPacketDropout();

    void onError();

    /** The measured upload speed in bytes per second, over the given milliseconds. */
    void onUpdateUpSpeed(long speed, int delayMillisecond);
}
