/*
 * Turns queued audio chunks into decoded frame bytes on its own thread. run() compacts a sample
 * buffer and appends the next chunk after smoothing it and quantizing it to -1, 0 or 1. It then
 * drives a state machine: searchSync looks for a preamble, advanceWindow steps through successive
 * opposite-sign sample runs, and decodeWindow turns each run's width into one to three symbols.
 * pushSymbol parses those symbols into sync, data-bit and stop groups, pushBit packs the bits into
 * frameBuffer, and onFrameFinished hands completed bytes to the DecodeManager. All of this parsing
 * runs from run while it holds the queue's monitor.
 */
package com.cylalix.audio.driver.core.VI.decode;

import java.util.LinkedList;

import com.cylalix.audio.driver.core.VI.audiodevice.AudioUtils;
import com.cylalix.audio.driver.core.VI.util.Codec;
import com.cylalix.audio.driver.core.VI.util.Config;
import com.cylalix.audio.driver.core.VI.util.FrameInfo;
import com.cylalix.audio.driver.core.VI.util.LogBuffer;
import com.cylalix.audio.driver.core.VI.util.Logger;
import com.cylalix.audio.driver.core.VI.util.Profiler;

public class DecodeThread extends Thread {
	/**
	 * Chunks of raw samples from a producer. run waits on this object's monitor, so a producer has
	 * to add chunks and notify while holding the same lock.
	 */
	public LinkedList sendQueue;
	/**
	 * searchSync and findNextPeek both scan a span of (windowSize + 3) * 3 samples, which is 45 at
	 * 12. When searchSync finds no preamble it also skips ahead by windowSize.
	 */
	protected static int windowSize = 12;

	private int lastState;
	
	public static final int STATE_RESET=-1;
	public static final int STATE_DECODE=1;
	public static final int STATE_SEARCH=0;
	
	/**
	 * Quantized samples. Only the range [readOffset, writeOffset) is unread, and run slides that
	 * range to index 0 before each append, so the indices stored in currentWindow are relative to
	 * the current buffer start.
	 */
	protected short[] samples;
	protected int readOffset;
	protected int writeOffset;
	
	protected static final int ACTION_NONE=0;
	protected static final int ACTION_ACCEPT=1;
	protected static final int ACTION_REJECT=-1;
	
	/**
	 * Holds one of the STATE_ values. It starts as ACTION_NONE, which equals STATE_SEARCH, so
	 * decoding begins by looking for a preamble.
	 */
	protected int state;
	/**
	 * These are the last decoded sample run and a scratch window that findNextPeek fills.
	 * advanceWindow swaps them after each successful decode, so the two objects are reused.
	 */
	protected FrameInfo currentWindow;
	protected FrameInfo nextWindow;
	protected DecodeManager decodeState;
	
	/**
	 * Pending symbols (+1, -1, or 0 for noise) that the parser has not yet consumed. pushSymbol
	 * shifts the unconsumed tail to index 0 after every push, so symbolStart is 0 between calls.
	 */
	private int[] symbols;
	protected int symbolCount;
	protected int symbolStart;
	protected static final int PARSE_SYNC=0x00;
	protected static final int PARSE_DATA=0x01;
	protected static final int PARSE_STOP=0x02;
	
	protected int parseState;
	/**
	 * Sign of the last symbol of the previous group. A data pair whose first symbol repeats it
	 * yields bit 1, otherwise bit 0. A value of 0 means no sync has been seen.
	 */
	protected int lastEdge;
	protected byte[] frameBuffer;
	protected int byteCount;
	protected int bitCount;
	
	/**
	 * Bits of the byte being assembled, with the first received bit at index 0. bitCount counts
	 * these bits and byteCount counts finished bytes in frameBuffer.
	 */
	private int[] bitBuffer;
	private int frameCount;
	
	public DecodeThread(LinkedList q, DecodeManager dm) {
		this.lastState=-1;
		this.sendQueue=null;
		this.samples = new short[8192];
		this.readOffset = 0;
		this.writeOffset = 0;
		this.state = ACTION_NONE;
		this.currentWindow = new FrameInfo();
		this.nextWindow = new FrameInfo();
		this.symbols = new int[6];
		this.symbolCount = 0;
		this.symbolStart = 0;
		this.parseState = PARSE_SYNC;
		this.lastEdge = 0;
		this.frameBuffer = new byte[2048];
		this.byteCount = 0;
		this.bitCount = 0;
		this.bitBuffer = new int[8];
		this.frameCount=0;
		
		sendQueue = q;
		this.decodeState=dm;
		// reserved accumulates every readOffset that compaction discards, so reserved + readOffset
		// is the absolute sample position since the last reset, which the log lines print.
		this.decodeState.reserved=0;
	}
	
	public int getLastState() {
		return this.lastState;
	}

	@Override
	public void run() {
		while(decodeState.rateChanging) {

			short[] data;
			synchronized(sendQueue) {
				try {
					// Sleeps only when nothing is queued and fewer than 100 samples are unread.
					// With 100 or more unread, it keeps decoding buffered data. An interrupt is
					// printed and the loop carries on.
					if(sendQueue.isEmpty() && this.writeOffset - this.readOffset < 100)
						sendQueue.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Compacts and refills only when the unread span is short. Example: readOffset 300
				// and writeOffset 350 move 50 samples to 0..49, add 300 to reserved, and shift the
				// currentWindow indices down by 300.
				if(this.writeOffset - this.readOffset < 100) {
					Profiler.startRead();
					int dst = 0;
					decodeState.reserved+=this.readOffset;
					for(int src = this.readOffset; src < this.writeOffset; src++, dst++){
						this.samples[dst] = this.samples[src];
					}
					// Only currentWindow is rebased, because findNextPeek rewrites every
					// nextWindow index from currentWindow before decodeWindow reads them.
					this.currentWindow.peekIndex -= this.readOffset;
					this.currentWindow.startIndex -= this.readOffset;
					this.currentWindow.endIndex -= this.readOffset;
					this.writeOffset -= this.readOffset;
					this.readOffset = 0;


					try {
						if(!sendQueue.isEmpty()) {
							// At most one chunk is taken per iteration. It is smoothed and then
							// quantized in place before being copied after the unread samples.
							data = (short[])sendQueue.poll();
							Codec.smooth(data, 0, data.length);
							quantize(data);
							System.arraycopy(data, 0, this.samples, this.writeOffset, data.length);
							this.writeOffset += data.length;
						}
					} catch(Exception e) {
						e.printStackTrace();
						continue;
					}
					Profiler.endRead();
				}

				switch(this.state) {
				case STATE_RESET:
					Logger.debug(getName(), "解码开始,重置index");
					// RESET discards all buffered samples and restarts the absolute position at
					// zero. onFrameFinished selects this state after a frame is delivered.
					readOffset = 0;
					writeOffset = 0;
					decodeState.reserved = 0;
					this.setState(STATE_SEARCH);
					break;
				case STATE_SEARCH:
					// On success, searchSync has already seeded currentWindow, so the next
					// iteration can step from that window.
					if(this.searchSync()){
						this.setState(STATE_DECODE);
					}
					break;
				case STATE_DECODE:
					this.advanceWindow();
					break;
				}
			}
		}
		Logger.info("findThread", "findThread exit!");
	}
	
	protected synchronized void setState(int state) {
		this.state = state;
	}
	
	public synchronized int getDecoderState() {
		return this.state;
	}

	/**
	 * Decodes one more sample run. findNextPeek locates the run that follows currentWindow and
	 * decodeWindow turns its width into symbols. A failure from either returns the thread to
	 * STATE_SEARCH. The return value is always ACTION_NONE.
	 */
	protected int advanceWindow() {
		Profiler.startAnalyse();
		if(this.nextWindow == null) {
			this.setState(STATE_SEARCH);
	        return ACTION_NONE;
		}

		int nextPeekIndex = findNextPeek();
		if(nextPeekIndex==-1){
			Logger.debug("FindThread", "nextPeekIndex is -1!");
			this.setState(STATE_SEARCH);
			return ACTION_NONE;
		}

		if(this.decodeWindow(this.nextWindow) == 0) {
			this.setState(STATE_SEARCH);
	        return ACTION_NONE;
		}
		this.nextWindow.ready = true;

		// The swap makes the decoded run the new currentWindow. readOffset then moves only to the
		// end of the previous run, so compaction keeps every sample from the new window's start
		// onward and its indices stay positive.
		FrameInfo t = this.currentWindow;
		this.currentWindow = this.nextWindow;
		this.nextWindow = t;

		this.readOffset = this.nextWindow.endIndex;
		Profiler.endAnalyse();
		
		return ACTION_NONE;
	}
	
	/**
	 * Maps a run's width (endIndex - startIndex) to a slot count and pushes that many copies of
	 * the polarity symbol, which is +1 when polarity is true. Widths under 9 or above 40 are
	 * noise, 9 to 17 give one slot, 18 to 30 give two, and 31 to 40 give three. Noise pushes a
	 * single 0 and returns 0. Example: start 102 and end 126 give width 24, two symbols and a
	 * return of 2.
	 */
	protected int decodeWindow(FrameInfo window) {
		int slots;
		int width = window.endIndex - window.startIndex;
		if(width < 9) {
			//检测到噪音
			pushSymbol(0);
			return 0;
		}
		else if(width <= 17) {
			//检测到一个slot
			slots = 1;
			pushSymbol(window.polarity ? 1 : -1);
			window.slots = 1;
			return slots;
		}
		else if(width < 18) {
			//检测到一个噪音slot 
			slots = 0;
			pushSymbol(0);
			window.slots = 0;
			return slots;
		}
		else if(width <= 30) {
			//检测到两个slot
			slots = 2;
			pushSymbol(window.polarity ? 1 : -1);
			pushSymbol(window.polarity ? 1 : -1);
			window.slots = 2;
			return slots;
		}
		else if(width<=40){
			//检测到三个slot
			slots=3;
			pushSymbol(window.polarity?1:-1);
			pushSymbol(window.polarity?1:-1);
			pushSymbol(window.polarity?1:-1);
			window.slots=3;
			return slots;
		}else {
			//检测到一个噪音slot 
			slots = 0;
			pushSymbol(0);
			window.slots = 0;
			return slots;
		}
	}
	
	/**
	 * Finds the run after currentWindow by scanning at most 44 samples from its endIndex + 1. The
	 * run starts at the first nonzero sample whose sign matches currentWindow.polarity (positive
	 * when true) and ends just before the next nonzero sample of the other sign. Zeros neither
	 * start nor end a run. On success it fills nextWindow with the run bounds and the opposite
	 * polarity, and returns currentWindow.endIndex; otherwise it returns -1.
	 */
	protected int findNextPeek() {
		if(this.currentWindow == null) {
			return -1;
		}
		if(!this.currentWindow.ready) {
			return -1;
		}
		int peekIndex = this.currentWindow.endIndex;
		int endIndex = this.currentWindow.endIndex + (windowSize+3)* 3;
		int i = this.currentWindow.endIndex + 1;
		boolean atStart = true;
		boolean lastPole = false;
		int startIndex = this.currentWindow.endIndex;
		int stopIndex = this.currentWindow.endIndex;
		// Example: endIndex 100 with polarity false, samples of -1 at 102..118 and +1 at 119 give
		// startIndex 102 and endIndex 118.
		for(; i < endIndex; i++) {
			short sample = this.samples[i];
			if(Math.abs(sample) == 1) {
				if(atStart && (sample > 0) == this.currentWindow.polarity) {
					atStart = false;
					lastPole = sample > 0;
					startIndex = i;
				}
				else if(!atStart && (sample > 0) != lastPole) {
					stopIndex = i - 1;
					break;
				}
			}
		}
		// The scan reached its limit without the closing sign change, so the run's length is
		// unknown.
		if(i >= endIndex) {
			return -1;
		}

		this.nextWindow.startIndex = startIndex;
		this.nextWindow.endIndex = stopIndex;
		this.nextWindow.peekIndex = peekIndex;
		this.nextWindow.peekValue = this.samples[peekIndex];
		this.nextWindow.polarity = !this.currentWindow.polarity;
		return peekIndex;
	}
	
	/**
	 * Scans up to 45 samples from readOffset, stopping 5 short of writeOffset so that i + 5 stays
	 * inside the buffer. It looks for two equal nonzero samples followed by the opposite sign at
	 * offset 3, 4 or 5. A hit seeds currentWindow as a one-slot run over i + 3 .. i + 5, with
	 * polarity true only when the pair is negative. It pushes the pair's sign and then its
	 * opposite, and moves readOffset to i + 5.
	 */
	protected boolean searchSync() {
		Profiler.startFind();
		boolean preambleFound=false;
		
		int i=this.readOffset;
		final int searchEnd=this.readOffset+(windowSize+3)* 3;
		
		while(i < searchEnd && i < this.writeOffset - 5) {
			if(this.samples[i] == 1 && this.samples[i + 1] == 1 &&
					(this.samples[i + 3] == -1 || this.samples[i + 4] == -1 || this.samples[i + 5] == -1)) {
				this.currentWindow.peekIndex = i + 4;
				this.currentWindow.peekValue = this.samples[i + 4];
				this.currentWindow.startIndex = i + 3;
				this.currentWindow.endIndex = i + 5;
				this.currentWindow.slots = 1;
				this.currentWindow.ready = true;
				this.currentWindow.polarity = false;
				this.pushSymbol(1);
				this.pushSymbol(-1);
				this.readOffset = i + 5;
				preambleFound = true;
				break;
			} else if(this.samples[i] == -1 && this.samples[i + 1] == -1 &&
					(this.samples[i + 3] == 1 || this.samples[i + 4] == 1 || this.samples[i + 5] == 1)) {
				this.currentWindow.peekIndex = i + 4;
				this.currentWindow.peekValue = this.samples[i + 4];
				this.currentWindow.startIndex = i + 3;
				this.currentWindow.endIndex = i + 5;
				this.currentWindow.slots = 1;
				this.currentWindow.ready = true;
				this.currentWindow.polarity = true;
				this.pushSymbol(-1);
				this.pushSymbol(1);
				this.readOffset = i + 5;
				preambleFound = true;
				break;
			}
			i++;
		}
		// Advancing by windowSize makes the next call scan a later span even when no preamble is
		// present.
		if(!preambleFound) {
			this.pushSymbol(0);
			this.readOffset += windowSize;
		}

		Profiler.endFind();
		return preambleFound;
	}
	
	/**
	 * Reduces each sample in place to +1, -1 or 0 so the decoder sees only signs. Example:
	 * -(minAmplitude + 1) becomes -1.
	 */
	public static void quantize(short[] samples) {
		for(int i=0;i<samples.length;i++) {
			try
			{
			// Only a magnitude strictly above Config.minAmplitude counts; an equal magnitude becomes
			// 0.
			if(Math.abs(samples[i])>Config.minAmplitude){
				samples[i] = (short)(samples[i] > 0 ? 1 : -1);
			}else{
				samples[i] = 0;
			}
			}
			catch(Exception e)
			{
				System.err.println("mCurrentIndex->"+i);
			}
		}
	}
	
	/**
	 * Appends one symbol and advances the frame parser by at most one group. PARSE_SYNC waits for
	 * a,a,-a,a (such as 1,1,-1,1) and takes that group's last symbol as lastEdge. PARSE_DATA reads
	 * each pair s,-s as one bit. PARSE_STOP is entered after every fourth byte and reads four
	 * symbols as either a stop group or a sync group that resumes data.
	 */
	protected void pushSymbol(int symbol) {
		this.symbols[this.symbolCount++] = symbol;

		switch(this.parseState) {
		case PARSE_SYNC: // look for start sequence
			if(this.symbolCount < this.symbolStart + 4) {
				break;
			}
			// Tries every start position that still has four symbols after it. With no match, j is
			// left at the first unchecked start, and leading zeros are dropped because a pattern
			// can't begin with 0.
			int j = this.symbolStart;
			for(; j <= this.symbolCount - 4; j++) {
				// For symbols of ±1, these conditions mean exactly a,a,-a,a: the second pair has
				// opposite signs and differs from the first pair.
				if(this.symbols[j] != 0 && this.symbols[j] == this.symbols[j + 1] &&
						this.symbols[j + 2] != 0 && this.symbols[j + 2] + this.symbols[j + 3] == 0 &&
						this.symbols[j + 1] != this.symbols[j + 2]) {
					this.symbolStart = j + 4;
					this.lastEdge = this.symbols[j + 3];
					Logger.debug("tag", "发现同步帧 dm.decodeIndex:"+(decodeState.reserved+this.readOffset)+" current->"+this.readOffset);
					this.parseState = PARSE_DATA;
					break;
				}
			}
			if(this.parseState == PARSE_SYNC) {
				this.symbolStart = j;
				while((this.symbolStart < this.symbolCount) && this.symbols[this.symbolStart] == 0) {
					this.symbolStart++;
				}
			}
			break;
		case PARSE_DATA: // beginning of ETU
			if(this.lastEdge == 0) {
				this.onDataError("lastETUEndWith == NONE");
				break;
			}
			if(this.symbolCount - this.symbolStart < 2) {
				break;
			}
			// Anything other than a nonzero pair of opposite signs is either an error or a stop
			// group. A stop group has a nonzero first symbol, a second symbol equal to it, and
			// then b,-b with b equal to the second symbol, which gives a,a,a,-a.
			if(this.symbols[this.symbolStart] == 0 || this.symbols[this.symbolStart + 1] + this.symbols[this.symbolStart] != 0) {
				if(this.symbols[this.symbolStart] == 0) {//无效帧
					this.onDataError("buff none");
					break;
				}
				if(this.symbolCount < this.symbolStart + 4) { // not enough symbols to check for stop bit
					break;
				}
				if(this.symbols[this.symbolStart + 2] == 0 || this.symbols[this.symbolStart + 2] + this.symbols[this.symbolStart + 3] != 0) {
					this.onDataError("等待停止帧出错 3和4不相反");
					break;
				}
				if(this.symbols[this.symbolStart + 2] == this.symbols[this.symbolStart + 1]) {
					this.onFrameFinished();
					Logger.debug("tag", "发现停止帧 dm.decodeIndex:"+(decodeState.reserved+this.readOffset)+" current->"+this.readOffset);
					this.symbolStart += 4;
					this.parseState = PARSE_SYNC;
					break;
				}
				this.onDataError("等待停止帧出错 2和3不相等");
				break;
			}
			// Example: with lastEdge 1, the pair 1,-1 gives bit 1 and sets lastEdge to -1. With
			// lastEdge 1, the pair -1,1 gives bit 0 and sets lastEdge to 1.
			if(this.symbols[this.symbolStart] == this.lastEdge) {
				this.pushBit(1);
			}
			else {
				this.pushBit(0);
			}
			this.lastEdge = this.symbols[this.symbolStart + 1];
			this.symbolStart += 2;
			break;
		case PARSE_STOP:
			if(this.symbolCount - this.symbolStart<4) {
				break;
			}
			// A valid group here starts with two copies of -lastEdge and ends with a pair of
			// opposite signs.
			if(this.symbols[this.symbolStart] == 0 || this.symbols[this.symbolStart] + this.lastEdge != 0
					|| this.symbols[this.symbolStart+1] != this.symbols[this.symbolStart]
					|| this.symbols[this.symbolStart+2] == 0 || this.symbols[this.symbolStart+2] + this.symbols[this.symbolStart+3] != 0) {
				Logger.debug("tag","等待下一个同步帧出错 dm.decodeIndex:"+(decodeState.reserved+this.readOffset));
				onDataError("等待同步帧/停止帧 出错 12相等 34相反 不成立 , "+String.valueOf(this.lastEdge)+" "+String.valueOf(this.symbols[this.symbolStart])+" "+
						String.valueOf(this.symbols[this.symbolStart+1])+" "+String.valueOf(this.symbols[this.symbolStart+2])+" "+String.valueOf(this.symbols[this.symbolStart+3]));
				break;
			}
			// With e as lastEdge, the group -e,-e,-e,e ends the frame, and -e,-e,e,-e resumes
			// data.
			if(this.symbols[this.symbolStart+1] == this.symbols[this.symbolStart+2]) {
				Logger.debug("tag", "发现停止帧 dm.decodeIndex:"+(decodeState.reserved+this.readOffset)+" current->"+this.readOffset);
				this.onFrameFinished();
			}
			else {
				this.parseState = PARSE_DATA;
				Logger.debug("tag", "发现同步帧 dm.decodeIndex:"+(decodeState.reserved+this.readOffset)+" current->"+this.readOffset);
			}
			// This line also runs after onFrameFinished, so lastEdge ends up holding the group's
			// last symbol rather than the 0 that method set.
			this.lastEdge = this.symbols[this.symbolStart+3];
			this.symbolStart += 4;
			break;
		default:
			break;
		}
		// drop the consumed symbols and move the rest to the front
		int bufferStart = 0;
		for(int k = this.symbolStart; k < this.symbolCount; bufferStart++, k++) {
			this.symbols[bufferStart] = this.symbols[k];
		}
		this.symbolCount -= this.symbolStart;
		this.symbolStart = 0;
	}
	
	/**
	 * Logs the failure together with the partial frame as hex and its CRC check. It then drops the
	 * partial byte and frame and returns both the parser and the thread to search. Pending symbols
	 * stay in the buffer and are rescanned for sync.
	 */
	protected void onDataError(String msg) {
		Logger.info(getName(), msg);
		Logger.info(getName(), LogBuffer.dump());
		Logger.debug("tag", "onPushDataError->>>>>" + (decodeState.reserved+this.readOffset) + "--------->");
		Logger.debug("tag", "has receive " + this.byteCount + " byte, " + this.bitCount + " bit");

		Logger.debug("tag", "buff " + Codec.toHex(this.frameBuffer, this.byteCount));
		Logger.debug("tag", "CRC " + Codec.verifyCrc(this.frameBuffer, this.byteCount));
		Logger.debug("tag", "------------------------------------------------------------->");
		
		this.setState(STATE_SEARCH);
		this.byteCount = 0;
		this.bitCount = 0;
		this.lastEdge = 0;
		this.parseState = PARSE_SYNC;
	}
	
	/**
	 * A stop that arrives with no complete byte is not delivered. If exactly one 0 bit was seen,
	 * it marks a start time through AudioUtils, and the thread goes back to search. Otherwise the
	 * bytes go to decodeState.receiveData, queued chunks are discarded, and STATE_RESET clears the
	 * sample buffer on the next loop iteration.
	 */
	private void onFrameFinished() {
		if(byteCount==0) {
			if(bitCount==1 && this.bitBuffer[0]==0) {
				Logger.debug(getName(), "等待帧");
				AudioUtils.markStartTime();
			}
			setState(STATE_SEARCH);
		}else {
			Logger.debug("tag", "onPushDataFinish->>>"+"buff:"+Codec.toHex(frameBuffer,byteCount));
			
			decodeState.receiveData(this.frameBuffer, this.byteCount);
			Logger.info(getName(), LogBuffer.dump());
			this.frameCount++;
			this.sendQueue.clear();
			this.setState(STATE_RESET);
		}
		
		byteCount = 0;
		bitCount = 0;
		lastEdge = 0;
		parseState = PARSE_SYNC;
	}

	/**
	 * Collects bits least significant first. After 8 bits, bitBuffer[7] becomes the top bit and
	 * bitBuffer[0] the bottom bit, so the bits 1,0,0,0,0,0,0,0 make 0x01.
	 */
	private void pushBit(int bit) {
		bitBuffer[bitCount++] = bit;
		if(bitCount >= 8) {
			int b = 0;
			for(int i = 0; i < 8; i++) {
				b = (b << 1) | bitBuffer[7 - i];
			}
			this.frameBuffer[this.byteCount++] = (byte)b;
			this.bitCount = 0;
		}
		
		// The bitCount == 0 test limits the switch to the moment a byte completes. Without it,
		// byteCount would remain a multiple of 4 through the next 7 bits.
		if((byteCount!=0)&&(byteCount%4==0)&&bitCount==0)
			this.parseState=PARSE_STOP;
	}
}
