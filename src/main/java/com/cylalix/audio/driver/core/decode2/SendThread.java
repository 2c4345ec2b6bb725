/*
 * Plays the most recently queued frame through the playback writer and then hands
 * AudioManager2.trackLock to the receiving thread. While the session status is nonzero it only
 * polls every 2 ms. Otherwise it plays one frame in full, stops the track, marks AudioManager2 as
 * running, notifies the lock and waits on it until the receiver pauses.
 */
package com.cylalix.audio.driver.core.decode2;

import java.util.LinkedList;

import com.cylalix.audio.driver.core.dovila.audio.AudioManager2;
import com.cylalix.audio.driver.core.dovila.audio.AudioWriter;
import com.cylalix.audio.driver.core.dovila.util.AudioConfig;
import com.cylalix.audio.driver.core.dovila.util.Log2;
import com.cylalix.audio.driver.core.dovila.util.Profiler;

public class SendThread extends Thread{
	private LinkedList pendingFrames = new LinkedList();
	private int status = -1;
	private DecodeManager session = null;
	private int loopCount = 0;
	private AudioWriter track  = AudioManager2.getPlayback();
	private String threadName = "SendThread";

	public SendThread(DecodeManager session){
		this.session = session;
	}

	public int getStatus(){
		return this.status;
	}

	public void refreshTrack(){
		this.track = AudioManager2.getPlayback();
		if(this.track == null){
			Log2.error(this.getName(), "track is null");
		}
	}

	/**
	 * 压入帧数据
	 */
	public synchronized void enqueueFrame(short[] buff){
		synchronized(pendingFrames){
			pendingFrames.clear();
			pendingFrames.add(buff);
		}
	}

	@Override
	public void run(){
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		while (true) {
			loopCount++;
			short[] frame = null;

			if (this.session.getStatus() != 0) {
				try {
					sleep(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			synchronized (this.pendingFrames) {
				if (this.pendingFrames.size() == 0) {
					try {
						this.pendingFrames.wait(2);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}

				// Without a track, the frame stays queued while the loop tries to obtain a track
				// again.
				if (this.track == null) {
					this.track = AudioManager2.getPlayback();
					continue;
				}

				// 取出待发送的帧数据
				frame = (short[]) this.pendingFrames.poll();

			}

			// A track state of -1 skips playback, and the frame already polled is not put back.
			if (this.track != null && this.track.getState() == -1) {
				continue;
			} else if (frame != null && this.track != null) {
				synchronized (AudioManager2.trackLock) {

					int written = 0;
					int playIndex = 0;

					Log2.debug(this.threadName,"send");
					
					Profiler.markSingleStart();
					Profiler.markSendStart();

					// 设置unused以及分析窗口的起点
					session.unusedCounter = 0;

					session.setResult(0);
					this.track.play();

					//播放音频
					int i = 0;
					int bufferSize = frame.length;

					while ((i < bufferSize) && (this.track != null)
							&& (this.track.getPlayState() == 3)) { // 3: 正在播放

						// Each round writes the remainder, and i and playIndex advance together. A
						// 1000-sample frame written as 600 then 400 ends with both at 1000. The
						// loop also stops when the play state leaves 3.
						written = this.track.write(frame, playIndex + 0, bufferSize - i);
						Log2.debug(this.threadName, "writeRet:" + written);

						// -3, -2: 写入出错
						if ((-3 != written)
								&& (-2 != written)) {
							i += written;
							playIndex += written;
						} else {
							break;
						}

					}

					this.track.flush();

					if (AudioConfig.resendDelay > 0) {
						try {
							sleep(AudioConfig.resendDelay);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					this.track.stop();
					// Setting running to true lets a receiver blocked on its not-running check go
					// on once it is notified.
					AudioManager2.setRunning(true);

					Profiler.markSendEnd();
					Profiler.markDecodeStart();

					// 把接收线程唤醒
					AudioManager2.trackLock.notify();

					try {
						// Blocks until the receiver notifies from pauseAndWait, so the next frame
						// is not sent before the receiver pauses.
						AudioManager2.trackLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
