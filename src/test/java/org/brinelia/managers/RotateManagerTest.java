/*
 * Checks RotateManager's sensor mode. The value 12345 registers one orientation listener, each
 * reading may set one of four rotations, and a fixed angle or any other value unregisters it. An
 * orientation sensor is added to the shadow sensor manager first, so there is one to listen to.
 */
package org.brinelia.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;

import org.brinelia.App;
import org.brinelia.Brinelia;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class RotateManagerTest {

	@Before
	public void freshInstall() throws Exception {
		App.freshInstall();
	}

	/** Automatic rotation: each orientation band turns the display, readings between bands keep it; a fixed angle ends it. */
	@Test
	public void sensorReadingsMapToTheFourRotations() throws Exception {
		App.start();
		ShadowSensorManager sensors = shadowOf(Brinelia.sensorManager);
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		RotateManager.rotate(12345);
		assertEquals(1, sensors.getListeners().size());
		// {azimuth (values[1]), elevation (values[2]), rotation after}
		int[][] readings = {{-60, 10, 0}, {60, 0, 180}, {0, 60, 90}, {0, -60, 270}, {30, 30, 270}, {-60, 60, 270}, {-45, 0, 270}};
		for (int[] r : readings) {
			// values[0] stays 0, since only values[1] and values[2] are exercised here.
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(Brinelia.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION))
					.setValues(new float[] {0, r[0], r[1]}).build());
			assertEquals(r[0] + "/" + r[1], r[2], RotateManager.getCurrentRotate());
		}
		// The display itself follows the rotation, not only the stored angle.
		assertEquals(470, Brinelia.baseDisplay.getDisplayWidth());

		// A fixed angle both stops the sensor and sets that rotation.
		RotateManager.rotate(180);
		assertTrue(sensors.getListeners().isEmpty());
		assertEquals(180, RotateManager.getCurrentRotate());
		// Restarts the sensor so the next call is seen stopping a registered listener.
		RotateManager.rotate(12345);
		RotateManager.rotate(7); // any other value only stops the sensor
		assertTrue(sensors.getListeners().isEmpty());
		assertEquals(180, RotateManager.getCurrentRotate());
	}
}
