/*
 * Plain record of one same-sign run of samples in the decoder: where its search began, its edges,
 * its length in sub-units, and its state.
 */
package com.cylalix.audio.driver.core.util;

/**
 * 解码线程中一段同号采样(一个电平段)的记录。
 */
public class FrameState {
	/**
	 * 开始查找该段的位置(上一段的结束点)及该点的二值化采样值
	 */
	public int startIndex;
	public short startValue;
	/**
	 * 该段第一个和最后一个采样点的位置
	 */
	public int firstEdge;
	public int lastEdge;
	/**
	 * 该段包含的时间子单元个数(1-3)，0 表示无效
	 */
	public int level;
	/**
	 * 该段已被接受，下一段的查找以它为起点
	 */
	public boolean active;
	/**
	 * 该段为高电平
	 */
	public boolean high;
}
