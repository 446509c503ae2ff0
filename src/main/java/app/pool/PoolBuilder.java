/*
 * Builds Pools.Pool instances by wrapping a backing pool together with an ObjectFactory and a
 * Resetter in FactoryPool. The default pool is synchronized with capacity 20, makes ArrayLists and
 * clears them as lists. The size-taking variants accept any factory and always use a do-nothing
 * resetter.
 */
package app.pool;

import android.support.v4.util.Pools;

/**
 * Utilities for creating {@link Pools.Pool} instances.
 */
public final class PoolBuilder {

	/**
	 * One stateless instance shared by every pool built without its own resetter.
	 */
	private static final Resetter NO_OP_RESETTER = new NoOpResetter();

	public static Pools.Pool createDefaultPool() {
		return wrapPool(new Pools.SynchronizedPool(20), new ArrayListFactory(), new ListResetter());

	}

	public static Pools.Pool createSimplePool(final int size, final ObjectFactory factory) {
		return wrapPoolWithNoOpReset(new Pools.SimplePool(size), factory);
	}

	public static Pools.Pool createSynchronizedPool(final int size,
											  final ObjectFactory factory) {
		return wrapPoolWithNoOpReset(new Pools.SynchronizedPool(size), factory);
	}

	/**
	 * Wraps the given pool together with the factory and the resetter.
	 */
	private static Pools.Pool wrapPool(final Pools.Pool pool, final ObjectFactory factory, final Resetter resetter) {
		return new FactoryPool(pool, factory, resetter);
	}

	private static Pools.Pool wrapPoolWithNoOpReset(final Pools.Pool pool, final ObjectFactory factory) {
		return wrapPool(pool, factory, NO_OP_RESETTER);
	}

}
