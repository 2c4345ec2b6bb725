/*
 * Static helpers for hex text, a 16-bit CRC, packet field checks and in-place smoothing of 16-bit
 * samples. addId and addCRC build outgoing frames, and checkCRC and checkCmdId test incoming ones;
 * both CRC methods share the same loop.
 */
package com.cylalix.bluetoothsdk.util;

public class Utils {

	private static final byte[] hex = "0123456789ABCDEF".getBytes();
	
	// wave fix flag. default is true
	private static boolean waveFixEnabled = true;
	
	// default has no external pcm file
	public static String PCM_FILE_NAME = null;
	public static String HVERSION = "2.0";
	public static String GVERSION = "2.0R1018";

	public static String bytesToHexString(byte[] src, int length)
	{

		StringBuilder stringBuilder = new StringBuilder("");
		// The output is lowercase with two digits per byte and no separators. It is null for a
		// null or empty array or a length of zero or less, and length must not exceed src.length.
		if (src == null || src.length <= 0) {
			return null;
		}
		if(length<=0) return null;
		else{
		for (int i = 0; i < length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
		}
		
	}
	
	/**
	 * Reads ASCII hex digit pairs, e.g. the bytes of "1aFF" give {0x1A, (byte)0xFF}. A pair that
	 * is not hex throws NumberFormatException.
	 */
	public static byte[] hex2byte(byte[] b) { 
		  if((b.length%2)!=0) 
		   throw new IllegalArgumentException("长度不是偶数"); 
		  byte[] b2 = new byte[b.length/2]; 
		  for (int n=0; n<b.length; n+=2) { 
		   String item = new String(b,n,2); 
		   // 两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个进制字节 
		   b2[n/2] = (byte)Integer.parseInt(item,16); 
		  } 
		 return b2; 
	}
	
	private static int hexCharValue(char c)
	{
		 
		if (c >= 'a')
			return 0xF & (10 + (c - 'a'));
		else if (c >= 'A')
			return 0xF & (10 + (c - 'A'));
		else
			return 0xF & (c - '0');
	}
	
	
	public static byte[] hexString2Bytes(String hexString)
	{
		// A trailing odd character is ignored, because the array holds length/2 bytes.
		byte[] bs = new byte[hexString.length() / 2];

		int cur = 0;
		for (int i = 0; i < bs.length; ++i) {
			char c1 = hexString.charAt(cur++);
			char c2 = hexString.charAt(cur++);

			bs[i] = (byte) ((hexCharValue(c1) << 4) | hexCharValue(c2));
		}
		
		return bs;
	}

	/**
	 *检查接收到的指令的CRC校验，对前packetLen-2字节计算CRC并与其后两字节比较
	 * @param packet
	 * @param packetLen
	 * @return
	 */
	public static boolean checkCRC(byte[] packet, int packetLen)
	{
		if(packet==null||packet.length<2||packetLen<2||packetLen>packet.length) return false;
		else{
			char crc ;
			// The CRC starts at 0xFFFF, folds in each byte with this shift-and-xor step, and has
			// no final xor.
			crc = (char) 0xFFFF;

			for (int i = 0; i < packetLen - 2; ++i) {
				byte tmp = (byte) (packet[i] ^ (byte) crc);
				tmp = (byte) (tmp ^ (tmp << 4));
				crc = (char) ((crc >> 8) ^ ((char)(tmp&0xff) << 8) ^ ((char)(tmp&0xff) << 3) ^ ((char)(tmp&0xff) >> 4));
			}
			// The CRC is stored low byte first, so a packet from addCRC(data, n) passes with
			// packetLen n + 2.
			if(((byte) (crc ) == packet[packetLen - 2])
					&& ((byte)(crc >> 8) == packet[packetLen - 1] ))
			{
				
				return true;
			}
			
			else
				return false;
		}

	}
	
	public static boolean checkCmdId(byte commandId, byte[] packet ){
		if(packet==null||packet.length<=2) return false;
		else{
		// Needs at least three bytes, and compares the byte after the 0xFF marker that addId
		// writes.
		if(commandId == packet[1])
			return true;
		else
			return false;
		}
	}	
	
	public static short getShort(byte lowByte, byte highByte) {
		// Joins the bytes little-endian, e.g. low 0x34 and high 0x12 give 0x1234. The sign of
		// highByte becomes the sign of the short.
		return (short)((lowByte&0xff) | (highByte << 8));
	}
	
	/**
	 *对data前length字节计算CRC，并添加在其后两位
	 * @param data
	 * @param length
	 * @return
	 */
	public static byte[] addCRC(byte[] data, int length)
	{
		if(data==null||length>data.length||length<=0) return null;
		else{
		char crc = (char) 0xFFFF;
		
		for (int i = 0; i < length; ++i) {
			byte tmp = (byte) (data[i] ^ (byte) crc);
			tmp = (byte) (tmp ^ (tmp << 4));
			crc = (char) ((crc >> 8) ^ ((char)(tmp&0xff) << 8) ^ ((char)(tmp&0xff) << 3) ^ ((char)(tmp&0xff) >> 4));
		}
		
		// Returns a new array holding the first length bytes, then the CRC low byte and high byte.
		// The input array is not changed.
		byte[] newData = new byte[length+2];
		System.arraycopy(data, 0, newData, 0, length);
		newData[newData.length-2] = (byte)(crc);
		newData[newData.length-1] = (byte)(crc >> 8);
		
		return newData;
		}
	}
	public static void fixWave(short[] in,int offset, int dataread){
		
		if(!waveFixEnabled) return;
		
		// Each sample from offset to dataread-2 becomes the floor mean of itself and the next one.
		// Going left to right, in[i+1] is still unchanged when it is read. For example {4, 8, 2}
		// becomes {6, 5, 2}, leaving the last sample as is.
		for(int i=offset;i<dataread-1;i++){
			
			in[i] = (short) ((in[i] + in[i+1])>>1);
		}
	}
	
	/**
	 *在data前添加0xFF，并在第二位添加命令ID
	 * @param data
	 * @param length
	 * @return
	 */
	public static  byte[] addId(byte[] data, int length, byte id){
		// The output is 0xFF, then id, then length bytes of data.
		byte[] newData=new  byte[length+2];
		newData[0]=(byte)0xff;
		newData[1]=id;
		System.arraycopy(data, 0, newData, 2, length);
		
		return newData;
	}
	
}
