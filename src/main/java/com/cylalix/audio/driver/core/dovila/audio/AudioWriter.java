package com.cylalix.audio.driver.core.dovila.audio;

/**
 * The playing side as SendThread and AudioManager2 use it; TrackSession wraps an AudioTrack.
 */
public interface AudioWriter {
    boolean prepare();

    boolean release();

    int write(short[] buffer, int offset, int len);

    int getPlayState();

    int getState();

    void play();

    void stop();

    void flush();
}
