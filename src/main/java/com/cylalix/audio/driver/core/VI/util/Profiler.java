/*
 * Collects elapsed-time measurements of the stages of a frame-processing loop into static fields
 * shared across the process. Nothing is recorded unless enabled is true. Each stage has a start
 * and an end call that read SystemClock.elapsedRealtime in milliseconds. Encode, decode and send
 * keep only their latest interval, while find, analyse, read and receive add each interval to a
 * running total, so these can run several times per frame. finishFrame counts the frame, stamps
 * the end times, prints the per-frame detail and the running total, then clears the four running
 * totals for the next frame.
 */
package com.cylalix.audio.driver.core.VI.util;

import android.os.SystemClock;

public class Profiler
{
    /**
     * Checked by every start, end and print method; reset ignores it and clears its fields either
     * way.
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

    public static long findTotal = 0;

    public static long analyseStart;

    public static long analyseEnd;

    private static long analyseTotal = 0;

    public static long readStart;

    public static long readEnd;

    private static long readTotal = 0;

    public static long receiveStart;

    public static long receiveEnd;

    private static long receiveTotal = 0;

    public static int frameCount = 0;

    /**
     * Lines in the printed reports end with CR LF.
     */
    private static String newLine = "\r\n";

    public static int slotCount = 0;

    /**
     * The average divides total elapsed time by frameCount, so at least one finished frame is
     * needed; finishFrame increments the count before calling this. For example, 5000 ms over 100
     * frames prints 50.
     */
    public static void printTotal()
    {
        if (!enabled)
        {
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("总共耗时:");
        sb.append(totalEnd - totalStart);
        sb.append(newLine);
        sb.append("平均耗时:");
        sb.append((totalEnd - totalStart) / frameCount);
        sb.append(newLine);
        System.out.println(sb.toString());
    }

    /**
     * Prints two kinds of value: single, encode, send and decode are last intervals, while
     * receive, find, analyse and read are totals summed since the last finishFrame or reset.
     */
    public static void printDetail()
    {
        if (!enabled)
        {
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("单次耗时:");
        sb.append(singleEnd - singleStart);
        sb.append(newLine);
        sb.append("编码耗时:");
        sb.append(encodeEnd - encodeStart);
        sb.append(newLine);
        sb.append("发送耗时:");
        sb.append(sendEnd - sendStart);
        sb.append(newLine);
        sb.append("接收耗时:");
        sb.append(receiveTotal);
        sb.append(newLine);
        sb.append("解码耗时:");
        sb.append(decodeEnd - decodeStart);
        sb.append(newLine);
        sb.append("find耗时:");
        sb.append(findTotal);
        sb.append(newLine);
        sb.append("analyse耗时:");
        sb.append(analyseTotal);
        sb.append(newLine);
        sb.append("read耗时:");
        sb.append(readTotal);
        sb.append(newLine);
        System.out.println(sb.toString());
    }

    /**
     * Clears the per-frame stamps, the totals and frameCount. totalStart, totalEnd, receiveStart,
     * receiveEnd and slotCount keep their values.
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

        findEnd = 0;
        findStart = 0;

        readStart = 0;
        readEnd = 0;
        readTotal = 0;

        receiveTotal = 0;
        frameCount = 0;
    }

    public static void startSingle()
    {
        if (enabled)
        {
            singleStart = SystemClock.elapsedRealtime();
        }
    }

    public static void startSend()
    {
        if (enabled)
        {
            sendStart = SystemClock.elapsedRealtime();
        }
    }

    public static void endSend()
    {
        if (enabled)
        {
            sendEnd = SystemClock.elapsedRealtime();
        }
    }

    public static void startEncode()
    {
        if (enabled)
        {
            encodeStart = SystemClock.elapsedRealtime();
        }
    }

    public static void endEncode()
    {
        if (enabled)
        {
            encodeEnd = SystemClock.elapsedRealtime();
        }
    }

    public static void startDecode()
    {
        if (enabled)
        {
            decodeStart = SystemClock.elapsedRealtime();
        }
    }

    public static void endDecode()
    {
        if (enabled)
        {
            decodeEnd = SystemClock.elapsedRealtime();
        }
    }

    public static void finishFrame()
    {
        if (enabled)
        {
            frameCount++;
            // totalEnd moves forward on every frame, so printTotal reports the time from
            // startTotal to the end of this frame, averaged over all frames so far.
            totalEnd = singleEnd = SystemClock.elapsedRealtime();
            printDetail();
            printTotal();
            // Cleared after printing, so each frame's detail shows only the stage time gathered
            // during that frame.
            findTotal = 0;
            analyseTotal = 0;
            readTotal = 0;
            receiveTotal = 0;
        }
    }

    public static void startTotal()
    {
        if (enabled)
        {
            totalStart = SystemClock.elapsedRealtime();
        }

    }

    /**
     * finishFrame also sets totalEnd, so this value matters only to a printTotal call made outside
     * finishFrame.
     */
    public static void endTotal()
    {
        if (enabled)
        {
            totalEnd = SystemClock.elapsedRealtime();
        }
    }

    public static void startFind()
    {
        if (enabled)
        {
            findStart = SystemClock.elapsedRealtime();
        }
    }

    public static void endFind()
    {
        if (enabled)
        {
            findEnd = SystemClock.elapsedRealtime();
            // Adds instead of overwriting; for example, two finds of 3 ms and 4 ms in one frame
            // report 7.
            findTotal += findEnd - findStart;
        }
    }

    public static void startAnalyse()
    {
        if (enabled)
        {
            analyseStart = SystemClock.elapsedRealtime();
        }
    }

    public static void endAnalyse()
    {
        if (enabled)
        {
            analyseEnd = SystemClock.elapsedRealtime();
            analyseTotal += analyseEnd - analyseStart;
        }
    }

    public static void startRead()
    {
        if (enabled)
        {
            readStart = SystemClock.elapsedRealtime();
        }
    }

    public static void endRead()
    {
        if (enabled)
        {
            readEnd = SystemClock.elapsedRealtime();
            readTotal += readEnd - readStart;
        }
    }

    public static void startReceive()
    {
        if (enabled)
        {
            receiveStart = SystemClock.elapsedRealtime();
        }
    }

    public static void endReceive()
    {
        if (enabled)
        {
            receiveEnd = SystemClock.elapsedRealtime();
            receiveTotal += receiveEnd - receiveStart;
        }
    }

}
