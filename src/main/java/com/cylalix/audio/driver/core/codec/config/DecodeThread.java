/*
 * Turns queued audio chunks into decoded frame bytes on its own thread. run() takes chunks from
 * the shared queue, smooths them and binarizes them to -1/0/1, then appends them to a sliding
 * sample buffer. searchSyncPattern, advanceWindow, findNextWindow and emitWindowBits measure runs
 * of like-signed samples and turn each run's width into edge symbols. pushBit passes those symbols
 * through an IDLE→SYNC→FRAME state machine that pairs edges into data bits, and pushFrameBit packs
 * the bits into bytes. finishFrame hands a completed frame to DecodeManager.onDataReceived and
 * sets MODE_MINUS, so the next pass of run() resets the buffer indices.
 */
package com.cylalix.audio.driver.core.codec.config;

import com.cylalix.audio.driver.core.IV.io.AudioUtils;
import com.cylalix.audio.driver.core.IV.util.AudioCodec;
import com.cylalix.audio.driver.core.IV.util.Config;
import com.cylalix.audio.driver.core.IV.util.DebugLog;
import com.cylalix.audio.driver.core.IV.util.FrameState;
import com.cylalix.audio.driver.core.IV.util.Logger;
import com.cylalix.audio.driver.core.IV.util.TimeProfiler;

import java.util.LinkedList;

public class DecodeThread extends Thread {
	/**
	 * Producers must add short[] chunks and notify on this same object, because run() waits on it
	 * while holding its lock and casts each polled element to short[].
	 */
	public LinkedList queue = null;
	protected DecodeManager decoder;

	public int getResult() {
		return result;
	}

	private int result = -1;

	public DecodeThread(LinkedList queue, DecodeManager dm) {
		this.queue = queue;
		this.decoder = dm;
		// pendingCount counts the samples discarded by buffer shifts, so pendingCount + frameStart
		// is the absolute sample position shown in the logs; it restarts from zero for each new
		// thread.
		decoder.pendingCount = 0;
	}

	/**
	 * Sets the search span, (12 + 3) * 3 = 45 samples past the start, and also the 12-sample skip
	 * used when no sync pattern is found.
	 */
	protected static int scanBits = 12;
	/**
	 * These symbol values equal the binarized sample values, so samples are compared with them
	 * directly.
	 */
	public static final int BIT_NEG = -1;
	public static final int BIT_POS = 1;
	public static final int BIT_NONE = 0;
	/**
	 * 解码缓冲区
	 */
	protected short[] samples = new short[8192];
	/**
	 * Index of the first sample not yet consumed; sampleEnd is one past the last valid sample.
	 */
	protected int frameStart = 0;
	protected int sampleEnd = 0;
	protected static final int MODE_ZERO = 0;
	protected static final int MODE_ONE = 1;
	protected static final int MODE_MINUS = -1;
	/**
	 * MODE_ZERO searches for sync, MODE_ONE follows windows, and MODE_MINUS resets the indices
	 * after a delivered frame; writes go through synchronized setState so that getDecodeState can
	 * be read from other threads.
	 */
	protected int state = MODE_ZERO;
	/**
	 * advanceWindow swaps these two windows instead of allocating new ones: curWindow holds the
	 * last accepted run and nextWindow is scratch space for findNextWindow.
	 */
	protected FrameState curWindow = new FrameState();
	protected FrameState nextWindow = new FrameState();
	/**
	 * Holds edge symbols that pushBit has not yet consumed; bitReadPos marks the next unread one,
	 * and each pushBit call moves the unread tail back to index 0.
	 */
	private int[] bitBuffer = new int[6];
	protected int bitCount = 0;
	protected int bitReadPos = 0;
	protected static final int PHASE_IDLE = 0;
	protected static final int PHASE_SYNC = 1;
	protected static final int PHASE_FRAME = 2;
	protected int phase = PHASE_IDLE;
	/**
	 * Second edge of the previous bit cell, compared with the first edge of the next cell to
	 * decide between 1 and 0; BIT_NONE means there is no reference yet.
	 */
	protected int lastEdge = BIT_NONE;
	protected byte[] frameBytes = new byte[2048];
	protected int byteCount = 0;
	protected int bitInByte = 0;
	private int[] byteBits = new int[8];
	private int frameCount = 0;

	@Override
	public void run() {
		// Runs until the manager clears ready. Each pass does at most one refill and one
		// state-machine step, all while holding the queue lock, so producers adding to the queue
		// block while a step runs.
		while (decoder.ready) {
			synchronized (queue) {
				try {
					// Sleeps only when nothing is queued and fewer than 100 unread samples remain.
					if (queue.isEmpty() && sampleEnd - this.frameStart < 100) {
						queue.wait();
					}
				} catch (InterruptedException e2) {
					InterruptedException e = e2;
					e.printStackTrace();
				}
				/*
				 * 没有足够的数据,需要轮询
				 */
				if (sampleEnd - this.frameStart < 100) {
					TimeProfiler.markReadStart();
					/*
					 * 需要把buffer左移
					 */
					int p = 0;
					int p2;
					decoder.pendingCount += this.frameStart;
					for (p2 = this.frameStart; p2 < this.sampleEnd; p2++) {
						this.samples[p++] = this.samples[p2];
					}
					this.curWindow.peakIndex -= this.frameStart;
					this.curWindow.startIndex -= this.frameStart;
					this.curWindow.endIndex -= this.frameStart;
					this.sampleEnd -= this.frameStart;
					this.frameStart = 0;
					try {
						// Takes at most one chunk per pass; the chunk is smoothed and binarized in
						// place before being copied after the existing samples.
						if (!queue.isEmpty()) {
							short[] arr = ((short[]) queue.poll());
							AudioCodec.smooth(arr, 0, arr.length);
							DecodeThread.binarize(arr);
							System.arraycopy(arr, 0, this.samples, this.sampleEnd,
									arr.length);
							this.sampleEnd += arr.length;
						}
					} catch (Exception s) {
						s.printStackTrace();
						// A failing chunk skips this pass's decoding step, and the loop tries
						// again.
						continue;
					}
					TimeProfiler.markReadEnd();
				}
				switch (this.state) {
				// Entered after finishFrame delivers a frame: it drops all buffered samples and
				// restarts the sync search.
				case MODE_MINUS:
					Logger.debug(getName(), "解码开始,重置index");
					this.frameStart = 0;
					this.sampleEnd = 0;
					decoder.pendingCount = 0;
					setState(MODE_ZERO);
					continue;
				case MODE_ZERO:
					// On success the first window and its two edges are already set, so the next
					// pass starts following windows.
					if (searchSyncPattern()) {
						setState(MODE_ONE);
						break;
					}
					continue;
				case MODE_ONE:
					advanceWindow();
					break;
				}
			}
		}
		Logger.info("findThread", "findThread exit!");
	}

	protected synchronized void setState(int newState) {
		this.state = newState;
	}

	public synchronized int getDecodeState() {
		return state;
	}

	/**
	 * Any failure (no current window, no closing run in range, or a width that gives no symbol)
	 * returns to the sync search. On success the new run becomes curWindow, and because the swap
	 * leaves the old window in nextWindow, frameStart moves to the old window's end.
	 */
	protected int advanceWindow() {
		TimeProfiler.markAnalyseStart();
		if (this.nextWindow == null) {
			setState(MODE_ZERO);
			return 0;
		}
		if (findNextWindow() == -1) {
			Logger.debug("FindThread", "nextPeekIndex is -1!");
			setState(MODE_ZERO);
			return 0;
		}
		if (emitWindowBits(this.nextWindow) == 0) {
			setState(MODE_ZERO);
			return 0;
		}
		this.nextWindow.valid = true;
		FrameState temp = this.curWindow;
		this.curWindow = this.nextWindow;
		this.nextWindow = temp;
		this.frameStart = this.nextWindow.endIndex;
		TimeProfiler.markAnalyseEnd();
		return 0;
	}

	/**
	 * Maps the run width in samples to the number of equal edge symbols it carries, each with the
	 * window's polarity: 9–17 gives one, 18–30 two, and 31–40 three. A width below 9 or above 40
	 * pushes BIT_NONE and returns 0, which makes advanceWindow stop. Example: start 100 and end
	 * 122 give width 22, so two symbols and bitWidth 2.
	 */
	protected int emitWindowBits(FrameState win) {
		int width = win.endIndex - win.startIndex;
		if (width < 9) {
			pushBit(BIT_NONE);
			return 0;
		} else if (width <= 17) {
			pushBit(win.positive ? BIT_POS : BIT_NEG);
			win.bitWidth = 1;
			return 1;
		} else if (width < 18) {
			pushBit(BIT_NONE);
			win.bitWidth = 0;
			return 0;
		} else if (width <= 30) {
			pushBit(win.positive ? BIT_POS : BIT_NEG);
			pushBit(win.positive ? BIT_POS : BIT_NEG);
			win.bitWidth = 2;
			return 2;
		} else if (width <= 40) {
			pushBit(win.positive ? BIT_POS : BIT_NEG);
			pushBit(win.positive ? BIT_POS : BIT_NEG);
			pushBit(win.positive ? BIT_POS : BIT_NEG);
			win.bitWidth = 3;
			return 3;
		} else {
			pushBit(BIT_NONE);
			win.bitWidth = 0;
			return 0;
		}
	}

	/**
	 * Scans for up to 45 samples after curWindow's end. The run starts at the first ±1 sample
	 * whose sign matches curWindow.positive (true meaning +1) and ends just before the next ±1 of
	 * the opposite sign. The new window takes the inverse polarity, and the method returns
	 * curWindow.endIndex, or -1 if no end is found.
	 */
	protected int findNextWindow() {
		if (this.curWindow == null || !this.curWindow.valid) {
			return -1;
		}
		int i;
		int startIndex = this.curWindow.endIndex;
		int endIndex = this.curWindow.endIndex + ((scanBits + 3) * 3);
		boolean state = true;
		int prevSign = 0;
		int nextWindowStart = this.curWindow.endIndex;
		int nextWindowEnd = this.curWindow.endIndex;
		i = this.curWindow.endIndex + 1;
		while (i < endIndex) {
			int curSample = this.samples[i];
			// Zero samples neither start nor end a run.
			if (Math.abs(curSample) == 1) {
				if (state && ((curSample > 0 ? BIT_POS : BIT_NEG) > 0) == this.curWindow.positive) {
					nextWindowStart = i;
					prevSign = curSample > 0 ? BIT_POS : BIT_NEG;
					state = false;
				} else if (!state && (curSample > 0 ? BIT_POS : BIT_NEG) != prevSign) {
					nextWindowEnd = i - 1;
					break;
				}
			}
			i++;
		}
		// Reaching the limit without the break means the run never closed within range.
		if (i >= endIndex) {
			return -1;
		}
		this.nextWindow.startIndex = nextWindowStart;
		this.nextWindow.endIndex = nextWindowEnd;
		this.nextWindow.peakIndex = startIndex;
		this.nextWindow.peakValue = this.samples[startIndex];
		this.nextWindow.positive = !this.curWindow.positive;
		return startIndex;
	}

	/**
	 * Looks within 45 samples of frameStart, and no closer than 5 to sampleEnd, for two equal ±1
	 * samples followed by the opposite sign at offset 3, 4 or 5. Example: 1,1,0,-1 at i..i+3
	 * matches, so curWindow spans i+3..i+5 with positive false, POS then NEG are pushed, and
	 * frameStart becomes i+5. Without a match, one BIT_NONE is pushed and frameStart advances by
	 * 12.
	 */
	protected boolean searchSyncPattern() {
		TimeProfiler.markFindStart();
		int i;
		boolean found = false;
		int windowSize = scanBits;
		i = this.frameStart;
		int windowEnd = this.frameStart + ((windowSize + 3) * 3);
		while (i < windowEnd && i < this.sampleEnd - 5) {
			if (this.samples[i] == BIT_POS && this.samples[i + 1] == BIT_POS
					&& (this.samples[i + 3] == BIT_NEG
							|| this.samples[i + 4] == BIT_NEG || this.samples[i + 5] == BIT_NEG)) {
				this.curWindow.peakIndex = i + 4;
				this.curWindow.peakValue = this.samples[i + 4];
				this.curWindow.startIndex = i + 3;
				this.curWindow.endIndex = i + 5;
				this.curWindow.bitWidth = 1;
				this.curWindow.valid = true;
				this.curWindow.positive = false;
				pushBit(BIT_POS);
				pushBit(BIT_NEG);
				this.frameStart = i + 5;
				found = true;
				break;
			}
			// Inverted test: if the -1,-1 then +1 form does not match, i advances; if it matches,
			// the mirror-image window is recorded with positive true.
			if (this.samples[i] != BIT_NEG || this.samples[i + 1] != BIT_NEG
					|| (this.samples[i + 3] != BIT_POS && this.samples[i + 4] != BIT_POS && this.samples[i + 5] != BIT_POS)) {
				i++;
			} else {
				this.curWindow.peakIndex = i + 4;
				this.curWindow.peakValue = this.samples[i + 4];
				this.curWindow.startIndex = i + 3;
				this.curWindow.endIndex = i + 5;
				this.curWindow.bitWidth = 1;
				this.curWindow.valid = true;
				this.curWindow.positive = true;
				pushBit(BIT_NEG);
				pushBit(BIT_POS);
				this.frameStart = i + 5;
				found = true;
				break;
			}
		}
		if (!found) {
			pushBit(BIT_NONE);
			this.frameStart += scanBits;
		}
		TimeProfiler.markFindEnd();
		return found;
	}

	/**
	 * 二值化
	 */
	public static void binarize(short[] mCurrentBuffer) {
		// Works in place. Magnitudes strictly above Config.minAvailableAmplitude become 1 or -1 by
		// sign, and a sample equal to the threshold becomes 0.
		for (int i = 0; i < mCurrentBuffer.length; i++) {
			try {
				if (Math.abs(mCurrentBuffer[i]) > Config.minAvailableAmplitude) {
					mCurrentBuffer[i] = (short) (mCurrentBuffer[i] > 0 ? 1
							: -1);
				} else {
					mCurrentBuffer[i] = 0;
				}
			} catch (Exception e) {
				System.err.println("mCurrentIndex->" + i);
			}
		}
	}

	/**
	 * Appends one edge symbol and advances the frame state machine by at most one step; symbols
	 * that the step does not consume stay queued for later calls.
	 */
	protected void pushBit(int bit) {
		this.bitBuffer[this.bitCount++] = bit;

		switch (this.phase) {
		// The sync marker is x,x,-x,x for a nonzero x. Example: +1,+1,-1,+1 matches, sets lastEdge
		// to +1 and moves to PHASE_SYNC.
		case PHASE_IDLE: // 等待同步帧
			if (this.bitCount >= this.bitReadPos + 4) {
				int p;
				for (p = this.bitReadPos; p <= this.bitCount - 4; p++) {
					if (this.bitBuffer[p] != 0
							&& this.bitBuffer[p] == this.bitBuffer[p + 1]
							&& this.bitBuffer[p + 2] != 0
							&& this.bitBuffer[p + 2] + this.bitBuffer[p + 3] == 0
							&& this.bitBuffer[p + 1] != this.bitBuffer[p + 2]) {
						this.bitReadPos = p + 4;
						this.lastEdge = this.bitBuffer[p + 3];
						Logger.debug("tag", "发现同步帧 dm.decodeIndex:"
								+ (this.decoder.pendingCount + this.frameStart)
								+ " current->" + this.frameStart);
						this.phase = PHASE_SYNC;
						break;
					}
				}
				// Without a match, the last three symbols are kept because a marker could still
				// complete from them, and leading zeros are skipped.
				if (this.phase == PHASE_IDLE) {
					this.bitReadPos = p;
					while (this.bitReadPos < this.bitCount
							&& this.bitBuffer[this.bitReadPos] == 0) {
						this.bitReadPos++;
					}
				}
			}
			break;
		// Each data cell is an opposite pair a,-a. It decodes to 1 when a equals lastEdge and to 0
		// otherwise, and -a becomes the new lastEdge. Example: lastEdge +1 and the pair +1,-1 give
		// a 1, then lastEdge becomes -1.
		case PHASE_SYNC: // 提取帧数据
			if (this.lastEdge == BIT_NONE) {
				onDecodeError("lastETUEndWith == NONE");
			} else if (this.bitCount - this.bitReadPos >= 2) {
				if (this.bitBuffer[this.bitReadPos] != 0
						&& this.bitBuffer[this.bitReadPos + 1]
								+ this.bitBuffer[this.bitReadPos] == 0) {
					if (this.bitBuffer[this.bitReadPos] == this.lastEdge) {
						// 如果上一个最后一个ETU的bit的边缘与这一个ETU的第一个bit的边缘一致,那么这个ETU的bit就是1,反之则必须是0)
						pushFrameBit(BIT_POS);
					} else {
						pushFrameBit(BIT_NONE);
					}
					this.lastEdge = this.bitBuffer[this.bitReadPos + 1];
					this.bitReadPos += 2;
				} else if (this.bitBuffer[this.bitReadPos] != 0) {
					if (this.bitCount >= this.bitReadPos + 4) {
						if (this.bitBuffer[this.bitReadPos + 2] == 0
								|| this.bitBuffer[this.bitReadPos + 2]
										+ this.bitBuffer[this.bitReadPos + 3] != 0) {
							onDecodeError("等待停止帧出错 3和4不相反");
							break;
						} else if (this.bitBuffer[this.bitReadPos + 2] == this.bitBuffer[this.bitReadPos + 1]) {
							finishFrame();
							Logger.debug("tag", "发现停止帧 dm.decodeIndex:"
									+ (this.decoder.pendingCount + this.frameStart)
									+ " current->" + this.frameStart);
							this.bitReadPos += 4;
							this.phase = PHASE_IDLE;
							break;
						} else {
							onDecodeError("等待停止帧出错 2和3不相等");
						}
					}
				} else {
					onDecodeError("buff none");
				}
			}
			break;
		// Entered after every fourth byte: the next four symbols must be x,x,y,-y with x opposite
		// lastEdge. If y equals x, it is a stop marker and the frame finishes; otherwise it is a
		// sync marker and data decoding resumes.
		case PHASE_FRAME: // 等待下一个同步帧
			if (this.bitCount - this.bitReadPos >= 4) {
				if (this.bitBuffer[this.bitReadPos] == 0
						|| this.bitBuffer[this.bitReadPos] + this.lastEdge != 0
						|| this.bitBuffer[this.bitReadPos + 1] != this.bitBuffer[this.bitReadPos]
						|| this.bitBuffer[this.bitReadPos + 2] == 0
						|| this.bitBuffer[this.bitReadPos + 2]
								+ this.bitBuffer[this.bitReadPos + 3] != 0) {
					Logger.debug(
							"tag",
							"等待下一个同步帧出错 dm.decodeIndex:"
									+ (this.decoder.pendingCount + this.frameStart));
					onDecodeError("等待同步帧/停止帧 出错 12相等 34相反 不成立 , "
							+ String.valueOf(this.lastEdge) + " "
							+ String.valueOf(this.bitBuffer[this.bitReadPos])
							+ " "
							+ String.valueOf(this.bitBuffer[this.bitReadPos + 1])
							+ " "
							+ String.valueOf(this.bitBuffer[this.bitReadPos + 2])
							+ " "
							+ String.valueOf(this.bitBuffer[this.bitReadPos + 3]));
					break;
				} else if (this.bitBuffer[this.bitReadPos + 1] == this.bitBuffer[this.bitReadPos + 2]) {
					Logger.debug("tag", "发现停止帧 dm.decodeIndex:"
							+ (this.decoder.pendingCount + this.frameStart)
							+ " current->" + this.frameStart);
					finishFrame();
				} else {
					this.phase = PHASE_SYNC;
					Logger.debug("tag", "发现同步帧 dm.decodeIndex:"
							+ (this.decoder.pendingCount + this.frameStart)
							+ " current->" + this.frameStart);
				}
				// Both marker forms consume four symbols and leave the last one as the edge
				// reference.
				this.lastEdge = this.bitBuffer[this.bitReadPos + 3];
				this.bitReadPos += 4;
				break;
			}
			break;
		}
		// Moves the unread symbols to the front so the six slots of bitBuffer are reused.
		int i = 0;
		for (int p = this.bitReadPos; p < this.bitCount; p++) {
			this.bitBuffer[i++] = this.bitBuffer[p];
		}
		this.bitCount -= this.bitReadPos;
		this.bitReadPos = 0;
	}

	/**
	 * Logs the partial frame (bytes, bit count and CRC check), then abandons it: the state returns
	 * to sync search, and byte assembly and phase are reset. Sample indices and pending symbols
	 * are left unchanged.
	 */
	protected void onDecodeError(String msg) {
		Logger.info(getName(), msg);
		Logger.info(getName(), DebugLog.dump());

		Logger.debug("tag", "onPushDataError->>>>>"
				+ (this.decoder.pendingCount + this.frameStart) + "--------->");
		Logger.debug("tag", "has receive " + this.byteCount + " byte, "
				+ this.bitInByte + " bit");
		Logger.debug("tag", "buff " + AudioCodec.toHex(this.frameBytes, this.byteCount));

		Logger.debug("tag", "CRC "
				+ AudioCodec.checkCrc(this.frameBytes, this.byteCount));
		Logger.debug("tag", "------------------------------------------------------------->");

		setState(MODE_ZERO);

		this.byteCount = 0;
		this.bitInByte = 0;
		this.lastEdge = BIT_NONE;
		this.phase = PHASE_IDLE;
	}

	/**
	 * An empty frame returns to sync search, logging and marking the start time when exactly one 0
	 * bit has arrived. A non-empty frame goes to the manager, the sample queue is cleared to drop
	 * the audio that followed it, and MODE_MINUS makes run() reset the buffer.
	 */
	private void finishFrame() {
		if (this.byteCount == 0) {
			if (this.bitInByte == 1) {
				if (this.byteBits[0] == 0) {
					Logger.debug(getName(), "等待帧");
					AudioUtils.markStartTime();
				}
			}
			setState(MODE_ZERO);
		} else {
			Logger.debug("tag",
					"onPushDataFinish->>>buff:"
							+ AudioCodec.toHex(this.frameBytes, this.byteCount));

			this.decoder.onDataReceived(this.frameBytes, this.byteCount);
			Logger.info(getName(), DebugLog.dump());
			this.frameCount = this.frameCount + 1;
			queue.clear();
			setState(MODE_MINUS);
		}

		this.byteCount = 0;
		this.bitInByte = 0;
		this.lastEdge = BIT_NONE;
		this.phase = PHASE_IDLE;
	}

	/**
	 * Bits arrive least significant first: byteBits[7] is shifted in first and byteBits[0] last.
	 * Example: received bits 1,0,1,0,0,0,0,0 give 0x05. After each fourth completed byte (4, 8,
	 * 12…), phase switches to PHASE_FRAME so that a marker is expected next.
	 */
	private void pushFrameBit(int bit) {
		this.byteBits[this.bitInByte++] = bit;
		if (this.bitInByte >= 8) {
			int byteValue = 0;
			for (int i = 0; i < 8; i++) {
				byteValue = (byteValue << 1) | this.byteBits[7 - i];
			}
			this.frameBytes[this.byteCount++] = (byte) byteValue;
			this.bitInByte = 0;
		}
		if (this.byteCount != 0 && this.byteCount % 4 == 0
				&& this.bitInByte == 0) {
			this.phase = PHASE_FRAME;
		}
	}
}
