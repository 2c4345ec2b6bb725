/*
 * Reads blocks of up to 4096 PCM samples in a loop and, while the manager's decodeState is 0,
 * forwards copies to its sample queue and optionally to a saved recording. Each iteration runs
 * holding AudioUtils.trackLock, which it shares with SendThread. It blocks there while audio is
 * disabled. After a decode success, a resend or a timeout, it notifies the lock and waits, handing
 * control back until notified again.
 */
package com.cylalix.audio.driver.core.decode;

import com.cylalix.audio.driver.core.sdk.audio.AudioUtils;
import com.cylalix.audio.driver.core.impl.input.AudioInputReader;
import com.cylalix.audio.driver.core.impl.reflect.FileUtilsReflector;
import com.cylalix.audio.driver.core.impl.util.DecodeConfig;
import com.cylalix.audio.driver.core.impl.util.Logger;
import com.cylalix.audio.driver.core.impl.util.PerfTimer;

/**
 * 接收音频线程
 */
public class ReceiveThread extends Thread {

	private int bufferIndex = -1;
	private AudioInputReader audioReader = new AudioInputReader();

	private DecodeManager context = null;// 解码管理器

	// 是否暂停
	private boolean paused = false;

	public static int BUFFER_SIZE = 4096;
	public static final int STATE_RUNNING	= 1;
	public static final int STATE_WAITING	= -1;
	public static final int STATE_IDLE	= 0;
	private int state = STATE_IDLE;

	private short[] pcmBuffer = new short[BUFFER_SIZE];
	
	// 是否请求停止
	private volatile boolean stopRequested = false;

	public AudioInputReader getAudioReader() {
		return audioReader;
	}

	public synchronized  int getCurrentState() {
		return state;
	}
	
	public synchronized void setState(int state) {
		this.state = state;
	}

	public void requestStop() {
		stopRequested = true;
	}
	
	public boolean isStopRequested() {
		return stopRequested;
	}

	public ReceiveThread(DecodeManager mDecodeManager) {
		this.context = mDecodeManager;
	}

	public int getBufferIndex() {
		return bufferIndex;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	@Override
	public void run() {
		while (!stopRequested) {
			synchronized (AudioUtils.trackLock) {
				// SendThread enables audio and notifies trackLock after playing, which releases
				// this wait.
				if(!AudioUtils.isEnabled()) {
					try {
						setState(STATE_WAITING);
						AudioUtils.trackLock.wait();
						setState(STATE_RUNNING);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				PerfTimer.startReceive();

				// The empty block returns only once no other thread holds recordLock.
				synchronized (AudioUtils.recordLock) {
					
				}
				int readBytes = 0;// 读取的采样点个数
				readBytes = audioReader.read(pcmBuffer, 0, BUFFER_SIZE);

				// Samples are forwarded only while decodeState is 0; commandState accumulates how
				// many were forwarded.
				if (context.decodeState == 0
						&& readBytes > 0) {// 等待指令//正式载入数据
					context.commandState += readBytes;

					// pcmBuffer is refilled on every read, so a separate array of exactly
					// readBytes samples is queued.
					short[] tmp = new short[readBytes];
					System.arraycopy(pcmBuffer, 0, tmp, 0, readBytes);

					// 保存录音数据
					if (DecodeConfig.saveMode != DecodeConfig.defaultMode) {
						short[] copy = tmp.clone();// 必须clone
						try {
							FileUtilsReflector.appendAudio(copy);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					PerfTimer.endReceive();

					synchronized (context.sampleQueue) {
						// 转移采样到队列中
						context.addSamples(tmp);
					}
				}

				// This empty block only waits until no other thread holds peakLock.
				synchronized (context.peakLock) {

				}

				// 重发帧，暂停接收
				if (context.decodeState == 2) {
					// After each pause, continue skips the remaining checks once the thread is
					// woken.
					Logger.error("ReceiveThread", "处理重发帧,暂停接收线程");
					pauseReceive();
					continue;
				}

				// 重发，暂停接收
				if (context.getReceiveState() == 4) {
					Logger.error("ReceiveThread", "处理重发,暂停接收线程");
					pauseReceive();
					continue;
				}

				// 解码成功
				if (context.decodeState == 1) {
					Logger.debug("ReceiveThread", "decode success");
					// On success the receive state becomes 1 and the thread pauses until notified.
					context.setReceiveState(1);
					PerfTimer.endDecode();
					PerfTimer.endFrame();
					pauseReceive();
				}

				// 通讯超时
				if (context.getReceiveState() == 3) {
					Logger.debug("ReceiveThread", "do Timeout!");
					// A timeout disables audio, so after the pause the thread blocks at the top of
					// the loop unless audio has been enabled again.
					AudioUtils.setEnabled(false);
					Logger.error("ReceiveThread", "通讯超时");
					PerfTimer.endDecode();
					PerfTimer.endFrame();
					pauseReceive();
				}
			}
		}
	}

	/**
	 * Must run while holding trackLock, as every call here does. notify wakes a thread waiting on
	 * it, such as SendThread after a send, and wait releases the lock until this thread is
	 * notified.
	 */
	private void pauseReceive() {
		AudioUtils.trackLock.notify();
		try {
			setState(STATE_WAITING);
			AudioUtils.trackLock.wait();
			setState(STATE_RUNNING);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
