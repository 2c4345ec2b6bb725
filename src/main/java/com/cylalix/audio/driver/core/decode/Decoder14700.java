/*
 * Classifies run lengths at a small scale on the DecodeThread base, with windowLength set to 3.
 * classifyFrame counts samples inclusively: up to 4 gives one bit, 5 to 7 two and 8 to 11 three,
 * each signed by positive, while longer runs push 0 and return 0. advanceFrame finds and
 * classifies the next run, then swaps the frames and moves bufferStart; either failure sets state
 * 0.
 */
package com.cylalix.audio.driver.core.decode;

import com.cylalix.audio.driver.core.impl.util.Frame;
import com.cylalix.audio.driver.core.impl.util.PerfTimer;
import com.cylalix.audio.driver.core.impl.util.RecentLog;

import java.util.LinkedList;

public class Decoder14700 extends DecodeThread {
	
	public Decoder14700(LinkedList<Short[]> queue, DecodeManager dp) {
		super(queue, dp);
		windowLength = 3;
	}

	protected int classifyFrame(Frame toFramer) {
		// Start 20 and end 26 give 7 samples, so two bits; a one-sample run still counts as one.
		int sampleLen = toFramer.endIndex - toFramer.startIndex + 1;
		RecentLog.add(sampleLen + "/" + bitCount + "/"
				+ bitStart);

		if (sampleLen <= 4) {
			pushBit(toFramer.positive ? 1 : -1);
			toFramer.kind = 1;
			return 1;
		} else if (sampleLen <= 7) {
			pushBit(toFramer.positive ? 1 : -1);
			pushBit(toFramer.positive ? 1 : -1);
			toFramer.kind = 2;
			return 2;
		} else if (sampleLen <= 11) {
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

	protected int advanceFrame() {
		PerfTimer.startAnalyse();
		int index;
		if ((index = findNextPeek()) == -1) {
			setState(0);
			return 0;
		}

		int n;
		if ((n = classifyFrame(nextFrame)) == 0) {
			setState(0);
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

}
