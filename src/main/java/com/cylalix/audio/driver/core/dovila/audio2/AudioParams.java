/*
 * Holds the settings for one AudioTrack and one AudioRecord at a shared sample rate; the class is
 * package-private, so only classes in audio2 can read or change it.
 */
package com.cylalix.audio.driver.core.dovila.audio2;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder;

/**
 * Parameters of the AudioTrack and AudioRecord: mono 16-bit PCM at one sample rate.
 */
class AudioParams {
    // AudioTrack
    public int sampleRate;
    public int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public int streamType = AudioManager.STREAM_MUSIC;
    public int transferMode = AudioTrack.MODE_STREAM;
    public int trackMinBufferSize = 0;

    // AudioRecord
    public int recordSampleRate;
    public int recordChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    public int recordAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public int audioSource = MediaRecorder.AudioSource.MIC;
    public int recordMinBufferSize = 0;

    /**
     * Sets both rates from one value; because the fields are public, the two rates can still be
     * changed separately afterwards.
     */
    public AudioParams(int sampleRate) {
        this.sampleRate = sampleRate;
        this.recordSampleRate = sampleRate;
    }
}
