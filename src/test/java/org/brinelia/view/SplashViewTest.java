/*
 * Checks that the splash view's running flag drops when the work handed to it throws.
 */
package org.brinelia.view;

import static org.junit.Assert.assertFalse;

import org.brinelia.App;
import org.brinelia.Brinelia;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashViewTest {

	/** When the work behind the splash fails, its dots stop. */
	@Test
	public void failedWorkStopsTheAnimation() throws Exception {
		App.freshInstall();
		App.start();
		SplashView splash = new SplashView(() -> {
			throw new Exception("failed");
		});
		Brinelia.baseDisplay.setViewable(splash, true, 500);
		// Three seconds gives the lambda time to run and throw before running is read.
		App.settle(3000);
		assertFalse((Boolean) App.field(splash, "running"));
	}
}
