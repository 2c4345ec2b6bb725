package com.cylalix.audio.driver.core.IV.io;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder;

/**
 * Stream parameters for one sample rate: 16-bit mono on both sides, the track streamed on
 * STREAM_MUSIC. The buffer sizes are filled in by AudioUtils.
 */
public class AudioConfig {
    public int sampleRate;
    public int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public int streamType = AudioManager.STREAM_MUSIC;
    public int mode = AudioTrack.MODE_STREAM;
    public int minBufferSize;

    public int recordSampleRate;
    public int recordChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    public int recordAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public int audioSource = MediaRecorder.AudioSource.MIC;
    public int recordBufferSize;

    public AudioConfig(int sampleRate) {
        this.sampleRate = sampleRate;
        this.recordSampleRate = sampleRate;
    }
}
