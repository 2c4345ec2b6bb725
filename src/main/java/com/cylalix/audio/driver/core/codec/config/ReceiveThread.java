/*
 * Reads audio input in small chunks and passes them to the decoder, taking turns with SendThread
 * on AudioUtils.lockTrack. Each pass holds lockTrack, blocks until playback has set the flag, then
 * reads up to 44 samples. While decoder.status is 0, it copies the samples into a fresh array,
 * adds it to decoder.sampleQueue and notifies the decoding side. When the manager reports status 1
 * or 2, or state 3 or 4, the thread notifies lockTrack and waits on it, handing control back to
 * the sender.
 */
package com.cylalix.audio.driver.core.codec.config;

import com.cylalix.audio.driver.core.codec.constant.FileUtilsReflect;
import com.cylalix.audio.driver.core.IV.input.AudioInputReader;
import com.cylalix.audio.driver.core.IV.io.AudioUtils;
import com.cylalix.audio.driver.core.IV.util.Config;
import com.cylalix.audio.driver.core.IV.util.Logger;
import com.cylalix.audio.driver.core.IV.util.TimeProfiler;

public class ReceiveThread extends Thread {
	private int lastStatus = -1;
	private AudioInputReader audioReader = new AudioInputReader();

	public AudioInputReader getReader() {
		return this.audioReader;
	}

	private DecodeManager decoder = null;
	private boolean paused = false;
	/**
	 * Samples per read; the same chunk array is reused for every read.
	 */
	private int chunkSize = 44;

	public ReceiveThread(DecodeManager decoder) {
		this.decoder = decoder;
	}

	public static final int STATUS_ACTIVE = 1;
	public static final int STATUS_BLOCKED = -1;
	public static final int STATUS_STOPPED = 0;
	private int status = STATUS_STOPPED;

	public synchronized int getStatus() {
		return this.status;
	}

	public synchronized void setStatus(int s) {
		this.status = s;
	}

	private short[] chunk = new short[this.chunkSize];

	public int getLastStatus() {
		return this.lastStatus;
	}

	public boolean isPaused() {
		return this.paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}


	public void requestStop() {
		this.stopped = true;
	}

	/**
	 * Volatile so requestStop from another thread is seen; it is checked once per pass, so a
	 * thread blocked in wait() exits only after it is woken.
	 */
	private volatile boolean stopped = false;

	public boolean isStopped() {
		return this.stopped;
	}

	@Override
	public void run() {
		while (!this.stopped) {
			synchronized (AudioUtils.lockTrack) {
				// Blocks until SendThread finishes playing, sets the flag and notifies; meanwhile
				// status reads BLOCKED.
				if (!AudioUtils.isFlag()) {
					try {
						setStatus(STATUS_BLOCKED);
						AudioUtils.lockTrack.wait();
						setStatus(STATUS_ACTIVE);
					} catch (InterruptedException e) {
						InterruptedException ex = e;
						e.printStackTrace();
					}
				}
				TimeProfiler.markReceiveStart();
				// waits until the recording side releases its lock
				synchronized (AudioUtils.lockRecord) {
				}
				int bufferReadResult = this.audioReader.read(this.chunk, 0, this.chunkSize);
				if (bufferReadResult > 0) {
					TimeProfiler.hitCount = TimeProfiler.hitCount + 1;
					if (TimeProfiler.hitCount % 2000 == 0) {
						Logger.debug("ReceiveThread", "read buffer:" + bufferReadResult);
					}
				} else {
					TimeProfiler.hitCount = TimeProfiler.hitCount + 1;
					if (TimeProfiler.hitCount % 2000 == 0) {
						Logger.debug("ReceiveThread", "read buffer:" + bufferReadResult);
					}
				}
				int count = bufferReadResult;
				// Copies into a new array because chunk is overwritten by the next read while the
				// queue keeps the reference.
				if (this.decoder.status == 0 && count > 0) {
					this.decoder.txCount += count;
					short[] buffer = new short[count];
					System.arraycopy(this.chunk, 0, buffer, 0, count);

					if (Config.fileSaveMode != Config.noSaveMode) {
						try {
							FileUtilsReflect.appendData(buffer.clone());
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					TimeProfiler.markReceiveEnd();
					synchronized (this.decoder.sampleQueue) {
						this.decoder.sampleQueue.add(buffer);
						this.decoder.sampleQueue.notify();
					}
				}
				// Status 2, state 4 and state 3 all hand control back; status 1 also sets the
				// manager's state to 1 and closes the timing round.
				if (this.decoder.status == 2) {
					Logger.info("ReceiveThread", "处理重发帧,暂停接收线程");
					waitForSession();
					continue;
				} else if (this.decoder.getState() == 4) {
					Logger.info("ReceiveThread", "处理重发,暂停接收线程");
					waitForSession();
					continue;
				} else if (this.decoder.status == 1) {
					Logger.debug("ReceiveThread", "decode success");
					this.decoder.setState(1);
					TimeProfiler.markDecodeEnd();
					TimeProfiler.endRound();
					waitForSession();
				}
				if (this.decoder.getState() == 3) {
					Logger.debug("ReceiveThread", "do Timeout!");
					// Clearing the flag makes the next pass block at the top until SendThread sets
					// it again after its next playback.
					AudioUtils.setFlag(false);
					Logger.info("ReceiveThread", "通讯超时");
					TimeProfiler.markDecodeEnd();
					TimeProfiler.endRound();
					waitForSession();
				}

			}
		}
	}

	/**
	 * Must run while holding lockTrack, which every caller does: it wakes the sender waiting after
	 * playback, then releases the lock inside wait() until it is notified.
	 */
	private void waitForSession() {
		AudioUtils.lockTrack.notify();
		try {
			setStatus(STATUS_BLOCKED);
			AudioUtils.lockTrack.wait();
			setStatus(STATUS_ACTIVE);
		} catch (InterruptedException e) {
			InterruptedException ex = e;
			e.printStackTrace();
		}
	}
}
