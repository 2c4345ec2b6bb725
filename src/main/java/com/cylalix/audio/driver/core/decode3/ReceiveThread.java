/*
 * Reads audio samples in blocks of up to 44 and hands them to the decoder, taking turns with the
 * sender through AudioUtils.trackLock. Each pass holds that lock and waits on it while audio is
 * disabled. When driver.state is 0 and samples were read, it queues a private copy on
 * driver.buffers and notifies that list. It then checks the manager's state and status for
 * retransmit, success and timeout, and in those cases calls pauseAndWait, which notifies the lock
 * and waits until it is woken.
 */
package com.cylalix.audio.driver.core.decode3;

import com.cylalix.audio.driver.core.config.FileUtilsBridge;
import com.cylalix.audio.driver.core.device.AudioUtils;
import com.cylalix.audio.driver.core.recording.AudioSource;
import com.cylalix.audio.driver.core.util.Config;
import com.cylalix.audio.driver.core.util.Logger;
import com.cylalix.audio.driver.core.util.PerfTimer;

//--------------------------------------------------------------------------------

//        接收线程
//        获得 音频帧 放入解码队列buffers
//        触发 重发帧
//        触发 超时处理
/** @category 接收 **/
public class ReceiveThread extends Thread {
	private int lastResult = -1;
	private AudioSource audioReader = new AudioSource();
	private DecodeManager driver = null;
	private boolean paused = false;
	private int bufferSize = 44;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_WAITING = -1;
	public static final int STATE_IDLE = 0;
	private int threadState = STATE_IDLE;
	private short readBuffer[] = new short[bufferSize];
	/**
	 * Checked only at the end of a pass, so a thread waiting on trackLock exits only after being
	 * woken.
	 */
	private volatile boolean stopped = false;

	public AudioSource getReader() {
		return audioReader;
	}

	public synchronized int getThreadState() {
		return threadState;
	}

	public synchronized void setThreadState(int state) {
		threadState = state;
	}

	public void requestStop() {
		stopped = true;
	}

	public boolean isStopped() {
		return stopped;
	}

	public ReceiveThread(DecodeManager dm) {
		driver = dm;
	}

	public int getLastResult() {
		return lastResult;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean flag) {
		paused = flag;
	}

	public void run() {
		do {
			synchronized (AudioUtils.trackLock) {
				if (!AudioUtils.isEnabled())
					try {
						setThreadState(STATE_WAITING);
						AudioUtils.trackLock.wait();
						setThreadState(STATE_ACTIVE);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				int i = 0;
				boolean flag4 = false;
				// Before reading, the empty block on recordLock waits until any holder of that
				// lock releases it, without keeping the lock during the read.
				PerfTimer.markReceiveStart();
				// 仅等待录音锁释放
				synchronized (AudioUtils.recordLock) {
				}
				if ((i = audioReader.read(readBuffer, 0, bufferSize)) > 0) {
					PerfTimer.extraCount++;
					if (PerfTimer.extraCount % 2000 == 0)
						Logger.debug("ReceiveThread", "read buffer:" + i);
				} else {
					PerfTimer.extraCount++;
					if (PerfTimer.extraCount % 2000 == 0)
						Logger.debug("ReceiveThread", "read buffer:" + i);
				}
				if (driver.state == 0 && i > 0) // 接收状态
				{
					driver.pending += i;
					// readBuffer is reused by every read, so each queued block needs its own
					// array; the copy saved to file is a further clone.
					short samples[] = new short[i];
					System.arraycopy(readBuffer, 0, samples, 0, i);
					if (Config.fileSaveMode != Config.saveModeOff) {
						try {
							short[] data = samples.clone();
							FileUtilsBridge.appendData(data);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					PerfTimer.markReceiveEnd();
					synchronized (driver.buffers) {
						driver.buffers.add(samples);
						driver.buffers.notify();
					}
				}
				// For retransmit (state 2) or status 4, the thread pauses and then skips the
				// remaining checks on this pass.
				if (driver.state == 2) // 重发帧状态
				{
					Logger.error("ReceiveThread", "处理重发帧,暂停接收线程");
					pauseAndWait();
					flag4 = true;
				}
				if (flag4)
					continue;

				if (driver.getStatus() == 4) {
					Logger.error("ReceiveThread", "处理重发,暂停接收线程");
					pauseAndWait();
					flag4 = true;
				}

				if (flag4)
					continue;

				if (driver.state == 1) // 正常状态
				{
					Logger.debug("ReceiveThread", "decode success");
					driver.setStatus(1);
					PerfTimer.markDecodeEnd();
					PerfTimer.finishFrame();
					pauseAndWait();
				}

				if (driver.getStatus() == 3) // 超时状态
				{
					Logger.debug("ReceiveThread", "do Timeout!");
					AudioUtils.setEnabled(false);
					Logger.error("ReceiveThread", "通讯超时");
					PerfTimer.markDecodeEnd();
					PerfTimer.finishFrame();
					pauseAndWait();
				}
			}
		} while (!stopped);

	}

	/**
	 * Must run while holding trackLock: notify wakes a thread waiting on it, such as SendThread
	 * after playback, and wait then releases the lock until this thread is notified again.
	 */
	private void pauseAndWait() {
		AudioUtils.trackLock.notify();
		try {
			setThreadState(STATE_WAITING);
			AudioUtils.trackLock.wait();
			setThreadState(STATE_ACTIVE);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
