/*
 * Checks that the default pool hands back a released list, emptied, on the next acquire, and hands
 * out a different list while that one is still out.
 */
package app.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.support.v4.util.Pools;

import java.util.List;

import org.junit.Test;

public class PoolBuilderTest {
	@Test
	public void releasedListIsClearedAndReused() {
		Pools.Pool pool = PoolBuilder.createDefaultPool();
		List list = (List) pool.acquire();
		list.add("x");
		pool.release(list);
		List again = (List) pool.acquire();
		assertSame(list, again);
		assertEquals(0, again.size());
		assertNotSame(again, pool.acquire());
	}
}
