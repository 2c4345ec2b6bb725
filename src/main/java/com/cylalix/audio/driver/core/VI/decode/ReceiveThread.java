/*
 * Reads audio input in small chunks and, while decodeState.status is 0, queues copies of them on
 * decodeState.pcmQueue for decoding. Each iteration runs while holding AudioUtils.trackLock, which
 * SendThread also uses. The thread waits on that lock while audio isn't marked running. After a
 * success, timeout or retry state, it notifies the other side and waits to be woken again.
 * requestStop ends the loop after the current iteration.
 */
package com.cylalix.audio.driver.core.VI.decode;

import com.cylalix.audio.driver.core.VI.audiodevice.AudioUtils;
import com.cylalix.audio.driver.core.VI.input.AudioReader;
import com.cylalix.audio.driver.core.VI.reflect.FileUtilsBridge;
import com.cylalix.audio.driver.core.VI.util.Config;
import com.cylalix.audio.driver.core.VI.util.Logger;
import com.cylalix.audio.driver.core.VI.util.Profiler;

public class ReceiveThread extends Thread {
	private int lastStatus;
	private AudioReader audioInput;
	private DecodeManager decodeState;
	private boolean paused;
	/**
	 * Number of samples requested per read. Each queued chunk holds at most this many.
	 */
	private int readSize = 44;
	public static final int STATE_READY=1;
	public static final int STATE_STOPPED=-1;
	public static final int STATE_RUNNING=0;
	private int state = 0;
	/**
	 * Synchronized so that other threads see the STATE_ value this thread last set around its
	 * waits.
	 */
	public synchronized  int getReceiveState() {
		return state;
	}

	public synchronized  void setState(int state) {
		this.state = state;
	}
	private short[] readBuffer;
	/**
	 * Volatile so that a stop request from another thread is seen at the next loop check.
	 */
	private volatile boolean stopRequested=false;
	
	public void requestStop(){
		this.stopRequested=true;
	}
	
	public boolean isStopRequested() {
		return stopRequested;
	}

	public ReceiveThread(DecodeManager dm) {
		this.lastStatus = -1;
		this.audioInput = new AudioReader();
		this.paused = false;
		this.readBuffer = new short[readSize];
		this.decodeState=null;
		this.decodeState=dm;
	}
	
	public int getLastStatus() {
		return this.lastStatus;
	}
	
	public boolean isPaused() {
		return this.paused;
	}
	
	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	@Override
	public void run() {
		while(!stopRequested) {
			synchronized(AudioUtils.trackLock) {
				// Blocks until another thread notifies trackLock; SendThread does this after it
				// finishes playing.
				if(!AudioUtils.isRunning()) {
					try
					{
						setState(STATE_STOPPED);
						AudioUtils.trackLock.wait();
						setState(STATE_READY);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
				}
				
				short[] data,newData;
				Profiler.startReceive();
				// wait until the record lock is free
				synchronized(AudioUtils.recordLock){
					
				}
				int recordSize = 0;
				if((recordSize=audioInput.read(this.readBuffer, 0, this.readSize))>0){
					// slotCount counts every read, including empty ones, so either branch logs on
					// every 2000th read.
					if(++Profiler.slotCount%2000==0)
						Logger.debug("ReceiveThread", "read buffer:"+recordSize);
				}else{
					if(++Profiler.slotCount%2000==0)
						Logger.debug("ReceiveThread", "read buffer:"+recordSize);
				}
				int readed=recordSize;
				
				if(decodeState.status==0&&readed>0){//接收数据
					decodeState.sendAttempts+=readed;
					
					// readBuffer is reused by the next read, so the queued chunk needs its own
					// array of exactly readed samples.
					newData=new short[readed];
					System.arraycopy(this.readBuffer, 0, newData, 0,readed);
					
					if(Config.fileSaveMode!=Config.defaultMode)
					{
						try {
							FileUtilsBridge.appendData(newData.clone());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					data=newData;
					Profiler.endReceive();

					synchronized(decodeState.pcmQueue) {
						decodeState.pcmQueue.add(data);
						// Wakes one thread waiting on pcmQueue. The add and the notify both happen
						// under the lock that a consumer waits on.
						decodeState.pcmQueue.notify();
					}
				}

				// Each pause blocks inside this iteration while trackLock is held. These two
				// checks use continue to skip the success and timeout checks that follow.
				if(decodeState.status==2){
					Logger.info("ReceiveThread", "处理重发帧,暂停接收线程");
					pauseReceive();
					continue;	
				}
				
				if(decodeState.getState() == 4){
					Logger.info("ReceiveThread", "处理重发,暂停接收线程");
					pauseReceive();
					continue;
				}
	
				if(decodeState.status==1){//接受成功
					Logger.debug("ReceiveThread", "decode success");
					decodeState.setState(1);

					Profiler.endDecode();
					Profiler.finishFrame();
					pauseReceive();
				}
				
				if(decodeState.getState() == 3){//接收超时
					Logger.debug("ReceiveThread", "do Timeout!");
					AudioUtils.setRunning(false);
					Logger.info("ReceiveThread", "通讯超时");
					Profiler.endDecode();
					Profiler.finishFrame();
					pauseReceive();
				}
			}
		}
	}

	/**
	 * 暂停接收线程
	 */
	private void pauseReceive() {
		AudioUtils.trackLock.notify();
		try
		{
			setState(STATE_STOPPED);
			AudioUtils.trackLock.wait();
			setState(STATE_READY);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}

	public AudioReader getAudioInput() {
		return audioInput;
	}
}
