/*
 * Holds the process-wide audio output and input, an AudioTrack wrapped by PlayTrack and an
 * AudioRecord wrapped by RecordSource, both built from one AudioConfig. prepare releases the old
 * pair, builds new wrappers whose constructors call back into createTrack and createRecord, and
 * waits for recording to start. releaseAll frees the platform objects but keeps the wrappers, so
 * startAll can recreate them through each wrapper's prepare.
 */
package com.cylalix.audio.driver.core.IV.io;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.SystemClock;

import com.cylalix.audio.driver.core.IV.util.Config;
import com.cylalix.audio.driver.core.IV.util.Logger;

public class AudioUtils {
    private static String logTag = "AudioUtils";
    private static int minBufferSize = 0;
    /**
     * initBufferArgs << 10 is initBufferArgs * 1024, so 4 gives 4096. It is recomputed in each
     * createRecord, so later Config changes apply to the next recorder.
     */
    private static int recordBufferSize = Config.initBufferArgs << 10;
    private static AudioOutput trackAccess = null;
    private static AudioTrack audioTrack = null;
    private static boolean flag = false;
    public static Object lockTrack = new Object();
    public static Object lockRecord = new Object();
    public static long startTime;
    private static AudioConfig audioConfig = null;
    private static AudioInput recordAccess = null;
    private static AudioRecord audioRecord = null;

    public static void setFlag(boolean f) {
        flag = f;
    }

    public static boolean isFlag() {
        return flag;
    }

    public static int getMinBufferSize() {
        return minBufferSize;
    }

    static AudioTrack createTrack(AudioConfig config) {
        minBufferSize = AudioTrack.getMinBufferSize(config.sampleRate, config.channelConfig, config.audioFormat);
        config.minBufferSize = minBufferSize;
        // getMinBufferSize returns -1 or -2 on error. Then no track is built, and the config's
        // size is reset to 0 while the static minBufferSize keeps the error code.
        if (config.minBufferSize == -1 || config.minBufferSize == -2) {
            config.minBufferSize = 0;
            return null;
        }

        try {
            // The buffer is the platform minimum times Config.initTrackBufferArgs, for example
            // 3528 * 2 = 7056 bytes. An IllegalArgumentException leaves the result null.
            audioTrack = new AudioTrack(config.streamType, config.sampleRate, config.channelConfig, config.audioFormat, minBufferSize * Config.initTrackBufferArgs, config.mode);
        } catch (IllegalArgumentException e) {
            audioTrack = null;
        }

        // drop a track that failed to initialize
        if (audioTrack != null && audioTrack.getState() != 1) {
            audioTrack.release();
            audioTrack = null;
        }

        return audioTrack;
    }

    public static synchronized AudioOutput getTrackAccess() {
        return trackAccess;
    }

    static AudioRecord createRecord(AudioConfig config) {
        recordBufferSize = Config.initBufferArgs << 10;
        config.recordBufferSize = AudioRecord.getMinBufferSize(config.recordSampleRate, config.recordChannelConfig, config.recordAudioFormat);
        // The platform minimum is raised to the configured floor but never lowered: a minimum of
        // 3528 with a floor of 4096 becomes 4096, while 8192 stays 8192.
        if (config.recordBufferSize != -1 && config.recordBufferSize != -2 && config.recordBufferSize < recordBufferSize) {
            config.recordBufferSize = recordBufferSize;
        }

        if (config.recordBufferSize != -1 && config.recordBufferSize != -2) {
            try {
                audioRecord = new AudioRecord(config.audioSource, config.recordSampleRate, config.recordChannelConfig, config.recordAudioFormat, config.recordBufferSize);
                // State 1 is AudioRecord.STATE_INITIALIZED; a recorder that did not reach it is
                // released, so the caller sees null.
                if (audioRecord.getState() != 1) {
                    audioRecord.release();
                    audioRecord = null;
                    return null;
                }
            } catch (IllegalArgumentException e) {
                audioRecord = null;
            }

            return audioRecord;
        }

        return null;
    }

    public static AudioInput getRecordAccess() {
        return recordAccess;
    }

    /**
     * Returns 1 once recording runs and -5 if it does not start in time. It returns -6 if building
     * either wrapper or starting recording throws, for example when RecordSource.startRecording
     * finds no recorder.
     */
    public static synchronized int prepare(int sampleRate) {
        Logger.log(logTag, "AudioUtils prepare " + sampleRate);
        releaseAll();
        audioConfig = new AudioConfig(sampleRate);

        try {
            trackAccess = new PlayTrack(audioConfig);
            recordAccess = new RecordSource(audioConfig);
            recordAccess.startRecording();
            long executionTime = SystemClock.elapsedRealtime();

            // wait up to two seconds for the recorder to start
            do {
                // 3 is AudioRecord.RECORDSTATE_RECORDING; the loop polls without pausing.
                if (recordAccess.getRecordingState() == 3) {
                    Logger.log(logTag, "AudioUtils create Track AND Record Objects!");
                    return 1;
                }
            } while (SystemClock.elapsedRealtime() - executionTime <= 2000L);

            Logger.log(logTag, "wait for startRecordState too long!");
            return -5;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(logTag, "create AudioTrack or AudioRecord err! samplerates:" + sampleRate);
            return -6;
        }
    }

    public static void markStartTime() {
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Each wrapper's prepare only builds a platform object when it has none, so this is what
     * recreates them after releaseAll. Their boolean results are ignored, and only an exception
     * gives false.
     */
    public static synchronized boolean startAll() {
        try {
            if (trackAccess != null) {
                trackAccess.prepare();
            }

            if (recordAccess != null) {
                recordAccess.prepare();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static synchronized boolean releaseAll() {
        try {
            if (trackAccess != null) {
                trackAccess.release();
            }

            if (recordAccess != null) {
                recordAccess.release();
            }

            Logger.log(logTag, "mAudioTrackAccess:" + trackAccess);
            Logger.log(logTag, "mAudioRecordAccess:" + recordAccess);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
