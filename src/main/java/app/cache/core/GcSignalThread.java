package app.cache.core;

/**
 * Single-use thread that is started from the sentinel's finalizer after a collection.
 */
class GcSignalThread extends Thread {

  final GcCleaner cleaner;

  GcSignalThread(GcCleaner cleaner, String name) {
    super(name);
    this.cleaner = cleaner;
  }

  /**
   * Started once the sentinel has been finalized after a GC: runs the registered
   * cleanables and arms a new sentinel.
   */
  @Override
  public void run() {
    if (CodecUtil.warnEnabled)
      CodecUtil.log.warn("GcSignal.finalize (" + cleaner.cleanables.size() + ") memory(KB): "
          + ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024) + "/"
          + (Runtime.getRuntime().totalMemory() / 1024));

    cleaner.runCleanables();

    // A thread can start only once, so a new sentinel and thread are prepared for the next
    // collection.
    cleaner.reinit();
  }
}
