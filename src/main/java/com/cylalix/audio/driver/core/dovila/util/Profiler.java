/*
 * Global timing marks for one processing pass, all of them no-ops unless enabled is true. Each
 * start and end pair records SystemClock.elapsedRealtime millisecond stamps. Find, analyse, read
 * and receive add every span to a running total, while the other pairs keep only their last span.
 * markSingleEnd closes a pass: it bumps count, sets totalEnd, prints detail and total, then zeroes
 * the four running totals. The printed average covers the time since markTotalStart's stamp.
 */
package com.cylalix.audio.driver.core.dovila.util;

import android.os.SystemClock;

public class Profiler
{
   /**
    * Checked by every mark and print method; while false, no stamp is taken and nothing is
    * printed.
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

   /**
    * Running total for the current pass. Each markFindEnd adds end minus start, so spans of 3 ms
    * and 5 ms give 8. The same holds for the three private totals below.
    */
   public static long findTotal = 0;
   private static long analyseTotal = 0;
   private static long readTotal = 0;
   private static long receiveTotal = 0;

   /**
    * Number of passes closed by markSingleEnd since the last reset; printTotal divides by it.
    */
   public static int count = 0;

   private static String NEWLINE = "\r\n";

   public static int extraCounter = 0;

   public static void printTotal()
   {
      if (enabled)
      {
         StringBuffer sb = new StringBuffer();
         sb.append("总共耗时:");
         sb.append(totalEnd - totalStart);
         sb.append(NEWLINE);

         sb.append("平均耗时:");
         // Integer mean per pass, e.g. totalStart 1000, totalEnd 5000 and count 4 give 1000. count
         // must be nonzero here or the long division throws ArithmeticException; markSingleEnd
         // increments it before calling.
         sb.append((totalEnd - totalStart) / count);
         sb.append(NEWLINE);

         System.out.println(sb.toString());
      }
   }

   /**
    * Single, encode, send and decode show their last span only. Receive, find, analyse and read
    * show totals summed over this pass.
    */
   public static void printDetail()
   {
      if (enabled)
      {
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
    * Zeroes the pass stamps, the four totals and count. It leaves totalStart, totalEnd,
    * receiveStart and receiveEnd as they are.
    */
   public static void reset()
   {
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
      count = 0;
   }

   public static void markSingleStart()
   {
      if (enabled)
         singleStart = SystemClock.elapsedRealtime();
   }

   public static void markSendStart()
   {
      if (enabled)
         sendStart = SystemClock.elapsedRealtime();
   }

   public static void markSendEnd()
   {
      if (enabled)
         sendEnd = SystemClock.elapsedRealtime();
   }

   public static void markEncodeStart()
   {
      if (enabled)
         encodeStart = SystemClock.elapsedRealtime();
   }

   public static void markEncodeEnd()
   {
      if (enabled)
         encodeEnd = SystemClock.elapsedRealtime();
   }

   public static void markDecodeStart()
   {
      if (enabled)
         decodeStart = SystemClock.elapsedRealtime();
   }

   public static void markDecodeEnd()
   {
      if (enabled)
         decodeEnd = SystemClock.elapsedRealtime();
   }

   public static void markSingleEnd()
   {
      if (enabled)
      {
         // Incremented before printing, so the average includes the pass being closed.
         count++;
         singleEnd = SystemClock.elapsedRealtime();
         // totalEnd moves with every pass, so printTotal reports the time from markTotalStart up
         // to now.
         totalEnd = singleEnd;
         printDetail();
         printTotal();

         // Cleared after printing so the next pass's totals start at zero.
         findTotal = 0;
         analyseTotal = 0;
         readTotal = 0;
         receiveTotal = 0;
      }
   }

   public static void markTotalStart()
   {
      if (enabled)
         totalStart = SystemClock.elapsedRealtime();
   }

   public static void markTotalEnd()
   {
      if (enabled)
         totalEnd = SystemClock.elapsedRealtime();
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
         // markFindStart must run first in the same span, or the old start stamp is used. The same
         // pairing holds for analyse, read and receive.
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
      {
         receiveStart = SystemClock.elapsedRealtime();
      }
   }

   public static void markReceiveEnd()
   {
      if (enabled)
      {
         receiveEnd = SystemClock.elapsedRealtime();
         receiveTotal += (receiveEnd - receiveStart);
      }

   }
}
