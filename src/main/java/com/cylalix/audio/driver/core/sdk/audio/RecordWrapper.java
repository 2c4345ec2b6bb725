/*
 * Wraps one AudioRecord built by AudioUtils, creating and starting it lazily, with every method
 * holding the instance lock. A null recorder is the released state: read returns -2,
 * getRecordingState -3, and waitUntilReady builds a new one.
 */
package com.cylalix.audio.driver.core.sdk.audio;

import android.media.AudioRecord;
import android.os.SystemClock;

class RecordWrapper implements AudioCapture
{

    private AudioRecord recorder = null;

    private DecodeState config;

    public RecordWrapper(DecodeState config)
    {
        this.config = config;
        waitUntilReady();
    }

    @Override
    public synchronized boolean waitUntilReady()
    {
        // If creation fails the recorder stays null, startRecording throws and false is returned,
        // so the next call retries; an existing recorder returns true without checking its state.
        if (recorder == null)
        {
            recorder = AudioUtils.createAudioRecord(config);
            long startRecordTime;
            try
            {
                startRecording();
                startRecordTime = SystemClock.elapsedRealtime();
                // Spins without sleeping for up to 2000 ms waiting for the recording state.
                while (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
                {
                    if (SystemClock.elapsedRealtime() - startRecordTime > 2000)
                    {
                        System.out.println("recording resource is occupied.");
                        return false;
                    }
                }

                System.out.println("录音资源准备完成");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        else
        {
            return true;
        }
    }

    @Override
    public synchronized boolean release()
    {
        if (recorder != null)
        {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
        return true;
    }

    @Override
    public synchronized int read(short[] audioData, int offsetInShorts, int sizeInShorts)
    {
        if (recorder != null)
        {
            return recorder.read(audioData, offsetInShorts, sizeInShorts);
        }
        else
            return -2;
    }

    @Override
    public synchronized int getRecordingState()
    {
        if (recorder != null)
        {
            return recorder.getRecordingState();
        }
        else
            return -3;
    }

    @Override
    public synchronized void startRecording()
    {
        try
        {
            // Any failure, including a missing or uninitialized recorder, is rethrown unchecked
            // through sneakyThrow, so callers must catch Exception rather than rely on a throws
            // clause.
            if (recorder != null && recorder.getState() != AudioRecord.STATE_UNINITIALIZED)
            {
                recorder.startRecording();
            }
            else
            {
                throw new Exception("startRecording failed!");
            }
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    // 不声明受检异常而直接重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
