/*
 * A shutdown-hook thread that logs its thread hash and registry, then calls that registry's
 * destroyAll when the JVM shuts down.
 */
package app.cache.core;

class ShutdownHookThread extends Thread {
	final DestroyableRegistry registry;
	ShutdownHookThread(final DestroyableRegistry registry) {
		this.registry = registry;
	}
	@Override
	public void run() {
		DestroyableRegistry.log.info("#" + Thread.currentThread().hashCode() + " " + registry + " at JVM shutdown hook.");
		registry.destroyAll();
	}

}
