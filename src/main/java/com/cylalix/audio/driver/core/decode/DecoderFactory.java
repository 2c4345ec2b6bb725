/*
 * Picks a decoder from the sample rate divided by a base rate: 3675 when nDiv is 0, 14700 when it
 * is 3, and none otherwise. The integer quotients 6, 12 and 3 each select a decoder, e.g.
 * 44100/3675 = 12; a quotient such as 48000/3675 = 13, or 1, returns null.
 */
package com.cylalix.audio.driver.core.decode;

import com.cylalix.audio.driver.core.impl.util.Logger;

import java.util.LinkedList;

class DecoderFactory {

	public static DecodeThread createDecoder(int nSampleRate, int nDiv,
			LinkedList<Short[]> queue, DecodeManager dp) {
		int VAL = 1;
		switch (nDiv) {
		case 0:

			VAL = nSampleRate / 3675;
			break;

		case 3:
			VAL = nSampleRate / 14700;
			break;

		default:

			return null;
		}

		switch (VAL) {
		case 1:
			break;

		case 6:
			Logger.log("DecodeFactory", "create D22050 thread!");
			return new Decoder22050(queue, dp);

		case 12:
			Logger.log("DecodeFactory", "create D3675 thread!");
			return new Decoder3675Thread(queue, dp);

		case 3:
			Logger.log("DecodeFactory", "create D14700 thread!");
			return new Decoder14700(queue, dp);
		}

		return null;

	}
}
