/*
 * Singleton that runs registered Cleanable callbacks after garbage collection. reinit makes a
 * FinalizerSentinel that is kept only by an unstored SoftReference; finalizing it starts
 * signalThread, which runs runCleanables and then reinit, so each cycle needs a new sentinel and
 * thread. Registrations are weak references in cleanables, guarded by synchronizing on that list.
 */
package app.cache.core;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Runs the weakly registered cleanables each time the garbage collector finalizes
 * a softly referenced sentinel.
 */
public final class GcCleaner {

  private static final GcCleaner INSTANCE;
  static {
    INSTANCE = new GcCleaner();
  }

  volatile Thread signalThread;
  final ArrayList cleanables = new ArrayList();

  GcCleaner() {
    this.reinit();
  }

  public static boolean register(final Cleanable cleanable) {
    return INSTANCE.add(cleanable);
  }

  /**
   * Creates a new sentinel that is only softly reachable and a fresh signal thread
   * for the next collection.
   */
  void reinit() {
    new SoftReference(new FinalizerSentinel(this));
    // A Thread can be started only once.
    this.signalThread = new GcSignalThread(this, "GcSignal.finalize");
    if (CodecUtil.traceEnabled)
      CodecUtil.log.trace("GcSignal.reinit (" + this.cleanables.size() + ") memory(KB): "
          + ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024) + "/"
          + (Runtime.getRuntime().totalMemory() / 1024));
  }

  /**
   * Snapshots live cleanables under the lock, pruning dead references, then calls them outside it;
   * the two reverse loops restore registration order, and each failure is logged and skipped.
   */
  void runCleanables() {
    ArrayList special;
    synchronized (this.cleanables) {
      special = new ArrayList(this.cleanables.size());
      for (int i = (this.cleanables.size() - 1); i >= 0; --i) {
        final Cleanable cleanable = (Cleanable) (((WeakReference) (this.cleanables.get(i)))
            .get());
        if (null == cleanable) {
          CodecUtil.log.warn("Cleanables remove null element at " + i);
          this.cleanables.remove(i);
        } else
          special.add(cleanable);
      }
    }
    for (int i = special.size() - 1; i >= 0; --i) {
      final Cleanable cleanable = (Cleanable) special.get(i);
      try {
        cleanable.cleanup();
      } catch (final Throwable e) {
        CodecUtil.log.error(cleanable.toString() + " cleanupAtGC failed.", e);
      }
    }
  }

  /**
   * Returns false for null or for an identical cleanable already registered; storing a weak
   * reference leaves it collectable.
   */
  public boolean add(final Cleanable cleanable) {
    if (null == cleanable)
      return false;
    synchronized (this.cleanables) {
      for (int i = this.cleanables.size() - 1; i >= 0; --i) {
        final WeakReference ref = (WeakReference) (this.cleanables.get(i));
        if ((null != ref) && (ref.get() == cleanable))
          return false;
      }
      this.cleanables.add(new WeakReference(cleanable));
      if (CodecUtil.traceEnabled)
        CodecUtil.log.trace("Cleanables add(" + this.cleanables.size() + "):" + cleanable.hashCode());
    }
    return true;
  }

}
