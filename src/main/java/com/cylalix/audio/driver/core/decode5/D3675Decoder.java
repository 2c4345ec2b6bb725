package com.cylalix.audio.driver.core.decode5;

import java.util.LinkedList;

/**
 * Decoder for 12 samples per half-bit: mode 0 at 44100, as DecodeFactory picks it. The run widths
 * are those of DecodeThread.decodeBlock.
 */
public class D3675Decoder extends DecodeThread {

    public D3675Decoder(LinkedList<short[]> frameQueue, DecodeManager dm) {
        super(frameQueue, dm);
        // windowSize is static, and the 14700 and 22050 decoders change it.
        windowSize = 12;
    }
}
