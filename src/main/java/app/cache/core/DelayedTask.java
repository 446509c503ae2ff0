/*
 * One-shot timer task that hands its guarded task to the pool only if it is ready when fired, so
 * an unready run is dropped.
 */
package app.cache.core;

import java.util.TimerTask;

class DelayedTask extends TimerTask {

  final TaskExecutor executor;
  private final GuardedTask task;

  DelayedTask(TaskExecutor executor, GuardedTask task) {
    this.executor = executor;
    this.task = task;
  }

  @Override
  public void run() {
    if (task.isReady())
      executor.execute(task);
  }

}
