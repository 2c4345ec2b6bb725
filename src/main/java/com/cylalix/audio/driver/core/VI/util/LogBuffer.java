/*
 * Keeps the 20 most recent strings in a shared static queue and hands them out once through dump.
 * Both methods lock on the queue itself.
 */
package com.cylalix.audio.driver.core.VI.util;

import java.util.LinkedList;
import java.util.Queue;

public class LogBuffer
{
    private static Queue queue = new LinkedList();

    /**
     * 在队列末尾添加一个日志串，如果队列中超过20个元素则移除头部的
     */
    public static void append(String tag)
    {
        synchronized (queue)
        {
            queue.add(tag);
            // Adding before trimming means the 21st entry removes the oldest.
            if (queue.size() > 20)
            {
                queue.poll();
            }
        }

    }

    /**
     * 拼接出队列中最新的20个日志,并在队列清除所有元素
     */
    public static String dump()
    {
        StringBuffer sb = new StringBuffer();
        synchronized (queue)
        {
            while (!queue.isEmpty())
            {
                sb.append(queue.poll());
                sb.append(" ");
            }
        }
        // dump empties the queue, so a second call right after it returns just "stack:". Each
        // entry is followed by a space.
        return "stack:" + sb.toString();
    }

}
