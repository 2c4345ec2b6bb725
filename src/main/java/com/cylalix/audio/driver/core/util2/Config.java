package com.cylalix.audio.driver.core.util2;

/**
 * Settings shared by DovilaApi and the decode5 threads. DovilaApi writes them, the threads read
 * them when they run.
 */
public class Config {

  // 文件保存方式，见 DovilaApi.debugModel
  public static final int MODE_FILE = 1;
  public static final int MODE_DEBUG = 2;
  public static final int MODE_BOTH = MODE_FILE | MODE_DEBUG;
  // 不保存录音数据
  public static final int releaseMode = 0;

  // 命令前缀 [0xFF, sendId]，开启时校验应答的 sendId 并在超时后重发
  public static boolean cmdPrefix = false;
  public static boolean absZero = false;
  public static boolean fixWave = false;
  // 为 true 时 Logger 输出日志
  public static boolean debugMode = false;

  // 量化门限：|x| 大于该值为 ±1，否则为 0
  public static int minAvailableAmplitude = 3000;
  // 录音最小缓存，单位 KB
  public static int initBufferArgs = 4;
  // AudioTrack 缓存系数
  public static int initTrackBufferArgs = 2;
  public static int fileSaveMode = releaseMode;

  // 等待应答的超时时间(ms)
  public static int timeout = 3000;
  // 播放结束后、停止 AudioTrack 前的等待时间(ms)
  public static int playDelay = 0;
}
