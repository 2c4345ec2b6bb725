package com.cylalix.audio.driver.core.IV.util;

/**
 * One run of same-sign samples in the decode buffer, as found by DecodeThread.
 */
public class FrameState
{
	/** First and last sample index of the run. */
	public int startIndex;
	public int endIndex;
	/** Set once the run has been turned into half-bits. */
	public boolean valid;
	/** Sign of the run. */
	public boolean positive;
	/** Number of half-bits the run gave. */
	public int bitWidth;
	public int peakIndex;
	public short peakValue;
}
