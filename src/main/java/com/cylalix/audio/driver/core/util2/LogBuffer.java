/*
 * Keeps the 20 most recent strings in one shared queue, dropping the oldest as new ones arrive.
 */
package com.cylalix.audio.driver.core.util2;

import java.util.LinkedList;
import java.util.Queue;

public class LogBuffer {
  private static Queue history = new LinkedList();

  public static void add(String info) {
    synchronized (history) {
      history.add(info);
      if (history.size() > 20) {
        history.poll();
      }
    }
  }

  /**
   * Empties the queue and returns its entries oldest first, separated by spaces. A second call in
   * a row returns just "stack:".
   */
  public static String dump() {
    StringBuffer sb = new StringBuffer();
    synchronized (history) {
      while (!history.isEmpty()) {
        sb.append((String) history.poll());
        sb.append(" ");
      }
    }
    return "stack:" + sb.toString();
  }
}
