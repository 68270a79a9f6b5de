/*
 * Switches the display rotation and keeps at most one accelerometer listener, held in a static
 * field.
 */
package org.brinelia.managers;

import org.brinelia.Brinelia;

/**
 * Turns the display to 0, 90, 180 or 270 degrees; 12345 lets the orientation sensor turn it.
 */
public class RotateManager {
	private static AccelDataListener listener;

	public static void rotate(int angle) throws Exception {
		// Any running listener is stopped first, so a fixed angle ends sensor rotation, and any
		// other value only stops it.
		if (listener != null) {
			listener.stopAccelerometer();
			listener = null;
		}
		if (angle == 0 || angle == 90 || angle == 180 || angle == 270) {
			Brinelia.baseDisplay.rotate(angle);
		} else if (angle == 12345) {
			// The current rotation is applied again so the view gets its size, then the sensor
			// takes over from it.
			int current = getCurrentRotate();
			Brinelia.baseDisplay.rotate(current);
			listener = new AccelDataListener();
			listener.startAccelerometer(Brinelia.sensorManager, current);
		}
	}

	public static int getCurrentRotate() {
		return Brinelia.baseDisplay.getRotate();
	}
}
