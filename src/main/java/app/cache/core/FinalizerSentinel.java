package app.cache.core;

/**
 * 自动触发
 */
public class FinalizerSentinel {

  /**
   * Kept only through a soft reference, so it becomes collectable once the collector clears that
   * reference.
   */
  final GcCleaner cleaner;

  protected FinalizerSentinel(GcCleaner cleaner) {
    this.cleaner = cleaner;
  }

  /**
   * Local object will be collected by GC, then the GcSignalThread will be executed.
   */
  @Override
  protected void finalize() throws Throwable {
    cleaner.signalThread.start();
  }
}
