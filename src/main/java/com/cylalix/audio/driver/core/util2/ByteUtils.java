/*
 * Byte-level helpers for framing: a hex dump, a 16-bit CRC that is appended and verified low byte
 * first, a two-byte header, joining little-endian byte pairs into shorts, and an in-place
 * smoothing filter. appendCrc and verifyCrc apply the same per-byte update, so appendCrc(b, n)
 * yields n+2 bytes that pass verifyCrc(result, n+2).
 */
package com.cylalix.audio.driver.core.util2;

public class ByteUtils {

  public static String VERSION = "2.0";

  public static String BUILD_VERSION = "2.0R1018";

  private static boolean smoothEnabled = true;

  public static String tag;

  /**
   * Returns null for a null or empty array or a non-positive length. Otherwise each of the first
   * length bytes becomes two lowercase hex digits, so 0x0A gives "0a".
   */
  public static String toHex(byte data[], int length) {
    StringBuilder stringbuilder = new StringBuilder("");
    if (data == null || data.length <= 0 || length <= 0) {
      return null;
    }
    for (int i = 0; i < length; i++) {
      int v = data[i] & 0xFF;
      String hv = Integer.toHexString(v);
      if (hv.length() < 2) {
        stringbuilder.append(0);
      }
      stringbuilder.append(hv);
    }
    return stringbuilder.toString();

  }

  // 16-bit CRC (initial value 0xFFFF) over all but the last two bytes, which hold it low byte first
  public static boolean verifyCrc(byte b[], int len) {
    if (b == null || b.length < 2 || len < 2 || len > b.length) {
      return false;
    }
    char c = 65535;
    for (int i = 0; i < len - 2; i++) {
      byte byte0 = (byte) (b[i] ^ (byte) c);
      byte byte1 = (byte) (byte0 ^ byte0 << 4);
      c = (char) ((char) (c >> 8) ^ (char) ((char) (byte1 & 0xff) << 8)
          ^ (char) ((char) (byte1 & 0xff) << 3) ^ (char) ((char) (byte1 & 0xff) >> 4));
    }

    // The stored CRC is compared low byte at len-2 and high byte at len-1, the same order
    // appendCrc writes it.
    if (((byte) c) == b[len - 2] && ((byte) (c >> 8)) == b[len - 1]) {
      return true;
    }
    return false;
  }

  /**
   * Checks only the second byte, where addHeader puts h. An array of two bytes or fewer always
   * fails.
   */
  public static boolean checkHeader(byte header, byte bytes[]) {
    if (bytes == null || bytes.length <= 2 || header != bytes[1]) {
      return false;
    }
    return true;
  }

  /**
   * b1 is masked so its sign does not spread into the high byte, while b2 keeps its sign. For
   * example, 0x34 and 0x12 give 0x1234, and (byte)0xFF with 0 gives 255.
   */
  public static short combineBytes(byte b1, byte b2) {
    return (short) ((b1 & 0x000000FF) | (b2 << 8));
  }

  /**
   * Returns a new array of len+2 bytes holding the first len bytes followed by their CRC, or null
   * if the input or len is invalid.
   */
  public static byte[] appendCrc(byte b[], int len) {
    if (b == null || len > b.length || len <= 0) {
      return null;
    }
    char c = 65535;
    for (int i = 0; i < len; i++) {
      byte byte0 = (byte) (b[i] ^ (byte) c);
      byte byte1 = (byte) (byte0 ^ byte0 << 4);
      c = (char) ((char) (c >> 8) ^ (char) ((char) (byte1 & 0xff) << 8)
          ^ (char) ((char) (byte1 & 0xff) << 3) ^ (char) ((char) (byte1 & 0xff) >> 4));
    }

    byte result[] = new byte[len + 2];
    System.arraycopy(b, 0, result, 0, len);
    result[len] = (byte) c;
    result[len + 1] = (byte) (c >> 8);
    return result;
  }

  /**
   * Replaces each element in [start, end-1) with the mean of itself and the next element, which is
   * not yet changed when it is read. So [2,4,8] becomes [3,6,8]. The sum is done in int, and >>1
   * rounds down, so -3 becomes -2.
   */
  public static void smooth(short[] data, int start, int end) {
    if (smoothEnabled) {
      for (int j = start; j < end - 1; j++) {
        data[j] = (short) ((data[j] + data[j + 1]) >> 1);
      }
    }
  }

  /**
   * Builds a new array: 0xFF at index 0, h at index 1, then the first len bytes of data.
   */
  public static byte[] addHeader(byte[] data, int len, byte h) {
    byte result[] = new byte[len + 2];
    result[0] = (byte) 255;
    result[1] = h;
    System.arraycopy(data, 0, result, 2, len);
    return result;
  }

}
