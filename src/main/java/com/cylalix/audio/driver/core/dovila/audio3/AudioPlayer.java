/*
 * Playback contract for PCM output: initPlayer prepares it, writeSamples feeds 16-bit samples,
 * play, stop and flush drive it, and releasePlayer frees it.
 */
package com.cylalix.audio.driver.core.dovila.audio3;

/**
 * 播放接口，由 AudioPlayerImpl 对 AudioTrack 实现
 */
public interface AudioPlayer {

    boolean initPlayer();

    boolean releasePlayer();

    int writeSamples(short[] audioData, int offsetInShorts, int sizeInShorts);

    int getPlayState();

    int getState();

    void play();

    void stop();

    void flush();
}
