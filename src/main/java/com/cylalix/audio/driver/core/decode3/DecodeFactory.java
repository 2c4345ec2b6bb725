/*
 * Chooses a decoder thread by dividing the sample rate by a constant tied to the baud setting and
 * switching on the quotient. Any other combination returns null, which callers report as
 * unsupported.
 */
package com.cylalix.audio.driver.core.decode3;

import com.cylalix.audio.driver.core.util.Logger;

import java.util.LinkedList;

class DecodeFactory {
	
	/**
	 * 根据采样率和波特率来组合创建相应的处理线程
	 * 
	 * @param sampleRate 采样率
	 * @param baudrate 波特率
	 * @param queue 语音数据队列
	 * @param dm 管理器
	 * @return 处理线程
	 */
	public static DecodeThread create(int sampleRate, int baudrate, LinkedList queue,
			DecodeManager dm) {
		DecodeThread dt = null;
		int BPS = 0;
		switch (baudrate) {
		case 0:
			BPS = sampleRate / 3675;
			break;
		
		case 3:
			BPS = sampleRate / 14700;
			break;

		default:
			break;
		}

		// Examples: 44100 with baud 0 gives 12 (Decoder3675). 22050 with baud 0 and 88200 with
		// baud 3 both give 6 (Decoder22050). 44100 with baud 3 gives 3 (Decoder14700).
		switch (BPS) {
		case 12:
			Logger.info("DecodeFactory", "create D3675 thread!");
			dt = new Decoder3675(queue, dm);
			break;

		case 3:
			Logger.info("DecodeFactory", "create D14700 thread!");
			dt = new Decoder14700(queue, dm);
			break;

		case 6:
			Logger.info("DecodeFactory", "create D22050 thread!");
			dt = new Decoder22050(queue, dm);
			break;

		default:
			break;
		}
		return dt;
	}
}
