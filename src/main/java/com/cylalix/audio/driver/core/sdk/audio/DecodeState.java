/*
 * Creation parameters for an AudioTrack and an AudioRecord: mono 16-bit PCM on both, playback on
 * the music stream in streaming mode, input from the microphone, and one sample rate given to both
 * sides.
 */
package com.cylalix.audio.driver.core.sdk.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder;

/**
 * AudioTrack / AudioRecord 的创建参数: 单声道 16 位 PCM, 播放走 STREAM_MUSIC 流模式
 */
public class DecodeState
{
    /**
     * Playback rate; the constructor copies the same value into recordSampleRate.
     */
    public int sampleRate;
    public int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public int streamType = AudioManager.STREAM_MUSIC;
    public int transferMode = AudioTrack.MODE_STREAM;
    /**
     * Holds the Java default 0 until assigned, because no code here computes it.
     */
    public int minTrackBufferSize;

    public int recordSampleRate;
    public int recordChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    public int recordAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public int audioSource = MediaRecorder.AudioSource.MIC;
    public int minRecordBufferSize;

    public DecodeState(int sampleRate)
    {
        this.sampleRate = sampleRate;
        this.recordSampleRate = sampleRate;
    }
}
