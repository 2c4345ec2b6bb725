/*
 * Captures audio on its own thread and queues a copy of each read on decoder.frameQueue. Each loop
 * holds AudioUtils.trackLock: it waits while audio input is disabled, reads up to 44 samples,
 * queues them only while decoder.commState is 0, then checks commState and the decoder's receive
 * state to decide whether to pause. Pausing notifies and waits on that same lock, taking turns
 * with SendThread, which also notifies and waits on trackLock after each send. requestStop ends
 * the loop at its next check.
 */
package com.cylalix.audio.driver.core.decode5;

import com.cylalix.audio.driver.core.dovila.audio3.AudioUtils;
import com.cylalix.audio.driver.core.input.AudioSource;
import com.cylalix.audio.driver.core.reflect.FileUtilsReflector;
import com.cylalix.audio.driver.core.util2.Config;
import com.cylalix.audio.driver.core.util2.Logger;
import com.cylalix.audio.driver.core.util2.PerfTimer;

public class ReceiveThread extends Thread {
	
	private int readed = -1;

	private AudioSource reader = new AudioSource();
	
	private DecodeManager decoder = null; //解码器
	
	private boolean paused = false;
	/**
	 * readBuffer's initializer runs after this one, so the buffer is sized to these 44 samples.
	 */
	private int readSize  = 44;
	
	//被唤醒后继续采集
	public static final int STATE_READY = 1;
	//等待中，不采集
	public static final int STATE_WAIT = -1;
	//正运行
	public static final int STATE_RUNNING = 0;
	
	//当前线程状态
	private int state = STATE_RUNNING;

	public AudioSource getReader() {
		return reader;
	}

	/**
	 * 
	 * 函数功能说明：获取当前状态
	 * @return
	 */
	public synchronized int getReceiveState(){
		return state;
	}
	/**
	 * 
	 * 函数功能说明：设置当前状态
	 * @param state
	 */
	public synchronized void setReceiveState(int state){
		this.state = state;
	}
	
	private short[] readBuffer = new short[readSize];
	
	//停止标志
	private volatile boolean stopRequested = false;

	/**
	 * 
	 * 函数功能说明：要求线程停止
	 */
	public void requestStop(){
		stopRequested = true;
	}
	/**
	 * 
	 * 函数功能说明：判断线程是否被要求停止
	 * @return
	 */
	public boolean isStopRequested() {
		return stopRequested;
	}

	public ReceiveThread(DecodeManager decodeTask){
		this.decoder = decodeTask;
	}

	public int getLastReadCount(){
		return readed;
	}
	/**
	 * 
	 * 函数功能说明：判断线程是否处于暂停状态
	 * @return
	 */
	public boolean isPaused() {
		return paused;
	}

	/**
	 * 
	 * 函数功能说明：暂停采样
	 * @param paused
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	@Override
	public void run() {
		// 同步采样任务
		while(!stopRequested){
			// Capture runs holding trackLock; the waits below release it so the sending side can
			// play audio in between.
			synchronized (AudioUtils.trackLock) {
				//如果录音通道没有开启，则一直等待
				if(!AudioUtils.isAudioEnabled()){
					try {
						setReceiveState(STATE_WAIT);
						AudioUtils.trackLock.wait();
						setReceiveState(STATE_READY);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				//开启采集
				PerfTimer.startReceive();
				synchronized (AudioUtils.recordLock) {
				}
				
				//采集数据并判断是否解码器是否认为有数据可接收
				int readSize = 0;
				if ((readSize = reader.read(readBuffer, 0, this.readSize)) > 0) {
					PerfTimer.unusedCounter++;
					if(PerfTimer.unusedCounter % 2000 == 0) {
						Logger.debug("ReceiveThread", "read buffer:" + readSize);
					}
				}else{
					PerfTimer.unusedCounter++;
					if(PerfTimer.unusedCounter % 2000 == 0) {
						Logger.debug("ReceiveThread", "read buffer:" + readSize);
					}
				}
				readed = readSize;
				// Samples are queued only while commState is 0; reads in other states are
				// discarded. A fresh array is made for each read because readBuffer is overwritten
				// by the next one.
				if (decoder.commState == 0 && readed > 0) {
					
					decoder.status+=readed;
					
					short[] sbuffer = new short[readed];
					
					System.arraycopy(readBuffer, 0, sbuffer, 0, readed);
					
					// The saved data is cloned again, so the file writer and the decode queue
					// never share an array.
					if(Config.fileSaveMode != Config.releaseMode){
						try {
							FileUtilsReflector.appendData(sbuffer.clone());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					PerfTimer.endReceive();
					
					synchronized (decoder.frameQueue) {
						decoder.frameQueue.add(sbuffer);
						decoder.frameQueue.notify();
					}
					
				}
				
				//以下情况要暂停采集线程。
				
				boolean paused = false;
				// commState 2 and receive state 4 pause and skip the later checks; commState 1
				// records receive state 1 before pausing; receive state 3 also disables input, so
				// the next iteration waits on trackLock again unless input has been re-enabled.
				if (decoder.commState == 2) {
					Logger.error("ReceiveThread","处理重发帧,暂停接收线程");
					pauseReceive();
					paused = true;
				}
				
				if(paused) {
					continue;
				}
				
				if (decoder.getRecvState() == 4) {
					Logger.error("ReceiveThread","处理重发,暂停接收线程");
					pauseReceive();
					paused = true;
				}
				
				if(paused) {
					continue;
				}
				
				if (decoder.commState == 1) {
					Logger.debug("ReceiveThread","decode success");
					decoder.setRecvState(1);
					PerfTimer.endDecode();
					PerfTimer.finishSingle();
					pauseReceive();
				}
				
				if (decoder.getRecvState() == 3) {
					
					Logger.debug("ReceiveThread","do Timeout!");
					AudioUtils.setAudioEnabled(false);
					Logger.error("ReceiveThread","通讯超时");
		
					PerfTimer.endDecode();
					PerfTimer.finishSingle();
					pauseReceive();
				}
				
				
			}
		}
		
		
		
	}
	/**
	 * 
	 * 函数功能说明：暂停接收
	 */
	private void pauseReceive() {
		// This must run with trackLock held. It wakes one waiter, such as SendThread after a send,
		// then releases the lock by waiting. After waking, the state is set to STATE_READY.
		AudioUtils.trackLock.notify();
		try {
			setReceiveState(STATE_WAIT);
			AudioUtils.trackLock.wait();
			setReceiveState(STATE_READY);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
