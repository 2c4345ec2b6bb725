/*
 * Converts each run between two detected signal edges into one to three signed bit marks, with
 * tighter length bands than the 22050 decoder, and sets the inherited window size to 3.
 * processNextBlock finds the next block and decodes it. On success it swaps that block into
 * currentBlock, so two Frame objects stay in rotation.
 */
package com.cylalix.audio.driver.core.decode5;

import com.cylalix.audio.driver.core.util2.Frame;
import com.cylalix.audio.driver.core.util2.LogBuffer;
import com.cylalix.audio.driver.core.util2.PerfTimer;

import java.util.LinkedList;

public class D14700Decoder extends DecodeThread {

    public D14700Decoder(LinkedList<short[]> frameQueue, DecodeManager dm) {
        super(frameQueue, dm);
        windowSize = 3;
    }

    @Override
    protected int decodeBlock(Frame block) {
        // The +1 counts both edge samples. Edges at 10 and 15 give delta 6, which lands in the 5–7
        // band and pushes two marks.
        int delta = block.edgeEnd - block.edgeStart + 1;// 相邻区间长度

        LogBuffer.add(delta + "/" + bitCount + "/" + bitStart);

        if (delta <= 4) {
            pushBit(block.high ? 1 : -1);
            block.bits = 1;
            return 1;
        } else if (delta <= 7) {
            pushBit(block.high ? 1 : -1);
            pushBit(block.high ? 1 : -1);
            block.bits = 2;
            return 2;
        } else if (delta <= 11) {
            pushBit(block.high ? 1 : -1);
            pushBit(block.high ? 1 : -1);
            pushBit(block.high ? 1 : -1);
            block.bits = 3;
            return 3;
        }
        // Runs longer than 11 samples push a 0 mark and return 0, which processNextBlock treats as
        // a stop and resets the decode state.
        pushBit(0);
        block.bits = 0;
        return 0;
    }

    @Override
    protected int processNextBlock() {
        PerfTimer.startAnalyse();
        int start = findPeakBlock();
        if (start == -1) {
            setDecodeState(0);
            return 0;
        }
        int bits = 0;
        if ((bits = decodeBlock(nextBlock)) == 0) {
            setDecodeState(0);
            return 0;
        }
        nextBlock.valid = true;
        // 交换当前块与下一块
        Frame previous = this.currentBlock;
        this.currentBlock = nextBlock;
        nextBlock = previous;
        readPos = nextBlock.edgeEnd;
        PerfTimer.endAnalyse();
        return 0;
    }
}
