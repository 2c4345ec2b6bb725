package com.cylalix.audio.driver.core.codec.config;

import java.util.LinkedList;

/**
 * Chosen by DecodeFactory when the rate quotient is 12, which is 3675 at 44100 Hz. The base class
 * already maps run widths for 12 samples per half-bit; scanBits is static, so it is set back to 12
 * after a Decoder14700 or Decoder22050 changed it.
 */
public class Decoder3675
  extends DecodeThread
{
  public Decoder3675(LinkedList queue, DecodeManager dm)
  {
    super(queue, dm);
    this.scanBits = 12;
  }
}
