/*
 * Keeps the 20 most recent trace strings in a shared queue guarded by its own lock; dump drains
 * them oldest first, space-separated, after a fixed prefix.
 */
package com.cylalix.audio.driver.core.util;

import java.util.LinkedList;
import java.util.Queue;

public class TraceBuffer {
	private static Queue entries = new LinkedList();

	public static void add(String entry) {
		synchronized (entries) {
			entries.add(entry);
			if (entries.size() > 20) {
				entries.poll();
			}
		}
	}

	public static String dump() {
		StringBuffer buffer = new StringBuffer();
		synchronized (entries) {
			while (!entries.isEmpty()) {
				buffer.append((String) entries.poll());
				buffer.append(" ");
			}
		}
		return "stack:" + buffer.toString();
	}
}
