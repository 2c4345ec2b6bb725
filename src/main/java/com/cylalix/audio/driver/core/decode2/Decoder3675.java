package com.cylalix.audio.driver.core.decode2;

import java.util.LinkedList;

/*
 * 每个bit占12个采样点的解码线程 (3675 at 44100 Hz)
 */
public class Decoder3675 extends DecodeThread {

	/**
	 * The base classifyWindow is sized for 12 samples per half-bit. symbolLength is static and
	 * Decoder14700/Decoder22050 set it to 3/6, so it is set back to 12 here.
	 */
	public Decoder3675(LinkedList queue, DecodeManager mgr) {
		super(queue, mgr);
		symbolLength = 12;
	}
}
