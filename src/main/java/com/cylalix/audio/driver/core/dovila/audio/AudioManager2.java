/*
 * Holds the shared playback and recording sessions in static state and builds the Android
 * AudioTrack and AudioRecord objects those sessions wrap. prepare(sampleRate) first releases any
 * old sessions. It then makes a StreamConfig and creates a TrackSession and a RecordSession, whose
 * constructors call back into createTrack and createRecord. Finally it waits for recording to
 * begin. stop releases the Android objects but keeps the sessions, and start has the sessions
 * rebuild them, so prepare must come first and stop and start then pair up.
 */
package com.cylalix.audio.driver.core.dovila.audio;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.SystemClock;

import com.cylalix.audio.driver.core.dovila.util.AudioConfig;
import com.cylalix.audio.driver.core.dovila.util.Log2;

public class AudioManager2 {
	private static String TAG = "AudioUtils";
	/**
	 * Holds the last getMinBufferSize result from createTrack, kept even when it is the error code
	 * -1 or -2.
	 */
	private static int trackBufferSize = 0;

	private static int recordBufferSize = 1024 * AudioConfig.initBufferArgs;
	private static AudioWriter playback = null;
	private static AudioTrack audioTrack = null;
	private static boolean running = false;
	public static Object trackLock = new Object();
	public static Object recordLock = new Object();
	public static long startTime;
	private static StreamConfig audioConfig = null;
	private static AudioRecorder recorder = null;
	private static AudioRecord audioRecord = null;

	public static void setRunning(boolean running) {
		AudioManager2.running = running;
	}

	public static boolean isRunning() {
		return AudioManager2.running;
	}

	public static int getTrackBufferSize() {
		return trackBufferSize;
	}
	
	static AudioTrack createTrack(StreamConfig streamConfig) {
		streamConfig.trackBufferSize = AudioTrack.getMinBufferSize(streamConfig.trackSampleRate,
				streamConfig.trackChannelConfig, streamConfig.trackAudioFormat);

		trackBufferSize = streamConfig.trackBufferSize;
		// -1 and -2 are the getMinBufferSize error codes; in that case the config size is zeroed
		// and no track is built.
		if (streamConfig.trackBufferSize == -1 || streamConfig.trackBufferSize == -2) {
			streamConfig.trackBufferSize = 0;
			return null;
		}
		try {
			audioTrack = new AudioTrack(streamConfig.streamType, streamConfig.trackSampleRate,
					streamConfig.trackChannelConfig, streamConfig.trackAudioFormat, trackBufferSize
							* AudioConfig.initTrackBufferArgs, streamConfig.trackMode);
		} catch (IllegalArgumentException e) {
			audioTrack = null;
		}
		// Reduces to: a track exists but its state is not 1 (STATE_INITIALIZED), so it is released
		// rather than kept.
		if (((audioTrack == null) || (audioTrack.getState() != 1))
				&& (audioTrack != null)) {
			audioTrack.release();
			audioTrack = null;
		}
		return audioTrack;
	}

	public synchronized static AudioWriter getPlayback() {
		return playback;
	}
	
	static AudioRecord createRecord(StreamConfig streamConfig) {
		recordBufferSize = 1024 * AudioConfig.initBufferArgs;
		streamConfig.recordBufferSize = AudioRecord.getMinBufferSize(streamConfig.recordSampleRate,
				streamConfig.recordChannelConfig, streamConfig.recordAudioFormat);
		if (streamConfig.recordBufferSize == -1 || streamConfig.recordBufferSize == -2) {
			return null;
		}

		// Raised to at least 1024 * initBufferArgs: with multiple 4, a minimum of 3584 becomes
		// 4096, while a minimum of 8192 stays.
		if (streamConfig.recordBufferSize < recordBufferSize) {
			streamConfig.recordBufferSize = recordBufferSize;
		}

		try {
			audioRecord = new AudioRecord(streamConfig.audioSource, streamConfig.recordSampleRate,
					streamConfig.recordChannelConfig, streamConfig.recordAudioFormat, streamConfig.recordBufferSize);

			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				audioRecord.release();
				audioRecord = null;
				return null;
			}
		} catch (IllegalArgumentException e) {
			audioRecord = null;
		}

		return audioRecord;
	}

	public static AudioRecorder getRecorder() {
		return recorder;
	}
	
	/**
	 * 
	 * @param samplerate
	 * @return  1 if success, -5 if recording does not start in time, -6 on error.
	 */
	public synchronized static int prepare(int samplerate) {
		Log2.info(TAG, "AudioUtils prepare " + samplerate);
		stop();
		audioConfig = new StreamConfig(samplerate);
		try {
			playback = new TrackSession(audioConfig);
			// The RecordSession constructor has already started the record; this call throws when
			// creation failed, and the catch turns that into -6.
			recorder = new RecordSession(audioConfig);
			recorder.startRecording();

			long startTime = SystemClock.elapsedRealtime();
			// Spins without sleeping until the state is 3 (RECORDSTATE_RECORDING); the local
			// startTime shadows the static field.
			while (true) {
				if (recorder.getRecordingState() == 3) {
					Log2.info(TAG,
							"AudioUtils create Track AND Record Objects!");
					return 1;
				}
				if (SystemClock.elapsedRealtime() - startTime > 2000) {
					Log2.info(TAG, "wait for startRecordState too long!");
					return -5;
				}
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			Log2.error(TAG, "create AudioTrack or AudioRecord err! samplerates:"
					+ samplerate);
			return -6;
		}
	}
	
	public static void markStartTime() {
		startTime = SystemClock.elapsedRealtime();
	}

	/**
	 * start audio resource.
	 * 
	 * @return true if success, otherwise false.
	 */
	public synchronized static boolean start() {
		// Each prepare rebuilds an Android object that stop released; the results are ignored, so
		// only a thrown exception gives false.
		try {
			if (playback != null) {
				playback.prepare();
			}
			if (recorder != null) {
				recorder.prepare();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * stop audio resource.
	 * 
	 * @return true if success, otherwise false.
	 */
	public synchronized static boolean stop() {
		// Releases the Android objects but keeps the session references, so a later start can
		// rebuild them.
		try {
			if (playback != null) {
				playback.release();
			}
			if (recorder != null) {
				recorder.release();
			}
			Log2.info(TAG, "mAudioTrackAccess:" + playback );
			Log2.info(TAG, "mAudioRecordAccess:" + recorder );
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}


}
