/*
 * Builds outgoing reader frames, each a 10-byte header starting 0x6f with a little-endian length
 * in bytes 1..2 followed by the payload, and parses the length from replies that start with 0x80.
 */
package com.cylalix.usbsdk.util;

import android.util.Log;

public class CCID {
	public final static byte[] CANCEL_CMD = {}; //取消命令
	public final static int TRANS_CMD_HEAD_LEN = 10; //发送命令的命令头长度
	
	public static byte[] fillCmd(byte[] realCmd,int size)//在命令上增加10字节头
	{
		byte[] cmd = new byte[1024];
		cmd[0] = 0x6f;
		cmd[1] = (byte)((size));//总数据长度低字节
		cmd[2] = (byte)(size >> 8);//总数据长度高字节
		for(int i=0; i<7; i++)
			cmd[i+3] = 0x00;
		System.arraycopy(realCmd, 0, cmd, TRANS_CMD_HEAD_LEN, size);
		
		return cmd;
	}
	
	public static byte[] queryCardCCID()
	{
		byte[] ccid = new byte[TRANS_CMD_HEAD_LEN];
		for(int i=0; i<TRANS_CMD_HEAD_LEN; i++)
			ccid[i] = 0x00;
		
		ccid[0] = 0x6f;
		
		return ccid;
	}
	
	public static int calDataLen(int readTotalLen,byte[] data_h,byte[] data)
	{
		int dataLen = -1;
		int[] d = {0,0,0,0}; 
		
		if(data[0] != (byte)0x80)
		{
			Log.e("CCID", "Response Data Head is not 0x80!");
			return dataLen;
		}
		
		// Bytes 1..4 form an unsigned little-endian length, so 05 01 00 00 gives 261.
		for(int i=0;i<4;i++)
		{
			d[i] = data[i+1]<0?(256+data[i+1]):(int)data[i+1]; //指令头前4位
			d[i] = (d[i]*(1<<i*8));
		}	
		
		dataLen = d[0]+d[1]+d[2]+d[3];
		return dataLen;
	}
	
	
}
