/*
 * Keeps the latest 20 strings passed to add in a process-wide queue and returns them, oldest
 * first, as one space-separated line.
 */
package com.cylalix.audio.driver.core.impl.util;

import java.util.LinkedList;
import java.util.Queue;

/**
 * @brief RecentLog class
 *
 * Keeps the most recent log entries
 * 
 */
public class RecentLog {
	private static Queue logQueue = new LinkedList();

	public static void add(String log) {
		synchronized (logQueue) {
			logQueue.add(log);
			// Adding past 20 entries drops the oldest, so the queue never holds more than 20.
			if (logQueue.size() > 20) {
				logQueue.poll();
			}
		}
	}
	
    /**
     * Draining with poll empties the queue, so a second dump with no new adds returns just
     * "stack:".
     */
    public static String dump() {
        StringBuffer sb = new StringBuffer();
        synchronized (logQueue) {
            while (!logQueue.isEmpty()) {
                sb.append((String) logQueue.poll());
                sb.append(" ");
            }
        }
        return "stack:" + sb.toString();
    }
    
}
