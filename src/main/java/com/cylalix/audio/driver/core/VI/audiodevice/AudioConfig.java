package com.cylalix.audio.driver.core.VI.audiodevice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder;

/**
 * Stream parameters of the player and the recorder: 16-bit mono PCM at one sample rate, played
 * on the music stream and recorded from the microphone. The buffer sizes are filled in when the
 * track and the record are created.
 */
public class AudioConfig
{
    public int sampleRate;
    public int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public int streamType = AudioManager.STREAM_MUSIC;
    public int mode = AudioTrack.MODE_STREAM;
    public int bufferSize;

    public int recordSampleRate;
    public int recordChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    public int recordAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public int audioSource = MediaRecorder.AudioSource.MIC;
    public int recordBufferSize;

    public AudioConfig(int sampleRate)
    {
        this.sampleRate = sampleRate;
        this.recordSampleRate = sampleRate;
    }
}
