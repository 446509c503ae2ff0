/*
 * Wraps each Runnable as a GuardedTask and runs it on a pool, either at once, after a delay or
 * repeatedly through a daemon Timer. A task not ready at once waits in pending until runPending
 * finds it ready.
 */
package app.cache.core;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import common.logging.Logger;
import common.logging.LoggerFactory;

public class TaskExecutor implements ManagedExecutor {

  public final static Logger log = LoggerFactory.getLogger(TaskExecutor.class);

  protected final ThreadLocal runningExecutor = new ThreadLocal();
  protected final ArrayList pending = new ArrayList();
  protected final ThreadPoolExecutor pool;
  protected final Timer timer;

  public TaskExecutor(int maxThreads, int taskQueueSize) {
    // Extra threads start only when the bounded queue is full; beyond that the pool rejects the
    // task, which execute logs, and the task is lost.
    this.pool = new ThreadPoolExecutor(1, maxThreads, 60L, TimeUnit.SECONDS,
        new ArrayBlockingQueue(taskQueueSize));
    this.timer = new Timer("Background-Task", true);
  }

  /**
   * A period wins over a delay, and Timer repeats with fixed delay; with neither the task runs
   * now, since checkReady here always returns true.
   */
  public synchronized void schedule(Runnable task, int conditionOptions, int delayMillis,
      int periodMillis) {
    final GuardedTask guarded = new GuardedTask(this, task, conditionOptions);
    if (periodMillis > 0) {
      timer.schedule(new PeriodicTask(this, guarded), delayMillis, periodMillis);
    } else if (delayMillis > 0) {
      timer.schedule(new DelayedTask(this, guarded), delayMillis);
    } else {
      if (guarded.isReady())
        execute(guarded);
      else
        pending.add(guarded);
    }
  }

  public boolean isCurrentExecutor() {
    return (this == runningExecutor.get());
  }

  @Override
  public void execute(Runnable task) {
    try {
      pool.execute(task);
    } catch (Throwable e) {
      log.error(CodecUtil.toString(e.getMessage()));
    }
  }

  /**
   * Submits ready tasks whose options contain every bit of sign: 2 matches options 3 but not 1,
   * and 0 matches every task; iterating downward keeps the remaining indexes valid.
   */
  protected void runPending(int sign) {
    for (int i = pending.size() - 1; i >= 0; --i) {
      final GuardedTask pending = (GuardedTask) (this.pending.get(i));
      final boolean signed = (sign == (pending.options & sign));
      if (signed && pending.isReady()) {
        this.pending.remove(i);
        execute(pending);
      }
    }
  }

  public boolean checkReady(int conditionOptions) {
    return true;
  }

}
