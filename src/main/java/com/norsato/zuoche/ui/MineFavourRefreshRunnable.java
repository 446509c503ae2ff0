/*
 * Starts a new favourites sort task for the favourites screen each time it runs, passing no string
 * parameters.
 */
package com.norsato.zuoche.ui;

class MineFavourRefreshRunnable implements Runnable {
 MineFavourRefreshRunnable(MineFavourActivity activity){
     this.mineFavourActivity=activity;
 }
 final MineFavourActivity mineFavourActivity;
 
 @Override
public void run() {
     new FavourSortTask(mineFavourActivity,mineFavourActivity).execute(new String[0]);
}
}
