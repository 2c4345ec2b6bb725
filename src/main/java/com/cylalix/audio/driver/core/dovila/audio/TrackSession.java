/*
 * Wraps one AudioTrack built by AudioManager2.createTrack, with each method synchronized on the
 * session. Apart from prepare, which builds the track, every call made while no track exists does
 * nothing and returns true, 0 or INVALID. Callers can therefore keep using the session across
 * AudioManager2.stop and start.
 */
package com.cylalix.audio.driver.core.dovila.audio;

import android.media.AudioTrack;

public class TrackSession implements AudioWriter {
    /**
     * Returned by getPlayState and getState while no track exists.
     */
    public static final int INVALID = -1;
    private StreamConfig config;
    private AudioTrack track = null;

    public TrackSession(StreamConfig config) {
        this.config = config;
        prepare();
    }

    @Override
    public synchronized boolean prepare() {
        // Returns false when a track already exists or createTrack gives null; after a null the
        // next prepare tries again.
        if (track == null) {
            track = AudioManager2.createTrack(config);
            return track != null;
        }
        return false;
    }

    @Override
    public synchronized boolean release() {
        if (track == null)
            return true;
        // Stops before releasing the native track, then clears the field so prepare can build a
        // new one.
        if (track != null) {
            track.stop();
            track.release();
            track = null;
            return true;
        }
        return false;
    }

    @Override
    public synchronized int write(short[] buffer, int offset, int len) {
        try {
            if (track == null)
                return 0;
            // Returns the count written or a negative AudioTrack error; an exception and a missing
            // track both give 0.
            return track.write(buffer, offset, len);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public synchronized int getPlayState() {
        if (track == null)
            return INVALID;
        return track.getPlayState();
    }
    
    @Override
    public synchronized int getState() {
        if (track == null)
            return INVALID;
        return track.getState();
    }

    @Override
    public synchronized void play() {
        if (track != null)
            track.play();
    }

    @Override
    public synchronized void stop() {
        if (track != null)
            track.stop();
    }
    
    @Override
    public synchronized void flush() {
        if (track != null)
            track.flush();
    }

}
