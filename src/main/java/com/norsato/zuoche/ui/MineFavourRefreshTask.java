/*
 * Runnable that starts a new FavourLoadTask2 for the activity with an empty argument array.
 */
package com.norsato.zuoche.ui;

class MineFavourRefreshTask implements Runnable{
	final MineFavourActivity activity;
	MineFavourRefreshTask(MineFavourActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		new FavourLoadTask2(this.activity, activity).execute(new String[0]);
	}
}
