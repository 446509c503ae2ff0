/*
 * Runs a Runnable so that two runs never overlap: a second run returns at once instead of waiting.
 * During a run the thread-local marks the executor for isCurrentExecutor, exceptions are logged,
 * and readiness comes from checkReady with options.
 */
package app.cache.core;

public class GuardedTask implements Runnable {

  final Runnable delegate;
  final TaskExecutor executor;
  final int options;
  volatile boolean running = false;

  GuardedTask(TaskExecutor executor, Runnable delegate, int options) {
    this.executor = executor;
    this.delegate = delegate;
    this.options = options;
  }

  public boolean isReady() {
    return executor.checkReady(options);
  }

  @Override
  public void run() {
    synchronized (this) {
      if (running)
        return;
      running = true;
    }
    executor.runningExecutor.set(executor);
    try {
      delegate.run();
    } catch (final Throwable e) {
      CodecUtil.log.error("" + e, e);
    }
    executor.runningExecutor.set(null);
    running = false;
  }

}
