/*
 * Stand-in for the ad SDK's listener interface (the SDK cannot be had here), with the callbacks
 * AdManager implements. See README.md, "Stand-ins".
 */
package com.google.ads;

public interface AdListener {

	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
