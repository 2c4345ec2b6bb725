/*
 * Runs DecodeThread unchanged except that windowLength is set to 12 only after the base
 * constructor has finished.
 */
package com.cylalix.audio.driver.core.decode;

import java.util.LinkedList;

/**
 * 3675 解码线程 (44.1kHz): 基类的分类门限即为 3675 门限, 只需把共用的窗口长度设回 12
 */
public class Decoder3675Thread extends DecodeThread {

	public Decoder3675Thread(LinkedList<Short[]> queue, DecodeManager dp) {
		super(queue, dp);
		windowLength = 12;
	}
}
