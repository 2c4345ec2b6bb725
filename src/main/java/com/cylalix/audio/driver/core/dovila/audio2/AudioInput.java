package com.cylalix.audio.driver.core.dovila.audio2;

/**
 * The recording side of the audio link (AudioRecorder).
 */
public interface AudioInput {
    boolean init();

    boolean release();

    int read(short[] audioData, int offsetInShorts, int sizeInShorts);

    int getRecordState();

    void startRecording();
}
