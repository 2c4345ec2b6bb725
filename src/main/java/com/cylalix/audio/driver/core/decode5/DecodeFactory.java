/*
 * Picks a decoder subclass by computing how many samples one unit spans for the given rate and
 * mode, and returns null for any pair it doesn't cover.
 */
package com.cylalix.audio.driver.core.decode5;

import com.cylalix.audio.driver.core.util2.Logger;

import java.util.LinkedList;

class DecodeFactory {

    public static DecodeThread create(int samplePerSecond, int bitPerSample, LinkedList<short[]> frameQueue, DecodeManager dm) {
        int bit0Units;
        switch (bitPerSample) {
            case 0:
                // Mode 0 divides by 3675, so 44100 gives 12, 22050 gives 6 and 11025 gives 3.
                bit0Units = samplePerSecond / 3675;
                break;
            case 3:
                // Mode 3 divides by 14700, so 44100 gives 3 while 22050 gives 1, which falls to
                // null.
                bit0Units = samplePerSecond / 14700;
                break;
            default:
                return null;
        }
        switch (bit0Units) {
            case 12:
                Logger.info("DecodeFactory", "create D3675 thread!");
                return new D3675Decoder(frameQueue, dm);
            case 6:
                Logger.info("DecodeFactory", "create D22050 thread!");
                return new D22050Decoder(frameQueue, dm);
            // Both mode 0 at 11025 and mode 3 at 44100 reach this case.
            case 3:
                Logger.info("DecodeFactory", "create D14700 thread!");
                return new D14700Decoder(frameQueue, dm);
            default:
                return null;
        }
    }
}
