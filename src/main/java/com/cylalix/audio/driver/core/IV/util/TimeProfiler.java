/*
 * Records stage timings in milliseconds from SystemClock.elapsedRealtime in shared static fields,
 * and every mark method does nothing unless enabled is true. The encode, send, decode and single
 * pairs keep only their latest interval. Find, analyse, read and receive add each interval into a
 * running total. endRound counts the round, stamps end times, prints the detail and totals, then
 * clears the running totals. markTotalStart must run before the rounds for the total and average
 * to cover them, and reset clears most fields including roundCount.
 */
package com.cylalix.audio.driver.core.IV.util;

import android.os.SystemClock;

public class TimeProfiler
{
	public static boolean enabled = false;
	public static long singleStart;
	public static long sendStart;
	public static long sendEnd;
	public static long encodeStart;
	public static long encodeEnd;
	public static long decodeStart;
	public static long decodeEnd;
	public static long singleEnd;
	public static long totalStart;
	public static long totalEnd;
	public static long findStart;
	public static long findEnd;

	public static long analyseStart;
	public static long analyseEnd;
	public static long readStart;
	public static long readEnd;
	public static long findTotal = 0;
	private static long analyseTotal = 0;
	private static long readTotal = 0;
	public static long receiveStart;
	public static long receiveEnd;
	private static long receiveTotal = 0;

	/**
	 * Counts endRound calls since the last reset and divides the total time in printTotal.
	 */
	public static int roundCount = 0;

	private static String lineSeparator = "\r\n";
	public static int hitCount = 0;

	public static void printTotal()
	{
		if (TimeProfiler.enabled)
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("\u603b\u5171\u8017\u65f6:");
			buffer.append(TimeProfiler.totalEnd - TimeProfiler.totalStart);
			buffer.append(TimeProfiler.lineSeparator);

			buffer.append("\u5e73\u5747\u8017\u65f6:");
			// E.g. 5000 ms over 4 rounds prints 1250; printTotal is called from endRound after
			// roundCount is incremented, so the divisor there is at least 1.
			buffer.append((TimeProfiler.totalEnd - TimeProfiler.totalStart) / roundCount);
			buffer.append(TimeProfiler.lineSeparator);

			System.out.println(buffer.toString());
		}
	}

	public static void printDetail()
	{
		if (TimeProfiler.enabled)
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("\u5355\u6b21\u8017\u65f6:");
			buffer.append(TimeProfiler.singleEnd - TimeProfiler.singleStart);
			buffer.append(TimeProfiler.lineSeparator);

			buffer.append("\u7f16\u7801\u8017\u65f6:");
			buffer.append(TimeProfiler.encodeEnd - TimeProfiler.encodeStart);
			buffer.append(TimeProfiler.lineSeparator);

			buffer.append("\u53d1\u9001\u8017\u65f6:");
			buffer.append(TimeProfiler.sendEnd - TimeProfiler.sendStart);
			buffer.append(TimeProfiler.lineSeparator);

			buffer.append("\u63a5\u6536\u8017\u65f6:");
			// Receive, find, analyse and read show running totals for the round, not one start/end
			// difference.
			buffer.append(receiveTotal);
			buffer.append(TimeProfiler.lineSeparator);

			buffer.append("\u89e3\u7801\u8017\u65f6:");
			buffer.append(TimeProfiler.decodeEnd - TimeProfiler.decodeStart);
			buffer.append(TimeProfiler.lineSeparator);

			buffer.append("find\u8017\u65f6:");
			buffer.append(findTotal);
			buffer.append(TimeProfiler.lineSeparator);

			buffer.append("analyse\u8017\u65f6:");
			buffer.append(analyseTotal);
			buffer.append(TimeProfiler.lineSeparator);

			buffer.append("read\u8017\u65f6:");
			buffer.append(readTotal);
			buffer.append(TimeProfiler.lineSeparator);

			System.out.println(buffer.toString());
		}
	}

	/**
	 * Leaves totalStart, totalEnd, receiveStart, receiveEnd, hitCount and enabled unchanged.
	 */
	public static void reset()
	{
		TimeProfiler.singleStart = 0;
		TimeProfiler.sendStart = 0;
		TimeProfiler.sendEnd = 0;
		TimeProfiler.encodeStart = 0;
		TimeProfiler.encodeEnd = 0;
		TimeProfiler.decodeStart = 0;
		TimeProfiler.decodeEnd = 0;
		TimeProfiler.singleEnd = 0;

		TimeProfiler.findTotal = 0;
		TimeProfiler.analyseTotal = 0;
		TimeProfiler.analyseEnd = 0;
		TimeProfiler.findStart = 0;
		TimeProfiler.findEnd = 0;
		TimeProfiler.analyseStart = 0;
		TimeProfiler.readStart = 0;
		TimeProfiler.readEnd = 0;
		TimeProfiler.readTotal = 0;
		receiveTotal = 0;
		roundCount = 0;
	}

	public static void markSingleStart()
	{
		if (enabled)
		{
			TimeProfiler.singleStart = SystemClock.elapsedRealtime();
		}
	}

	public static void markSendStart()
	{
		if (enabled)
		{
			TimeProfiler.sendStart = SystemClock.elapsedRealtime();
		}
	}

	public static void markSendEnd()
	{
		if (enabled)
		{
			TimeProfiler.sendEnd = SystemClock.elapsedRealtime();
		}
	}

	public static void markEncodeStart()
	{
		if (enabled)
		{
			TimeProfiler.encodeStart = SystemClock.elapsedRealtime();
		}
	}

	public static void markEncodeEnd()
	{
		if (enabled)
		{
			TimeProfiler.encodeEnd = SystemClock.elapsedRealtime();
		}
	}

	public static void markDecodeStart()
	{
		if (enabled)
		{
			TimeProfiler.decodeStart = SystemClock.elapsedRealtime();
		}
	}

	public static void markDecodeEnd()
	{
		if (enabled)
		{
			TimeProfiler.decodeEnd = SystemClock.elapsedRealtime();
		}
	}

	public static void endRound()
	{
		if (enabled)
		{
			roundCount++;
			TimeProfiler.singleEnd = SystemClock.elapsedRealtime();
			// The total end moves to each round's end, so printTotal measures from markTotalStart
			// to now.
			TimeProfiler.totalEnd = TimeProfiler.singleEnd;
			printDetail();
			printTotal();
			// Totals are cleared after printing so the next round's detail shows only its own
			// time.
			TimeProfiler.findTotal = 0;
			TimeProfiler.analyseTotal = 0;
			TimeProfiler.readTotal = 0;
			receiveTotal = 0;
		}
	}

	public static void markTotalStart()
	{
		if (enabled)
			TimeProfiler.totalStart = SystemClock.elapsedRealtime();
	}

	public static void markTotalEnd()
	{
		if (enabled)
			TimeProfiler.totalEnd = SystemClock.elapsedRealtime();
	}

	public static void markFindStart()
	{
		if (enabled)
			findStart = SystemClock.elapsedRealtime();
	}

	public static void markFindEnd()
	{
		if (enabled)
		{
			findEnd = SystemClock.elapsedRealtime();
			// Depends on markFindStart earlier in the round; after reset the start is 0, and the
			// added interval would be the whole uptime.
			findTotal += findEnd - findStart;
		}
	}

	public static void markAnalyseStart()
	{
		if (enabled)
			analyseStart = SystemClock.elapsedRealtime();
	}

	public static void markAnalyseEnd()
	{
		if (enabled)
		{
			analyseEnd = SystemClock.elapsedRealtime();
			analyseTotal += analyseEnd - analyseStart;
		}
	}

	public static void markReadStart()
	{
		if (enabled)
			readStart = SystemClock.elapsedRealtime();
	}

	public static void markReadEnd()
	{
		if (enabled)
		{
			readEnd = SystemClock.elapsedRealtime();
			readTotal += readEnd - readStart;
		}
	}

	public static void markReceiveStart()
	{
		if (enabled)
			receiveStart = SystemClock.elapsedRealtime();
	}

	public static void markReceiveEnd()
	{
		if (enabled)
		{
			receiveEnd = SystemClock.elapsedRealtime();
			receiveTotal += receiveEnd - receiveStart;
		}
	}
}
