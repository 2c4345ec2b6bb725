/*
 * Builds BLE command frames by trimming CcidUtils output to header length plus payload length.
 */
package com.cylalix.tyblelib.utils;

import java.util.Arrays;

/**
 * BLE发送前的CCID组包.
 */
public class PacketUtils {

	/**
	 * 无数据时发送的空指令帧(第10字节为0x10), 也用于请求下一包数据
	 */
	public static final byte[] EMPTY_COMMAND = Arrays.copyOf(
			CcidUtils.buildDataFrame(null, 0), CcidUtils.HEADER_LENGTH);

	/**
	 * 组指令帧, 长度正好为 10 + len
	 */
	public static byte[] pack(byte[] cmd, int len) {
		// Example: len 4 gives a frame of HEADER_LENGTH + 4 bytes, and anything CcidUtils wrote
		// past that is dropped.
		return Arrays.copyOf(CcidUtils.buildCommandFrame(cmd, len), CcidUtils.HEADER_LENGTH + len);
	}
}
