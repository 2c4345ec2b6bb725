/*
 * Plays the most recently enqueued sample buffer through AudioOutput, then hands the turn to the
 * receiving thread. enqueue replaces any unsent buffer, and run polls for it every 2 ms, but only
 * while controller status is 0. Under AudioUtils.trackLock it resets the command status, writes
 * the whole buffer, flushes, optionally waits, and stops playback. It then enables AudioUtils,
 * wakes the receiver, and waits on the same lock until the receiver pauses.
 */
package com.cylalix.audio.driver.core.decode4;

import java.util.LinkedList;

import com.cylalix.audio.driver.core.dovila.audio2.AudioOutput;
import com.cylalix.audio.driver.core.dovila.audio2.AudioUtils;
import com.cylalix.audio.driver.core.dovila.common.Config;
import com.cylalix.audio.driver.core.dovila.common.Log2;
import com.cylalix.audio.driver.core.dovila.common.PerfTimer;

public class SendThread extends Thread {
	private LinkedList sendQueue = new LinkedList();
	private int lastStatus = -1;
	private DecodeManager controller = null;
	private int loopCount = 0; //计数线程运行多少次

	private AudioOutput track = AudioUtils.getOutput();

	private String logTag = "SendThread";

	public SendThread(DecodeManager controller) {

		this.controller = controller;
	}

    public int getLastStatus() {
        return lastStatus;
    }

    public void resetTrack() {
        track = AudioUtils.getOutput();
        if (track == null) {
            Log2.error(getName(), "track is null");
        }
    }

    /**
     * Clearing first keeps at most one buffer queued, so an unsent older buffer is dropped; there
     * is no notify, and run picks it up within its 2 ms poll.
     */
    public synchronized void enqueue(short[] snd) {
    	synchronized (sendQueue) {
    		sendQueue.clear();
    		sendQueue.add(snd);
    	}
    }

	@Override
	public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		while (true) {
			loopCount++;

			short[] snd = null;

			// Sends only while the controller status is 0, otherwise retrying every 2 ms.
			if (controller.getStatus() != 0) {
                try {
                    sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            synchronized (sendQueue) {
                if (sendQueue.size() == 0) {
                    try {
                        sendQueue.wait(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The continue leaves the synchronized block, and the output is checked again on
                // the next pass.
                if (track == null) {
                    track = AudioUtils.getOutput();
                    continue;
                }
                snd = (short[]) sendQueue.poll();
            }

			// A buffer already polled is not put back when this skips.
			if (track != null && track.getState() == -1) {
                continue;
            }

			if (snd == null || track == null) {
				continue;
			}

            //当前是否可以写  Read 暂放
			synchronized (AudioUtils.trackLock)	{
				Log2.debug(logTag, "send");

				PerfTimer.markSingleStart();
				PerfTimer.markSendStart();

				// Cleared before playing, so command statuses checked by the receiver start from
				// 0.
				controller.decodeIndex = 0;
				controller.setCommandStatus(0);

				track.play();

                int count = snd.length;

                int totalLen = 0;
                int writeSendRet = 0;

                // Writes may be partial: totalLen advances by each returned count. The loop ends
                // early when the play state is not 3 or a write returns -3 or -2.
                while (totalLen < count) {
                    if (track == null || track.getPlayState() != 3) {
                        break;
                    }

                    writeSendRet = track.write(snd, totalLen, count - totalLen);

                    Log2.debug(logTag, "writeRet:" + writeSendRet);

                    if ((-3) == writeSendRet || (-2) == writeSendRet) {
                        break;
                    }

                    totalLen += writeSendRet;
                }

                track.flush();
                // Config.sendDelay milliseconds pass between flush and stop.
                if (Config.sendDelay > 0) {
                    try {
                        sleep(Config.sendDelay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                track.stop();

                // Enabled so the receiver, which parks while disabled, reads after it is woken.
                AudioUtils.setEnabled(true);

                PerfTimer.markSendEnd();
                PerfTimer.markDecodeStart();

                // Wakes the waiting receiver; wait() releases the lock until pauseReceive notifies
                // back.
                AudioUtils.trackLock.notify();
                try {
                    AudioUtils.trackLock.wait();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
		}
	}
}
