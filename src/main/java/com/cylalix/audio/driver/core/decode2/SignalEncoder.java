/*
 * Turns a byte array into a square-wave PCM frame of 16-bit samples. encode sizes the buffer from
 * the samples-per-bit value, then writes a preamble of prePhase 0 bits. Each group of up to four
 * bytes follows as a start bit plus data bits, then come a stop bit and a gap of 0 bits followed
 * by silence. Every bit is one symbol with a level change in its middle, and each writer returns
 * the next free position. The tone-pattern methods wrap the same framing around a single data bit.
 */
package com.cylalix.audio.driver.core.decode2;

import com.cylalix.audio.driver.core.dovila.util.Profiler;

public class SignalEncoder {

	public static int preNum = 100;
	public static int endNum = 100;
    // 前导脉冲个数
    public static int prePhase = 64;
    // 命令间隔，基数波形 * N  = 总时长
    public static int endPhase = 300;

    // 保留
    public static int baud1Phase = 0;

    public static int baud4Phase = 0;

    // 波特率基数
    public static final int SYMBOL_0 = 0;
    public static final int SYMBOL_1 = 1;
    public static final int SYMBOL_2 = 2;
    public static final int SYMBOL_3 = 3;

    // 采样率
    public static final int RATE_44100 = 44100;
    public static final int RATE_22050 = 22050;
    public static final int RATE_11025 = 11025;

    // 波形高低电平的幅值
    private static short highLevel = 0x3fff;
    /**
     * 0x3fff is 16383, and 0xc000 as a short is -16384. Both are static, so the setters change
     * every encoder. writeBit and the start and stop bits compare only against highLevel, so any
     * other sample counts as low.
     */
    private static short lowLevel = (short) 0xc000;

    public static short getHighLevel() {
        return highLevel;
    }

    public static void setHighLevel(short highLevel) {
        SignalEncoder.highLevel = highLevel;
    }

    public static short getLowLevel() {
        return lowLevel;
    }

    public static void setLowLevel(short lowLevel) {
        SignalEncoder.lowLevel = lowLevel;
    }

    // 前半低电平、后半高电平的方波
    private static int writeLowThenHigh(short[] buffer, int pos, int symbolLength) {
        for (int i = 0; i < symbolLength; i++) {
            // For an odd symbolLength the second half gets the extra sample; for example, 5 gives
            // 2 low then 3 high.
            if (i < symbolLength / 2) {
                buffer[pos + i] = lowLevel;
            } else {
                buffer[pos + i] = highLevel;
            }
        }
        return pos + symbolLength;
    }

    // 前半高电平、后半低电平的方波
    private static int writeHighThenLow(short[] buffer, int pos, int symbolLength) {
        for (int i = 0; i < symbolLength; i++) {
            if (i < symbolLength / 2) {
                buffer[pos + i] = highLevel;
            } else {
                buffer[pos + i] = lowLevel;
            }
        }
        return pos + symbolLength;
    }

    private static int fillHigh(short[] buffer, int pos, int symbolLength) {
        for (int i = 0; i < symbolLength; i++) {
            buffer[pos + i] = highLevel;
        }
        return pos + symbolLength;
    }

    private static int fillLow(short[] buffer, int pos, int symbolLength) {
        for (int i = 0; i < symbolLength; i++) {
            buffer[pos + i] = lowLevel;
        }
        return pos + symbolLength;
    }

    // 0 与前一采样点电平连续，1 在边界处翻转
    private int writeBit(int bit, short[] buffer, int pos, int symbolLength) {
        // The first symbol has no previous sample to read, so it always starts low.
        if (pos == 0) {
            return writeLowThenHigh(buffer, pos, symbolLength);
        }
        // A 0 always changes level at the symbol boundary, and a 1 continues the previous level.
        // For example, after a high sample a 0 starts low and a 1 starts high.
        if (bit == 0) {
            if (buffer[pos - 1] == highLevel)
                return writeLowThenHigh(buffer, pos, symbolLength);
            else
                return writeHighThenLow(buffer, pos, symbolLength);
        } else {
            if (buffer[pos - 1] == highLevel)
                return writeHighThenLow(buffer, pos, symbolLength);
            else
                return writeLowThenHigh(buffer, pos, symbolLength);
        }
    }

    /**
     * 传送包头的波形
     */
    private int writePreamble(short[] buffer, int pos, int symbolLength) {
    	// prePhase must be at least 1, because the start bit reads buffer[pos - 1].
    	for (int i = 0; i < prePhase; i++) {
            pos = writeBit(0, buffer, pos, symbolLength);
        }
    	return pos;
    }

    /**
     * 传送数据标识一个start bit
     */
    private int writeStartBit(short[] buffer, int pos, int symbolLength) {
    	// Reads buffer[pos - 1], so a preamble must come first. The start bit is one flat symbol
    	// opposite the last level followed by a 0 bit, two symbols in all.
    	int curPos = 0;
    	
    	if (buffer[pos - 1] == highLevel){
    		curPos = fillLow(buffer, pos, symbolLength);
    		curPos = writeBit(0, buffer, curPos, symbolLength);
    	}
    	else{
    		curPos = fillHigh(buffer, pos, symbolLength);
    	    curPos = writeBit(0, buffer, curPos, symbolLength);
    	}
    	return curPos;
    }

    /**
     * 传送stop bit
     */
    private int writeStopBit(short[] buffer, int pos, int symbolLength) {
    	// Three flat symbols alternate, starting opposite the last level, which matches the
    	// three-symbol stop length counted in encode.
    	if (buffer[pos - 1] == highLevel){
    		pos = fillLow(buffer, pos, symbolLength);
        	pos = fillHigh(buffer, pos, symbolLength);
        	pos = fillLow(buffer, pos, symbolLength);
        }
        else{
        	pos = fillHigh(buffer, pos, symbolLength);
        	pos = fillLow(buffer, pos, symbolLength);
        	pos = fillHigh(buffer, pos, symbolLength);
        }
    	
    	return pos;
    }

    public short[] encode(byte[] appSendbuffer, int sampleRate, int SYMBOL) {
        Profiler.markEncodeStart();

        // 一个bit所占采样点个数
        int originLen = samplesPerBit(SYMBOL, sampleRate);
        if (originLen == -1) {
            return null;
        }

        // 总长度 = 前导 + 每4字节一个start bit及其数据位 + stop bit + 帧间隔
        int header_out_size = prePhase * originLen;

        int gapLength = endPhase * originLen;
        
        
        // Example: 5 bytes of SYMBOL_0 at 44100 use 24 samples per bit. That gives a preamble of
        // 1536, two groups with start bits of 96 plus data of 960, a stop of 72 and a gap of 7200,
        // for 9864 in total.
        int headerLength = originLen * 2;
        int stopLength = headerLength + originLen;
        int totalLength = header_out_size;
        int counted = 0;
        // The do-while runs at least once, so an empty array still gets one start bit and no data.
        // The write loop below repeats this grouping exactly.
        do {
            totalLength += headerLength;// start bit
            for (int byteCount = 0; byteCount < 4 && counted < appSendbuffer.length; byteCount++, counted++) {
                totalLength += originLen * 8;// data bits
            }
        } while (counted < appSendbuffer.length);
        totalLength += stopLength;
        totalLength += gapLength;
        short[] buffer = new short[totalLength];

        int pos = 0;

        // preamble
        pos = writePreamble(buffer, pos, originLen);

        int index = 0;
        do {
            pos = writeStartBit(buffer, pos, originLen);

            for (int byteCount = 0; byteCount < 4 && index < appSendbuffer.length; byteCount++, index++) {
                // The byte is sign-extended, but only its low eight bits are read, least
                // significant first. For example, 0x05 sends 1, 0, 1 and then five 0s.
                int value = appSendbuffer[index];
                for (int j = 0; j < 8; j++) {
                    if ((value & 1) == 1) {
                        pos = writeBit(1, buffer, pos, originLen);
                    } else {
                        pos = writeBit(0, buffer, pos, originLen);
                    }
                    value >>= 1;
                }
            }
        } while (index < appSendbuffer.length);

        pos = writeStopBit(buffer, pos, originLen);

        // gap
        int gApLength = endPhase * 7 / 10;
        // 210 zero bits here plus 90 silent symbols below fill gapLength exactly for 300. Other
        // endPhase values can round short, which leaves trailing zeros but never overflows.
        for(int i = 0; i < gApLength; i++){
        	pos = writeBit(0, buffer, pos, originLen);
        }
        
        int sss = endPhase * 3 / 10;
        for(int i = 0; i < sss; i++){
        	// Both branches store 0, so these symbols are silence.
        	for (int j = 0; j < originLen; j++) {
        		if(j < originLen / 2){
        			buffer[pos + j] = 0; 
        		}else{
        			buffer[pos + j] = 0; 
        		}
            }
        	pos += originLen;
        }

        Profiler.markEncodeEnd();
        return buffer;
    }

    public short[] makeTonePattern(int waveBase, int sampleRate) {
        int originLen = samplesPerBit(waveBase, sampleRate);
        if (originLen == -1) {
            return null;
        }

        // The 6 extra symbols are the 2-symbol start bit, one data bit and the 3-symbol stop bit,
        // so the buffer is filled exactly.
        int header_size = prePhase * originLen + (originLen * 6);

        short[] buffer = new short[header_size];

        int idx = 0;
        // preamble
        idx = writePreamble(buffer, idx, originLen);
        idx = writeStartBit(buffer, idx, originLen);

        // data bit
        idx = writeBit(0, buffer, idx, originLen);

        idx = writeStopBit(buffer, idx, originLen);

        return buffer;
    }

    /**
     * Builds the same frame as makeTonePattern, except that the single data bit is 1.
     */
    public short[] makeInvertedTonePattern(int waveBase, int sampleRate) {
        int originLen = samplesPerBit(waveBase, sampleRate);
        if (originLen == -1) {
            return null;
        }

        int header_size = prePhase * originLen + (originLen * 6);

        short[] buffer = new short[header_size];

        int idx = 0;
        // preamble
        idx = writePreamble(buffer, idx, originLen);
        idx = writeStartBit(buffer, idx, originLen);

        // data bit
        idx = writeBit(1, buffer, idx, originLen);

        idx = writeStopBit(buffer, idx, originLen);

        return buffer;
    }


    /**
     * SYMBOL_3 gives 6 at any rate, and SYMBOL_0 gives 24, 12 or 6 for the three named rates.
     * Every other input gives -1, and the encode methods then return null.
     */
    private static int samplesPerBit(int waveBase, int sampleRate) {
        int sampleCountPerBit = -1;
        if (waveBase == SYMBOL_3) {
            sampleCountPerBit = 6;
        } else if (waveBase == SYMBOL_0) {
            if (sampleRate == RATE_44100) {
                sampleCountPerBit = 24;
            } else if (sampleRate == RATE_22050) {
                sampleCountPerBit = 12;
            } else if (sampleRate == RATE_11025) {
                sampleCountPerBit = 6;
            }
        }

        return sampleCountPerBit;
    }
}
