/*
 * Builds square-wave PCM at two static levels to send bytes as audio. encodeData first computes
 * the exact buffer length. It then writes a preamble of 0 bits, groups of up to four bytes each
 * preceded by a lead-in, a 3-bit trailer and a silence tail. generateTone and generateAltTone
 * write only a preamble, a lead-in, one bit and the trailer. Each helper returns the next write
 * position, and several read the previous sample, so they must run in order on one buffer.
 */
package com.cylalix.audio.driver.core.VI.decode;

import com.cylalix.audio.driver.core.VI.util.Profiler;

/**
 * 波形生成器
 * 包括生成初始波形、编码数据、音调
 */
public class WaveGenerator {

    //波形引导长度
    public static int leadCount = 100;
    //波形结束尾部静默长度
    public static int tailCount = 100;
    //前导码位数
    public static int preambleBits = 64;
    //波形结束静默长度
    public static int silenceCount = 300;
    public static int offsetCount = 0;
    public static int markCount = 0;

    /**
     * MODE_1 and MODE_2 have no samplesPerBit entry, so the encoders return null for them.
     */
    public final static int MODE_0 = 0;
    public final static int MODE_1 = 1;
    public final static int MODE_2 = 2;
    public final static int MODE_3 = 3;

    public final static int RATE_44100 = 44100;
    public final static int RATE_22050 = 22050;
    public final static int RATE_11025 = 11025;

    /**
     * emitBit compares the previous sample with highLevel, so any other value, lowLevel included,
     * counts as low.
     */
    private static short highLevel = 16383;
    private static short lowLevel = -16384; //0xC000

    public static short getHighLevel() {
        return highLevel;
    }

    public static void setHighLevel(short highLevel) {
        WaveGenerator.highLevel = highLevel;
    }

    public static short getLowLevel() {
        return lowLevel;
    }

    public static void setLowLevel(short lowLevel) {
        WaveGenerator.lowLevel = lowLevel;
    }

    ///////////////////////////////////////////////////////////////////////////

    private static int fillLowThenHigh(short[] pcm, int start, int num) {

        // With an odd num the second half gets the extra sample, e.g. num 5 gives 2 low and 3
        // high; every samplesPerBit used here is even.
        for (int i = 0; i < num; ++i) {
            if (i < num / 2)
                pcm[start + i] = lowLevel;
            else
                pcm[start + i] = highLevel;
        }

        return start + num;
    }

    ///////////////////////////////////////////////////////////////////////////

    private static int fillHighThenLow(short[] pcm, int start, int num) {

        for (int i = 0; i < num; ++i) {
            if (i < num / 2)
                pcm[start + i] = highLevel;
            else
                pcm[start + i] = lowLevel;
        }

        return start + num;
    }

    private static int fillHigh(short[] pcm, int start, int num) {
        for (int i = 0; i < num; ++i) {
            pcm[start + i] = highLevel;
        }

        return start + num;
    }

    private static int fillLow(short[] pcm, int start, int num) {
        for (int i = 0; i < num; ++i) {
            pcm[start + i] = lowLevel;
        }

        return start + num;
    }

    /**
     * Every bit changes level at mid-bit; a 0 also changes level at the bit boundary, while a 1
     * continues the previous level. After a high sample, 0 writes low-then-high and 1 writes
     * high-then-low; at pos 0 low-then-high is used.
     */
    private int emitBit(int bit, short[] pcm, int pos, int samplesPerBit) {
        if (pos == 0) {
            pos = fillLowThenHigh(pcm, pos, samplesPerBit);
        } else if (bit == 0) {
            if (pcm[pos - 1] == highLevel)
                pos = fillLowThenHigh(pcm, pos, samplesPerBit);
            else
                pos = fillHighThenLow(pcm, pos, samplesPerBit);
        } else
            if (pcm[pos - 1] == highLevel)
                pos = fillHighThenLow(pcm, pos, samplesPerBit);
            else
                pos = fillLowThenHigh(pcm, pos, samplesPerBit);
        return pos;
    }

    private int emitPreamble(short[] pcm, int pos, int samplesPerBit) {
        for (int i = 0; i < preambleBits; ++i)
            pos = emitBit(0, pcm, pos, samplesPerBit);
        return pos;
    }

    private int emitLeadIn(short[] pcm, int pos, int samplesPerBit) {
        // Writes a full bit of the level opposite the previous sample, then a 0 bit. It reads
        // pcm[pos - 1], so preambleBits must be at least 1.
        if (pcm[pos - 1] == highLevel) {
            pos = emitBit(0, pcm, fillLow(pcm, pos, samplesPerBit), samplesPerBit);
        }
        else {
            pos = emitBit(0, pcm, fillHigh(pcm, pos, samplesPerBit), samplesPerBit);
        }
        return pos;
    }

    private int emitTrailer(short[] pcm, int pos, int samplesPerBit) {
        // Three whole-bit runs of alternating level, the first opposite the previous sample.
        if (pcm[pos - 1] == highLevel) {
            pos = fillLow(pcm, pos, samplesPerBit);
            pos = fillHigh(pcm, pos, samplesPerBit);
            pos = fillLow(pcm, pos, samplesPerBit);
        }
        else {
            pos = fillHigh(pcm, pos, samplesPerBit);
            pos = fillLow(pcm, pos, samplesPerBit);
            pos = fillHigh(pcm, pos, samplesPerBit);
        }
        return pos;
    }

    ///////////////////////////////////////////////////////////////////////////

    public short[] encodeData(byte[] bytes, int sampleRate, int baudRate) {
        Profiler.startEncode();

        int pos;
        int samplesPerBit;

        samplesPerBit = samplesPerBit(baudRate, sampleRate);
        if (samplesPerBit == -1)
            return null;

        short[] pcm;
        int bytesLen = bytes.length, bytesPos = 0;
        // frameLen is one byte: samplesPerBit times 8.
        int frames, frameLen = samplesPerBit << 3;
        int i, j;
        //计算前导码长度
        int len = preambleBits * samplesPerBit;
        //每组最多4个字节：2bit的引导位，每个字节8bit
        do {
            // Mirrors the emit loop: one 2-bit lead-in per group of up to four bytes. With 5 bytes
            // at 24 samples per bit the parts are 1536, 816, 240, 72 and 7200, for 9864 in all.
            // Empty input still counts one lead-in, which the emit loop also writes.
            len += 2 * samplesPerBit;
            for (frames = 0; frames < 4 && bytesPos < bytesLen; bytesPos++, frames++) {
                len += frameLen;
            }
        } while (bytesPos < bytesLen);
        //计算 3bit 的结尾长度
        len += 3 * samplesPerBit;
        //结尾静默长度
        len += silenceCount * samplesPerBit;

        // Allocate buffer and initialize waveform
        pcm = new short[len];
        pos = 0;
        bytesPos = 0;

        //前置代码
        pos = emitPreamble(pcm, pos, samplesPerBit);
        while (true) {
            pos = emitLeadIn(pcm, pos, samplesPerBit);
            frames = 0;
            while (frames < 4 && bytesPos < bytes.length) {
                byte b = bytes[bytesPos];
                bytesPos++;
                frames++;
                int bit = 0;
                // Bits go out least significant first; b >> 1 sign-extends, but only 8 bits are
                // read. Example: 0x05 sends 1,0,1,0,0,0,0,0.
                for (i = 0; i < 8; ++i) {
                    bit = b & 1;
                    if (bit == 1) {
                        pos = emitBit(1, pcm, pos, samplesPerBit);
                    } else {
                        pos = emitBit(0, pcm, pos, samplesPerBit);
                    }
                    b = (byte) (b >> 1);
                }
            }
            if (bytesPos >= bytes.length) break;
        }
        pos = emitTrailer(pcm, pos, samplesPerBit);
        //  低静默 的轮流 置 0
        for (i = 0; i < (silenceCount * 7 / 10); ++i) {
            pos = emitBit(0, pcm, pos, samplesPerBit);
        }
        // The two silence loops cover silenceCount*7/10 zero bits plus silenceCount*3/10 bits of
        // zero samples, 210 + 90 with 300. Their sum never exceeds silenceCount, so other values
        // only leave a stretch at the array's zero default.
        for (i = 0; i < (silenceCount * 3 / 10); ++i) {
            for (j = 0; j < samplesPerBit; ++j) {
                if (j < samplesPerBit / 2)
                    pcm[pos + j] = 0;
                else
                    pcm[pos + j] = 0;
            }
            pos += samplesPerBit;
        }

        Profiler.endEncode();

        return pcm;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 生成音调：0，1，0，1，0，1
    public short[] generateTone(int mode, int sampleRate) {
        int pos;
        int samplesPerBit;
        short[] pcm;
        int len;

        samplesPerBit = samplesPerBit(mode, sampleRate);
        if (samplesPerBit == -1)
            return null;

        // Calculate length
        len = preambleBits * samplesPerBit;     // preamble
        len += 6 * samplesPerBit;               // '0', '1', '0', '1', '0', '1'

        // Allocate buffer
        pcm = new short[len];
        pos = 0;

        // Buffer length is the preamble plus 6 bits: 2 for the lead-in, 1 data bit and 3 for the
        // trailer.
        pos = emitPreamble(pcm, pos, samplesPerBit);
        pos = emitLeadIn(pcm, pos, samplesPerBit);
        // This 0, where generateAltTone sends a 1, is the only difference between the two tones.
        pos = emitBit(0, pcm, pos, samplesPerBit);
        emitTrailer(pcm, pos, samplesPerBit);

        return pcm;
    }

    ///////////////////////////////////////////////////////////////////////////

    public short[] generateAltTone(int mode, int sampleRate) {
        int pos;
        int samplesPerBit;
        short[] pcm;
        int len;

        samplesPerBit = samplesPerBit(mode, sampleRate);
        if (samplesPerBit == -1)
            return null;

        // Calculate length
        len = preambleBits * samplesPerBit;     // preamble
        len += 6 * samplesPerBit;               // '0', '1', '0', '1', '0', '1'

        // Allocate buffer
        pcm = new short[len];
        pos = 0;

        pos = emitPreamble(pcm, pos, samplesPerBit);
        pos = emitLeadIn(pcm, pos, samplesPerBit);
        pos = emitBit(1, pcm, pos, samplesPerBit);
        emitTrailer(pcm, pos, samplesPerBit);

        return pcm;
    }

    ///////////////////////////////////////////////////////////////////////////

    private static int samplesPerBit(int baudRate, int sampleRate) {
        int samplesPerBit = -1; // By default, return invalid value

        // MODE_3 uses 6 samples per bit at any rate; MODE_0 uses 24 at 44100, 12 at 22050 and 6 at
        // 11025. Any other pair yields -1.
        if (baudRate == MODE_3) { // 14.7K
            samplesPerBit = 6;
        }
        else if (baudRate == MODE_0) { // 3.675K
            if (sampleRate == RATE_44100)
                samplesPerBit = 24;
            else if (sampleRate == RATE_22050)
                samplesPerBit = 12;
            else if (sampleRate == RATE_11025)
                samplesPerBit = 6;
        }

        return samplesPerBit;
    }
}
