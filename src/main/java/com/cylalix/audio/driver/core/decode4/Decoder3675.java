package com.cylalix.audio.driver.core.decode4;

import java.util.LinkedList;

/**
 * 3675 at 44100: a half-bit is 12 samples, which the base classifier's run windows (9-17, 18-30,
 * 31-40) already fit.
 */
public class Decoder3675 extends DecodeThread {

	@SuppressWarnings("rawtypes")
	public Decoder3675(LinkedList outQueue, DecodeManager decoder) {
		super(outQueue,decoder);
		// WINDOW_SIZE is static and the other decoders set it to 3 or 6.
		WINDOW_SIZE = 12;
	}
}
