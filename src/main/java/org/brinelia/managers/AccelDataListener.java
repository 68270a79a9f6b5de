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
		// Readings outside all four bands keep the current rotation. For example, az -60 and el 10
		// gives 0, and az 30 with el 30 changes nothing.
		float az = event.values[1];
		float el = event.values[2];
		int newRotation = rotate;
		if (el <= 45 && el >= -45 && az < -45)
			newRotation = 0;
		else if (el <= 45 && el >= -45 && az > 45)
			newRotation = 180;
		else if (az <= 45 && az >= -45 && el > 45)
			newRotation = 90;
		else if (az <= 45 && az >= -45 && el < -45)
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
