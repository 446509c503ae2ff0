package app.pool;

import android.support.v4.util.Pools;

/**
 * A pool that creates a new object through its factory when the wrapped pool is empty, and resets
 * each object before taking it back. Objects that carry a {@link ReleaseTracker} are marked
 * released while they sit in the pool.
 */
final class FactoryPool implements Pools.Pool {
	private final Pools.Pool pool;
	private final ObjectFactory factory;
	private final Resetter resetter;

	FactoryPool(final Pools.Pool pool, final ObjectFactory factory, final Resetter resetter) {
		this.pool = pool;
		this.factory = factory;
		this.resetter = resetter;
	}

	public Object acquire() {
		Object object = pool.acquire();
		if (object == null) {
			object = factory.create();
		}
		if (object instanceof TrackerProvider) {
			((TrackerProvider) object).acquire().setReleased(false);
		}
		return object;
	}

	public boolean release(final Object object) {
		if (object instanceof TrackerProvider) {
			((TrackerProvider) object).acquire().setReleased(true);
		}
		resetter.reset(object);
		return pool.release(object);
	}
}
