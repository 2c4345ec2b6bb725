/*
 * Playback contract that writes 16-bit samples from a caller's short array at an offset and
 * length.
 */
package com.cylalix.audio.driver.core.device;

/**
 * 播放端(AudioTrack)的封装接口。
 */
public interface Player {

	boolean prepare();

	boolean release();

	int write(short[] buffer, int offset, int length);

	int getPlayState();

	int getState();

	void play();

	void stop();

	void flush();
}
