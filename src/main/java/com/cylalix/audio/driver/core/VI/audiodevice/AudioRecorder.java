package com.cylalix.audio.driver.core.VI.audiodevice;

/**
 * Where the reply waveform is recorded from.
 */
public interface AudioRecorder
{
    boolean prepare();

    boolean release();

    int read(short[] audioData, int offsetInShorts, int sizeInShorts);

    int getRecordingState();

    void start();
}
