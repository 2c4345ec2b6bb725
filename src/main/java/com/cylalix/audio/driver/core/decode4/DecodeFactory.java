/*
 * Maps a baud mode and a sample rate to a decoder thread that reads the shared sample queue, and
 * returns null for any pair it does not cover.
 */
package com.cylalix.audio.driver.core.decode4;

import com.cylalix.audio.driver.core.dovila.common.Log2;

import java.util.LinkedList;

class DecodeFactory {
	@SuppressWarnings("rawtypes")
	public static DecodeThread create(int sampleRate, int baudRate,
			LinkedList samples, DecodeManager decoderManager) {
		// Integer division picks the decoder. Mode 3 at 44100 gives 44100/14700 = 3, so a
		// Decoder14700 is built. Mode 0 at 22050 gives 22050/3675 = 6, so a Decoder22050 is built.
		// Any other mode, or a quotient other than 3, 6 or 12, leaves decoder null.
		int rate = 0;
		DecodeThread decoder = null;
		switch (baudRate) {
		case 3:
			rate = sampleRate / 14700;
			break;
		case 0:
			rate = sampleRate / 3675;
			break;
		default:
			return decoder;
		}
		switch (rate) {
		case 6:
			Log2.info("DecodeFactory", "create D22050 thread!");
			decoder = new Decoder22050(samples, decoderManager);
			break;
		case 12:
			Log2.info("DecodeFactory", "create D3675 thread!");
			decoder = new Decoder3675(samples, decoderManager);
			break;
		case 3:
			Log2.info("DecodeFactory", "create D14700 thread!");
			decoder = new Decoder14700(samples, decoderManager);
			break;
		}

		return decoder;
	}
}
