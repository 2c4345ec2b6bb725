/*
 * Builds and parses frames with a 10-byte header. Outgoing frames start with 0x6F and carry the
 * data length in bytes 1–4, low byte first; replies start with 0x80 and use the same length
 * layout. GattCallbackHandler reads the reply length from the first packet and uses HEADER_LENGTH
 * to find where the body starts.
 */
package com.cylalix.tyblelib.utils;

import android.util.Log;

public class CcidUtils {
	public static final int HEADER_LENGTH = 10;

	/**
	 * 构造数据帧 6F TDB1 TDB2 TDB3 TDB4 TDB5 TDB6 TDB7 TDB8 TDB9 TDB10
	 * 
	 * 
	 * TDB2~TDB5：命令数据长度（除去数据帧前10字节，实际发送的数据）。
	 * TDB6：用于指示命令参数。当TDB6=0x00时，用于发送APDU；当TDB6=0x10时，用于发送APDU；
	 * 
	 * @param bytes
	 *            发送的数据，byte数组
	 * @param lengthValue
	 *            数据的长度
	 * @return 构造的命令数据帧
	 */
	public static byte[] buildCommandFrame(byte[] bytes, int lengthValue) {

		final int COMMAND_HEADER_LENGTH = 10;

		// The result is 1024 bytes long whatever lengthValue is; a lengthValue above 1014 or
		// beyond bytes.length makes arraycopy throw.
		byte[] retBytes = new byte[1024];

		retBytes[0] = 0x6F;

		// For example, 300 is stored as 2C 01 00 00.
		retBytes[1] = (byte) (lengthValue);
		retBytes[2] = (byte) (lengthValue >> 8);
		retBytes[3] = (byte) (lengthValue >> 16);
		retBytes[4] = (byte) (lengthValue >> 24);

		for (int i = 0; i < (COMMAND_HEADER_LENGTH - 5); i++) {
			if (i == 2)
				retBytes[i + 3] = 0x10;
			else
				retBytes[i + 3] = 0x00;
		}

		System.arraycopy(bytes, 0, retBytes, COMMAND_HEADER_LENGTH, lengthValue);

		return retBytes;
	}

	/**
	 * 构造数据帧 6F TDB1 TDB2 TDB3 TDB4 TDB5 TDB6 TDB7 TDB8 TDB9 TDB10
	 * 
	 * 
	 * TDB2~TDB5：命令数据长度（除去数据帧前10字节，实际发送的数据）。
	 * 
	 * @param bytes
	 *            发送的数据，byte数组
	 * @param lengthValue
	 *            数据的长度
	 * @return 构造的数据帧
	 */
	public static byte[] buildDataFrame(byte[] bytes, int lengthValue) {
		final int COMMAND_HEADER_LENGTH = 10;
		byte[] retBytes = new byte[1024];

		retBytes[0] = 0x6F;

		retBytes[1] = (byte) (lengthValue);
		retBytes[2] = (byte) (lengthValue >> 8);
		retBytes[3] = (byte) (lengthValue >> 16);
		retBytes[4] = (byte) (lengthValue >> 24);

		for (int i = 0; i < (COMMAND_HEADER_LENGTH - 5); i++) {
			retBytes[i + 5] = 0x00;
		}
		/* 无数据时在第10字节标记0x10 */
		if (bytes == null || bytes.length == 0) {
			retBytes[9] = 0x10;
		}

		if (lengthValue > 0)
			System.arraycopy(bytes, 0, retBytes, COMMAND_HEADER_LENGTH,
					lengthValue);
		return retBytes;
	}

	public static int parseResponseLength(int responseLen, byte[] initData,
			byte[] moreData) {
		if (moreData[0] != (byte) 0x80) {
			Log.e("CCID", "Response Data Head is not 0x80!");
			return -1;
		}
		int[] head = { 0, 0, 0, 0 };
		int value = 0;
		for (int i = 0; i < 4; i++) {
			head[i] = moreData[i + 1] < 0 ? (moreData[i + 1] + 0x100)
					: moreData[i + 1];
			head[i] = head[i] * (1 << (i * 8));
		}
		value = head[0] + head[1] + head[2] + head[3];

		return value;
	}

	/**
	 * Returns -1 unless byte 0 is 0x80; otherwise returns bytes 1–4 as a little-endian value, so
	 * 80 06 00 00 00 gives 6. A byte 4 of 0x80 or more overflows to a negative int, which the
	 * caller rejects.
	 */
	public static int parseResponseLength(byte[] initData) {
		if (initData[0] != (byte) 0x80) {
			Log.e("CCID", "Response Data Head is not 0x80!");
			return -1;
		}
		int[] head = { 0, 0, 0, 0 };
		int value = 0;
		for (int i = 0; i < 4; i++) {
			head[i] = initData[i + 1] < 0 ? (initData[i + 1] + 0x100)
					: initData[i + 1];
			head[i] = head[i] * (1 << (i * 8));
		}
		value = head[0] + head[1] + head[2] + head[3];

		return value;
	}

}
