package com.norsato.zuoche.ui;

import com.norsato.zuoche.user.ZuocheUser;

/**
 * Reloads the signed-in user from the server, then has the handler refresh the header. The
 * reloaded copy keeps the old remark and password before it becomes the saved current user; if
 * the reload fails the old user stays.
 */
class MineLoadRunnable implements Runnable {
	final MineActivity activity;

	MineLoadRunnable(MineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ZuocheUser user = activity.systemManager.getCurrentUser();
		if (user == null || user.isSystemUser())
			return;
		ZuocheUser copy = user.refresh();
		if (copy != null) {
			copy.setRemark(user.getRemark());
			copy.setPassword(user.getPassword());
			activity.systemManager.setCurrentUser(copy);
			activity.systemManager.saveUser(copy);
		}
		activity.handler.sendEmptyMessage(1);
	}
}
