/*
 * Picks a decode thread for a wave base and sample rate. It reduces the pair to a samples-per-bit
 * ratio and maps that ratio to a decoder class, and any unmatched pair gives null.
 */
package com.cylalix.audio.driver.core.decode2;

import com.cylalix.audio.driver.core.dovila.util.Log2;

import java.util.LinkedList;

class DecodeFactory {
	public static DecodeThread create(int sampleRate, int waveBase, LinkedList queue, DecodeManager mgr) {
		int r = 0;
		int rate = -1;
		switch (waveBase) {
		case SignalEncoder.SYMBOL_0:
			rate = sampleRate / 3675;
			break;
		case SignalEncoder.SYMBOL_3:
			rate = sampleRate / 14700;
			break;
		default:
			break;
		}

		// Integer division picks the case. SYMBOL_0 gives 12 at 44100, 6 at 22050 and 3 at 11025,
		// and SYMBOL_3 at 44100 gives 3. Any other ratio, such as 48000/3675 = 13, returns null.
		switch (rate) {
		case 3:
			Log2.debug("DecodeFactory", "create D14700 thread!");
			r = SignalEncoder.SYMBOL_3;
			break;
		case 6:
			Log2.debug("DecodeFactory", "create D22050 thread!");
			r = SignalEncoder.SYMBOL_2;
			break;
		case 12:
			Log2.debug("DecodeFactory", "create D3675 thread!");
			r = SignalEncoder.SYMBOL_1;
			break;
		default:
			break;
		}

		DecodeThread t = null;
		switch (r) {
		case SignalEncoder.SYMBOL_1:
			t = new Decoder3675(queue, mgr);
			break;
		case SignalEncoder.SYMBOL_2:
			t = new Decoder22050(queue, mgr);
			break;
		case SignalEncoder.SYMBOL_3:
			t = new Decoder14700(queue, mgr);
			break;
		default:
			break;
		}
		return t;
	}
}
