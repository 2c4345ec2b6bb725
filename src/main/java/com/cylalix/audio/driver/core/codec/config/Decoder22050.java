/*
 * Maps each window's length, end minus start, to a count of bits of its sign, with scanBits 6.
 */
package com.cylalix.audio.driver.core.codec.config;

import com.cylalix.audio.driver.core.IV.util.FrameState;

import java.util.LinkedList;

public class Decoder22050
  extends DecodeThread
{
  public Decoder22050(LinkedList queue, DecodeManager dm)
  {
    super(queue, dm);
    this.scanBits = 6;
  }
  
  @Override
  protected int emitWindowBits(FrameState win)
  {
    // Below 4 pushes 0 and leaves bitWidth as it was; 12 gives two bits and anything over 20 gives
    // width 0.
    int i = win.endIndex - win.startIndex;
    if (i < 4)
    {
      pushBit(0);
      return 0;
    }
    if (i <= 8)
    {
      pushBit(win.positive ? 1 : -1);
      win.bitWidth = 1;
      return 1;
    }
    if (i <= 15)
    {
      pushBit(win.positive ? 1 : -1);
      pushBit(win.positive ? 1 : -1);
      win.bitWidth = 2;
      return 2;
    }
    if (i <= 20)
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
}
