/*
 * Turns run lengths, counted as end minus start, into one to three +1/-1 values per run.
 */
package com.cylalix.audio.driver.core.decode4;

import com.cylalix.audio.driver.core.dovila.common.SyncEntry;

import java.util.LinkedList;

public class Decoder22050 extends DecodeThread {

	@SuppressWarnings("rawtypes")
	public Decoder22050(LinkedList outQueue, DecodeManager decoder) {
		super(outQueue,decoder);
		WINDOW_SIZE = 6;
	}

	@Override
	protected int decodeEntry(SyncEntry entry) {
		// Example: start 100 and end 112 give 12, which is in the 9..15 band, so two values are
		// pushed and 2 is returned. Below 4 or above 20 a single 0 is pushed and 0 is returned.
		int length = entry.endIndex - entry.startIndex;
		if (length < 4) {
			// Short runs push 0 but leave entry.bitSymbol unchanged.
			pushData(0);
			return 0;
		}else if (length <= 8) {
			pushData(entry.mainBit ? 1 : -1);
			entry.bitSymbol = 1;
			return entry.bitSymbol;
		} else if (length <= 15) {
			pushData(entry.mainBit ? 1 : -1);
			pushData(entry.mainBit ? 1 : -1);
			entry.bitSymbol = 2;
			return entry.bitSymbol;
		} else if (length <= 20) {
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
}
