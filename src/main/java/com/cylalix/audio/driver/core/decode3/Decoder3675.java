/*
 * Runs DecodeThread with searchSpan set to 12; because the assignment comes after super(), the
 * base constructor still sees the previous value.
 */
package com.cylalix.audio.driver.core.decode3;

import java.util.LinkedList;

/**
 * 44100 采样率下 3675 波特率的解码线程。DecodeThread 的判决门限(9-17/18-30/31-40)即为此速率而设，
 * 只需把被 Decoder14700/Decoder22050 改过的共享查找窗口恢复为 12。
 */
public class Decoder3675 extends DecodeThread {

	public Decoder3675(LinkedList queue, DecodeManager dm) {
		super(queue, dm);
		searchSpan = 12;
	}
}
