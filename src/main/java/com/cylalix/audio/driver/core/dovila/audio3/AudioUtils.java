/*
 * Static registry for the audio objects. prepare builds a new DecodeState for the sample rate,
 * then one player and one recorder bound to it, and waits until recording runs. stopAudio releases
 * both underlying Android objects but keeps the wrappers, so startAudio can rebuild them with the
 * same settings. The create methods are package-level factories the wrappers call; prepare,
 * startAudio, stopAudio and getPlayer share the class lock.
 */
package com.cylalix.audio.driver.core.dovila.audio3;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.SystemClock;

import com.cylalix.audio.driver.core.util2.Config;
import com.cylalix.audio.driver.core.util2.Logger;

/**
 * 管理音频相关类
 */
public class AudioUtils {
    private static String TAG = "AudioUtils";

    //录音记录
    private static AudioRecord audioRecord = null;
    //播放缓冲区大小
    private static int trackBufferSize = 0;
    //录音最小缓冲区
    private static int minRecordBufferSize = (Config.initBufferArgs) << 10;

    private static DecodeState driver = null;
    
    private static AudioPlayer player = null;
    private static AudioTrack audioTrack = null;
    private static AudioRecorder recorder = null;
    
    
    private static boolean audioEnabled = false;

    public static Object trackLock = new Object();
    public static Object recordLock = new Object();
    
    /**
     * Written by updateTimestamp and by DovilaApi.uninitAudio, which moves it back by
     * Config.timeout.
     */
    public static long lastUpdateTime;
    
    public static void setAudioEnabled(boolean enabled){
        audioEnabled = enabled;
    }

    public static boolean isAudioEnabled(){
        return audioEnabled;
    }
    
    public static int getTrackBufferSize(){
		return trackBufferSize;
    }

    static AudioTrack createAudioTrack(DecodeState driver) {


        // Both the static trackBufferSize and the state's trackMinBufferSize get the platform
        // minimum; on an error code only the state's copy is reset to 0.
        trackBufferSize = driver.trackMinBufferSize = AudioTrack.getMinBufferSize(driver.trackSampleRate, driver.trackChannelConfig, driver.trackAudioFormat);
        if (driver.trackMinBufferSize == AudioTrack.ERROR || driver.trackMinBufferSize == AudioTrack.ERROR_BAD_VALUE) {
            driver.trackMinBufferSize = 0;
            return null;
        }
        int audioBufferSize = 0;
        try {
            // 创建audiotrack对象
            audioBufferSize = trackBufferSize * Config.initTrackBufferArgs;
            // Example: a minimum of 3528 bytes with initTrackBufferArgs 2 requests 7056 bytes.
            audioTrack = new AudioTrack(driver.streamType, driver.trackSampleRate, driver.trackChannelConfig, driver.trackAudioFormat,
                    audioBufferSize, driver.transferMode);
        } catch (IllegalArgumentException e) {
            audioTrack = null;
        }
        // A track that was built but not initialized is released and null is returned, the same as
        // for a rejected argument.
        if (audioTrack == null || audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
        }
        return audioTrack;
    }
    
    
    public static synchronized AudioPlayer getPlayer(){
    	return player;
    }

    static AudioRecord createAudioRecord(DecodeState driver) {
        // Recomputed on every call, so later setInitBufferArgs values apply. Example:
        // initBufferArgs 4 gives 4 << 10 = 4096 bytes, so a platform minimum of 1792 is raised to
        // 4096. Negative error codes are not raised and lead to null below.
        minRecordBufferSize = (Config.initBufferArgs) << 10;
        driver.recordMinBufferSize = AudioRecord.getMinBufferSize(driver.recordSampleRate, driver.recordChannelConfig, driver.recordAudioFormat);
        if (driver.recordMinBufferSize > 0 && driver.recordMinBufferSize < minRecordBufferSize) {
            driver.recordMinBufferSize = minRecordBufferSize;
        }
        // The AudioTrack error codes equal AudioRecord's.
        if (driver.recordMinBufferSize == AudioTrack.ERROR || driver.recordMinBufferSize == AudioTrack.ERROR_BAD_VALUE) {
            return null;
        }
        try {
            audioRecord = new AudioRecord(driver.audioSource, driver.recordSampleRate, driver.recordChannelConfig, driver.recordAudioFormat,
                    driver.recordMinBufferSize);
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
    
    public static AudioRecorder getRecorder(){
    	return recorder;
    }

    public synchronized static int prepare(int sampleRate) {
        Logger.info(TAG, "AudioUtils prepare " + sampleRate);
        // The previous player and recorder release their Android objects before new wrappers
        // replace them.
        stopAudio();

        driver = new DecodeState(sampleRate);
        
        try {
        	player = new AudioPlayerImpl(driver);
        	recorder = new AudioRecorderImpl(driver);
			

            // The recorder constructor has already started recording. This call throws when no
            // AudioRecord was created, which ends in -6 below; otherwise it waits up to 2000 ms
            // for recording before returning -5.
            recorder.startRecording();
            long startWaitTime = SystemClock.elapsedRealtime();
            while (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                if (SystemClock.elapsedRealtime() - startWaitTime > 2000) {
                    Logger.info(TAG, "wait for startRecordState too long!");
                    return -5;
                }
            }

            Logger.info(TAG, "AudioUtils create Track AND Record Objects!");

            return 1;

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "create AudioTrack or AudioRecord err! samplerates:" + sampleRate);
        }
        return -6;
    }
    
    public static void updateTimestamp() {
        lastUpdateTime = SystemClock.elapsedRealtime();
    }

    public static synchronized boolean startAudio() {
        try {

            if (player != null) {
                // Each init builds only when its object was released, and their results are
                // ignored, so true means only that no exception occurred.
                player.initPlayer();
            }
            if (recorder != null) {
                recorder.initRecorder();
            }


            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static synchronized boolean stopAudio() {
        try {
  
            if (player != null) {
                player.releasePlayer();
            }
            
            if (recorder != null) {
                recorder.releaseRecorder();
            }
            Logger.info(TAG, "mAudioTrackAccess:" + player);
            Logger.info(TAG, "mAudioRecordAccess:" + recorder);
           

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

}
