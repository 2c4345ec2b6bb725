package com.cylalix.audio.driver.core.VI.decode;

import java.util.LinkedList;

/**
 * Decodes runs where a half cell is about windowSize 12 samples (3675 baud at 44100 Hz), with
 * the base class's bands: runs of 9-17, 18-30 and 31-40 samples give one, two and three symbols.
 */
public class Decode3675Thread extends DecodeThread {

    public Decode3675Thread(LinkedList linkedList, DecodeManager dm) {
        super(linkedList, dm);

        windowSize = 12;
    }
}
