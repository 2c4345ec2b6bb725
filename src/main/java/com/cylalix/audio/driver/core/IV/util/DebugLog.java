/*
 * Keeps the 20 most recent messages in a shared synchronized queue, dropping the oldest; dump
 * drains them into one space-separated string prefixed with "stack:".
 */
package com.cylalix.audio.driver.core.IV.util;

import java.util.LinkedList;
import java.util.Queue;

public class DebugLog
{
	private static Queue messages = new LinkedList();

	public static void log(String msg)
	{
		synchronized (messages)
		{
			messages.add(msg);
			if (messages.size() > 20)
			{
				messages.poll();
			}
		}
	}

	public static String dump()
	{
		StringBuffer buffer = new StringBuffer();
		synchronized (messages)
		{
			while (!messages.isEmpty())
			{
				buffer.append(messages.poll());
				buffer.append(" ");
			}
		}
		return "stack:" + buffer.toString();
	}
}
