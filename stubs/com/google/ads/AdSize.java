/*
 * Stand-in for the ad SDK's banner sizes (the SDK cannot be had here). See README.md,
 * "Stand-ins".
 */
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	/**
	 * Only package-visible here; the SDK's AdSize exposes getWidth and getHeight instead.
	 */
	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
