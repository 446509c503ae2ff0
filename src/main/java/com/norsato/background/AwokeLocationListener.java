/*
 * Runs on every location fix for AwokeService. It derives a speed from the previous fix and the
 * time since the last check, and stores the speed, the fix and the time in the service. It then
 * asks the service to check alarms within a radius chosen from the fix's accuracy.
 */
package com.norsato.background;

import android.location.Location;
import android.os.SystemClock;

import com.norsato.location.LocationCallback;
import com.norsato.location.LocationFix;

final class AwokeLocationListener implements LocationCallback {

	private AwokeService service;

	AwokeLocationListener(AwokeService owner) {
		service = owner;
	}

	/**
	 * Speed is 0 when there is no previous fix, when checks are under a second apart (seconds
	 * truncate, so 999 ms gives 0), or when the two accuracies differ by 100 m or more.
	 */
	@Override
	public final void onLocationChanged(LocationFix location) {
		// 启动判断数据。
		long lastLaunchTime = service.lastCheckTime;
		// 记录启动的时间。
		service.lastCheckTime = SystemClock.elapsedRealtime();
		// 记录"上个位置"。
		LocationFix previousLocation = service.lastLocation;
		// 更新"上个位置"。
		service.lastLocation = location;
		// 转换成秒。
		int elapsedSeconds = (int) ((service.lastCheckTime - lastLaunchTime) / 1000);
		// 计算当前速度。
		if (null != previousLocation && elapsedSeconds > 0  // 大于0
				// 精度差别不大
				&& Math.abs((int) previousLocation.accuracy
						- (int) location.accuracy) < 100) {
			// 位置距离。
			float[] dist = new float[1];
			Location.distanceBetween(
					previousLocation.latitude, previousLocation.longitude,
					location.latitude, location.longitude, dist);
			// Example: 500 m over 20 s gives 25 m/s, while 1000 m over 20 s gives 50 m/s, which is
			// capped to 33.
			float speedMs = dist[0] / elapsedSeconds;
			// 最大速度33米/秒。
			service.speed = speedMs > 33f ? 33f : speedMs;
		} else {
			// 不计算速度（为0）。
			service.speed = 0f;
		}
		// 定位精度超过500时按800米判断。
		if (location.accuracy > 500.0f
				&& service.nearestDistance < 800) {
			service.checkAwokes(location, 800);
		} else {
			service.checkAwokes(location,
					service.alertRadius);
		}
	}
}
