/*
 * Feeds compass readings to the walk map screen. Each event's first value is stored as heading =
 * 360 - value, so a reading of 90 gives 270. The location listener then uses that heading to
 * rotate the position marker.
 */
package com.norsato.zuoche.ui;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class CompassListener implements SensorEventListener {
    final PlanDetailWalkMapActivity activity;

    CompassListener(PlanDetailWalkMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        SensorManager manager = activity.sensorManager;
        float degree = sensorEvent.values[0];
        activity.heading = 360 - degree;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
