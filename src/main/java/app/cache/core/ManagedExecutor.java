/*
 * Marks an Executor type here without adding methods of its own.
 */
package app.cache.core;

import java.util.concurrent.Executor;

public interface ManagedExecutor extends Executor {

}
