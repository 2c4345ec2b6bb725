/*
 * Turns inclusive run lengths into one to three symbol values per run for the DecodeThread
 * pipeline, and moves the current/next entry pair forward after each decoded run.
 */
package com.cylalix.audio.driver.core.decode4;

import com.cylalix.audio.driver.core.dovila.common.DebugLog;
import com.cylalix.audio.driver.core.dovila.common.SyncEntry;
import com.cylalix.audio.driver.core.dovila.common.PerfTimer;

import java.util.LinkedList;

public class Decoder14700 extends DecodeThread {

	public 	Decoder14700(LinkedList outQueue, DecodeManager decoder) {
		super(outQueue,decoder);
		WINDOW_SIZE = 3;
	}

	//decode Bit at 14700 sampleRate
	@Override
	protected int decodeEntry(SyncEntry entry) {
		// The length is an inclusive count. Start 10 and end 15 give 6, which falls in the 5..7
		// band and pushes two values, +1 or -1 by mainBit. Above 11 a single 0 is pushed and 0 is
		// returned.
		int length = entry.endIndex - entry.startIndex + 1;
		DebugLog.addLog(String.valueOf(length) + "/" + bitCount + "/" + decodeIndex);
		if (length <= 4) {
			pushData(entry.mainBit ? 1 : -1);
			entry.bitSymbol = 1;
			return entry.bitSymbol;
		} else if (length <= 7) {
			pushData(entry.mainBit ? 1 : -1);
			pushData(entry.mainBit ? 1 : -1);
			entry.bitSymbol = 2;
			return entry.bitSymbol;
		} else if (length <= 11) {
			pushData(entry.mainBit ? 1 : -1);
			pushData(entry.mainBit ? 1 : -1);
			pushData(entry.mainBit ? 1 : -1);
			entry.bitSymbol = 3;
			return entry.bitSymbol;
		} else {
			pushData(0);
			entry.bitSymbol = 0;
			return entry.bitSymbol;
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
		nextEntry.valid=true;
		SyncEntry tmp = curEntry;
		curEntry=nextEntry;
		nextEntry=tmp;
		// After the swap nextEntry holds the previous current entry, so dataStart advances only to
		// that entry's end.
		dataStart = nextEntry.endIndex;
		PerfTimer.markAnalyseEnd();
		return 0;
	}
}
