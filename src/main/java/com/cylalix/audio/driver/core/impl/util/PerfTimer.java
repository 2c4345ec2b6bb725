/*
 * Collects timings of the audio processing stages in static fields shared by the whole process,
 * measured in milliseconds from SystemClock.elapsedRealtime, and prints them to standard output.
 * Every method except reset does nothing unless enabled is true. Encode, send, decode and
 * single-frame stages keep one start and end pair, so only their last interval is reported, while
 * find, analyse, read and receive add every interval into a running total. endFrame counts the
 * frame, prints both reports and clears those totals, so each total covers one frame.
 */
package com.cylalix.audio.driver.core.impl.util;

import android.os.SystemClock;

/**
 * @brief PerfTimer class
 *
 * Used to time each step in processing audio
 *
 */
public class PerfTimer {
	public static boolean enabled = false;
	public static long singleStart;
	public static long sendStart;
	public static long sendEnd;
	public static long encodeStart;
	public static long encodeEnd;
	public static long decodeStart;
	public static long decodeEnd;
	public static long singleEnd;
	public static long findStart;
	public static long findEnd;
	/**
	 * Running sum of find intervals within the current frame; endFrame and reset clear it.
	 */
	public static long findTime = 0;
	
	public static long analyseStart;
	public static long analyseEnd;
	private static long analyseTime = 0;
	
	public static long readStart;
	public static long readEnd;
	private static long readTime = 0;
	public static long receiveStart;
	public static long receiveEnd;
	private static long receiveTime = 0;
	
	public static int frameCount = 0;
	private static String NEWLINE = "\r\n";

	public static long totalStart;
	public static long totalEnd;
	public static int counter = 0;
	
	/**
	 * The average uses integer division, so 1000 ms over 3 frames prints 333; when called from
	 * endFrame, frameCount is at least 1 here.
	 */
	public static void printTotal(){
		if (enabled) {
			StringBuffer sb = new StringBuffer();
			sb.append("总共耗时:");
			sb.append(totalEnd - totalStart);
			sb.append(NEWLINE);
			sb.append("平均耗时:");
			sb.append((totalEnd - totalStart) / frameCount);
			sb.append(NEWLINE);
			System.out.println(sb.toString());
		}
	}

	/**
	 * The receive, find, analyse and read lines show summed totals, not a single end minus start.
	 */
	public static void printDetail() {
		if (enabled) {
			StringBuffer sb = new StringBuffer();
			sb.append("单次耗时:");
			sb.append(singleEnd - singleStart);
			sb.append(NEWLINE);
			sb.append("编码耗时:");
			sb.append(encodeEnd - encodeStart);
			sb.append(NEWLINE);
			sb.append("发送耗时:");
			sb.append(sendEnd - sendStart);
			sb.append(NEWLINE);
			sb.append("接收耗时:");
			sb.append(receiveTime);
			sb.append(NEWLINE);
			sb.append("解码耗时:");
			sb.append(decodeEnd - decodeStart);
			sb.append(NEWLINE);
			sb.append("find耗时:");
			sb.append(findTime);
			sb.append(NEWLINE);
			sb.append("analyse耗时:");
			sb.append(analyseTime);
			sb.append(NEWLINE);
			sb.append("read耗时:");
			sb.append(readTime);
			sb.append(NEWLINE);
			System.out.println(sb.toString());
		}
	}

	/**
	 * Clears the per-stage stamps, totals and frame count but leaves totalStart, totalEnd and
	 * counter, and it runs even when enabled is false.
	 */
	public static void reset() {
		singleStart = 0;
		sendStart = 0;
		sendEnd = 0;
		encodeStart = 0;
		encodeEnd = 0;
		decodeStart = 0;
		decodeEnd = 0;
		singleEnd = 0;
		findTime = 0;
		analyseTime = 0;
		analyseEnd = 0;
		analyseStart = 0;
		findStart = 0;
		findEnd = 0;
		readStart = 0;
		readEnd = 0;
		readTime = 0;
		receiveTime = 0;

		frameCount = 0;
	}

	
	public static void startSingle() {
		if (enabled) {
			singleStart = SystemClock.elapsedRealtime();
		}
	}

	public static void startSend() {
		if (enabled) {
			sendStart = SystemClock.elapsedRealtime();
		}
	}
	
	public static void endSend() {
		if (enabled) {
			sendEnd = SystemClock.elapsedRealtime();
		}
	}

	public static void startEncode() {
		if (enabled) {
			encodeStart = SystemClock.elapsedRealtime();
		}
	}

	public static void endEncode() {
		if (enabled) {
			encodeEnd = SystemClock.elapsedRealtime();
		}
	}

	public static void startDecode() {
		if (enabled) {
			decodeStart = SystemClock.elapsedRealtime();
		}
	}

	public static void endDecode() {
		if (enabled) {
			decodeEnd = SystemClock.elapsedRealtime();
		}
	}

	/**
	 * totalEnd is set to this frame's end, so printTotal reports the time from startTotal up to
	 * this frame.
	 */
	public static void endFrame() {
		if (enabled) {
			frameCount++;
			singleEnd = SystemClock.elapsedRealtime();
			totalEnd = singleEnd;
			printDetail();
			printTotal();

			findTime = 0;
			analyseTime = 0;
			readTime = 0;
			receiveTime = 0;
		}
	}

	public static void startTotal() {
		if (enabled) {
			totalStart = SystemClock.elapsedRealtime();
		}
	}
	
	public static void endTotal() {
		if (enabled) {
			totalEnd = SystemClock.elapsedRealtime();
		}
	}

	public static void startFind() {
		if (enabled) {
			findStart = SystemClock.elapsedRealtime();
		}
	}
	/**
	 * Adds rather than assigns, so several find intervals within one frame are summed.
	 */
	public static void endFind() {
		if (enabled) {
			findEnd = SystemClock.elapsedRealtime();
			findTime += findEnd - findStart;
		}
	}

	public static void startAnalyse() {
		if (enabled) {
			analyseStart = SystemClock.elapsedRealtime();
		}
	}
	public static void endAnalyse() {
		if (enabled) {
			analyseEnd = SystemClock.elapsedRealtime();
			analyseTime += analyseEnd - analyseStart;
		}
	}

	public static void startRead() {
		if (enabled) {
			readStart = SystemClock.elapsedRealtime();
		}
	}
	public static void endRead() {
		if (enabled) {
			readEnd = SystemClock.elapsedRealtime();
			readTime += readEnd - readStart;
		}
	}

	public static void startReceive() {
		if (enabled) {
			receiveStart = SystemClock.elapsedRealtime();
		}
	}
	public static void endReceive() {
		if (enabled) {
			receiveEnd = SystemClock.elapsedRealtime();
			receiveTime += receiveEnd - receiveStart;
		}
	}

}
