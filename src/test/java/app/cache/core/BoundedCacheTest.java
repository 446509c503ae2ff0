/*
 * Checks that a BoundedCache filled with 16 keys drops its least recently used entries once a 17th
 * key is loaded, keeping its size at most 16. It does this by recording each key that the
 * overridden create method is asked to load.
 */
package app.cache.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BoundedCacheTest {
	@Test
	public void leastRecentlyUsedEntriesAreEvictedAtTheLimit() {
		final List<Object> loaded = new ArrayList<Object>();
		BoundedCache cache = new BoundedCache(16, 16, (short) 75, "test") {
			protected Object create(Object key) {
				loaded.add(key);
				return "v" + key;
			}
		};
		for (int i = 0; i < 16; i++) cache.get(i);
		cache.get(0); // 0 becomes the most recently used
		cache.get(16); // over the limit: the oldest entries go
		assertEquals(true, cache.size() <= 16);
		loaded.clear();
		cache.get(0);
		assertEquals("kept entry is not loaded again", 0, loaded.size());
		cache.get(1);
		assertEquals("evicted entry is loaded again", 1, loaded.size());
	}
}
