/*
 * Holds the AudioRecord used for capture: init creates it through AudioUtils.createRecord and
 * starts it, read and getRecordState forward to it, and release stops and drops it so init can
 * build another.
 */
package com.cylalix.audio.driver.core.dovila.audio2;

import android.annotation.SuppressLint;
import android.media.AudioRecord;
import android.os.SystemClock;

/**
 * Owns at most one AudioRecord. Every method touching it is synchronized.
 */
class AudioRecorder implements AudioInput {
	
    private AudioParams params;

    private AudioRecord recorder = null;

    public AudioRecorder(AudioParams params) {
        this.params = params;
        init();
    }

    @Override
    @SuppressLint("MissingPermission")
    public synchronized boolean init() {
        // If createRecord returns null, startRecording throws. The exception is printed and false
        // is returned with recorder still null, so the next init tries again.
        if (recorder == null) {
            recorder = AudioUtils.createRecord(params);
            try {
                startRecording();
                long st = SystemClock.elapsedRealtime();
                // Busy-waits without sleeping, holding this object's lock, for up to 2000 ms. On
                // timeout false is returned but recorder stays assigned, so a later init returns
                // true without starting again.
                while (recorder.getRecordingState()!=AudioRecord.RECORDSTATE_RECORDING) {
                    if (SystemClock.elapsedRealtime() - st > 2000) {
                        System.out.println("recording resource is occupied.");
                        return false;
                    }
                }
                System.out.println("录音资源准备完成");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public synchronized boolean release() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;   
        }
        return true;
    }

    @Override
    public synchronized int read(short[] audioData, int offsetInShorts,
            int sizeInShorts) {
        if (recorder != null) {
            return recorder.read(audioData, offsetInShorts, sizeInShorts );
        } else {
            // With no recorder, read returns ERROR_BAD_VALUE, a negative code like AudioRecord's
            // own errors.
            return AudioRecord.ERROR_BAD_VALUE;
        }
    }

    @Override
    public synchronized int getRecordState() {
        if(recorder != null){
            return recorder.getRecordingState();
        }else{
            // ERROR_INVALID_OPERATION never equals RECORDSTATE_RECORDING, so a loop waiting on
            // this value times out when no recorder exists.
            return AudioRecord.ERROR_INVALID_OPERATION;
        }
    }

    @Override
    public synchronized void startRecording() {
        try {
            // Throws when the recorder is missing or uninitialized; any AudioRecord failure is
            // rethrown unchanged through sneakyThrow, which lets the checked Exception leave
            // without a throws clause.
            if(recorder != null && recorder.getState()!=AudioRecord.STATE_UNINITIALIZED){
                recorder.startRecording();
            }else{
                throw new Exception("startRecording failed!");
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown; the RuntimeException
        // return type only lets callers write throw sneakyThrow(t) and is never returned.
        throw (T) thrown;
    }
}
