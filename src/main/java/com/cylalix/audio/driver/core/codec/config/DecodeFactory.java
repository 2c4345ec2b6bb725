package com.cylalix.audio.driver.core.codec.config;

import com.cylalix.audio.driver.core.IV.util.Logger;

import java.util.LinkedList;

class DecodeFactory
{
  /**
   * The first argument is the sample rate and the second the mode. In mode 0, 44100, 22050 and 11025 give
   * 12, 6 and 3, which is half of Modulator's samples per bit. Any other mode or quotient returns
   * null.
   */
  public static DecodeThread createDecoder(int sampleRate, int mode, LinkedList queue, DecodeManager dm)
  {
    int i;
    switch (mode)
    {
    case 0:
      i = sampleRate / 3675;
      break;
    case 3:
      i = sampleRate / 14700;
      break;
    default:
      return null;
    }
    switch (i)
    {
    case 3:
      Logger.debug("DecodeFactory", "create D14700 thread!");
      return new Decoder14700(queue, dm);
    case 6:
      Logger.debug("DecodeFactory", "create D22050 thread!");
      return new Decoder22050(queue, dm);
    case 12:
      Logger.debug("DecodeFactory", "create D3675 thread!");
      return new Decoder3675(queue, dm);
    default:
      return null;
    }
  }
}
