/*
 * Owns the static AudioTrack and AudioRecord objects and the two wrappers that hand them to the
 * rest of the driver. prepare builds a fresh DecodeState and both wrappers for a sample rate,
 * stopAll releases the platform objects while keeping the wrappers, and startAll has the wrappers
 * recreate them. The two factory methods size buffers from DecodeConfig and return null rather
 * than an uninitialized object.
 */
package com.cylalix.audio.driver.core.sdk.audio;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.SystemClock;

import com.cylalix.audio.driver.core.impl.util.DecodeConfig;
import com.cylalix.audio.driver.core.impl.util.Logger;

public class AudioUtils
{

    private static String TAG = "AudioUtils";

    /**
     * Raw result of the last AudioTrack.getMinBufferSize call, stored before the error check, so
     * getBufferSize can report an error code.
     */
    private static int lastBufferSize = 0;
    private static int recordBufferSize = DecodeConfig.initBufferArgs << 10;

    private static AudioPlayer trackWrapper = null;
    private static AudioTrack audioTrack = null;

    private static boolean enabledFlag = false;

    public static void setEnabled(boolean enabled)
    {
        AudioUtils.enabledFlag = enabled;
    }

    public static boolean isEnabled()
    {
        return AudioUtils.enabledFlag;
    }

    public static int getBufferSize()
    {
        return lastBufferSize;
    }

    static AudioTrack createAudioTrack(DecodeState config)
    {
        config.minTrackBufferSize = AudioTrack.getMinBufferSize(config.sampleRate,
                config.channelConfig, config.audioFormat);
        lastBufferSize = config.minTrackBufferSize;

        if (config.minTrackBufferSize == AudioTrack.ERROR_BAD_VALUE
                || config.minTrackBufferSize == AudioTrack.ERROR)
        {
            config.minTrackBufferSize = 0;
            return null;
        }
        // Track buffer is the platform minimum times initTrackBufferArgs, e.g. 3528 × 2 = 7056
        // bytes.
        int track_buffer_size = lastBufferSize * DecodeConfig.initTrackBufferArgs;

        try
        {
            audioTrack = new AudioTrack(config.streamType, config.sampleRate, config.channelConfig,
                    config.audioFormat, track_buffer_size, config.transferMode);
        }
        catch (IllegalArgumentException e)
        {
            audioTrack = null;
        }
        // A track built but not in STATE_INITIALIZED is released, so callers only get null or an
        // initialized track.
        if (audioTrack == null || audioTrack.getState() != AudioTrack.STATE_INITIALIZED)
        {
            if (audioTrack != null)
            {
                audioTrack.release();
                audioTrack = null;
            }
        }
        return audioTrack;
    }

    public static Object recordLock = new Object();
    public static Object trackLock = new Object();

    public static long lastTimestamp;

    public static synchronized AudioPlayer getTrackWrapper()
    {
        return trackWrapper;
    }

    private static AudioRecord audioRecord = null;

    static AudioRecord createAudioRecord(DecodeState config)
    {
    	// Re-read on each call, so a change made through setInitBufferArgs applies to the next
    	// recorder; the shift converts KB to bytes.
    	recordBufferSize = DecodeConfig.initBufferArgs << 10;

        config.minRecordBufferSize = AudioRecord.getMinBufferSize(config.recordSampleRate,
                config.recordChannelConfig, config.recordAudioFormat);
        
        // The platform minimum is raised to the configured size, never lowered; error codes are
        // negative and skip this branch, so the check below still sees them.
        if (config.minRecordBufferSize > 0 && config.minRecordBufferSize < recordBufferSize)
        {
            config.minRecordBufferSize = recordBufferSize;
        }
        
        if (config.minRecordBufferSize == AudioRecord.ERROR
                || config.minRecordBufferSize == AudioRecord.ERROR_BAD_VALUE)
        {
            return null;
        }
        try
        {
            audioRecord = new AudioRecord(config.audioSource, config.recordSampleRate,
                    config.recordChannelConfig, config.recordAudioFormat, config.minRecordBufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
            {
            	audioRecord.release();
            	audioRecord = null;
            	return null;
            }
        }
        catch (IllegalArgumentException e)
        {
            audioRecord = null;
        }
        return audioRecord;
    }

    private static AudioCapture recordWrapper = null;

    public static AudioCapture getRecordWrapper()
    {
        return recordWrapper;
    }

    private static DecodeState config = null;

    public static synchronized int prepare(int sampleRate)
    {
        long startRecordTime = 0;

        Logger.log(TAG, "AudioUtils prepare " + sampleRate);
        stopAll();
        // stopAll runs first so the previous track and recorder are released before new wrappers
        // replace them.
        AudioUtils.config = new DecodeState(sampleRate);
        try
        {
            trackWrapper = new TrackWrapper(AudioUtils.config);
            // The RecordWrapper constructor already creates and starts the recorder; if none could
            // be created, the startRecording below throws and the method returns -6.
            recordWrapper = new RecordWrapper(AudioUtils.config);
            recordWrapper.startRecording();
            startRecordTime = SystemClock.elapsedRealtime();

            // Polls without sleeping for up to 2000 ms until recording starts, returning -5 on
            // timeout.
            while (recordWrapper.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
            {
                if (SystemClock.elapsedRealtime() - startRecordTime > 2000)
                {
                    Logger.log(TAG, "wait for startRecordState too long!");
                    return -5;
                }
            }
            Logger.log(TAG, "AudioUtils create Track AND Record Objects!");

            return 1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.logError(TAG, "create AudioTrack or AudioRecord err! samplerates:" + sampleRate);
            return -6;
        }
    }

    public static void updateTimestamp()
    {
        lastTimestamp = SystemClock.elapsedRealtime();
    }

    /**
     * Recreates whichever platform objects stopAll released; a wrapper whose object still exists
     * does nothing. The wrappers' boolean results are ignored, so true only means nothing threw.
     */
    public static synchronized boolean startAll()
    {
        try
        {
            if (trackWrapper != null)
            {
                trackWrapper.prepareTrack();
            }

            if (recordWrapper != null)
            {
                recordWrapper.waitUntilReady();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static synchronized boolean stopAll()
    {
        try
        {
            if (trackWrapper != null)
            {
                trackWrapper.releaseTrack();
            }
            if (recordWrapper != null)
            {
                recordWrapper.release();
            }

            Logger.log(TAG, "mAudioTrackAccess:" + trackWrapper);
            Logger.log(TAG, "mAudioRecordAccess:" + recordWrapper);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
