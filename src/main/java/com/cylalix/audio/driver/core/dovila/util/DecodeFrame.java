package com.cylalix.audio.driver.core.dovila.util;

/**
 * One run of equal-signed samples, as DecodeThread and its subclasses track it.
 */
public class DecodeFrame
{
   /** where the search for this run began (end of the previous run), and the sample there */
   public int start = 0;
   public short startValue = 0;
   /** first and last sample of the run */
   public int peakStart = 0;
   public int peakEnd = 0;
   /** half-units in the run (1 to 3), 0 = not a valid run */
   public int type = 0;
   /** run accepted; the next search starts from an active run only */
   public boolean active = false;
   /** sign the next run must have, i.e. the opposite of this run's; pushed as this run's symbol */
   public boolean positive = false;
}
