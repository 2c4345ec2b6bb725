/*
 * Wraps one AudioRecord built from a DecodeState's recording settings. The constructor creates it
 * and starts recording through initRecorder, and every method holds the instance lock. Without a
 * recorder, readSamples returns -2, getRecordingState returns -3 and startRecording throws.
 */
package com.cylalix.audio.driver.core.dovila.audio3;

import android.media.AudioRecord;
import android.os.SystemClock;

class AudioRecorderImpl implements AudioRecorder {

    private AudioRecord audioRecord = null;
    private DecodeState driver;

    public AudioRecorderImpl(DecodeState driver) {
        this.driver = driver;
        initRecorder();
    }


    /* (non-Javadoc)
     * @see com.cylalix.audio.driver.core.V.audio3.AudioRecorder#initRecorder()
     */
    @Override
    public synchronized boolean initRecorder() {
        if (audioRecord == null) {
            // createAudioRecord may return null; startRecording then throws, and the catch turns
            // that into false.
            audioRecord = AudioUtils.createAudioRecord(driver);
            try {
                startRecording();
                long timeoutTime = SystemClock.elapsedRealtime();
                // Busy-waits without sleeping until recording is reported, giving up after 2000 ms
                // of elapsed real time.
                while (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    if (SystemClock.elapsedRealtime() - timeoutTime > 2000) {
                        System.out.println("recording resource is occupied.");
                        return false;
                    }
                }
                System.out.println("\u5f55\u97f3\u8d44\u6e90\u51c6\u5907\u5b8c\u6210");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        // An existing recorder counts as success without checking whether it is still recording.
        return true;
    }

    /* (non-Javadoc)
     * @see com.cylalix.audio.driver.core.V.audio3.AudioRecorder#releaseRecorder()
     */
    @Override
    public synchronized boolean releaseRecorder() {
        if (audioRecord != null) {
            // The field is cleared so the next initRecorder builds and starts a fresh AudioRecord.
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see com.cylalix.audio.driver.core.V.audio3.AudioRecorder#readSamples(short[], int, int)
     */
    @Override
    public synchronized int readSamples(short[] buffer, int offset,
                                        int sizeInShorts) {
        if (audioRecord != null) {
            // Returns AudioRecord.read's count of shorts read or its negative error code.
            return audioRecord.read(buffer, offset, sizeInShorts);
        }
        return -2;
    }

    @Override
    public synchronized int getRecordingState() {
        if (audioRecord != null) {
            return audioRecord.getRecordingState();
        }
        return -3;
    }

    @Override
    public synchronized void startRecording() {
        try {
            if (audioRecord == null || audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                throw new Exception("startRecording failed!");
            }

            audioRecord.startRecording();

        } catch (Throwable t) {
            // The checked Exception above leaves through sneakyThrow without a throws clause, so
            // callers such as initRecorder and AudioUtils.prepare see it in their catch blocks.
            // The outer throw is never reached, because sneakyThrow always throws first.
            throw AudioRecorderImpl.<RuntimeException>sneakyThrow(t);
        }
    }

    // 不声明受检异常而将其原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
