/*
 * Encodes bytes as a two-level square wave of 16-bit samples, where each symbol spans bitSize
 * samples and changes level halfway. A symbol 0 also flips level at its start, and a symbol 1
 * keeps the previous level. buildWaveform lays out a preamble of zero symbols, then groups of up
 * to four bytes each behind a flat header, then a flat three-run tail and a trailer of zero
 * symbols and silence. Buffer sizes are computed first from the same layout, and each fill helper
 * writes from the index it gets and returns the index just past its output. The high and low
 * levels are static and shared by all instances.
 */
package com.cylalix.audio.driver.core.decode;

import com.cylalix.audio.driver.core.impl.util.PerfTimer;

public class WaveformBuilder {
	public static int highLevelCount = 100;
	public static int lowLevelCount = 100;
	/**
	 * Number of zero symbols in the leading preamble.
	 */
	public static int bitSampleCount = 64;
	/**
	 * Number of symbol slots in the trailer after the tail, not in the leading preamble.
	 */
	public static int preambleLength = 300;
	public static int shortPeriod = 0;
	public static int longPeriod = 0;

	public static final int MODE_3675 = 0;
	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;
	public static final int MODE_14700 = 3;
	public static final int RATE_44100 = 44100;
	public static final int RATE_22050 = 22050;
	public static final int RATE_11025 = 11025;

	/**
	 * 0x3fff is 16383 and 0xc000 as a short is -16384, nearly symmetric around zero.
	 */
	private static short highLevel = (short) 0x3fff;
	private static short lowLevel = (short) 0xc000;

	public static short getHighLevel() {
		return highLevel;
	}

	/**
	 * Symbol choice compares earlier samples with the current highLevel, so levels should be set
	 * before a build starts.
	 */
	public static void setHighLevel(short highLevel) {
		WaveformBuilder.highLevel = highLevel;
	}

	public static short getLowLevel() {
		return lowLevel;
	}

	public static void setLowLevel(short lowLevel) {
		WaveformBuilder.lowLevel = lowLevel;
	}

	private static int fillLowThenHigh(short[] waveform, int index, int bitSize) {
		for (int i = 0; i < bitSize; i++) {
			// With an odd bitSize the second half gets the extra sample; bitSize 6 gives 3 low
			// then 3 high.
			if (i < bitSize / 2) {
				waveform[index + i] = lowLevel;
			} else {
				waveform[index + i] = highLevel;
			}
		}
		return index + bitSize;
	}

	private static int fillHighThenLow(short[] waveform, int index, int bitSize) {
		for (int i = 0; i < bitSize; i++) {
			if (i < bitSize / 2) {
				waveform[index + i] = highLevel;
			} else {
				waveform[index + i] = lowLevel;
			}
		}
		return index + bitSize;
	}

	private static int fillHigh(short[] waveform, int index, int size) {
		for (int i = 0; i < size; i++) {
			waveform[index + i] = highLevel;
		}

		return index + size;
	}

	private static int fillLow(short[] waveform, int index, int size) {
		for (int i = 0; i < size; i++) {
			waveform[index + i] = lowLevel;
		}

		return index + size;
	}

	private int appendSymbol(int symbol, short[] waveform, int index,
			int bitSize) {
		// The first symbol of a buffer is always low-then-high.
		if (index == 0) {
			return fillLowThenHigh(waveform, index, bitSize);
		}

		if (symbol == 0) {
			// Symbol 0 starts on the level opposite the previous sample, so it has a transition at
			// its boundary and at its middle.
			if (waveform[index - 1] == highLevel) {
				return fillLowThenHigh(waveform, index, bitSize);
			} else {
				return fillHighThenLow(waveform, index, bitSize);
			}
		} else {
			// Symbol 1 starts on the same level as the previous sample, so its only transition is
			// in the middle.
			if (waveform[index - 1] == highLevel) {
				return fillHighThenLow(waveform, index, bitSize);
			} else {
				return fillLowThenHigh(waveform, index, bitSize);
			}
		}
	}

	private int fillPreamble(short[] waveform, int index, int bitSize) {
		// The index argument is ignored; the preamble always starts at sample 0.
		int pos = 0;

		for (int i = 0; i < bitSampleCount; i++) {
			pos = appendSymbol(0, waveform, pos, bitSize);
		}
		return pos;
	}

	private int appendHeader(short[] waveform, int index, int bitSize) {
		// A full flat symbol has no mid transition, unlike any data symbol; index must be at least
		// 1.
		if (waveform[index - 1] == highLevel) {
			index = fillLow(waveform, index, bitSize);
		} else {
			index = fillHigh(waveform, index, bitSize);
		}

		return appendSymbol(0, waveform, index, bitSize);
	}

	private int appendTail(short[] waveform, int index, int bitSize) {
		// Three flat runs of alternating level, starting opposite the last sample.
		if (waveform[index - 1] == highLevel) {
			index = fillLow(waveform, index, bitSize);
			index = fillHigh(waveform, index, bitSize);
			index = fillLow(waveform, index, bitSize);
		} else {
			index = fillHigh(waveform, index, bitSize);
			index = fillLow(waveform, index, bitSize);
			index = fillHigh(waveform, index, bitSize);
		}
		return index;
	}

	/**
	 * 创建解码波形
	 * 
	 * @param data
	 * @param sampleRate
	 * @param mode
	 */
	public short[] buildWaveform(byte[] data, int sampleRate, int mode) {
	    PerfTimer.startEncode();
		int bitSize = sampleCountFor(mode, sampleRate);
		if (bitSize == -1) {
			return null;
		}

		final int dataLength = data.length;

		// Example: 6 bytes at bitSize 24 gives 1536 preamble, 7200 trailer, 96 for two headers,
		// 1152 for the bits and 72 for the tail, 10056 samples.
		int bufferSize = 0;

		bufferSize += bitSampleCount * bitSize;
		bufferSize += preambleLength * bitSize;

		int bitByteIndex = 0;
		// The loop runs at least once, so empty data still reserves one header, and the write loop
		// below writes one.
		do {
			bufferSize += 2 * bitSize;  // header
			final int bufferSizeToByte = 4;
			for (int i = 0; i < bufferSizeToByte; i++) {
				if (bitByteIndex < dataLength) {
					bufferSize += 8 * bitSize;
					bitByteIndex++;
				} else {
					break;
				}
			}
		} while (bitByteIndex < dataLength);

		bufferSize += 3 * bitSize;  // tail
		
		short[] waveform = new short[bufferSize];
		int waveformIndex = 0;
		int bitByteLeftIndex = 0;
		waveformIndex = fillPreamble(waveform, 0, bitSize);
		do {
			waveformIndex = appendHeader(waveform, waveformIndex, bitSize);
			final int bufferSizeToByte = 4;
			for (int i = 0; i < bufferSizeToByte; i++) {
				if (bitByteLeftIndex < data.length) {
					byte bitByte = data[bitByteLeftIndex];
					for (int j = 0; j < 8; j++) {
						// Bits go least significant first: 0x05 gives symbols 1,0,1,0,0,0,0,0.
						int bitRight = bitByte & 0x1;
						if (bitRight == 1) {
							waveformIndex = appendSymbol(1, waveform,
									waveformIndex, bitSize);
						} else {
							waveformIndex = appendSymbol(0, waveform,
									waveformIndex, bitSize);
						}
						// The shift sign-extends, but only the 8 original bits are read.
						bitByte = (byte) (bitByte >> 1);
					}
					bitByteLeftIndex++;
				} else {
					break;
				}
			}
		} while (bitByteLeftIndex < data.length);
		// 3.翻转tail
		waveformIndex = appendTail(waveform, waveformIndex, bitSize);

		// 4.附加70%的占位0,30%的间隔
		for (int k = 0; k < preambleLength * 7 / 10; k++) {
			// With preambleLength 300 this writes 210 zero symbols and then 90 silent slots,
			// matching the 300 reserved.
			waveformIndex = appendSymbol(0, waveform, waveformIndex, bitSize);
		}

		for (int i = 0; i < preambleLength * 3 / 10; i++) {
			for (int j = 0; j < bitSize; j++) {
				// Zero samples are silence, between the two levels.
				waveform[waveformIndex + j] = 0;
			}
			waveformIndex += bitSize;
		}
		
		PerfTimer.endEncode();
		return waveform;
	}

	/**
	 * 创建指令 无字节唤醒区域
	 * 
	 * @param mode
	 * @return
	 */
	public short[] buildCommandWave(int mode, int sampleRate) {
		int bitSize = 0;
		bitSize = sampleCountFor(mode, sampleRate);
		if (bitSize == -1) {
			return null;
		}
		int bufferSize = 0;

		bufferSize += bitSampleCount * bitSize;
		// Header, one symbol and tail take 2, 1 and 3 symbol slots, 70 slots in all with the
		// preamble.
		bufferSize += 3 * 2 * bitSize;

		short[] waveform = new short[bufferSize];
		int waveformIndex = 0;
		waveformIndex = fillPreamble(waveform, 0, bitSize);
		waveformIndex = appendHeader(waveform, waveformIndex, bitSize);
		waveformIndex = appendSymbol(0, waveform, waveformIndex, bitSize);
		waveformIndex = appendTail(waveform, waveformIndex, bitSize);
		return waveform;
	}

	/**
	 * 创建立取的唤醒波形，包括前导码，bit，尾音
	 * 
	 * @param mode
	 * @return
	 */
	public short[] buildInvertedWave(int mode, int sampleRate) {
		int bitSize = 0;
		bitSize = sampleCountFor(mode, sampleRate);
		if (bitSize == -1) {
			return null;
		}
		int bufferSize = 0;

		bufferSize += bitSampleCount * bitSize;
		bufferSize += 3 * 2 * bitSize;

		short[] waveform = new short[bufferSize];
		int waveformIndex = 0;
		waveformIndex = fillPreamble(waveform, 0, bitSize);
		waveformIndex = appendHeader(waveform, waveformIndex, bitSize);
		// Same as buildCommandWave except for a symbol 1 after the header.
		waveformIndex = appendSymbol(1, waveform, waveformIndex, bitSize);
		waveformIndex = appendTail(waveform, waveformIndex, bitSize);
		return waveform;
	}

	/**
	 * 获取采样点数
	 * 
	 * @param mode
	 * @param sampleRate
	 * @return -1 表示不支持当前模式
	 */
	private static int sampleCountFor(int mode, int sampleRate) {
		// MODE_14700 is 6 samples at any rate; MODE_3675 is 24, 12 or 6 at 44100, 22050 or 11025;
		// anything else is -1.
		int bitSize = -1;

		if (mode == MODE_14700) {
			bitSize = 6;
		} else if (mode == MODE_3675) {
			if (sampleRate == RATE_44100) {
				bitSize = 24;
			} else if (sampleRate == RATE_22050) {
				bitSize = 12;
			} else if (sampleRate == RATE_11025) {
				bitSize = 6;
			}
		}
		return bitSize;
	}
}
