package com.cylalix.audio.driver.core.dovila.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder;

/**
 * Parameters of the AudioTrack and AudioRecord that AudioManager2 builds: mono 16-bit PCM at one
 * sample rate, played as a stream on STREAM_MUSIC and recorded from the microphone. The buffer
 * sizes are filled in by AudioManager2.createTrack/createRecord.
 */
public class StreamConfig {
    public int trackSampleRate;
    public int trackChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
    public int trackAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public int streamType = AudioManager.STREAM_MUSIC;
    public int trackMode = AudioTrack.MODE_STREAM;
    public int trackBufferSize = 0;

    public int recordSampleRate;
    public int recordChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    public int recordAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public int audioSource = MediaRecorder.AudioSource.MIC;
    public int recordBufferSize = 0;

    public StreamConfig(int sampleRate) {
        this.trackSampleRate = sampleRate;
        this.recordSampleRate = sampleRate;
    }
}
