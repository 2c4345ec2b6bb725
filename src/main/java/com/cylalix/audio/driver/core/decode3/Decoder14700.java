/*
 * Decodes with a search span of 3. Each segment between edges becomes one to three identical
 * symbols, +1 for a high segment and -1 for a low one. advanceSegment classifies the next segment
 * and, if it is accepted, swaps it with the current one.
 */
package com.cylalix.audio.driver.core.decode3;

import com.cylalix.audio.driver.core.util.FrameState;
import com.cylalix.audio.driver.core.util.PerfTimer;
import com.cylalix.audio.driver.core.util.TraceBuffer;

import java.util.LinkedList;

public class Decoder14700 extends DecodeThread {

	public Decoder14700(LinkedList queue, DecodeManager dm) {
		super(queue, dm);
		searchSpan = 3;
	}

	/**
	 * 判断segment的边沿个数，并将结果转换为数字，发送到数据处理模块
	 */
	@Override
	protected int decideSegment(FrameState segment) {
		int count = 0;
		int state = -1;
		int index = 0;

		// The length counts both end positions, so firstEdge 10 and lastEdge 13 gives 4, which is
		// one symbol. Lengths up to 7 give two symbols and up to 11 give three.
		int segmentLength = segment.lastEdge - segment.firstEdge + 1;

		TraceBuffer.add(segmentLength + "/" + symbolCount + "/" + symbolStart);

		if (segmentLength <= 4) {
			count = 1;
			state = 1;
		}
		else if (segmentLength <= 7) {
			count = 2;
			state = 2;
		}
		else if (segmentLength <= 11) {
			count = 3;
			state = 3;
		}

		// Lengths over 11 are rejected: one 0 symbol is reported and the level is reset, after
		// which advanceSegment goes idle.
		if (state == -1) {
			processSymbol(0);
			segment.level = 0;
			return 0;
		}

		else {
			for (index = 0; index < count; ++index) {
				if (segment.high)
					processSymbol(1);
				else
					processSymbol(-1);
			}
			segment.level = count;
		}

		return count;
	}

	@Override
	protected int advanceSegment() {
		PerfTimer.markAnalyseStart();
		int ret = findNextSegment();
		if (ret == -1) {
			setState(0);
			return DecodeManager.STATUS_IDLE;
		}
		int count = decideSegment(nextSegment);
		if (count == 0) {
			setState(0);
			return DecodeManager.STATUS_IDLE;
		}
		else {
			// The two FrameState objects are reused by swapping rather than by allocating new
			// ones. frameStart then takes the last edge of the segment that was current before
			// this one.
			nextSegment.active = true;
			FrameState fs = curSegment;
			curSegment = nextSegment;
			nextSegment = fs;
			frameStart = nextSegment.lastEdge;
		}
		PerfTimer.markAnalyseEnd();
		return 0;
	}
}
