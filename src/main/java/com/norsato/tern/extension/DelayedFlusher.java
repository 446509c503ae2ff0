/*
 * Calls flush on each Flushable in a singly linked chain starting at head, then drops the chain; a
 * daemon DelayFlusherThread triggers this after each wait. flush checks head before and after
 * taking the reentrant lock. If a RuntimeException occurs, the chain is dropped as well, and the
 * log lists which nodes finished, which one failed and which never ran.
 */
package com.norsato.tern.extension;

import com.norsato.tern.util.Flushing;
import com.norsato.tern.util.StringUtils;

import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * 默认延迟存盘间隔为5分钟。
 * 
 * 
 */

public final class DelayedFlusher implements Flushing {
	static final class FlushNode {
		Flushing.Flushable flushable;
		FlushNode next;
	}

	private volatile FlushNode head;
	/*
	 * 显式锁，使用它的可重入特性。
	 */
	private final ReentrantLock lock = new ReentrantLock();

	Thread thread;

	/**
	 * Clearing thread before the notify lets the old loop see that it was replaced and exit, while
	 * the newly started thread takes over.
	 */
	public final synchronized void restartThread() {
		if (thread != null) {
			// 唤醒旧线程的等待
			final Thread old = thread;
			thread = null;
			synchronized (old) {
				old.notify();
			}
		}

		thread = new DelayFlusherThread(this, "DelayFlusher runnable");
		thread.setDaemon(true);
		thread.start();
	}

	public final void flush() {
		if (head == null) {
			return;
		}

		lock.lock();
		FlushNode f = null;
		try {
			/* 已经执行结束 */
			if (head == null) {
				return;
			}

			if (StringUtils.debug) {
				StringUtils.log.trace("flushing...");
			}

			for (f = head; f != null; f = f.next) {
				f.flushable.flush();
			}
			head = null;
		} catch (RuntimeException e) {
			FlushNode head1 = head;

			head = null;

			// 记录各项的刷出情况
			final StringBuilder buffer = new StringBuilder(
					"惨了，只有部分flushing成功 ！\n");
			buffer.append("已完成releaseFlush的项--->\n");
			// f still points at the node that threw, so every node before it finished its flush.
			while (head1 != f) {
				buffer.append(head1.flushable).append('\n');

				head1 = head1.next;
			}

			if (f != null) {
				buffer.append("出错的releaseFlush的项--->\n").append(f.flushable)
						.append('\n');

				buffer.append("未完成releaseFlush的项--->\n");
				while (f != null) {
					buffer.append(f.flushable).append('\n');
					f = f.next;
				}
			}

			StringUtils.log.error(StringUtils.formatError(e, buffer).toString());
		} finally {
			lock.unlock();
		}
	}
}
