/*
 * Byte and sample helpers for framing data: hex dumps, a 16-bit checksum appended after the
 * payload low byte first and checked the same way, little-endian sample assembly, in-place
 * two-point smoothing and a two-byte header. appendCrc and verifyCrc run the same update loop from
 * 0xFFFF, so appendCrc(data, n) yields an array that verifyCrc accepts with length n + 2.
 */
package com.cylalix.audio.driver.core.dovila.common;

public class CodecUtils {
	public static String version = "2.0";
	public static String releaseVersion = "2.0R1018";
	public static String label = null;

	private static boolean smoothingEnabled = true;

	/**
	 * Returns null for a null or empty buffer or a len of 0 or less; otherwise len must not exceed
	 * buffer.length. Each byte becomes two lowercase digits, e.g. {0x0A, 0xFF} gives "0aff".
	 */
	public static String toHexString(byte[] buffer, int len) {
		StringBuilder sBuilder = new StringBuilder("");

		if (buffer != null && buffer.length > 0 && len > 0) {
			for (int i = 0; i < len; i++) {
				int data = buffer[i] & 0xFF;
				String hex = Integer.toHexString(data);

				if (hex.length() < 2)
					sBuilder.append(0);
				sBuilder.append(hex);
			}

			return sBuilder.toString();
		}

		return null;
	}

	public static boolean verifyCrc(byte[] data, int len) {
		if ((data == null) || (data.length < 2
				|| len < 2 || len > data.length)) {
			return false;
		}

		// 最后两个字节为CRC，低字节在前
		char crc = 0xFFFF;
		byte temp1;
		byte temp2;

		for (int i = 0; i < len - 2; i++) {
			temp1 = (byte) (data[i] ^ crc);
			temp2 = (byte) (temp1 ^ (temp1 << 4));
			crc = (char) ((crc >> 8) ^ ((temp2 & 0xFF) << 8) ^ ((temp2 & 0xFF) << 3) ^ ((temp2 & 0xFF) >> 4));
		}

		if ((byte) crc == data[len - 2] && (byte) (crc >> 8) == data[len - 1])
			return true;

		return false;
	}

	/**
	 * Needs at least three bytes, then compares the type with data[1], the slot that
	 * packWithHeader fills.
	 */
	public static boolean matchesSecondByte(byte type, byte[] data) {
		if ((data != null) && (data.length > 2) && (type == data[1])) {
			return true;
		}

		return false;
	}

	public static short toShort(byte b1, byte b2) {
		int s1 = b1 & 0xFF;
		// The shift keeps b2's sign, so the result is little-endian: (0x34, 0x12) gives 0x1234 and
		// (0x34, 0xFF) gives -204.
		int s2 = b2 << 8;

		return (short) (s1 | s2);
	}

	/**
	 * 计算crc并追加到数据后面。
	 * @param data 被crc的数据
	 * @param len 数据长度
	 * @return 会返回指定的数据，但是后面追加了两个字节的内容
	 */
	public static byte[] appendCrc(final byte[] data, final int len) {
		if (data == null || len > data.length || len <=0)
			return null;
		
		char crc = 0xFFFF;
		byte temp1;
		byte temp2;

		for (int i = 0; i < len; i++) {
			temp1 = (byte) (data[i] ^ crc);
			temp2 = (byte) (temp1 ^ (temp1 << 4));
			crc = (char) ((crc >> 8) ^ ((temp2 & 0xFF) << 8) ^ ((temp2 & 0xFF) << 3) ^ ((temp2 & 0xFF) >> 4));
		}

		byte[] mybytes = new byte[len + 2];
		System.arraycopy(data, 0, mybytes, 0, len);

		mybytes[len] = (byte) crc;
		mybytes[len + 1] = (byte) (crc >> 8);

		return mybytes;
	}

	public static void smooth(short[] buffer, int start, int end) { // 平滑方法，线性
		if (smoothingEnabled) {
			// Each sample is replaced by the floor average with its right neighbour, which is
			// still unmodified when read, and the last sample of the range stays as is: {0, 4, 8}
			// becomes {2, 6, 8}.
			for (int i = start; i < end - 1; i++)
				buffer[i] = (short) ((buffer[i] + buffer[i + 1]) >> 1);
		}
	}

	public static byte[] packWithHeader(byte[] contents, int len, byte type) {
		// A 0xFF marker byte and then the type precede the first len bytes of contents.
		byte[] mybytes = new byte[len + 2];
		mybytes[0] = -1;
		mybytes[1] = type;
		System.arraycopy(contents, 0, mybytes, 2, len);
		return mybytes;
	}

}
