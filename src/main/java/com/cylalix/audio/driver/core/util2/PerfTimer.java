/*
 * Static stopwatch that times the phases of a repeated operation with SystemClock.elapsedRealtime,
 * and records only while enabled is true. Single, send, encode and decode keep just their last
 * interval. Find, analyse, read and receive add up all their intervals within one cycle.
 * finishSingle ends a cycle: it counts it, stamps the end time, prints the details and the running
 * total and average, then clears the summed values. startTotal marks the start of the overall span
 * that the average is taken over.
 */
package com.cylalix.audio.driver.core.util2;

import android.os.SystemClock;

public class PerfTimer {

  public static long analyseEnd;

  public static long totalStart;
  public static long totalEnd;
  public static long singleStart;
  public static long singleEnd;
  public static long sendStart;
  public static long sendEnd;
  public static long encodeStart;
  public static long encodeEnd;
  public static long decodeStart;
  public static long decodeEnd;
  public static long findStart;
  public static long findEnd;
  public static long findTotal = 0;
  public static long analyseStart;
  private static long analyseTotal = 0;
  public static long readStart;
  public static long readEnd;
  private static long readTotal = 0;
  public static long receiveStart;
  public static long receiveEnd;
  private static long receiveTotal = 0;
  public static int count = 0;

  public static int unusedCounter = 0;
  public static boolean enabled = false;

  private static String NEWLINE = "\r\n";

  /**
   * The average is (totalEnd - totalStart) / count, so 1000 ms over 4 cycles prints 250. count
   * must be above zero; finishSingle increments it before calling this.
   */
  public static void printTotal() {
    if (enabled) {
      StringBuffer sb = new StringBuffer();
      sb.append("总共耗时:");
      sb.append(totalEnd - totalStart);
      sb.append(NEWLINE);
      sb.append("平均耗时:");
      sb.append((totalEnd - totalStart) / count);
      sb.append(NEWLINE);
      System.out.println(sb.toString());
    }
  }

  /**
   * Receive, find, analyse and read print sums for the current cycle. The other lines print the
   * last start-to-end interval.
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
      sb.append(receiveTotal);
      sb.append(NEWLINE);
      sb.append("解码耗时:");
      sb.append(decodeEnd - decodeStart);
      sb.append(NEWLINE);
      sb.append("find耗时:");
      sb.append(findTotal);
      sb.append(NEWLINE);
      sb.append("analyse耗时:");
      sb.append(analyseTotal);
      sb.append(NEWLINE);
      sb.append("read耗时:");
      sb.append(readTotal);
      sb.append(NEWLINE);
      System.out.println(sb.toString());
    }
  }

  /**
   * Leaves totalStart, totalEnd, receiveStart, receiveEnd and enabled untouched.
   */
  public static void reset() {
    singleStart = singleEnd = sendStart = sendEnd = encodeStart = encodeEnd = decodeStart =
        decodeEnd = findTotal = analyseTotal = analyseEnd = analyseStart = findStart = findEnd =
            readStart = readEnd = readTotal = receiveTotal = 0;
    count = 0;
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


  public static void finishSingle() {
    if (enabled) {
      count++;
      // Sets both fields to the same timestamp, so the total printed next covers the span from
      // startTotal to the end of this cycle.
      singleEnd=totalEnd=SystemClock.elapsedRealtime();
      printDetail();
      printTotal();
      // These are cleared only after printing, so each cycle's detail line shows only that cycle's
      // sums.
      findTotal = 0;
      analyseTotal = 0;
      readTotal = 0;
      receiveTotal = 0;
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
   * The interval is added to the running sum rather than replacing it. An end call without a
   * matching start adds the time since a stale or zero start.
   */
  public static void endFind() {
    if (enabled) {
      findEnd = SystemClock.elapsedRealtime();
      findTotal += findEnd - findStart;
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
      analyseTotal += analyseEnd - analyseStart;
    }
  }


  public static void startRead() {
    if (enabled) {
      readStart = SystemClock.elapsedRealtime();
    }

  }

  /**
   * Adds to readTotal in the same way as endFind, so several reads within one cycle are summed.
   */
  public static void endRead() {
    if (enabled) {
      readEnd = SystemClock.elapsedRealtime();
      readTotal += readEnd - readStart;
    }

  }


  public static void startReceive() {
    if (enabled) {
      receiveStart = SystemClock.elapsedRealtime();
    }

  }

  /**
   * Adds to receiveTotal, which printDetail reports as the receive time.
   */
  public static void endReceive() {
    if (enabled) {
      receiveEnd = SystemClock.elapsedRealtime();
      receiveTotal += receiveEnd - receiveStart;
    }

  }


}
