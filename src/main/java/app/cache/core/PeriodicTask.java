/*
 * Repeating timer task; each firing submits the guarded task only if it is ready, otherwise that
 * firing is skipped.
 */
package app.cache.core;

import java.util.TimerTask;

class PeriodicTask extends TimerTask {

  final TaskExecutor executor;
  private final GuardedTask task;

  PeriodicTask(TaskExecutor executor, GuardedTask task) {
    this.executor = executor;
    this.task = task;
  }

  @Override
  public void run() {
    if (task.isReady())
      executor.execute(task);
  }
}
