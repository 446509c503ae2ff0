/*
 * Task executor that gates each task on its status flags: 16384 always holds it back, 4096 needs
 * networkAvailableTime above zero, and 8192 needs isNetworkTimedOut; a task with none of these
 * flags is ready.
 */
package com.norsato.zuoche;

import app.cache.core.TaskExecutor;

class RetryFilter extends TaskExecutor {
	final AppDataManager manager;

	public RetryFilter(final AppDataManager manager, int poolSize, int queueCapacity) {
		super(poolSize, queueCapacity);
		this.manager = manager;
	}

	@Override
	public boolean checkReady(int status) {
		if (hasFlag(16384, status)) {
			return false;
		}
		if (hasFlag(4096, status)) {
			if (!(this.manager.networkAvailableTime > 0))
				return false;
		}
		if (hasFlag(8192, status)) {
			if (!this.manager.isNetworkTimedOut())
				return false;
		}
		return true;
	}

	void applyFlags(int flags) {
		runPending(flags);
	}

	/**
	 * True only when every bit of flag is also set in flags.
	 */
	public boolean hasFlag(int flag, int flags) {
		return flag == (flags & flag);
	}
}
