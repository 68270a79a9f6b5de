package org.brinelia.managers;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.brinelia.Brinelia;

/**
 * Maps orientation sensor readings to a display rotation of 0, 90, 180 or 270.
 */
class AccelDataListener implements SensorEventListener {

	public int rotate = 0;

	public void startAccelerometer(SensorManager sensorManager, int initRotate) {
		rotate = initRotate;
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	public void stopAccelerometer() {
		// This unregisters through Brinelia.sensorManager, not through the manager passed to
		// startAccelerometer.
		Brinelia.sensorManager.unregisterListener(this);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		;
	}

	public void onSensorChanged(SensorEvent event) {
		// Readings outside all four bands keep the current rotation. For example, pitch -60 and roll
		// 10 gives 0, and pitch 30 with roll 30 changes nothing.
		float pitch = event.values[1];
		float roll = event.values[2];
		int newRotation = rotate;
		if (roll <= 45 && roll >= -45 && pitch < -45)
			newRotation = 0;
		else if (roll <= 45 && roll >= -45 && pitch > 45)
			newRotation = 180;
		else if (pitch <= 45 && pitch >= -45 && roll > 45)
			newRotation = 90;
		else if (pitch <= 45 && pitch >= -45 && roll < -45)
			newRotation = 270;

		// The field is updated before rotating, so a failed rotate is not retried for the same
		// reading.
		try {
			if (rotate != newRotation) {
				rotate = newRotation;
				Brinelia.baseDisplay.rotate(rotate);
			}
		} catch (Exception e) {
			;
		}
	}

}
