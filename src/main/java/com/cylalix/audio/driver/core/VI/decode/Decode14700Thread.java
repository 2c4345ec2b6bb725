/*
 * Turns the length of a same-polarity sample run into +1 or -1 symbols, for the decoder that
 * DecodeFactory picks when the sample rate divided by the symbol rate is 3. advanceWindow finds
 * the next peak and lets decodeWindow push symbols and set nextWindow's slot count. It then swaps
 * currentWindow and nextWindow so the two FrameInfo objects are reused. A missing peak or a 0
 * result sets STATE_IDLE instead.
 */
package com.cylalix.audio.driver.core.VI.decode;

import com.cylalix.audio.driver.core.VI.util.FrameInfo;
import com.cylalix.audio.driver.core.VI.util.LogBuffer;
import com.cylalix.audio.driver.core.VI.util.Profiler;

import java.util.LinkedList;

public class Decode14700Thread extends DecodeThread {

    public Decode14700Thread(LinkedList linkedList, DecodeManager dm) {
        super(linkedList, dm);

        windowSize = 3;
    }

    ///////////////////////////////////////////

    @Override
    protected int decodeWindow(FrameInfo pframe) {
        // Inclusive length: a window from index 10 to 15 gives 6 samples, which falls in the
        // two-symbol bin.
        int fPoint = pframe.endIndex - pframe.startIndex + 1;
        // Polarity true maps to symbol +1 and false to -1; the number of pushes always equals the
        // value stored in slots and returned.
        int headCount = pframe.polarity ? 1 : 0;
        LogBuffer.append(fPoint + "/" + symbolCount + "/" + symbolStart);
        if (fPoint <= 4) {
            pushSymbol(-1 + headCount * 2);
            pframe.slots = 1;
            return 1;
        }

        if (fPoint <= 7) {
            pushSymbol(-1 + headCount * 2);
            pushSymbol(-1 + headCount * 2);
            pframe.slots = 2;
            return 2;
        }

        if (fPoint <= 11) {
            pushSymbol(-1 + headCount * 2);
            pushSymbol(-1 + headCount * 2);
            pushSymbol(-1 + headCount * 2);
            pframe.slots = 3;
            return 3;
        }

        // Runs of 12 or more samples push a single 0 and return 0, which advanceWindow treats as a
        // stop.
        pushSymbol(0);
        pframe.slots = 0; //未确定，过

        return 0;
    }

    @Override
    protected int advanceWindow() {
        //解析数据
        Profiler.startAnalyse();
        int result;
        int findNextPeek = findNextPeek();
        if (findNextPeek == -1) {
            setState(DecodeManager.STATE_IDLE);
            return 0;
        }
        result = decodeWindow(nextWindow);
        if (result == 0) {
            setState(DecodeManager.STATE_IDLE);
            return 0;
        }
        nextWindow.ready = true;

        FrameInfo swap = currentWindow;
        currentWindow = nextWindow;
        nextWindow = swap;
        // After the swap nextWindow holds the former currentWindow, so readOffset takes that
        // window's end index.
        readOffset = nextWindow.endIndex;

        Profiler.endAnalyse();
        return 0;
    }
}
