/*
 * Checks that the ad loop shows its banner while the library starts and parses a book, and that
 * the listener's show and hide callbacks fire as AdManager drives them. The anonymous listener
 * only counts calls. The test polls those counts and the book's status through App.settle until
 * both have moved, then drives a failure, a dismissal and a new request by hand.
 */
package org.brinelia.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;

import org.brinelia.App;
import org.brinelia.Epubs;
import org.brinelia.objects.book.Book;
import org.brinelia.utils.BrineliaProperties;
import org.brinelia.view.MenuView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	/**
	 * Written by the anonymous listener. They are instance fields because an inner class may not
	 * assign to the test method's local variables.
	 */
	private int shown, hidden;

	@Before
	public void freshInstall() throws Exception {
		App.freshInstall();
	}

	/**
	 * The shipped properties keep ads off. The ad loop, started as Brinelia.loadAdView starts it,
	 * shows the banner after its first 5 s round while the splash and the book parser (AsyncTask's
	 * serial queue) go on; a shown ad is hidden once, and shown again by the next ad.
	 */
	@Test
	public void adShowsWhileTheStartAndTheParserRun() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BrineliaProperties.load(activity);
		// With ads off in the shipped properties, the banner below is shown only because
		// startAdvertisement is called directly.
		assertFalse(BrineliaProperties.showAd);

		AdView adView = new AdView(activity, AdSize.BANNER, BrineliaProperties.publisherId);
		AdManager ads = new AdManager(adView, new AdvertisementListener() {
			public void showAdvertisement(int width, int height) {
				shown++;
			}

			public void hideAdvertisement() {
				hidden++;
			}
		});
		ads.startAdvertisement();
		File file = Epubs.full(App.booksFolder(), "ad.epub", "Ad Book");
		App.start();
		assertTrue(App.viewable() instanceof MenuView);
		Book book = LibraryManager.instance.getAllBooks().get(0);
		assertEquals(file.getAbsolutePath(), book.sourcePath);
		// Polls in 50 ms steps up to 200 times, about 10 s, and stops early only once the banner
		// was shown and the book has also reached status 1.
		for (int i = 0; i < 200 && (shown == 0 || book.getStatus() != 1); i++)
			App.settle(50);
		assertEquals(1, book.getStatus());
		assertEquals(1, shown);

		// Together, a failed fill and a dismissed screen hide the banner just once.
		ads.onFailedToReceiveAd(adView, AdRequest.ErrorCode.NO_FILL);
		ads.onDismissScreen(adView);
		assertEquals(1, hidden);
		adView.loadAd(new AdRequest());
		// Checked straight after loadAd, with no settle in between.
		assertEquals(2, shown);
	}
}
