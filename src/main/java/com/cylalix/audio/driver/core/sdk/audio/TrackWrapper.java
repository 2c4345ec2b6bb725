/*
 * Wraps one AudioTrack built by AudioUtils, with every method synchronized on the instance and a
 * null track meaning released or not yet created. The constructor makes the first attempt;
 * releaseTrack stops and drops the track, prepareTrack builds a new one.
 */
package com.cylalix.audio.driver.core.sdk.audio;

import android.media.AudioTrack;

public class TrackWrapper implements AudioPlayer
{

    private AudioTrack track = null;

    private DecodeState config;

    /**
     * Returned by getPlayState and getState when there is no track.
     */
    public static final int ERROR_STATE = -1;

    public TrackWrapper(DecodeState config)
    {
        this.config = config;
        prepareTrack();
    }

    @Override
    public synchronized boolean prepareTrack()
    {
        if (track == null)
        {
            // Returns false if a track already exists or none was created. A null result leaves
            // track null, so a later call tries again.
            track = AudioUtils.createAudioTrack(config);
            return track != null;
        }
        else
            return false;
    }

    @Override
    public synchronized boolean releaseTrack()
    {
        // Releasing is idempotent: with no track it simply reports true.
        if (track == null)
        {
            return true;
        }
        else if (track != null)
        {
            track.stop();
            track.release();
            track = null;
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public synchronized int write(short[] audioData, int offsetInShorts, int sizeInShorts)
    {
        try
        {
            // With no track, or when the platform write throws, 0 is reported as the count
            // written, the same as a write of nothing.
            if (track == null)
            {
                return 0;
            }
            return track.write(audioData, offsetInShorts, sizeInShorts);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public synchronized int getPlayState()
    {
        if (track == null)
        {
            return ERROR_STATE;
        }
        return track.getPlayState();
    }

    @Override
    public synchronized int getState()
    {
        if (track == null)
        {
            return ERROR_STATE;
        }
        return track.getState();
    }

    @Override
    public synchronized void play()
    {
        if (track != null)
        {
            track.play();
        }
    }

    @Override
    public synchronized void stop()
    {
        if (track != null)
        {
            track.stop();
        }
    }

    @Override
    public synchronized void flush()
    {
        if (track != null)
        {
            track.flush();
        }
    }
}
