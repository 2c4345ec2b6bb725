/*
 * Plays outbound sample buffers and hands off to ReceiveThread after each one. enqueue keeps only
 * the newest buffer. At urgent-audio priority, run() checks for that buffer every 2 ms while
 * decoder status is 0. Then, holding AudioUtils.lockTrack, it resets the manager's pending count
 * and state, writes the buffer, stops the output, sets the AudioUtils flag and notifies. It then
 * waits on lockTrack until the receiver's waitForSession notifies back, so each send is followed
 * by one receive session.
 */
package com.cylalix.audio.driver.core.codec.config;

import android.os.Process;

import com.cylalix.audio.driver.core.IV.io.AudioOutput;
import com.cylalix.audio.driver.core.IV.io.AudioUtils;
import com.cylalix.audio.driver.core.IV.util.Config;
import com.cylalix.audio.driver.core.IV.util.Logger;
import com.cylalix.audio.driver.core.IV.util.TimeProfiler;

import java.util.LinkedList;

public class SendThread extends Thread {
	private LinkedList pending = new LinkedList();
	private int status = -1;
	private DecodeManager decoder = null;

	public int getStatus() {
		return this.status;
	}

	public SendThread(DecodeManager decoder) {
		this.decoder = decoder;
	}

	private int loopCount = 0;
	private AudioOutput track = AudioUtils.getTrackAccess();
	private String threadTag="SendThread";

	public void refreshTrack() {
		this.track = AudioUtils.getTrackAccess();
		if (this.track == null) {
			Logger.info(getName(), "track is null");
		}
	}

	/**
	 * Replaces any unsent buffer instead of queuing behind it, so at most one buffer waits; since
	 * no notify is sent, run() sees it on its next 2 ms check.
	 */
	public synchronized void enqueue(short[] data) {
		synchronized (this.pending) {
			this.pending.clear();
			this.pending.add(data);
		}
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		while (true) {
			this.loopCount++;
			// Any nonzero manager status pauses sending, checked again every 2 ms.
			if (this.decoder.getStatus() != 0) {
				try {
					sleep(2);
					continue;
				} catch (InterruptedException e) {
					InterruptedException ex = e;
					e.printStackTrace();
				}
			} else {
				short[] data = null;
				synchronized (this.pending) {
					if (this.pending.size() == 0) {
						try {
							this.pending.wait(2L);
						} catch (InterruptedException e2) {
							InterruptedException ex = e2;
							e2.printStackTrace();
						}
					}
					// A missing output is fetched again before polling, so the buffer stays queued
					// until the next pass.
					if (this.track == null) {
						this.track = AudioUtils.getTrackAccess();
						continue;
					} else {
						data = (short[]) this.pending.poll();
					}

				}
				if (this.track != null && this.track.getState() == -1) {
					continue;
				} else if (data == null || this.track == null) {
					continue;
				} else {
					synchronized (AudioUtils.lockTrack) {
						Logger.debug(threadTag, "send");
						TimeProfiler.markSingleStart();
						TimeProfiler.markSendStart();
						this.decoder.pendingCount = 0;
						this.decoder.setState(0);
						this.track.play();
						int offset = 0;
						int result;
						// Writes until the whole buffer is consumed, the play state stops reading
						// 3, or write returns -2 or -3; any other result advances offset by that
						// amount.
						for (int length = data.length; offset < length && this.track != null
								&& this.track.getPlayState() == 3; offset += result) {
							result = this.track.write(data, offset + 0,
									length - offset);
							Logger.debug(threadTag, "writeRet:" + result);
							if (-3 == result) {
								break;
							} else if (-2 == result) {
								break;
							}
						}
						this.track.stop();
						if (Config.playDelay > 0) {
							try {
								sleep(Config.playDelay);
							} catch (InterruptedException e3) {
								InterruptedException ex = e3;
								e3.printStackTrace();
							}
						}
						// The flag and notify release ReceiveThread, which blocks on lockTrack
						// while the flag is false; this thread then waits until the receiver's
						// waitForSession notifies it.
						AudioUtils.setFlag(true);
						TimeProfiler.markSendEnd();
						TimeProfiler.markDecodeStart();
						AudioUtils.lockTrack.notify();

						try {
							AudioUtils.lockTrack.wait();
						} catch (InterruptedException e4) {
							InterruptedException ex = e4;
							e4.printStackTrace();
						}
					}
				}
			}
		}
	}
}
