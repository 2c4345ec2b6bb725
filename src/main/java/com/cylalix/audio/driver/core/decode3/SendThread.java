/*
 * Plays queued sample buffers on the audio track and then hands AudioUtils.trackLock over to the
 * receiver. enqueue keeps only the newest buffer, and run checks for it about every 2 ms while
 * driver.getState() is 0. After writing the buffer, run stops the track, re-enables AudioUtils so
 * ReceiveThread no longer waits, notifies trackLock, and waits until the receiver notifies back.
 */
package com.cylalix.audio.driver.core.decode3;

import java.util.LinkedList;

import com.cylalix.audio.driver.core.device.AudioUtils;
import com.cylalix.audio.driver.core.device.Player;
import com.cylalix.audio.driver.core.util.Config;
import com.cylalix.audio.driver.core.util.Logger;
import com.cylalix.audio.driver.core.util.PerfTimer;

// 发送数据
/** @category 发送  **/
public class SendThread extends Thread {
	private LinkedList sendQueue = new LinkedList();
	private int lastWriteResult;
	private DecodeManager driver;
	private int loopCount;
	private Player track;
	private String logTag;

	public SendThread(DecodeManager dm) {
		lastWriteResult = -1;
		driver = null;
		loopCount = 0;
		track = AudioUtils.getTrackSink();
		logTag = "SendThread";
		driver = dm;
	}

	public int getLastWriteResult() {
		return lastWriteResult;
	}

	public void refreshTrack() {
		track = AudioUtils.getTrackSink();
		if(track == null)
		{
			Logger.error(getName(), "track is null");
		}
	}

	/**
	 * Clearing first means a buffer not yet taken is replaced and never sent.
	 */
	public synchronized void enqueue(short samples[]) {
		synchronized(sendQueue)
		{
			sendQueue.clear();
			sendQueue.add(samples);
		}
	}

	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		do {
			loopCount++;
			if (driver.getState() != 0) {
				try {
					sleep(2L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			short s[] = null;
			synchronized(sendQueue)
			{
				if(sendQueue.size() == 0)
				{
					try
					{
						// enqueue issues no notify, so this timed wait works as a 2 ms poll.
						sendQueue.wait(2L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(track == null)
				{
					track = AudioUtils.getTrackSink();
					continue;
				}
				s = (short[])sendQueue.poll();
				
			}
				
			if(track == null || track.getState() != -1)
			{
					
				if(s != null && track != null)
				{
					synchronized (AudioUtils.trackLock) {
						Logger.debug(logTag, "send");
						PerfTimer.markSingleStart();
						PerfTimer.markSendStart();
						//清空识别值
						driver.pendingTick = 0;
						driver.setStatus(0);
						track.play();
						int pos = 0;
						int samplesLen = s.length;
						int hasWrite = 0;
						
						// write may take fewer samples than requested; pos advances by its return
						// value, and the loop ends on -2 or -3 or once getPlayState() is no longer
						// 3.
						while(pos < samplesLen && track != null && track.getPlayState() == 3)
						{
							hasWrite = track.write(s, pos + 0, samplesLen - pos);
							Logger.debug(logTag, "writeRet:" + hasWrite);
							if(-3 == hasWrite || -2 == hasWrite)
								break;
							pos += hasWrite;
						}
						track.flush();
						if(Config.sendDelay > 0)
							try
							{
								sleep(Config.sendDelay);
							}
							catch(InterruptedException e)
							{
								e.printStackTrace();
							}
						track.stop();
						AudioUtils.setEnabled(true);
						PerfTimer.markSendEnd();
						PerfTimer.markDecodeStart();
						// Wakes ReceiveThread waiting on trackLock, then waits, releasing the
						// lock, until the receiver's pauseAndWait notifies back.
						AudioUtils.trackLock.notify();
						
						try
						{
							AudioUtils.trackLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				}
				continue;
	
		} while (true);
	}

}
