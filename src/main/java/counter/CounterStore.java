/*
 * Keeps counter entries in an inherited entry map, saves changed entries to a SQLite table named
 * after the store, and pushes pending amounts to a remote "syncCounter" call. A node's generation
 * holds the value last written to the table, so flush and markFlushed save only nodes whose value
 * has moved since then. writeEntries sends snapshots of node values and, when the reply has one
 * item per entry, subtracts what was sent and stores the returned state. FlushTask and SyncTask
 * run flush and sync on the executor, and destroy also flushes.
 */
package counter;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.common.text.util.CacheKeyUtils;

import app.cache.core.Cleanable;
import app.cache.core.CodecUtil;
import app.cache.core.Disposable;
import app.cache.core.DestroyableRegistry;
import app.cache.core.GcCleaner;
import app.cache.core.ManagedExecutor;
import app.cache.core.TaskExecutor;

import com.norsato.mobile.remote.Option;
import com.norsato.mobile.remote.RemoteClient;
import com.norsato.mobile.remote.Response;
import com.norsato.tern.ext.AbstractEntryMap;
import com.norsato.tern.ext.BaseNode;
import com.norsato.tern.ext.HashEntry;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

public class CounterStore extends AbstractEntryMap implements Cleanable,
        Disposable {
    /**
     * Kept so that starting a timer again cancels the task it replaces instead of running two.
     */
    protected transient TimerTask syncTask;
    protected transient TimerTask flushTask;
    ManagedExecutor timer;
    SQLiteDatabase db;
    String name;
    String tableName;
    RemoteClient remote;

    public CounterStore(SQLiteDatabase db, String name, RemoteClient remote,
                        ManagedExecutor timer) {
        this.db = db;
        this.name = name;
        // The table name is derived from the "counter_" prefix and the store name, so each store
        // keeps its own rows.
        tableName = CacheKeyUtils.concat("counter_", name);

        this.remote = remote;
        // The remote client is optional; without it nothing is registered and writeEntries returns
        // at once.
        if (this.remote != null) {
            this.remote.getRegistry().register(new CounterSerializer(),
                    CounterEntry.class);
        }
        this.timer = timer;
        // Columns: id as the primary key, value, hold (written from node.state) and lastupdate as
        // ISO-8601 text. IF NOT EXISTS lets a later store with the same name reuse the table and
        // its rows.
        db.execSQL(CacheKeyUtils.builder("CREATE TABLE IF NOT EXISTS ")
                .append(tableName)
                .append("(id TEXT PRIMARY KEY,[value] INTEGER,hold INTEGER,lastupdate TEXT)")
                .toString());
        GcCleaner.register(this);
        DestroyableRegistry.register(this);
    }

    /**
     * Writes one node as an upsert: update by id first, and insert with the id only when no row
     * matched.
     */
    protected void saveEntry(BaseNode node, Date date) {
        ContentValues values = new ContentValues();
        // The value is read once, so the row and the generation set below record the same number.
        int v = node.value;
        values.put("value", v);
        values.put("hold", node.state);
        values.put("lastupdate", CodecUtil.formatIso8601(date));
        if (db.update(tableName, values, "id=?", new String[]{node.id}) == 0) {
            values.put("id", node.id);
            db.insert(tableName, null, values);
        }
        // Marks the node as saved; flush and markFlushed skip it until its value changes again.
        node.generation = v;
    }

    @Override
    public void destroy() {
        flush();
    }

    @Override
    public void flush() {
        // With no entries the method returns without taking the lock or opening a transaction.
        if (head.getAfter() == head) {
            return;
        }
        lock.lock();
        Date now = new Date();
        db.beginTransaction();
        try {
            // guard against an entry chain that never ends
            int cv = size() + size() / 2;
            int i = 0;
            // The walk ends at the entry that links to itself.
            for (HashEntry e = head.getAfter(); e != e.getAfter(); e = e
                    .getAfter()) {
                if (e.generation != e.value) {
                    // One Date object is reused, but its time is reset before each save so every
                    // row gets its own write time.
                    now.setTime(System.currentTimeMillis());
                    saveEntry(e, now);
                }
                if (i > cv) {
                    CodecUtil.log.warn(name + " flush closed-loop!");
                    break;
                }
                i++;
            }
            // The transaction is committed only if the whole walk ends without an exception;
            // finally always ends it and releases the lock.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            lock.unlock();
        }
    }

    @Override
    public void cleanup() {
        // Below 128 entries nothing is removed.
        if (size() >= 0x80) {// 128
            removeAll();
        }
    }

    @Override
    public void markFlushed(List entries) {
        db.beginTransaction();
        Date now = new Date();
        try {
            for (Iterator i = entries.iterator(); i.hasNext(); ) {
                BaseNode node = (BaseNode) i.next();
                if (node.generation != node.value) {
                    saveEntry(node, now);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    protected void writeEntries(List synchEntries) {
        // With no remote client or nothing to send, node values stay as they are.
        if (remote == null || synchEntries.size() == 0) {
            return;
        }
        // Values are copied into snapshots, so the amount sent and later subtracted stays fixed
        // while nodes keep changing.
        CounterEntry[] entities = new CounterEntry[synchEntries.size()];
        for (int i = 0; i < entities.length; i++) {
            entities[i] = new CounterEntry((BaseNode) synchEntries.get(i));
        }
        Response r = remote.invoke("syncCounter", new Option("list", entities),
                Option.UNNOTIFY);
        // On failure the method logs and returns, and every node keeps its full value.
        if (!r.isSuccess()) {
            CodecUtil.log.warn(CacheKeyUtils.builder("同步计数器项(")
                    .append(synchEntries.size()).append(")失败:")
                    .append(r.result).toString());
            return;
        }
        List resultList = (List) r.getResult();
        // Replies map to entries by position, so a null reply or a count mismatch also leaves all
        // nodes unchanged.
        if (resultList == null || resultList.size() != entities.length) {
            CodecUtil
                    .log
                    .warn(CacheKeyUtils
                            .builder("同步计数器项(")
                            .append(synchEntries.size())
                            .append(")失败，因为返回结果项数不匹配")
                            .append(
                                    resultList != null ? resultList.size()
                                            : 0).toString());
            return;
        }
        lock.lock();
        try {
            // e.g. a node sent at 7 that rose to 9 during the call ends at 2 with the returned
            // state; its generation no longer equals its value, so the next flush saves it.
            for (int i = 0; i < resultList.size(); i++) {
                BaseNode node = (BaseNode) synchEntries.get(i);
                node.state = (Integer) resultList.get(i);
                node.value -= entities[i].value;
            }
        } finally {
            lock.unlock();
        }
        if (CodecUtil.infoEnabled) {
            CodecUtil.log.info(CacheKeyUtils
                    .builder("同步成功，项数：").append(synchEntries.size()).toString());

        }
    }

    public void startFlushTimer(int interval) {
        if (flushTask != null) flushTask.cancel();
        // The interval is in seconds and is turned into milliseconds in int arithmetic, e.g. 30
        // gives 30000; intervals above 2147483 overflow.
        flushTask = new FlushTask(this);
        ((TaskExecutor) timer).schedule(flushTask, 0, interval * 1000,
                interval * 1000);
    }

    public void startSyncTimer(int interval) {
        if (syncTask != null) syncTask.cancel();
        // Same pattern as startFlushTimer, for the sync task.
        syncTask = new SyncTask(this);
        ((TaskExecutor) timer).schedule(syncTask,
                0x20004000, interval * 1000,
                interval * 1000);
    }

    @Override
    public String toString() {
        // Without a name the inherited form is used.
        if (name != null) return name;
        return super.toString();
    }
}
