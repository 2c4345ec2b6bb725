/*
 * Holds the run-time settings shared by encoding and decoding as mutable statics, so a write is
 * seen by every reader in the process and there is no per-instance copy.
 */
package com.cylalix.audio.driver.core.util;

/**
 * 解码/编码共用的运行参数，全部为静态字段，由DovilaApi写入，解码线程读取。
 */
public class Config {
	/**
	 * 指令前是否加 0xFF + sendId，并校验应答中的sendId，超时时重发
	 */
	public static boolean cmdPrefix = false;
	/**
	 * 应答超时时间(ms)，从指令入队时开始计算
	 */
	public static int timeout = 3000;
	/**
	 * 写完波形后、停止播放前的延时(ms)，0表示不延时
	 */
	public static int sendDelay = 0;

	/**
	 * 录音数据保存模式，saveModeOff 表示不保存
	 */
	public static final int saveModeOff = 0;
	public static final int MODE_PRIMARY = 1;
	public static final int MODE_SECONDARY = 2;
	public static final int MODE_BOTH = 3;
	/**
	 * Starts at saveModeOff; the constants above are the values it may take, and MODE_BOTH is 3,
	 * which is 1 and 2 together.
	 */
	public static int fileSaveMode = saveModeOff;

	/**
	 * 二值化门限：|采样| 大于此值记为 ±1，否则为 0
	 */
	public static int sampleThreshold = 3000;
	/**
	 * AudioRecord 缓冲区下限，单位KB(4 即 4096 字节)
	 */
	public static int initBufferArgs = 4;
	/**
	 * AudioTrack 缓冲区为最小缓冲区的倍数
	 */
	public static int initTrackBufferArgs = 2;

	/**
	 * 日志开关
	 */
	public static boolean debugMode = false;
	public static boolean absZero = false;
	public static boolean waveFixed = false;
}
