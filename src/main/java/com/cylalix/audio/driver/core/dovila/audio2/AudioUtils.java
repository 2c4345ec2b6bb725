/*
 * Keeps one process-wide AudioParams, AudioPlayer and AudioRecorder, and builds the AudioTrack and
 * AudioRecord they wrap. prepare creates the three objects for a sample rate and waits for
 * recording to begin; stop releases the platform objects but keeps the wrappers, and start
 * re-inits those same wrappers. createTrack and createRecord write the buffer sizes they chose
 * into the passed params and keep the last object created in static fields.
 */
package com.cylalix.audio.driver.core.dovila.audio2;

import android.annotation.SuppressLint;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.SystemClock;

import com.cylalix.audio.driver.core.dovila.common.Config;
import com.cylalix.audio.driver.core.dovila.common.Log2;

public class AudioUtils {

    private static String TAG = AudioUtils.class.getSimpleName();
    
    private static AudioParams params = null;
    
    private static AudioInput input = null;
    private static AudioOutput output = null;
    
    private static AudioRecord recorder = null;
    private static AudioTrack track = null;
    
    @SuppressLint("MissingPermission")
    static AudioTrack createTrack(AudioParams params){
        // trackBufferSize is assigned before the error check, so getTrackBufferSize reports the
        // queried value even when it is an error code.
        int minTrackSize = AudioTrack.getMinBufferSize(params.sampleRate,
                params.channelConfig, params.audioFormat);
        params.trackMinBufferSize = minTrackSize;
        trackBufferSize = params.trackMinBufferSize;
        if (params.trackMinBufferSize == AudioTrack.ERROR
                || params.trackMinBufferSize == AudioTrack.ERROR_BAD_VALUE) { //getminbuffersize failed,assign zero
            params.trackMinBufferSize = 0;
            return null;
        }
        try {
            // The buffer is the minimum times Config.initTrackBufferArgs: a minimum of 3528 bytes
            // with a factor of 2 gives 7056.
            track = new AudioTrack(params.streamType,
                    params.sampleRate,
                    params.channelConfig,
                    params.audioFormat,
                    trackBufferSize*Config.initTrackBufferArgs,
                    params.transferMode);
        } catch (IllegalArgumentException e) {
            track = null;
        }
        // A track that fails to initialize is released and null returned, so callers see null for
        // every failure.
        if (track == null || track.getState() != AudioTrack.STATE_INITIALIZED){
            if(track != null){
                track.release();
                track = null;    
            }
        }
        return track;
    }

    public synchronized static AudioOutput getOutput() {
        return output;
    }
    

    @SuppressLint("MissingPermission")
    static AudioRecord createRecord(AudioParams params){
        // Recomputed on each call so changes to Config.initBufferArgs after class loading apply: 4
        // kilobytes shifted by 10 gives 4096 bytes, and a platform minimum below that is raised to
        // it.
        recordBufferSize = Config.initBufferArgs << 10;

        int minRecordSize = AudioRecord.getMinBufferSize(params.recordSampleRate,
                params.recordChannelConfig, params.recordAudioFormat);
        if (minRecordSize != AudioRecord.ERROR && minRecordSize != AudioRecord.ERROR_BAD_VALUE
                && minRecordSize < recordBufferSize) {
            minRecordSize = recordBufferSize;
        }
        params.recordMinBufferSize = minRecordSize;

        // Error codes from getMinBufferSize skip the raise above and end here as null.
        if(params.recordMinBufferSize == AudioRecord.ERROR || params.recordMinBufferSize == AudioRecord.ERROR_BAD_VALUE){
            return null;
        }
        try {
            recorder = new AudioRecord(params.audioSource,params.recordSampleRate,
                    params.recordChannelConfig,
                    params.recordAudioFormat,
                    params.recordMinBufferSize);

            if(recorder.getState() != AudioRecord.STATE_INITIALIZED){
                recorder.release();
                recorder = null;
                return null;
            }
        } catch (IllegalArgumentException e) {
            recorder = null;
        }

        return recorder;
    }
    
    public static AudioInput getInput() {
        return input;
    }

    private static int recordBufferSize = Config.initBufferArgs << 10;

    private static int trackBufferSize = 0;
    
    public static int getTrackBufferSize(){
        return trackBufferSize;
    }
    
    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }
    
    public static Object trackLock = new Object();
    public static Object recordLock = new Object();
    
    public synchronized static int prepare(int sampleRate){
        Log2.debug(TAG, "AudioUtils prepare " + sampleRate);
        // Each call releases the earlier player and recorder and builds new params, player and
        // recorder.
        stop();
        params = new AudioParams(sampleRate);
        try {
            output = new AudioPlayer(params);
            input = new AudioRecorder(params);
            // The recorder's constructor already tried to start; this second start rethrows any
            // failure, which the catch turns into -6. Results: 1 ready, -5 recording not started
            // within 2000 ms, -6 on exception.
            input.startRecording();
            long st = SystemClock.elapsedRealtime();
            while (input.getRecordState() != AudioRecord.RECORDSTATE_RECORDING) {
                if (SystemClock.elapsedRealtime() - st > 2000) {
                    Log2.debug(TAG, "wait for startRecordState too long!");
                    return -5;
                }
            }
            Log2.debug(TAG, "AudioUtils create Track AND Record Objects!");
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            Log2.error(TAG, "create AudioTrack or AudioRecord err! samplerates:" + sampleRate);
            return -6;
        }
    }

    /**
     * Milliseconds of elapsedRealtime; markTime sets it to now and DovilaApi.uninitAudio moves it
     * back by Config.timeOut.
     */
    public static long lastActiveTime;
    
    public static void markTime(){
        lastActiveTime = SystemClock.elapsedRealtime();
    }
    
    /**
     * The init results are ignored, so true means only that nothing threw; wrappers that prepare
     * has not created yet are skipped.
     */
    public synchronized static boolean start(){
        try {
            if(output != null){
                output.init();
            }
            if(input != null){
                input.init();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Only the platform objects are released; input and output keep their wrappers so start can
     * rebuild them.
     */
    public synchronized static boolean stop(){
        try {
            if(output != null){
                output.release();
            }
            if(input != null){
                input.release();
            }
            Log2.debug(TAG, "mAudioTrackAccess:" + output);
            Log2.debug(TAG, "mAudioRecordAccess:" + input);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
}
