package com.cylalix.audio.driver.core.decode4;

import com.cylalix.audio.driver.core.dovila.common.DecodeEntry;

import java.util.LinkedList;

public class Decoder22050 extends DecodeThread {

	@SuppressWarnings("rawtypes")
	public Decoder22050(LinkedList outQueue, DecodeManager decoder) {
		super(outQueue,decoder);
		windowSize = 6;
	}

	@Override
	protected int decodeEntry(DecodeEntry entry) {
		// Unlike the 14700 decoder, length here leaves out the end sample; runs of 4-8 give one
		// bit, 9-15 two and 16-20 three.
		int length = entry.end - entry.start;
		if (length < 4) {
			// Short runs push 0 but leave entry.bits unchanged.
			pushBit(0);
			return 0;
		}else if (length <= 8) {
			pushBit(entry.bitValue ? 1 : -1);
			entry.bits = 1;
			return entry.bits;
		} else if (length <= 15) {
			pushBit(entry.bitValue ? 1 : -1);
			pushBit(entry.bitValue ? 1 : -1);
			entry.bits = 2;
			return entry.bits;
		} else if (length <= 20) {
			pushBit(entry.bitValue ? 1 : -1);
			pushBit(entry.bitValue ? 1 : -1);
			pushBit(entry.bitValue ? 1 : -1);
			entry.bits = 3;
			return entry.bits;
		} else {
			pushBit(0);
			entry.bits = 0;
			return entry.bits;
		}
	}
}
