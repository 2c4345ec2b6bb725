package com.cylalix.audio.driver.core.util2;

/**
 * One run of same-sign samples found by DecodeThread: its first and last sample index, its sign,
 * and how many half-bits its width stands for.
 */
public class Frame {

  public int edgeStart;
  public int edgeEnd;
  // 已解码的有效边沿
  public boolean valid;
  // 正电平
  public boolean high;
  public int bits;
  public int peakIndex;
  public short peakValue;
}
