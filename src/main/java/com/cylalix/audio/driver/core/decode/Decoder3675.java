/*
 * Decodes on the DecodeTask parser with WINDOW_SIZE 12, a 45-sample search span. decodeFrame has
 * no lower bound: any run up to 16 samples (end - start) is one symbol, 17 to 28 two, 29 to 40
 * three, and longer runs push 0 and return 0.
 */
package com.cylalix.audio.driver.core.decode;

import com.cylalix.audio.driver.core.impl.util.Frame;

public class Decoder3675 extends DecodeTask {

	public Decoder3675(DecodeManager dp) {
		super(dp);
		WINDOW_SIZE = 12;
	}

	protected int decodeFrame(Frame toFramer) {
		int sampleLen = toFramer.endIndex - toFramer.startIndex;
		if (sampleLen <= 16) {
			pushSymbol(toFramer.positive ? 1 : -1);
			toFramer.kind = 1;
			return 1;
		} else if (sampleLen < 16) {
			pushSymbol(0);
			toFramer.kind = 0;
			return 0;
		}
		else if (sampleLen <= 28) {
			pushSymbol(toFramer.positive ? 1 : -1);
			pushSymbol(toFramer.positive ? 1 : -1);
			toFramer.kind = 2;
			return 2;
		} else if (sampleLen <= 40) {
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
}
