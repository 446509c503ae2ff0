/*
 * Receives a location fix for MainActivity, turns it into a Place and starts a CityLookupTask with
 * it. The listener always reports itself as stopped and not running, and it is keyed by
 * MainActivity's simple class name.
 */
package com.norsato.zuoche.ui;

import geo.Place;
import location.LocationListener;
import location.LocationResult;
import com.norsato.zuoche.ui.base.CityLookupTask;

class MainLocationListener implements LocationListener {

    final MainActivity activity;

    MainLocationListener(MainActivity main) {
        this.activity = main;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean isStopped() {
        return true;
    }

    @Override
    public void onLocation(LocationResult result) {
        // Longitude comes before latitude in Place.create; the fix's name, address and city are
        // copied onto the new Place before the lookup is started.
        Place place = Place.create(result.longitude, result.latitude, 9998);
        place.name = result.name;
        place.address = result.address;
        place.city = result.city;
        new CityLookupTask(activity, activity,null).execute(place);
    }

    @Override
    public String getKey() {
        // Returns "MainActivity", so every instance of this listener shares one key.
        return MainActivity.class.getSimpleName();
    }
}
