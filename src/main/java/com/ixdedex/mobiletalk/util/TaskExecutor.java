/*
 * Holds a fixed-size ThreadPoolExecutor that is built on first use and rebuilt whenever it has
 * been shut down or terminated. execute, executeAsync and remove all call ensureExecutor first.
 */
package com.ixdedex.mobiletalk.util;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

  private int corePoolSize;

  private int maximumPoolSize;

  volatile ThreadPoolExecutor executor;


  public TaskExecutor(int coreSize) {
    this.corePoolSize = coreSize;
    this.maximumPoolSize = coreSize;
  }

  public void ensureExecutor() {
    if (executor == null || executor.isShutdown() || executor.isTerminated()) {
      // The lock is the class object, so every TaskExecutor instance shares it.
      synchronized (TaskExecutor.class) {
        if (executor == null || executor.isShutdown()
                || executor.isTerminated()) {
          TimeUnit unit = TimeUnit.MILLISECONDS;
          final long keepAliveTime = 1000;
          // The queue is unbounded, so new tasks wait when all core threads are busy rather than
          // adding threads. The discard policy silently drops a task only when the pool rejects
          // it.
          final LinkedBlockingDeque<Runnable> threadQueue = new LinkedBlockingDeque<>();
          ThreadPoolExecutor.DiscardPolicy handler = new ThreadPoolExecutor.DiscardPolicy();
          executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, threadQueue, handler);
        }
      }
    }
  }

  public void execute(Runnable runnable) {
    ensureExecutor();
    executor.execute(runnable);
  }

  public void executeAsync(Runnable runnable) {
    ensureExecutor();
    executor.execute(runnable);
  }

  /**
   * Drops the task if it is still waiting in the queue; a running task goes on.
   */
  public void remove(Runnable runnable) {
    ensureExecutor();
    executor.remove(runnable);
  }
}
