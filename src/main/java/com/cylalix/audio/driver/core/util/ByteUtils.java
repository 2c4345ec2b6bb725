/*
 * Byte helpers for framed messages: hex dumps, a 16-bit checksum that appendCrc writes and
 * checkCrc verifies, a two-byte header that matchHeader recognises, and in-place sample smoothing.
 */
package com.cylalix.audio.driver.core.util;

public class ByteUtils {
	private static boolean filterEnabled = true;
	public static String version = null;
	public static String sdkVersion = "2.0";
	public static String buildVersion = "2.0R1018";

	/**
	 * Renders each byte as two lowercase hex digits, so {0x0A, 0xFF} gives "0aff"; returns null
	 * for a null or empty buffer or a non-positive length.
	 */
	public static String toHexString(byte[] buffer, int length) {
		StringBuilder sb = new StringBuilder("");
		if (buffer == null || buffer.length <= 0 || length <= 0)
			return null;
		for (int i = 0; i < length; i++) {
			int v = buffer[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				sb.append(0);
			}
			sb.append(hv);
		}
		return sb.toString();
	}

	/**
	 * Runs the same checksum as appendCrc over all but the last two bytes and expects its low
	 * byte, then its high byte, there. So the output of appendCrc(b, n) passes checkCrc with
	 * length n + 2.
	 */
	public static boolean checkCrc(byte[] buff, int len) {
		if (buff == null || buff.length < 2 || len < 2 || len > buff.length)
			return false;
		char crc16 = 0xffff;
		for (int i = 0; i < len - 2; i++) {
			byte todo = buff[i];
			byte sum = (byte) (todo ^ (byte) crc16);
			byte op = (byte) (sum ^ (sum << 4));
			crc16 = (char) ((crc16 >> 8) ^ ((char) ((op & 0xff) << 8)) ^ (char) ((op & 0xff) << 3) ^ (char) ((op & 0xff) >> 4));
		}
		if ((byte) crc16 == buff[len - 2]
				&& (byte) (crc16 >> 8) == buff[len - 1]) {
			return true;
		}
		return false;
	}

	public static boolean matchHeader(byte cmd, byte[] buff) {
		if (buff != null && buff.length > 2 && cmd == buff[1]) {
			return true;
		}
		return false;
	}

	/**
	 * The low byte is masked so its sign bit does not spread; low 0x34 and high 0x12 give 0x1234.
	 */
	public static short bytesToShort(byte low, byte high) {
		return (short) ((high << 8) | (0xff & low));
	}

	public static byte[] appendCrc(byte[] buff, int len) {
		if (buff == null || len > buff.length || len <= 0)
			return null;
		char crc16 = 0xffff;
		for (int i = 0; i < len; i++) {
			byte todo = buff[i];
			byte sum = (byte) (todo ^ (byte) crc16);
			byte op = (byte) (sum ^ (sum << 4));
			crc16 = (char) ((crc16 >> 8) ^ ((char) ((op & 0xff) << 8)) ^ (char) ((op & 0xff) << 3) ^ (char) ((op & 0xff) >> 4));
		}
		byte[] result = new byte[len + 2];
		System.arraycopy(buff, 0, result, 0, len);
		result[len] = (byte) crc16;
		result[len + 1] = (byte) (crc16 >> 8);
		return result;
	}

	// averages each sample with its successor
	public static void smooth(short[] data, int start, int end) {
		if (!filterEnabled)
			return;
		// Running forward, each slot is averaged with the still-unchanged next value and the last
		// slot is kept, so [2, 4, 6] becomes [3, 5, 6].
		for (int i = start; i < end - 1; i++) {
			data[i] = (short) ((data[i] + data[i + 1]) >> 1);
		}
	}

	/**
	 * The frame layout is 0xff, headerByte, then len bytes of data, which puts the header at index
	 * 1 where matchHeader looks for it.
	 */
	public static byte[] addHeader(byte[] data, int len, byte headerByte) {
		byte[] result = new byte[len + 2];
		result[0] = (byte) 0xff;
		result[1] = headerByte;
		System.arraycopy(data, 0, result, 2, len);
		return result;
	}
}
