/*
 * Reads captured samples in blocks of up to 44 and, while controller.status is 0, queues copies on
 * controller.sampleQueue for the decoder. It takes turns with the sending thread on
 * AudioUtils.trackLock: each pass holds that lock, and pauseReceive notifies the other waiter and
 * then waits. It parks when AudioUtils is disabled, after a successful decode, on status 2, on
 * command status 4, and on timeout. recvStage shows whether it is parked, and requestStop ends the
 * loop at the next pass.
 */
package com.cylalix.audio.driver.core.decode4;

import com.cylalix.audio.driver.core.capture.AudioCapture;
import com.cylalix.audio.driver.core.dovila.audio2.AudioUtils;
import com.cylalix.audio.driver.core.dovila.common.Config;
import com.cylalix.audio.driver.core.dovila.common.Log2;
import com.cylalix.audio.driver.core.dovila.common.PerfTimer;
import com.cylalix.audio.driver.core.dovila.file.FileUtilsBridge;

public class ReceiveThread extends Thread {
	private int lastRead = -1;

	private AudioCapture audioReader = new AudioCapture();
	private DecodeManager controller = null;
	private boolean paused = false;

    public AudioCapture getReader() {
        return audioReader;
    }

    /**
     * 4 * 11 = 44 samples per read, so each queued block holds at most 44 samples.
     */
    private int bufferLength = 4 * 11;
    public static final int STAGE_PAUSE = -1;
    public static final int STAGE_INIT = 0;
    public static final int STAGE_READING = 1;
	private int recvStage = STAGE_INIT;

    public synchronized int getRecvStage() {
        return recvStage;
    }

    public synchronized void setRecvStage(int stage) {
        this.recvStage = stage;
    }

    private short[] mBuffer = new short[bufferLength];

    /**
     * Volatile so that a requestStop call from another thread is seen by the loop; it is checked
     * only at the top of each pass.
     */
    private volatile boolean isStopped = false;

	public void requestStop() {
		this.isStopped = true;
	}

	public boolean isStopped() {
		return this.isStopped;
	}

	public ReceiveThread(DecodeManager controller) {

        this.controller = controller;
    }

    public int getLastRead() {
		return lastRead;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	@Override
	public void run(){
        int mReadRet = 0;

        while(!isStopped) {
            // Each pass holds trackLock, so reads never overlap the sender's playback section;
            // wait() releases the lock while parked.
            synchronized (AudioUtils.trackLock)	//如果AudioTrack 正在写入, 就等待writing完成
            {
                // After being woken it goes on to read without checking isEnabled again.
                if (!AudioUtils.isEnabled()) //如果没有设置成true 就等待
                {
                    try {
                        setRecvStage(STAGE_PAUSE);
                        AudioUtils.trackLock.wait();
                        setRecvStage(STAGE_READING);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                PerfTimer.markReceiveStart();

                //等待录音锁释放
                synchronized (AudioUtils.recordLock) {
                }

                mReadRet = audioReader.read(mBuffer, 0, bufferLength);

                if (mReadRet > 0) {
                    if (++PerfTimer.unusedCount % 2000 == 0)
                        Log2.debug("ReceiveThread", "read buffer:" + mReadRet);
                } else {
                    if (++PerfTimer.unusedCount % 2000 == 0)
                        Log2.debug("ReceiveThread", "read buffer:" + mReadRet);
                }

                // Only status 0 forwards samples; errorCount accumulates the number of samples
                // forwarded.
                if (controller.status == 0 && mReadRet > 0)
                {
                    controller.errorCount += mReadRet;

                    // Copies exactly the samples read, because mBuffer is overwritten by the next
                    // read.
                    short[] tmp = new short[mReadRet];
                    System.arraycopy(mBuffer, 0, tmp, 0, mReadRet);

                    if (Config.fileSaveMode != Config.fileMode) {
                        try {
                            FileUtilsBridge.appendData(tmp.clone());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    PerfTimer.markReceiveEnd();
                    synchronized (controller.sampleQueue) {
                        // notify wakes one thread waiting on the same queue object.
                        controller.sampleQueue.add(tmp);
                        controller.sampleQueue.notify();
                    }
                }

                if (controller.status == 2) {
                    Log2.error("ReceiveThread", "\u5904\u7406\u91cd\u53d1\u5e27,\u6682\u505c\u63a5\u6536\u7ebf\u7a0b");
                    pauseReceive();

                    // Skips the remaining checks and starts a new pass once woken.
                    continue;
                }

                if (controller.getCommandStatus() == 4) {
                    Log2.error("ReceiveThread", "\u5904\u7406\u91cd\u53d1,\u6682\u505c\u63a5\u6536\u7ebf\u7a0b");
                    pauseReceive();
                    continue;
                }

                if (controller.status == 1) {
                    Log2.debug("ReceiveThread", "decode success");

                    // After pausing, the pass still checks for timeout before looping.
                    controller.setCommandStatus(1);

                    PerfTimer.markDecodeEnd();
                    PerfTimer.markSingleEnd();

                    pauseReceive();
                }

                if (controller.getCommandStatus() == 3) //超时
                {
                    Log2.debug("ReceiveThread", "do Timeout!");
                    // Disabled, so the next pass parks at the isEnabled check until the sender
                    // enables it again.
                    AudioUtils.setEnabled(false);
                    Log2.error("ReceiveThread", "\u901a\u8baf\u8d85\u65f6");

                    PerfTimer.markDecodeEnd();
                    PerfTimer.markSingleEnd();

                    pauseReceive();
                }
            }
        }
	}

    /**
     * Callers must hold trackLock, as notify and wait require; it wakes one waiter, such as the
     * sender, and then waits itself.
     */
    private void pauseReceive() {
        //启动发送线程
        AudioUtils.trackLock.notify();

        //暂停当前线程
        try {
            setRecvStage(STAGE_PAUSE);
            AudioUtils.trackLock.wait();
            setRecvStage(STAGE_READING);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
}
