/*
 * Audio input contract: waitUntilReady prepares capture, startRecording begins it, read fills a
 * short buffer, and release frees it.
 */
package com.cylalix.audio.driver.core.sdk.audio;

/**
 * 音频输入 (RecordWrapper)
 */
public interface AudioCapture
{
    boolean waitUntilReady();

    boolean release();

    int read(short[] audioData, int offsetInShorts, int sizeInShorts);

    int getRecordingState();

    void startRecording();
}
