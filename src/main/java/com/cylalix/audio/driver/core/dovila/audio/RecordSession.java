/*
 * Wraps one AudioRecord built by AudioManager2.createRecord, with every method synchronized on the
 * session. Construction calls prepare, which creates and starts the record and waits for it to
 * report recording; release drops the record so that a later prepare builds a fresh one.
 */
package com.cylalix.audio.driver.core.dovila.audio;

import android.media.AudioRecord;
import android.os.SystemClock;

class RecordSession implements AudioRecorder {
    private StreamConfig config;
    private AudioRecord recorder = null;

    public RecordSession(StreamConfig config) {
        this.config = config;
        prepare();
    }

    @Override
    public synchronized boolean prepare() {
        if (recorder == null) {
            recorder = AudioManager2.createRecord(config);
            // If createRecord returned null, startRecording throws, the catch returns false and
            // the field stays null, so the next prepare retries.
            try {
                startRecording();
                long startTime = SystemClock.elapsedRealtime();
                // Spins up to 2000 ms without sleeping for RECORDSTATE_RECORDING.
                while (true) {
                    if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        System.out.println("\u5f55\u97f3\u8d44\u6e90\u51c6\u5907\u5b8c\u6210");
                        return true;
                    }
                    if (SystemClock.elapsedRealtime() - startTime > 2000) {
                        System.out.println("recording resource is occupied.");
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return true;
        }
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
    public synchronized int read(short[] buffer, int offset, int size) {
        if (recorder != null) {
            return recorder.read(buffer, offset, size);
        } else {
            // Without a record this returns -2, so callers see a negative count rather than zero
            // samples.
            return -2;
        }
    }

    @Override
    public synchronized int getRecordingState() {
        if (recorder != null) {
            return recorder.getRecordingState();
        } else {
            // -3 never equals RECORDSTATE_RECORDING (3), so the wait in AudioManager2.prepare runs
            // out and returns -5.
            return -3;
        }
    }

  
    @Override
    public synchronized void startRecording() {
        if (recorder != null && recorder.getState() != AudioRecord.STATE_UNINITIALIZED)
            recorder.startRecording();
        else
            throw sneakyThrow(new Exception("startRecording failed!"));
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is needed; the
        // erased cast rethrows the original checked Exception.
        throw (T) thrown;
    }

}
