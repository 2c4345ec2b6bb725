/*
 * Frames commands for the CCID link and hands out replies that CommThread has queued. CCIDProtocol
 * trims the buffer from CCID.fillCmd to header plus command length, and getNextCCID takes one
 * cached reply per call.
 */
package com.cylalix.bluetoothsdk.util;

import com.cylalix.bluetoothsdk.connect.CommThread;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * CCID帧的组包与取包.
 */
public class Protocols {

	/**
	 * 原样发送的固定指令帧(不经CCIDProtocol组包). 其内容不在源码中, 留空.
	 */
	public static final byte[] CANCEL_CMD = new byte[] {};
	public static final byte[] POWEROFF_CMD = new byte[] {};
	public static final byte[] POWERON_CMD = new byte[] {};
	public static final byte[] SETDEVICEPARAM_CMD = new byte[] {};

	/**
	 * 组CCID指令帧: 10字节帧头 + 指令, 长度正好为 10 + cmdLen
	 */
	public static byte[] CCIDProtocol(byte[] cmd, int cmdLen) {
		// A null command is framed as a header with no payload.
		if (cmd == null) {
			cmd = new byte[0];
			cmdLen = 0;
		}
		// Example: a 5-byte command gives a frame of TRANS_CMD_HEAD_LEN + 5 bytes, and anything
		// fillCmd wrote beyond that is dropped.
		return Arrays.copyOf(CCID.fillCmd(cmd, cmdLen), CCID.TRANS_CMD_HEAD_LEN + cmdLen);
	}

	/**
	 * 取下一个已收到的CCID回复(已去掉帧头), 拷贝到response
	 * @return 回复长度, 暂无回复时为0
	 */
	public static int getNextCCID(byte[] response) {
		byte[] data = null;
		try {
			// 短暂等待, 避免调用方空转
			data = CommThread.ccidCache.poll(5, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// On interrupt, data stays null, so the call returns 0 as if nothing had arrived.
			e.printStackTrace();
		}
		if (data == null) {
			return 0;
		}
		// response must hold the whole reply; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		System.arraycopy(data, 0, response, 0, data.length);
		return data.length;
	}
}
