/*
 * Recording contract that reads 16-bit samples into a caller's short array at an offset and
 * length.
 */
package com.cylalix.audio.driver.core.device;

/**
 * 录音端(AudioRecord)的封装接口。
 */
public interface AudioRecorder {

	boolean prepare();

	boolean release();

	int read(short[] buffer, int offset, int length);

	int getRecordingState();

	void startRecording();
}
