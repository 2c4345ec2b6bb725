/*
 * Builds the playback waveform for a command: a square wave at highLevel and lowLevel in which
 * each bit lasts base samples from getSamplesPerBit. A frame is a preamble of syncRepeats zero
 * bits, then for each group of up to four bytes a header followed by each byte's bits, least
 * significant first, then a three-slot tailer and a silence section. encodeBit reads the previous
 * sample to choose polarity, so the writers must run in order over one array. The levels are
 * static and shared by all instances.
 */
package com.cylalix.audio.driver.core.codec.config;

import com.cylalix.audio.driver.core.IV.util.TimeProfiler;

public class Modulator
{
  public static final int MODE_INVERTED = 1;
  public static final int MODE_LONG = 3;
  public static final int MODE_PLAIN = 0;
  public static final int MODE_SHORT = 2;
  public static final int RATE_HIGH = 44100;
  public static final int RATE_LOW = 11025;
  public static final int RATE_MID = 22050;
  /**
   * Static, so setHighLevel and setLowLevel affect every later encode by any instance.
   */
  private static short highLevel = 16383;
  private static short lowLevel = -16384;
  public static int preambleLength = 100;
  public static int silenceLength = 300;
  public static int syncRepeats = 64;
  public static int trailerLength = 100;
  public static int pilotLength = 0;
  public static int guardLength = 0;
  
  /**
   * For an odd base the second half gets the extra sample: base 5 writes 2 low then 3 high.
   */
  private static int fillLowHigh(short[] samples, int pos, int incBase)
  {
    for (int j = 0; j < incBase; j++)
    {
      if (j < incBase / 2) samples[pos + j] = lowLevel;
      else samples[pos + j] = highLevel;
    }
    return pos + incBase;
  }
  
  private static int fillHighLow(short[] samples, int pos, int incBase)
  {
    for (int j = 0; j < incBase; j++)
    {
      if (j < incBase / 2) samples[pos + j] = highLevel;
      else samples[pos + j] = lowLevel;
    }
    return pos + incBase;
  }
  
  private static int fillHigh(short[] samples, int pos, int incBase)
  {
    for (int j = 0; j < incBase; j++)
    {
      samples[pos + j] = highLevel;
    }
    return pos + incBase;
  }
  
  private static int fillLow(short[] samples, int pos, int incBase)
  {
    for (int j = 0; j < incBase; j++)
    {
      samples[pos + j] = lowLevel;
    }
    return pos + incBase;
  }
  
  /**
   * 编码一个比特：每位中间都翻转电平，位0在起始处翻转，位1在起始处不翻转
   */
  private int encodeBit(int bit, short[] samples, int pos, int incBase)
  {
    // With no previous sample at index 0, the first bit is always low-then-high whatever its
    // value.
    if (pos == 0) {
      return fillLowHigh(samples, pos, incBase);
    }
    if (bit == 0)
    {
      if (samples[(pos - 1)] == highLevel) {
        return fillLowHigh(samples, pos, incBase);
      }
      return fillHighLow(samples, pos, incBase);
    }
    if (samples[(pos - 1)] == highLevel) {
      return fillHighLow(samples, pos, incBase);
    }
    return fillLowHigh(samples, pos, incBase);
    
  }
  
  private int encodePreamble(short[] samples, int start, int base)
  {
    // Always writes from index 0; start is not used.
    int pos = 0;
    for (int i = 0; i < syncRepeats; i++) {
      pos = encodeBit(0, samples, pos, base);
    }
    return pos;
  }
  
  /**
   * 编码起始位
   */
  private int fillHeader(short[] samples, int pos, int incBase)
  {
    // Needs pos > 0. Writes one full slot of the level opposite the last sample, then a 0 bit,
    // which flips again at its start, so the header takes two slots.
    if (samples[(pos - 1)] == highLevel) return encodeBit(0, samples, fillLow(samples, pos, incBase), incBase);
    return encodeBit(0, samples, fillHigh(samples, pos, incBase), incBase);
  }
  
  /**
   * 编码结尾
   */
  private int fillTailer(short[] samples, int pos, int incBase)
  {
    // Three full slots alternating from the level opposite the last sample: after high this writes
    // low, high, low.
    if (samples[(pos - 1)] == highLevel) return fillLow(samples, fillHigh(samples, fillLow(samples, pos, incBase), incBase), incBase);
    return fillHigh(samples, fillLow(samples, fillHigh(samples, pos, incBase), incBase), incBase);
  }
  
  /**
   * Mode 3 gives 6 at any rate; mode 0 gives 24, 12 or 6 for 44100, 22050 or 11025; anything else
   * gives -1.
   */
  private static int getSamplesPerBit(int mode, int rate)
  {
    int i = -1;
    if (mode == 3) i = 6;
    else if (mode == 0)
    {
      if (rate == 44100) i = 24;
      else if (rate == 22050) i = 12;
      else if (rate == 11025) i = 6;
    }
    return i;
  }
  
  /**
   * 获取高电平值
   */
  public static short getHighLevel()
  {
    return highLevel;
  }
  
  public static short getLowLevel()
  {
    return lowLevel;
  }
  
  /**
   * 设置高电平值
   */
  public static void setHighLevel(short level)
  {
    highLevel = level;
  }
  
  public static void setLowLevel(short level)
  {
    lowLevel = level;
  }

  public short[] generateOneTone(int mode, int rate)
  {
    int base = getSamplesPerBit(mode, rate);
    if (base == -1) {
      return null;
    }
    int bit = 1;
    // syncRepeats preamble slots plus 6 more for header (2), one bit (1) and tailer (3), so the
    // array is filled exactly.
    int size = base * syncRepeats + base * (2 + 3 + 1);
    short[] samples = new short[size];
    int pos = encodePreamble(samples, 0, base);
    pos = fillHeader(samples, pos, base);
    pos = encodeBit(bit, samples, pos, base);
    pos = fillTailer(samples, pos, base);
    return samples;
  }
  
  public short[] generateZeroTone(int mode, int rate)
  {
    int base = getSamplesPerBit(mode, rate);
    if (base == -1) {
      return null;
    }
    int bit = 0;
    int size = base * syncRepeats + base * (2 + 3 + 1);
    short[] samples = new short[size];
    
    int pos = encodePreamble(samples, 0, base);
    pos = fillHeader(samples, pos, base);
    pos = encodeBit(bit, samples, pos, base);
    pos = fillTailer(samples, pos, base);
    
    return samples;
  }
  
  public short[] modulate(byte[] data, int sampleRate, int mode)
  { 
	  
    TimeProfiler.markEncodeStart();  //计录编码开始的时间
    int base = getSamplesPerBit(mode, sampleRate);  
    if (base == -1) return null;
    int dataLength = data.length;
    // 样本数：同步头 + 每4字节一个起始段(2位宽)及数据位 + 结尾(3位宽) + 静音段
    int size = base * syncRepeats;
    // Example: 5 bytes with base 24 form two groups, giving 24 × (64 + 2·2 + 5·8 + 3 + 300) = 9864
    // samples; empty data still gets one header.
    int counted = 0;
    do
    {
      size += base * 2;
      for (int i2 = 0; (i2 < 4) && (counted < dataLength); i2++, counted++) {
        size += base * 8;
      }
    } while (counted < dataLength);
    size += base * 3 + base * silenceLength;
    
    short[] samples = new short[size];
    
    int pos = 0;
    int index = 0;
    
    pos = encodePreamble(samples, 0, base);
    do
    {
      pos = fillHeader(samples, pos, base);
      int i2 = 0;
      while ((i2 < 4) && (index < data.length))
      {
        byte b = data[index];
        for (int i3 = 0; i3 < 8; i3++)
        {
          if ((b & 0x1) == 1) pos = encodeBit(1, samples, pos, base);
          else pos = encodeBit(0, samples, pos, base);
          // The arithmetic shift keeps the sign bit, but only the low bit is read at each step and
          // 8 steps cover the byte.
          b = (byte)(b >> 1);
        }
        i2++;
        index++;
      }
    } while (index < data.length);
    pos = fillTailer(samples, pos, base);
    // With silenceLength 300, 210 zero bits are followed by 90 slots of zero samples, filling the
    // 300 reserved slots; for other lengths integer division can leave a few slots unwritten, and
    // they stay zero from allocation.
    for (int i1 = 0; i1 < silenceLength * 7 / 10; i1++)
    {
      pos = encodeBit(0, samples, pos, base);
    }
    for (int i1 = 0; i1 < silenceLength * 3 / 10; i1++)
    {
      for (int i4 = 0; i4 < base; i4++) {
        samples[pos + i4] = 0;
      }
      pos += base;
    }
    TimeProfiler.markEncodeEnd();
    return samples;
  }
}
