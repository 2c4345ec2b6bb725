/*
 * Capture contract: initRecorder prepares input, startRecording begins it, readSamples pulls
 * 16-bit samples into a buffer, and releaseRecorder frees it.
 */
package com.cylalix.audio.driver.core.dovila.audio3;

/**
 * 录音接口，由 AudioRecorderImpl 对 AudioRecord 实现
 */
public interface AudioRecorder {

    boolean initRecorder();

    boolean releaseRecorder();

    int readSamples(short[] buffer, int offset, int sizeInShorts);

    int getRecordingState();

    void startRecording();
}
