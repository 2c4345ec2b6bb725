/*
 * Turns a buffer of audio samples into bytes by run-length decoding. call() quantizes
 * bufferReadable to -1, 0 and 1, then loops a state machine: detectSync looks for a starting edge
 * pattern, after which advanceFrame uses findNextEdge to measure the next run and decodeFrame to
 * turn its length into symbols. Each symbol goes through pushSymbol. pushSymbol runs its own
 * parser: it finds a start group, turns symbol pairs into bits that appendBit packs into mpBuff,
 * and checks a sync or stop group after every four bytes. finishPacket hands a packet to
 * DecodeManager.receiveData. finishPacket, or reportError after more than eight bytes, ends the
 * loop by changing status.
 */
package com.cylalix.audio.driver.core.decode;

import android.util.Log;

import com.cylalix.audio.driver.core.impl.util.ByteUtils;
import com.cylalix.audio.driver.core.impl.util.DecodeConfig;
import com.cylalix.audio.driver.core.impl.util.Frame;
import com.cylalix.audio.driver.core.impl.util.Logger;
import com.cylalix.audio.driver.core.impl.util.PerfTimer;
import com.cylalix.audio.driver.core.impl.util.RecentLog;

import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

public class DecodeTask implements Observer, Callable {

	/** 待处理的音频数据 */
	public LinkedList<Short[]> pendingQueue = new LinkedList<Short[]>();

	/**
	 * Sets the scan spans. Searches cover 3*(WINDOW_SIZE+3) samples, e.g. 45 for a size of 12, so
	 * the longest run that decodeFrame takes (40 samples) ends inside them, and a missed sync skips
	 * WINDOW_SIZE samples.
	 */
	protected int WINDOW_SIZE = 12;

	/** 返回结果 NONE：未处理 SUCCESS：处理成功 FAILED：处理失败 */
	private int result = RESULT_FAILED;

	public int getResult() {
		return result;
	}

	public static final int RESULT_FAILED = -1;
	public static final int RESULT_SUCCESS = 1;

	public static final int RESULT_NONE = 0;

	/** 可读buff */
	protected short[] bufferReadable = new short[8192];

	/** 可读buff 当前所读位置 */
	protected int bufferStart = 0;
	/** 可读buff内数据总数 */
	protected int bufferLength = 0;

	/**
	 * call() dispatches on these: RESET clears the indices, CHECK runs detectSync and DECODE runs
	 * advanceFrame.
	 */
	protected static final int STATE_CHECK = 0;
	protected static final int STATE_DECODE = 1;
	protected static final int STATE_RESET = -1;

	protected int state = STATE_CHECK;

	/**
	 * advanceFrame swaps these two objects instead of allocating. currentFrame is the last
	 * accepted run, and findNextEdge fills nextFrame.
	 */
	protected Frame currentFrame = new Frame();
	protected Frame nextFrame = new Frame();

	/**
	 * Receives finished packets and holds sequenceCounter, which log lines add to bufferStart to
	 * give a sample position.
	 */
	protected DecodeManager source;
	private String tag = "DecodeCallable";

	public static int STATUS_RUNNING = 0;
	public static int STATUS_READY = 1;
	public static int STATUS_FINISHED = 2;

	/**
	 * call() loops only while this is STATUS_RUNNING; finishPacket sets READY or FINISHED, and
	 * reportError may set FINISHED.
	 */
	private int status = STATUS_RUNNING;

	public DecodeTask(DecodeManager dp) {
		super();
		source = dp;
		// Constructing a task resets the manager's counter, so positions in the logs restart from
		// zero.
		source.sequenceCounter = 0;
	}

	public synchronized Object call() {

		// Quantizes in place first, so every search below sees only -1, 0 and 1; the whole
		// 8192-sample array is then counted as readable.
		Quantize(bufferReadable);
		// add sample data---length
		bufferLength += bufferReadable.length;

		Logger.log(tag, "DecodeCallable calling :" + status + " "
				+ bufferLength);

		// The empty check only marks the status, so the switch still runs once more in that pass
		// before the loop condition stops it.
		while (status == STATUS_RUNNING) {

			// 1.check if buff has data to decode
			if (bufferLength - bufferStart <= 0) {
				Logger.log(tag, "DecodeCallable BUFFER EMPTY EXIT! ");
				// stop
				status = STATUS_FINISHED;
			}

			switch (state) {
			case STATE_RESET:
				Logger.log(tag, "解码开始,重置index");
				// Entered after finishPacket delivers a packet: the read position, readable length
				// and manager counter are cleared before sync search resumes.
				bufferStart = 0;
				bufferLength = 0;
				source.sequenceCounter = 0;
				setState(STATE_CHECK);
				break;
			case STATE_CHECK:
				if (detectSync())
					setState(STATE_DECODE);
				break;
			case STATE_DECODE:
				advanceFrame();
				break;
			default:
				break;
			}
		}
		return status;
	}

	protected synchronized void setState(int state) {
		this.state = state;
	}

	public synchronized int getState() {
		return this.state;
	}

	/**
	 * Each of the three early returns falls back to sync search and skips PerfTimer.endAnalyse. On
	 * success the new frame becomes currentFrame; nextFrame then holds the previous frame, so
	 * bufferStart moves to the previous frame's end.
	 */
	protected int advanceFrame() {
		PerfTimer.startAnalyse();
		int index;
		if (nextFrame == null) {
			setState(STATE_CHECK);
			return 0;
		}

		if ((index = findNextEdge()) == -1) {
			Logger.log("DecodeCallable", "nextPeekIndex is -1!");
			setState(STATE_CHECK);
			return 0;
		}

		int n;
		if ((n = decodeFrame(nextFrame)) == 0) {
			setState(STATE_CHECK);
			return 0;
		}
		nextFrame.valid = true;

		Frame tmp = currentFrame;
		currentFrame = nextFrame;
		nextFrame = tmp;
		// advance decoding point
		bufferStart = nextFrame.endIndex;

		PerfTimer.endAnalyse();
		return 0;
	}

	/**
	 * The length is end - start and excludes the end sample. Under 9 pushes 0 and returns 0
	 * without touching kind; 9 to 17 gives one symbol, 18 to 30 two, 31 to 40 three, and more
	 * pushes 0. For example, start 100 and end 122 give 22, so two symbols and kind 2; a 0 return
	 * sends advanceFrame back to sync search.
	 */
	protected int decodeFrame(Frame toFramer) {
		int sampleLen = toFramer.endIndex - toFramer.startIndex;
		if (sampleLen < 9) {
			pushSymbol(0);
			return 0;
		} else if (sampleLen <= 17) {
			pushSymbol(toFramer.positive ? 1 : -1);
			toFramer.kind = 1;
			return 1;
		} else if (sampleLen < 18) {
			pushSymbol(0);
			toFramer.kind = 0;
			return 0;
		} else if (sampleLen <= 30) {
			pushSymbol(toFramer.positive ? 1 : -1);
			pushSymbol(toFramer.positive ? 1 : -1);
			toFramer.kind = 2;
			return 2;
		} else if (sampleLen <= 40) {
			pushSymbol(toFramer.positive ? 1 : -1);
			pushSymbol(toFramer.positive ? 1 : -1);
			pushSymbol(toFramer.positive ? 1 : -1);
			toFramer.kind = 3;
			return 3;
		} else { // too long, resync
			pushSymbol(0);
			toFramer.kind = 0;
			return 0;
		}
	}
	
	/**
	 * Needs a valid currentFrame. Zeros are ignored: the first nonzero sample whose sign matches
	 * currentFrame.positive starts the run, and the next nonzero sample of the other sign ends it
	 * one sample earlier. A wrong-sign sample before the start is skipped, and -1 means no run
	 * closed inside the window.
	 */
	protected int findNextEdge() { // find effective sample
		short VAL;
		if (currentFrame == null)
			return -1;
		if (currentFrame.valid != true)
		{
			return -1;
		}

		int peakIndex = currentFrame.endIndex;

		// With WINDOW_SIZE 12 and an end of 200, the scan covers 201 up to 244, capped at the
		// array length.
		int windowEnd = currentFrame.endIndex + (WINDOW_SIZE + 3) * 3;

		if (windowEnd > bufferReadable.length) {
			windowEnd = bufferReadable.length;
		}
		int startIndex = peakIndex;
		int endIndex = peakIndex;

		boolean find = true;
		boolean positive = false;

		int i;
		for (i = currentFrame.endIndex + 1; i < windowEnd
				&& i < bufferReadable.length; i++) {
			VAL = bufferReadable[i];
			if (Math.abs(VAL) == 1) {
				if (find && (VAL > 0) == currentFrame.positive) {
					startIndex = i;
					positive = (VAL > 0);
					find = false;
				} else if (find == false && (VAL > 0) != positive) {
					endIndex = i - 1;
					break;
				}
			}
		}
		// Reached only when the loop did not break, so a run that starts but does not end in the
		// window is also rejected.
		if (i >= windowEnd)
			return -1;

		nextFrame.startIndex = startIndex;
		nextFrame.endIndex = endIndex;
		// The peak fields and the returned index come from the previous frame's end sample, not
		// from the new run.
		nextFrame.peakIndex = peakIndex;
		nextFrame.peakValue = bufferReadable[peakIndex];
		// The searched sign alternates, because this flipped flag becomes currentFrame.positive
		// after the swap in advanceFrame.
		nextFrame.positive = !currentFrame.positive;

		return peakIndex;

	}

	/**
	 * Looks for two equal nonzero samples with the opposite sign five samples after the first;
	 * samples i+2 and i+3 are not checked, and i stays 5 short of bufferLength. A match makes
	 * i+3..i+5 the current frame with positive opposite to the pair. It pushes the pair's sign and
	 * then its opposite, and moves bufferStart to i+5. With no match it pushes 0 and skips
	 * WINDOW_SIZE, so start 100 with size 12 scans 100..144 and then resumes at 112.
	 */
	protected boolean detectSync() {
		int start = this.bufferStart;
		int len = WINDOW_SIZE;
		int end = start + 3 * (len + 3);
		short p1;
		short s1;
		short s2;
		short n1;
		short n2;
		int i1;
		int i2;
		int i3;
		int i4;
		int i5;
		boolean flag = false;
		int i;
		for (i = start; i < end && i < bufferLength - 5; i++) { 

			i1 = i;
			i2 = i + 1;
			i3 = i + 3;
			i4 = i + 4;
			i5 = i + 5;

			n1 = bufferReadable[i1]; 
			n2 = bufferReadable[i2]; 
			p1 = bufferReadable[i4]; 
			s1 = bufferReadable[i5]; 

			if (n1 == 1 && n2 == 1 && s1 == -1) {

				currentFrame.peakIndex = i4;
				currentFrame.peakValue = p1;
				currentFrame.startIndex = i3;
				currentFrame.endIndex = i5;
				currentFrame.kind = 1;
				currentFrame.valid = true;
				currentFrame.positive = false;

				pushSymbol(1);
				pushSymbol(-1);
				flag = true;
				this.bufferStart = i5;

				break;
			}
			else if(n1 == -1 && n2 == -1 && s1 == 1)
			{
				currentFrame.peakIndex = i4;
				currentFrame.peakValue = p1;
				currentFrame.startIndex = i3;
				currentFrame.endIndex = i5;
				currentFrame.kind = 1;
				currentFrame.valid = true;
				currentFrame.positive = true;

				pushSymbol(-1);
				pushSymbol(1);

				flag = true;
				this.bufferStart = i5;

				break;
			}

		}
		if (!flag) {
			pushSymbol(0);
			
			this.bufferStart += WINDOW_SIZE;
		}
		return flag;
	}
	
	/**
	 * Pending symbols. The unconsumed tail is moved to the front at the end of each pushSymbol, so
	 * mStartIndex is 0 on entry and mCount is the number pending.
	 */
	private int[] mSymbols = new int[6];
	protected int mCount = 0;
	protected int mStartIndex = 0;
	protected static final int SYNC_SEEK = 0;
	protected static final int SYNC_START = 1;
	protected static final int SYNC_DATA = 2;
	protected int mSyncState = SYNC_SEEK;
	/**
	 * Sign of the previous group's last symbol; 0 means none, which SYNC_START reports as an
	 * error.
	 */
	protected int mLastETUEndWidth = 0;

	/**
	 * Packet bytes from appendBit; mByteCursor counts whole bytes and mBitCursor the bits of the
	 * byte in progress.
	 */
	protected byte[] mpBuff = new byte[4 * 512];
	protected int mByteCursor = 0;
	protected int mBitCursor = 0;

	/**
	 * Works in place. A magnitude above DecodeConfig.minAvailableAmplitude becomes 1 or -1 by sign. Anything
	 * else, including a magnitude equal to it, becomes 0.
	 */
	public static void Quantize(short[] in) { // lower samples async
		for (int i = 0; i < in.length; i++) {
			try {
				if (Math.abs(in[i]) > DecodeConfig.minAvailableAmplitude) {
					in[i] = (short) (in[i] > 0 ? 1 : -1);
				} else {
					in[i] = 0;
				}
			} catch (Exception ex) {
				System.err.println("mCurrentIndex->" + i);
			}

		}
	}

	/**
	 * Appends one symbol and steps the packet parser: SYNC_SEEK finds a start group, SYNC_START
	 * reads data pairs or a stop group, and SYNC_DATA checks the group due after each fourth byte.
	 */
	protected void pushSymbol(int symbol) {
		mSymbols[mCount++] = symbol;
		switch (mSyncState) {
		case SYNC_SEEK:
			if (mCount >= mStartIndex + 4) {
				int i = mStartIndex;

				// The test a a b -b with a and b nonzero and a not equal to b can only match a a
				// -a a on -1/0/1 input, e.g. 1 1 -1 1.
				while (i <= mCount - 4) {

					// TODO: 必须是 --?+?-
					if (mSymbols[i] != 0 && mSymbols[i] == mSymbols[i + 1]
							&& mSymbols[i + 2] != 0
							&& mSymbols[i + 2] + mSymbols[i + 3] == 0
							&& mSymbols[i + 1] != mSymbols[i + 2]) {
						mStartIndex = i + 4;
						mLastETUEndWidth = mSymbols[i + 3];
						mSyncState = SYNC_START;
						Logger.log("tag", "发现同步帧 dm.decodeIndex:"
								+ (source.sequenceCounter + bufferStart) + " current->"
								+ bufferStart);

						break;
					}
					i++;
				}

				// With no match, the last three symbols are kept minus leading zeros, so a group
				// split across calls still matches: [0 1 1 -1] keeps [1 1 -1], and a following 1
				// completes it.
				if (mSyncState == SYNC_SEEK) {
					mStartIndex = i;
					while (mStartIndex < mCount && mSymbols[mStartIndex] == 0) {
						mStartIndex++;
					}
				}
			}
			break;
		case SYNC_START:
			if (mLastETUEndWidth == 0) {
				reportError("lastETUEndWith == NONE");
				break;
			}

			// Opposite pairs x -x are bits relative to mLastETUEndWidth, and each pair sets it to
			// its second symbol. For example, starting at 1, the pairs (1,-1), (-1,1), (-1,1) give
			// bits 1, 1, 0.
			if (mCount - mStartIndex >= 2) {
				// 1位字节
				if (mSymbols[mStartIndex] != 0
						&& mSymbols[mStartIndex + 1] + mSymbols[mStartIndex] == 0) {
					if (mSymbols[mStartIndex] == mLastETUEndWidth) {
						appendBit(1);
					} else {
						appendBit(0);
					}

					mLastETUEndWidth = mSymbols[mStartIndex + 1];
					mStartIndex += 2;
				} else if (mSymbols[mStartIndex] != 0) {
					// A pair that is not opposite must open a stop group x x x -x once four
					// symbols are pending; any other shape goes to reportError.
					if (mCount >= mStartIndex + 4) {

						// '停止帧'
						if (mSymbols[mStartIndex + 2] != 0
								&& mSymbols[mStartIndex + 2]
										+ mSymbols[mStartIndex + 3] == 0) {
							if (mSymbols[mStartIndex + 2] == mSymbols[mStartIndex + 1]) {
								// 停止帧
								finishPacket();
								Logger.log("tag", "发现停止帧 dm.decodeIndex:"
										+ (source.sequenceCounter + bufferStart) + " current->"
										+ bufferStart);
								// finishPacket has already returned the parser to SYNC_SEEK; this
								// only drops the stop group.
								mStartIndex += 4;
								mSyncState = SYNC_SEEK;
							} else {
								reportError("等待停止帧出错 2和3不相等");
							}

						} else {
							reportError("等待停止帧出错 3和4不相反");
						}
					}
				} else {
					reportError("buff none");
				}
			}
			break;
		case SYNC_DATA:
			// The group must start with the opposite of mLastETUEndWidth: a a a -a ends the
			// packet, and a a -a a goes back to data pairs.
			if (mCount - mStartIndex >= 4) {

				// TODO: 继续读同步帧
				if (mSymbols[mStartIndex] != 0
						&& mSymbols[mStartIndex] + mLastETUEndWidth == 0
						&& mSymbols[mStartIndex + 1] == mSymbols[mStartIndex]
						&& mSymbols[mStartIndex + 2] != 0
						&& mSymbols[mStartIndex + 2] + mSymbols[mStartIndex + 3] == 0) {

					if (mSymbols[mStartIndex + 1] == mSymbols[mStartIndex + 2]) {
						Logger.log("tag", "发现停止帧 dm.decodeIndex:"
								+ (source.sequenceCounter + bufferStart) + " current->"
								+ bufferStart);
						finishPacket();
					} else {
						mSyncState = SYNC_START;
						Logger.log("tag", "发现同步帧 dm.decodeIndex:"
								+ (source.sequenceCounter + bufferStart) + " current->"
								+ bufferStart);
					}

					mLastETUEndWidth = mSymbols[mStartIndex + 3];
					mStartIndex += 4;
				} else {
					Logger.log(
							"tag",
							"等待下一个同步帧出错 dm.decodeIndex:"
									+ (source.sequenceCounter + bufferStart));
					reportError("等待同步帧/停止帧 出错 "
							+ "12相等 34相反 不成立 , "
							+ String.valueOf(mLastETUEndWidth) + " "
							+ String.valueOf(mSymbols[mStartIndex]) + " "
							+ String.valueOf(mSymbols[mStartIndex + 1]) + " "
							+ String.valueOf(mSymbols[mStartIndex + 2]) + " "
							+ String.valueOf(mSymbols[mStartIndex + 3]));
				}
			}
			break;
		}

		// Even after an error mStartIndex is not advanced, so the unread symbols stay here for the
		// seek state.
		int k = 0;
		for (int i = mStartIndex; i < mCount; i++) {
			mSymbols[k++] = mSymbols[i];
		}
		mCount -= mStartIndex;
		mStartIndex = 0;
	}

	/**
	 * Logs the error, RecentLog.dump() and the partial packet with its CRC result. It then drops
	 * the partial packet and returns both state machines to sync search.
	 */
	protected void reportError(String error) {
		Logger.error(tag, error);
		Logger.error(tag, RecentLog.dump());
		Logger.log("tag", "onPushDataError->>>>>" + (source.sequenceCounter + bufferStart) + "--------->");

		Logger.log("tag", "has receive " + mByteCursor + " byte, " + mBitCursor
				+ " bit");
		Logger.log("tag", "buff " + ByteUtils.toHexString(mpBuff, mByteCursor));
		Logger.log("tag", "CRC " + ByteUtils.checkCrc(mpBuff, mByteCursor));

		Logger.log("tag", "------------------------------------------------------------->");

		// 下一帧出错 停止播放
		if (mByteCursor > 8)
			status = STATUS_FINISHED;
		setState(STATE_CHECK);
		mByteCursor = 0;
		mBitCursor = 0;
		mLastETUEndWidth = 0;
		mSyncState = SYNC_SEEK;
	}

	private int[] mBits = new int[8];

	/**
	 * With no whole byte nothing is delivered and decoding finishes. Otherwise the bytes go to
	 * source.receiveData, and a positive return gives STATUS_READY. Either way status leaves
	 * STATUS_RUNNING, so call() returns.
	 */
	private void finishPacket() {
		Log.d(tag, "onPushDataFinish");
		if (mByteCursor == 0) {
			if (mBitCursor == 1) {
				if (mBits[0] != 0) {

				}
			}
			setState(STATE_CHECK);
			status = STATUS_FINISHED;
		} else {
			Logger.log("tag", "decodeCallable onPushDataFinish->>>buff:"
					+ ByteUtils.toHexString(mpBuff, mByteCursor));
			setState(STATE_RESET);
			int len = 0;
			if ((len = source.receiveData(mpBuff, mByteCursor)) > 0) {
				status = STATUS_READY;
			} else {
				status = STATUS_FINISHED;
			}
		}

		mByteCursor = 0;
		mBitCursor = 0;
		mLastETUEndWidth = 0;
		mSyncState = SYNC_SEEK;
	}

	/**
	 * Bits go in least significant first, so bits 1,0,0,0,0,0,0,0 make 0x01. After every fourth
	 * whole byte (4, 8, and so on) the parser switches to SYNC_DATA.
	 */
	private void appendBit(int bit) {
		mBits[mBitCursor++] = bit;
		if (mBitCursor >= 8) {
			int t = 0;
			for (int i = 0; i < 8; i++) {
				t = (t << 1) | mBits[7 - i];
			}

			mpBuff[mByteCursor++] = (byte) t;
			mBitCursor = 0;
		}

		if (mByteCursor != 0 && mByteCursor % 4 == 0 && mBitCursor == 0) {
			mSyncState = SYNC_DATA;
		}
	}

	/**
	 * Synchronized like call(), so a new queue cannot replace pendingQueue while call() is
	 * running.
	 */
	@Override
	public synchronized void update(Observable observable, Object data) {
		pendingQueue = (LinkedList<Short[]>) data;
		Logger.log(tag, "update data:" + pendingQueue.size());
	}

}
