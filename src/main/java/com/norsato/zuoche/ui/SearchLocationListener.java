/*
 * Receives a location fix for the search screen and builds a Place from its longitude, latitude
 * and 9998, then copies name, address and city onto it. It stores that Place as the activity's
 * current location and refreshes defaultCity from the system manager's last location city. It
 * reports itself as stopped and not running, and uses SearchActivity's simple name as its key.
 */
package com.norsato.zuoche.ui;

import com.norsato.zuoche.system.account.CityVisibility;

import geo.Place;
import location.LocationListener;
import location.LocationResult;

class SearchLocationListener implements LocationListener {
    SearchLocationListener(SearchActivity searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public void onLocation(LocationResult locationResult) {
        Place place = Place.create(locationResult.longitude, locationResult.latitude, 9998);
        place.name = locationResult.name;
        place.address = locationResult.address;
        place.city = locationResult.city;
        searchActivity.currentLocation = place;
        searchActivity.defaultCity = ((CityVisibility) searchActivity.systemManager).getLastLocationCity();
    }

    @Override
    public boolean isStopped() {
        return true;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public String getKey() {
        return SearchActivity.class.getSimpleName();
    }

    final SearchActivity searchActivity;
}
