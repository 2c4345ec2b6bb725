/*
 * Reads audio input in blocks of up to 44 samples and takes turns with the sending thread on
 * AudioManager2.trackLock. Each pass holds that lock and waits on it while AudioManager2 is not
 * running. When the session status is 0, it queues a copy of what was read to session.pcmQueue. On
 * status 1 or 2, or on results 3 or 4, it notifies the lock and waits until it is woken again.
 */
package com.cylalix.audio.driver.core.decode2;

import com.cylalix.audio.driver.core.dovila.audio.AudioManager2;
import com.cylalix.audio.driver.core.bridge.FileUtilsBridge;
import com.cylalix.audio.driver.core.dovila.decode.AudioInputSource;
import com.cylalix.audio.driver.core.dovila.util.AudioConfig;
import com.cylalix.audio.driver.core.dovila.util.Log2;
import com.cylalix.audio.driver.core.dovila.util.Profiler;

public class ReceiveThread extends Thread{

	private int resultCode = -1;
	private AudioInputSource reader = new AudioInputSource();
	private DecodeManager session = null;
	private boolean paused = false;

	private int bufferLength = 44;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_ERROR = -1;
	public static final int STATE_IDLE = 0;
	private int state = STATE_IDLE;
	private short[] readBuffer = new short[bufferLength];

	/**
	 * Volatile so that a stop requested from another thread is seen; the loop checks it only at
	 * the top of each pass.
	 */
	private volatile boolean stopped = false;

	public AudioInputSource getReader() {
		return reader;
	}

	public synchronized int getReceiveState(){
		return state;
	}
	public synchronized void setState(int state){
		this.state = state;
	}

	public void requestStop() {
		this.stopped = true;
	}
	public boolean isStopped() {
		return this.stopped;
	}

	public ReceiveThread(DecodeManager session){
		this.session = session;
	}

	public int getResultCode() {
		return this.resultCode;
	}

	public boolean isPaused() {
		return this.paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	@Override
	public void run(){
		while(!isStopped()){
			synchronized (AudioManager2.trackLock) {
				if(!AudioManager2.isRunning()){
					try {
						setState(STATE_ERROR);
						// STATE_ERROR is what getReceiveState reports while this thread is blocked
						// on the lock.
						AudioManager2.trackLock.wait();
						setState(STATE_ACTIVE);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				Profiler.markReceiveStart();
				int nSize = 0;
				
				// 等待录音锁释放后再读取
				synchronized(AudioManager2.recordLock) {}
				if ((nSize = reader.readSamples(readBuffer, 0, bufferLength)) > 0) {
					 if (++Profiler.extraCounter % 2000 == 0) {
					 Log2.debug("ReceiveThread", "read buffer:" + nSize);
					 }
				} else {
					 if (++Profiler.extraCounter % 2000 == 0) {
						 Log2.debug("ReceiveThread", "read buffer:" + nSize);
					 }
				}

				// 0: 空闲, 接收数据
				if(session.status == 0 && nSize > 0){
					session.sendStep += nSize;

					// readBuffer is reused every pass, so the queue gets a separate copy trimmed
					// to the nSize samples actually read.
					short[] data = new short[nSize];
					System.arraycopy(readBuffer, 0, data, 0, nSize);

					// 文件测试
					if (AudioConfig.fileSaveMode != AudioConfig.recordOff) {
						try {
							FileUtilsBridge.appendData(data.clone());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					//将音频数据放入音频缓冲区队列
					Profiler.markReceiveEnd();

					synchronized (session.pcmQueue) {
						session.pcmQueue.add(data);
						// Wakes a decoder that is waiting on the same queue object.
						session.pcmQueue.notify();
					}

				}
				//此状态是等待数据重发
				if(session.status == 2){
					Log2.error("ReceiveThread", "处理重发帧,暂停接收线程");
					pauseAndWait();
					// Skips the success and timeout checks and starts a new pass once woken.
					continue;
				}
				if(session.getResult() == 4){
					Log2.error("ReceiveThread", "处理重发,暂停接收线程");
					pauseAndWait();
					continue;
				}

				//此状态是解码成功 暂停接收线程
				if(session.status == 1){
					Log2.debug("ReceiveThread", "decode success");
					session.setResult(1);
					Profiler.markDecodeEnd();
					Profiler.markSingleEnd();

					pauseAndWait();
				}

				//超时 
				if(session.getResult() == 3){
					Log2.debug("ReceiveThread", "do Timeout!");
					AudioManager2.setRunning(false);
					Log2.error("ReceiveThread", "通讯超时");
					Profiler.markDecodeEnd();
					Profiler.markSingleEnd();
					pauseAndWait();
				}
			}
		}
	}

	/**
	 * 唤醒发送线程 停止 接收线程
	 */
	private void pauseAndWait(){
		AudioManager2.trackLock.notify();
		try {
			setState(STATE_ERROR);
			AudioManager2.trackLock.wait();
			setState(STATE_ACTIVE);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
