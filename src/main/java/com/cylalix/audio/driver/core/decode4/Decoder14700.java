package com.cylalix.audio.driver.core.decode4;

import com.cylalix.audio.driver.core.dovila.common.DebugLog;
import com.cylalix.audio.driver.core.dovila.common.DecodeEntry;
import com.cylalix.audio.driver.core.dovila.common.PerfTimer;

import java.util.LinkedList;

public class Decoder14700 extends DecodeThread {

	public 	Decoder14700(LinkedList outQueue, DecodeManager decoder) {
		super(outQueue,decoder);
		windowSize = 3;
	}

	//decode Bit at 14700 sampleRate
	@Override
	protected int decodeEntry(DecodeEntry entry) {
		// Length counts both end samples, so start 10 and end 13 is 4 samples and gives one bit;
		// 5-7 samples give two bits and 8-11 give three.
		int length = entry.end - entry.start + 1;
		DebugLog.addLog(String.valueOf(length) + "/" + bitCount + "/" + bitStart);
		if (length <= 4) {
			pushBit(entry.bitValue ? 1 : -1);
			entry.bits = 1;
			return entry.bits;
		} else if (length <= 7) {
			pushBit(entry.bitValue ? 1 : -1);
			pushBit(entry.bitValue ? 1 : -1);
			entry.bits = 2;
			return entry.bits;
		} else if (length <= 11) {
			pushBit(entry.bitValue ? 1 : -1);
			pushBit(entry.bitValue ? 1 : -1);
			pushBit(entry.bitValue ? 1 : -1);
			entry.bits = 3;
			return entry.bits;
		} else {
			// A run over 11 samples pushes a 0 marker and reports no bits, which makes swapEntries
			// reset the stage.
			pushBit(0);
			entry.bits = 0;
			return entry.bits;
		}
	}

	@Override
	protected int swapEntries(){
		PerfTimer.markAnalyseStart();
		int index;
		if ((index = findNextIndex()) == -1) {
			setDecodeStage(0);
			return 0;
		}
		int bits;
		if((bits = decodeEntry(nextEntry)) ==0){
			setDecodeStage(0);
			return 0;
		}
		nextEntry.done=true;
		DecodeEntry tmp = curEntry;
		curEntry=nextEntry;
		nextEntry=tmp;
		// After the swap nextEntry holds the previous current entry, so consumed advances only to
		// that entry's end.
		consumed = nextEntry.end;
		PerfTimer.markAnalyseEnd();
		return 0;
	}
}
