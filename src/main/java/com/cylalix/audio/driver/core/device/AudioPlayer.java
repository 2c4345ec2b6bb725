/*
 * Wraps a single AudioTrack built by AudioUtils.createAudioTrack from the given AudioConfig and
 * forwards play, write, stop and flush to it. All methods synchronize on the instance. While the
 * track is null, calls do nothing, write returns 0 and the state getters return INVALID_STATE.
 * Calling release and then prepare builds a fresh track.
 */
package com.cylalix.audio.driver.core.device;

import android.media.AudioTrack;

public class AudioPlayer implements Player {
	
	public final static int INVALID_STATE = -1;
	
	private AudioTrack track = null;
	private AudioConfig config;
	
	public AudioPlayer(AudioConfig playConfig) {
		this.config = playConfig;
		prepare();
	}

	@Override
	public synchronized boolean prepare() {
		// Returns false when a track already exists or none could be created.
		if (track == null) {
			track = AudioUtils.createAudioTrack(config);
			return track != null;
		}
		return false;
	}

	@Override
    public synchronized boolean release() {
        if(track == null){
            return true;
        }

        if (track != null) {
            // The track is stopped before it is released, and the field is cleared so prepare can
            // build another.
            track.stop();
            track.release();
            track = null;
            return true;
        }
        return false;
    }

	@Override
	public synchronized int write(short[] buffer, int reserved, int length) {
		try {
			if (track == null) {
				return 0;
			}
			// Returns the count written or AudioTrack's negative error code. Exceptions are logged
			// and reported as 0.
			return track.write(buffer, reserved, length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public synchronized int getPlayState() {
		if (track == null) {
			return INVALID_STATE;
		}
		return track.getPlayState();
	}

	@Override
	public synchronized int getState() {
		if (track == null) {
			return INVALID_STATE;
		}
		return track.getState();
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
