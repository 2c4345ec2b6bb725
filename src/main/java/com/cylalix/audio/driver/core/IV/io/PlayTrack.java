/*
 * Wraps one AudioTrack that AudioUtils.createTrack builds lazily in prepare, which runs from the
 * constructor and again from AudioUtils.startAll after a release. Every method is synchronized on
 * the instance and tolerates a missing track by returning -1 or 0 or by doing nothing.
 */
package com.cylalix.audio.driver.core.IV.io;

import android.media.AudioTrack;

public class PlayTrack implements AudioOutput {
    private AudioTrack track = null;
    private AudioConfig config;
    /**
     * Matches the -1 that getState and getPlayState report when no track exists.
     */
    public static final int STATE_UNINITIALIZED = -1;

    public PlayTrack(AudioConfig config) {
        this.config = config;
        prepare();
    }

    @Override
    public synchronized boolean prepare() {
        // True only when this call creates a track; a track that already exists also gives false.
        boolean result = false;
        // Reports false if createTrack returned null. In that case getState gives -1.
        if (track == null) {
            track = AudioUtils.createTrack(config);
            result = track != null;
        }

        return result;
    }

    @Override
    public synchronized boolean release() {
        boolean result = false;
        if (track == null) {
            return true;
        } else if (track != null) {
            // The track is stopped before it is released and the field is cleared, so a later
            // prepare builds a fresh one.
            track.stop();
            track.release();
            track = null;
            result = true;
        }

        return result;
    }

    @Override
    public synchronized int write(short[] samples, int start, int end) {
        try {
            // end is passed to AudioTrack.write as its size in shorts; no track or an exception
            // gives 0 shorts written.
            return track == null ? 0 : track.write(samples, start, end);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public synchronized int getPlayState() {
        if (track == null) {
            return -1;
        }

        int state = track.getPlayState();
        return state;
    }

    @Override
    public synchronized int getState() {
        if (track == null) {
            return -1;
        }

        int state = track.getState();
        return state;
    }

    @Override
    public synchronized void play() {
        if (track != null) {
            track.play();
        }
    }

    @Override
    public synchronized void stop() {
        if (track != null) {
            track.stop();
        }
    }

    @Override
    public synchronized void flush() {
        if (track != null) {
            track.flush();
        }
    }
}
