package com.ixlenor.cf.Activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.ixlenor.cf.core.GameStorage;
import com.ixlenor.cf.core.GameUtils;

final class AccelerometerListener implements SensorEventListener {
	private CFActivity activity;
	
	AccelerometerListener(CFActivity activity) {
		this.activity = activity;
	}
	
	public final void onAccuracyChanged(Sensor sensor, int i) {
	}
	/**
	 * Changes smaller than 0.1 on an axis are ignored, which filters out sensor jitter.
	 */
	public final void onSensorChanged(SensorEvent sensorevent) {
		float x = sensorevent.values[0];
		float y = sensorevent.values[1];
		if (Math.abs(GameUtils.accelX - x) >= 0.1F) {
			GameUtils.accelX = x;
			// tiltY is updated only while x is positive. Otherwise it keeps its last value.
			if (GameUtils.accelX > 0.0F) {
				if (GameStorage.invertTiltY)
					GameUtils.tiltY = Math.abs(GameUtils.accelX);
				else
					GameUtils.tiltY = 10F - GameUtils.accelX;
			}
		}
		if (Math.abs(GameUtils.accelY - y) >= 0.1F) {
			GameUtils.accelY = y;
			// invertTiltX inverts the sign of the y-axis tilt.
			int i = GameStorage.invertTiltX ? -1 : 1;
			GameUtils.tiltX = i * GameUtils.accelY;
		}
	}
}
