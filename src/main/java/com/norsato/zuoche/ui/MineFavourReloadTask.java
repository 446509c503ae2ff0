/*
 * Runnable that creates a FavourLoadTask2 with the activity in both constructor slots and executes
 * it with no arguments.
 */
package com.norsato.zuoche.ui;

class MineFavourReloadTask implements Runnable{
	final MineFavourActivity activity;
	MineFavourReloadTask(MineFavourActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		new FavourLoadTask2(activity,activity).execute(new String[0]);
	}
}
