/*
 * Turns bytes into 16-bit square-wave samples. Each bit takes bitSize samples, half at one level
 * and half at the other, so the level always changes mid-bit. A 0 also changes level at its start
 * while a 1 keeps the previous level, which is why each bit is drawn relative to the sample before
 * it. encode first sizes the array, then writes a preamble of 0 bits, groups of up to four bytes
 * each led by a start marker, an end marker, and a tail of 0 bits followed by zero samples.
 */
package com.cylalix.audio.driver.core.decode3;

import com.cylalix.audio.driver.core.util.PerfTimer;

public class WaveEncoder {

	public static int startPulses = 100;
	public static int stopPulses = 100;
	public static int syncRepeat = 64;
	public static int silenceFactor = 300;
	public static int errorCount = 0;
	public static int offsetCount = 0;

	public static final int MODE_0 = 0;
	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;
	public static final int MODE_3 = 3;

	public static final int RATE_44100 = 44100;
	public static final int RATE_22050 = 22050;
	public static final int RATE_11025 = 11025;
	
	// 编码产生的数据中高低电平的取值
	private static short highLevel = (short) 0x3FFF;
	/**
	 * 0x3FFF is 16383 and 0xC000 is -16384. The static setters change these for every encoder, and
	 * the two values must differ because appendBit finds the previous level by comparing with
	 * highLevel.
	 */
	private static short lowLevel = (short) 0xC000;

	public static short getHighLevel() {
		return highLevel;
	}

	public static void setHighLevel(short hl) {
		highLevel = hl;
	}

	public static short getLowLevel() {
		return lowLevel;
	}

	public static void setLowLevel(short ll) {
		lowLevel = ll;
	}

	/**
	 * With an odd length the second half gets the extra sample, but every bitSize from
	 * samplesPerBit is even.
	 */
	private static int fillLowHigh(short[] dest, int startIndex, int length) {
		for (int i = 0; i < length; ++i) {
			if (i < (length / 2))
				dest[startIndex + i] = lowLevel;
			else
				dest[startIndex + i] = highLevel;
		}
		return startIndex + length;
	}

	private static int fillHighLow(short[] dest, int startIndex, int length) {
		for (int i = 0; i < length; ++i) {
			if (i < (length / 2))
				dest[startIndex + i] = highLevel;
			else
				dest[startIndex + i] = lowLevel;
		}
		return startIndex + length;
	}

	private static int fillHigh(short[] dest, int startIndex, int length) {
		for (int i = 0; i < length; ++i) {
			dest[startIndex + i] = highLevel;
		}
		return startIndex + length;
	}

	private static int fillLow(short[] dest, int startIndex, int length) {
		for (int i = 0; i < length; ++i) {
			dest[startIndex + i] = lowLevel;
		}
		return startIndex + length;
	}

	private int appendBit(int bit, short[] dest, int startIndex, int length) {
		if (startIndex == 0) {
			// 首个码元，先低后高
			return fillLowHigh(dest, startIndex, length);
		}
		else {
			if (bit == 0) {
				// 0码
				if (dest[startIndex - 1] == highLevel) {
					return fillLowHigh(dest, startIndex, length);
				}
				else {
					return fillHighLow(dest, startIndex, length);
				}
			}
			else {
				// 1码
				if (dest[startIndex - 1] == highLevel) {
					return fillHighLow(dest, startIndex, length);
				}
				else {
					return fillLowHigh(dest, startIndex, length);
				}
			}
		}
	}

	/**
	 * Writes from index 0 and ignores startIndex, so it must be the first step. The start marker
	 * after it reads dest[index - 1], so syncRepeat must be above 0.
	 */
	private int appendPreamble(short[] dest, int startIndex, int length) {
		int index = 0;
		// syncRepeat 个 0 码
		for (int i = 0; i < syncRepeat; ++i) {
			index = appendBit(0, dest, index, length);
		}
		return index;
	}

	/**
	 * Writes a flat bit-length at the level opposite the last sample, then a 0 bit. This makes two
	 * bit lengths per group, counted by baseSize in encode.
	 */
	private int appendStart(short[] dest, int startIndex, int length) {
		int index = startIndex;
		if (dest[index - 1] == highLevel) {
			index = fillLow(dest, index, length);
			// 1 个 0 码
			index = appendBit(0, dest, index, length);
		}
		else {
			index = fillHigh(dest, index, length);
			index = appendBit(0, dest, index, length);
		}
		return index;
	}

	/**
	 * Writes three flat bit-lengths, alternating from the level opposite the last sample, which
	 * matches endSize.
	 */
	private int appendEnd(short[] dest, int startIndex, int length) {
		int index = startIndex;
		if (dest[index - 1] == highLevel) {
			// 3 段交替电平
			index = fillLow(dest, index, length);
			index = fillHigh(dest, index, length);
			index = fillLow(dest, index, length);
		}
		else {
			index = fillHigh(dest, index, length);
			index = fillLow(dest, index, length);
			index = fillHigh(dest, index, length);
		}

		return index;
	}

	/**
	 * 编码
	 * 
	 * @param bytes 待编码的数据
	 * @param sampleRate 采样率
	 * @param mode 波特率
	 * @return 编码完成的数据
	 */
	public short[] encode(byte[] bytes, int sampleRate, int mode) {
		PerfTimer.markEncodeStart();
		int index = 0;
		int byteIndex = 0;
		int len = 0;
		int bitSize = samplesPerBit(mode, sampleRate);
		if (bitSize == -1) {
			return null;
		}

		int byteSize = bytes.length;
		// 计算数组的长度
		len += bitSize * syncRepeat;
		// Example: 3 bytes in mode 0 at 44100 give bitSize 24. The array is then 1536 preamble +
		// 48 start marker + 576 data + 72 end + 7200 tail = 9432 samples.
		int baseSize = bitSize * 2;
		int startSize = bitSize * 8;
		int endSize = bitSize * 3;

		do {
			len += baseSize;

			// This pass must group bytes exactly as the writing loop below does. An empty input
			// still gets one start marker in both loops.
			for (int loop1 = 0; loop1 < 4 && byteIndex < byteSize; ++byteIndex, ++loop1) {
				len += startSize;
			}
		} while (byteIndex < byteSize);

		byteIndex = 0;
		// 加上结束码点的长度
		len += endSize;

		// The tail is silenceFactor bit-lengths: 7/10 written as 0 bits and 3/10 as zero samples,
		// which is 210 and 90 for the default of 300. Any shortfall from the integer division
		// stays zero.
		int silenceSize = bitSize * silenceFactor;
		len += silenceSize;
		int endSize1 = len;
		int endSize2 = len;
		short[] sh = new short[len];

		index = 0;
		// 添加编码的开始点部分
		index = appendPreamble(sh, index, bitSize);

		do {
			index = appendStart(sh, index, bitSize);

			for (int n16 = 0; n16 < 4 && byteIndex < bytes.length; ++n16, ++byteIndex) {
				byte btBASE = bytes[byteIndex];
				byte btBITS = btBASE;

				// Bits go out least significant first. The sign carried by shifting a negative
				// byte does not matter, since only 8 bits are read.
				for (int loop1 = 0; loop1 < 8; loop1++) {
					if ((btBITS & 1) == 1) {
						// 1x
						index = appendBit(1, sh, index, bitSize);
					}
					else {
						// 0x
						index = appendBit(0, sh, index, bitSize);
					}
					btBITS >>= 1;
				}
			}

		} while (byteIndex < bytes.length);

		// 添加结束码点
		index = appendEnd(sh, index, bitSize);

		// 添加结尾的0码段和静音段
		for (int i = 0; i < (silenceFactor * 7) / 10; ++i) {
			// Because these 0 bits keep toggling the level, the signal stays active before the
			// zero samples.
			index = appendBit(0, sh, index, bitSize);
		}

		for (int i = 0; i < (silenceFactor * 3) / 10; ++i) {
			for (int j = 0; j < bitSize; ++j) {
				sh[index + j] = 0;
			}
			index += bitSize;
		}
		PerfTimer.markEncodeEnd();
		return sh;
	}

	/**
	 * 编码出一个0码的数组
	 * 
	 * @param bitRate 波特率
	 * @param sampleRate 采样率
	 */
	public short[] encodeZeros(int bitRate, int sampleRate) {
		int index = 0;
		int bitSize = samplesPerBit(bitRate, sampleRate);
		if (bitSize == -1) {
			return null;
		}

		int len = 0;
		len += bitSize * syncRepeat;
		// Six bit lengths cover the start marker (2), the single bit (1) and the end marker (3).
		// The array is filled exactly, with no silent tail.
		len += bitSize * 6;
		short[] shBASE = new short[len];
		index = 0;
		index = appendPreamble(shBASE, index, bitSize);
		index = appendStart(shBASE, index, bitSize);
		index = appendBit(0, shBASE, index, bitSize);
		index = appendEnd(shBASE, index, bitSize);
		return shBASE;
	}

	/**
	 * 编码出一个1码的数组
	 * 
	 * @param mode 波特率
	 * @param sampleRate 采样率
	 */
	public short[] encodeOnes(int mode, int sampleRate) {
		int index = 0;
		int bitSize = samplesPerBit(mode, sampleRate);
		if (bitSize == -1) {
			return null;
		}

		int len = 0;
		len += bitSize * syncRepeat;
		len += bitSize * 6;
		short[] shBASE = new short[len];
		index = 0;
		index = appendPreamble(shBASE, index, bitSize);
		index = appendStart(shBASE, index, bitSize);
		index = appendBit(1, shBASE, index, bitSize);
		index = appendEnd(shBASE, index, bitSize);
		return shBASE;
	}

	/**
	 * @param bitRate 波特率
	 * @param sampleRate 采样率
	 * @return 一个基元需要的采样点数
	 */
	private static int samplesPerBit(int bitRate, int sampleRate) {
		// MODE_3 gives 6 at any rate. MODE_0 keeps the bit time fixed, since 24/44100 = 12/22050 =
		// 6/11025. Every other mode or rate gives -1, and the encode methods then return null.
		int bitSize = -1;

		if (bitRate == MODE_3) {
			bitSize = 6;
		}
		else if (bitRate == MODE_0) {
			if (sampleRate == RATE_44100) {
				bitSize = 24;
			}
			else if (sampleRate == RATE_22050) {
				bitSize = 12;
			}
			else if (sampleRate == RATE_11025) {
				bitSize = 6;
			}
		}
		return bitSize;
	}
}
