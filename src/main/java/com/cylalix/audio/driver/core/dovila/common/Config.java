package com.cylalix.audio.driver.core.dovila.common;

/**
 * Settings of the audio link, written by DovilaApi and read by the decode threads and AudioUtils.
 */
public class Config {
	/** 指令前加 FF sendId，校验回复的 sendId，超时重发 */
	public static boolean cmdPrefix = false;
	/** 等待回复的超时时间(ms) */
	public static int timeOut = 3000;
	/** 写完波形后、停止播放前的延时(ms)，0 为不延时 */
	public static int sendDelay = 0;
	/** 二值化门限：|采样| 大于该值为 ±1，否则为 0 */
	public static int threshold = 3000;
	/** 录音缓冲区下限(KB) */
	public static int initBufferArgs = 8;
	/** 放音缓冲区为最小缓冲区的倍数 */
	public static int initTrackBufferArgs = 2;

	/** 保存录音数据的模式，fileMode 为不保存 */
	public static int fileSaveMode = 0;
	public static final int fileMode = 0;
	public static final int modeFirst = 1;
	public static final int modeSecond = 2;
	public static final int modeBoth = 3;

	public static boolean debug = false;
	public static boolean absZero = false;
	public static boolean fixWave = false;
}
