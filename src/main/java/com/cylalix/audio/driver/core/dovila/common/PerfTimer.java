/*
 * Collects timings from SystemClock.elapsedRealtime into static fields and prints them to standard
 * output; every mark is a no-op unless enabled is true. Callers bracket each stage with its start
 * and end marks inside a run that begins with markSingleStart and ends with markSingleEnd, which
 * prints the detail and the summary. Find, analyse, read and receive durations are added up over
 * every pair within a run and cleared when the run ends, while the other stages keep only their
 * latest pair. markTotalStart marks the beginning of a whole session for the average.
 */
package com.cylalix.audio.driver.core.dovila.common;

import android.os.SystemClock;

/**
 * 性能测试类
 * 
 */
@SuppressWarnings("unused")
public class PerfTimer {
	public static boolean enabled = false; // 使能标志

	public static long singleStart;
	public static long singleEnd; 

	public static long encodeStart;
	public static long encodeEnd;
	
	public static long sendStart;
	public static long sendEnd; 
	
	public static long receiveStart;
	public static long receiveEnd; 
	
	public static long decodeStart;
	public static long decodeEnd;
	
	public static long totalStart;
	public static long totalEnd; 
	
	public static long findStart;
	public static long findEnd; 
	
	public static long findTime = 0; 
	private static long analyseTime = 0; 
	public static long analyseStart;
	public static long analyseEnd;
	public static long readStart;
	public static long readEnd;
	private static long readTime = 0; 
	private static long receiveTime = 0; 

	public static int count = 0;
	private static String lineSeparator = "\r\n";

	public static int unusedCount = 0;
	
	public static void printSummary() {
		if(!enabled)
			return;
		
		StringBuffer sb = new StringBuffer();
		sb.append("总共耗时:");
		sb.append(totalEnd-totalStart);
		sb.append(lineSeparator);
		
		sb.append("平均耗时:");
		// Integer average over count runs, so count must be non-zero here; e.g. markTotalStart at
		// 1000 ms and the third run ending at 1600 ms print 600 and 200.
		sb.append((totalEnd-totalStart)/count);
		sb.append(lineSeparator);
		System.out.println(sb.toString());
	}
	
	public static void printDetail() {
		if(!enabled)
			return;
		
		StringBuffer sb = new StringBuffer();
		sb.append("单次耗时:");
		sb.append(singleEnd-singleStart);
		sb.append(lineSeparator);
		
		sb.append("编码耗时:");
		sb.append(encodeEnd-encodeStart);
		sb.append(lineSeparator);
		
		sb.append("发送耗时:");
		sb.append(sendEnd-sendStart);
		sb.append(lineSeparator);
		
		sb.append("接收耗时:");
		sb.append(receiveTime);
		sb.append(lineSeparator);
		
		sb.append("解码耗时:");
		sb.append(decodeEnd-decodeStart);
		sb.append(lineSeparator);
		
		sb.append("find耗时:");
		sb.append(findTime);
		sb.append(lineSeparator);
		
		sb.append("analyse耗时:");
		sb.append(analyseTime);
		sb.append(lineSeparator);
		
		sb.append("read耗时:");
		sb.append(readTime);
		sb.append(lineSeparator);
		
		System.out.println(sb.toString());
	}
	
	/**
	 * Clears the per-stage marks and count; totalStart, totalEnd, receiveStart and receiveEnd keep
	 * their values.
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
		analyseStart = 0;
		analyseEnd = 0;
		findStart = 0;
		findEnd = 0;
		readStart = 0;
		readEnd = 0;
		readTime = 0;
		receiveTime = 0;
		count = 0;
	}

	public static void markSingleStart() {
		if(enabled)
			singleStart = SystemClock.elapsedRealtime();
	}

	public static void markSendStart() {
		if(enabled)
			sendStart = SystemClock.elapsedRealtime();
	}

	public static void markSendEnd() {
		if(enabled)
			sendEnd = SystemClock.elapsedRealtime();
	}

	public static void markEncodeStart() {
		if(enabled)
			encodeStart = SystemClock.elapsedRealtime();
	}

	public static void markEncodeEnd() {
		if(enabled)
			encodeEnd = SystemClock.elapsedRealtime();
	}

	public static void markDecodeStart() {
		if(enabled)
			decodeStart = SystemClock.elapsedRealtime();
	}

	public static void markDecodeEnd() {
		if(enabled)
			decodeEnd = SystemClock.elapsedRealtime();
	}

	public static void markSingleEnd() {
		if (enabled) {
			// Counting before printing makes the summary's divisor at least 1, and setting
			// totalEnd here lets the summary run up to this moment.
			count++;
			singleEnd = SystemClock.elapsedRealtime();
			totalEnd = singleEnd;
			printDetail(); // 输出单次检测时间
			printSummary();
			
			// Cleared after printing so that the next run's sums start from zero.
			findTime = 0;
			analyseTime = 0;
			readTime = 0;
			receiveTime = 0;
		}
	}

	public static void markTotalStart() {
		if (enabled) {
			totalStart = SystemClock.elapsedRealtime();
		}
	}
	
	public static void markTotalEnd() {
		if (enabled) {
			totalEnd = SystemClock.elapsedRealtime();
		}
	}
	
	public static void markFindStart() {
		if(enabled)
			findStart = SystemClock.elapsedRealtime();
	}
	
	public static void markFindEnd() {
		if(enabled) {
			findEnd = SystemClock.elapsedRealtime();
			// Adds to the run total instead of replacing it, e.g. two finds of 5 ms and 7 ms print
			// as 12.
			findTime += findEnd-findStart;
		}
	}
	
	public static void markAnalyseStart() {
		if(enabled)
			analyseStart = SystemClock.elapsedRealtime();
	}
	
	public static void markAnalyseEnd() {
		if(enabled) {
			analyseEnd = SystemClock.elapsedRealtime();
			analyseTime += analyseEnd-analyseStart;
		}
	}

	public static void markReadStart() {
		if(enabled)
			readStart = SystemClock.elapsedRealtime();
	}
	
	public static void markReadEnd() {
		if(enabled) {
			readEnd = SystemClock.elapsedRealtime();
			readTime += readEnd-readStart;
		}
	}
	
	public static void markReceiveStart() {
		if(enabled)
			receiveStart = SystemClock.elapsedRealtime();
	}
	
	public static void markReceiveEnd() {
		if(enabled) {
			receiveEnd = SystemClock.elapsedRealtime();
			receiveTime += receiveEnd-receiveStart;
		}
	}
}
