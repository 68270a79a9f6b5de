/*
 * Receives requests to show an ad area of a given size, or to hide it.
 */
package org.brinelia.managers;

public interface AdvertisementListener {

	void showAdvertisement(int width, int height);

	void hideAdvertisement();
}
