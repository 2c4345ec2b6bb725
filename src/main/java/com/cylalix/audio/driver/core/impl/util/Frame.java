package com.cylalix.audio.driver.core.impl.util;

/**
 * @brief Frame class
 *
 * One run of equal-sign samples found by the decoders: where the search began (peakIndex and
 * its sample), the first and last sample of the run, how many half-waves it held (kind, 0 for
 * none), whether it was accepted, and the sign the next run must have.
 *
 */
public class Frame {
	public int peakIndex;
	public short peakValue;
	public int startIndex;
	public int endIndex;
	public int kind;
	public boolean valid;
	public boolean positive;
}
