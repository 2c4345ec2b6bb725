/*
 * Sets windowLength to 6 and classifies runs by end - start. Under 4 pushes 0 and returns 0
 * without setting kind; 4 to 8 gives one bit, 9 to 15 two, 16 to 20 three, and longer runs push 0
 * with kind 0.
 */
package com.cylalix.audio.driver.core.decode;

import com.cylalix.audio.driver.core.impl.util.Frame;

import java.util.LinkedList;

public class Decoder22050 extends DecodeThread {

	public Decoder22050(LinkedList<Short[]> queue, DecodeManager dp) {
		super(queue, dp);
		windowLength = 6;
	}

	protected int classifyFrame(Frame toFramer) {
		// Start 50 and end 62 give 12, so two bits.
		int sampleLen = toFramer.endIndex - toFramer.startIndex;
		if (sampleLen < 4) {
			pushBit(0);
			return 0;
		} else if (sampleLen <= 8) {
			pushBit(toFramer.positive ? 1 : -1);
			toFramer.kind = 1;
			return 1;
		} else if (sampleLen <= 15) {
			pushBit(toFramer.positive ? 1 : -1);
			pushBit(toFramer.positive ? 1 : -1);
			toFramer.kind = 2;
			return 2;
		} else if (sampleLen <= 20) {
			pushBit(toFramer.positive ? 1 : -1);
			pushBit(toFramer.positive ? 1 : -1);
			pushBit(toFramer.positive ? 1 : -1);
			toFramer.kind = 3;
			return 3;
		} else { // too long, resync
			pushBit(0);
			toFramer.kind = 0;
			return 0;
		}
	}

}
