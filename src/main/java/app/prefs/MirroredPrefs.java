/*
 * Keeps one set of preferences in two places, the app's private SharedPreferences and a
 * file-backed copy in a folder on external storage, and keeps the two alike. The constructor reads
 * the storage state, opens the external copy, compares the timestamp entry each side carries,
 * copies one side over the other and then stamps both with the current time. putString and remove
 * stage changes in both editors, which prepareEditors creates lazily, and nothing reaches storage
 * until commit runs. Reads prefer the local copy and fall back to the external one.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import app.util.CommonUtils;

import java.io.File;
import java.util.Map;
import java.util.Set;

public class MirroredPrefs {
	private String prefsName = "";
	private String externalDir = "";
	/**
	 * Set once in the constructor: both true when mounted, only readable when mounted read-only,
	 * both false otherwise or when the state can't be read.
	 */
	private boolean externalReadable = false;
	private boolean externalWritable = false;
	private boolean preferLocal = false;

	private SharedPreferences localPrefs = null;
	private Prefs externalPrefs = null;

	/**
	 * Created lazily by prepareEditors and reused, so staged changes pile up until commit.
	 */
	private SharedPreferences.Editor localEditor = null;
	private PrefsEditor externalEditor = null;

	private Context mContext = null;
	private FilePrefsStore externalStore = null;

    public MirroredPrefs(Context context, String externPath, String prefsFileName, boolean updateTimestamp, boolean isLocalOverExtern) {
		preferLocal = isLocalOverExtern;
		prefsName = prefsFileName;
		externalDir = externPath;
		mContext = context;
		long locTimestamp = 0;
		if (mContext != null) {
			localPrefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			locTimestamp = localPrefs.getLong("", 0);
		}
		String extState = null;	
		try {
			// A failure leaves extState null, which is handled like unmounted storage.
			extState = Environment.getExternalStorageState();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (!CommonUtils.isEmptyString(extState)) {
			if (extState.equals(Environment.MEDIA_MOUNTED)) {
				externalWritable = externalReadable = true;
			} else if (extState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				externalReadable = true;
				externalWritable = false;
			} else {
				externalReadable = externalWritable = false;
			}
		} else {
			externalReadable = externalWritable = false;
		}
		// reconcile the local and external copies by their stored timestamps
		long extTimestamp = 0;
		if ((externalReadable || externalWritable) && mContext != null && !CommonUtils.isEmptyString(externPath)) {
			externalStore = openExternalStore(externPath);
			if (externalStore != null) {
				try {
					externalPrefs = externalStore.open(prefsFileName, 0);
					extTimestamp = externalPrefs.getLong("", 0);
					// Default mode, where the newer side wins: local 200 and external 100 copies
					// local over external, and a tie also copies local out. After each copy the
					// target is reopened so the field holds the rewritten contents.
					if (!isLocalOverExtern) {
						if (locTimestamp > extTimestamp) {
							copyLocalToExternal(localPrefs, externalPrefs);
							externalPrefs = externalStore.open(prefsFileName, 0);
						} else if (locTimestamp < extTimestamp) {
							copyExternalToLocal(externalPrefs, localPrefs);
							localPrefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
						} else if (locTimestamp == extTimestamp){
							copyLocalToExternal(localPrefs, externalPrefs);
							externalPrefs = externalStore.open(prefsFileName, 0);
						}
					} else {
						// Prefer-local mode, where a zero stamp means that side was never stamped
						// and the nonzero side wins: local 0 and external 100 copies external into
						// local. When both stamps are nonzero, the larger wins.
						locTimestamp = localPrefs.getLong("", 0);
						extTimestamp = externalPrefs.getLong("", 0);
                        if (locTimestamp > extTimestamp && extTimestamp > 0) {
                            copyLocalToExternal(localPrefs, externalPrefs);
                            externalPrefs = externalStore.open(prefsFileName, 0);
                        } else if (locTimestamp < extTimestamp && locTimestamp > 0) {
                            copyExternalToLocal(externalPrefs, localPrefs);
                            localPrefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        } else if (locTimestamp == 0 && extTimestamp > 0) {
                            copyExternalToLocal(externalPrefs, localPrefs);
                            localPrefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        } else if (extTimestamp == 0 && locTimestamp > 0) {
                            copyLocalToExternal(localPrefs, externalPrefs);
                            externalPrefs = externalStore.open(prefsFileName, 0);
                        } else if (locTimestamp == extTimestamp) {
                            copyLocalToExternal(localPrefs, externalPrefs);
                            externalPrefs = externalStore.open(prefsFileName, 0);
                        }
					}
				} catch (Exception ex) {
				}
			}
		}
		// проверка на изменение переменной отметки с датой изменения
        if (locTimestamp != extTimestamp || (locTimestamp == 0 && extTimestamp == 0)) {
			long tt = System.currentTimeMillis();
			// Both sides get the same new time, so the next start sees equal stamps. In
			// prefer-local mode this only happens when both stamps were 0.
			if (!isLocalOverExtern || (isLocalOverExtern && locTimestamp == 0 && extTimestamp == 0)) {
				if (localPrefs != null) {
					SharedPreferences.Editor edit = localPrefs.edit();
					edit.putLong("", tt);
					edit.commit();
				}			
				try {
					if (externalPrefs != null) {
						PrefsEditor edit = externalPrefs.edit();
						edit.putLong("", tt);
						edit.commit();
					}
				} catch (Exception ex) { }
			}
		}
	}

	/**
	 * Creates the folder under the external storage root if it is missing. The new store is kept
	 * in externalStore and also returned; the result is null only when the root is null.
	 */
	private FilePrefsStore openExternalStore(String prefsFolderName) {
		File res = null;
	    File path = Environment.getExternalStorageDirectory();
		if (path != null) {
			res = new File(String.format("", path.getAbsolutePath(), File.separator, prefsFolderName));
			if (!res.exists()) {
				res.mkdirs();
			}
		}
		if (res != null) {
			externalStore = new FilePrefsStore(res.getAbsolutePath());
			return externalStore;
		}
		return null;
	}
	
	private void prepareEditors() {
		if (localEditor == null && localPrefs != null) {
			localEditor = localPrefs.edit();
		}
		if (externalWritable && externalEditor == null && externalPrefs != null) {
			// Only made if storage was writable at construction; the cast requires the external
			// copy to be a MemoryPrefs.
			externalEditor = new PendingEditor((MemoryPrefs) externalPrefs);
		}
        // An out-of-sync external copy triggers commit, which also flushes anything already
        // staged.
        if (externalPrefs != null && !externalPrefs.isSynced()) {
			commit();
		}
	}

	/**
	 * Commits the local editor, adding a fresh stamp unless preferLocal is set, then reloads the
	 * local prefs and handles external storage by its current state. Returns false if either
	 * editor's commit returned false.
	 */
	public boolean commit() {
		boolean r = true;
		long tt = System.currentTimeMillis();
		if (localEditor != null) {
			if (!preferLocal && localPrefs != null) {
				localEditor.putLong("", tt);
			}
			if (!localEditor.commit()) {
				r = false;
			}
		}
		if (localPrefs != null && mContext != null) {
			localPrefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		}
		String extState = null;
		try {
			extState = Environment.getExternalStorageState();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (!CommonUtils.isEmptyString(extState)) {
			if (extState.equals(Environment.MEDIA_MOUNTED)) {
				// Storage became usable after construction: open the copy now, copy one side over
				// the other according to preferLocal, and create its editor.
				if (externalPrefs == null) {
					FilePrefsStore store = openExternalStore(externalDir);
					if (store != null) {
						externalPrefs = store.open(prefsName, 0);
						if (!preferLocal) {
							copyLocalToExternal(localPrefs, externalPrefs);
						} else {
							copyExternalToLocal(externalPrefs, localPrefs);
						}
						externalEditor = externalPrefs.edit();
					}
				}
				else if (externalEditor != null) {
					if (!externalEditor.commit()) {
						r = false;
					}
				}
			}
			// Reopens the external copy so later reads see the committed file; this happens when
			// storage is mounted, or mounted read-only with a copy already open.
			if (extState.equals(Environment.MEDIA_MOUNTED) || (extState.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && externalPrefs != null)) {
				try {
					if(externalStore != null)
						externalPrefs = externalStore.open(prefsName, 0);
				} catch (Exception ex) {
				}
			}
		}
		return r;
	}


	/**
	 * A missing or empty local value falls through to the external copy. With neither copy
	 * present, the result is an empty string.
	 */
	public String getString(String key){
        if (externalPrefs != null && !externalPrefs.isSynced()) {
			commit();
		}
        if (localPrefs != null) {
            String tmp = localPrefs.getString(key, "");
            if (!CommonUtils.isEmptyString(tmp)) {
                return tmp;
            }
        }
		if (externalPrefs != null) {
			return externalPrefs.getString(key, "");
		} else
			return "";
	}
	
	/**
	 * Blank keys are ignored. The value is staged in both editors and stays unsaved until commit;
	 * remove takes the same path.
	 */
	public void putString(String key, String val) {
		if (CommonUtils.isEmptyString(key) || key.equals("")) {
			return;
		}

		prepareEditors();
		
		if (localEditor != null)
			localEditor.putString(key, val);
		
		if (externalEditor != null)
			externalEditor.putString(key, val);
	}


	public void remove(String key) {
		if (CommonUtils.isEmptyString(key) || key.equals("")) {
			return;
		}
		prepareEditors();
		if (localEditor != null)
			localEditor.remove(key);
		if (externalEditor != null)
			externalEditor.remove(key);
	}

	/**
	 * Replaces the local contents: the editor is cleared first and only String, Integer, Long,
	 * Float and Boolean values are copied, so any other type is dropped. The timestamp entry is
	 * copied with the rest.
	 */
	private void copyExternalToLocal(Prefs ext, SharedPreferences loc) {
		if (ext != null && loc != null) {
			SharedPreferences.Editor locEdit = loc.edit();
			if (locEdit != null) {
				locEdit.clear();
				Set<?> keys = ext.getAll().entrySet();
				for (Object o : keys) {
					@SuppressWarnings("unchecked")
					Map.Entry<String,?> cur = (Map.Entry<String, ?>) o;
					Object v = cur.getValue();
					if (v instanceof String) {
						locEdit.putString(cur.getKey(), (String) v);
					} else if (v instanceof Integer) {
						locEdit.putInt(cur.getKey(), ((Integer) v).intValue());
					} else if (v instanceof Long) {
						locEdit.putLong(cur.getKey(), ((Long) v).longValue());
					} else if (v instanceof Float) {
						locEdit.putFloat(cur.getKey(), ((Float) v).floatValue());
					} else if (v instanceof Boolean) {
						locEdit.putBoolean(cur.getKey(), ((Boolean) v).booleanValue());
					}			
				}
				locEdit.commit();
			}
		}
	}

	private void copyLocalToExternal(SharedPreferences loc, Prefs ext) {
		if (loc != null && ext != null) {
            // Same copy in the other direction through a PendingEditor, so the clear and all
            // values land in one commit.
            PrefsEditor extEdit = new PendingEditor((MemoryPrefs) ext);
			extEdit.clear();
			Set<?> keys = loc.getAll().entrySet();
			for (Object o : keys) {
				@SuppressWarnings("unchecked")				
				Map.Entry<String,?> cur = (Map.Entry<String, ?>) o;
				Object v = cur.getValue();
				if (v instanceof String) {
					extEdit.putString(cur.getKey(), (String) v);
				} else if (v instanceof Integer) {
					extEdit.putInt(cur.getKey(), ((Integer) v).intValue());
				} else if (v instanceof Long) {
					extEdit.putLong(cur.getKey(), ((Long) v).longValue());
				} else if (v instanceof Float) {
					extEdit.putFloat(cur.getKey(), ((Float) v).floatValue());
				} else if (v instanceof Boolean) {
					extEdit.putBoolean(cur.getKey(), ((Boolean) v).booleanValue());
				}		          
			}
			extEdit.commit();
		}
	}	
}
