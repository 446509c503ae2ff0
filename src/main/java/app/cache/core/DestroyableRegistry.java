/*
 * Holds weak references to Disposable objects and destroys them when destroyAll runs. INSTANCE is
 * built with the private constructor, which installs a ShutdownHookThread so that destroyAll runs
 * at JVM shutdown; the public constructor installs no hook. Registration does not keep an object
 * alive, and destroyAll drops and logs entries whose objects were collected.
 */
package app.cache.core;

import common.logging.Logger;
import common.logging.LoggerFactory;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class DestroyableRegistry {

	static final Logger log = LoggerFactory.getLogger(DestroyableRegistry.class);
	/** 单例模式，在虚拟机关闭时立即销毁 */
	static final DestroyableRegistry INSTANCE = new DestroyableRegistry(true);
	/** 需要销毁的对象列表 */
	private final List destroyables = new ArrayList<>();
	static {
		log.info("#" + Thread.currentThread().hashCode() + " " + INSTANCE + " init _ShutdownHook");
	}

	public DestroyableRegistry() {
	}

	private DestroyableRegistry(final boolean singleton) {
		Runtime.getRuntime().addShutdownHook(new ShutdownHookThread(this));
	}

	final void destroyAll() {
		synchronized (destroyables) {
			log.info("#"+Thread.currentThread().hashCode()+" "+this+" cleanup items:" + destroyables.size());
			// Walking from the end destroys the newest registrations first, and lets remove(i)
			// drop cleared entries without shifting entries not yet visited.
			for (int i = destroyables.size() - 1; i >= 0; --i) {
				final Disposable destroyable = (Disposable) ((WeakReference) destroyables.get(i)).get();
				if (null == destroyable) {
					destroyables.remove(i);
					log.error("Destroyables remove null element at " + i);
				} else {
					try {
						log.info("Destroy... " + destroyable);
						destroyable.destroy();
					} catch (Exception e) {
						log.error(CodecUtil.appendStackTrace(e, new StringBuilder("destroy failed:").append(destroyable)).toString());
					}
				}
			}
			// All entries are dropped afterwards, including those whose destroy threw.
			destroyables.clear();
		}
	}

	/** 将可销毁的组件注册到销毁列表 */
	public static boolean register(Disposable destroyable) {
		return INSTANCE.add(destroyable);
	}

	/** 将可销毁的组件注册到销毁列表 */
	public boolean add(final Disposable destroyable) {
		if (null == destroyable)
			throw new IllegalArgumentException("destroyable is null!");
		synchronized (destroyables) {
			// Duplicates are matched by identity; adding an object that is already registered
			// returns false.
			for (int i = destroyables.size() - 1; i >= 0; --i) {
				if ((Disposable) ((WeakReference) destroyables.get(i)).get() == destroyable) {
					return false;
				}
			}
			this.destroyables.add(new WeakReference(destroyable));
			log.info("Destroyables add(" + destroyables.size() + ")#" + destroyable.hashCode());
			return true;
		}
	}

}
