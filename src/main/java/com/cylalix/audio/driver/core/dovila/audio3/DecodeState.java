/*
 * Holds the parameters for building an AudioTrack and an AudioRecord: both take the one sample
 * rate passed in and use mono 16-bit PCM, playback goes to the music stream in streaming mode, and
 * recording reads the microphone.
 */
package com.cylalix.audio.driver.core.dovila.audio3;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

/**
 * 音频参数：AudioTrack 与 AudioRecord 使用同一采样率，单声道，16 位 PCM
 */
public class DecodeState {
    // 播放
    public int trackSampleRate;
    public int trackChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
    public int trackAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public int streamType = AudioManager.STREAM_MUSIC;
    public int transferMode = AudioTrack.MODE_STREAM;
    /**
     * Starts at 0, and nothing in this class computes it, so it stays 0 until some other code
     * assigns it.
     */
    public int trackMinBufferSize = 0;
    // 录音
    public int recordSampleRate;
    public int recordChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    public int recordAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public int audioSource = MediaRecorder.AudioSource.MIC;
    public int recordMinBufferSize = 0;

    /**
     * The one rate goes to both sides, so playback and recording share a sample rate unless a
     * field is changed later.
     */
    public DecodeState(int sampleRate) {
        this.trackSampleRate = sampleRate;
        this.recordSampleRate = sampleRate;
    }
}
