/*
 * Turns queued blocks of audio samples into decoded frames on its own thread. run takes one block
 * at a time from the shared list, smooths it, reduces it with binarize to -1, 0 or +1, and appends
 * it to a sliding sample window. The outer state then either hunts for a sync pattern with
 * searchSyncWord or follows level runs with findNextSegment and advanceSegment. decideSegment
 * turns each run's length into zero to three symbols, processSymbol pairs those into bits, pushBit
 * packs the bits into bytes, and onFrameEnd hands the bytes to the manager's onReceive. The whole
 * loop body holds the list's monitor, and its wait() is where a producer notifying that list wakes
 * it.
 */
package com.cylalix.audio.driver.core.decode3;

import java.util.LinkedList;

import com.cylalix.audio.driver.core.device.AudioUtils;
import com.cylalix.audio.driver.core.util.ByteUtils;
import com.cylalix.audio.driver.core.util.Config;
import com.cylalix.audio.driver.core.util.FrameState;
import com.cylalix.audio.driver.core.util.Logger;
import com.cylalix.audio.driver.core.util.PerfTimer;
import com.cylalix.audio.driver.core.util.TraceBuffer;

//--------------------------------------------------------------------------------

//     解码线程
/** @category 解码 **/
public class DecodeThread extends Thread {
	/**
	 * Shared with the producer: run waits on it and polls blocks from it, and onFrameEnd clears it
	 * after a delivered frame.
	 */
	public LinkedList sampleQueue = null;
	/**
	 * Scan unit: each search covers (searchSpan + 3) * 3 samples, which is 45 with the value 12,
	 * and a failed sync search skips 12 samples.
	 */
	protected static int searchSpan = 12;
	// 线程状态
	private int status = -1;

	public int getStatus() {
		return status;
	}

	public static final int BIT_INVALID = -1;
	public static final int BIT_HIGH = 1;
	public static final int BIT_LOW = 0;
	/**
	 * Binarized sample window; the unconsumed data is [frameStart, sampleCount), and run shifts
	 * that span to index 0 before appending a new block.
	 */
	protected short samples[] = new short[8192];
	protected int frameStart = 0;
	protected int sampleCount = 0;
	protected static final int PHASE_IDLE = 0;
	protected static final int PHASE_SYNC = 1;
	/**
	 * Set after a frame is delivered, so that the next pass discards the window and restarts
	 * pendingTick.
	 */
	protected static final int PHASE_RESET = -1;
	/**
	 * 表示 当前状态
	 * <p>
	 * <li>PHASE_IDLE,等待同步头</li>
	 * <li>PHASE_SYNC,已找到同步头,此时状态有效</li>
	 * </p>
	 * */
	protected int state = PHASE_IDLE;
	/**
	 * Two objects reused by swapping in advanceSegment: curSegment is the last accepted run and
	 * nextSegment is filled by findNextSegment.
	 */
	protected FrameState curSegment = new FrameState();
	protected FrameState nextSegment = new FrameState();
	protected DecodeManager driver;
	/**
	 * Pending symbols (+1, -1, or 0 for an invalid run); [symbolStart, symbolCount) is unconsumed,
	 * and processSymbol moves it to the front after every call.
	 */
	private int[] symbolBuf = new int[6];
	protected int symbolCount = 0;
	protected int symbolStart = 0;
	protected static final int STEP_SEARCH = 0;
	protected static final int STEP_DECODE = 1;
	protected static final int STEP_ALIGN = 2;
	protected int phase = STEP_SEARCH;
	/**
	 * Sign of the last symbol of the previous bit cell; STEP_DECODE treats the value 0 as an error
	 * because there is no reference level.
	 */
	protected int lastEndBit = BIT_LOW;
	protected byte frameBuffer[] = new byte[2048];
	protected int byteCount = 0;
	protected int bitCount = 0;
	/**
	 * Bits of the byte being assembled, in arrival order.
	 */
	private int[] byteBits = new int[8];
	private int frameCount = 0;

	/**
	 * pendingTick restarts so that sample offsets count from this thread's first block.
	 */
	public DecodeThread(LinkedList list, DecodeManager driver) {
		sampleQueue = list;
		this.driver = driver;
		// 清空偏移临时值
		this.driver.pendingTick = 0;
	}

	public void run() {
		while (true) {
			if (!driver.ready)
				break;
			synchronized (sampleQueue) {
				try {
					// Blocks only when nothing is queued and fewer than 100 samples are
					// unconsumed; with 100 or more left, the thread keeps decoding what it already
					// holds.
					if (sampleQueue.isEmpty() && sampleCount - frameStart < 100) {
						sampleQueue.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Example: with frameStart 60 and sampleCount 150, samples 60..149 move to 0..89
				// and pendingTick grows by 60, so pendingTick + index still gives the absolute
				// position; curSegment's indices shift by the same 60 so they stay valid.
				if (sampleCount - frameStart < 100) {
					PerfTimer.markReadStart();
					// 把分析完成的拷贝到开始点
					int j = 0;
					// 为了接收端的采样点标记,累计接收数据偏移值
					driver.pendingTick += frameStart;
					for (int i = frameStart; i < sampleCount; i++) {
						samples[j] = samples[i];
						j++;
					}
					// 采样点也要前移frameStart个
					curSegment.startIndex -= frameStart;
					curSegment.firstEdge -= frameStart;
					curSegment.lastEdge -= frameStart;
					sampleCount -= frameStart;
					frameStart = 0;
					try {
						if (!sampleQueue.isEmpty()) {
							// Only one block is appended per pass, and binarize rewrites the
							// polled array in place before it is copied after the retained
							// samples.
							short[] samples = (short[]) sampleQueue.poll();
							ByteUtils.smooth(samples, 0, samples.length);
							DecodeThread.binarize(samples);
							int index = sampleCount;
							System.arraycopy(samples, 0, this.samples, index,
									samples.length);
							sampleCount += samples.length;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Skips the state step for this pass and returns to the top of the loop.
						continue;
					}
					PerfTimer.markReadEnd();
				}
				// Each case ends with continue, so a pass performs at most one search or segment
				// step.
				switch (state) {
				case PHASE_RESET:
					Logger.debug(getName(), "解码开始,重置index");
					frameStart = 0;
					sampleCount = 0;
					// 清空偏移临时值
					this.driver.pendingTick = 0;
					setState(PHASE_IDLE);
					continue;

				case PHASE_IDLE:
					if (searchSyncWord())
						setState(PHASE_SYNC);
					continue;

				case PHASE_SYNC:
					advanceSegment();
					continue;
				default:
					continue;
				}
			}
		}

		Logger.error("findThread", "findThread exit!");
	}

	protected synchronized void setState(int state) {
		this.state = state;
	}

	public synchronized int getDecodeState() {
		return state;
	}

	/**
	 * Follows one more run: findNextSegment locates it after curSegment, and decideSegment turns
	 * its length into symbols. On success the two segment objects swap so the new run becomes
	 * curSegment. Any failure drops the outer state to PHASE_IDLE so the next pass hunts for sync
	 * again; the return value is always 0.
	 */
	protected int advanceSegment() {
		int nextPeekIndex = 0;
		// 压缩时间,记录分析时间
		PerfTimer.markAnalyseStart();
		if (nextSegment == null) {
			setState(PHASE_IDLE);
			return 0;
		}
		if ((nextPeekIndex = findNextSegment()) == -1) {
			Logger.debug("FindThread", "nextPeekIndex is -1!");
			setState(PHASE_IDLE);
			return 0;
		}
		if (decideSegment(nextSegment) == 0) {
			setState(PHASE_IDLE);
			return 0;
		}
		nextSegment.active = true;
		FrameState newSeg = curSegment;
		curSegment = nextSegment;
		nextSegment = newSeg;
		// After the swap, nextSegment holds the previous run, so frameStart moves only to that
		// run's last edge and the current run stays inside the samples the next compaction keeps.
		frameStart = nextSegment.lastEdge;
		PerfTimer.markAnalyseEnd();
		return 0;
	}

	/**
	 * Classifies a run by its length in samples and pushes symbols whose sign follows seg.high.
	 * Under 9 samples gives one 0 symbol and fails, 9..17 gives one symbol, 18..30 two, 31..40
	 * three, and over 40 one 0 symbol and fails. Example: a run from edge 100 to edge 125 is 25
	 * samples long, so two symbols are pushed, level becomes 2 and 2 is returned.
	 */
	protected int decideSegment(FrameState seg) {
		int sampleCount = seg.lastEdge - seg.firstEdge;

		if (sampleCount < 9) {
			processSymbol(0);
			return 0;
		}
		if (sampleCount <= 17) {// 一个时间子单元
			processSymbol(seg.high ? 1 : -1);
			seg.level = 1;
			return 1;
		}
		// 间隔时间为1.5个时间子单元
		if (sampleCount < 18) {
			processSymbol(0);
			seg.level = 0;
			return 0;
		}
		// 两个时间子单元,即两个比特
		if (sampleCount <= 30) {
			processSymbol(seg.high ? 1 : -1);
			processSymbol(seg.high ? 1 : -1);
			seg.level = 2;
			return 2;
		}
		// 三个时间子单元
		if (sampleCount <= 40) {
			processSymbol(seg.high ? 1 : -1);
			processSymbol(seg.high ? 1 : -1);
			processSymbol(seg.high ? 1 : -1);
			seg.level = 3;
			return 3;
		}
		// 大于四个单元,无效
		processSymbol(0);
		seg.level = 0;
		return 0;
	}

	/**
	 * Scans at most 44 samples after curSegment.lastEdge and ignores zero samples. The first
	 * sample whose sign matches curSegment.high marks firstEdge, and the first later sample of the
	 * other sign ends the run, with lastEdge one sample before it. Example: with lastEdge 200 and
	 * high false, a -1 at 205 sets firstEdge and a +1 at 230 gives lastEdge 229. Returns -1 if no
	 * edge is found before the limit, otherwise the start index.
	 */
	protected int findNextSegment() {
		if (curSegment == null)
			return -1;
		if (!curSegment.active)
			return -1;
		int start = curSegment.lastEdge;
		int limit = curSegment.lastEdge + (searchSpan + 3) * 3;
		int from = curSegment.lastEdge + 1;
		int firstSign = 0;
		int searching = 1;
		int firstEdge = curSegment.lastEdge;
		int lastEdge = curSegment.lastEdge;
		int i;

		for (i = from; i < limit; i++) {
			short sample = samples[i];
			if (Math.abs(sample) != 1)
				continue;
			// 第一次正常都是falling(为下降沿遇下降沿sampleValue<0)触发
			if (searching != 0 && (sample > 0) == curSegment.high) {
				searching = 0;
				firstSign = sample > 0 ? 1 : 0;
				firstEdge = i;
				continue;
			}
			if (searching != 0)
				continue;

			if (((sample > 0) ? 1 : 0) != firstSign) {
				lastEdge = i - 1;
				break;
			}
		}

		if (i >= limit)
			return -1;
		nextSegment.firstEdge = firstEdge;
		nextSegment.lastEdge = lastEdge;
		nextSegment.startIndex = start;
		nextSegment.startValue = samples[start];
		// The new run has the opposite polarity, and decideSegment takes the sign of its symbols
		// from this.
		nextSegment.high = !curSegment.high;
		return start;
	}

	/**
	 * Tries up to 45 start positions, stopping 5 short of sampleCount so that i + 5 stays inside
	 * the data, looking for two equal nonzero samples followed by the opposite sign at i + 3, i +
	 * 4 or i + 5. A +1, +1 match seeds curSegment with high false and feeds symbols 1, -1; the
	 * mirrored match feeds -1, 1 with high true. Either match moves frameStart to i + 5. Without a
	 * match, a 0 symbol is fed and frameStart skips searchSpan samples.
	 */
	protected boolean searchSyncWord() {
		PerfTimer.markFindStart();
		boolean flag;
		int i;
		int limit;
		flag = false;
		i = frameStart;
		limit = frameStart + (searchSpan + 3) * 3;
		while (i < (limit) && i < sampleCount - 5) {
			// 0 1 1 0 (1|0) (1|0)

			// (1,1,1 ... 0,X,X)

			if (samples[i] == 1 && samples[i + 1] == 1
					&& (samples[i + 3] == -1 || samples[i + 4] == -1 || samples[i + 5] == -1)) {
				// 检测到2个 <> 1
				curSegment.startIndex = i + 4;
				curSegment.startValue = samples[i + 4];
				curSegment.firstEdge = i + 3;
				curSegment.lastEdge = i + 5;
				curSegment.level = STEP_DECODE;
				curSegment.active = true;
				curSegment.high = false;
				processSymbol(1);
				processSymbol(-1);
				frameStart = i + 5;
				flag = true;

				break;
			}

			// (0,0,0 ... 1,X,X)

			if (samples[i] == -1 && samples[i + 1] == -1
					&& (samples[i + 3] == 1 || samples[i + 4] == 1 || samples[i + 5] == 1)) {
				// 检测到2个 0
				curSegment.startIndex = i + 4;
				curSegment.startValue = samples[i + 4];
				curSegment.firstEdge = i + 3;
				curSegment.lastEdge = i + 5;
				curSegment.level = STEP_DECODE;
				curSegment.active = true;
				curSegment.high = true;
				processSymbol(-1);
				processSymbol(1);
				frameStart = i + 5;
				flag = true;
				break;
			}
			i++;
		}

		if (!flag) {
			processSymbol(0);
			frameStart += searchSpan;
		}

		PerfTimer.markFindEnd();

		return flag;
	}

	/**
	 * Maps each sample in place to +1 or -1 when its magnitude exceeds Config.sampleThreshold, and
	 * to 0 otherwise; the edge searches test only for these three values.
	 */
	public static void binarize(short[] src) {
		for (int i = 0; i < src.length; i++) {
			try {

				if (Math.abs(src[i]) > Config.sampleThreshold) {
					src[i] = (short) (src[i] > 0 ? 1 : -1);
				} else {
					src[i] = 0;
				}

			} catch (Exception e) {
				System.err.println("mCurrentIndex->" + i);
			}

		}
	}

	/**
	 * Appends one symbol and advances the bit-level phase, then shifts unconsumed symbols to the
	 * front of symbolBuf. STEP_SEARCH looks for a sync group and STEP_DECODE turns pairs of
	 * opposite symbols into bits. STEP_ALIGN, entered from pushBit after every fourth byte,
	 * expects either a stop group or another sync group.
	 */
	protected void processSymbol(int input) {
		symbolBuf[symbolCount++] = input;
		int i;
		switch (phase) {
		default:
			break;

		// 第一次同步 001 010101 0 111111 111100

		case STEP_SEARCH:
			// 0101只有2位肯定不完整
			if (symbolCount >= symbolStart + 4) {
				// A sync group is a, a, -a, a with a nonzero, for example 1, 1, -1, 1; its last
				// symbol becomes lastEndBit, the reference level for the first bit.
				for (i = symbolStart; i <= symbolCount - 4; i++)

					// 0 1 1 0 (1|0) (1|0)

					if (symbolBuf[i] != 0 && symbolBuf[i] == symbolBuf[i + 1]
							&& symbolBuf[i + 2] != 0
							&& symbolBuf[i + 2] + symbolBuf[i + 3] == 0
							&& symbolBuf[i + 1] != symbolBuf[i + 2]) {
						symbolStart = i + 4;
						lastEndBit = symbolBuf[i + 3];
						Logger.debug("tag",
								"发现同步帧 dm.decodeIndex:"
										+ (driver.pendingTick + frameStart)
										+ " current->" + frameStart);
						phase = STEP_DECODE;
						break;
					}

				// With no match, keeps the trailing symbols from where the scan stopped, minus
				// leading zeros, so that a group split across calls can still complete.
				if (phase == STEP_SEARCH) {
					for (symbolStart = i; symbolStart < symbolCount
							&& symbolBuf[symbolStart] == 0; symbolStart++)
						;
				}
			}
			break;

		// 第二次正式解析 10101010 1111111100 10100101 1111111100 10100101
		// 1111111100

		case STEP_DECODE:
			if (lastEndBit == 0) {
				onDecodeError("lastETUEndWith == NONE");
				break;
			}
			if ((symbolCount - symbolStart) >= 2) {
				// A pair x, -x is one bit: 1 when x equals lastEndBit, otherwise 0. Example: with
				// lastEndBit 1, the pair -1, 1 gives bit 0 and leaves lastEndBit at 1; the pair 1,
				// -1 then gives bit 1 and sets lastEndBit to -1.
				if (symbolBuf[symbolStart] != 0
						&& symbolBuf[symbolStart + 1] + symbolBuf[symbolStart] == 0) {
					// 多位压缩转为一位

					if (symbolBuf[symbolStart] == lastEndBit)
						pushBit(1);
					else
						pushBit(0);
					lastEndBit = symbolBuf[symbolStart + 1];
					symbolStart += 2;
				} else if (symbolBuf[symbolStart] != 0) {

					// 0 1 1 0 (1|0) (1|0)

					// 停止帧

					if (symbolCount >= symbolStart + 4) {
						// Two equal symbols open a stop group x, x, x, -x; with fewer than 4
						// symbols buffered, the decision waits for the next call.
						if (symbolBuf[symbolStart + 2] != 0
								&& (symbolBuf[symbolStart + 2] + symbolBuf[symbolStart + 3]) == 0) {

							if (symbolBuf[symbolStart + 2] == symbolBuf[symbolStart + 1]) {

								onFrameEnd();
								Logger.debug("tag",
										"发现停止帧 dm.decodeIndex:"
												+ (driver.pendingTick + frameStart)
												+ " current->" + frameStart);
								symbolStart += 4;
								phase = PHASE_IDLE;
							} else {
								// 停止息错误,这种情况应该是误触发了，停止信号应该是非边沿的,shit
								onDecodeError("等待停止帧出错 2和3不相等");
								break;
							}
						} else {
							onDecodeError("等待停止帧出错 3和4不相反");
							break;
						}
					}
				} else {
					onDecodeError("buff none");
				}
			}
			break;

		case STEP_ALIGN:
			// 停止帧 0 数据 1 同步帧0 当前校验不能为0，否则没法验证是否同步

			if ((symbolCount - symbolStart) >= 4) {
				// The group must start with the opposite of lastEndBit and repeat it, then hold an
				// opposite pair: x, x, x, -x ends the frame, and x, x, -x, x is a sync group that
				// returns to STEP_DECODE (phase 1).
				if (symbolBuf[symbolStart] != 0
						&& symbolBuf[symbolStart] + lastEndBit == 0
						&& symbolBuf[symbolStart + 1] == symbolBuf[symbolStart]
						&& symbolBuf[symbolStart + 2] != 0
						&& symbolBuf[symbolStart + 2]
								+ symbolBuf[symbolStart + 3] == 0) {

					if (symbolBuf[symbolStart + 1] == symbolBuf[symbolStart + 2]) {
						Logger.debug("tag",
								"发现停止帧 dm.decodeIndex:"
										+ (driver.pendingTick + frameStart)
										+ " current->" + frameStart);
						onFrameEnd();
					} else {
						phase = 1;
						Logger.debug("tag",
								"发现同步帧 dm.decodeIndex:"
										+ (driver.pendingTick + frameStart)
										+ " current->" + frameStart);
					}
					lastEndBit = symbolBuf[symbolStart + 3];
					symbolStart += 4;
				} else {

					// 0 未发现 1 停止帧 0 数据 1 同步帧
					// 同步帧 x停止帧x 停止帧0x 同步帧1x

					Logger.debug("tag",
							"等待下一个同步帧出错 dm.decodeIndex:"
									+ (driver.pendingTick + frameStart));

					onDecodeError("等待同步帧/停止帧 出错 12相等 34相反 不成立 , " + lastEndBit
							+ " " + symbolBuf[symbolStart] + " "
							+ symbolBuf[symbolStart + 1] + " "
							+ symbolBuf[symbolStart + 2] + " "
							+ symbolBuf[symbolStart + 3]);
				}
			}
			break;
		}
		// Consumed symbols are dropped by moving the rest to index 0, which keeps the six-slot
		// buffer from filling up.
		i = 0;
		for (int j = symbolStart; j < symbolCount; j++) {
			symbolBuf[i] = symbolBuf[j];
			i++;
		}

		symbolCount -= symbolStart;
		symbolStart = 0;
	}

	/**
	 * Logs the partial frame and drops it: the outer state goes to PHASE_IDLE and the byte, bit,
	 * lastEndBit and phase counters restart, so the next frame needs a fresh sync.
	 */
	protected void onDecodeError(String tip) {
		Logger.error(getName(), tip);
		Logger.error(getName(), TraceBuffer.dump());
		Logger.debug("tag", "onPushDataError->>>>>" + (driver.pendingTick + frameStart) + "--------->");
		Logger.debug("tag", "has receive " + byteCount + " byte, " + bitCount + " bit");
		Logger.debug("tag", "buff " + ByteUtils.toHexString(frameBuffer, byteCount));
		Logger.debug("tag", "CRC " + ByteUtils.checkCrc(frameBuffer, byteCount));
		Logger.debug("tag", "------------------------------------------------------------->");
		setState(PHASE_IDLE);
		byteCount = 0;
		bitCount = 0;
		lastEndBit = 0;
		phase = 0;
	}

	/**
	 * With no whole byte, the frame is dropped and the thread returns to sync search, and a lone 0
	 * bit only marks the time. Otherwise the bytes go to driver.onReceive, queued blocks are
	 * discarded, and PHASE_RESET makes the next pass empty the sample window.
	 */
	private void onFrameEnd() {
		if (byteCount == 0) {
			if (bitCount == 1) {
				if (byteBits[0] == 0) {
					Logger.debug(getName(), "等待帧");
					AudioUtils.markTime();
				}
			}
			setState(PHASE_IDLE);
		} else {
			{
				Logger.debug("tag",
						"onPushDataFinish->>>buff:"
								+ ByteUtils.toHexString(frameBuffer, byteCount));
				driver.onReceive(frameBuffer, byteCount);
				Logger.error(getName(), TraceBuffer.dump());
				frameCount++;
				sampleQueue.clear();
				setState(PHASE_RESET);
			}
		}
		byteCount = 0;
		bitCount = 0;
		lastEndBit = 0;
		phase = 0;
	}

	/**
	 * Packs every 8 bits into a byte with the first bit least significant: bits 1,0,0,0,0,0,0,0
	 * give 0x01. After the fourth, eighth and each later multiple of four bytes, it switches to
	 * STEP_ALIGN so the next four symbols are checked as a stop or sync group.
	 */
	private void pushBit(int input) {
		byteBits[bitCount++] = input;
		if (bitCount >= 8) {
			int i = 0;
			for (int j = 0; j < 8; j++)
				i = (i << 1) | byteBits[7 - j];

			frameBuffer[byteCount++] = (byte) i;
			bitCount = 0;
		}

		if ((byteCount != 0) && ((byteCount % 4) == 0) && bitCount == 0) {
			phase = STEP_ALIGN;
		}
	}

}
