/*
 * Turns each window of same-sign samples into one to three bits of its sign, chosen by the
 * window's inclusive length, and advances by swapping two reused window objects.
 */
package com.cylalix.audio.driver.core.codec.config;

import com.cylalix.audio.driver.core.IV.util.DebugLog;
import com.cylalix.audio.driver.core.IV.util.FrameState;
import com.cylalix.audio.driver.core.IV.util.TimeProfiler;

import java.util.LinkedList;

public class Decoder14700
  extends DecodeThread
{
  public Decoder14700(LinkedList queue, DecodeManager dm)
  {
    super(queue, dm);
    this.scanBits = 3;
  }
  
  @Override
  protected int emitWindowBits(FrameState win)
  {
    // Inclusive length: a window from 10 to 15 spans 6 samples and yields two bits; more than 11
    // pushes a 0 and reports width 0.
    int i = win.endIndex - win.startIndex + 1;
    DebugLog.log(String.valueOf(i) + "/" + this.bitCount + "/" + this.bitReadPos);
    if (i <= 4)
    {
      pushBit(win.positive ? 1 : -1);
      win.bitWidth = 1;
      return 1;
    }
    if (i <= 7)
    {
      pushBit(win.positive ? 1 : -1);
      pushBit(win.positive ? 1 : -1);
      win.bitWidth = 2;
      return 2;
    }
    if (i <= 11)
    {
      pushBit(win.positive ? 1 : -1);
      pushBit(win.positive ? 1 : -1);
      pushBit(win.positive ? 1 : -1);
      win.bitWidth = 3;
      return 3;
    }
    pushBit(0);
    win.bitWidth = 0;
    return 0;
  }
  
  @Override
  protected int advanceWindow()
  {
    TimeProfiler.markAnalyseStart();
    int i = findNextWindow();
    if (i == -1)
    {
      setState(0);
      return 0;
    }
    // Width 0 ends the pass like a missing window; otherwise the windows swap so the old current
    // object is reused, and frameStart becomes its end index.
    i = emitWindowBits(this.nextWindow);
    if (i == 0)
    {
      setState(0);
      return 0;
    }
    this.nextWindow.valid = true;
    FrameState previous = this.curWindow;
    this.curWindow = this.nextWindow;
    this.nextWindow = previous;
    this.frameStart = this.nextWindow.endIndex;
    TimeProfiler.markAnalyseEnd();
    return 0;
  }
}
