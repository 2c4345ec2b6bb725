/*
 * Holds one process-wide player and recorder, plus the helpers that build their AudioTrack and
 * AudioRecord. prepareAudio releases any previous pair, builds new ones for a sample rate and
 * waits for recording to begin. stopAudio releases the underlying audio objects but keeps the
 * wrappers, so startAudio can call prepare on them to create fresh ones. prepareAudio, startAudio
 * and stopAudio are synchronized on the class.
 */
package com.cylalix.audio.driver.core.device;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.SystemClock;

import com.cylalix.audio.driver.core.util.Config;
import com.cylalix.audio.driver.core.util.Logger;

public class AudioUtils {

	private static String TAG = "AudioUtils";
	private static int minTrackBufferSize = 0;
	/**
	 * Initial value only. createAudioRecord recomputes it from Config.initBufferArgs on each call;
	 * for example, 4 << 10 = 4096.
	 */
	private static int minRecordBufferSize = Config.initBufferArgs << 10;
	private static Player trackSink = null;
	private static AudioTrack audioTrack = null;
	private static boolean enabled = false;
	public static Object trackLock = new Object();
	public static Object recordLock = new Object();
	/**
	 * Set to the current time by markTime. DovilaApi.uninitAudio moves it back by Config.timeout.
	 */
	public static long lastTime = 0;

	private static AudioConfig config = null;
	private static AudioRecorder recordSource = null;
	private static AudioRecord audioRecord = null;

	public static void setEnabled(boolean enabled) {
		AudioUtils.enabled = enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static int getTrackBufferSize() {
		return minTrackBufferSize;
	}

	static AudioTrack createAudioTrack(AudioConfig trackConfig) {
		// minTrackBufferSize keeps even an error code, while the config field is reset to 0 below
		// in that case.
		minTrackBufferSize = (trackConfig.trackBufferSize = AudioTrack.getMinBufferSize(
				trackConfig.sampleRate, trackConfig.channelConfig,
				trackConfig.audioFormat));
		if (trackConfig.trackBufferSize == AudioTrack.ERROR || trackConfig.trackBufferSize == AudioTrack.ERROR_BAD_VALUE) {
			trackConfig.trackBufferSize = 0;
			return null;
		}
		// The requested size is the platform minimum times Config.initTrackBufferArgs; for
		// example, 3528 * 2 = 7056 bytes.
		try {
			 /*
            * Create Audio Track
           */
			audioTrack = new AudioTrack(
				trackConfig.streamType, trackConfig.sampleRate, 
				trackConfig.channelConfig, trackConfig.audioFormat, 
				minTrackBufferSize * Config.initTrackBufferArgs, trackConfig.transferMode);
		} catch (IllegalArgumentException e) {
			audioTrack = null;
		}
		// A track that was created but did not initialize is released, so callers get either an
		// initialized track or null.
		if (audioTrack == null || audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
			if (audioTrack != null) {
				audioTrack.release();
				audioTrack = null;
			}
		}
		return audioTrack;
	}

	public synchronized static Player getTrackSink() {
		return trackSink;
	}

	static AudioRecord createAudioRecord(AudioConfig recordConfig) {

		minRecordBufferSize = Config.initBufferArgs << 10;
		recordConfig.recordBufferSize = AudioRecord.getMinBufferSize(
				recordConfig.recordSampleRate, recordConfig.recordChannelConfig, recordConfig.recordAudioFormat);
		// A valid platform minimum below Config.initBufferArgs KiB is raised to that size; for
		// example, 3584 becomes 4096. Negative error codes skip this step and are caught by the
		// next check.
		if (recordConfig.recordBufferSize >= 0 && recordConfig.recordBufferSize < minRecordBufferSize) {
			recordConfig.recordBufferSize = minRecordBufferSize;
		}
		if (recordConfig.recordBufferSize == AudioRecord.ERROR
				|| recordConfig.recordBufferSize == AudioRecord.ERROR_BAD_VALUE) {
			return null;
		}

		try {
			audioRecord = new AudioRecord(recordConfig.audioSource,
					recordConfig.recordSampleRate, recordConfig.recordChannelConfig, 
					recordConfig.recordAudioFormat,
					recordConfig.recordBufferSize);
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

	public static AudioRecorder getRecordSource() {
		return recordSource;
	}

	/**
	 * Releases the old sink and source and replaces them with new objects on every call. Returns
	 * 1 when ready, -5 if recording is not reached within 2000 ms, -6 on an exception.
	 */
	public synchronized static int prepareAudio(int samplerate) {
		Logger.info(TAG, "AudioUtils prepare " + samplerate);
		stopAudio();
		config = new AudioConfig(samplerate);
		int status = 0;
		try {
			trackSink = new AudioPlayer(config);
			// The constructor already prepares the recorder and starts recording. Calling
			// startRecording again here throws if no recorder exists, which leads to -6.
			recordSource  = new AudioRecorder2(config);
			recordSource.startRecording();
			boolean startRecordResult = true;
			// 检测录音资源状态
			long enterRecordTime = SystemClock.elapsedRealtime();
			// Busy-waits without sleeping.
			while(recordSource.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				if (SystemClock.elapsedRealtime() - enterRecordTime > 2000) {
					Logger.info(TAG, "wait for startRecordState too long!");
					startRecordResult = false;
					break;
				}
			}
			
			if (startRecordResult) {
				Logger.info(TAG, "AudioUtils create Track AND Record Objects!");
				status = 1;
			} else {
				status = -5;
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = -6;
			Logger.warn(TAG, "create AudioTrack or AudioRecord err! samplerates:" + samplerate);	
		}
		return status;
	}

	public static void markTime() {
		lastTime = SystemClock.elapsedRealtime();
	}

	public synchronized static boolean startAudio() {
		try {
			// After stopAudio the wrappers hold no audio object, so prepare creates new ones. The
			// prepare results are not checked, and true is returned whenever no exception occurs.
			if (trackSink != null)
				trackSink.prepare();
			if (recordSource != null)
				recordSource.prepare();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public synchronized static boolean stopAudio() {
		try {
			if (trackSink != null) {
				// Only the inner objects are released; trackSink and recordSource stay non-null
				// for startAudio.
				trackSink.release();
			}
			if (recordSource != null) {
				recordSource.release();
			}

			Logger.info(TAG, "mAudioTrackAccess:" + trackSink);
			Logger.info(TAG, "mAudioRecordAccess:" + recordSource);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
