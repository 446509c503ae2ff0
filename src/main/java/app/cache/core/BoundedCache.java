/*
 * Bounded LRU cache over a power-of-two hash table with immutable bucket chains, plus a doubly
 * linked recency list between the head and tail sentinels. get takes the lock and calls lookup,
 * which finds or adds an entry. A missing key's value comes from the weakly held discards or else
 * from create. addEntry evicts from the tail once the entry limit in flags is reached, and
 * otherwise grows the table through rehash. Chain links are final, so removeEntry and rehash
 * rebuild chains from copies, and a CacheEntry is only current until the next structural change.
 * Unless bit 0x80000000 is set, GcCleaner calls cleanup after garbage collection, which halves the
 * cache.
 */
package app.cache.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import common.logging.Logger;
import common.logging.LoggerFactory;

public class BoundedCache implements Cleanable {

    public final static Logger log = LoggerFactory.getLogger(BoundedCache.class);
    public final static boolean traceEnabled=log.isTraceEnabled();
    static {
        log.isDebugEnabled();
        log.isInfoEnabled();
    }
    public final static boolean warnEnabled=log.isWarnEnabled();

    private final static CacheEntry[] EMPTY_TABLE = {};

    /**
     * The table, resized as necessary. Length MUST Always be a power of two.
     */
    private volatile CacheEntry[] table;

    /**
     * Entries in the table; size() reads it without taking the lock.
     */
    private volatile int count;

    // low 29 bits: entry limit; 0x40000000: keep evicted values in discards; 0x80000000: no GC cleanup and no discards
    protected volatile int flags;

    /**
     * Entry count at which addEntry grows the table, set to length * loadFactor / 100, e.g. 16 *
     * 75 / 100 = 12.
     */
    protected volatile int threshold;

    /**
     * get, cleanup and removeAll acquire it; evict and the protected methods take no lock, so
     * their callers must hold it, and getLock exposes it for that.
     */
    protected final transient ReentrantLock lock;

    /**
     * head.after is the most recent entry and tail.before the next eviction candidate; each
     * sentinel links to itself at its outer end, so an empty list has tail.before == head.
     */
    protected final transient CacheEntry head;
    protected final transient CacheEntry tail;

    protected final short loadFactor;

    /**
     * Initial table length, 0 for zero capacity; cleanup only trims while count exceeds it.
     */
    private final int shift;

    private String name;

    /**
     * Holds KeyedWeakRef items and null slots left for reuse.
     */
    private final List discards;// Obsolete cached elements will be saved here

    /**
     * 如果未指定名字则自动命名
     */
    public BoundedCache() {
        // Uses 16 slots, the largest allowed limit in the low bits, load factor 75, no discards
        // and GC cleanup on.
        this(16, 268435456, (short) 75,
                "Cache-" + CodecUtil.formatIsoBasic(new Date()));
    }

    /**
     * The new entry goes to the head of its bucket chain and the front of the recency list with a
     * null value, which the caller sets. At the limit, count is at least limit, so overflow is
     * zero or negative and eight entries are evicted: limit 100 and count 100 leaves 93 after the
     * insert. Below the limit, reaching threshold grows the table instead.
     */
    protected CacheEntry addEntry(CacheEntry[] table, final int hash, final Object key) {
        final int limit = (flags & 0x1fffffff);
        if (count >= limit) {
            final int overflow = (limit - count);
            evict((overflow < 8) ? 8 : overflow);
        } else {
            if (count >= threshold)
                table = rehash();
        }
        int idx;
        // Masking with length - 1 picks the bucket, which is valid only because the length is a
        // power of two.
        final CacheEntry entry = newEntry(hash, table[idx = (table.length - 1) & hash], key, null);
        table[idx] = entry;
        count++;
        entry.insertAfter(head);
        return entry;
    }

    /**
     * Never returns null, because a missing key always gets a new entry. With source true, the
     * value comes from discards or else from create; with source false it stays null. A key
     * resolved to null remains as a null-valued entry, so later lookups find it and do not call
     * create again.
     */
    protected CacheEntry lookup(final Object key, boolean source) {
        // Mixes high hash bits into the low ones used by the mask; entries store this mixed hash,
        // and rehash and removeEntry reuse it.
        int hash = key.hashCode();
        hash += ~(hash << 9);
        hash ^= (hash >>> 14);
        hash += (hash << 4);
        hash ^= (hash >>> 10);
        CacheEntry[] tbl = table;
        CacheEntry entry;
        for (entry = tbl[(tbl.length - 1) & hash]; (entry != null)
                && ((entry.hash != hash) || !key.equals(entry.key)); entry = entry.next);
        if (null == entry) {
            if (source) {
                // null值也可以入
                Object value = null;
                int i = -1;
                if (this.discards != null) {
                    // Scans newest first. A matching slot is nulled even if its referent is gone,
                    // and slots are removed only at the current end, so dead slots in the middle
                    // remain for evict to reuse.
                    for (i = this.discards.size() - 1; i >= 0; --i) {
                        final KeyedWeakRef ref = (KeyedWeakRef) this.discards.get(i);
                        if (ref != null && key.equals(ref.key)) {
                            value = ref.get();
                            this.discards.set(i, null);
                            if (traceEnabled)
                              log.info(((null != value) ? "retrieve element from discards:"
                                  : "too late,element be GC:")
                                  + key.toString());
                            if ((i + 1) == this.discards.size()) {
                                this.discards.remove(i);
                                if (traceEnabled)
                                  log.info("Remove last element at discards: " + ref.key.toString());
                            }
                            break;
                        } else if ((ref == null || ref.get() == null)
                            && (i + 1) == this.discards.size()) {
                            this.discards.remove(i);
                            if (traceEnabled)
                              log.info("Remove last <null> element at discards");
                        }
                    }// end for(i)
                }// end if(discards)
                if (null == value)
                    value = create(key);
                // load 过程中不放锁
                entry = addEntry(tbl, hash, key);
                entry.value = value;
            } else
                entry = addEntry(tbl, hash, key);
        }
        return entry;
    }

    /**
     * Because next is final, each node ahead of entry in its chain is copied onto entry's
     * successor, and each copy takes the original's place in the recency list: chain A, B, C, D
     * minus C becomes B', A', D. Returns false only when the bucket is empty.
     */
    protected boolean removeEntry(final CacheEntry entry) {
        final CacheEntry[] tab = table;
        final int hash = entry.hash;
        final int eIdx = (tab.length - 1) & hash;
        CacheEntry first = tab[eIdx];
        if (first == null) {
            entry.clear();
            log.warn("Notfind entry(" + name + ".1): " + entry.key + "(" + eIdx + "/" + hash + ")");
            return false;
        }
        CacheEntry next = entry.next;
        while (first != entry) {
            if (first == null) {
                entry.clear();
                log.warn("Notfind entry(" + name + ".2): " + entry.key + "(" + eIdx + "/" + hash + ")");
                break;
            }
            next = newEntry(first.hash, next, first.key, first.value);
            next.insertAfter(first);
            first.clear();
            first = first.next;
        }
        tab[eIdx] = next;
        --count;
        entry.clear();
        return true;
    }

    protected void moveToFront(final CacheEntry entry) {
        entry.remove();
        entry.insertAfter(head);
    }

    public Lock getLock() {
        return lock;
    }

    /**
     * With the default canEvict it halves the cache, e.g. 40 entries to 20, if GC cleanup is on
     * and count exceeds the initial table length; GcCleaner's thread calls it, so it takes the
     * lock itself.
     */
    @Override
    public void cleanup() {
        if (Integer.MIN_VALUE != (flags & 0x80000000)) {
            if (count > shift) {
                lock.lock();
                try {
                    final int before = count;
                    evict(count / 2);
                    if (traceEnabled)
                        log.info("cleanup cache entry:(" + name + ")" + count
                                + "/" + before);
                } finally {
                    lock.unlock();
                }
            }
        }
    }

    /**
     * Only a non-null value refreshes recency; a newly added entry is already at the front.
     */
    public Object get(final Object key) {
        this.lock.lock();
        try {
            final CacheEntry entry = lookup(key, true);
            if (null != entry.value)
                moveToFront(entry);
            return entry.value;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Rehashes the contents of this cache.
     */
    protected CacheEntry[] rehash() {
        final CacheEntry[] oldTable = table;
        final int oldCapacity = oldTable.length;
        final int MAXIMUM_CAPACITY = 268435456;

        if (oldCapacity >= MAXIMUM_CAPACITY)
            return oldTable;
        int newCapacity = oldCapacity < 1 ? 16 : (oldCapacity << 1);
        if (newCapacity > MAXIMUM_CAPACITY)
            newCapacity = MAXIMUM_CAPACITY;
        CacheEntry[] newTable = new CacheEntry[newCapacity];
        threshold = (newTable.length * loadFactor) / 100;
        final int newMask = newTable.length - 1;
        CacheEntry e;
        for (int j = 0; j < oldCapacity; j++) {
            e = oldTable[j];
            if (e != null) {
                final CacheEntry next = e.next;
                int idx = e.hash & newMask;
                if (null == next) // No chain, add the only one 
                    newTable[idx] = e;
                else {
                    // Reuse trailing consecutive sequence at same slot
                    CacheEntry lastRun = e;
                    int lastIdx = idx;
                    // Finds the last stretch of nodes that all map to one new index; that stretch
                    // moves whole because its next links stay valid.
                    for (CacheEntry p = next; p != null; p = p.next) {
                        final int pIdx = p.hash & newMask;
                        if (pIdx != lastIdx) {
                            lastIdx = pIdx;
                            lastRun = p;
                        }
                    }
                    newTable[lastIdx] = lastRun;
                    // Clone all remaining nodes
                    while (e != lastRun) {
                        // Each earlier node is copied to the front of its new bucket and replaces
                        // the original in the recency list; the cleared original still yields
                        // e.next.
                        idx = e.hash & newMask;
                        final CacheEntry copy = newEntry(e.hash, newTable[idx], e.key, e.value);
                        newTable[idx] = copy;
                        copy.insertAfter(e);
                        e.clear();
                        e = e.next;
                    }
                }
            }
        }
        table = newTable;
        return newTable;
    }

    /**
     * Resets the sentinels and then lets rehash allocate a 16-slot table; discards are kept.
     */
    public void removeAll() {
        lock.lock();
        try {
            table = EMPTY_TABLE;
            threshold = 0;
            count = 0;
            head.after = tail;
            head.before = head;
            tail.before = head;
            tail.after = tail;

            rehash();
        } finally {
            lock.unlock();
        }
    }

    public int size() {
        return count;
    }

    /**
     * Stops early on an empty list, where tail.before is head and head.before is head. An entry
     * refused by canEvict moves to the front and still uses up one of the len steps.
     */
    public void evict(int len) {
        for (int i = 0; (i < len) && (tail.before != tail.before.before); i++) {
            if (!canEvict(tail.before)) {
                moveToFront(tail.before);
                continue;
            }
            final CacheEntry ee = tail.before;
            if ((null != discards) && (null != ee.value)) {
                // put to discard list
                Object check = ee.value;
                int empty = -1;
                boolean exists = false;
                // Matches the value by identity. The downward scan nulls dead slots and leaves
                // empty at the lowest free index.
                for (int index = discards.size() - 1; index >= 0; --index) {
                    final KeyedWeakRef element = (KeyedWeakRef) discards.get(index);
                    if (((null != element) && (element.get() == check))) {
                        exists = true;
                        if (warnEnabled)
                            log.warn(
                                    "discard element(exist at " + index + "):" + ee.key.toString());
                        break;
                    } else if ((element == null) || (element.get() == null)) {
                        if (element != null)
                            discards.set(index, null);
                        empty = index;
                    }
                }

                if (!exists) {
                    if (-1 == empty) {
                        if (discards.size() > 131072) {
                            // discard list oversize
                            log.warn("discard list oversize: " + discards.size());
                        } else {
                            discards.add(new KeyedWeakRef(ee.key, check));
                            if (traceEnabled)
                              log.info("discard element(add at " + discards.size() + "):" + ee.key.toString());
                        }
                    } else {
                        discards.set(empty, new KeyedWeakRef(ee.key, check));
                        if (traceEnabled)
                          log.info("discard element(replace at " + empty + "):" + ee.key.toString());
                    }
                }
            }
            removeEntry(tail.before);
        }
    }

    protected boolean canEvict(final CacheEntry element) {
        return true;
    }

    @Override
    public String toString() {
        return (null != name) ? name : super.toString();
    }

    protected Object create(final Object key) {
        return null;
    }

    protected CacheEntry newEntry(int hash, CacheEntry next, Object key, Object value) {
        return new CacheEntry(hash, next, key, value);
    }

    /**
     * The low 29 flag bits are the entry limit, clamped to 268435456 while the high bits are kept.
     * Capacity is min(initialCapacity, limit) rounded up to a power of two: 20 gives 32 with
     * threshold 24. If the length equals the limit, threshold is the full length, so the table
     * never grows and addEntry evicts instead. Zero capacity leaves an empty table whose first
     * insert triggers rehash.
     */
    public BoundedCache(final int initialCapacity, final int flags,
            final short loadFactor, final String name) {
        // Find a power of 2 >= initialCapacity
        if (initialCapacity < 0)
            throw new IllegalArgumentException(
                    "Illegal initial capacity: " + initialCapacity);
        this.flags = flags;
        int limit = (this.flags & 0x1fffffff);
        if (limit > 268435456) {
            this.flags = ((this.flags & 0xe0000000) | 0x10000000);
            limit = 268435456;
        }
        int capacity = (initialCapacity > limit) ? limit : initialCapacity;
        if (loadFactor <= 0)
            throw new IllegalArgumentException(
                    "Illegal load factor: " + loadFactor);
        this.loadFactor = loadFactor;
        this.lock = new ReentrantLock();
        int shift = 0;
        if (0 != capacity) {
            shift = 1;
            while (shift < capacity)
                shift <<= 1;

            this.table = new CacheEntry[shift];
            if (this.table.length == limit)
                this.threshold = this.table.length;
            else
                this.threshold = (this.loadFactor * shift) / 100;

        } else {
            this.table = EMPTY_TABLE;
            this.threshold = 0;
        }
        this.shift = shift;

        this.head = new CacheEntry(0, null, null, null);
        this.tail = new CacheEntry(0, null, null, null);
        this.head.after = this.tail;
        this.head.before = head;
        this.tail.before = head;
        this.tail.after = tail;

        this.name = name;

        // Discards exist only with bit 0x40000000 set and 0x80000000 clear; with 0x80000000 clear
        // the cache is also registered, weakly, for GC cleanup.
        if (Integer.MIN_VALUE == (this.flags & 0x80000000)) {
            this.discards = null;
        } else if (0x40000000 == (this.flags & 0x40000000))
            this.discards = new ArrayList(0);
        else
            this.discards = null;

        if (Integer.MIN_VALUE != (this.flags & 0x80000000))
            GcCleaner.register(this);
    }

}
