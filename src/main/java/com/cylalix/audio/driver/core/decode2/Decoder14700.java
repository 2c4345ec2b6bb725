package com.cylalix.audio.driver.core.decode2;

import com.cylalix.audio.driver.core.dovila.util.DecodeFrame;
import com.cylalix.audio.driver.core.dovila.util.LogQueue;
import com.cylalix.audio.driver.core.dovila.util.Profiler;

import java.util.LinkedList;

/*
 * 每个bit占3个采样点的解码线程
 */
public class Decoder14700 extends DecodeThread 
{
	/**
	 * Each bit spans 3 samples here, so the window-length thresholds in classifyWindow are sized
	 * for that.
	 */
	public Decoder14700(LinkedList queue, DecodeManager mgr){
		super(queue, mgr);
		symbolLength = 3;
	}

	/**
	 * Always returns 0. A missing peak or an invalid window stops with setState(0). Otherwise the
	 * two DecodeFrame objects swap roles rather than being reallocated, and nextWindow then holds
	 * the previously current frame, whose peakEnd becomes decodeStart.
	 */
	@Override
    protected int advanceWindow() 
	{
		Profiler.markAnalyseStart();
        int peekIdx = findPeekIndex();
   
        if (peekIdx == -1) {
            setState(0);
            return 0;
        }
        
        int symbol = classifyWindow(nextWindow);
        if(symbol == 0){
        	setState(0);
            return 0;
        }
        
        nextWindow.active = true;

        DecodeFrame tmp = curWindow;
        curWindow = nextWindow;
        nextWindow = tmp;

        decodeStart = nextWindow.peakEnd;

        Profiler.markAnalyseEnd();
        return 0;
    }
    
    // 按窗口长度判定连续相同比特的个数
    @Override
    protected int classifyWindow(DecodeFrame w)
    {
        // The length is inclusive of both ends. For example, peakStart 10 and peakEnd 13 give 4
        // samples, which is one bit.
        int windowSize = w.peakEnd - w.peakStart + 1;
        LogQueue.addEntry(windowSize + "/" + bitCount + "/" + bitStart);
  
        // Up to 4 samples is 1 bit, 5–7 is 2 bits and 8–11 is 3 bits. Anything longer feeds
        // processBit(0) and returns 0, which makes advanceWindow stop.
        if (windowSize <= 4) {
            processBit(w.positive ? 1 : -1);
            w.type = 1;
            return 1;
        } else if (windowSize <= 7) {
            processBit(w.positive ? 1 : -1);
            processBit(w.positive ? 1 : -1);
            w.type = 2;
            return 2;
        } else if (windowSize <= 11) {
            processBit(w.positive ? 1 : -1);
            processBit(w.positive ? 1 : -1);
            processBit(w.positive ? 1 : -1);
            w.type = 3;
            return 3;
        } else {
            processBit(0);
            w.type = 0;
            return 0;
        }
    }
}
