/*
 * Left-pads strings to a fixed width for message fields; zeropad turns a long into decimal text,
 * then delegates to padleft.
 */
package cn.com.garvotia.sdk.base;

/**
 * 8583报文字段补位工具
 */
public class ISOUtil {

	/**
	 * 左补pad到len位，超长时抛出ISOException
	 */
	public static String padleft(String s, int len, char pad) {
		// Longer input is rejected, never truncated, and a null string fails here with
		// NullPointerException.
		if (s.length() > len) {
			throw new ISOException("invalid len " + s.length() + "/" + len);
		}
		StringBuilder sb = new StringBuilder(len);
		for (int i = s.length(); i < len; i++) {
			sb.append(pad);
		}
		return sb.append(s).toString();
	}

	/**
	 * 左补0到len位，如zeropad(1,6)为"000001"
	 */
	public static String zeropad(long value, int len) {
		return padleft(Long.toString(value), len, '0');
	}
}
