package com.cylalix.audio.driver.core.dovila.common;

/**
 * One run of same-sign samples found by the decode thread.
 */
public class SyncEntry {
	/** 开始查找的位置(上一段的结束)及该处的采样值 */
	public int peakIndex;
	public short peakValue;
	/** 本段第一个和最后一个采样的位置 */
	public int startIndex;
	public int endIndex;
	/** 本段的半码元个数(1-3)，0 为无效 */
	public int bitSymbol;
	/** 本段已被接受 */
	public boolean valid;
	/** 下一段要找的符号，true 为正 */
	public boolean mainBit;
}
