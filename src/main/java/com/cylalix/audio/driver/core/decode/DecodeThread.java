/*
 * Takes PCM chunks from a shared queue, reduces every sample to -1, 0 or 1, and measures runs of
 * one sign as half-waves that become a stream of signed symbols. The run loop holds the queue's
 * monitor the whole time. It refills the sliding sampleBuffer when fewer than 100 unread samples
 * remain. Then it either searches for a sync edge (detectSync) or measures the next half-wave
 * (advanceFrame, findNextPeek, classifyFrame). Each half-wave pushes one to three symbols into
 * pushBit, a second state machine that turns opposite-sign pairs into bits, eight bits into a
 * byte, and expects a sync or stop pattern after every fourth byte. A stop after data hands the
 * bytes to DecodeManager.receiveFrame and resets the buffer; any pattern violation returns to the
 * search state.
 */
package com.cylalix.audio.driver.core.decode;

import com.cylalix.audio.driver.core.sdk.audio.AudioUtils;
import com.cylalix.audio.driver.core.impl.util.ByteUtils;
import com.cylalix.audio.driver.core.impl.util.Frame;
import com.cylalix.audio.driver.core.impl.util.Logger;
import com.cylalix.audio.driver.core.impl.util.PerfTimer;
import com.cylalix.audio.driver.core.impl.util.RecentLog;
import com.cylalix.audio.driver.core.impl.util.DecodeConfig;
import java.util.LinkedList;

/**
 * 报文解析线程
 */
public class DecodeThread extends Thread {
	/**
	 * Holds short[] chunks added by another thread. The run loop waits on its monitor with no
	 * timeout, so a producer has to notify it after adding. Every read, poll and clear here
	 * happens while that monitor is held.
	 */
	public LinkedList queue = null;// 输入队列
	/*
	 * 发现相位同步的缓冲长度
	 */
	protected static int windowLength = (12);

	private int lastResult = -1;

	public static final int NEGATIVE = -1;
	public static final int POSITIVE = 1;
	public static final int ZERO = 0;

	/**
	 * After binarizeSamples every stored value is -1, 0 or 1. Valid data is [0, bufferLength) and
	 * decoding resumes at bufferStart. Index 0 corresponds to absolute sample
	 * context.sequenceCounter, so sequenceCounter + bufferStart is a position in the stream.
	 */
	protected short[] sampleBuffer = new short[8192];

	protected int bufferStart = 0;
	protected int bufferLength = 0;

	// 缓存的状态
	protected static final int STATE_SEARCH = 0;
	protected static final int STATE_DECODE = 1;
	protected static final int STATE_RESET = -1;
	/**
	 * STATE_SEARCH looks for a sync edge, STATE_DECODE measures successive half-waves, and
	 * STATE_RESET drops the buffer. setState and getCurrentState lock this thread object, not the
	 * queue.
	 */
	protected int state = STATE_SEARCH;

	// 相关变量、波形相关参数
	protected Frame currentFrame = new Frame();
	/**
	 * currentFrame is the last accepted half-wave and nextFrame is the scratch object findNextPeek
	 * fills; advanceFrame swaps the two objects instead of copying fields.
	 */
	protected Frame nextFrame = new Frame();


	protected DecodeManager context;// 解码管理器
	
	
	/**
	 * 
	 * @param equeue 输入队列
	 * @param manager 解码管理器
	 */
	public DecodeThread(LinkedList equeue, DecodeManager manager) {
		this.queue = equeue;
		this.context = manager;
		// Zeroing the shared counter makes positions count from the first sample this thread
		// buffers.
		this.context.sequenceCounter = 0;
	}

	public int getLastResult() {
		return lastResult;
	}

	@Override
	public void run() {
		// context.ready is checked only at the top of an iteration; a thread blocked in
		// queue.wait() sees the change only after being notified or interrupted.
		while (context.ready) {
			synchronized (queue) {
				try {
					// Waiting only when the queue is empty and fewer than 100 samples remain lets
					// decoding continue on buffered samples without new input.
					if(queue.isEmpty() && bufferLength - bufferStart < 100)
						queue.wait();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}

				// 读缓存到最底部
				if (bufferLength - bufferStart < 100) {
					PerfTimer.startRead();
					// 此时的sampleBuffer为正在解析的，继续解析这部分
					context.sequenceCounter += bufferStart;
					for (int i = bufferStart, j = 0; i < bufferLength; i++, j++) {
						sampleBuffer[j] = sampleBuffer[i];
					}

					currentFrame.peakIndex -= bufferStart;
					currentFrame.startIndex -= bufferStart;
					currentFrame.endIndex -= bufferStart;

					bufferLength -= bufferStart;
					bufferStart = 0;

					// 队列中存在音频，拷贝到sampleBuffer
					try{
						if (!queue.isEmpty()) {
							short[] tmp = (short[]) queue.poll();
							// Smoothing must run on raw amplitudes, before binarizeSamples
							// overwrites them with -1, 0 or 1.
							ByteUtils.smooth(tmp, 0, tmp.length);
							binarizeSamples(tmp);

							System.arraycopy(tmp, 0, sampleBuffer, bufferLength,
									tmp.length);
							bufferLength += tmp.length;
						}
					}catch(Exception ex) {
						ex.printStackTrace();
						// continue leaves the synchronized block and skips the state machine for
						// this iteration.
						continue;
					}
					
					PerfTimer.endRead();
				}

				// 根据当前状态，对sampleBuffer进行不同的处理
				switch (state) {
				case STATE_SEARCH:
					// detectSync advances bufferStart whether or not it matches, so repeated
					// SEARCH iterations walk forward through the buffer.
					if (detectSync()) {
						// 判断帧特征
						setState(STATE_DECODE);

					}
					break;
				case STATE_DECODE:
					// advanceFrame switches back to STATE_SEARCH itself when no following
					// half-wave is found or its length is rejected.
					advanceFrame();
					break;
				// Entered from finishFrame after a frame is delivered. Dropping all buffered
				// samples and zeroing sequenceCounter makes positions start at zero again.
				case STATE_RESET:
					// 重置到初始状态
					Logger.debug(getName(),"解码开始,重置index");
					bufferStart = 0;
					bufferLength = 0;
					context.sequenceCounter = 0;
					setState(STATE_SEARCH);
					break;
				}
			}
		}
		Logger.error("findThread", "findThread exit!");
	}

	protected synchronized void setState(int s) {
		state = s;
	}

	public synchronized int getCurrentState() {
		return state;
	}

	/**
	 * Returns 0 on every path; its effects are on state, the two frames and bufferStart.
	 */
	protected int advanceFrame() {
		PerfTimer.startAnalyse();
		if(null == nextFrame) {
			setState(STATE_SEARCH);
			return 0;
		}
		int nextPeekIndex = findNextPeek();
		if(-1 == nextPeekIndex) {
			Logger.debug("FindThread", "nextPeekIndex is -1!");
			setState(STATE_SEARCH);
			return 0;
		}
		if (classifyFrame(nextFrame) == ZERO) {
			setState(STATE_SEARCH);
			return 0;
		}
		// Marking nextFrame valid before the swap is what lets findNextPeek accept it as
		// currentFrame on the next call.
		nextFrame.valid = true;

		// 交换当前帧和下一帧的位置
		Frame tempFrame = currentFrame;
		currentFrame = nextFrame;
		nextFrame = tempFrame;

		// After the swap, nextFrame holds the previously current frame, so bufferStart moves to
		// that frame's endIndex, one half-wave behind the newly accepted one.
		bufferStart = nextFrame.endIndex;

		PerfTimer.endAnalyse();
		return 0;
	}

	/**
	 * Turns the half-wave length into symbols of the frame's sign. Under 9 samples pushes 0 and
	 * rejects; 9 to 17 pushes one symbol, 18 to 30 two, 31 to 40 three; anything longer pushes 0
	 * and rejects. Returns the symbol count or ZERO. Example: startIndex 50 and endIndex 72 give
	 * 22, so two symbols and a return of 2.
	 */
	protected int classifyFrame(Frame cf) {
		int duration = cf.endIndex - cf.startIndex;
		if (duration < 9) {
			pushBit(ZERO);
			return ZERO;
		} else if (duration <= 17) {
			pushBit(cf.positive ? POSITIVE : NEGATIVE);
			cf.kind = 1;
			return 1;
		} else if (duration < 18) {
			pushBit(ZERO);
			cf.kind = ZERO;
			return ZERO;
		} else if (duration <= 30) {
			pushBit(cf.positive ? POSITIVE : NEGATIVE);
			pushBit(cf.positive ? POSITIVE : NEGATIVE);
			cf.kind = 2;
			return 2;
		} else if (duration <= 40) {
			pushBit(cf.positive ? POSITIVE : NEGATIVE);
			pushBit(cf.positive ? POSITIVE : NEGATIVE);
			pushBit(cf.positive ? POSITIVE : NEGATIVE);
			cf.kind = 3;
			return 3;
		} else {
			pushBit(ZERO);
			cf.kind = ZERO;
			return ZERO;
		}

	}

	/**
	 * Searches endIndex+1 up to endIndex+44, since (12+3)*3 = 45 is exclusive. The run starts at
	 * the first nonzero sample whose sign matches currentFrame.positive and ends before the first
	 * sample of the other sign; zeros inside it don't end it. Returns -1 if currentFrame is
	 * missing or invalid, or if the run doesn't end inside the window.
	 */
	protected int findNextPeek() {
		int currentPeekIndex = -1;
		if (null == currentFrame) {
			return currentPeekIndex;
		} else if (!currentFrame.valid) {
			return currentPeekIndex;
		}

		boolean found = false;
		boolean polarity = false;
		boolean first = true;
		int startIndex = currentFrame.endIndex;
		// 查找同步头信号
		int searchStart = currentFrame.endIndex + 1;
		int searchEnd = currentFrame.endIndex + (windowLength + 3) * 3;

		currentPeekIndex = currentFrame.endIndex;
		int start = currentFrame.endIndex;
		int end = currentFrame.endIndex;
		int currentIndex;
		for (currentIndex = searchStart; currentIndex < searchEnd; currentIndex++) {
			short value = sampleBuffer[currentIndex];
			if (Math.abs(value) == 1) {
				// A sample of the wrong sign before the run starts is passed over rather than
				// ending the search.
				if (first && (value > 0) == currentFrame.positive) {
					first = false;
					polarity = (value > 0);
					start = currentIndex;
				} else if (!first && ((value > 0) != polarity)) {
					found = true;
					end = currentIndex - 1;
					break;
				}
			}
		}

		// Reaching searchEnd means no break happened, so past this check found is true and the
		// return value is currentFrame.endIndex.
		if (currentIndex >= searchEnd) {
			return -1;
		}

		nextFrame.startIndex = start;
		nextFrame.endIndex = end;
		// peakIndex and peakValue are taken at the previous frame's end, not inside the new run.
		nextFrame.peakIndex = startIndex;
		nextFrame.peakValue = sampleBuffer[startIndex];
		nextFrame.positive = !currentFrame.positive;

		if (found) {
			currentPeekIndex = startIndex;
		}
		return currentPeekIndex;
	}

	/**
	 * Matches two equal nonzero samples at i and i+1 followed by the opposite sign at i+3, i+4 or
	 * i+5; i+2 is not examined. The bound i < bufferLength - 5 keeps i+5 inside valid data.
	 * Example: 1, 1, 0, 0, -1 from i gives a negative currentFrame spanning i+3 to i+5, pushes 1
	 * then -1, and sets bufferStart to i+5.
	 */
	protected boolean detectSync() {
		PerfTimer.startFind();
		// 查找同步头
		boolean searchResult = false;
		int searchStart = bufferStart;
		int searchEnd = bufferStart + (windowLength + 3) * 3;
		int i;
		for (i = searchStart; i < searchEnd && i < bufferLength - 5; i++) {

			if (sampleBuffer[i] == 1 && sampleBuffer[i + 1] == 1
					&& (sampleBuffer[i + 3] == -1 || sampleBuffer[i + 4] == -1 // 短几点则同步波形不正确
							|| sampleBuffer[i + 5] == -1)) {

				currentFrame.peakIndex = i + 4;
				currentFrame.peakValue = sampleBuffer[i + 4];
				currentFrame.startIndex = i + 3;
				currentFrame.endIndex = i + 5;
				currentFrame.kind = 1;
				currentFrame.valid = true;
				currentFrame.positive = false;
				pushBit(1);
				pushBit(-1);

				bufferStart = i + 5;
				searchResult = true;
				break;
			} else if (sampleBuffer[i] == -1 && sampleBuffer[i + 1] == -1
					&& (sampleBuffer[i + 3] == 1 || sampleBuffer[i + 4] == 1 // 短几点则同步波形不正确
							|| sampleBuffer[i + 5] == 1)) {

				currentFrame.peakIndex = i + 4;
				currentFrame.peakValue = sampleBuffer[i + 4];
				currentFrame.startIndex = i + 3;
				currentFrame.endIndex = i + 5;
				currentFrame.kind = 1;
				currentFrame.valid = true;
				currentFrame.positive = true;
				pushBit(-1);
				pushBit(1);

				bufferStart = i + 5;
				searchResult = true;
				break;
			}
		}

		// A miss pushes a 0 symbol so pushBit sees the gap. The start moves by windowLength even
		// though 45 samples were examined.
		if (!searchResult) {
			pushBit(0);
			bufferStart += windowLength;
		} else {
			// 重置解码时间的起点（超时）
			if(context.commandReady) {
				context.commandReady = false;
				context.timeoutPath = context.sequenceCounter + bufferStart;
			}
		}
		PerfTimer.endFind();

		return searchResult;
	}

	/**
	 * Rewrites the array in place. A sample whose magnitude is above minAvailableAmplitude becomes 1
	 * or -1 by sign; any other becomes 0. It also raises the shared peak
	 * DecodeConfig.maxAmplitude.
	 */
	public static void binarizeSamples(short[] sampleBuffer) {
		int i;
		int absValue;
		for (i = 0; i < sampleBuffer.length; i++) {
			try {
				absValue = Math.abs(sampleBuffer[i]);
				DecodeConfig.maxAmplitude = Math.max(
						DecodeConfig.maxAmplitude, absValue);

				// The test is strict, so a sample exactly equal to minAvailableAmplitude becomes
				// 0.
				if (absValue > DecodeConfig.minAvailableAmplitude) {
					sampleBuffer[i] = (sampleBuffer[i] > 0) ? (short) 1
							: (short) (-1);
				} else {
					sampleBuffer[i] = 0;
				}
			} catch (Exception e) {
				System.err.println("mCurrentIndex->" + i);
			}

		}
	}

	// decode相关
	protected static final int PHASE_IDLE = 0;
	protected static final int PHASE_DATA = 1;
	protected static final int PHASE_SYNC = 2;
	
	/**
	 * Pending symbols (-1, 0 or 1) sit in bits from bitStart up to bitCount. pushBit compacts the
	 * array at the end of every call.
	 */
	private int[] bits = new int[6];	// 缓存的解析波形
	protected int bitCount = 0;
	protected int bitStart = 0;
	
	/**
	 * PHASE_IDLE waits for a sync pattern, PHASE_DATA reads symbol pairs as bits, and PHASE_SYNC
	 * expects a sync or stop pattern after every fourth byte.
	 */
	protected int decodeState = PHASE_IDLE;	// 当前解码状态
	/**
	 * Sign of the last consumed symbol. In PHASE_DATA, a pair whose first symbol equals it gives
	 * bit 1, otherwise bit 0. ZERO means there is no reference.
	 */
	protected int lastBit = ZERO;	// 上一个解码波形
	/**
	 * Holds up to 2048 bytes of one frame with byteCount filled. byteBits and bitInByteCount hold
	 * the byte still being built.
	 */
	protected byte[] frameBytes = new byte[2048];	// 整包数据缓存
	protected int byteCount = 0;
	protected int bitInByteCount = 0;
	private int[] byteBits = new int[8];
	private int frameCount = 0;

	/**
	 * Appends one symbol, then consumes at most one pattern (sync, pair or stop) according to
	 * decodeState.
	 */
	protected void pushBit(int bit) {
		bits[bitCount++] = bit;

		switch (decodeState) {
		case PHASE_IDLE:
			// The sync pattern is a, a, -a, a for nonzero a, for example 1, 1, -1, 1. The final a
			// becomes lastBit.
			if (bitCount >= bitStart + 4) { // 有四个bit
				int i;
				for (i = bitStart; i <= bitCount - 4; i++) {
					if (bits[i] != 0 && bits[i] == bits[i + 1] && // 0,1bit相等
							bits[i + 2] != 0 && bits[i + 2] + bits[i + 3] == 0 // 2，3bit一正一负
							&& bits[i+1] != bits[i+2]) { // 1，2bit不等
						// 同步头
						bitStart=i+4; // 去掉同步头
						lastBit = bits[i+3]; // 记下同步头后一个bit的值
						Logger.debug("tag", "发现同步帧 dm.decodeIndex:" + (context.sequenceCounter + bufferStart) + " current->" + bufferStart);
						decodeState = PHASE_DATA;
						break;
					}
				}
				// With no match, i ends at bitCount - 3, so the last three symbols are kept to
				// catch a sync split across calls, and leading zeros are skipped.
				if (decodeState == PHASE_IDLE) {
					bitStart = i;	// 继续
					while (bitStart < bitCount && bits[bitStart] == 0)
						bitStart++;
				}
			}
			break ;

		case PHASE_DATA:
			// Without a nonzero lastBit the next pair cannot be read as a bit.
			if (lastBit == 0) {	// 最后一波异常
				onPushDataError("lastETUEndWith == NONE");
				break;
			}
			if (bitCount - bitStart >= 2) { // 检查是否有两个bit 
				// Example: lastBit 1 and pair 1, -1 give bit 1 and leave lastBit -1. A further
				// pair 1, -1 then gives bit 0.
				if (bits[bitStart] != 0
						&& bits[bitStart+1] + bits[bitStart] == 0) {	// 一正一负
					if (bits[bitStart] == lastBit) { // 上一个bit与第一个bit相等，为1
						pushDataBit(1);
					} else {  // 上一个bit与第一个bit不等，为0
						pushDataBit(0);
					}
					lastBit = bits[bitStart+1];
					bitStart+=2;
				} else if (bits[bitStart] != 0) { // 判断停止还是同步
					if (bitCount >= bitStart + 4)	{ // 有四个bit
						if ( bits[bitStart+2] != 0 && bits[bitStart+2] + bits[bitStart+3] == 0) { // 2和3反相
							if (bits[bitStart+2] == bits[bitStart+1]) { // 停止帧
								finishFrame();
								
								Logger.debug("tag", "发现停止帧 dm.decodeIndex:" + (context.sequenceCounter + bufferStart) + " current->" + bufferStart);
								bitStart+=4;
								decodeState = PHASE_IDLE;
								break;
							} else { // 同步+数据帧出错
								onPushDataError("等待停止帧出错 2和3不相等");
							}
						} else { // 同步+数据帧出错
							onPushDataError("等待停止帧出错 3和4不相反");
						} 
					}
					break;
				} else { // 同步+数据帧出错
					onPushDataError("buff none");
				} 
			}
			break;

		case PHASE_SYNC:	// 检测停止帧或者同步帧
			// The four symbols must start with a = -lastBit. The pattern a, a, -a, a is a sync and
			// resumes PHASE_DATA; a, a, a, -a is a stop and ends the frame.
			if (bitCount - bitStart >= 4) { // 检查是否有四个bit
				if (bits[bitStart] != 0
						&& bits[bitStart]+lastBit == 0 // 1和上次反相
						&& bits[bitStart+1] == bits[bitStart] // 12同相
						&& bits[bitStart+2] != 0
						&& bits[bitStart+2] + bits[bitStart+3] == 0) { // 34反相
					if (bits[bitStart+1] == bits[bitStart+2]) { // 2和3相同，停止帧
						Logger.debug("tag", "发现停止帧 dm.decodeIndex:" + (context.sequenceCounter + bufferStart) + " current->" + bufferStart);
						finishFrame();
					} else { // 同步帧，继续接收数据
						decodeState = PHASE_DATA;
						Logger.debug("tag", "发现同步帧 dm.decodeIndex:" + (context.sequenceCounter + bufferStart) + " current->" + bufferStart);
					}
					 lastBit=bits[bitStart+3]; // 记下同步头和停止帧后一个bit的值
					 bitStart+=4;
				} else {
					Logger.debug("tag", "等待下一个同步帧出错 dm.decodeIndex:" + (context.sequenceCounter + bufferStart));
					onPushDataError("等待同步帧/停止帧 出错 12相等 34相反 不成立" + " , "
							+ String.valueOf(lastBit) + " "
							+ String.valueOf(bits[bitStart]) + " "
							+ String.valueOf(bits[bitStart + 1]) + " "
							+ String.valueOf(bits[bitStart + 2]) + " "
							+ String.valueOf(bits[bitStart + 3]));
				}
			
			}
			break;
		default:
			break;
		}

		// 除去已解析的bit
		int i;
		int j;
		for (i = 0, j = bitStart; j < bitCount; i++, j++) {
			this.bits[i] = this.bits[j];
		}
		bitCount -= bitStart;
		bitStart = 0;
	}

	/**
	 * Logs the partial frame, then drops the partial bytes and returns the sample side to
	 * STATE_SEARCH and the symbol side to PHASE_IDLE. Pending symbols in bits are kept.
	 */
	protected void onPushDataError(String bitAnaysisErrorReason) {
		Logger.error(getName(),
				bitAnaysisErrorReason);
		Logger.error(getName(), RecentLog.dump());

		Logger.debug("tag","onPushDataError->>>>>" + (context.sequenceCounter + bufferStart) + "--------->");
		Logger.debug("tag", "has receive " + byteCount + " byte, " + bitInByteCount + " bit");
		Logger.debug("tag", "buff " + ByteUtils.toHexString(frameBytes, byteCount));
		Logger.debug("tag","CRC " + ByteUtils.checkCrc(frameBytes, byteCount));
		Logger.debug("tag","------------------------------------------------------------->");

		// 全部重置
		setState(STATE_SEARCH);
		byteCount = 0;
		bitInByteCount = 0;
		lastBit = ZERO;
		decodeState = PHASE_IDLE;
	}

	/*
	 * 停止帧：回调已收到的数据，并重置解码状态
	 */
	private void finishFrame() {
		// 没有收到数据帧
		if(byteCount == 0) {	
			// A stop with no whole byte and exactly one received bit equal to 0 is treated as a
			// waiting frame and only refreshes the timestamp.
			if(bitInByteCount == 1) {
				if(byteBits[0] == 0) {
					Logger.debug(getName(), "等待帧");
					AudioUtils.updateTimestamp();
				}
			}
			setState(STATE_SEARCH);
		}else {	// 收到数据帧
			Logger.debug("tag",
							"onPushDataFinish->>>buff:" + ByteUtils.toHexString(frameBytes, byteCount));

			// 将结果回调给上层
			context.receiveFrame(frameBytes, byteCount);
			Logger.error(getName(), RecentLog.dump());

			frameCount += 1;
			// 清除队列缓存，重置状态
			queue.clear();
			setState(STATE_RESET);
		}

		byteCount = 0;
		bitInByteCount = 0;
		lastBit = ZERO;
		decodeState = PHASE_IDLE;
	}

	private void pushDataBit(int bit) {
		/*
		 * 每8个bit拼接成一个byte存入整包数据缓冲区
		 */
		byteBits[bitInByteCount++] = bit;

		if (bitInByteCount >= 8) {
			int b = 0;
			for (int i = 0; i < 8; i++) {
				// Bits arrive least significant first: byteBits[0] ends as bit 0. Example:
				// received 1, 0, 1, 0, 0, 0, 0, 0 gives 0x05.
				b = (b << 1) | byteBits[7 - i];
			}
			// Reaching 2048 bytes abandons the frame through onPushDataError, which also resets
			// bitInByteCount.
			if (byteCount >= frameBytes.length) {
				onPushDataError("整包数据超出缓存长度 " + frameBytes.length);
				return;
			}
			frameBytes[byteCount++] = (byte) b;
			bitInByteCount = 0;
		}
		// 每收满4个byte，转入同步帧检测
		if (byteCount != 0 && byteCount % 4 == 0 && bitInByteCount == 0) {
			decodeState = PHASE_SYNC;
		}

	}
}
