/*
 * Stores a compass heading in the activity as 360 minus the sensor's first value, and ignores
 * accuracy changes.
 */
package com.norsato.zuoche.ui;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class StationNearCompassListener implements SensorEventListener {

	final StationNearMapActivity activity;

	StationNearCompassListener(StationNearMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
		public void onSensorChanged(SensorEvent event) {
			//更新指南针方向
			float[] values = event.values;
			SensorManager sensorManager = this.activity.sensorManager;
			// values[0] = 90 gives an azimuth of 270.0, and 0 gives 360.0, not 0.
			this.activity.azimuth = 360.0f - values[0];
	}
}
