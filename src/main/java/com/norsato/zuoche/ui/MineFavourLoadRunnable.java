/*
 * Starts a new favourites load task each time it runs. The favourites screen serves as both the
 * task's screen and its owner activity.
 */
package com.norsato.zuoche.ui;

class MineFavourLoadRunnable implements Runnable {
    MineFavourLoadRunnable(MineFavourActivity activity){
        this.mineFavourActivity=activity;
    }
    final MineFavourActivity mineFavourActivity;
  @Override
  public void run() {
      new FavourLoadTask(mineFavourActivity,mineFavourActivity).execute(new String[0]);
  }
}
