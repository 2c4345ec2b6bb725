/*
 * Keeps the latest 20 entries in a lock-guarded static queue; adding a 21st drops the oldest.
 * dumpEntries empties the queue into one string: "stack:" followed by each entry and a space, or
 * just "stack:" when the queue is empty.
 */
package com.cylalix.audio.driver.core.dovila.util;

import java.util.LinkedList;
import java.util.Queue;

public class LogQueue
{
   private static Queue pending = new LinkedList();
   
   public static void addEntry(String entry)
   {
      synchronized (pending)
      {
         pending.add(entry);
         if (pending.size() > 20)
            pending.poll();
      }
   }
   
   public static String dumpEntries()
   {
      StringBuffer sb = new StringBuffer();
      synchronized (pending)
      {
         while (!pending.isEmpty())
         {
            sb.append((String)pending.poll());
            sb.append(" ");
         }
      }
      return "stack:" + sb.toString();
   }
}
