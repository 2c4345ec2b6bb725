package com.cylalix.audio.driver.core.dovila.audio;

/**
 * The recording side as AudioInputSource and AudioManager2 use it; RecordSession wraps an
 * AudioRecord.
 */
public interface AudioRecorder {
    boolean prepare();

    boolean release();

    int read(short[] buffer, int offset, int size);

    int getRecordingState();

    void startRecording();
}
