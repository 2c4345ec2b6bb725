/*
 * Wraps one AudioRecord that AudioUtils.createRecord builds in prepare, which also starts
 * recording and waits for it to run. Methods are synchronized on the instance and report -2, -3 or
 * an exception when no recorder exists. release stops and frees the recorder, and the next prepare
 * builds and starts a new one.
 */
package com.cylalix.audio.driver.core.IV.io;

import android.media.AudioRecord;
import android.os.SystemClock;

import lombok.SneakyThrows;

class RecordSource implements AudioInput {
    private AudioRecord recorder = null;
    private AudioConfig config;

    public RecordSource(AudioConfig config) {
        this.config = config;
        prepare();
    }

    @Override
    public synchronized boolean prepare() {
        // An existing recorder returns true at once without checking that it is recording. A
        // failed createRecord leaves null, so startRecording throws and false is returned, and the
        // next prepare tries again.
        if (recorder == null) {
            recorder = AudioUtils.createRecord(config);

            try {
                startRecording();
                long executionTime = SystemClock.elapsedRealtime();

                // wait up to two seconds for the recorder to start
                do {
                    if (recorder.getRecordingState() == 3) {
                        System.out.println("录音资源准备完成");
                        return true;
                    }
                } while (SystemClock.elapsedRealtime() - executionTime <= 2000);

                System.out.println("recording resource is occupied.");
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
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
    public synchronized int read(short[] audioBuffer, int offsetInShorts, int sizeInShorts) {
        return recorder != null ? recorder.read(audioBuffer, offsetInShorts, sizeInShorts) : -2;
    }

    @Override
    public synchronized int getRecordingState() {
        return recorder != null ? recorder.getRecordingState() : -3;
    }

    @Override
    @SneakyThrows
    public synchronized void startRecording() {
        // State 0 is AudioRecord.STATE_UNINITIALIZED; Lombok's SneakyThrows lets this checked
        // Exception escape without a throws clause.
        if (recorder == null || recorder.getState() == 0) {
            throw new Exception("startRecording failed!");
        } else {
            recorder.startRecording();
        }
    }
}
