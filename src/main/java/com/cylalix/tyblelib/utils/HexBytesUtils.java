/*
 * Converts between hex text and bytes and appends a CRC-CCITT checksum; GattCallbackHandler uses
 * bytesToHexString to log frames.
 */
package com.cylalix.tyblelib.utils;

import android.util.Log;

public class HexBytesUtils {
	private static String TAG = HexBytesUtils.class.getSimpleName();

	/**
	 * Convert hex string to byte[]
	 * 
	 * @param hexString
	 *            the hex string
	 * @return byte[]
	 */
	public static byte[] hexStringToBytes(String hexString) {
		if (null == hexString || hexString.isEmpty()) {
			return null;
		}
		hexString = hexString.toUpperCase(java.util.Locale.getDefault());
		int length = hexString.length() >> 1;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		String pattern = "0123456789ABCDEF";

		Log.i(TAG, "hexString.length() : " + hexString.length());

		// After upper-casing, a single non-hex character makes the result null; an odd trailing
		// character is dropped, so "ABC" gives the single byte 0xAB.
		for (int i = 0, end = hexString.length(); i < end; i++) {
			if (pattern.indexOf(hexChars[i]) == -1)
				return null;
		}
		for (int i = 0; i < length; i++) {
			// Each byte is the high digit times 16 plus the low digit, so "F0" gives 0xF0.
			int pos = i << 1;
			d[i] = (byte) ((byte) pattern.indexOf(hexChars[pos]) << 4 | (byte) pattern
					.indexOf(hexChars[pos + 1]));
		}
		return d;
	}

	public static byte[] str2bytes(String str) {
		// Null, empty or odd-length input returns null, and a non-hex pair makes Integer.parseInt
		// throw NumberFormatException.
		if (str == null || str.length() == 0 || str.length() % 2 != 0)
			return null;
		else {
			byte[] bytes = new byte[str.length() / 2];
			StringBuffer buffer = new StringBuffer(str);
			for (int i = 0; i < buffer.length() - 1; i = i + 2) {
				String td = str.substring(i, i + 2);
				bytes[i / 2] = (byte) Integer.parseInt(td, 16);
			}
			return bytes;
		}
	}

	/**
	 * Convert byte[] to hex string.这里我们可以将byte转换成int，然后利用Integer.toHexString(int)来转换成16进制字符串。
	 * 
	 * @param src
	 *            byte[] data
	 * 
	 * @return hex string
	 */
	public static String bytesToHexString(byte[] src) {
		if (src == null) {
			return "";
		}
		StringBuffer stringBuffer = new StringBuffer();
		for (byte tdbyte : src) {
			// Values below 0x10 get a leading zero, so each byte yields two lowercase characters;
			// null gives an empty string.
			if ((tdbyte & 0xff) < 0x10) {
				stringBuffer.append('0');
			}
			stringBuffer.append(Integer.toHexString(tdbyte & 0xff));
		}
		return stringBuffer.toString();
	}

	/**
	 * byte[]转16进制字符串方法
	 * 
	 * @param by
	 *            byte[] 数组
	 * @param len
	 *            数组长度
	 * @return 转16进制字符串
	 */
	public static String bytesToHexString(byte[] by, int len) {
		int counter = 0;
		StringBuilder sb = new StringBuilder("");
		// Unlike the one-argument form, this returns null for null or empty input, and a len past
		// by.length throws ArrayIndexOutOfBoundsException.
		if (by == null || by.length <= 0 || len <= 0)
			return null;
		for (counter = 0; counter < len; counter++) {
			int i = by[counter] & 0xFF;
			String hv = Integer.toHexString(i);
			if (hv.length() < 2) {
				sb.append(0);
			}
			sb.append(hv);
		}
		return sb.toString();
	}

	/**
	 * 在字节数组末尾依次添加CRC-CCITT低字节与CRC-CCITT高字节
	 * 
	 * @param bytes
	 *            字节数组
	 * @param byteLen
	 *            字节数组的有效长度
	 * @return 添加CRC后的字节数组
	 */
	public static byte[] appendCrc(byte[] bytes, int byteLen) {

		// The CRC starts at 0xFFFF and folds in one byte per step. The result is the first byteLen
		// bytes followed by the low and then the high CRC byte, so it is byteLen + 2 long. A null
		// array or a non-positive or oversized byteLen returns null.
		if (bytes == null || byteLen > bytes.length || byteLen <= 0)
			return null;

		char crc = 0xFFFF;

		for (int i = 0; i < byteLen; i++) {
			byte x = (byte) (bytes[i] ^ (byte) crc);
			byte y = (byte) (x ^ (x << 4));

			crc = (char) ((crc >> 8) ^ ((y & 0xFF) << 8) ^ ((y & 0xFF) << 3) ^ ((y & 0xFF) >> 4));
		}

		// 结果放入字节数组
		byte[] newBytes = new byte[byteLen + 2];
		System.arraycopy(bytes, 0, newBytes, 0, byteLen);
		newBytes[byteLen] = (byte) crc;
		newBytes[byteLen + 1] = (byte) (crc >> 8);

		return newBytes;
	}
}
