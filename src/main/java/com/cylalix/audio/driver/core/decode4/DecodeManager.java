/*
 * Runs one request/reply exchange over audio at a time. sendCommand frames the command, encodes it
 * to samples for the send thread, then polls the shared commandStatus and status fields until the
 * command ends. receiveData checks incoming reply bytes into receiveBuffer and either sets status
 * or starts a retry. The decode thread built by DecodeFactory reads sampleQueue, and
 * changeBaudrate can replace it. initialize must run first, because it creates the decoder and
 * starts the send, receive and decode threads.
 */
package com.cylalix.audio.driver.core.decode4;

import android.os.SystemClock;

import com.cylalix.audio.driver.core.dovila.audio2.AudioUtils;
import com.cylalix.audio.driver.core.dovila.common.CodecUtils;
import com.cylalix.audio.driver.core.dovila.common.Config;
import com.cylalix.audio.driver.core.dovila.common.Log2;
import com.cylalix.audio.driver.core.dovila.file.FileUtilsBridge;

import java.util.LinkedList;

public class DecodeManager {

	public static final int STATUS_REBOOT = 3;
	public static final int STATUS_RESEND = 4;
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_TIMEOUT = -1;
	public static final int STATUS_FAILED = -3;
	public static final int STATUS_RECEIVED = 1;
	public static final int STATUS_RETRY = 2;

	public int errorCount=0;
	public int retriesLeft = 0;
	private WaveEncoder encoder;
	public int status = 0;
	private ReceiveThread receiveThread;
	public int commandStatus = 0;
	private byte[] receiveBuffer;
	/**
	 * Static, so every manager shares one id sequence. It is incremented after each finished
	 * command and wraps from 127 to -128 as a byte.
	 */
	private static byte sendId = 0;
	private SendThread playThread;
	public int mode = 0;
	public boolean ready = true;
	public Object lock = new Object();
	public LinkedList sampleQueue;
	private DecodeThread decodeThread;
	private int sampleRate;
	
	/**
	 * Reply payload length. receiveData sets it to the received length minus 2, and sendCommand
	 * then reduces it by the header offset.
	 */
	private  int remaining;
	public int decodeIndex;
	private short[] encodedSamples = null;
	private byte[] encodedCommand = null;
	public void setStatus(int status) {
		this.status = status;
	}
	public DecodeManager(int sampleRate) {
		// receiveData rejects any reply longer than these 2048 bytes and retries instead.
		this.receiveBuffer = new byte[2048];
		sampleQueue = new LinkedList();
		decodeThread = null;
		playThread = new SendThread(this);
		receiveThread = new ReceiveThread(this);
		encoder = new WaveEncoder();
		decodeIndex = 0;
		Log2.warn("DecodeManager", "create DM!" + this);
		this.sampleRate = sampleRate;

	}

	public int getStatus() {
		return status;
	}

	public  synchronized int getCommandStatus() {
		return commandStatus;
	}

	public void setCommandStatus(int status) {
		this.commandStatus = status;
	}

	/**
	 * Returns -1 without starting any thread if DecodeFactory has no decoder for the pair.
	 * Otherwise it returns the result of AudioUtils.prepare, or -4 if interrupted while waiting.
	 */
	public int initialize(int mode, int sampleRate) {
		int iRet;
		decodeThread = DecodeFactory.create(sampleRate, mode, sampleQueue, this);
		if (decodeThread == null) {
			Log2.info("DecodeManager", "不支持当前波特率和采样率组合!");
			return -1;
		}
		iRet = AudioUtils.prepare(sampleRate);
		playThread.start();
		playThread.resetTrack();
		receiveThread.start();
		decodeThread.start();
		// Each wait(10) releases this monitor and gives the started threads up to 10 ms to reach
		// the state tested. The method goes on whether or not they reach it.
		synchronized(this){
			try {
				if(playThread.getState()!=Thread.State.TIMED_WAITING){
					this.wait(10);
				}
				if(receiveThread.getState()!=Thread.State.BLOCKED){
					this.wait(10);
				}
				if(receiveThread.getState()!=Thread.State.BLOCKED){
					this.wait(10);
				}
			} catch (InterruptedException e) {
				iRet = -4;
				e.printStackTrace();
			}
		}
		return iRet;
	}

	public boolean changeBaudrate(int mode, int sampleRate) {
		// ready stays false if the old decoder does not end within 3000 ms, because that path
		// returns before ready is set back to true.
		ready = false;
		long ms = SystemClock.elapsedRealtime();
		boolean stop = true;
		short[] stopCommand = new short[300];
		// Each pass pushes a zero-filled 300-sample array, wakes the queue's waiter, and checks
		// every 100 ms whether the old decode thread is TERMINATED. A null decodeThread counts as
		// stopped.
		while (true) {
			synchronized (sampleQueue) {
				sampleQueue.add(stopCommand);
				sampleQueue.notify();
			}
			stop = true;
			if (decodeThread != null) {
				stop = decodeThread.getState() == Thread.State.TERMINATED;
			}
			if (stop) {
				break;
			}
			if (SystemClock.elapsedRealtime() - ms > 3000) {
				Log2.info("DecodeManager", "waiting to long to changeBaudrate!");
				return false;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		ready = true;
		DecodeThread tempDecodeThread = null;
		if ((tempDecodeThread = DecodeFactory.create(sampleRate, mode,
				sampleQueue, this)) != null) {
			decodeThread = tempDecodeThread;
			decodeThread.start();
		} else {
			Log2.info("DecodeManager", "不支持当前波特率和采样率组合!");
			return false;
		}
		return true;
	}

	/**
	 * Returns what AudioUtils.prepare returned. When that is 1 the track, recorder and decoder are
	 * reset, but a failed decoder rebuild is only logged and 1 is still returned.
	 */
	public int changeSampleRate(int mode, int sampleRate) {
		int result = 1;
		if ((result = AudioUtils.prepare(sampleRate)) != 1) {
			Log2.info("DecodeManager", "切换采样率失败!");
			return result;
		}
		if (playThread != null) {
			playThread.resetTrack();
		}
		if (receiveThread != null && receiveThread.getReader() != null) {
			receiveThread.getReader().initRecorder();
		}
		this.sampleRate = sampleRate;
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (changeBaudrate(mode, sampleRate)) {
			Log2.info("DecodeManager", "切换采样率成功!");
		} else {
			Log2.info("DecodeManager", "切换采样率失败!");
		}
		return result;

	}

	/**
	 * Blocks the caller until the command ends. Returns the number of payload bytes copied into
	 * outBuf, or -3 on failure, timeout, or a reply that does not fit.
	 */
	public int sendCommand(byte[] command, int length, byte[] outBuf, int mode,
			int cmdType) {
		errorCount=0;
		int result = -3;
		setCommandStatus(STATUS_IDLE);
		this.setStatus(0);
		retriesLeft = 5;
		int offset=0;
		byte[] buffer;
		// With Config.cmdPrefix the buffer gets a header built with sendId, and offset 2 makes the
		// reply copy start at its third byte. The CRC is appended in both cases.
		if (Config.cmdPrefix) {
			buffer = CodecUtils.packWithHeader(command, length, sendId);
			offset = 2;
		} else {
			buffer = new byte[length];
			System.arraycopy(command, 0, buffer, 0, length);
		}
		byte[] packed = CodecUtils.appendCrc(buffer, buffer.length);
		Log2.info("DecodeManager",
				"sendCommand:" + CodecUtils.toHexString(packed, packed.length));
		encodedCommand = packed;
		// Both the packed command and its samples are kept, so a timeout can replay the same
		// samples and resendEncoded can encode the command again.
		encodedSamples = encoder.encodeFrame(packed, sampleRate, mode);
		Log2.info("DecodeManager", " transcommand : resetTime");
		// This timestamp starts the clock that the IDLE branch compares against Config.timeOut.
		AudioUtils.lastActiveTime = SystemClock.elapsedRealtime();
		FileUtilsBridge.createInstance(length, mode);
		playThread.enqueue(encodedSamples);
		// poll until a reply, a failure or a timeout ends the command
		while (true) {
			if (commandStatus == STATUS_IDLE) {
				if (SystemClock.elapsedRealtime()
						- AudioUtils.lastActiveTime > Config.timeOut) {
					setStatus(STATUS_TIMEOUT);
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else if (commandStatus == STATUS_RESEND) {
				// After a resend, the command returns to IDLE only once the receive thread is
				// waiting at stage -1.
				if(isReceiverWaiting()){
					setCommandStatus(STATUS_IDLE);
				}
			} else if (commandStatus == STATUS_FAILED) {
			
				result = -3;
				sendId++;
				break;
			}else if (commandStatus == STATUS_RECEIVED) {
				// Example: a 10-byte reply leaves remaining at 8 in receiveData. With the prefix
				// offset of 2 it becomes 6, receiveBuffer[2..7] is copied to outBuf, and the
				// result is 6.
				remaining -= offset;
				if (remaining < 0 || outBuf == null || remaining > outBuf.length) {
					Log2.warn("DecodeManager", "received length out of range: " + remaining);
					result = -3;
				} else {
					System.arraycopy(receiveBuffer, offset, outBuf, 0, remaining);
					result = remaining;
				}
				sendId++;
				break;
			}else if (commandStatus ==STATUS_TIMEOUT) {
				// Drops samples still queued for the decoder; result keeps its initial -3.
				synchronized (decodeThread.inQueue) {
					decodeThread.inQueue.clear();
				}
				if(receiveThread.getState() == Thread.State.WAITING){
					decodeThread.setDecodeStage(-1);
					Log2.warn("DecodeManager",
							"Transcommand TimeOut!\r\n*************************************");
				}
				sendId++;
				break;
			}else if(commandStatus ==STATUS_REBOOT) {
				// REBOOT turns into TIMEOUT once the receiver is idle, so the next pass clears the
				// decoder queue and ends the command.
				if(isReceiverWaiting()){
					setCommandStatus(STATUS_TIMEOUT);
				}
			}
			if (status == STATUS_TIMEOUT) {
				// Without the prefix, or with no retries left, the command is ended through
				// REBOOT. Otherwise the same samples are replayed, and sendSamples resets the
				// timer and status.
				if (!Config.cmdPrefix || retriesLeft <= 0) {
					setCommandStatus(STATUS_REBOOT);
					setStatus(0);
					Log2.warn("DecodeManager", "通讯超时");
					continue;
				}
				restartAudio();
				Log2.warn("DecodeManager", "通信超时   剩余重发次数:" + this.retriesLeft);
				this.retriesLeft--;
				sendSamples(encodedSamples);
				setCommandStatus(STATUS_RESEND);
			} else if (status == STATUS_RETRY) {
				
				// A RETRY set by retrySend is answered with an ack signal only once the receiver
				// is idle. Status goes back to 0, so the ack is sent once per retry.
				if(isReceiverWaiting()){
					setStatus(0);
					sendAckSignal();
				}
					
			}
		}
		return result;
	}
	
	private boolean isReceiverWaiting(){
		if(receiveThread.getRecvStage() == -1
				&& receiveThread.getState() == Thread.State.WAITING){
			return true;
		}
		return false;
	}

	/**
	 * Always returns 0 and reports the outcome through status. A good reply sets RECEIVED; a null
	 * array or non-positive length sets FAILED; a failed length, CRC or sendId check goes through
	 * retrySend.
	 */
	public synchronized int receiveData(byte[] data, int length) {
		if (data != null && length > 0) {
			if (length > data.length || length > receiveBuffer.length) {
				Log2.info("DecodeManager", "length check false: length = " + length);
				retrySend();
				return 0;
			}
			StringBuffer logBuffer = new StringBuffer();
			logBuffer.append(data);
			Log2.info("DecodeManager", "接收到数据: length = " + length
					+ ",data = " + CodecUtils.toHexString(data, length));
			if (!CodecUtils.verifyCrc(data, length)) {
				Log2.info("DecodeManager", "crc check false");
				retrySend();
				return 0;
			} else if (Config.cmdPrefix
					&& !CodecUtils.matchesSecondByte(sendId, data)) {
				Log2.info("DecodeManager", "sendId check false");
				retrySend();
				return 0;
			} else {
				setStatus(STATUS_RECEIVED);
				System.arraycopy(data, 0, receiveBuffer, 0, length);
				remaining = length - 2;
			}
		} else {
			Log2.info("DecodeManager", "outBuf is null");
			setStatus(STATUS_FAILED);
		}
		return 0;
	}

	/**
	 * Each retry spends one of the 5 retries a command starts with. At zero the command status
	 * becomes REBOOT, which sendCommand later turns into TIMEOUT.
	 */
	private void retrySend() {
		restartAudio();
		if (retriesLeft > 0) {
			Log2.warn("DecodeManager", " 剩余重发次数:" + this.retriesLeft);
			this.retriesLeft--;
			this.setStatus(STATUS_RETRY);
			return;
		}
		setCommandStatus(STATUS_REBOOT);
		setStatus(0);
		Log2.warn("DecodeManager", "通讯失败");
	}

	private void restartAudio() {
		// Acts only when retriesLeft is exactly 3. Starting from 5, that is the third retry,
		// whether from retrySend or the timeout path, since both call this before decrementing.
		if (retriesLeft == 3) {
			// Holding AudioUtils.recordLock keeps the stop and start pair together against other
			// code that synchronizes on that lock.
			synchronized (AudioUtils.recordLock) {
				Log2.warn("DecodeManager", "重启音频.....");
				try {
					AudioUtils.stop();
					Log2.warn("DecodeManager", "卸载完毕.....");
					Thread.sleep(10);
					Log2.warn("DecodeManager", "准备启动.....");
					AudioUtils.start();
					Log2.warn("DecodeManager", "启动完毕.....");
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void sendAckSignal() {
		if (encoder != null) {
			// Mode 0 is used regardless of the mode the command was sent with.
			short[] ackSamples = encoder.encodeInvertedSilence(0, sampleRate);
			AudioUtils.lastActiveTime = SystemClock.elapsedRealtime();
			playThread.enqueue(ackSamples);
		}
	}

	public void resendEncoded() {
		// Acts only when no samples are cached, for example after encodeFrame returned null for an
		// unsupported mode, and then encodes with mode 0.
		if (encodedSamples == null && encoder != null && encodedCommand != null) {
			short[] encoded = encoder
					.encodeFrame(encodedCommand, sampleRate, 0);
			encodedSamples = encoded;
			sendSamples(encoded);
		}
	}

	/**
	 * Resets the timeout clock and status before queuing, so a replay gets a full Config.timeOut
	 * window.
	 */
	private void sendSamples(short[] samples) {
		AudioUtils.lastActiveTime = SystemClock.elapsedRealtime();
		setStatus(0);
		playThread.enqueue(samples);
	}
}
