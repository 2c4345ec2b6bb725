/*
 * Builds square-wave PCM frames from bytes. Every bit spans one period of duration samples with a
 * level change in its middle. A 0 bit also flips the level at its start while a 1 bit does not, so
 * each bit depends on the last sample written. A frame is a preamble of 0 bits, then groups of up
 * to four bytes each led by a start sequence, then an end sequence and a silent tail. The two
 * single-bit signals use the same framing around one data bit, and the high and low levels are
 * static and shared by every instance.
 */
package com.cylalix.audio.driver.core.decode4;

import com.cylalix.audio.driver.core.dovila.common.PerfTimer;

public class WaveEncoder {

	public static int startPadding = 100;
	public static int endPadding = 100;
	/**
	 * Number of 0 bits in the preamble, each duration samples long.
	 */
	public static int preambleRepeats = 64;
	/**
	 * Number of periods in the tail after the end sequence. The array is sized for all of them;
	 * 70% are filled with 0 bits and 30% with zero samples.
	 */
	public static int silenceFrames = 300;
	public static int shortSymbolLength = 0;
	public static int longSymbolLength = 0;

	// baudrate
	public static final int MODE_NORMAL = 0;
	public static final int MODE_RESERVED_1 = 1;
	public static final int MODE_RESERVED_2 = 2;
	public static final int MODE_FAST = 3;

	// sample rate
	public static final int SAMPLE_RATE_44100 = 44100;
	public static final int SAMPLE_RATE_22050 = 22050;
	public static final int SAMPLE_RATE_11025 = 11025;

	private static short highLevel = 0x3fff;
	private static short lowLevel = (short)0xc000;

	/**
	 * Both levels are static, so the setters change the output of every encoder.
	 */
	public static short getHighLevel() {
		return highLevel;
	}

	public static void setHighLevel(short highLevel) {
		WaveEncoder.highLevel = highLevel;
	}

	public static short getLowLevel() {
		return lowLevel;
	}

	public static void setLowLevel(short lowLevel) {
		WaveEncoder.lowLevel = lowLevel;
	}

	private static int writeLowThenHigh(short[] wave, int index, int duration) {
		for (int i = 0; i < duration; i++) {
			// For an odd duration the second half gets the extra sample: duration 5 writes 2 low
			// samples, then 3 high.
			if (i < duration / 2) {
				wave[index + i] = lowLevel;
			} else {
				wave[index + i] = highLevel;
			}
		}
		return index + duration;
	}

	private static int writeHighThenLow(short[] wave, int index, int duration) {
		for (int i = 0; i < duration; i++) {
			if (i < duration / 2) {
				wave[index + i] = highLevel;
			} else {
				wave[index + i] = lowLevel;
			}
		}
		return index + duration;
	}

	private static int fillHigh(short[] wave, int index, int duration) {
		for (int i = 0; i < duration; i++) {
			wave[index + i] = highLevel;
		}
		return index + duration;
	}

	private static int fillLow(short[] wave, int index, int duration) {
		for (int i = 0; i < duration; i++) {
			wave[index + i] = lowLevel;
		}
		return index + duration;
	}

	private int writeBit(int data, short[] wave, int index, int duration) {
		// The first sample of a wave always starts low-then-high, whatever the bit value.
		if (index == 0) {
			return writeLowThenHigh(wave, index, duration);
		}
		// A 0 bit starts at the level opposite the previous sample, and a 1 bit continues at the
		// same level. Either way the level changes at mid-bit.
		if (data == 0) {
			if (wave[index - 1] == highLevel) {
				return writeLowThenHigh(wave, index, duration);
			}
			return writeHighThenLow(wave, index, duration);
		} else {
			if (wave[index - 1] == highLevel) {
				return writeHighThenLow(wave, index, duration);
			}
			return writeLowThenHigh(wave, index, duration);
		}
	}

	// always written from the start of the wave
	private int writePreamble(short[] wave, int index, int duration) {
		int end = 0;
		for (int i = 0; i < preambleRepeats; i++) {
			end = writeBit(0, wave, end, duration);
		}
		return end;
	}

	private int writeStartSequence(short[] wave, int index, int duration) {
		// Reads wave[index - 1], so it needs index > 0, which always holds after the preamble. It
		// writes one full period at the opposite level, longer than any half-period run in the
		// data, then a 0 bit, for 2 * duration samples in all.
		if (wave[index - 1] == highLevel) {
			index = fillLow(wave, index, duration);
			return writeBit(0, wave, index, duration);
		}
		index = fillHigh(wave, index, duration);
		return writeBit(0, wave, index, duration);
	}

	private int writeEndSequence(short[] wave, int index, int duration) {
		// Writes three full-period runs of alternating level, starting opposite the last sample,
		// for 3 * duration samples.
		if (wave[index - 1] == highLevel) {
			index = fillLow(wave, index, duration);
			index = fillHigh(wave, index, duration);
			index = fillLow(wave, index, duration);
		} else {
			index = fillHigh(wave, index, duration);
			index = fillLow(wave, index, duration);
			index = fillHigh(wave, index, duration);
		}
		return index;
	}

	public short[] encodeFrame(byte[] data, int sampleRate, int mode) {
		PerfTimer.markEncodeStart();
		int duration = getSamplesPerBit(mode, sampleRate);
		// A mode and rate pair with no bit length yields null instead of a wave.
		if (duration == -1) {
			return null;
		}
		int length = data.length;
		int preambleDuration = preambleRepeats * duration;
		int sliceDuration = duration * 8;
		int slowDuration = silenceFrames * duration;
		int startDuration = duration * 2;
		int endDuration = duration * 3;
		int i = 0;
		int totalDuration = 0;
		// This first pass only sizes the array: preamble, 2 * duration per group of up to 4 bytes,
		// 8 * duration per byte, then the end sequence and silence. At mode 0 and 44100 (duration
		// 24), 5 bytes give 1536 + 2 * 48 + 5 * 192 + 72 + 7200 = 9864 samples. Empty data still
		// gets one start sequence because the loop is do-while.
		int k = preambleDuration + totalDuration;
		// every group of up to 4 bytes is preceded by a start sequence
		do {
			k += startDuration;
			for (int j = 0; j < 4 && i < length; i++, j++) {
				k += sliceDuration;
			}
		} while (i < length);
		totalDuration = k + endDuration + slowDuration;
		short[] wave = new short[totalDuration];
		k = 0;
		int index = writePreamble(wave, 0, duration);
		do {
			index = writeStartSequence(wave, index, duration);
			for (int l = 0; l < 4 && k < data.length; k++, l++) {
				byte b = data[k];
				for (int m = 0; m < 8; m++) {
					// Bits go out least significant first. Shifting the signed byte only
					// sign-extends above bit 7, so all 8 bits read are the original ones.
					if ((b & 0x01) == 1) {
						index = writeBit(1, wave, index, duration);
					} else {
						index = writeBit(0, wave, index, duration);
					}
					b >>= 1;
				}
			}
		} while (k < data.length);
		index = writeEndSequence(wave, index, duration);
		// With silenceFrames at 300 this writes 210 zero bits, then 90 periods of 0 samples. If
		// the integer divisions sum to less than silenceFrames, the rest of the array keeps Java's
		// default value of 0.
		for (int n = 0; n < silenceFrames * 7 / 10; n++) {
			index = writeBit(0, wave, index, duration);
		}
		for (int i1 = 0; i1 < silenceFrames * 3 / 10; i1++) {
			for (int i2 = 0; i2 < duration; i2++) {
				if (i2 < duration / 2) {
					wave[index + i2] = 0;
				} else {
					wave[index + i2] = 0;
				}
			}
			index += duration;
		}
		PerfTimer.markEncodeEnd();
		return wave;
	}

	public short[] encodeSilence(int mode, int sampleRate) {
		int duration = getSamplesPerBit(mode, sampleRate);
		if (duration == -1) {
			return null;
		}
		// Sized as the preamble plus 6 periods: 2 for the start sequence, 1 for the bit and 3 for
		// the end sequence.
		int index = preambleRepeats * duration + duration * 6;
		short[] wave = new short[index];
		int i = 0;
		index = writePreamble(wave, i, duration);
		index = writeStartSequence(wave, index, duration);
		index = writeBit(0, wave, index, duration);
		index = writeEndSequence(wave, index, duration);
		return wave;
	}

	public short[] encodeInvertedSilence(int mode, int sampleRate) {
		int duration = getSamplesPerBit(mode, sampleRate);
		if (duration == -1) {
			return null;
		}
		int index = preambleRepeats * duration + duration * 6;
		short[] wave = new short[index];
		int i = 0;
		index = writePreamble(wave, i, duration);
		index = writeStartSequence(wave, index, duration);
		// The only difference from encodeSilence is that the single data bit is 1.
		index = writeBit(1, wave, index, duration);
		index = writeEndSequence(wave, index, duration);
		return wave;
	}

	private static int getSamplesPerBit(int mode, int sampleRate) {
		// Mode 3 gives 6 samples per bit at any rate. Mode 0 gives 24, 12 or 6 for 44100, 22050 or
		// 11025. Anything else gives -1, and each encode method then returns null.
		int duration = -1;
		if (mode == 3) {
			duration = 6;
			return duration;
		}

		if (mode == 0) {
			if (sampleRate == 44100) {
				duration = 24;
			} else if (sampleRate == 22050) {
				duration = 12;
			} else if (sampleRate == 11025) {
				duration = 6;
			}
		}
		return duration;
	}
}
