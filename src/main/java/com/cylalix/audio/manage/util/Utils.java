/*
 * Builds small byte commands that share a fixed five-byte header ending in a length byte, renders
 * bytes as hex text, and raises the music volume. getByteCmd feeds a random payload into
 * buildErrorRateTestCommand, while the other two builders encode an int into two trailing bytes.
 */
package com.cylalix.audio.manage.util;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.util.Random;

public class Utils {
	private static Random random = new Random();

	public static byte[] getByteCmd(int length) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			// nextInt(128) keeps every payload byte in 0..127, so none turns negative when cast.
			b[i] = (byte) random.nextInt(128);
		}
		return buildErrorRateTestCommand(b);
	}

	public static byte[] buildErrorRateTestCommand(byte[] data) {
		byte[] buffer = new byte[5 + data.length];
		buffer[0] = (byte) 0xF0;
		buffer[1] = (byte) 0xC3;
		buffer[2] = 0x00;
		buffer[3] = 0x00;
		// Only the low 8 bits of the payload length fit here; a 200-byte payload stores 0xC8.
		buffer[4] = (byte) data.length;
		for (int i = 0; i < data.length; i++) {
			buffer[5 + i] = data[i];
		}
		return buffer;

	}

	public static String bytesToHexString(byte[] bytes, int length) {
		// Bad input logs and returns null instead of throwing; a length below bytes.length renders
		// only that prefix.
		if (bytes == null || bytes.length <= 0 || length <= 0 || length > bytes.length) {
			Log.e("bytesToHexString(byte[], int", "Illegal arguments!");
			return null;
		}
		String stmp = "";
		StringBuilder sb = new StringBuilder("");
		for (int i = 0; i < length; i++) {
			stmp = Integer.toHexString(bytes[i] & 0xFF);
			// Pads one-digit values, so 0x0A becomes "0a" and -1 (masked to 255) becomes "ff".
			if (stmp.length() < 2) {
				sb.append(0);
			}
			sb.append(stmp);
		}
		return sb.toString();
	}

	public static byte[] buildResponsePreLengthCommand(int length) {
		byte[] buffer = new byte[7];
		buffer[0] = (byte) 0xF0;
		buffer[1] = (byte) 0xC7;
		buffer[2] = 0x00;
		buffer[3] = 0x00;
		buffer[4] = 0x02;
		// Both branches give the same big-endian result in bytes 5 and 6, e.g. 300 gives 0x01,
		// 0x2C and 100 gives 0x00, 0x64; bits above 16 are dropped.
		if (length < 255) {
			buffer[5] = 0x00;
			buffer[6] = (byte) length;
		} else {
			int low = length & 0xFF;
			buffer[5] = (byte) ((length >> 8) & 0xFF);
			buffer[6] = (byte) low;
		}

		return buffer;
	}

	public static byte[] buildResponseDelayCommand(int length) {
		byte[] buffer = new byte[7];
		buffer[0] = (byte) 0xF0;
		buffer[1] = (byte) 0xC6;
		buffer[2] = 0x00;
		buffer[3] = 0x00;
		buffer[4] = 0x02;
		if (length < 255) {
			buffer[5] = 0x00;
			buffer[6] = (byte) length;
		} else {
			int low = length & 0xFF;
			buffer[5] = (byte) ((length >> 8) & 0xFF);
			buffer[6] = (byte) low;
		}

		return buffer;
	}

	public static void setStreamMusicToMax(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Flag 0 sets the volume without showing UI or playing a sound.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
	}
}
