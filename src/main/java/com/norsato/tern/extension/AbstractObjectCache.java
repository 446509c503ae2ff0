/*
 * A ReferenceCache of domain objects whose entries can be pinned. putNewValue stores a value and
 * pins its entry, removeKey unpins, and putAndFlush stores a value and passes a pinned entry to
 * the subclass's onEvict. Each method finds or creates the entry under the cache lock, releases
 * that lock, and only then updates the value while synchronized on the entry, so the two locks are
 * not held together. flush delegates to the inherited cleanup.
 */
package com.norsato.tern.extension;

import com.norsato.tern.exception.WrappedException;
import com.norsato.tern.util.Flushing;
import com.norsato.tern.util.ReferenceCache;

import java.util.concurrent.locks.Lock;

/**
 * 领域模型实体暂存缓存，可以释放缓存的缓存。
 * 
 */
public abstract class AbstractObjectCache extends ReferenceCache implements
		Flushing.Flushable {
	private transient Flushing flusher;// 延迟写的执行者
	private transient CacheEntry sentinel = new CacheEntry(null);

	/**
	 * Makes the inherited cache build this class's entry type, which the CacheEntry casts below
	 * depend on.
	 */
	protected final ReferenceCache.CacheEntry newEntry(final Object key) {
		return new CacheEntry(key);
	}

	public final void setFlusher(Flushing flusher) {
		this.flusher = flusher;
	}

	public AbstractObjectCache() {
		this(0x20000000);
	}

	public AbstractObjectCache(int refType) {
		super(refType, null);
	}

	public final void flush() {
		cleanup();
	}

	/**
	 * 刷出一个对象
	 * 
	 * @return 是否成功
	 */
	public final boolean putAndFlush(final Object key, final Object value) {
		if (value == null) {
			throw new NullPointerException("param 'value' is null");
		}

		final CacheEntry cacheEntry;
		final Lock mutex = getLock();
		mutex.lock();
		try {
			// getOrCreateEntry and touch must run under the cache lock, but the entry returned is
			// used after the lock is released.
			cacheEntry = (CacheEntry) getOrCreateEntry(key);
			touch(cacheEntry);
		} finally {
			mutex.unlock();
		}

		/* 在创建Entry或缓存命中时都需要加锁 */
		synchronized (cacheEntry) {
			final Object oldValue = cacheEntry.setValue(value);
			/**
			 * 只有在缓存的对象被改变时才能执行刷出，否则应当忽略刷出操作。
			 */
			if (!cacheEntry.isPinned()) {
				if (log.isWarnEnabled()) {
					log.warn("Ignore flush operation,object not changed " + key + " => " + value);
				}
				return true;
			} else if (oldValue != value && log.isWarnEnabled()) {
				log.warn("Flush/Replace instance on cache " + key + ": " + oldValue + " => " + value);
			}

			return onEvict(cacheEntry);
		}
	}

	/**
	 * 置入对象，如果原来已经存在，那么用新对象替换。
	 * 
	 * 缓存的对象不能为空。
	 * 
	 */
	public final boolean putNewValue(final Object key, final Object value) {
		if (value == null) {
			throw new NullPointerException("param 'value' is null");
		}

		final CacheEntry cacheEntry;
		final Lock mutex = getLock();
		mutex.lock();
		try {
			cacheEntry = (CacheEntry) getOrCreateEntry(key);
			touch(cacheEntry);
		} catch (WrappedException ex) {
			// 取数据时可能抛出此异常
			log.error(key.toString(), ex);
			// A WrappedException during lookup is logged and reported as false, whereas
			// putAndFlush has no such catch and lets it propagate.
			return false;
		} finally {
			mutex.unlock();
		}

		/* 在创建Entry或缓存命中时都需要加锁 */
		synchronized (cacheEntry) {
			// Replaces any earlier value and pins the entry, so a later putAndFlush on this key
			// reaches onEvict.
			final Object oldValue = cacheEntry.setValue(value);
			// 加入新对象时才把它驻留
			cacheEntry.pin();
			// Since value is non-null, this logs at debug level only when the key had no earlier
			// value.
			if (oldValue == null && oldValue != value) {
				try {
					if (debugEnabled) {
						log.debug("Maybe new object: " + cacheEntry);
					}
				} catch (Throwable th) {
					log.warn(th.getMessage(), th);
				}
			}
			return true;
		}
	}

	/**
	 * Returns false for an absent or unpinned key. Otherwise it unpins the entry outside the lock
	 * and returns true, without removing the entry from the cache.
	 */
	public final boolean removeKey(final Object key) {

		final CacheEntry cacheEntry;
		final Lock mutex = this.lock;
		mutex.lock();
		try {
			cacheEntry = (CacheEntry) findEntry(key);
			if (cacheEntry == null) {
				// 无缓存
				return false;
			}
			if (!cacheEntry.isPinned()) {
				// 未驻留的对象不能移除
				return false;
			}
		} finally {
			mutex.unlock();
		}

		cacheEntry.unpin();

		return true;
	}

	/**
	 * 
	 * 对象刷出时的处理方法
	 * 
	 */
	abstract protected boolean onEvict(final ReferenceCache.CacheEntry cacheEntry);

	// ------------------------------------------------------------------------------------
	protected final class CacheEntry extends ReferenceCache.CacheEntry {
		/**
		 * Printed after the key by toString; for example, key 42 with no label prints 42/null.
		 */
		volatile String label;
		private AbstractObjectCache owner = AbstractObjectCache.this;

		protected CacheEntry(final Object key) {
			super(key);
		}

		public final String toString() {
			return new StringBuilder(getKey().toString()).append("/")
					.append(label).toString();
		}
	}
}
