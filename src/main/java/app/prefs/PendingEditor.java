/*
 * Collects preference changes in memory and applies them to a MemoryPrefs in one step when commit
 * runs. Setters record values in a pending map, remove records the editor itself as a marker, and
 * clear sets a flag. Commit holds FilePrefsStore.lock and then the editor's own monitor, applies
 * the clear and then each pending entry, and calls listeners only after the lock is released.
 */
package app.prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PendingEditor implements PrefsEditor {

    final MemoryPrefs memoryPrefs;

    /**
     * Pending changes. A key mapped to this {@link PendingEditor} is removed on commit.
     */
    private final Map pendingValues;

    /**
     * Whether all stored values are cleared before the pending ones are applied.
     */
    private boolean pendingClear;


    public PendingEditor(MemoryPrefs memoryPrefs) {
        this.memoryPrefs = memoryPrefs;

        this.pendingValues = new HashMap();
        this.pendingClear = false;
    }

	/** {@inheritDoc} */
	public PrefsEditor clear() {
		synchronized(this) {
			pendingClear = true;
		}
		return this;
	}

	/** {@inheritDoc} */
	public boolean commit() {
        // The return value is the target's shouldNotify result after the changes are applied.
        boolean changed;
        List changedKeys = null;
        final Set listeners;
        final boolean notify;

        synchronized (FilePrefsStore.lock) {
            // The listener set is copied under the lock, so the callbacks later run against a
            // fixed set.
            notify = memoryPrefs.mListeners.size() > 0;
            if (notify) {
                changedKeys = new ArrayList();
                listeners = new HashSet(memoryPrefs.mListeners.keySet());
            } else {
                listeners = null;
            }
            synchronized (this) {
                // The clear runs before the pending entries, so keys put after clear() in the same
                // batch survive. Keys removed by the clear are not reported to listeners.
                if (pendingClear) {
                    memoryPrefs.values.clear();
                    pendingClear = false;
                }

                for (Iterator i = pendingValues.entrySet().iterator(); i.hasNext();) {
                    Map.Entry e = (Map.Entry)i.next();
                    String key = (String)e.getKey();
                    Object value = e.getValue();

                    if (value == this) {
                        memoryPrefs.values.remove(key);
                    } else {
                        memoryPrefs.values.put(key, value);
                    }

                    if (notify) {
                        changedKeys.add(key);
                    }
                }

                pendingValues.clear();
            }
            changed = memoryPrefs.shouldNotify();
            if (changed) {
                memoryPrefs.notifyListeners(true);
            }
        }
        // listeners are called outside the lock
        if (notify) {
            // Keys are reported in reverse order of application, each to every listener; HashMap
            // iteration order decides that order, not the order of the calls.
            for (int i = changedKeys.size() - 1; i >= 0; i--) {
                String key = (String) changedKeys.get(i);
                for (Iterator it = listeners.iterator(); it.hasNext();) {
                    ChangeListener listener = (ChangeListener) it.next();
                    if (listener != null) {
                        listener.onChanged(memoryPrefs, key);
                    }
                }
            }
        }

		return changed;
	}

    /** {@inheritDoc} */
    public PrefsEditor putBoolean(String key, boolean value) {
        synchronized(this) {
            // A later put or remove on the same key replaces this pending entry.
            pendingValues.put(key, value ? Boolean.TRUE : Boolean.FALSE);
        }
        return this;
    }

    /** {@inheritDoc} */
    public PrefsEditor putFloat(String key, float value) {
        synchronized(this) {
            pendingValues.put(key, value);
        }
        return this;
    }

    /** {@inheritDoc} */
    public PrefsEditor putInt(String key, int value) {
        synchronized(this) {
            pendingValues.put(key, value);
        }
        return this;
    }

    /** {@inheritDoc} */
    public PrefsEditor putLong(String key, long value) {
        synchronized(this) {
            pendingValues.put(key, value);
        }
        return this;
    }

    /** {@inheritDoc} */
    public PrefsEditor putString(String key, String value) {
        synchronized(this) {
            pendingValues.put(key, value);
        }
        return this;
    }

    /** {@inheritDoc} */
    public PrefsEditor remove(String key) {
        synchronized(this) {
            // The editor itself marks a removal, and commit recognises it by identity.
            pendingValues.put(key, this);
        }
        return this;
    }

}
