/*
 * Wraps one AudioTrack behind AudioSink, built from the shared AudioConfig by
 * AudioUtils.createAudioTrack. Every method is synchronized and treats a null track as released,
 * so calls after release are harmless. release and prepare can alternate to rebuild the track.
 */
package com.cylalix.audio.driver.core.VI.audiodevice;

import android.media.AudioTrack;

public class AudioPlayer implements AudioSink{
    private AudioConfig config;
    private AudioTrack track = null;
    public  static final int STATE_INVALID= -1;
    public AudioPlayer(AudioConfig config){
        this.config = config;
        // The constructor creates the track at once; if creation fails, track stays null and the
        // object still works as a no-op.
        prepare();
    }
    @Override
    public synchronized boolean prepare() {
        if(track == null){
            track = AudioUtils.createAudioTrack(config);
            return track != null;
        }else{
            return false;
        }
    }

    @Override
    public synchronized boolean release() {
        // Both reachable paths return true.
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

    @Override
    public synchronized int write(short[] audioData, int offsetInShorts, int sizeInShorts) {
        try {
            if(track==null){
                return 0;
            }
            return track.write(audioData,offsetInShorts,sizeInShorts);
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public synchronized int getPlayState() {
        if(track==null){
            return STATE_INVALID;
        }
        return track.getPlayState();
    }

    @Override
    public synchronized int getState() {
        if(track==null){
            return STATE_INVALID;
        }
        return track.getState();
    }

    @Override
    public synchronized void play() {
        if(track!=null) {
            track.play();
        }
    }

    @Override
    public synchronized void stop() {
        if(track!=null) track.stop();
    }

    @Override
    public synchronized void flush() {
        if(track!=null) track.flush();
    }
}
