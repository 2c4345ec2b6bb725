/*
 * Static stopwatch for a per-frame pipeline, measured in milliseconds with
 * SystemClock.elapsedRealtime. Start/end pairs record single spans. The find, analyse, read and
 * receive end marks add their span to a per-frame total, so those pairs may run several times
 * within a frame. finishFrame closes a frame: it counts it, prints the breakdown and the running
 * total, then clears the per-frame totals.
 */
package com.cylalix.audio.driver.core.util;

import android.os.SystemClock;

public class PerfTimer {
	/**
	 * Off by default, which turns every mark method, finishFrame and both print methods into
	 * no-ops.
	 */
	public static boolean enabled = false;

	public static long totalStart;

	public static long totalEnd;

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

	public static long analyseStart;

	public static long analyseEnd;

	public static long readStart;

	public static long readEnd;

	public static long receiveStart;

	public static long receiveEnd;

	public static long findTotal = 0;

	private static long analyseTotal = 0;

	private static long readTotal = 0;

	private static long receiveTotal = 0;

	public static int frameCount = 0;

	private static String lineSeparator = "\r\n";

	public static int extraCount = 0;

	/**
	 * The average divides the whole span since markTotalStart by frameCount, so it relies on
	 * finishFrame having counted at least one frame; 800 ms over 4 frames prints 200.
	 */
	public static void printTotal() {
		if (!enabled)
			return;
		StringBuffer buffer = new StringBuffer();
		buffer.append("总共耗时:");
		buffer.append(totalEnd - totalStart);
		buffer.append(lineSeparator);
		buffer.append("平均耗时:");
		buffer.append((totalEnd - totalStart) / frameCount);
		buffer.append(lineSeparator);
		System.out.println(buffer.toString());
	}

	/**
	 * Receive time comes from the accumulated receiveTotal rather than the last receive pair, like
	 * find, analyse and read.
	 */
	public static void printDetail() {
		if (!enabled)
			return;
		StringBuffer buffer = new StringBuffer();
		buffer.append("单次耗时:");
		buffer.append(singleEnd - singleStart);
		buffer.append(lineSeparator);
		buffer.append("编码耗时:");
		buffer.append(encodeEnd - encodeStart);
		buffer.append(lineSeparator);
		buffer.append("发送耗时:");
		buffer.append(sendEnd - sendStart);
		buffer.append(lineSeparator);
		buffer.append("接收耗时:");
		buffer.append(receiveTotal);
		buffer.append(lineSeparator);
		buffer.append("解码耗时:");
		buffer.append(decodeEnd - decodeStart);
		buffer.append(lineSeparator);
		buffer.append("find耗时:");
		buffer.append(findTotal);
		buffer.append(lineSeparator);
		buffer.append("analyse耗时:");
		buffer.append(analyseTotal);
		buffer.append(lineSeparator);
		buffer.append("read耗时:");
		buffer.append(readTotal);
		buffer.append(lineSeparator);
		System.out.println(buffer.toString());
	}

	/**
	 * Not gated by enabled. It leaves totalStart, totalEnd, receiveStart, receiveEnd and
	 * extraCount untouched, so markTotalStart is needed to restart the overall span.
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
		findTotal = 0;
		analyseTotal = 0;
		analyseEnd = 0;
		analyseStart = 0;
		findStart = 0;
		findEnd = 0;
		readStart = 0;
		readEnd = 0;
		readTotal = 0;
		receiveTotal = 0;
		frameCount = 0;
	}

	public static void markSingleStart() {
		if (!enabled)
			return;
		singleStart = SystemClock.elapsedRealtime();
	}

	public static void markSendStart() {
		if (!enabled)
			return;
		sendStart = SystemClock.elapsedRealtime();
	}

	public static void markSendEnd() {
		if (!enabled)
			return;
		sendEnd = SystemClock.elapsedRealtime();
	}

	public static void markEncodeStart() {
		if (!enabled)
			return;
		encodeStart = SystemClock.elapsedRealtime();
	}

	public static void markEncodeEnd() {
		if (!enabled)
			return;
		encodeEnd = SystemClock.elapsedRealtime();
	}

	public static void markDecodeStart() {
		if (!enabled)
			return;
		decodeStart = SystemClock.elapsedRealtime();
	}

	public static void markDecodeEnd() {
		if (!enabled)
			return;
		decodeEnd = SystemClock.elapsedRealtime();
	}

	/**
	 * Sets totalEnd to this frame's end, so printTotal reports the time from markTotalStart up to
	 * the current frame.
	 */
	public static void finishFrame() {
		if (!enabled)
			return;
		frameCount++;
		singleEnd = SystemClock.elapsedRealtime();
		totalEnd = singleEnd;

		printDetail();
		printTotal();
		// Cleared only after printing, so the next frame's totals start from zero.
		findTotal = 0;
		analyseTotal = 0;
		readTotal = 0;
		receiveTotal = 0;
	}

	public static void markTotalStart() {
		if (!enabled)
			return;
		totalStart = SystemClock.elapsedRealtime();
	}

	public static void markTotalEnd() {
		if (!enabled)
			return;
		totalEnd = SystemClock.elapsedRealtime();
	}

	public static void markFindStart() {
		if (!enabled)
			return;
		findStart = SystemClock.elapsedRealtime();
	}

	/**
	 * Needs markFindStart earlier in the same frame; otherwise a stale or zero start is subtracted
	 * and inflates the total.
	 */
	public static void markFindEnd() {
		if (!enabled)
			return;
		findEnd = SystemClock.elapsedRealtime();
		findTotal += findEnd - findStart;
	}

	public static void markAnalyseStart() {
		if (!enabled)
			return;
		analyseStart = SystemClock.elapsedRealtime();
	}

	public static void markAnalyseEnd() {
		if (!enabled)
			return;
		analyseEnd = SystemClock.elapsedRealtime();
		analyseTotal += analyseEnd - analyseStart;
	}

	public static void markReadStart() {
		if (!enabled)
			return;
		readStart = SystemClock.elapsedRealtime();
	}

	public static void markReadEnd() {
		if (!enabled)
			return;
		readEnd = SystemClock.elapsedRealtime();
		readTotal += readEnd - readStart;
	}

	public static void markReceiveStart() {
		if (!enabled)
			return;
		receiveStart = SystemClock.elapsedRealtime();
	}

	public static void markReceiveEnd() {
		if (!enabled)
			return;
		receiveEnd = SystemClock.elapsedRealtime();
		receiveTotal += receiveEnd - receiveStart;
	}
}
