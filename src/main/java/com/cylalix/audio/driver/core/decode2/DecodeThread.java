/*
 * Turns recorded audio blocks into data frames on its own thread. Each block taken from the queue
 * is smoothed, reduced to -1/0/1 values and appended to a sliding sample array, which is compacted
 * when fewer than 100 unread samples remain. After a sync pattern is found, the width of each
 * following pulse becomes one to three polarity values. processBit groups those values into
 * markers and data bits, pushFrameBit packs the bits into bytes, and finishFrame hands a finished
 * frame to the DecodeManager.
 */
package com.cylalix.audio.driver.core.decode2;

import java.util.LinkedList;

import com.cylalix.audio.driver.core.dovila.audio.AudioManager2;
import com.cylalix.audio.driver.core.dovila.util.AudioCodec;
import com.cylalix.audio.driver.core.dovila.util.AudioConfig;
import com.cylalix.audio.driver.core.dovila.util.DecodeFrame;
import com.cylalix.audio.driver.core.dovila.util.LogQueue;
import com.cylalix.audio.driver.core.dovila.util.Log2;
import com.cylalix.audio.driver.core.dovila.util.Profiler;

public class DecodeThread extends Thread{
	/**
	 * Also the monitor that the loop waits on and holds during each decode step, so any thread
	 * that synchronizes on it to add a block waits while a step runs.
	 */
	public LinkedList queue = null;
	/**
	 * A failed sync search skips this many samples, and both searches look at most (12 + 3) * 3 =
	 * 45 samples ahead.
	 */
	protected static int symbolLength = 12;

	/*上一次发送的结果*/
	private int lastResult = DecodeThread.BIT_INVALID;
	/** 表示无效的bit*/
	public static final int BIT_INVALID = -1;
	/** 表示比特1*/
	public static final int BIT_ONE = 1;
	/** 表示比特0*/
	public static final int BIT_ZERO = 0;

	/**
	 * Entries from decodeStart up to sampleCount are unread. A block that would run past the 8192
	 * entries makes the copy throw, and the loop catches that.
	 */
	protected short[] samples = new short[8192];//已经临时摆好的数据(AD值) 1,0,-1
	/**
	 * Samples before this index are dropped at the next compaction and added to
	 * session.unusedCounter.
	 */
	protected int decodeStart = 0; //解碼開始点 // the offset of the current symbol within block
	protected int sampleCount = 0;//samples的数据量

	protected static final int STATE_SEARCH = 0;//寻找同步头或停止帧
	protected static final int STATE_DECODE = 1;//开始解碼 更新解码窗口
	protected static final int STATE_RESET = -1;//重置状态

	protected int state = STATE_SEARCH;

	/**
	 * The window indices point into samples and are shifted on every compaction. findPeekIndex
	 * fills nextWindow and advanceWindow swaps the two objects, so no window is allocated per
	 * pulse.
	 */
	protected DecodeFrame curWindow = new DecodeFrame();
	protected DecodeFrame nextWindow = new DecodeFrame();
	protected DecodeManager session;

	/**
	 * Pending polarity values (+1, -1, or 0 for no pulse). The unconsumed range bitStart..bitCount
	 * is moved to index 0 after each processBit call.
	 */
	private int[] bitBuffer = new int[6];
	protected int bitCount = 0;
	protected int bitStart = 0;

	protected static final int PHASE_WAIT_SYNC = 0;//查找同步头
	protected static final int PHASE_WAIT_STOP = 1;//找到同步头后,查找停止帧
	protected static final int PHASE_DATA = 2; //找到停止帧,开始获取数据

	protected int phase = PHASE_WAIT_SYNC;
	/**
	 * A data pair whose first value equals this is a 1, otherwise a 0. A value of 0 means there is
	 * no reference, and PHASE_WAIT_STOP reports that as an error.
	 */
	protected int lastEdge = 0;
	protected byte[] frameBytes = new byte[2048];
	protected int byteCount = 0;
	protected int bitInByte = 0;
	private int[] byteBits = new int[8];

	private int frameCount = 0;

	/**
	 * 
	 * @param queue 音频缓冲区的数据队列
	 * @param session 解码管理器
	 */
	public DecodeThread(LinkedList queue, DecodeManager session){
		this.queue = queue;
		this.session = session;
		this.session.unusedCounter = 0;
	}

	public int getLastResult(){
		return this.lastResult;
	}

	@Override
	public void run(){
		while(session.ready){
			synchronized (this.queue) {		
				try {
					// Blocks only when there is neither a queued block nor at least 100 unread
					// samples. After a notify or an interrupt the pass goes on either way.
					if(queue.isEmpty() && (sampleCount - decodeStart) < 100){
						queue.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// Moves unread samples to index 0. For example, 60 unread samples at decodeStart
				// 3000 end up at 0..59, and the window indices drop by 3000.
				if((sampleCount - decodeStart) < 100){
					Profiler.markReadStart();

					int i = 0;
					int j = decodeStart;
					// Running total of dropped samples, so session.unusedCounter + decodeStart in
					// the logs is an absolute sample position.
					session.unusedCounter += decodeStart;
					while(j < sampleCount){
						samples[i] = samples[j];
						j++;
						i++;
					}

					// The current window must follow the shift, or findPeekIndex would search from
					// a stale position.
					curWindow.start -= decodeStart;
					curWindow.peakStart -= decodeStart;
					curWindow.peakEnd -= decodeStart;

					sampleCount -= decodeStart;
					decodeStart = 0;

					try {
						if(!queue.isEmpty()){
							short[] buffer = (short[])queue.poll();

							//平滑处理
							AudioCodec.smooth(buffer, 0, buffer.length);

							//一度二值化
							DecodeThread.binarize(buffer);

							// If this copy throws, the catch skips the decode step for this pass.
							System.arraycopy(buffer, 0, samples, sampleCount, buffer.length);
							sampleCount += buffer.length;
						}
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}

					Profiler.markReadEnd();
				}

				//开始执行解码
				switch(state){
				case STATE_RESET://重置状态
					Log2.debug(this.getName(), "解码开始,重置index");
					decodeStart = 0;
					sampleCount = 0;
					session.unusedCounter = 0;
					setState(STATE_SEARCH);
					break;
				case STATE_SEARCH:

					if(searchSyncFrame()){
						setState(STATE_DECODE);
					}
					break;
				case STATE_DECODE:
					advanceWindow();
				default:
					break;	
				}
			}
		}
		Log2.error("findThread", "findThread exit!");
	}

	protected synchronized void setState(int state){
		this.state = state;
	}
	public synchronized int getDecodeState(){
		return this.state;
	}

	/**
	 * Reads the pulse after curWindow and classifies it, and on success makes it the current
	 * window. Every failure returns the thread to STATE_SEARCH, and 0 is returned on all paths.
	 */
	protected int advanceWindow(){
		Profiler.markAnalyseStart();

		int nextPeekIndex = -1;

		// bail early and reset, if the next window is missing somehow
		if( nextWindow == null ){ 
			setState(STATE_SEARCH);
			return 0;
		}

		// find the peek
		if((nextPeekIndex = findPeekIndex()) ==  -1){
			Log2.debug("FindThread", "nextPeekIndex is -1!");
			setState(STATE_SEARCH);
			return 0;
		}


		if(classifyWindow(nextWindow) == 0){
			setState(STATE_SEARCH);
			return 0;
		}

		nextWindow.active = true;

		DecodeFrame tmp = curWindow;
		curWindow = nextWindow;
		nextWindow = tmp;

		// After the swap, nextWindow holds the previous pulse, so samples up to its peak end can
		// be released while the new current pulse stays in the array.
		decodeStart = nextWindow.peakEnd;

		Profiler.markAnalyseEnd();

		return 0;
	}

	/**
	 * 
	 * @param window
	 * @return window的纠正数据
	 */
	protected int classifyWindow(DecodeFrame window){
		int width = 0;
		width = window.peakEnd - window.peakStart;

		int result = 0;

		if(width < 9){
			processBit( BIT_ZERO );
			result = 0;
		}else if(width <= 17){
			processBit( window.positive ? BIT_ONE : BIT_INVALID );
			window.type = 1;
			result = 1;
		} else if(width < 18){
			processBit( BIT_ZERO );
			window.type = 0;
			result = 0;
		} else if(width <= 30){
			processBit( window.positive ? BIT_ONE : BIT_INVALID );
			processBit( window.positive ? BIT_ONE : BIT_INVALID );
			window.type = 2;
			result = 2;
		} else if(width <= 40){
			processBit( window.positive ? BIT_ONE : BIT_INVALID );
			processBit( window.positive ? BIT_ONE : BIT_INVALID );
			processBit( window.positive ? BIT_ONE : BIT_INVALID );
			window.type = 3;
			result = 3;
		} else {
			processBit( BIT_ZERO );
			window.type = 0;
			result = 0;
		}
		return result;
	}

	/**
	 * 
	 * @return 返回新包的起始位置
	 */
	protected int findPeekIndex(){
		int nextPeekStartSign = 0;

		if(curWindow == null){
			return -1;
		}
		if(!curWindow.active){//如果当前没有peek, 返回 -1
			return -1;
		}


		int beginSearch = curWindow.peakEnd;
		int endSearch = curWindow.peakEnd + (symbolLength + 3) * 3;

		int i = curWindow.peakEnd + 1;
		int searching = 1;
		int nextPeekStart = curWindow.peakEnd;
		int nextPeekEnd = curWindow.peakEnd;

		//从波峰结尾的下一个值起始 找到下一个波峰的开始 ； 再找波峰的结束
		for( ; i < endSearch; i++ ){
			short value = samples[i];
			if( Math.abs( value ) == 1 ){
				if( searching != 0 && value > 0 == curWindow.positive ){ // peek start
					searching = 0;
					nextPeekStartSign = value > 0 ? 1 : 0;
					nextPeekStart = i;

				} else if( searching == 0 && ( value > 0 ? 1 : 0 ) != nextPeekStartSign ){
					nextPeekEnd = i - 1;
					break;
				}
			}
		}

		if( i >= endSearch ){ // nope
			return -1;
		} else { // got the next window
			// setup the next window
			nextWindow.peakStart = nextPeekStart;
			nextWindow.peakEnd = nextPeekEnd;
			nextWindow.start = beginSearch;
			nextWindow.startValue = samples[beginSearch];
			nextWindow.positive = !curWindow.positive;

			return beginSearch;
		}
	}

	/**
	 * 寻找同步头
	 * @return 是否找到同步头
	 */
	protected boolean searchSyncFrame(){
		Profiler.markFindStart();
		boolean result = false;
		/*	1	1	x	之后三个值中有 -1
		 * -1	-1	x	之后三个值中有 1
		 * 
		 * 上面两种情况 只要有一个成立  就算找到同步头
		 */

		int i = decodeStart;
		int endSearch = decodeStart + (symbolLength + 3) * 3;

		while(i < endSearch &&  i < sampleCount - 5){

			if( samples[ i ] == 1 && samples[ i + 1 ] == 1 && ( samples[ i + 3 ] == -1 || samples[ i + 4 ] == -1 || samples[ i + 5 ] == -1 ) ){
				// got the syncFrame
				curWindow.start = i + 4;
				curWindow.startValue = samples[i + 4];
				curWindow.peakStart = i + 3;
				curWindow.peakEnd = i + 5;
				curWindow.type = 1;
				curWindow.active = true;
				curWindow.positive = false;
				// process the sync data to the bit stream
				processBit( BIT_ONE ); 
				processBit( BIT_INVALID );
				decodeStart = i + 5;
				result = true;
				break;

			} else if( samples[ i ] == -1 && samples[ i + 1 ] == -1 &&  ( samples[ i + 3 ] == 1 || samples[ i + 4 ] == 1 || samples[ i + 5 ] == 1 ) ){ 
				// got the syncFrame
				curWindow.start = i + 4;
				curWindow.startValue = samples[i + 4];
				curWindow.peakStart = i + 3;
				curWindow.peakEnd = i + 5;
				curWindow.type = 1;
				curWindow.active = true;
				curWindow.positive = true;

				// process the sync data to the bit stream
				processBit( BIT_INVALID ); 
				processBit( BIT_ONE );
				decodeStart = i + 5;
				result = true;
				break;
			}
			i++;
		}

		if( ! result ){
			processBit( BIT_ZERO );
			decodeStart += symbolLength;
		}

		Profiler.markFindEnd();

		return result;
	}

	/**
	 * 将值 二值化 变为 1/0/-1
	 * 绝对值大于阈值 按符号变为1或-1
	 * 否则变为0
	 * @param buffer
	 */
	public static void binarize(short[] buffer){
		int value = 0;
		for(int i = 0; i < buffer.length; i++){
			try{
				value = buffer[i];
				if(Math.abs(value) > AudioConfig.threshold){
					buffer[i] = (short)(buffer[i] > 0 ? 1 : -1);
				} else{
					buffer[i] = 0;
				}

			} catch(Exception e){
				System.err.println("mCurrentIndex->" + i);
			}

		}
		return;
	}

	protected void processBit(int val){

		bitBuffer[bitCount++] = val;
		int i = 0;
		int j = 0;

		switch(phase){
		case PHASE_WAIT_SYNC:
			// The sync marker is a, a, -a, a with a nonzero, for example 1, 1, -1, 1, which leaves
			// lastEdge at 1.
			if(bitCount >= bitStart + 4) { 
				for( i = bitStart; i <= bitCount - 4; i++ ){
					if( bitBuffer[ i ] != 0  && bitBuffer[ i ] == bitBuffer[ i + 1 ] && bitBuffer[ i + 2 ] != 0 && 
							bitBuffer[ i + 2 ] + bitBuffer[ i + 3 ] == 0 && bitBuffer[ i + 1 ] != bitBuffer[ i + 2 ]){
						bitStart = i + 4;
						lastEdge = bitBuffer[i + 3];
						phase = PHASE_WAIT_STOP;
						Log2.debug("tag", "发现同步帧 dm.decodeIndex:" + (session.unusedCounter + decodeStart) + " current->" + decodeStart);
						break;
					}
				}

				// Without a marker, the last three values are kept, minus any leading zeros,
				// because they may start a marker once more values arrive.
				if( phase == PHASE_WAIT_SYNC ){
					// 过滤 0
					bitStart = i;
					while(bitStart < bitCount && bitBuffer[bitStart] == 0){
						bitStart++;
					}
				}
			}
			break;

		case PHASE_WAIT_STOP:

			if(lastEdge == 0){
				// reset error occurred
				onDecodeError("lastETUEndWith == NONE");
				break;
			}
			// A data bit is a pair of opposite values. Example: with lastEdge 1, the pairs (1, -1)
			// and (1, -1) give 1 then 0, because the first pair sets lastEdge to -1.
			if( bitCount - bitStart >= 2 ){
				// 数据位: 两个相反的值
				if( bitBuffer[ bitStart ] != 0 && bitBuffer[ bitStart + 1 ] + bitBuffer[ bitStart ] == 0 ){
					if( bitBuffer[ bitStart ] == lastEdge ) {
						pushFrameBit( 1 );
					} else {
						pushFrameBit( 0 );
					}
					lastEdge = bitBuffer[ bitStart + 1 ];

					bitStart += 2;

				} else if( bitBuffer[ bitStart ] != 0 ){
					if( bitCount >= bitStart + 4 ) {
						if( bitBuffer[ bitStart + 2 ] != 0 && bitBuffer[ bitStart + 2 ] + bitBuffer[ bitStart + 3 ] == 0 ){
							if( bitBuffer[ bitStart + 2 ] == bitBuffer[ bitStart + 1 ] ){

								finishFrame();

								Log2.debug("tag", "发现停止帧 dm.decodeIndex:" + (session.unusedCounter + decodeStart) + " current->" + decodeStart);
								bitStart += 4;
								phase = PHASE_WAIT_SYNC;

							} else{
								onDecodeError("等待停止帧出错 2和3不相等");
							}

						} else{
							onDecodeError("等待停止帧出错 3和4不相反");
						}

					}
				} else{
					onDecodeError("buff none");
				}

			}

			break;

		case PHASE_DATA:
			// A 4-value marker must follow every fourth byte, starting with the opposite of
			// lastEdge. a, a, a, -a ends the frame, while a, a, -a, a resumes data bits.
			if( bitCount - bitStart >= 4 ){
				if( bitBuffer[ bitStart ] != 0 &&  bitBuffer[ bitStart ] + lastEdge == 0 && 
						bitBuffer[ bitStart + 1 ] == bitBuffer[ bitStart ] &&  
						bitBuffer[ bitStart + 2 ] != 0 && bitBuffer[ bitStart + 2 ] + bitBuffer[ bitStart + 3 ] == 0 ){

					if( bitBuffer[ bitStart + 1 ] == bitBuffer[ bitStart + 2 ] ) {
						Log2.debug("tag", "发现停止帧 dm.decodeIndex:" + (session.unusedCounter + decodeStart) + " current->" + decodeStart);
						finishFrame();  

					} else {
						phase = PHASE_WAIT_STOP;
						Log2.debug("tag", "发现同步帧 dm.decodeIndex:" + (session.unusedCounter + decodeStart) + " current->" + decodeStart);
					}

					lastEdge = bitBuffer[ bitStart + 3 ];

					bitStart += 4;

				} else { 
					Log2.debug("tag", "等待下一个同步帧出错 dm.decodeIndex:" + (session.unusedCounter + decodeStart));
					onDecodeError("等待同步帧/停止帧 出错 12相等 34相反 不成立 , "
							+ String.valueOf(lastEdge)+" " 
							+ String.valueOf(bitBuffer[ bitStart ])+" " 
							+ String.valueOf(bitBuffer[ bitStart + 1 ])+" " 
							+ String.valueOf(bitBuffer[ bitStart + 2 ])+" " 
							+ String.valueOf(bitBuffer[ bitStart + 3 ]));


				}

			}



			break;
		}//end switch
		// copy unprocessed bits from buffer start
		i = 0;
		for(j = bitStart; j < bitCount; j++){
			bitBuffer[i] = bitBuffer[j];
			i++;
		}
		
		bitCount -= bitStart;
		bitStart = 0;
	}

	/**
	 * Drops the frame in progress and logs its partial bytes and checksum result. The thread then
	 * returns to sync search with the byte and phase state cleared.
	 */
	protected void onDecodeError(String where){
		Log2.error(this.getName(), where);
		Log2.error(this.getName(), LogQueue.dumpEntries());
		Log2.debug("tag", "onPushDataError->>>>>" + (session.unusedCounter + decodeStart) + "--------->");
		Log2.debug("tag", "has receive " + byteCount + " byte, " + bitInByte + " bit");
		Log2.debug("tag", "buff " + AudioCodec.toHexString(frameBytes, byteCount));
		Log2.debug("tag", "CRC " + AudioCodec.verifyChecksum(frameBytes, byteCount));
		Log2.debug("tag", "------------------------------------------------------------->");

		this.setState(DecodeThread.STATE_SEARCH);
		byteCount = 0;
		bitInByte = 0;
		lastEdge = 0;
		phase = PHASE_WAIT_SYNC;
	}

	/**
	 * With no whole bytes, a lone 0 bit counts as a waiting frame and the search simply continues.
	 * Otherwise the bytes go to session.receiveData, the queue is cleared, and STATE_RESET drops
	 * the sample window so decoding restarts on fresh audio.
	 */
	private void finishFrame(){
		int i = 0; 

		if(byteCount == 0){
			if (bitInByte == 1) {
				 i = byteBits[0];
				 if (i == 0) {
					// 等待帧
					Log2.debug(this.getName(), "等待帧");
					AudioManager2.markStartTime();
				}
			}

			this.setState(STATE_SEARCH);
		} else {
			Log2.debug("tag","onPushDataFinish->>>buff:" + AudioCodec.toHexString(frameBytes,byteCount));
			session.receiveData(frameBytes, byteCount);
			Log2.error(this.getName(), LogQueue.dumpEntries());
			frameCount++;
			queue.clear();

			setState(STATE_RESET);

		}
		byteCount = 0;
		bitInByte = 0;
		lastEdge = 0;
		phase = PHASE_WAIT_SYNC;
	}

	private void pushFrameBit(int digit){
		int i;
		byteBits[bitInByte++] = digit;

		if(bitInByte >= 8){
			int digit1 = 0;
			for(i = 0; i < 8; ++i){
				// Bits arrive least significant first, since byteBits[0] ends as bit 0. The bits
				// 1, 0, 0, 0, 0, 0, 0, 0 give 0x01.
				digit1 = (digit1 << 1) | byteBits[7-i];
			}

			frameBytes[byteCount++] = (byte)digit1;
			bitInByte = 0;
		}

		// 每收满4个字节进入数据阶段
		if((byteCount != 0) && (byteCount % 4 == 0) && (bitInByte == 0)){
			phase = PHASE_DATA;
		}
	}

}
