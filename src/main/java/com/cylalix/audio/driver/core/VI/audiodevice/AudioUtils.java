/*
 * Static owner of the app's single player and recorder pair, both built from one AudioConfig.
 * prepare(sampleRate) releases any old pair, builds new ones and waits up to 2000 ms for recording
 * to start. stop releases the underlying device objects but keeps the wrappers, so start can
 * rebuild them from the same config. The package-private factories size the buffers from Android's
 * minimums and Config multipliers. Besides these, the class holds shared flags and the timestamp
 * that DovilaApi moves back in uninitAudio.
 */
package com.cylalix.audio.driver.core.VI.audiodevice;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.SystemClock;

import com.cylalix.audio.driver.core.VI.util.Config;
import com.cylalix.audio.driver.core.VI.util.Logger;

public class AudioUtils {
    private static String TAG = "AudioUtils";
    private static int trackBufferSize = 0;
    /**
     * Evaluated when the class loads and recomputed in createAudioRecord. The shift multiplies by
     * 1024, so initBufferArgs 4 gives 4096.
     */
    private static int recordBufferSize = Config.initBufferArgs<<10;
    private static AudioSink player = null;
    private static AudioTrack audioTrack = null;
    private static boolean running = false;
    public static void setRunning(boolean isRunning){
        running = isRunning;
    }
    public static boolean isRunning(){
        return running;
    }
    public static int getTrackBufferSize(){
        return trackBufferSize;
    }
    public static Object trackLock = new Object();
    public static Object recordLock = new Object();
    public static long timestamp;
    static AudioTrack createAudioTrack(AudioConfig config){
        config.bufferSize = AudioTrack.getMinBufferSize(config.sampleRate, config.channelConfig, config.audioFormat);
        // trackBufferSize is set before the error check, so after a failure it holds the error
        // code, while config.bufferSize is reset to 0.
        trackBufferSize = config.bufferSize;
        if (config.bufferSize != AudioTrack.ERROR && config.bufferSize != AudioTrack.ERROR_BAD_VALUE) {
            try {
                // The buffer is the minimum times Config.initTrackBufferArgs; for example, a
                // minimum of 4000 with a factor of 2 gives 8000.
                audioTrack = new AudioTrack(config.streamType, config.sampleRate, config.channelConfig, config.audioFormat, trackBufferSize*Config.initTrackBufferArgs, config.mode);
            } catch (IllegalArgumentException e) {
                audioTrack = null;
            }
            // A track that constructs but does not initialize is released, and null is returned.
            if (audioTrack == null || audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                if (audioTrack != null) audioTrack.release();
                audioTrack = null;
            }
        }else{
            config.bufferSize = 0;
            return null;
        }
        return audioTrack;
    }
    public synchronized static AudioSink getPlayer(){
        return player;
    }
    private static AudioRecord audioRecord = null;
    static AudioRecord createAudioRecord(AudioConfig config){
        recordBufferSize = Config.initBufferArgs<<10;
        config.recordBufferSize = AudioRecord.getMinBufferSize(config.recordSampleRate,config.recordChannelConfig,config.recordAudioFormat);
        // A positive minimum is raised to at least recordBufferSize; for example, 3584 with
        // initBufferArgs 8 becomes 8192. Negative error codes skip this and reach the check below.
        if(config.recordBufferSize > 0 && config.recordBufferSize < recordBufferSize) config.recordBufferSize = recordBufferSize;
        // AudioTrack's ERROR and ERROR_BAD_VALUE constants have the same values (-1 and -2) as
        // AudioRecord's.
        if (config.recordBufferSize != AudioTrack.ERROR && config.recordBufferSize != AudioTrack.ERROR_BAD_VALUE) {
            try {
                audioRecord = new AudioRecord(config.audioSource, config.recordSampleRate, config.recordChannelConfig, config.recordAudioFormat, config.recordBufferSize);
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    audioRecord.release();
                    audioRecord = null;
                    return null;
                }
            } catch (IllegalArgumentException e) {
                // A constructor that rejects the arguments also ends in a null return.
                audioRecord = null;
            }
        }else{
            return null;
        }
        return audioRecord;
    }
    public static AudioRecorder getRecorder(){
        return recorder;
    }
    private static AudioConfig config = null;
    private static AudioRecorder recorder = null;

    /**
     * Returns 1 on success, -5 if recording does not start within 2000 ms and -6 on any exception.
     * A failed AudioRecord makes recorder.start throw, which produces -6. A failed AudioTrack is
     * not reported, because AudioPlayer keeps a null track.
     */
    public synchronized static int prepare(int sampleRate){
        Logger.log(TAG,"AudioUtils prepare "+sampleRate);
        config = new AudioConfig(sampleRate);
        try {
            if (player != null) player.release();
            if (recorder != null) recorder.release();
            player = new AudioPlayer(config);
            recorder = new AudioRecorder2(config);
            // AudioRecorder2's constructor has already started recording; this call starts it
            // again before the wait.
            recorder.start();
            long timestamp = SystemClock.elapsedRealtime();
            while (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                if ((SystemClock.elapsedRealtime()-timestamp)>2000) {
                    Logger.log(TAG,"wait for startRecordState too long!");
                    return -5;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Logger.logError(TAG,"create AudioTrack or AudioRecord err! samplerates:"+sampleRate);
            return -6;
        }
        Logger.log(TAG,"AudioUtils create Track AND Record Objects!");
        return 1;
    }
    public static void markStartTime() {
        timestamp = SystemClock.elapsedRealtime();
    }
    public synchronized static boolean start(){
        try {
            // Results of prepare are ignored, so true means only that nothing threw. After stop,
            // this rebuilds the track and record with the last config.
            if (player != null) player.prepare();
            if (recorder != null) recorder.prepare();
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public synchronized static boolean stop(){
        try{
            // The wrappers stay assigned after release, which is what lets start rebuild them.
            if(player!=null) player.release();
            if(recorder!=null) recorder.release();
            Logger.log(TAG,"mAudioTrackAccess:"+player);
            Logger.log(TAG,"mAudioRecordAccess:"+recorder);
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
