package com.cylalix.audio.driver.core.IV.io;

/**
 * Recording side of the audio streams, implemented by RecordSource.
 */
public interface AudioInput {
    /** Creates and starts the recorder if there is none. */
    boolean prepare();

    boolean release();

    int read(short[] audioBuffer, int offsetInShorts, int sizeInShorts);

    int getRecordingState();

    void startRecording();
}
