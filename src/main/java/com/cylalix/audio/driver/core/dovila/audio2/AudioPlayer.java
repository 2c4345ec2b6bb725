/*
 * Wraps at most one AudioTrack built by AudioUtils.createTrack from shared AudioParams; the
 * constructor builds it, release discards it and init builds a new one. Each method is
 * synchronized and does nothing, or returns a placeholder value, while no track exists.
 */
package com.cylalix.audio.driver.core.dovila.audio2;

import android.media.AudioTrack;

public class AudioPlayer implements AudioOutput {
    
    private AudioParams params;

    private AudioTrack track = null;

    public AudioPlayer(AudioParams params) {
        this.params = params;
        init();
    }
    
    /**
     * create AudioTrack if track is null.
     */
    @Override
    public synchronized boolean init() {
        // Returns false when a track already exists or createTrack gave null.
        if (track == null) {
            track = AudioUtils.createTrack(params);
            return track != null;
        } else {
            return false;
        }
    }
    
    /**
     * release track.
     */
    @Override
    public synchronized boolean release() {
        // Releasing with no track counts as success, so release can be called repeatedly.
        if (track == null) {
            return true;
        }
        if (track != null) {
            track.stop();         
            track.release();    
            track = null;
            return true;
        }
        return false;
    }
    
    /**
     * Returned by getPlayState and getState when no track exists; -1 differs from every AudioTrack
     * state and play state.
     */
    public final static int INVALID_STATE = -1;

    /**
     * write audio data into AudioTrack.
     */
    @Override
    public synchronized int write(short[] audioData, int offsetInShorts,
            int sizeInShorts) {
        // Returns 0 both when no track exists and when write throws, so 0 does not tell those
        // apart from an empty write; otherwise AudioTrack's count or negative error code passes
        // through.
        try{
            if (track == null) {
                return 0;
            }
            
            return track.write(audioData, offsetInShorts, sizeInShorts);
        }catch(Exception e){
            e.printStackTrace();
            return 0;
        }
    }
    
    /**
     * get PlayState
     */
    @Override
    public synchronized int getPlayState(){
        if (track == null) {
            return INVALID_STATE;
        }
        return track.getPlayState();
    }
    
    /**
     * get State
     */
    @Override
    public synchronized int getState(){
        if (track == null) {
            return INVALID_STATE;
        }
        return track.getState();
    }

    /**
     * if can play, start play.
     */
    @Override
    public synchronized void play() {
        if (track != null) {
            track.play();
        }
    }

    /**
     * if can stop, start stop.
     */
    @Override
    public synchronized void stop() {
        if (track != null) {
            track.stop();
        }
    }

    /**
     * if can flush, start flush.
     */
    @Override
    public synchronized void flush() {
        if (track != null) {
            track.flush();
        }
    }

}
