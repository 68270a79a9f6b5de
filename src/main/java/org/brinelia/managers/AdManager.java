/*
 * Keeps an ad view refreshing and tells a listener when to show or hide the ad space. A background
 * task wakes every 5 seconds while no ad is shown, or every minute once one is, and asks for a new
 * ad on the UI thread. The ad callbacks flip adShown: showAdvertisement fires only on a change
 * from hidden to shown, and hideAdvertisement fires on the first dismiss, failure, leave or
 * present event after that.
 */
package org.brinelia.managers;

import android.os.AsyncTask;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class AdManager implements AdListener {

	/**
	 * True from a received ad until the next dismiss, failure, leave or present callback; it also
	 * picks the refresh delay.
	 */
	private boolean adShown = false;
	private AdvertisementListener listener;
	private AdView adView;

	public AdManager(AdView adView, AdvertisementListener listener) {
		this.listener = listener;
		this.adView = adView;
	}

	public void startAdvertisement() {
		adView.setAdListener(this);
		// Its own thread: the endless loop would hold AsyncTask's serial queue, and the book parser
		// behind it, for ever.
		new AdPublisher().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onDismissScreen(Ad ad) {
		if (adShown) {
			listener.hideAdvertisement();
			adShown = false;
		}
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		if (adShown) {
			listener.hideAdvertisement();
			adShown = false;
		}
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		if (adShown) {
			listener.hideAdvertisement();
			adShown = false;
		}
	}

	@Override
	public void onPresentScreen(Ad ad) {
		if (adShown) {
			listener.hideAdvertisement();
			adShown = false;
		}
	}

	@Override
	public void onReceiveAd(Ad ad) {
		if (!adShown)
			listener.showAdvertisement(adView.getWidth(), adView.getHeight());
		adShown = true;
	}

	private class AdPublisher extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The loop has no exit; exceptions, including an interrupted sleep, are printed and
			// the next round goes on.
			while (true)
				try {
					if (adShown)
						Thread.sleep(60000); // 1 min
					else
						Thread.sleep(5000);
					publishProgress();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			AdRequest request = new AdRequest();
			request.setGender(AdRequest.Gender.FEMALE);
			adView.loadAd(request);
		}

	}

}
