/*
 * Builds square-wave sample arrays for the audio link: a run of 0 bits as preamble, then data in
 * groups of up to four bytes, each group led by a start marker, then an end marker and a silent
 * tail. Every bit takes len samples and changes level at its midpoint. A 0 bit also flips level at
 * its start, while a 1 bit continues the previous level. Each writer returns the next free index,
 * and the array is sized beforehand so the writes never run past its end.
 */
package com.cylalix.audio.driver.core.decode5;

import com.cylalix.audio.driver.core.util2.PerfTimer;

public class WaveEncoder {
    public static int pulseWidthA = 100;
    public static int pulseWidthB = 100;
    public static int preambleBits = 64; // 引导码所包含采样bit个数
    public static int silenceUnits = 300;// 静默采样时间单位个数
    public static int sampleOffset = 0;
    public static int gapLength = 0;

    public static final int MODE_SILENT = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;

    public static final int RATE_44100 = 44100;
    public static final int RATE_22050 = 22050;
    public static final int RATE_11025 = 11025;

    /**
     * Static and shared by all encoders. writeBit finds the previous level by comparing with
     * highLevel, so the two levels must differ and must not change during an encode.
     */
    private static short highLevel = 16383;
    private static short lowLevel = -16384;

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

    /**
     * 从 idx 开始写入长度为 delta 的波形，前半段低电平，后半段高电平
     *
     * @return 结束位置索引
     */
    private static int writeLowThenHigh(short[] tmpArray, int idx, int delta) {

        // For an odd delta the second half gets the extra sample: delta 7 writes 3 low then 4
        // high.
        for (int i = 0; i < delta; i++) {
            if (i < delta / 2)
                tmpArray[idx + i] = lowLevel;
            else
                tmpArray[idx + i] = highLevel;
        }
        return idx + delta;
    }

    /**
     * 从 idx 开始写入长度为 delta 的波形，前半段高电平，后半段低电平
     *
     * @return 结束位置索引
     */
    private static int writeHighThenLow(short[] tmpArray, int idx, int delta) {
        for (int i = 0; i < delta; i++) {
            if (i < delta / 2)
                tmpArray[idx + i] = highLevel;
            else
                tmpArray[idx + i] = lowLevel;
        }
        return idx + delta;
    }

    private static int fillHigh(short[] tmpArray, int idx, int delta) {
        for (int i = 0; i < delta; i++) {
            tmpArray[idx + i] = highLevel;
        }
        return idx + delta;
    }

    private static int fillLow(short[] tmpArray, int idx, int delta) {
        for (int i = 0; i < delta; i++) {
            tmpArray[idx + i] = lowLevel;
        }
        return idx + delta;
    }

    /**
     * At index 0 it starts low. After a high sample, a 0 bit writes low-then-high and a 1 bit
     * writes high-then-low, so with len 24 a 0 after high gives 12 low then 12 high.
     */
    private int writeBit(int bit, short[] samples, int idx, int delta) {
        if (idx == 0) { // 数组起始位置
            return writeLowThenHigh(samples, idx, delta);
        }
        if (bit == 0) {
            if (samples[idx - 1] == highLevel)
                return writeLowThenHigh(samples, idx, delta);
            else
                return writeHighThenLow(samples, idx, delta);
        } else {
            if (samples[idx - 1] == highLevel) {
                return writeHighThenLow(samples, idx, delta);
            } else {
                return writeLowThenHigh(samples, idx, delta);
            }
        }
    }

    private int writePreamble(short[] samples, int idx, int delta) {
        // Writes from index 0 whatever idx is; every caller passes 0.
        int cur = 0; // 数组当前可使用索引位置
        for (int i = 0; i < preambleBits; i++)
            cur = writeBit(0, samples, cur, delta);
        return cur;
    }

    private int writeStart(short[] samples, int idx, int delta) {
        // Reads samples[idx - 1], so at least one sample must already be written, which the
        // preamble supplies. It writes a flat len-sample run at the opposite level followed by a 0
        // bit, 2*len samples in all.
        if (samples[idx - 1] == highLevel)
            return writeBit(0, samples, fillLow(samples, idx, delta), delta);
        else
            return writeBit(0, samples, fillHigh(samples, idx, delta), delta);
    }

    private int writeEnd(short[] samples, int idx, int delta) {
        // Writes three flat len-sample runs alternating from the opposite level, 3*len samples in
        // all.
        int res = 0;
        if (samples[idx - 1] == highLevel) {
            res = fillLow(samples, fillHigh(samples, fillLow(samples, idx, delta), delta), delta);
        } else {
            res = fillHigh(samples, fillLow(samples, fillHigh(samples, idx, delta), delta), delta);
        }
        return res;
    }

    public short[] encode(byte[] dataBytes, int sampleRate, int bitPerSample) {
        PerfTimer.startEncode();
        int len = samplesPerBit(bitPerSample, sampleRate);
        if (len == -1)
            return null;

        int sampleLen = 0;// 总长度

        int dataLen = dataBytes.length;

        // 引导码
        sampleLen += preambleBits * len;
        // 每组最多 4 个字节，组前有 2 个位的起始位，每字节 8 个位
        int counted = 0;
        // The do-while means empty input still counts one start marker, matching the single
        // writeStart the write loop performs.
        do {
            sampleLen += 2 * len;
            for (int j = 0; j < 4 && counted < dataLen; counted++, j++) {
                sampleLen += 8 * len;
            }
        } while (counted < dataLen);
        // 航尾３个位
        sampleLen += 3 * len;

        sampleLen += silenceUnits * len;

        // create samples
        short[] samples = new short[sampleLen];

        int idx = 0;
        // 生成引导码
        idx = writePreamble(samples, idx, len);

        // 生成数据
        int i = 0;
        do {
            idx = writeStart(samples, idx, len);

            for (int j = 0; j < 4; j++) {
                if (i > dataLen - 1) {
                    break;
                }
                byte b = dataBytes[i];
                // Bits go out least significant first; each shift only discards the bit just
                // written.
                for (int k = 0; k < 8; k++) {
                    byte mask = 0x01;
                    if ((b & mask) == 0x01) {
                        idx = writeBit(1, samples, idx, len);
                    } else {
                        idx = writeBit(0, samples, idx, len);
                    }
                    b >>= 1;
                }
                i++;
            }

        } while (i < dataBytes.length);
        idx = writeEnd(samples, idx, len);

        // The silent tail writes silenceUnits*7/10 zero bits, then silenceUnits*3/10 all-zero
        // runs; 300 gives 210 and 90. The two integer divisions never sum above silenceUnits, so
        // the writes stay inside the array.
        for (int k = 0; k < silenceUnits * 7 / 10; k++) {
            idx = writeBit(0, samples, idx, len);
        }
        for (int k = 0; k < silenceUnits * 3 / 10; k++) {
            int delta = len;
            for (int j = 0; j < delta; j++) {
                int mask = 1;
                if (j < delta / 2) {
                    mask = -1;
                }
                // Each unit here is a flat stretch of len zero samples.
                samples[idx + j] = 0;
            }
            idx = idx + delta;
        }

        PerfTimer.endEncode();
        return samples;
    }

    /**
     * The frame holds the preamble, a start marker, one 0 bit and the end marker, 64 + 2 + 1 + 3
     * units of len, with no silent tail.
     */
    public short[] encodeSilence(int bitPerSample, int sampleRate) {
        int len = samplesPerBit(bitPerSample, sampleRate);
        if (len == -1)
            return null;

        int sampleLen = 0;
        sampleLen += preambleBits * len;
        // 起始位、数据位和结束位共 6 个位
        sampleLen += 6 * len;
        // create samples
        short[] samples = new short[sampleLen];

        int idx = 0;
        // 生成引导码
        idx = writePreamble(samples, idx, len);
        // 写起始位bit 0
        idx = writeStart(samples, idx, len);
        // bit 0
        idx = writeBit(0, samples, idx, len);
        // 写结束位
        idx = writeEnd(samples, idx, len);

        return samples;
    }

    /**
     * Same frame as encodeSilence, but it carries a 1 bit.
     */
    public short[] encodeTone(int bitPerSample, int sampleRate) {
        int len = samplesPerBit(bitPerSample, sampleRate);
        if (len == -1)
            return null;

        int sampleLen = 0;
        sampleLen += preambleBits * len;
        // 起始位、数据位和结束位共 6 个位
        sampleLen += 6 * len;
        // create samples
        short[] samples = new short[sampleLen];

        int idx = 0;
        // 生成引导码
        idx = writePreamble(samples, idx, len);
        // 写起始位bit 0
        idx = writeStart(samples, idx, len);
        // bit 1
        idx = writeBit(1, samples, idx, len);
        // 写结束位
        idx = writeEnd(samples, idx, len);

        return samples;
    }

    /**
     * Mode 3 gives 6 samples per bit at any rate; mode 0 gives 24, 12 or 6 for 44100, 22050 or
     * 11025. Anything else is -1, which makes every encoder return null.
     */
    private static int samplesPerBit(int bitPerSample, int sampleRate) {
        int len = -1;
        if (bitPerSample == MODE_THREE) {
            len = 3 * 2;
        } else if (bitPerSample == MODE_SILENT) {
            if (sampleRate == RATE_44100)
                len = 24;
            else if (sampleRate == RATE_22050)
                len = 12;
            else if (sampleRate == RATE_11025)
                len = 6;
        }
        return len;
    }
}
