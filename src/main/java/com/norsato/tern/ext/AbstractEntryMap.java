/*
 * Keeps HashEntry objects both in a power-of-two bucket table and in a doubly linked before/after
 * list that runs between two sentinel entries. rehash doubles the table up to 65536 buckets. sync
 * walks the list from the tail toward the head in locked batches. It hands entries with a non-zero
 * value to writeEntries outside the lock, then calls markFlushed under the lock. Subclasses supply
 * writeEntries, markFlushed and flush.
 */
package com.norsato.tern.ext;

import app.data.value.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AbstractEntryMap implements Store {

    /**
     * The loop doubles c from 1 until it reaches 16, so a new map starts with 16 buckets and an
     * empty list where head.after is tail.
     */
    public AbstractEntryMap() {
        int c = 1;
        for (; c < 16; c <<= 1) ;
        table = new HashEntry[c];
        lock = new ReentrantLock();
        int idx = (c * 75) / 100;
        head = new HashEntry(0, null, null, Integer.MAX_VALUE);
        tail = new HashEntry(0, null, null, Integer.MIN_VALUE);
        head.after = tail;
        // Each sentinel points to itself on its outer side; sync relies on head.before == head to
        // know it has reached the start.
        head.before = head;
        tail.before = head;
        tail.after = tail;
    }

    protected void rehash() {
        HashEntry[] old = table;
        int c = old.length;
        if (c >= HashCapacity) return;
        if (c < 1) c = 16;
        else c <<= 1;
        if (c > HashCapacity) c = HashCapacity;
        HashEntry[] ne = new HashEntry[c];
        //load_factor = ne.length * 0.75  
        int lf = (ne.length * 75) / 100;
        int mx = ne.length - 1;
        HashEntry e, tail, kn;
        // Each old chain is split: its trailing run of entries that all land in one new bucket is
        // reused as is, and only the entries ahead of it are copied, since next is final. For
        // example, hashes 5, 21, 37 with 32 buckets map to 5, 21, 5, so 37 alone is the reused run
        // and 5 and 21 are copied.
        for (int uidx, si = 0; si < old.length; si++) {
            if (null == (e = old[si])) continue;
            if (null == e.next) {
                ne[e.hash & mx] = e;
                continue;
            }
            kn = e;
            tail = e;
            uidx = e.hash & mx;
            while (null != (e = e.next)) {
                int idx = e.hash & mx;
                if (idx != uidx) {
                    uidx = idx;
                    tail = e;
                }
            }
            int fi = -1;
            ne[uidx] = tail;
            HashEntry s;
            for (;;) {
                if (kn == tail) break;
                fi = kn.hash & mx;
                ne[fi] = new HashEntry(kn.hash, kn.id, ne[fi], kn.value);
                // reprevious

                ne[fi].before = kn;
                ne[fi].after = kn.after;
                ne[fi].before.after = ne[fi];
                ne[fi].after.before = ne[fi];

                // unlink

                s = kn;
                kn = kn.next;
                s.before.after = s.after;
                s.after.before = s.before;
            }
        }
        table = ne;
    }

    /**
     * 清除所有
     */
    public void removeAll() {
        if (count == 0) return;
        lock.lock();
        try {
            flush();
            table = EMPTY_TABLE;
            count = 0;
            head.after = tail;
            head.before = head;
            tail.before = head;
            tail.after = tail;
            // rehash treats the zero-length EMPTY_TABLE as capacity 16, so clearing leaves a fresh
            // 16-bucket table and an empty list.
            rehash();
        }
        finally {
            lock.unlock();
        }

    }

    public int size() {
        return count;
    }

    /**
     * 整理table状态并保存变化的数据
     */
    public void sync() {
        ArrayList dirty = new ArrayList();
        HashEntry e = tail.before;
        // Each batch stops after MaxCursorStep entries so the lock is released between batches,
        // and the whole walk ends at the first batch that collects no entry with a non-zero value.
        while (e != e.before) {

            /* 取出并比较状态 */

            lock.lock();
            try {
                for (int i = 0; i < MaxCursorStep; i++) {
                    if (e == e.before) break;
                    if (e.value != 0) dirty.add(e);
                    e = e.before;
                }
            }
            finally {
                lock.unlock();
            }
            if (dirty.size() == 0) break;
            writeEntries(dirty);
            lock.lock();
            try {
                markFlushed(dirty);
            }
            finally {
                lock.unlock();
            }
            dirty.clear();
        }
    }

    protected abstract void writeEntries(List dirty);

    protected abstract void markFlushed(List dirty);

    public abstract void flush();

    private static final int HashCapacity = 65536;
    private static final int MaxCursorStep = 1024;

    protected volatile HashEntry table[];
    protected transient volatile HashEntry head, tail;
    protected volatile int count;
    protected final transient Lock lock;
    protected static HashEntry EMPTY_TABLE[] = new HashEntry[0]; // 重复使用空的table对象
}
