/*
 * Decodes windows at 6 samples per bit. Each peak-to-peak window length maps to one, two or three
 * repeated bits with the window's polarity, or to a 0 for out-of-range lengths.
 */
package com.cylalix.audio.driver.core.decode2;

import com.cylalix.audio.driver.core.dovila.util.DecodeFrame;

import java.util.LinkedList;

public class Decoder22050 extends DecodeThread {

	public Decoder22050(LinkedList queue, DecodeManager mgr) {
		super(queue, mgr);
		symbolLength = 6;
	}

	@Override
	protected int classifyWindow(DecodeFrame w) {
		// The length excludes one end. For example, peakStart 100 and peakEnd 112 give 12, which
		// falls in 9 to 15 and pushes two bits. Below 4, w.type is left unchanged.
		int windowSize = w.peakEnd - w.peakStart;
        
        if (windowSize < 4) {
            processBit(0);
            return 0;
        } else if (windowSize <= 8) {
            processBit(w.positive ? 1 : -1);
            w.type = 1;
            return 1;
        } else if (windowSize <= 15) {
            processBit(w.positive ? 1 : -1);
            processBit(w.positive ? 1 : -1);
            w.type = 2;
            return 2;
        } else if(windowSize <= 20){
            processBit(w.positive ? 1 : -1);
            processBit(w.positive ? 1 : -1);
            processBit(w.positive ? 1 : -1);
            w.type = 3;
            return 3;
        }else{
        	processBit(0);
            w.type = 0;
            return 0;
        }
	}

}
