package com.cylalix.audio.driver.core.decode3;

import com.cylalix.audio.driver.core.util.FrameState;

import java.util.LinkedList;

/**
 * 22050 的解码线程
 */
public class Decoder22050 extends DecodeThread {

	public Decoder22050(LinkedList queue, DecodeManager dm) {
		super(queue, dm);
		searchSpan = 6;

	}

	/**
	 * 判断segment的边沿个数，并将结果转换为数字，发送到数据处理模块
	 */
	@Override
	protected int decideSegment(FrameState segment) {
		int state = 0;
		// Unlike Decoder14700, the length leaves out one end, so positions 10 to 14 give 4.
		// Lengths 4–8, 9–15 and 16–20 give one, two or three symbols.
		int segmentLength = segment.lastEdge - segment.firstEdge;

		// A segment under 4 reports a 0 symbol but leaves segment.level as it was.
		if (segmentLength < 4) {
			// 过短的段不记录符号数
			processSymbol(0);
			return 0;
		} else if (segmentLength <= 8) {
			state = 1;
		} else if (segmentLength <= 15) {
			state = 2;
		} else if (segmentLength <= 20) {
			state = 3;
		}

		// Over 20 is rejected too, but here level is reset to 0.
		if (state == 0) {
			processSymbol(0);
			segment.level = 0;
			return 0;
		}
		else {
			for (int index = 0; index < state; ++index) {
				if (segment.high)
					processSymbol(1);
				else
					processSymbol(-1);
			}
			segment.level = state;
		}
		return state;
	}
}
