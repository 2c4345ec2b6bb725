/*
 * Runs a request-reply exchange over audio. sendCommand frames the bytes with an optional send-id
 * header and a CRC, encodes them with WaveEncoder and queues the samples on SendThread. It then
 * blocks in waitResponse, which polls the shared signal and state fields that onReceive and the
 * setters change. start must run first, because it creates the decoder and starts the send,
 * receive and decode threads. changeBaudrate and changeSampleRate replace the decoder, which
 * shares the buffers queue with this class. A failed exchange is retried up to five times by
 * resending the cached samples, with one audio restart along the way.
 */
package com.cylalix.audio.driver.core.decode3;

import android.os.SystemClock;

import com.cylalix.audio.driver.core.config.FileUtilsBridge;
import com.cylalix.audio.driver.core.device.AudioUtils;
import com.cylalix.audio.driver.core.util.ByteUtils;
import com.cylalix.audio.driver.core.util.Config;
import com.cylalix.audio.driver.core.util.Logger;

import java.util.LinkedList;

/**
 * 解码管理器
 */
public class DecodeManager {
	/**
	 * These codes are shared by signal and state. waitResponse returns STATUS_ERROR (-3) for
	 * errors and time-outs alike, and returns the reply length on success.
	 */
	public static final int STATUS_ERROR = -3;
	public static final int STATUS_TIMEOUT = -1;
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_OK = 1;
	public static final int STATUS_RESEND = 2;
	public static final int STATUS_RESET = 3;
	public static final int STATUS_SEND = 4;

	public int pending = 0;
	/**
	 * sendCommand resets this to 5. Each time-out resend and each rejected reply uses one.
	 */
	public int retryLeft = 0;

	/**
	 * state holds receive-side progress such as OK, RESEND and TIMEOUT, while signal is what
	 * waitResponse branches on first. The two fields use the same codes but are updated
	 * separately.
	 */
	public int state = 0;
	public int signal = 0;
	/**
	 * This field is static, so every manager shares one id sequence. It is bumped on each return
	 * from waitResponse and, being a byte, wraps from 127 to -128.
	 */
	private static byte sendId = 0;
	public int pendingTick = 0;
	/**
	 * Holds the last accepted reply, header included. A reply longer than 2048 bytes does not fit
	 * here.
	 */
	private byte[] receiveBuffer = new byte[2048];
	private int sampleRate;
	public boolean ready = true;

	/**
	 * 数据锁
	 */
	public Object lock = new Object();
	
	/**
	 * 语音数据队列，供DecodeThread处理
	 */	
	public LinkedList buffers = new LinkedList();
	private DecodeThread decoder = null;
	private SendThread sendThread = new SendThread(this);
	private ReceiveThread receiveThread = new ReceiveThread(this);
	private WaveEncoder waveEncoder = new WaveEncoder();

	private int decodedLength;
	private int offset = 0;
	private short[] lastSamples = null;
	private byte[] lastCommand = null;

	public void setState(int st) {
		state = st;
	}

	/**
	 * DecodeManager的构造方法
	 *
	 * @param sampleRate 采样率
	 */
	public DecodeManager(int sampleRate) {
		Logger.debug("DecodeManager", "create DM!" + this);
		this.sampleRate = sampleRate;
	}

	public int getState() {
		return state;
	}

	public synchronized int getStatus() {
		return signal;
	}

	public void setStatus(int st) {
		signal = st;
	}

	/**
	 * 启动
	 *
	 * @param baudrate 波特率
	 * @param sampleRate 采样率
	 * @return 音频准备的结果，等待被中断时返回-4，不支持的组合返回-1
	 */
	public int start(int baudrate, int sampleRate) {

		// A null result means the rate/baud pair is unsupported, and no thread is started.
		decoder = DecodeFactory.create(sampleRate, baudrate, buffers, this);
		if (decoder == null) {
			Logger.info("DecodeManager", "不支持当前波特率和采样率组合!");
			return -1;
		}
		// This result is returned unless the wait below is interrupted. It is not checked before
		// the threads start.
		int status = AudioUtils.prepareAudio(sampleRate);

		sendThread.start();
		sendThread.refreshTrack();
		receiveThread.start();

		decoder.start();

		/* 先保证启动之后相关的线程都进入各自的状态,避免线程影响时间判断 */
		synchronized (this) {
			// Makes up to three 10 ms waits on this object, each skipped if the thread is already
			// in the expected state. An interrupt turns the result into -4.
			try {
				if (sendThread.getState() != Thread.State.TIMED_WAITING) {
					wait(10);
				}
				if (receiveThread.getState() != Thread.State.BLOCKED) {
					wait(10);
				}
				if (receiveThread.getState() != Thread.State.BLOCKED) {
					wait(10);
				}
			} catch (InterruptedException e) {
				status = -4;
				e.printStackTrace();
			}
		}
		return status;
	}

	/**
	 * 转换 码率
	 *
	 * @param baudrate 波特率
	 * @param sampleRate 采样率
	 * @return 是否转换码率成功 成功true  失败false
	 */
	public boolean changeBaudrate(int baudrate, int sampleRate) {
		// ready is cleared while the old decoder is drained and set again only after that decoder
		// has terminated. The 3000 ms give-up path returns false with ready still false.
		ready = false;
		boolean terminated = false;
		long time = SystemClock.elapsedRealtime();
		short[] stop = new short[300];

		while (true) {
			// 向队列加入300个点的静音数据
			synchronized (buffers) {
				// notify wakes any thread waiting on buffers, so the decoder keeps getting input
				// until it ends. One 300-sample zero block is added on each 100 ms pass.
				buffers.add(stop);
				buffers.notify();
			}
			terminated = (decoder == null || decoder.getState() == Thread.State.TERMINATED)
					? true
					: false;
			if (terminated) {
				break;
			}
			if (SystemClock.elapsedRealtime() - time > 3000) {
				Logger.info("DecodeManager", "waiting to long to changeBaudrate!");
				return false;
			}
			// 线程未结束等待100ms
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		ready = true;

		DecodeThread newdecoder = null;
		// The new decoder gets the same buffers queue, so any zero blocks the old decoder left
		// unread are still there for it.
		if ((newdecoder = DecodeFactory.create(sampleRate, baudrate, buffers,
				this)) != null) {
			decoder = newdecoder;
			decoder.start();
			return true;
		}
		else {
			Logger.info("DecodeManager", "\u4e0d\u652f\u6301\u5f53\u524d\u6ce2\u7279\u7387\u548c\u91c7\u6837\u7387\u7ec4\u5408!");
			return false;
		}

	}

	public int changeSampleRate(int baudrate, int sampleRate) {
		int status;
		status = AudioUtils.prepareAudio(sampleRate);
		// Only a prepareAudio result of 1 counts as success here. Any other value is returned
		// without touching the threads or the decoder.
		if (status == 1) {
			if (sendThread != null) {
				sendThread.refreshTrack();
			}

			if (receiveThread != null && receiveThread.getReader() != null) {
				receiveThread.getReader().initRecorder();
			}

			// The field is updated before the decoder swap so later encodes use the new rate. The
			// returned status does not reflect whether changeBaudrate succeeded.
			this.sampleRate = sampleRate;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (changeBaudrate(baudrate, sampleRate)) {
				Logger.info("DecodeManager", "\u5207\u6362\u91c7\u6837\u7387\u6210\u529f!");
			}
			else
			{
				Logger.info("DecodeManager", "\u5207\u6362\u91c7\u6837\u7387\u5931\u8d25!");
			}
		}
		else
		{
			Logger.info("DecodeManager", "\u5207\u6362\u91c7\u6837\u7387\u5931\u8d25!");
		}
		return status;
	}

	public int sendCommand(byte[] input, int sourceLength, byte[] output,
			int protocol, int timeout) {
		// Clears the flags left by the previous command, so waitResponse starts from IDLE with
		// five retries.
		pending = 0;
		setStatus(STATUS_IDLE);
		setState(STATUS_IDLE);
		retryLeft = 5;
		byte[] source;
		int offset = 0;
		// 添加两个字节的SendID和两个字节的CRC,并且处理参数
		if (Config.cmdPrefix) {
			source = ByteUtils.addHeader(input, sourceLength, sendId);
			// With the header on, the reply must carry it too, and waitResponse skips these 2
			// leading bytes when copying the reply out.
			offset = 2;
		}
		else {
			source = new byte[sourceLength];
			System.arraycopy(input, 0, source, 0, sourceLength);
		}
		byte[] src = ByteUtils.appendCrc(source, source.length);

		Logger.info("DecodeManager", "sendCommand:" + ByteUtils.toHexString(src, src.length));

		// 编码并发送
		lastCommand = src;
		// The frame and its samples are cached for resends and regenerateSamples. encode returns
		// null for an unsupported protocol/rate pair.
		lastSamples = waveEncoder.encode(src, sampleRate, protocol);
		Logger.info("DecodeManager", " transcommand : resetTime");
		// Starts the clock that waitResponse compares against Config.timeout.
		AudioUtils.lastTime = android.os.SystemClock.elapsedRealtime();
		FileUtilsBridge.createFileUtilsInstance(sourceLength, protocol);
		sendThread.enqueue(lastSamples);
		return waitResponse(output, offset);
	}

	/**
	 * Loops until signal reaches ERROR, OK or TIMEOUT. It sleeps 10 ms per pass only while signal
	 * is IDLE, and each pass also checks state to trigger resends.
	 */
	private int waitResponse(byte[] output, int offset) {
		int result = STATUS_ERROR;
		while (true) {
			// RESET and SEND do not return. Once the receive thread is waiting, they move signal
			// to TIMEOUT or IDLE, so each takes at least one more pass.
			if (signal != STATUS_IDLE) {
				if (signal == STATUS_ERROR) {
					++sendId;
					return result;
				}

				else if (signal == STATUS_OK) {
					// Example: a 10-byte reply with header gives decodedLength 8 in onReceive and
					// 6 here, and output receives receiveBuffer[2..7]. output must be at least
					// that long.
					decodedLength -= offset;
					System.arraycopy(receiveBuffer, offset, output, 0, decodedLength);
					result = decodedLength;
					++sendId;
					return result;
				}

				else if (signal == STATUS_TIMEOUT) {
					// Drops samples still queued in the decoder, so they are not decoded after
					// this command has ended.
					synchronized (decoder.sampleQueue) {
						decoder.sampleQueue.clear();
					}
					// The decoder is told about the time-out only if the receive thread is in Java
					// WAITING state.
					if (receiveThread.getState() == Thread.State.WAITING) {
						decoder.setState(STATUS_TIMEOUT);
						Logger.debug("DecodeManager", "Transcommand TimeOut!\r\n*************************************");
					}
					++sendId;
					return result;
				}
				else if (signal == STATUS_RESET) {
					if (isReceiverWaiting()) {
						setStatus(STATUS_TIMEOUT);
					}
				}
				else if (signal == STATUS_SEND) {
					if (isReceiverWaiting()) {
						setStatus(STATUS_IDLE);
					}
				}
			}
			else {
				// lastTime is reset whenever samples are queued (in sendCommand, sendSamples and
				// sendSilence), so the time-out counts from the latest transmission.
				if (SystemClock.elapsedRealtime() - AudioUtils.lastTime > Config.timeout) {
					setState(STATUS_TIMEOUT);
				}

				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// A time-out with retries left replays the cached samples and sets SEND. Without the
			// header, or with no retries left, it sets RESET, which later becomes TIMEOUT and a -3
			// return.
			if (state == STATUS_TIMEOUT) {
				if (Config.cmdPrefix && retryLeft > 0) {
					restartAudio();
					Logger.debug("DecodeManager", "\u901a\u4fe1\u8d85\u65f6   \u5269\u4f59\u91cd\u53d1\u6b21\u6570:" + retryLeft);
					--retryLeft;

					sendSamples(lastSamples);

					setStatus(STATUS_SEND);
				}
				else {
					setStatus(STATUS_RESET);
					setState(STATUS_IDLE);
					Logger.debug("DecodeManager", "\u901a\u8baf\u8d85\u65f6");
				}
			}
			else if (state == STATUS_RESEND && isReceiverWaiting()) {
				// RESEND comes from retryOrFail after a bad CRC or send id. It is answered with
				// sendSilence's short one-bit frame rather than the full command.
				setState(STATUS_IDLE);
				sendSilence();
			}
		}
	}

	/**
	 * The receive thread's own state code (-1) and its Java thread state must both agree before
	 * the manager acts.
	 */
	private boolean isReceiverWaiting() {
		return receiveThread.getThreadState() == -1 && receiveThread.getState() == Thread.State.WAITING;
	}

	/**
	 * offset is the byte length of the decoded frame, including a 2-byte trailing CRC. The method
	 * always returns 0 and leaves its outcome in state.
	 */
	public synchronized int onReceive(byte[] buffer, int offset) {
		if (buffer == null || offset <= 0) {
			Logger.info("DecodeManager", "outBuf is null");
			setState(STATUS_ERROR);
			return 0;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(buffer);
		Logger.info("DecodeManager", "\u63a5\u6536\u5230\u6570\u636e: length = " + offset + ",data = " + ByteUtils.toHexString(buffer, offset));

		// CRC校验
		if (!ByteUtils.checkCrc(buffer, offset)) {
			Logger.info("DecodeManager", "crc check false");
			retryOrFail();
			return 0;
		}

		// 检查SendID
		if (Config.cmdPrefix && !ByteUtils.matchHeader(sendId, buffer)) {
			Logger.info("DecodeManager", "sendId check false");
			retryOrFail();
			return 0;
		}

		// 数据通过处理
		setState(STATUS_OK);
		// Copies the whole frame, header and CRC included. Stripping the header is left to
		// waitResponse.
		System.arraycopy(buffer, 0, receiveBuffer, 0, offset);
		decodedLength = offset - 2; // 去除RECEIVE部分的CRC
		return 0;
	}

	/**
	 * 重试 or 失败
	 */
	private void retryOrFail() {
		// 发送不成功，重发
		restartAudio();
		// restartAudio runs before the decrement. Because time-outs and rejected replies share the
		// counter starting at 5, the restart happens on the third retry after sendCommand.
		if (retryLeft > 0) {
			Logger.debug("DecodeManager", " \u5269\u4f59\u91cd\u53d1\u6b21\u6570:" + retryLeft);
			--retryLeft;

			setState(STATUS_RESEND);
		}
		else {
			// Out of retries: RESET makes waitResponse move to TIMEOUT and return -3.
			setStatus(STATUS_RESET);
			setState(STATUS_IDLE);
			Logger.debug("DecodeManager", "\u901a\u8baf\u5931\u8d25");
		}
	}

	/**
	 * 重启音频
	 */
	private void restartAudio() {
		// 仅在剩余重发次数为3时重启
		if (retryLeft == 3)
		{
			// Holding recordLock means no other code synchronized on it runs between the stop and
			// the start.
			synchronized (AudioUtils.recordLock) {
				Logger.debug("DecodeManager", "\u91cd\u542f\u97f3\u9891.....");

				try {
					AudioUtils.stopAudio();
					Logger.debug("DecodeManager", "\u5378\u8f7d\u5b8c\u6bd5.....");
					Thread.sleep(10);
					Logger.debug("DecodeManager", "\u51c6\u5907\u542f\u52a8.....");
					AudioUtils.startAudio();
					Logger.debug("DecodeManager", "\u542f\u52a8\u5b8c\u6bd5.....");
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void sendSilence() {
		if (waveEncoder != null) {
			// Encodes a mode-0 frame holding a single 1 bit at the current rate. Like a full send,
			// it restarts the time-out clock.
			short[] ones = waveEncoder.encodeOnes(0, sampleRate);
			AudioUtils.lastTime = android.os.SystemClock.elapsedRealtime();
			sendThread.enqueue(ones);
		}
	}

	/**
	 * 重新生成 samples数据
	 */
	public void regenerateSamples() {
		// Runs only when no samples are cached. It always re-encodes in mode 0, whatever protocol
		// the command was first sent with.
		if (lastSamples == null && waveEncoder != null && lastCommand != null) {
			lastSamples = waveEncoder.encode(lastCommand, sampleRate, 0);
			sendSamples(lastSamples);
		}
	}

	private void sendSamples(short[] samples) {
		// Resetting lastTime and state gives the resend a full time-out window of its own.
		AudioUtils.lastTime = android.os.SystemClock.elapsedRealtime();

		// 发送
		setState(STATUS_IDLE);// 闲置，等待解码器改变状态
		sendThread.enqueue(samples);
	}
}
