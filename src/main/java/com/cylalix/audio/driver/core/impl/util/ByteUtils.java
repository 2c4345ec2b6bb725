/*
 * Byte-level helpers: little-endian sample decoding, a two-point smoothing filter, a 16-bit CRC
 * appended after a buffer and checked against its last two bytes, a two-byte packet header, and
 * hex dumping. appendCrc and checkCrc share the same update step and byte order, so
 * checkCrc(appendCrc(d, n), n + 2) is true.
 */
package com.cylalix.audio.driver.core.impl.util;

/**
 * @brief ByteUtils class
 *
 * Utility class
 *
 */
public class ByteUtils {
	private static boolean smoothing = true;

	/**
	 * Masking b1 stops its sign bit from spreading into the high byte. For example, bytes 0x34,
	 * 0x12 give 0x1234, and 0xFF, 0x00 give 255.
	 */
	public static short toShort(byte b1, byte b2) {
		return (short) ((0xff & b1) | (b2 << 8));
	}

	/**
	 * With start 0, each sample becomes the average of itself and the original next sample, which
	 * is not yet overwritten, and the last sample is kept: 10, 20, 40 becomes 15, 30, 40. Sums are
	 * taken in int, so they cannot overflow, and >> rounds down, so a sum of -3 halves to -2.
	 */
	public static void smooth(short[] data, int start, int length) {
		if (smoothing) {
			int tmp = 0;
			for (int i = start; i < length - 1; i++) {
				tmp = data[i] + data[i + 1];
				data[i] = (short) (tmp >> 1);
			}
		}
	}

	public static byte[] appendCrc(byte[] data, int length) {
		if (data == null || length > data.length || length <= 0) {
			return null;
		}
		int i = 0;
		// CRC-16 with initial value 0xFFFF, appended low byte first
		char crc = 0xFFFF;
        byte tmp1 = 0;
        byte tmp2 = 0;
        byte tmp3 = 0;
		// char is an unsigned 16-bit type, so crc >> 8 shifts in zeros, and each cast back to char
		// keeps the register at 16 bits.
		for(i = 0; i < length; i++){
			tmp1 = (byte)(crc & 0xFF);
            tmp2 = (byte)(data[i]^tmp1);
            tmp3 = (byte)((tmp2<<4)^tmp2);
            crc = (char)((crc>>8)^((char)(tmp3&0xFF)<<8)^((char)(tmp3&0xFF)<<3)^((char)(tmp3&0xFF)>>4));
		}
		byte[] dac = new byte[length + 2];
		System.arraycopy(data, 0, dac, 0, length);
		dac[length] = (byte) (crc);
		dac[length + 1] = (byte) (crc >> 8);
		return dac;
	}
	
	public static boolean checkCrc(byte[] data, int length){
		// At least two bytes are needed for the stored CRC; with length exactly 2, the trailing
		// bytes are compared against the initial 0xFFFF.
		if (data == null || data.length < 2 || length < 2 || length > data.length) {
			return false;
		}
		int i = 0;
		char crc = 0xFFFF;
        byte tmp1 = 0;
        byte tmp2 = 0;
        byte tmp3 = 0;
		for(i = 0; i < length - 2; i++){
			tmp1 = (byte)(crc & 0xFF);
            tmp2 = (byte)(data[i]^tmp1);
            tmp3 = (byte)((tmp2<<4)^tmp2);
            crc = (char)((crc>>8)^((char)(tmp3&0xFF)<<8)^((char)(tmp3&0xFF)<<3)^((char)(tmp3&0xFF)>>4));
		}
		if ((byte)(crc) == data[length - 2] && (byte)(crc >> 8) == data[length - 1]) {
			return true;
		}
		return false;
	}

	/**
	 * The result is readSize + 2 bytes: the marker 0xFF, the type byte, then the first readSize
	 * bytes of bufferSend.
	 */
	public static byte[] wrapPacket(byte[] bufferSend, int readSize, byte dataType) {
		byte[] head = new byte[readSize + 2];
		head[0] = (byte) 0xFF;
		head[1] = dataType;
		System.arraycopy(bufferSend, 0, head, 2, readSize);
		return head;
	}
	
	/**
	 * Returns null for a null or empty array or a non-positive length. Otherwise it gives two
	 * lowercase hex digits per byte, so 0x03, 0xAB give "03ab".
	 */
	public static String toHexString(byte[] b, int length) {   
	    //String.format和Integer.toHexString都能实现将byte转换成16进制表示  
	    StringBuilder sb = new StringBuilder("");  
	    if (b == null || b.length <= 0 || length <= 0) {  
	        return null;  
	    }  
	    for (int i = 0; i < length; i++) {  
	        int value = b[i] & 0xFF; //把byte转化成正值  
	        String hv = Integer.toHexString(value);  
	        if (hv.length() < 2) {  
	            sb.append(0); //不足两位的添0，如3要该为03  
	        }  
	        sb.append(hv); //转成16进制后是不会出现负数的  
	    }  
	    return sb.toString();  
	}	
	
	/**
	 * Index 1 is where wrapPacket places the type byte; buffers of two bytes or fewer, which carry
	 * no payload, never match.
	 */
	public static boolean matchesSecondByte(byte data, byte[] buffer){
		if (buffer == null || buffer.length <= 2) {
			return false;
		}
		return (data == buffer[1]);
	}
	
	public static String VERSION = "2.0";
	public static String BUILD_VERSION = "2.0R1018";
	public static String name;
}
