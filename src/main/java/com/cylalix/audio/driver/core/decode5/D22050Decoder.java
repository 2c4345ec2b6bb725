/*
 * Maps each edge-to-edge run length to signed bit marks, with a window size of 6 and length bands
 * roughly twice those of the 14700 decoder.
 */
package com.cylalix.audio.driver.core.decode5;

import com.cylalix.audio.driver.core.util2.Frame;

import java.util.LinkedList;

public class D22050Decoder extends DecodeThread {

    public D22050Decoder(LinkedList<short[]> frameQueue, DecodeManager dm) {
        super(frameQueue, dm);
        windowSize = 6;
    }

    @Override
    protected int decodeBlock(Frame block) {
        // There is no +1 here, so edges at 10 and 18 give delta 8, which still yields one mark.
        int delta = block.edgeEnd - block.edgeStart;// 相邻区间长度
        // Runs under 4 push a 0 mark and fall through to return 0 without touching block.bits,
        // unlike the over-20 case, which sets it to 0.
        if (delta < 4) {
            pushBit(0);
        } else if (delta <= 8) {
            pushBit(block.high ? 1 : -1);
            block.bits = 1;
            return 1;
        } else if (delta <= 15) {
            pushBit(block.high ? 1 : -1);
            pushBit(block.high ? 1 : -1);
            block.bits = 2;
            return 2;
        } else if (delta <= 20) {
            pushBit(block.high ? 1 : -1);
            pushBit(block.high ? 1 : -1);
            pushBit(block.high ? 1 : -1);
            block.bits = 3;
            return 3;
        } else {
            pushBit(0);
            block.bits = 0;
            return 0;
        }
        return 0;
    }

}
