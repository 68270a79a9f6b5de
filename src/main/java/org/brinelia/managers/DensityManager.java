/*
 * Buckets the screen density into one of three dpi levels, each with a matching icon size, and
 * serves screen sizes and inch conversions from the result.
 */
package org.brinelia.managers;

import android.util.DisplayMetrics;

public class DensityManager {

	private static final int LDPI = 120;
	private static final int MDPI = 160;
	private static final int HDPI = 240;
	private static final int XDPI = 320;

	private static final int LDPI_ICON_SIZE = 36;
	private static final int MDPI_ICON_SIZE = 48;
	private static final int HDPI_ICON_SIZE = 72;
	private static final int XDPI_ICON_SIZE = 90;

	private static int dpi = MDPI;
	private static int iconSize = MDPI_ICON_SIZE;

	private static DisplayMetrics metrics;

	public static void init(DisplayMetrics displayMetrics) {
		metrics = displayMetrics;
		// Densities under 160 change nothing, so the defaults or the last bucket set stay in
		// place.
		if (metrics.densityDpi >= XDPI) {
			dpi = XDPI;
			iconSize = XDPI_ICON_SIZE;
		} else if (metrics.densityDpi >= HDPI) {
			dpi = HDPI;
			iconSize = HDPI_ICON_SIZE;
		} else if (metrics.densityDpi >= MDPI) {
			dpi = MDPI;
			iconSize = MDPI_ICON_SIZE;
		}
	}

	/**
	 * Needs init first, because metrics is null until then.
	 */
	public static int getScreenWidth() {
		return metrics.widthPixels;
	}

	public static int getScreenHeight() {
		return metrics.heightPixels;
	}

	public static int getDPI() {
		return dpi;
	}

	public static int getFingerTipSize() {
		// Icon size plus 20 percent, truncated: 72 gives 86.
		return (int) (iconSize + iconSize * 0.2);
	}

	public static int getIconSize() {
		return iconSize;
	}

	/**
	 * Uses the bucket dpi, not the exact density: half an inch at 240 is 120 pixels.
	 */
	public static float getPixelsForInch(float inch) {
		return dpi * inch;
	}
}
