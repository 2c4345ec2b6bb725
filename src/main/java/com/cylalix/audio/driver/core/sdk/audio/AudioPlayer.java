/*
 * Audio output contract: prepareTrack sets up the track, write feeds 16-bit samples, play, stop
 * and flush control it, and releaseTrack frees it.
 */
package com.cylalix.audio.driver.core.sdk.audio;

/**
 * 音频输出 (TrackWrapper)
 */
public interface AudioPlayer
{
    boolean prepareTrack();

    boolean releaseTrack();

    int write(short[] audioData, int offsetInShorts, int sizeInShorts);

    int getPlayState();

    int getState();

    void play();

    void stop();

    void flush();
}
