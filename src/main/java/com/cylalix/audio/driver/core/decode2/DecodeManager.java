/*
 * Runs one command exchange over audio. sendCommand checksums and encodes the command, hands the
 * samples to the send thread, then polls until a reply, a failure or a timeout. The receive side
 * reports through receiveData and the shared result and status fields, and waitForResult turns
 * timeouts and bad replies into retransmissions limited by retryCount. startDecoding must run once
 * before any send, because it starts the send, receive and decode threads. changeSampleRate and
 * changeBaudrate later replace the decode thread that reads pcmQueue.
 */
package com.cylalix.audio.driver.core.decode2;

import android.os.SystemClock;

import com.cylalix.audio.driver.core.dovila.audio.AudioManager2;
import com.cylalix.audio.driver.core.bridge.FileUtilsBridge;
import com.cylalix.audio.driver.core.dovila.util.AudioCodec;
import com.cylalix.audio.driver.core.dovila.util.AudioConfig;
import com.cylalix.audio.driver.core.dovila.util.Log2;

import java.util.LinkedList;

/*
 * 解码管理
 */
public class DecodeManager {

	public int sendStep = 0;// 发送开始标志位
	public int retryCount = 0;// 发送失败剩余重发次数
	public int status = 0;// 当前的发送状态
	public int result = 0;// 发送的结果
	/**
	 * Static, so every manager shares it. It is bumped after each completed send and, as a byte,
	 * wraps from 127 to -128. With cmdPrefix on, receiveData checks each reply header against it.
	 */
	private static byte sendId = 0;// 发送数据的标识 每发送一次自增一次
	public int unusedCounter = 0;
	private byte[] receiveBuffer = new byte[2048];

	/**
	 * changeBaudrate clears this while it drains the old decode thread and sets it again only
	 * after that thread has terminated. If that wait hits 3 seconds, the method returns with this
	 * still false.
	 */
	public boolean ready = true;
	public Object lock = new Object();

	// 解码信号用的队列，存放音频采样数据
	public LinkedList pcmQueue = new LinkedList();

	private int sampleRate;

	private SendThread transmitThread = new SendThread(this);
	private ReceiveThread receiveThread = new ReceiveThread(this);
	private DecodeThread decodeThread = null;
	private SignalEncoder signalEncoder = new SignalEncoder();

	/**
	 * dataLength is the payload length of the last reply. receiveData stores the byte count minus
	 * the two checksum bytes, and waitForResult then subtracts the header size.
	 */
	@SuppressWarnings("unused")
	private int dataLength, reserved = 0;
	/**
	 * Samples of the last encoded command, kept so a timeout retry can resend the same frame.
	 * prepareSamples encodes only when this is null.
	 */
	private short[] sampleBuffer = null;
	private byte[] commandBytes = null;

	public static final int STATE_IDLE = 0;
	public static final int STATE_TIMEOUT = -1;
	public static final int STATE_ERROR = -3;
	public static final int STATE_OK = 1;
	public static final int STATE_RESEND = 2;
	public static final int STATE_FAILED = 3;
	public static final int STATE_RETRY = 4;

	public void setStatus(int status) {
		this.status = status;
	}

	public DecodeManager(int sampleRate) {
		Log2.info("DecodeManager", "create DM!" + this);
		this.sampleRate = sampleRate;
	}

	public int getStatus() {
		return this.status;
	}

	/*
	 * 返回发送的结果
	 */
	public synchronized int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * Call this only once per manager, because Thread.start throws IllegalThreadStateException on
	 * a second call. A combination DecodeFactory does not support returns -1 before any thread
	 * starts. Otherwise returns the prepare result, or -4 if interrupted.
	 */
	public int startDecoding(int waveBase, int sampleRate) {
		// The decoder is chosen before audio is prepared, so an unsupported combination returns -1
		// without touching the audio device or starting any thread.
		this.decodeThread = DecodeFactory.create(sampleRate, waveBase, pcmQueue, this);
		if (decodeThread == null) {
			Log2.debug("DecodeManager", "不支持当前波特率和采样率组合!");
			return -1;
		}
		int res = AudioManager2.prepare(sampleRate);

		transmitThread.start();
		transmitThread.refreshTrack();

		receiveThread.start();

		decodeThread.start();

		// Each wait(10) gives up this monitor for at most 10 ms, so startup waits about 30 ms at
		// most. The thread-state checks only decide whether to wait, and the prepare result is
		// returned either way.
		synchronized (this) {
			try {
				if (transmitThread.getState() != Thread.State.TIMED_WAITING)
					wait(10);
				if (receiveThread.getState() != Thread.State.BLOCKED)
					wait(10);
				if (receiveThread.getState() != Thread.State.BLOCKED)
					wait(10);
			} catch (InterruptedException e) {
				res = -4;
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * 切换波特率
	 * @param waveBase 波特率基数
	 * @param sampleRate 采样率
	 * @return 是否切换成功
	 */
	public boolean changeBaudrate(int waveBase, int sampleRate) {
		ready = false;
		long begin = SystemClock.elapsedRealtime();
		long now = 0;

		// 发送一段空的数据，以确保可以完整的跳出 解码线程 里的while循环
		short[] tmp = new short[300];
		// Polls every 100 ms, pushing a fresh empty buffer each round, until the old decoder is
		// TERMINATED or absent, or until 3000 ms have passed.
		while (true) {
			synchronized (this.pcmQueue) {
				this.pcmQueue.add(tmp);
				this.pcmQueue.notify();
			}
			
			boolean isTerminate = false;
			if (this.decodeThread != null) {
				
				if(this.decodeThread.getState() == Thread.State.TERMINATED){
					isTerminate = true;
				}
			}else{
				isTerminate = true;
			}
			
			if (isTerminate)
				break;

			now = SystemClock.elapsedRealtime();
			if (now - begin > 3000) {
				Log2.debug("DecodeManager", "waiting to long to changeBaudrate!");
				return false;
			}
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		ready = true;

		// The new decoder shares pcmQueue and this manager with the old one. If the combination is
		// unsupported, decodeThread still points at the terminated thread.
		DecodeThread t = DecodeFactory.create(sampleRate, waveBase, pcmQueue, this);
		if (t != null) {
			this.decodeThread = t;
			this.decodeThread.start();
			
		} else {
			Log2.debug("DecodeManager", "不支持当前波特率和采样率组合!");
			return false;
		}
		
		return true;
	}
	
	/**
	 * 切换音频采样率
	 * @param baseWaveBase 波特率基数
	 * @param sampleRate 采样率
	 * @return 音频准备的结果
	 */
	public int changeSampleRate(int baseWaveBase, int sampleRate){
		// Only a prepare result of 1 goes on. The send track and the recorder are then rebuilt for
		// the new rate before the decoder is swapped.
		int ret = AudioManager2.prepare(sampleRate);

		// 切换失败
		if (ret != 1) {
			Log2.debug("DecodeManager", "切换采样率失败!");
			return ret;
		}

		if (this.transmitThread != null) {
			transmitThread.refreshTrack();
		}
		
		if(receiveThread != null && receiveThread.getReader() != null){
			receiveThread.getReader().createRecorder();
		}

		this.sampleRate = sampleRate;

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// 采样率切换后，更改波特率
		if (changeBaudrate(baseWaveBase, sampleRate)) {
			Log2.debug("DecodeManager", "切换采样率成功!");
		} else {
			Log2.debug("DecodeManager", "切换采样率失败!");
		}
		
		// The prepare result is returned even when changeBaudrate fails, so the caller sees 1 in
		// that case.
		return ret;
	}
	
	
	/**
	 * @param	data 	待发送的命令
	 * @param	size	发送数据的长度
	 * @param	outBuf	需要传递给上层的数据
	 * @param	waveBase 	波特率基准
	 * @param	sampleRate	未使用
	 * @return	outBuf的长度，失败时为错误码
	 */
	public int sendCommand(byte[] data, int size, byte[] outBuf, int waveBase, int sampleRate) {

		// All per-send state is reset first. The five retries are shared by reply-timeout retries
		// and bad-checksum retries.
		this.sendStep = 0;
		this.setResult(0);// 发送之前将发送结果设置0
		setStatus(0);
		this.retryCount = 5;
		int headerSize = 0;

		byte[] packetBytes = null;

		// 由全局开关控制，是否在有效数据的头部加传输次序标识
		if (AudioConfig.cmdPrefix) {
			packetBytes = AudioCodec.wrapPacket(data, size, sendId);
			headerSize = 2;
		} else {
			packetBytes = new byte[size];
			System.arraycopy(data, 0, packetBytes, 0, size);
		}

		byte[] sendValue = AudioCodec.appendChecksum(packetBytes, packetBytes.length);

		Log2.debug("DecodeManager", "sendCommand:" + AudioCodec.toHexString(sendValue, sendValue.length));

		
		this.commandBytes = sendValue;
		// Encoding uses the manager's sampleRate, not the parameter. encode returns null for a
		// wave base that samplesPerBit does not support, such as SYMBOL_1.
		this.sampleBuffer = this.signalEncoder.encode(sendValue, this.sampleRate, waveBase);

		Log2.debug("DecodeManager", " transcommand : resetTime");
		AudioManager2.startTime  = SystemClock.elapsedRealtime();
		
		FileUtilsBridge.createInstance(size, waveBase);

		transmitThread.enqueueFrame(this.sampleBuffer);

		return waitForResult(outBuf, headerSize);
	}

	/**
	 * Busy-polls every 10 ms. The result field decides when to return, and the status field drives
	 * retries. A STATE_TIMEOUT status either resends the stored frame and marks the result RETRY,
	 * or marks it FAILED when no retries are left or cmdPrefix is off. FAILED becomes TIMEOUT once
	 * the receive thread is waiting, and the next pass then returns STATE_ERROR.
	 */
	private int waitForResult(byte[] outBuf, int headerSize) {
		while (true) {
			if (this.getResult() == DecodeManager.STATE_IDLE) {// 等待发送结果

				if (SystemClock.elapsedRealtime() - AudioManager2.startTime > AudioConfig.timeOut) {
					this.setStatus(DecodeManager.STATE_TIMEOUT);
				}

				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if (this.getResult() == DecodeManager.STATE_ERROR) {// 发送失败
				sendId++;
				return DecodeManager.STATE_ERROR;
			} else if (this.getResult() == DecodeManager.STATE_OK) {// 校验成功

				// Example: a 10-byte reply leaves dataLength at 8 after receiveData. With
				// cmdPrefix this becomes 6, copied from receiveBuffer[2] onward.
				dataLength -= headerSize;

				System.arraycopy(this.receiveBuffer, headerSize, outBuf, 0, dataLength);
				sendId++;
				return dataLength;

			} else if (this.getResult() == DecodeManager.STATE_TIMEOUT) {

				synchronized (this.decodeThread.queue) {
					this.decodeThread.queue.clear();
				}
				
				if (receiveThread.getState() == Thread.State.WAITING) {
					this.decodeThread.setState(DecodeManager.STATE_TIMEOUT);
					Log2.info("DecodeManager", "Transcommand TimeOut!\r\n*************************************");
				}
				sendId++;
				return DecodeManager.STATE_ERROR;
			} else if (this.getResult() == DecodeManager.STATE_FAILED) {// 重发都无果

				if (isReceiveWaiting()) {
					this.setResult(STATE_TIMEOUT);
				}

			} else if (this.getResult() == DecodeManager.STATE_RETRY) {

				// RETRY goes back to IDLE only once the receive thread is waiting, which restarts
				// the timeout checks for the resent frame.
				if (isReceiveWaiting()) {
					this.setResult(STATE_IDLE);
				}
			}

			if (this.getStatus() == STATE_TIMEOUT) {// 回复超时
				if (AudioConfig.cmdPrefix && this.retryCount > 0) {
					
					resetDevice();

					Log2.info("DecodeManager", "通信超时   剩余重发次数:" + this.retryCount);
					this.retryCount--;
					this.sendSamples(this.sampleBuffer);
					
					this.setResult(DecodeManager.STATE_RETRY);
				} else {
					this.setResult(DecodeManager.STATE_FAILED);
					this.setStatus(DecodeManager.STATE_IDLE);
					Log2.info("DecodeManager", "通讯超时");
				}
			} else if (this.getStatus() == DecodeManager.STATE_RESEND) {// 需要重发
				
				if (isReceiveWaiting()) {
					this.setStatus(DecodeManager.STATE_IDLE);
					// A bad reply leads to resendSamples, which sends a short tone pattern rather
					// than the command frame.
					resendSamples();
				}

			}
		}
	}

	private boolean isReceiveWaiting() {
		if (this.receiveThread.getReceiveState() == STATE_TIMEOUT && receiveThread.getState() == Thread.State.WAITING) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * 获取收到返回的数据 返回收到的数据 供校验
	 */
	public synchronized int receiveData(byte[] buf, int bytes) {
		StringBuffer sb;
		// Every path returns 0. The outcome reaches the caller through status, dataLength and
		// retryTransmit instead, and a null buffer or a non-positive count sets STATE_ERROR.
		if (buf != null && bytes > 0) {
			sb = new StringBuffer();
			sb.append(buf);

			Log2.debug("DecodeManager", "接收到数据: length = " + bytes + ",data = " + AudioCodec.toHexString(buf, bytes));
			if (!AudioCodec.verifyChecksum(buf, bytes)) {
				Log2.debug("DecodeManager", "crc check false");
				retryTransmit();
				return 0;
			}
			if (AudioConfig.cmdPrefix && !AudioCodec.isHeaderMatch(sendId, buf)) {
				Log2.debug("DecodeManager", "sendId check false");
				retryTransmit();
				return 0;
			}
			setStatus(DecodeManager.STATE_OK);
			dataLength = bytes;

			System.arraycopy(buf, 0, receiveBuffer, 0, bytes);
			dataLength -= 2;// 2位检验

			return 0;
		} else {
			Log2.debug("DecodeManager", "outBuf is null");
			setStatus(DecodeManager.STATE_ERROR);
		}

		return 0;
	}

	private void retryTransmit() {
		resetDevice();

		if (this.retryCount > 0) {
			Log2.info("DecodeManager", " 剩余重发次数:" + this.retryCount);
			this.retryCount--;
			
			setStatus(STATE_RESEND);// 跟随状态值， 在循环中用来确定是否需要重发
		} else {
			this.setResult(DecodeManager.STATE_FAILED);
			setStatus(DecodeManager.STATE_IDLE);
			Log2.info("DecodeManager", "通讯失败");
		}
	}

	/**
	 * 重启音频
	 * 
	 */
	private void resetDevice() {
		// Compares the remaining count with STATE_FAILED (3). With five retries, the audio restart
		// therefore runs only on the third retry, when the count is still 3 before its decrement.
		if (this.retryCount == DecodeManager.STATE_FAILED) {
			synchronized (AudioManager2.recordLock) {
				Log2.info("DecodeManager", "重启音频.....");
				try {
					AudioManager2.stop();
					Log2.info("DecodeManager", "卸载完毕.....");
					Thread.sleep(10);
					Log2.info("DecodeManager", "准备启动.....");
					AudioManager2.start();
					Log2.info("DecodeManager", "启动完毕.....");
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void resendSamples(){
		if (this.signalEncoder != null) {
			// Always uses SYMBOL_0 at the current rate with a single 1 data bit. It does not
			// re-encode commandBytes.
			short[] buffer = this.signalEncoder.makeInvertedTonePattern(SignalEncoder.SYMBOL_0, sampleRate);

			AudioManager2.startTime = SystemClock.elapsedRealtime();
			this.transmitThread.enqueueFrame(buffer);
		}
	}
	
	public void prepareSamples(){
		// Acts only when no frame is stored yet. It encodes the last command bytes with SYMBOL_0,
		// whatever wave base the command used.
		if (this.sampleBuffer == null && this.signalEncoder != null && this.commandBytes != null) {

			short[] tmp = this.signalEncoder.encode(this.commandBytes, sampleRate, SignalEncoder.SYMBOL_0);
			this.sampleBuffer = tmp;

			sendSamples(tmp);
		}
	}
	
	private void sendSamples(short[] buffer){
		AudioManager2.startTime = SystemClock.elapsedRealtime();
		setStatus(STATE_IDLE);
		transmitThread.enqueueFrame(buffer);
	}
}
