/*
 * Playback contract for command waveforms, taking 16-bit samples from a caller's short array at an
 * offset and length.
 */
package com.cylalix.audio.driver.core.VI.audiodevice;

/**
 * Where the command waveform is played.
 */
public interface AudioSink
{
    boolean prepare();

    boolean release();

    int write(short[] audioData, int offsetInShorts, int sizeInShorts);

    int getPlayState();

    int getState();

    void play();

    void stop();

    void flush();
}
