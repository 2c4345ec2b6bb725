/*
 * Frames outgoing payloads behind a 10-byte header and reads the data length from a response
 * header.
 */
package com.cylalix.bluetoothsdk.util;

import android.util.Log;

public class CCID {

	public static final int TRANS_CMD_HEAD_LEN = 10;
		
	public static byte[] fillCmd(byte[] buf, int len){
		byte[] commandBuf = new byte[2048];
		int i;
		// The header is a fixed first byte, then len low byte and high byte, then seven zero bytes
		// except offset 5. A len above 2038 does not fit in the 2048-byte buffer.
		commandBuf[0] = 0x6f;
		commandBuf[1] = (byte)(len);
		commandBuf[2] = (byte)(len>>8);
		
		for(i = 0; i < 7; i++){
			if(i==2){
				commandBuf[i+3] = 0x10;
			}
			else commandBuf[i+3] = 0x00;
		}
		System.arraycopy(buf, 0, commandBuf, TRANS_CMD_HEAD_LEN, len);
		return commandBuf;
	}
	
	public static int calDataLen(int outBufMaxLen, byte[] cmdBuf, byte[] readBuf){
		//TODO 为什么字节连接成一个整体只是通过相加呢???? 如果某两个较高位进行相除会怎样？
		int[] bufInt = new int[4];
		int dataLen = 0;
		int pow2 = 1;
		
		if(readBuf[0] != (byte)0x80){
			Log.e("CCID" ,"Response Data Head is not 0x80!");
			return -1;
		}
		
		// Bytes 1 to 4 are read little-endian, e.g. 0x10, 0x02, 0, 0 gives 16 + 2*256 = 528.
		for(int i=0; i<4; i++){
			// 采用位移操作进行负数
			bufInt[i] = (int)readBuf[i+1] & 0xff;
			bufInt[i] *= pow2;
			pow2 <<= 8;
		}
		dataLen = bufInt[0] + bufInt[1] + bufInt[2] + bufInt[3];  // 每个byte*2^(8*位置)的总和为实际的数据长度，目前只获取32位，缺陷,待完善(强制转换会有溢出)
		return dataLen;
	}
}
