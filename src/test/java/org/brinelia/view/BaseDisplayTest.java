/*
 * Runs two long operations in turn on the started app's display: the first returns a string, which
 * must come back as written, and the second throws, which must give null rather than the first
 * result.
 */
package org.brinelia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.brinelia.App;
import org.brinelia.Brinelia;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseDisplayTest {

	/** A long operation that fails does not hand back the previous operation's result. */
	@Test
	public void failedLongOperationReturnsNoOldResult() throws Exception {
		App.freshInstall();
		App.start();
		BaseDisplay d = Brinelia.baseDisplay;
		// The private running flag is set by reflection before each call and raised again before
		// the second one.
		Field running = BaseDisplay.class.getDeclaredField("running");
		running.setAccessible(true);
		running.setBoolean(d, true); // as a click raises it
		assertEquals("first", d.executeLongoperation(() -> "first"));
		running.setBoolean(d, true);
		assertNull(d.executeLongoperation(() -> {
			throw new Exception("failed");
		}));
	}
}
