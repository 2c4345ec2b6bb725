package com.cylalix.audio.driver.core.VI.util;

/**
 * One run of equal-signed samples (a window) found by the decoder.
 */
public class FrameInfo
{
    public int startIndex;
    public int endIndex;
    /** Set once the window has been decoded into symbols. */
    public boolean ready;
    /** True for a run of positive samples. */
    public boolean polarity;
    /** Number of half-bit symbols the run spans. */
    public int slots;
    public int peekIndex;
    public short peekValue;
}
