package com.cylalix.audio.driver.core.IV.io;

/**
 * Playback side of the audio streams, implemented by PlayTrack.
 */
public interface AudioOutput {
    /** Creates the track if there is none. */
    boolean prepare();

    boolean release();

    int write(short[] data, int offsetInShorts, int sizeInShorts);

    /** -1 when there is no track. */
    int getPlayState();

    /** -1 when there is no track. */
    int getState();

    void play();

    void stop();

    void flush();
}
