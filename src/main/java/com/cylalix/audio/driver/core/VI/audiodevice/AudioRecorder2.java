/*
 * Wraps one AudioRecord behind AudioRecorder, created by AudioUtils.createAudioRecord. prepare
 * builds the record, starts it and waits until it is recording, and release stops it and drops it
 * so prepare can build it again. Every method is synchronized on the instance, and a null record
 * yields fixed fallback values.
 */
package com.cylalix.audio.driver.core.VI.audiodevice;

import android.media.AudioRecord;
import android.os.SystemClock;

class AudioRecorder2 implements AudioRecorder{
    private AudioConfig config;
    private AudioRecord audioRecord = null;
    public AudioRecorder2(AudioConfig config){
        this.config = config;
        // The constructor already starts recording when creation succeeds.
        prepare();
    }
    @Override
    public synchronized boolean prepare() {
        // An existing record returns true without checking whether it is recording.
        if (audioRecord == null) {
            audioRecord = AudioUtils.createAudioRecord(config);
            try {
                // If createAudioRecord returned null, start throws, and the catch below turns that
                // into false.
                start();
                long timestamp = SystemClock.elapsedRealtime();
                // Busy-waits without sleeping for up to 2000 ms. On timeout the record is kept, so
                // a later prepare returns true at once.
                while (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    if ((SystemClock.elapsedRealtime()-timestamp)>2000) {
                        System.out.println("recording resource is occupied.");
                        return false;
                    }
                }
                System.out.println("录音资源准备完成");
                return true;
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }else{
            return true;
        }
    }

    @Override
    public synchronized boolean release() {
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
        return true;
    }

    @Override
    public synchronized int read(short[] audioData, int offsetInShorts, int sizeInShorts) {
        if(audioRecord!=null) {
            return audioRecord.read(audioData, offsetInShorts, sizeInShorts);
        }
        // Without a record, read returns AudioRecord.ERROR_BAD_VALUE instead of a sample count.
        return AudioRecord.ERROR_BAD_VALUE;
    }

    @Override
    public synchronized int getRecordingState() {
        if(audioRecord!=null) {
            return audioRecord.getRecordingState();
        }
        // Gives -3 when there is no record.
        return -3;
    }

    @Override
    public synchronized void start() {
        // Throws an unchecked exception when there is no record or it failed to initialize,
        // instead of letting startRecording fail.
        if(audioRecord==null || audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED){
            throw sneakyThrow(new Exception("startRecording failed!"));
        }else{
            audioRecord.startRecording();
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original exception propagates as is. The RuntimeException
        // return type is never produced; it only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
