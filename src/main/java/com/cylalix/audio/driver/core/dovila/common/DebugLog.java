/*
 * Keeps the 20 most recent debug strings in a shared queue; dumpLog drains it, joining entries
 * with spaces behind a "stack:" prefix, so each entry is returned once.
 */
package com.cylalix.audio.driver.core.dovila.common;

import java.util.LinkedList;
import java.util.Queue;

public class DebugLog {
	private static Queue logQueue = new LinkedList();
	public static void addLog(String str) {
		synchronized(logQueue) {
			logQueue.add(str);
			if(logQueue.size() > 20) {
				logQueue.poll();
			}
		}
	}
	
	public static String dumpLog() {
		StringBuffer sb = new StringBuffer();
		synchronized(logQueue) {
			while(!logQueue.isEmpty()) {
				sb.append(logQueue.poll());
				sb.append(" ");
			}
		}
		return "stack:"+sb.toString();
	}
}
