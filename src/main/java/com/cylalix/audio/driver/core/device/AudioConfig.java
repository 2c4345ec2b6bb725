/*
 * Bundles the arguments for an AudioTrack and an AudioRecord that share one sample rate; only the
 * rate comes from the caller, and every other setting is a fixed default.
 */
package com.cylalix.audio.driver.core.device;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder;

/**
 * 播放和录音的音频参数：单声道16位PCM，播放走STREAM_MUSIC流模式，录音取自麦克风。
 */
public class AudioConfig {
	public int sampleRate;
	public int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
	public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	public int streamType = AudioManager.STREAM_MUSIC;
	public int transferMode = AudioTrack.MODE_STREAM;
	/**
	 * 由 AudioUtils 创建 AudioTrack 时写入
	 */
	public int trackBufferSize = 0;

	public int recordSampleRate;
	public int recordChannelConfig = AudioFormat.CHANNEL_IN_MONO;
	public int recordAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
	public int audioSource = MediaRecorder.AudioSource.MIC;
	/**
	 * 由 AudioUtils 创建 AudioRecord 时写入
	 */
	public int recordBufferSize = 0;

	/**
	 * Copies the one rate into both sides, so a reply is recorded at the same rate the command is
	 * played at, for example 44100 for both.
	 */
	public AudioConfig(int sampleRate) {
		this.sampleRate = sampleRate;
		this.recordSampleRate = sampleRate;
	}
}
