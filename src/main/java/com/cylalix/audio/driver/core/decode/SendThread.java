/*
 * Plays the most recently queued sample buffer through the shared AudioPlayer, but only while the
 * manager's decodeState is 0. A send resets the manager's counters, writes the whole buffer,
 * flushes, waits the configured delay and stops playback. It then enables audio and notifies
 * AudioUtils.trackLock so ReceiveThread starts reading. Finally it waits on that lock until
 * ReceiveThread notifies it back, so sending and receiving alternate.
 */
package com.cylalix.audio.driver.core.decode;

import com.cylalix.audio.driver.core.sdk.audio.AudioUtils;
import com.cylalix.audio.driver.core.sdk.audio.AudioPlayer;
import com.cylalix.audio.driver.core.impl.util.DecodeConfig;
import com.cylalix.audio.driver.core.impl.util.Logger;
import com.cylalix.audio.driver.core.impl.util.PerfTimer;
import java.util.LinkedList;

/**
 * 发送音频线程
 */
public class SendThread extends Thread {
	/**
	 * Filled through replaceSendData, which clears before adding, so it holds at most one pending
	 * buffer.
	 */
	private LinkedList sendQueue = new LinkedList();
	private int writeState = -1;

	private DecodeManager context = null;// 解码管理器
	
	private int loopCount = 0;
	private AudioPlayer audioTrack = AudioUtils.getTrackWrapper();
	
	private String logTag = "SendThread";

	public int getWriteState() {
		return writeState;
	}

	public void refreshAudioTrack() {
		audioTrack = AudioUtils.getTrackWrapper();
		if(audioTrack == null) {
			Logger.error(getName(), "track is null");
		}
	}
	
	public SendThread(DecodeManager mDecodeManager) {
		this.context = mDecodeManager;
	}


	/**
	 * 替换待发送的数据
	 * 
	 * @param sendData
	 */
	public synchronized void replaceSendData(short[] sendData) {
		synchronized (sendQueue) {
			sendQueue.clear();
			sendQueue.add(sendData);
		}
	}

	@Override
	public void run() {
		while (true) {
			loopCount += 1;
			// Outside decodeState 0 the thread polls every 2 ms instead of blocking.
			if (context.getDecodeState() != 0) {	// 不在等待指令状态
				try {
					sleep(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			} 
			
			short[] sendData = null;
			synchronized (sendQueue) {
				if(sendQueue.size() == 0) {
					try {
						sendQueue.wait(2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// This continue happens before poll, so the pending buffer stays queued for the
				// next iteration.
				if (null == audioTrack) {	// 防止在切换tarck的时候audioTrack为空
					audioTrack = AudioUtils.getTrackWrapper();
					continue;				
				}
				
				sendData = (short[]) sendQueue.poll();
			}

			if (audioTrack != null && audioTrack.getState() == -1) {
				// 播放器未就绪，稍后重试
				try {
					sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			
			// 有待发送数据且播放器可用时发送
			if (sendData != null && audioTrack != null) {
				synchronized (AudioUtils.trackLock) {
					Logger.debug(logTag, "send");
					PerfTimer.startSingle();
					PerfTimer.startSend();
					
					// 重置接收标识、重置标准计数器
					context.sequenceCounter = 0;
					context.setReceiveState(0);

					audioTrack.play();
					int copyOffset = 0;
					
					int sampleCount = sendData.length;
					int chunkSize;
					int writeRet;
					
					// Partial writes advance copyOffset: 10000 samples with a first write of 4096
					// continue from offset 4096 with 5904 left. The loop stops on -2 or -3, or
					// once the play state is no longer 3.
					while(copyOffset < sampleCount 
							&& null != audioTrack
							&& audioTrack.getPlayState() == 3) {
						chunkSize = sampleCount - copyOffset;

						writeRet = audioTrack.write(sendData, 0 + copyOffset,
								chunkSize);
						Logger.debug(logTag, "writeRet:" + writeRet);
						if (writeRet == -3
								|| writeRet == -2) {
							break;
						}
						copyOffset += writeRet;
					}

					audioTrack.flush();

					// 加入延时
					if (DecodeConfig.sendDelay > 0) {
						try {
							sleep(DecodeConfig.sendDelay);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					audioTrack.stop();
					
					// Enabling audio and notifying trackLock wakes ReceiveThread. The following
					// wait releases the lock until ReceiveThread's pauseReceive notifies it back.
					AudioUtils.setEnabled(true);
					PerfTimer.endSend();
					PerfTimer.startDecode();
					AudioUtils.trackLock.notify();
					
					try {
						AudioUtils.trackLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
