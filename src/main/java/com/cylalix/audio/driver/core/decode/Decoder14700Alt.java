/*
 * Uses the inclusive 4/7/11 run-length thresholds of Decoder14700 on the DecodeTask parser.
 * WINDOW_SIZE 3 makes detectSync and findNextEdge search 3*(3+3) = 18 samples, which holds the
 * longest accepted run of 11. Each run's length, with the parser's pending count and read index,
 * is added to RecentLog.
 */
package com.cylalix.audio.driver.core.decode;

import com.cylalix.audio.driver.core.impl.util.Frame;
import com.cylalix.audio.driver.core.impl.util.PerfTimer;
import com.cylalix.audio.driver.core.impl.util.RecentLog;

public class Decoder14700Alt extends DecodeTask {

	public Decoder14700Alt(DecodeManager dp) {
		super(dp);
		WINDOW_SIZE = 3;
	}

	protected int decodeFrame(Frame toFramer) {
		int sampleLen = toFramer.endIndex - toFramer.startIndex + 1;
		RecentLog.add(sampleLen + "/" + mCount + "/"
				+ mStartIndex);

		if (sampleLen <= 4) {
			pushSymbol(toFramer.positive ? 1 : -1);
			toFramer.kind = 1;
			return 1;
		} else if (sampleLen <= 7) {
			pushSymbol(toFramer.positive ? 1 : -1);
			pushSymbol(toFramer.positive ? 1 : -1);
			toFramer.kind = 2;
			return 2;
		} else if (sampleLen <= 11) {
			pushSymbol(toFramer.positive ? 1 : -1);
			pushSymbol(toFramer.positive ? 1 : -1);
			pushSymbol(toFramer.positive ? 1 : -1);
			toFramer.kind = 3;
			return 3;
		} else { // too long, resync
			pushSymbol(0);
			toFramer.kind = 0;
			return 0;
		}
	}

	/**
	 * Same steps as DecodeTask.advanceFrame, except that nextFrame is not checked for null.
	 */
	protected int advanceFrame() {
		PerfTimer.startAnalyse();
		int index;
		if ((index = findNextEdge()) == -1) {
			setState(STATE_CHECK);
			return 0;
		}

		int n;
		if ((n = decodeFrame(nextFrame)) == 0) {
			setState(STATE_CHECK);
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
