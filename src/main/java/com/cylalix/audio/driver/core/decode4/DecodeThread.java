/*
 * Turns a stream of sample blocks from the shared queue into packet bytes and hands each finished
 * packet to the controller. On each pass of run(), while holding the queue's lock, it keeps a
 * sliding window in data, compacts it, and appends one block that has been smoothed and binarized
 * to -1, 0 or 1. A stage machine then either searches the window for a sync pattern (scanSyncWord)
 * or measures the next opposite-polarity run (findNextIndex), turning its length into up to three
 * symbols (decodeEntry). Every symbol goes to pushData, a second state machine that finds sync and
 * stop frames, decodes symbol pairs into bits and gathers bits into bytes through addBit. A stop
 * frame ends the packet in finishReceive, and any malformed frame resets both machines through
 * onPushDataError.
 */
package com.cylalix.audio.driver.core.decode4;

import java.util.LinkedList;

import com.cylalix.audio.driver.core.dovila.audio2.AudioUtils;
import com.cylalix.audio.driver.core.dovila.common.CodecUtils;
import com.cylalix.audio.driver.core.dovila.common.Config;
import com.cylalix.audio.driver.core.dovila.common.DebugLog;
import com.cylalix.audio.driver.core.dovila.common.Log2;
import com.cylalix.audio.driver.core.dovila.common.PerfTimer;
import com.cylalix.audio.driver.core.dovila.common.SyncEntry;

public class DecodeThread extends Thread {
   /**
    * scanSyncWord skips this many samples when nothing matches, and both scans look at most (12 +
    * 3) * 3 = 45 samples past their starting point.
    */
   protected static int WINDOW_SIZE = 12;
	/**
	 * Holds short[] blocks and is also the monitor run() waits on; finishReceive clears it once a
	 * packet is delivered.
	 */
	public LinkedList inQueue = null;
    protected static final int STAGE_INIT = -1;
    protected static final int STAGE_SYNC_HEADER = 0;
    protected static final int STAGE_SYNC_STOP = 1;
    /**
     * STAGE_INIT empties the window, STAGE_SYNC_HEADER searches for the sync pattern, and
     * STAGE_SYNC_STOP decodes one run per pass; it is changed through the synchronized setter.
     */
    protected int decodeStage = STAGE_SYNC_HEADER;

	/**
	 * The two entries are swapped after each decoded run, so curEntry describes the last accepted
	 * run and nextEntry is reused as scratch for the next search.
	 */
	protected SyncEntry curEntry = new SyncEntry();
	protected SyncEntry nextEntry = new SyncEntry();
	protected DecodeManager controller;
	private int most_larger = -1;
	public static final int BIT_NEGATIVE = -1;
	public static final int BIT_POSITIVE = 1;
	public static final int BIT_ZERO = 0;

    /**
     * Valid samples lie in [dataStart, dataEnd); run() shifts them to index 0 before each refill
     * so indices stay small.
     */
    protected short[] data = new short[4096*2]; //采样数据

    protected int dataStart = 0; //最后一次扫描时 读取到的位置
    protected int dataEnd = 0;

    /**
     * Pending symbols for pushData; at the end of each call the consumed ones are shifted out, so
     * index 0 is always the oldest unconsumed symbol. With only 6 slots, the stages must consume
     * symbols before more than six are pending.
     */
    private int[] bitBuf = new int[6]; //装过渡码
    protected int bitCount = 0;
    /**
     * Next unconsumed slot in bitBuf, nonzero only during a pushData call; not the same counter as
     * controller.decodeIndex.
     */
    protected int decodeIndex = 0;
    protected static final int START_INIT = 0;
    protected static final int START_STOP = 1;
    protected static final int START_WAIT = 2;
    /**
     * START_INIT looks for a sync frame, START_STOP decodes bit pairs, and START_WAIT expects a
     * sync or stop frame after every 4 bytes.
     */
    protected int startStage = START_INIT;

    /**
     * Last symbol of the previous pair or frame; it is the reference for the next bit, and 0 means
     * there is no reference.
     */
    protected int lastStop = 0;
    protected byte[] buff = new byte[2048];
    protected int mBuffNumber = 0;
    protected int bitNumber = 0; 

    
    private int[] bit8s = new int[8];
	private int packageCounts = 0;

	public DecodeThread(LinkedList q, DecodeManager controller) {
		inQueue = q;
		this.controller = controller;

        // Resets the controller's absolute sample offset, which run() grows each time it drops
        // consumed samples.
        this.controller.decodeIndex = 0;
	}

    public int getMost_larger() {
        return most_larger;
    }

    @Override
    public void run() {		
        // Each pass holds the queue lock through the refill and one decode step, so any other
        // thread locking the queue waits meanwhile.
        while (controller.ready) {
            synchronized (inQueue) {
                try {
                    // Waits only when no block is queued and fewer than 100 samples remain; after
                    // a wake-up or an interrupt the pass goes on.
                    if (inQueue.isEmpty() && dataEnd - dataStart < 100) {
                        inQueue.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                if (dataEnd - dataStart < 100) {
                    PerfTimer.markReadStart();

                    // Keeps controller.decodeIndex + dataStart equal to the absolute sample
                    // position printed in the logs.
                    controller.decodeIndex += dataStart;

                    // Slides the unconsumed samples to the front; for example, dataStart 4000 and
                    // dataEnd 4060 move 60 samples to 0..59, and dataEnd becomes 60.
                    for (int i = dataStart, j = 0; i < dataEnd; i++, j++) {
                        data[j] = data[i];
                    }

                    // The entry indices move by the same amount because findNextIndex resumes from
                    // curEntry.endIndex.
                    curEntry.peakIndex -= dataStart;
                    curEntry.startIndex -= dataStart;
                    curEntry.endIndex -= dataStart;

                    dataEnd -= dataStart;
                    dataStart = 0;

                    try {
                        if (!inQueue.isEmpty()) {
                            short[] temp = null;

                            // At most one block is taken per pass.
                            temp = (short[]) inQueue.poll();

                            //平滑数据
                            CodecUtils.smooth(temp, 0, temp.length);

                            //二值化数据
                            binarize(temp);

                            // If the block does not fit behind dataEnd in the 8192-sample array,
                            // arraycopy throws and the catch below skips the rest of the pass.
                            System.arraycopy(temp, 0, data, dataEnd, temp.length);
                            dataEnd += temp.length;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        continue;
                    }

                    PerfTimer.markReadEnd();
                }

                switch (decodeStage) {
                    // Entered after a packet is delivered; discards the window and the absolute
                    // offset so the next packet is counted from 0.
                    case STAGE_INIT:
                        Log2.debug(getName(), "\u89e3\u7801\u5f00\u59cb,\u91cd\u7f6eindex");
                        dataStart = 0;
                        dataEnd = 0;
                        controller.decodeIndex = 0;
                        setDecodeStage(STAGE_SYNC_HEADER);
                        break;
                    case STAGE_SYNC_HEADER:
                    	// scanSyncWord always moves dataStart, either past the match or by
                    	// WINDOW_SIZE, so repeated passes walk through the window.
                    	if(scanSyncWord())
                    	{
                    		setDecodeStage(STAGE_SYNC_STOP);
                    	}
                        break;
                    case STAGE_SYNC_STOP:
                    	swapEntries();
                        break;
                    default:
                        break;
                }
            }
        }

        Log2.error("findThread", "findThread exit!");
    }

    protected synchronized void setDecodeStage(int stage) {
        this.decodeStage = stage;
    }

    public synchronized int getDecodeStage() {
        return decodeStage;
    }
    
    /**
     * Decodes the run after curEntry. On success it swaps the entries; any failure returns to
     * header search. It returns 0 on every path, so callers learn the outcome from decodeStage.
     */
    protected int swapEntries()
    {
    	PerfTimer.markAnalyseStart();  
        
        if(nextEntry == null)
        {
            setDecodeStage(STAGE_SYNC_HEADER);
        	return 0;
        }
    	
        int nextPeekIndex = findNextIndex();

        if (nextPeekIndex == -1) {
            Log2.debug("FindThread", "nextPeekIndex is -1!");
            setDecodeStage(STAGE_SYNC_HEADER);
            return 0;
        }
        
        //解码当前的
        int bitCount = decodeEntry(nextEntry);        

        if(bitCount != BIT_ZERO)
        {
	        nextEntry.valid = true;
	        // 交换指针
	        SyncEntry temp = curEntry;
	        curEntry = nextEntry;
	        nextEntry = temp;
	         
	        // After the swap, nextEntry holds the previous run, so dataStart moves to that run's
	        // end and the run just decoded, now curEntry, stays in the window.
	        dataStart = nextEntry.endIndex;
        }
        else
        {
        	 setDecodeStage(STAGE_SYNC_HEADER);
        	 return 0;
        }
        
        PerfTimer.markAnalyseEnd();  
         
        return 0;
    }
    

    
	/**
	 * Classifies a run by count = endIndex - startIndex, which is one less than its sample count
	 * because both ends are inclusive. It pushes count/4-based symbols signed +1 when mainBit is
	 * true and -1 otherwise, and returns how many it pushed.
	 */
	protected int decodeEntry(SyncEntry entry)
	{
		int count = entry.endIndex - entry.startIndex;

		// Bands: count below 9 gives 0; 9..17 gives one symbol; 18..30 gives two; 31..40 gives
		// three; above 40 gives 0. For example, startIndex 100 and endIndex 120 give 20, so two
		// symbols.
		if (count < 4 * 2 + 1) {
			pushData(BIT_ZERO);
			return BIT_ZERO;
		} else {
			if (count <= 4 * 4 + 1) {
				pushData(entry.mainBit?1:-1);
				entry.bitSymbol = 1;
				return 1;
			}
			else {
				if (count < 4 * 4 + 2) {
					pushData(BIT_ZERO);
					entry.bitSymbol = 0;
					return 0;
				}
				else {
					if (count <= 4 * 7 + 2) {
						pushData(entry.mainBit?1:-1);
						pushData(entry.mainBit?1:-1);
						entry.bitSymbol = 2;
						return 2;
					}
					else {
						if (count <= 4 * 10) {
							pushData(entry.mainBit?1:-1);
							pushData(entry.mainBit?1:-1);
							pushData(entry.mainBit?1:-1);
							entry.bitSymbol = 3;
							return 3;
						}
						else
						{
							pushData(BIT_ZERO);
							entry.bitSymbol = 0;
							return 0;
						}
					}
				}
			}
		}
	}

	/**
	 * 从当前峰值之后查找下一段极性相反的连续采样
	 */
	protected int findNextIndex()
	{
		// Only a valid current run can be continued.
		if (curEntry == null) {
			return -1;
		}

		if (!curEntry.valid) {
			return -1;
		}

		int peakIndex = curEntry.endIndex;
		// The search is bounded to 45 samples past the current run's end.
		int limit = curEntry.endIndex + (WINDOW_SIZE + 3) * 3;
		int i = curEntry.endIndex + 1;
		boolean startPositive = false;
		boolean searching = true;
		int startIndex = curEntry.endIndex;
		int endIndex = curEntry.endIndex;

		for (; i < limit; i++) {
			short value = data[i];
			// Zero samples are skipped, so a 0 inside a run neither starts nor ends it.
			if (Math.abs(value) == 1) {
				// The run begins at the first nonzero sample whose sign matches curEntry.mainBit
				// and ends before the first nonzero sample of the other sign.
				if (searching && (value > 0) == curEntry.mainBit) {
					searching = false;
					startPositive = value > 0;
					startIndex = i;
				} else if (!searching && (value > 0) != startPositive) {
					// For +1,0,+1,-1 at 50..53, this gives startIndex 50 and endIndex 52.
					endIndex = i - 1;
					break;
				}
			}
		}

		// Reached both when no run start was found and when the run did not end within the bound.
		if (i >= limit) {
			return -1;
		}

		nextEntry.startIndex = startIndex;
		nextEntry.endIndex = endIndex;
		// The peak is the point the search started from; the caller only checks the returned value
		// against -1.
		nextEntry.peakIndex = peakIndex;
		nextEntry.peakValue = data[peakIndex];
		// Polarity alternates from run to run.
		nextEntry.mainBit = !curEntry.mainBit;

		return peakIndex;
	}

	/**
	 * 在扫描窗口内查找同步字
	 */
	protected boolean scanSyncWord()
	{
		PerfTimer.markFindStart();

		boolean found = false;
		int i = dataStart;
		// The loop also stops 5 samples before dataEnd, so the i+5 reads stay inside filled data.
		int limit = dataStart + (WINDOW_SIZE + 3) * 3;

		while (i < limit && i < dataEnd - 5) {
			// Matches two +1 samples followed by -1 at offset 3, 4 or 5 (offset 2 is not checked);
			// for example, 1,1,0,-1 matches. The entry is placed at i+3..i+5 whichever offset
			// matched.
			if (data[i] == 1 && data[i + 1] == 1 && (data[i + 3] == -1 || data[i + 4] == -1 || data[i + 5] == -1)) {
				curEntry.peakIndex = i + 4;
				curEntry.peakValue = data[i + 4];
				curEntry.startIndex = i + 3;
				curEntry.endIndex = i + 5;
				curEntry.bitSymbol = 1;
				curEntry.valid = true;
				curEntry.mainBit = false;

				// The pushed pair is the mirror of the matched polarity and is fed to the symbol
				// decoder.
				pushData(1);
				pushData(-1);

				dataStart = i + 5;
				found = true;
				break;
			}

			if (data[i] == -1 && data[i + 1] == -1 && (data[i + 3] == 1 || data[i + 4] == 1 || data[i + 5] == 1)) {
				curEntry.peakIndex = i + 4;
				curEntry.peakValue = data[i + 4];
				curEntry.startIndex = i + 3;
				curEntry.endIndex = i + 5;
				curEntry.bitSymbol = 1;
				curEntry.valid = true;
				curEntry.mainBit = true;

				pushData(-1);
				pushData(1);

				dataStart = i + 5;
				found = true;
				break;
			}

			i++;
		}

		if (!found) {
			// No match: a 0 symbol is pushed and only 12 samples are skipped, so later passes
			// check the rest of the 45 again.
			pushData(BIT_ZERO);
			dataStart += WINDOW_SIZE;
		}

		PerfTimer.markFindEnd();

		return found;
	}

	/**
	 * In place: magnitudes above Config.threshold become their sign, and all others, including a
	 * value equal to the threshold, become 0.
	 */
	public static void binarize(short[] arr) {
		for (int i = 0; i < arr.length; i++) {
			try {
                if (Math.abs(arr[i]) > Config.threshold) {
                    arr[i] = (short) (arr[i] > 0 ? 1 : -1); //二值化
                } else {
                    arr[i] = 0;
                }
            } catch (Exception ex) {
                System.err.println("mCurrentIndex->" + i);
            }
		}
	}
    
    /**
     * Appends one symbol, lets the current startStage consume what it can, then shifts the
     * remainder to the front of bitBuf.
     */
    protected void pushData(int p)
    {
    	bitBuf[bitCount++] = p;
    	
        int i;
        switch (startStage) {
            case START_INIT:
                if (bitCount >= decodeIndex + 4) {
                    for (i = decodeIndex; i <= bitCount - 4; i++) //获取可以找了
                    {
                        // Since symbols are ±1, these tests accept exactly a,a,-a,a (for example
                        // 1,1,-1,1), and a becomes the reference lastStop.
                        if (bitBuf[i] != 0 && bitBuf[i] == bitBuf[i + 1] && bitBuf[i + 2] != 0 && bitBuf[i + 2] + bitBuf[i + 3] == 0 &&
                                bitBuf[i + 1] != bitBuf[i + 2]) {
                            decodeIndex = i + 4;
                            lastStop = bitBuf[i + 3];

                            Log2.debug("tag", "\u53d1\u73b0\u540c\u6b65\u5e27 dm.decodeIndex:" + (controller.decodeIndex + dataStart) + " current->" + dataStart);
                            startStage = START_STOP;
                            break;
                        }
                    }

                    // No frame found: keeps the last three symbols, which could still start one,
                    // minus leading zeros. For example, with 5 symbols the loop tests 0 and 1 and
                    // stops at 2.
                    if (startStage == START_INIT) {
                        decodeIndex = i;

                        while (decodeIndex < bitCount && bitBuf[decodeIndex] == 0) {
                            decodeIndex++;
                        }
                    }
                }
                break;
            case START_STOP:
                if (lastStop == 0) {
                    onPushDataError("lastETUEndWith == NONE");
                    break;
                }

                if (bitCount - decodeIndex >= 2) {
                    // A data bit is a pair x,-x: bit 1 when x equals lastStop, otherwise 0, and -x
                    // becomes the new reference. For example, with lastStop 1, the pairs 1,-1 and
                    // then 1,-1 give bits 1 and then 0.
                    if (bitBuf[decodeIndex] != 0 && bitBuf[decodeIndex + 1] + bitBuf[decodeIndex] == 0) {
                        if (bitBuf[decodeIndex] == lastStop) {
                            addBit(1);
                        } else {
                            addBit(0);
                        }

                        lastStop = bitBuf[decodeIndex + 1];
                        decodeIndex += 2;
                    } else if (bitBuf[decodeIndex] != 0) {
                        if (bitCount >= decodeIndex + 4) {
                            // These tests accept only a,a,a,-a here, which is the stop frame.
                            if (bitBuf[decodeIndex + 2] != 0 && bitBuf[decodeIndex + 2] + bitBuf[decodeIndex + 3] == 0) {
                                if (bitBuf[decodeIndex + 2] == bitBuf[decodeIndex + 1]) {
                                    finishReceive();

                                    Log2.debug("tag", "\u53d1\u73b0\u505c\u6b62\u5e27 dm.decodeIndex:" + (controller.decodeIndex + dataStart) + " current->" + dataStart);

                                    decodeIndex += 4;
                                    startStage = START_INIT;
                                } else {
                                    onPushDataError("\u7b49\u5f85\u505c\u6b62\u5e27\u51fa\u9519 2\u548c3\u4e0d\u76f8\u7b49");
                                }
                            } else {
                                onPushDataError("\u7b49\u5f85\u505c\u6b62\u5e27\u51fa\u9519 3\u548c4\u4e0d\u76f8\u53cd");
                            }
                        }
                    } else {
                        // A 0 symbol where a pair should start is a framing error.
                        onPushDataError("buff none");
                    }
                }
                break;
            case START_WAIT:
                if (bitCount - decodeIndex >= 4) {
                    // The frame must start with the sign opposite lastStop and have the shape
                    // a,a,b,-b; b equal to a is a stop frame, and b equal to -a is a sync frame
                    // that resumes bit decoding.
                    if (bitBuf[decodeIndex] != 0 && bitBuf[decodeIndex] + lastStop == 0 && bitBuf[decodeIndex + 1] == bitBuf[decodeIndex] &&
                            bitBuf[decodeIndex + 2] != 0 && bitBuf[decodeIndex + 2] + bitBuf[decodeIndex + 3] == 0) {
                        if (bitBuf[decodeIndex + 1] == bitBuf[decodeIndex + 2]) {
                            Log2.debug("tag", "\u53d1\u73b0\u505c\u6b62\u5e27 dm.decodeIndex:" + (controller.decodeIndex + dataStart) + " current->" + dataStart);

                            finishReceive();
                        } else {
                            startStage = START_STOP;

                            Log2.debug("tag", "\u53d1\u73b0\u540c\u6b65\u5e27 dm.decodeIndex:" + (controller.decodeIndex + dataStart) + " current->" + dataStart);
                        }
                        // Runs in both branches, so after a stop frame lastStop again holds that
                        // frame's last symbol.
                        lastStop = bitBuf[decodeIndex + 3];
                        decodeIndex += 4;
                    } else {
                        Log2.debug("tag", "\u7b49\u5f85\u4e0b\u4e00\u4e2a\u540c\u6b65\u5e27\u51fa\u9519 dm.decodeIndex:" + (controller.decodeIndex + dataStart));
                        onPushDataError("\u7b49\u5f85\u540c\u6b65\u5e27/\u505c\u6b62\u5e27 \u51fa\u9519 12\u76f8\u7b49 34\u76f8\u53cd \u4e0d\u6210\u7acb , " + lastStop + " " + bitBuf[decodeIndex] + " "
                                + bitBuf[decodeIndex + 1] + " " + bitBuf[decodeIndex + 2] + " " + bitBuf[decodeIndex + 3]);
                    }
                }
                break;
            default:
                break;
        }

        // Drops consumed symbols.
        int totalLen = 0;
        for (i = decodeIndex; i < bitCount; i++, totalLen++) {
            bitBuf[totalLen] = bitBuf[i];
        }

        bitCount -= decodeIndex;
        decodeIndex = 0;
    }
    
    /**
     * Logs the partial packet, then clears the byte and bit counters and returns both machines to
     * searching. Pending symbols in bitBuf are kept.
     */
    protected void onPushDataError(String msg)
    {
        Log2.error(getName(), msg);
        Log2.error(getName(), DebugLog.dumpLog());

        Log2.debug("tag", "onPushDataError->>>>>" + (controller.decodeIndex + dataStart) + "--------->");
        Log2.debug("tag", "has receive " + mBuffNumber + " byte, " + bitNumber + " bit");
        Log2.debug("tag", "buff " + CodecUtils.toHexString(buff, mBuffNumber));
        Log2.debug("tag", "CRC " + CodecUtils.verifyCrc(buff, mBuffNumber));
        Log2.debug("tag", "------------------------------------------------------------->");

        setDecodeStage(STAGE_SYNC_HEADER);
        mBuffNumber = 0;
        bitNumber = 0;

        lastStop = 0;
        startStage = START_INIT;
    }
    

    /**
     * 完成收包
     */
    private void finishReceive() {
        // No complete byte arrived: the packet is treated as empty and only header search resumes;
        // a lone 0 bit additionally marks time.
        if (mBuffNumber == 0) {
            if (bitNumber == 1) {
                if (bit8s[0] == 0) {
                	
                    Log2.debug(getName(), "\u7b49\u5f85\u5e27");

                    AudioUtils.markTime();
                }
            }

            setDecodeStage(STAGE_SYNC_HEADER);
        } else {
            Log2.debug("tag", "onPushDataFinish->>>buff:" + CodecUtils.toHexString(buff, mBuffNumber));

            controller.receiveData(buff, mBuffNumber); //数据就绪处理指令

            Log2.error(getName(), DebugLog.dumpLog());
            packageCounts++;

            // Drops queued blocks and, through STAGE_INIT, the whole sample window, so the next
            // packet starts fresh.
            inQueue.clear();
            setDecodeStage(STAGE_INIT);
        }

        mBuffNumber = 0;
        bitNumber = 0;

        lastStop = 0;
        startStage = START_INIT;
    }

    /**
     * Bits arrive least significant first: the loop shifts in bit8s[7] first, so bit8s[0] ends as
     * bit 0. For example, arrival order 1,0,0,0,0,0,0,0 gives 0x01.
     */
    private void addBit(int p) {
        bit8s[bitNumber++] = p;

        if (bitNumber >= 8) {
            int tmpBuff = 0;

            int i;

            for (i = 0; i < 8; i++) {
                tmpBuff <<= 1;
                tmpBuff |= bit8s[7 - i];
            }

            buff[mBuffNumber++] = (byte) tmpBuff;

            bitNumber = 0;
        }

        // After every complete 4th byte (4, 8, 12, …), pushData expects a sync or stop frame
        // before more bits.
        if  (mBuffNumber != 0  && mBuffNumber % 4 == 0 && bitNumber == 0)//每收满4字节后等待同步帧/停止帧
        {
            startStage = START_WAIT;
        }
    }

}
