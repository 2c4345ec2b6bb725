package com.cylalix.audio.driver.core.impl.util;

/**
 * @brief DecodeConfig class
 *
 * Settings shared by DovilaApi, the send/receive/decode threads and the audio wrappers
 *
 */
public class DecodeConfig {
	// 指令前缀 0xFF+sendId, 回复校验 sendId, 超时重发
	public static boolean cmdPrefix = false;
	// 接收超时, 单位ms
	public static int timeOut = 3000;
	// 发送完成后停止播放前的延时, 单位ms
	public static int sendDelay = 0;

	// 音频数据保存方式, defaultMode 为不保存
	public static final int defaultMode = 0;
	public static final int SAVE_INPUT = 1;
	public static final int SAVE_OUTPUT = 2;
	public static final int SAVE_BOTH = 3;
	public static int saveMode = defaultMode;

	// 二值化门限: |s| > minAvailableAmplitude 为 +1/-1, 否则为 0
	public static int minAvailableAmplitude = 3000;
	// 接收波形的最大幅度
	public static int maxAmplitude = 0;
	// 振幅解码每次提高的门限
	public static int amplitudeStep = 1000;
	// 振幅解码开关及时间上限, 单位ms
	public static boolean amplitudeDecodeEnabled = false;
	public static long amplitudeDecodeTimeLimit = 0;

	// 录音缓存下限, 单位KB
	public static int initBufferArgs = 4;
	// 播放缓存为最小缓存的倍数
	public static int initTrackBufferArgs = 2;

	public static boolean debugMode = false;
	public static boolean absZero = false;
	public static boolean fixWave = false;
}
