/*
 * Drives the main menu as a user would, through App's key and tap helpers, and checks the outcome
 * by reading private fields such as toolbar and messageBox through App.field and the title of
 * App.menu(). Key code 82 is Android's menu key and 4 its back key. Taps hit the toolbar at each
 * button's fixed x and at y = BAR. The first test walks the library, the settings and the exit
 * question; the second opens the about screen, scrolls it and taps its two addresses.
 */
package org.brinelia.view;

import static org.brinelia.App.field;
import static org.brinelia.App.menu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.brinelia.App;
import org.brinelia.Brinelia;
import org.brinelia.utils.MessageBox;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu of the menu screens (menu key), the exit question and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuViewTest {

	// The four main-menu buttons share the 320 px wide toolbar strip at the top.
	private static final int LIBRARY = 40, SETTINGS = 120, ABOUT = 200, EXIT = 280, BAR = 30;

	/**
	 * Runs before each test, so neither test sees settings or screens left by the other.
	 */
	@Before
	public void freshInstall() throws Exception {
		App.freshInstall();
	}

	@Test
	public void mainMenuOpensLibrarySettingsAndExitAsks() throws Exception {
		App.start();
		MenuView view = (MenuView) App.viewable();
		// A second menu press toggles the toolbar off rather than reopening it.
		App.key(82);
		App.key(82);
		assertNull("the menu key hides the main menu again", field(view, "toolbar"));
		App.key(82);
		App.key(4);
		assertNull("back closes the main menu", field(view, "toolbar"));

		App.key(82);
		App.tap(SETTINGS, BAR);
		assertEquals("Settings", menu().getTitle());
		assertNull(field(view, "toolbar"));
		App.key(4);
		assertEquals("back from the settings lands on the library", "All books", menu().getTitle());
		// From the settings, the library button (x 40) must also bring back the "All books" list.
		App.key(82);
		App.tap(SETTINGS, BAR);
		App.key(82);
		App.tap(LIBRARY, BAR);
		assertEquals("All books", menu().getTitle());

		App.key(82);
		App.tap(EXIT, BAR);
		MessageBox box = (MessageBox) field(view, "messageBox");
		assertEquals("Exit application", field(box, "title"));
		// button2 answers no; the activity must keep running.
		tap(box.button2);
		assertNull("no closes the box", field(view, "messageBox"));
		assertFalse(Brinelia.context.isFinishing());

		// With no menu open, back on the library itself raises the exit question.
		App.key(4);
		box = (MessageBox) field(view, "messageBox");
		assertEquals("back on the library asks the same", "Exit application", field(box, "title"));
		App.key(4);
		assertNull("back closes the box", field(view, "messageBox"));
		App.key(4);
		// button1 answers yes.
		tap(((MessageBox) field(view, "messageBox")).button1);
		assertTrue("yes finishes the activity", Brinelia.context.isFinishing());
	}

	@Test
	public void aboutScrollsAndItsAddressesStartIntents() throws Exception {
		App.start();
		MenuView menuView = (MenuView) App.viewable();
		App.key(82);
		App.tap(ABOUT, BAR);
		assertTrue(App.viewable() instanceof InfoView);
		InfoView info = (InfoView) App.viewable();
		int linkTop = (Integer) field(info, "linkTop");
		assertTrue("the web address starts below the screen", linkTop > 470);
		App.drag(160, 400, 160, 150);
		// Waits in 50 ms steps, at most 50 times (2.5 s), until the scroll animation clears
		// running.
		for (int i = 0; i < 50 && (Boolean) field(info, "running"); i++) {
			App.settle(50);
		}
		int shift = (Integer) field(info, "shiftY");
		assertTrue("the drag scrolled the text up", shift < -100);

		// The link's on-screen y is its text position plus the negative scroll shift, tapped at
		// half its height.
		App.tap(160, linkTop + shift + (Integer) field(info, "linkHeight") / 2);
		Intent web = shadowOf(Brinelia.context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.bookreader.example", web.getDataString());
		App.settle(100);
		App.tap(160, (Integer) field(info, "emailTop") + shift + (Integer) field(info, "emailHeight") / 2);
		Intent mail = shadowOf(Brinelia.context).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "mail@bookreader.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertNull("one intent per tap", shadowOf(Brinelia.context).getNextStartedActivity());

		App.key(4);
		// Back returns to the very MenuView instance held before the about screen opened.
		assertSame(menuView, App.viewable());
		assertEquals("All books", menu().getTitle());
	}

	/**
	 * Taps the centre of a button: left 20 and width 100 give x 70. It first settles 100 ms so the
	 * box is on screen.
	 */
	private static void tap(org.brinelia.objects.Button b) throws Exception {
		App.settle(100);
		App.tap(b.left + b.getWidth() / 2, b.top + b.getHeight() / 2);
	}
}
