package com.cylalix.audio.driver.core.dovila.audio2;

/**
 * The playing side of the audio link (AudioPlayer).
 */
public interface AudioOutput {
    boolean init();

    boolean release();

    int write(short[] audioData, int offsetInShorts, int sizeInShorts);

    int getPlayState();

    int getState();

    void play();

    void stop();

    void flush();
}
