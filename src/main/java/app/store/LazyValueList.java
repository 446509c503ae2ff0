package app.store;

import app.value.ResolverFactory;

import com.norsato.tern.ext.PersistentStore;

import java.io.Serializable;
import java.util.AbstractList;

/**
 * List view over {@link #keys}; each element is looked up in {@link #source} when requested through
 * {@link #get(int)}.
 */
public class LazyValueList
	extends AbstractList
	implements Serializable
{
	ResolverFactory	source;

	String[]		keys;

	@Override
	public Object get(final int index)
	{
		// A source that does not implement PersistentStore throws ClassCastException. Each call
		// looks the key up again, with no caching.
		return ((PersistentStore) source).get(keys[index]);
	}

	public String[] getKeys()
	{
		// Returns the backing array, so changing it changes this list.
		return keys;
	}

	@Override
	public int size()
	{
		return keys.length;
	}
}
