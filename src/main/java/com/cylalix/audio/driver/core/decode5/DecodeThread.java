/*
 * Turns queued audio buffers into decoded data frames on a worker thread. Each loop, under the
 * buffers lock, it appends one smoothed and binarized buffer to the samples window, then either
 * hunts for a sync edge with searchSyncEdge or measures the next edge run with findPeakBlock and
 * decodeBlock. Each run's width becomes one to three polarity tokens fed to pushBit, whose phase
 * machine turns token pairs into bits, packs them into bytes in pushFrameBit, and on a stop marker
 * hands the bytes to decoder.onReceived through finishFrame. The state field (search, synced,
 * reset) and the phase field (idle, sync, data) are separate machines that send each other back to
 * searching on errors and frame ends.
 */
package com.cylalix.audio.driver.core.decode5;

import java.util.LinkedList;

import com.cylalix.audio.driver.core.dovila.audio3.AudioUtils;
import com.cylalix.audio.driver.core.util2.ByteUtils;
import com.cylalix.audio.driver.core.util2.Config;
import com.cylalix.audio.driver.core.util2.Frame;
import com.cylalix.audio.driver.core.util2.LogBuffer;
import com.cylalix.audio.driver.core.util2.Logger;
import com.cylalix.audio.driver.core.util2.PerfTimer;

public class DecodeThread extends Thread{

	public LinkedList buffers = null;
	/**
	 * Search scale in samples: sync and edge searches look at most (12 + 3) * 3 = 45 samples
	 * ahead, and a failed sync search skips 12.
	 */
	protected static int windowSize = 12;
	private int lastIndex = -1;
	public static final int NO_INDEX = -1;
	public static final int BIT_ONE = 1;
	public static final int BIT_ZERO = 0;

	/**
	 * Sliding window of binarized samples (-1, 0, 1) with unread data in [readPos, writePos); the
	 * logs report decoder.resetCount + readPos as the stream position.
	 */
	protected short[] samples = new short[8192];
	
	protected int readPos = 0;
	protected int writePos = 0;

	protected static final int STATE_FIND = 0;
	protected static final int STATE_SYNC= 1;
	protected static final int STATE_ERROR = -1;
	protected int state = STATE_FIND;
	/**
	 * The two Frame objects are swapped after each accepted run so none is allocated per edge;
	 * currentBlock is the last accepted run and nextBlock receives the one found after it.
	 */
	protected Frame currentBlock = new Frame();
	protected Frame nextBlock = new Frame();
	protected DecodeManager decoder;// 解码器
	/**
	 * Tokens not yet consumed by pushBit; consumed ones before bitStart are shifted out at the end
	 * of every pushBit call.
	 */
	private int bitBuffer[] = new int[6];
	protected int bitCount = 0; // bits now in bitBuffer
	protected int bitStart = 0; // start position in bitBuffer

	// 解码状态：等待数据头，接受数据头，接受数据中。
	protected static final int PHASE_IDLE = 0;
	protected static final int PHASE_SYNC = 1;
	protected static final int PHASE_DATA = 2;
	protected int phase = PHASE_IDLE;
	/**
	 * Polarity that ended the previous marker or bit pair; in PHASE_SYNC a pair starting with this
	 * polarity means bit 1, and 0 here is treated as a decode error.
	 */
	protected int lastEdge = 0;
	// 缓存
	protected byte[] frameBuffer = new byte[2048];
	/**
	 * Bytes completed in frameBuffer and bits pending in frameBits; finishFrame and onDecodeError
	 * both reset them to 0.
	 */
	protected int frameByteCount = 0;
	protected int frameBitCount = 0;

	/**
	 * Up to eight received bits, first bit at index 0, packed into one byte by pushFrameBit.
	 */
	private int[] frameBits = new int[8];

	private int frameCount = 0;
	
	/**
	 * Clears decoder.resetCount because the samples window starts empty at stream offset 0.
	 */
	public DecodeThread(LinkedList buffers, DecodeManager worker) {
		this.buffers = buffers;
		decoder = worker;
		decoder.resetCount = 0;
		
	}

	public int getLastIndex() {
		return lastIndex;
	}
	
	@Override
	public void run(){
    	
    	// The whole step runs holding the buffers lock; wait() gives it up so a producer can add
    	// buffers and notify.
    	while(decoder.running){
    		synchronized (buffers) {
				try {
					// Blocks only when nothing is queued and fewer than 100 samples are unread;
					// with 100 or more pending it keeps decoding without new input.
					if(buffers.isEmpty() && writePos - readPos < 100){
						buffers.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// Compacts before appending: unread samples move to index 0, readPos is added to
				// decoder.resetCount, and currentBlock's indices shift by the same amount so they
				// still point at the same samples. Example: readPos 300, writePos 350 moves 50
				// samples to 0..49 and an edgeEnd of 310 becomes 10.
				if(writePos - readPos < 100){
					PerfTimer.startRead();
					int copyIdx = 0;
					decoder.resetCount += readPos;
					for(int i = readPos ; i < writePos; i++,copyIdx++){
						samples[copyIdx] = samples[i];
					}
					currentBlock.peakIndex -= readPos;
					currentBlock.edgeStart -= readPos;
					currentBlock.edgeEnd -= readPos;
					writePos -= readPos; 
					readPos = 0;
					
					
					try {
						if(!buffers.isEmpty()) {
							short[] buffer = (short[]) buffers.poll();
							//降噪
							ByteUtils.smooth(buffer, 0, buffer.length);
							//量化
							binarizeSamples(buffer);
							
							// A buffer longer than the space from writePos to the 8192-slot end
							// throws here; the catch logs it and the loop continues without
							// running the state step.
							System.arraycopy(buffer, 0, samples, writePos, buffer.length);
							writePos += buffer.length;
						}
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
					PerfTimer.endRead();
				}
				
				
				// STATE_ERROR is set after a delivered frame: it drops every buffered sample and
				// restarts the search from index 0.
				switch (state) {
				case STATE_ERROR:
					Logger.debug(getName(), "解码开始,重置index");
					readPos = 0;
					writePos = 0;
					decoder.resetCount = 0;
					setDecodeState(STATE_FIND);
					break;
				case STATE_FIND:
					if(searchSyncEdge()){
						setDecodeState(STATE_SYNC);
					}
					break;
				case STATE_SYNC:
					processNextBlock();
					break;
				default:
					break;
				}
    		}
    		
    	}
    	
    	Logger.error("findThread", "findThread exit!");
    	
    }
	
	protected synchronized void setDecodeState(int state){
		this.state = state;
	}
	public synchronized int getDecodeState() {
		return state;
	}
	
	/**
	 * Returns 0 on every path; the result is the state change and the swap. No run inside the
	 * window, or a run decoded as no bits, drops back to STATE_FIND.
	 */
	protected  int processNextBlock(){

		PerfTimer.startAnalyse();
		if(nextBlock == null) {
			setDecodeState(STATE_FIND);
			return 0;
		}
		//查找下一个边沿
		int nextPeekIndex = findPeakBlock() ;
		//找不到下一个或者找到超过窗口外的，都不处理
		if ( nextPeekIndex== -1){
			Logger.debug("FindThread", "nextPeekIndex is -1!");
			setDecodeState(STATE_FIND);
			return 0;
		}
		//如果不是数据帧，丢弃
		if(decodeBlock(nextBlock) == 0) {
			setDecodeState(STATE_FIND);
			return 0;
		}
		//当前边有效
		nextBlock.valid = true;
		//交换当前与下一个边
		Frame t = currentBlock;
		currentBlock = nextBlock;
		nextBlock = t;
		// After the swap nextBlock is the previous block, so readPos moves only to that block's
		// end; the new currentBlock stays at or after readPos, so compaction keeps its indices
		// nonnegative.
		readPos = nextBlock.edgeEnd;
		
		PerfTimer.endAnalyse();
		return 0;
	}
	
	
	/**
	 * Maps the run width edgeEnd - edgeStart to same-polarity tokens: 9..17 samples give one,
	 * 18..30 give two, 31..40 give three, and under 9 or over 40 push one 0 token and return 0.
	 * Example: edgeStart 100, edgeEnd 124 gives width 24, so two tokens of the block's polarity
	 * are pushed and 2 is returned.
	 */
	protected int decodeBlock(Frame f) {
		int width = f.edgeEnd - f.edgeStart;
		if(width < 9) {
			pushBit(0);
			return 0;
		}else if(width <= 17) {
			pushBit(f.high ? 1 : -1);
			f.bits = 1;
			return 1;
			
		}else if(width < 18){
			pushBit(0);
			f.bits = 0;
			return 0;
		}else if(width <= 30) {
			pushBit(f.high ? 1 : -1);
			pushBit(f.high ? 1 : -1);
			f.bits = 2;
			return 2;
		}else if(width <= 40) {
			pushBit(f.high ? 1 : -1);
			pushBit(f.high ? 1 : -1);
			pushBit(f.high ? 1 : -1);
			f.bits = 3;
			return 3;
		}
		pushBit(0);
		f.bits = 0;
		return 0;
	}

	/**
	 * Scans the 45 samples after currentBlock.edgeEnd and fills nextBlock from the run found,
	 * returning currentBlock.edgeEnd, or NO_INDEX when no run both starts and ends inside the
	 * window. Example: edgeEnd 50 with high false starts at the first -1 after 50, say 55, and a
	 * +1 at 72 makes the run 55..71.
	 */
	protected  int findPeakBlock() {
		int peekIndex = -1;
		
		if(currentBlock == null || !currentBlock.valid){
			return peekIndex;
		}
		int currentIndex = currentBlock.edgeEnd;
		int end = currentBlock.edgeEnd + (windowSize + 3) * 3;// 边沿最大搜索范围
		boolean nextPeakFind = true;// 是否仍在寻找下一个边沿的起点
        int c, sign = 0;
        int validStart = currentBlock.edgeEnd,validEnd = currentBlock.edgeEnd;
        int i;
		for (i = currentBlock.edgeEnd + 1; i < end; i++) {
			// Zero samples never start or end a run. A run starts at the first sample whose sign
			// matches currentBlock.high and ends just before the first sample of the other sign.
			c = samples[i];
			// 跳过0的部分
			if (Math.abs(c) == 1) {
				if(!nextPeakFind && (c > 0 ? 1 : 0) != sign) {
					validEnd = i - 1;
					break;
				}
				if (nextPeakFind && (c > 0) == currentBlock.high) {// 边沿开始
					nextPeakFind = false;// 状态为状态开始
					sign = c > 0 ? 1 : 0;
					validStart = i;
				}
			} 
		}
		
		if (i >= end) {
			return NO_INDEX;
		}
	
		nextBlock.edgeStart = validStart;
		nextBlock.edgeEnd = validEnd;
		nextBlock.peakIndex = currentIndex;
		nextBlock.peakValue = samples[currentIndex];
		// high flips for every accepted block, so decodeBlock pushes tokens of alternating
		// polarity for consecutive runs.
		nextBlock.high = !currentBlock.high;
		peekIndex = currentIndex;
		return peekIndex;
	}
	
	
	/**
	 * Looks from readPos for two equal nonzero samples followed by the opposite sign at offset 3,
	 * 4 or 5, stopping 5 short of writePos so curIdx + 5 stays within written data. A match seeds
	 * currentBlock as a one-bit edge spanning curIdx+3..curIdx+5, pushes the token pair and moves
	 * readPos to curIdx+5. Example: samples 1,1,0,-1 at 200..203 match at 200, giving edgeStart
	 * 203, edgeEnd 205 and tokens 1,-1.
	 */
	protected  boolean searchSyncEdge() {
    	PerfTimer.startFind();
    	boolean bFind = false;
    	int curIdx = readPos;
    	int end = curIdx + (windowSize + 3) * 3;// 边沿最大搜索范围
		while ((curIdx < end) && (curIdx < writePos - 5)) {
			if ((samples[curIdx] == 1) && (samples[curIdx + 1] == 1) && (samples[curIdx + 3] == -1 || samples[curIdx + 4] == -1 || samples[curIdx + 5] == -1)) {
				
				currentBlock.peakIndex = curIdx+4;
				currentBlock.peakValue = samples[curIdx+4];
				currentBlock.edgeStart = curIdx+3;
				currentBlock.edgeEnd = curIdx+5;
				currentBlock.bits = 1;
				currentBlock.valid = true;
				currentBlock.high = false;

				//同步位 ：11 00 一个正向边 ，一个负向边
				pushBit(1);
				pushBit(-1);
				bFind = true;
				readPos = curIdx + 5;
				break;
				
			}else if ((samples[curIdx] == -1) && (samples[curIdx + 1] == -1) && (samples[curIdx + 3] == 1 || samples[curIdx + 4] == 1 || samples[curIdx + 5] == 1) ){
				
				currentBlock.peakIndex = curIdx+4;
				currentBlock.peakValue = samples[curIdx+4];
				currentBlock.edgeStart = curIdx+3;
				currentBlock.edgeEnd = curIdx+5;
				currentBlock.bits = 1;
				currentBlock.valid = true;
				currentBlock.high = true;
				
				//同步位 ：11 00 一个正向边 ，一个负向边
				pushBit(-1);
				pushBit(1);
				bFind = true;
				readPos = curIdx + 5;
				break;
			
			}
			else
				curIdx++;
		}
		
		// With no match a 0 token is pushed and readPos advances by 12 even though up to 45
		// samples were scanned, so later calls rescan the overlap.
		if(!bFind) {
			pushBit(0);
			readPos += windowSize;
		}
		
		PerfTimer.endFind();
		
		return bFind;
	}

	/**
	 * Works in place, so the queued array itself is overwritten before run copies it into samples.
	 */
	public static void binarizeSamples(final short[] samples) {
		for (int i = 0; i < samples.length; i++) {
			try {
				// Only magnitudes strictly above Config.minAvailableAmplitude become ±1. Everything else,
				// including values equal to it, becomes 0.
				if (Math.abs(samples[i]) > Config.minAvailableAmplitude) {
					samples[i] = (short) (samples[i] > 0 ? 1 : -1);
				} else {
					samples[i] = 0;
				}

			} catch (Exception e) {
				System.err.println("mCurrentIndex->" + i);
			}
		}
	}
	
	/**
	  * 
	 * 函数功能说明： 使用状态机模型解码
	 * @param bit 边沿：1 正向，-1 负向，0 无
	 */
	protected void pushBit(final int bit) {
		// Appends a token and advances the phase machine. IDLE waits for the marker x,x,-x,x (for
		// example 1,1,-1,1) and enters PHASE_SYNC with lastEdge = x. In PHASE_SYNC each opposite
		// pair gives one frame bit and x,x,x,-x is the stop marker; PHASE_DATA, entered after
		// every fourth byte, needs four tokens starting with two opposite to lastEdge that form
		// either the stop marker or the sync marker.
		bitBuffer[bitCount++] = bit;
		switch (phase) {
		case PHASE_IDLE: {
			//找到同步标志
			if(bitCount < bitStart + 4) break;
			int i;
			// If no marker is found, i ends at bitCount - 3, so the last three tokens, minus
			// leading zeros, are kept to combine with later ones.
			for (i = bitStart; i <= bitCount - 4; i++) {
				if (bitBuffer[i] != 0 
						&& bitBuffer[i] == bitBuffer[i + 1] 
						&& bitBuffer[i + 2] != 0 
						&& bitBuffer[i + 2] + bitBuffer[i + 3] == 0 
						&& bitBuffer[i + 1] != bitBuffer[i + 2]) 
				{
					bitStart = i + 4;
					lastEdge = bitBuffer[i + 3]; // 前一个边沿
					Logger.debug("tag", "发现同步帧 dm.decodeIndex:"+(decoder.resetCount+readPos)+" current->"+readPos);
					phase = PHASE_SYNC;
					break;
				}
			}
			if(phase == PHASE_IDLE){
				bitStart = i;
				while (bitStart < bitCount && bitBuffer[bitStart] == 0) {
					bitStart++;
				}
			}
			break;
		}
		case PHASE_SYNC: {
			//前一个边沿不能是none
			if(lastEdge == 0){
				onDecodeError("lastETUEndWith == NONE");
				break;
			}
			
			// 等待帧头 1 0 1001 1001
			if (bitCount - bitStart < 2) break;
			// Example: lastEdge -1 with tokens -1,1 gives bit 1 and lastEdge 1; tokens 1,-1 would
			// give bit 0.
			if (bitBuffer[bitStart] != 0 && bitBuffer[bitStart + 1] + bitBuffer[bitStart] == 0) {
				
				if (bitBuffer[bitStart] == lastEdge)// 格式是 1 0
				{
					pushFrameBit(1);
				} else {
					pushFrameBit(0);
				}
				lastEdge = bitBuffer[bitStart + 1];// 后一个格式
				bitStart += 2;

			} else if (bitBuffer[bitStart] != 0) {

				// The first two tokens are not an opposite pair here, so only the four-token stop
				// marker x,x,x,-x is accepted and anything else is an error.
				if (bitCount < bitStart + 4) {// 00的3个边沿和结束符
					break;
				}

				// -1 1 1 -1 1 -1bit值是0边沿是bitBuffer[bitStart]和bitBuffer[bitStart+3])//00
				if (bitBuffer[bitStart + 2] != 0 && bitBuffer[bitStart + 2] + bitBuffer[bitStart + 3] == 0) {

					//判断是否有效 , 是否 2和3相等
					//1 -1 -1 1
					//-1 1 1 -1
					if(bitBuffer[bitStart + 2] == bitBuffer[bitStart + 1]) {
						finishFrame();
						Logger.debug("tag", "发现停止帧 dm.decodeIndex:"+(decoder.resetCount+readPos)+" current->"+readPos);
						bitStart += 4;
						phase = PHASE_IDLE;
					}else {
						onDecodeError("等待停止帧出错 2和3不相等");
					}
				} else {
					onDecodeError("等待停止帧出错 3和4不相反");
				}
			} else {
				onDecodeError("buff none");
			}

			break;
		}
		case PHASE_DATA: {
			// 收取数据
			if (bitCount - bitStart < 4) {
				break;
			}

			// 以终点结束 1 -1 1 -1 可能是0结束 ，也可能是1结束
			if (bitBuffer[bitStart] != 0 && bitBuffer[bitStart] + lastEdge == 0 && bitBuffer[bitStart + 1] == bitBuffer[bitStart]
					&& bitBuffer[bitStart + 2] != 0 && bitBuffer[bitStart + 2] + bitBuffer[bitStart + 3] == 0) {
				// Equal second and third tokens form x,x,x,-x, the stop marker; otherwise the
				// tokens are x,x,-x,x, the sync marker, and bits for the next bytes are read in
				// PHASE_SYNC.
				if (bitBuffer[bitStart + 1] == bitBuffer[bitStart + 2]) {// 终止帧 结束
					Logger.debug("tag", "发现停止帧 dm.decodeIndex:"+(decoder.resetCount+readPos)+" current->"+readPos);
					finishFrame();
				} else {// 重新同步
					phase = PHASE_SYNC;
					Logger.debug("tag", "发现同步帧 dm.decodeIndex:"+(decoder.resetCount+readPos)+" current->"+readPos);
				}
				lastEdge = bitBuffer[bitStart + 3];
				bitStart += 4;

			} else {
				Logger.debug("tag", "等待下一个同步帧出错 dm.decodeIndex:"+(decoder.resetCount+readPos));
				onDecodeError("等待同步帧/停止帧 出错 12相等 34相反 不成立 , " 
				+ String.valueOf(lastEdge) + " " + String.valueOf(bitBuffer[bitStart]) + " "
				+ String.valueOf(bitBuffer[bitStart + 1]) + " " + String.valueOf(bitBuffer[bitStart + 2]) + " "
				+ String.valueOf(bitBuffer[bitStart + 3])
				);
			}

			break;
		}
		}
		
		// Moves unconsumed tokens to index 0 so the six slots are reused; an error leaves bitStart
		// unchanged, so those tokens stay and are rescanned in PHASE_IDLE.
		int pos = 0;
        for(int i = bitStart; i < bitCount; i++)
            bitBuffer[pos++] = bitBuffer[i];

        bitCount -= bitStart;
        bitStart = 0;
	}
	
	/**
	 * 
	 * 函数功能说明： 处理解码错误
	 */
	protected void onDecodeError(String msg) {
		// Discards the partial frame and sends both machines back to searching; readPos and the
		// samples window are left as they are.
		Logger.error(getName(), msg);
		Logger.error(getName(), LogBuffer.dump());
		Logger.debug("tag", "onPushDataError->>>>>"+(decoder.resetCount+readPos)+"--------->");
		Logger.debug("tag", "has receive "+frameByteCount + " byte, "+frameBitCount+" bit");
		Logger.debug("tag", "buff "+ByteUtils.toHex(frameBuffer, frameByteCount));
		Logger.debug("tag", "CRC "+ByteUtils.verifyCrc(frameBuffer, frameByteCount));
		Logger.debug("tag","------------------------------------------------------------->");
		setDecodeState(STATE_FIND);
		frameByteCount = 0;
	    frameBitCount = 0;
	    lastEdge = 0;
	    phase = PHASE_IDLE;
	}
	
	/**
	 * 
	 * 函数功能说明：完成一次回传的数据
	 */
	private void finishFrame(){
		// With no whole byte received, a lone 0 bit between markers refreshes AudioUtils'
		// timestamp and the search restarts. Otherwise the bytes are delivered, queued buffers are
		// cleared, and STATE_ERROR makes the next loop restart from an empty window. Bits short of
		// a full byte are dropped either way.
		if(frameByteCount == 0) {
			if(frameBitCount == 1){
				if(frameBits[0]==BIT_ZERO) {
					Logger.debug(getName(), "等待帧");
					AudioUtils.updateTimestamp();
				}
			}
			setDecodeState(STATE_FIND);
		}else {
			Logger.debug("tag", "onPushDataFinish->>>buff:"+ByteUtils.toHex(frameBuffer, frameByteCount));
			// The array passed is this thread's frameBuffer, which later frames overwrite.
			decoder.onReceived(frameBuffer,frameByteCount);
			
			Logger.error(getName(), LogBuffer.dump());
			
			frameCount++;
			buffers.clear(); 
			
			setDecodeState(STATE_ERROR);
		}

		//重置缓存
		frameByteCount = 0;
		frameBitCount= 0;
		lastEdge = 0;
		phase = PHASE_IDLE;
	
	}
	
	
	/**
	 * 
	 * 函数功能说明：添加一个bit
	 *
	 * @param bit
	 */
	private void pushFrameBit(int bit) {
		// The first bit received becomes the least significant: bits 1,0,0,0,0,0,0,0 pack to 0x01.
		// When a byte completes and the byte count is a multiple of 4, phase switches to
		// PHASE_DATA so a marker is expected before further bits.
		frameBits[frameBitCount++] = bit;

		if (frameBitCount >= 8) {
			int b = 0;
			for (int i = 0; i < 8; i++) {
				b = (b << 1) | frameBits[7 - i];
			}
			frameBuffer[frameByteCount++] = (byte) b;
			frameBitCount = 0;
		}
		// 每收满4个字节进入数据阶段
		if (frameByteCount != 0 && frameByteCount % 4 == 0 && frameBitCount == 0) {
			phase = PHASE_DATA;
		}
	}
}
