package com.cylalix.audio.driver.core.codec.config;

import com.cylalix.audio.driver.core.IV.util.Logger;

import java.util.LinkedList;

class DecodeFactory
{
  /**
   * paramInt1 is the sample rate and paramInt2 the mode. In mode 0, 44100, 22050 and 11025 give
   * 12, 6 and 3, which is half of Modulator's samples per bit. Any other mode or quotient returns
   * null.
   */
  public static DecodeThread createDecoder(int paramInt1, int paramInt2, LinkedList paramLinkedList, DecodeManager paramDecodeManager)
  {
    int i;
    switch (paramInt2)
    {
    case 0:
      i = paramInt1 / 3675;
      break;
    case 3:
      i = paramInt1 / 14700;
      break;
    default:
      return null;
    }
    switch (i)
    {
    case 3:
      Logger.debug("DecodeFactory", "create D14700 thread!");
      return new Decoder14700(paramLinkedList, paramDecodeManager);
    case 6:
      Logger.debug("DecodeFactory", "create D22050 thread!");
      return new Decoder22050(paramLinkedList, paramDecodeManager);
    case 12:
      Logger.debug("DecodeFactory", "create D3675 thread!");
      return new Decoder3675(paramLinkedList, paramDecodeManager);
    default:
      return null;
    }
  }
}
