/*
 * String helpers for blank and empty checks, dotted version comparison, hex decoding through
 * Utils, and trimming trailing F padding from track data.
 */
package com.garvotia.tools.encrypt;

import com.cylalix.bluetoothsdk.util.Utils;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * null、空串或只含空白字符时为true
	 */
	public static boolean isBlank(String str) {
		// trim drops characters up to and including space, so a string of spaces and tabs counts
		// as blank.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * null或空串时为true，"null"不算空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 比较版本号，版本a低于版本b时返回true，如("2.2.0","2.3")为true。
	 * b为空或无法解析时返回false。
	 */
	public static boolean compareVersion(String a, String b) {
		// A blank a also returns false, not only a blank b.
		if (isBlank(a) || isBlank(b)) {
			return false;
		}
		String[] va = a.trim().split("\\.");
		String[] vb = b.trim().split("\\.");
		try {
			for (int i = 0; i < Math.max(va.length, vb.length); i++) {
				// Missing parts count as 0, so ("2.3","2.3.0") compares 2=2, 3=3 and 0=0, and
				// returns false.
				int x = i < va.length ? Integer.parseInt(va[i]) : 0;
				int y = i < vb.length ? Integer.parseInt(vb[i]) : 0;
				if (x != y) {
					// Parts compare as numbers, not text: ("1.10","1.9") stops at 10 vs 9 and
					// returns false.
					return x < y;
				}
			}
		} catch (NumberFormatException e) {
			// Any non-numeric part, such as 2.x, makes the result false.
			return false;
		}
		return false;
	}

	/**
	 * 16进制字符串转字节数组，每两个字符一个字节
	 */
	public static byte[] HexString2Bytes(String hex) {
		return Utils.hexString2Bytes(hex);
	}

	/**
	 * 去掉读卡器返回的磁道数据末尾补位的F
	 */
	public static String replaceTrackF(String track) {
		if (track == null) {
			return null;
		}
		int end = track.length();
		// Example: 1234FFf is cut to 1234, and a string of only F characters becomes empty.
		while (end > 0 && (track.charAt(end - 1) == 'F' || track.charAt(end - 1) == 'f')) {
			end--;
		}
		return track.substring(0, end);
	}
}
