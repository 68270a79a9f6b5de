/*
 * Sets the brightness of the window handed to init; init must run before setLight, which uses that
 * stored window.
 */
package org.brinelia.managers;

import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen brightness of the activity window, in percent.
 */
public class LightManager {
	private static Window window;

	/**
	 * The settings are loaded later in the same start-up, so the stored level is applied once the
	 * main thread is free again.
	 */
	public static void init(Window w) {
		window = w;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					setLight(SettingsManager.instance.getSettings().light);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void setLight(int percent) {
		WindowManager.LayoutParams params = window.getAttributes();
		// Percent maps to the window's 0..1 range: 50 gives 0.5, and the lowest stored level, 10,
		// gives 0.1.
		params.screenBrightness = percent / 100f;
		window.setAttributes(params);
	}
}
