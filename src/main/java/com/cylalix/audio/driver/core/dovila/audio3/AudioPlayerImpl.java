/*
 * Wraps one AudioTrack built from a DecodeState's playback settings and guards every call with the
 * instance lock, so a release cannot interleave with a write. The constructor creates the track at
 * once; releasePlayer drops it and initPlayer can rebuild it. While no track exists, the other
 * methods do nothing or return 0 or NOT_INITIALIZED.
 */
package com.cylalix.audio.driver.core.dovila.audio3;

import android.media.AudioTrack;

/**
 * 对audiotrack进行封装
 */
public class AudioPlayerImpl implements AudioPlayer {
    /**
     * Denotes an unsuccessful operation.
     */
    public static final int NOT_INITIALIZED = -1;


    private AudioTrack audioTrack = null;
    private DecodeState driver;

    public AudioPlayerImpl(DecodeState driver) {
        this.driver = driver;
        initPlayer();
    }

    /* (non-Javadoc)
     * @see com.cylalix.audio.driver.core.V.audio3.AudioPlayer#initPlayer()
     */
    @Override
    public synchronized boolean initPlayer() {

        // Returns true only when a new, initialized track was created. An existing track gives
        // false, and a failed creation leaves the field null.
        if (audioTrack == null) {
            audioTrack = AudioUtils.createAudioTrack(driver);
            return audioTrack != null;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.cylalix.audio.driver.core.V.audio3.AudioPlayer#releasePlayer()
     */
    @Override
    public synchronized boolean releasePlayer() {
        if (audioTrack == null)
            return true;
        // stop comes before release, and the field is cleared so a later initPlayer builds a fresh
        // track; both paths report true.
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.cylalix.audio.driver.core.V.audio3.AudioPlayer#writeSamples(short[], int, int)
     */
    @Override
    public synchronized int writeSamples(short[] audioData, int offsetInShorts, int sizeInShorts) {
        try {
            if (audioTrack == null)
                return 0;
            // Returns AudioTrack.write's count of shorts written or its negative error code; a
            // thrown exception is printed and reported as 0.
            return audioTrack.write(audioData, offsetInShorts, sizeInShorts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /* (non-Javadoc)
     * @see com.cylalix.audio.driver.core.V.audio3.AudioPlayer#getPlayState()
     */
    @Override
    public synchronized int getPlayState() {
        if (audioTrack == null)
            return NOT_INITIALIZED;
        return audioTrack.getPlayState();
    }

    /* (non-Javadoc)
     * @see com.cylalix.audio.driver.core.V.audio3.AudioPlayer#getState()
     */
    @Override
    public synchronized int getState() {
        if (audioTrack == null)
            return NOT_INITIALIZED;
        return audioTrack.getState();
    }

    /* (non-Javadoc)
     * @see com.cylalix.audio.driver.core.V.audio3.AudioPlayer#play()
     */
    @Override
    public synchronized void play() {
        if (audioTrack != null)
            audioTrack.play();
    }

    /* (non-Javadoc)
     * @see com.cylalix.audio.driver.core.V.audio3.AudioPlayer#stop()
     */
    @Override
    public synchronized void stop() {
        if (audioTrack != null)
            audioTrack.stop();
    }

    /* (non-Javadoc)
     * @see com.cylalix.audio.driver.core.V.audio3.AudioPlayer#flush()
     */
    @Override
    public synchronized void flush() {
        if (audioTrack != null)
            audioTrack.flush();
    }
}
