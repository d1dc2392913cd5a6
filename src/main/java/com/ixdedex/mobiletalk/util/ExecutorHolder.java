/*
 * Lazily creates one shared TaskExecutor using double-checked locking on a volatile field; on a
 * 4-core device its pool has 5 threads.
 */
package com.ixdedex.mobiletalk.util;

public class ExecutorHolder {

  private static volatile TaskExecutor executor;

  public static TaskExecutor getExecutor() {
    if (executor == null) {
      synchronized (ExecutorHolder.class) {
        if (executor == null) {
          int processors = Runtime.getRuntime().availableProcessors();
          executor = new TaskExecutor(processors + 1);
        }
      }
    }
    return executor;
  }
}
