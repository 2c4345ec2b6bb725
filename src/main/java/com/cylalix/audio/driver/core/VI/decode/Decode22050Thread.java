/*
 * Bins the length of a same-polarity run into one to three +1/-1 symbols for the
 * 6-samples-per-symbol decoder. It uses the same symbol mapping as Decode14700Thread, with wider
 * thresholds.
 */
package com.cylalix.audio.driver.core.VI.decode;

import com.cylalix.audio.driver.core.VI.util.FrameInfo;

import java.util.LinkedList;

public class Decode22050Thread extends DecodeThread {

    public Decode22050Thread(LinkedList linkedList, DecodeManager dm) {
        super(linkedList, dm);

        windowSize = 6;
    }

    ///////////////////////////////////////////

    @Override
    protected int decodeWindow(FrameInfo pframe) {
        // Exclusive length: indices 10 to 20 give 10, which lands in the two-symbol bin.
        int point = pframe.endIndex - pframe.startIndex;
        int headCount = pframe.polarity ? 1 : 0;

        // Runs under 4 push 0 and leave pframe.slots unchanged.
        if (point < 4) {
            pushSymbol(0);
            return 0;
        }

        if (point <= 8) {
            pushSymbol(-1 + headCount * 2);
            pframe.slots = 1;
            return 1;
        }

        if (point <= 15) {
            pushSymbol(-1 + headCount * 2);
            pushSymbol(-1 + headCount * 2);
            pframe.slots = 2;
            return 2;
        }

        if (point <= 20) {
            pushSymbol(-1 + headCount * 2);
            pushSymbol(-1 + headCount * 2);
            pushSymbol(-1 + headCount * 2);
            pframe.slots = 3;
            return 3;
        }

        // Runs longer than 20 push 0 and report 0 slots.
        pushSymbol(0);
        pframe.slots = 0;//未确定，过

        return 0;
    }
}
