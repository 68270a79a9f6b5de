/*
 * Plays the reader's tools through the App harness on a book from Epubs.full, once open() has
 * turned to its first text page. Menu key 82 opens the toolbar, whose buttons are hit at fixed x
 * values along y 32, and typed text goes into the dialog that opens. Results are read in three
 * ways: private fields of the view and renderer through App.field, rows stored in DataStore, and
 * screen pixels counted by colour. open() sets view, renderer and book, and they are fetched again
 * after the book is reopened from the bookmark list.
 */
package org.brinelia.view;

import static org.brinelia.App.field;
import static org.brinelia.App.menu;
import static org.brinelia.App.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import org.brinelia.App;
import org.brinelia.Brinelia;
import org.brinelia.Epubs;
import org.brinelia.components.Block;
import org.brinelia.components.Line;
import org.brinelia.components.LinesBlock;
import org.brinelia.components.Part;
import org.brinelia.components.Word;
import org.brinelia.managers.BookmarkManager;
import org.brinelia.managers.DataStore;
import org.brinelia.managers.I18N;
import org.brinelia.managers.LibraryManager;
import org.brinelia.managers.ProfileManager;
import org.brinelia.managers.SettingsManager;
import org.brinelia.menu.Label;
import org.brinelia.objects.BookStyle;
import org.brinelia.objects.Settings;
import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.Bookmark;
import org.brinelia.objects.book.Quote;
import org.brinelia.objects.book.SearchResult;
import org.brinelia.render.BookSourceRenderer;
import org.brinelia.view.components.TextSearchControl;
import org.brinelia.view.components.Twister;
import org.brinelia.view.components.TwisterItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mitatia.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The reader's tools as a user reaches them: search, selection ring menu, bookmarks, rotation, styles. */
@RunWith(RobolectricTestRunner.class)
public class BookViewToolsTest {

	/**
	 * Set by open() and replaced when a test reopens the book, since the old objects no longer
	 * show it.
	 */
	private BookView view;
	private BookSourceRenderer renderer;
	private Book book;

	@Before
	public void freshInstall() throws Exception {
		App.freshInstall();
	}

	/** Toolbar search: first hit highlighted with the bar below, next/previous across chapters and disabled at the ends, stop, back, empty entry, no results. */
	@Test
	public void searchOpensTheHitsInTurnAndStops() throws Exception {
		open();
		App.key(82);
		// x 31 is the toolbar's first button, search.
		App.tap(31, 32);
		App.type("zanzibar");
		assertTrue(renderer.isInTextSearchMode());
		TextSearchControl bar = field(renderer, "textSearchControl");
		SearchResult hits = bar.searchResult;
		// getPositionAfter(-1) gives the first hit and returns -1 past the last hit, so exactly
		// two hits in order are expected.
		int first = hits.getPositionAfter(-1), second = hits.getPositionAfter(first);
		assertTrue(first > 0 && second > first);
		assertEquals(-1, hits.getPositionAfter(second));
		assertOnPage(first);
		assertTrue("hit highlighted", highlightPixels() > 50);
		// One pixel just inside the bar's top must have the bar colour, within 12.
		assertEquals("bar drawn", 1, count(2, bar.y + 3, 3, bar.y + 4, 0xff393939, 12));

		// tapBar hits a third of the bar: 0 is previous, 1 is next, 2 is stop.
		tapBar(bar, 1);
		assertOnPage(second);
		assertTrue(highlightPixels() > 20);
		int end = renderer.getViewPosition();
		tapBar(bar, 1); // next is disabled at the last hit
		assertEquals(end, renderer.getViewPosition());
		tapBar(bar, 0);
		assertOnPage(first);
		int start = renderer.getViewPosition();
		tapBar(bar, 0); // previous is disabled at the first hit
		assertEquals(start, renderer.getViewPosition());
		App.tap(250, 100); // a tap off the bar turns the page
		assertTrue(renderer.getViewPosition() > start);
		tapBar(bar, 2);
		assertFalse(renderer.isInTextSearchMode());
		// Stopping clears both the highlight and the bar.
		assertEquals(0, highlightPixels());
		assertEquals(0, count(2, bar.y + 3, 3, bar.y + 4, 0xff393939, 12));

		App.key(82);
		App.tap(31, 32);
		App.type("zanzibar");
		assertTrue(renderer.isInTextSearchMode());
		App.key(4); // back ends the search and keeps the book open
		assertFalse(renderer.isInTextSearchMode());
		assertSame(view, App.viewable());

		int here = renderer.getViewPosition();
		App.key(82);
		App.tap(31, 32);
		// An empty entry closes the toolbar, shows no message and does not move the page.
		App.type("");
		assertNull(field(view, "messageBox"));
		assertNull(field(view, "toolbar"));
		assertFalse(renderer.isInTextSearchMode());
		assertEquals(here, renderer.getViewPosition());

		App.key(82);
		App.tap(31, 32);
		App.type("Quagga");
		Object box = field(view, "messageBox");
		assertNotNull(box);
		// No hits show a message box titled with the resource string, and search mode stays off.
		assertEquals(I18N.get(R.string.noResultsFund), field(box, "title"));
		assertFalse(renderer.isInTextSearchMode());
	}

	/** Long press selects a word, the end handle widens it, the ring menu quotes, looks up, searches, copies, shares; back clears it. */
	@Test
	public void selectionRingMenuQuotesLooksUpCopiesAndShares() throws Exception {
		open();
		int[] p = at("word6"); // in the middle of a justified line
		int x = p[0], y = p[1];
		App.longPress(x, y);
		assertNotNull(field(view, "selector"));
		String word = renderer.getSelectedText();
		assertEquals("word6", word);
		App.drag(x, y + 70, x + 60, y + 140); // the end handle down two lines
		String text = renderer.getSelectedText();
		// The dragged selection begins with the pressed word and holds more than five words.
		assertTrue(text, text.startsWith(word + " ") && text.split("\\s+").length > 5);

		ring(x, y, 0); // quote
		assertNull(field(view, "selector"));
		assertEquals(text, book.getQuotes().get(0).quote);
		// The quote is on the book and also stored in DataStore.
		assertEquals(text, ((Quote) DataStore.loadList(new Quote()).get(0)).quote);

		select(x, y);
		ring(x, y, 1); // wiki
		Intent intent = shadowOf(Brinelia.context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The lookup opens a wiki address ending in the selected word.
		assertEquals("http://en.wikipedia.org/wiki/" + word, intent.getDataString());

		select(x, y);
		ring(x, y, 2); // search
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(word, App.find(dialog.getWindow().getDecorView(), EditText.class).getText().toString());
		// Cancelling and then settling lets the dialog close before the next selection.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.settle(100);

		select(x, y);
		ring(x, y, 3); // copy
		ClipboardManager clip = (ClipboardManager) Brinelia.context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(word, clip.getPrimaryClip().getItemAt(0).getText().toString());

		select(x, y);
		ring(x, y, 4); // share
		intent = shadowOf(Brinelia.context).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
		Intent send = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(word, send.getStringExtra(Intent.EXTRA_TEXT));

		select(x, y);
		App.key(4); // back clears the selection, the book stays open
		assertNull(field(view, "selector"));
		assertEquals("", renderer.getSelectedText());
		assertSame(view, App.viewable());

		App.key(4);
		tapRow(I18N.get(R.string.quotes));
		// The book menu's quotes list shows the saved text as the first row's comment.
		assertEquals(text, ((Label) menu().getItems().get(0)).getComment());
	}

	/** A tap in the top-left corner adds a bookmark, listed under the book and opening its page, where the same tap removes it. */
	@Test
	public void cornerTapTogglesABookmarkListedUnderTheBook() throws Exception {
		open();
		App.tap(250, 200);
		int page = renderer.getViewPosition();
		// A snapshot of the corner taken before any bookmark, for comparing after.
		int[] plain = corner();
		App.tap(20, 20);
		List<Bookmark> marks = BookmarkManager.instance.getBookmarksForBook(book);
		assertEquals(1, marks.size());
		assertEquals(page, marks.get(0).positionData);
		// The bookmark is stored with type 1.
		assertEquals(1, DataStore.loadList(new Bookmark(), "type = 1").size());
		assertFalse("ribbon", Arrays.equals(plain, corner()));

		App.tap(250, 200);
		App.key(4);
		tapRow(I18N.get(R.string.bookmarks));
		tapRow(I18N.get(R.string.bookmark) + " 1");
		tapRow(I18N.get(R.string.openInBook));
		// Opening from the bookmark list gives a new view and renderer, so both are fetched again.
		view = (BookView) App.viewable();
		renderer = App.renderer();
		assertEquals(page, renderer.getViewPosition());
		assertFalse("ribbon", Arrays.equals(plain, corner()));

		App.tap(20, 20);
		assertEquals(0, BookmarkManager.instance.getBookmarksForBook(book).size());
		assertEquals(0, DataStore.loadList(new Bookmark(), "type = 1").size());
		assertArrayEquals(plain, corner());
		App.tap(20, 20);
		assertEquals(1, BookmarkManager.instance.getBookmarksForBook(book).size());
	}

	/** A bookmark in the last block of the page is found there: the corner tap removes it and adds no second. */
	@Test
	public void bookmarkInThePagesLastBlockIsFound() throws Exception {
		open();
		Block last = field(renderer, "lastBlock");
		// lastBlock must be a later block than the first visible one, so that the mark is not in
		// the page's first block.
		assertNotSame(renderer.getFirstVisibleBlock(), last);
		Bookmark mark = new Bookmark();
		mark.bookId = book.getId();
		mark.type = 1;
		// The position is that of the first part of the last fully visible line, so the mark lies
		// on the page.
		for (Line line : ((LinesBlock) last).lines) {
			if (line.isFullVisible(0, renderer.getHeight(), last.y)) {
				mark.positionData = line.getPart(0).getPosition();
			}
		}
		BookmarkManager.instance.saveBookmark(mark);
		((List<Bookmark>) field(renderer, "bookmarks")).add(mark);
		App.tap(20, 20);
		assertEquals(0, BookmarkManager.instance.getBookmarksForBook(book).size());
	}

	/** Toolbar rotate: auto follows the sensor, 90 turns the page and is the book's; leaving restores the menu's rotation. */
	@Test
	public void rotationTurnsTheBookAndAutoFollowsTheSensor() throws Exception {
		open();
		ShadowSensorManager sensors = shadowOf(Brinelia.sensorManager);
		// An orientation sensor is registered so that auto rotation has something to listen to.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		App.key(82);
		App.tap(95, 32); // rotate
		App.tap(31, 32); // auto
		// Auto is stored as 12345 in rotateBook and registers exactly one listener.
		assertEquals(12345, SettingsManager.instance.getSettings().rotateBook);
		assertEquals(1, sensors.getListeners().size());
		// tilt sends the values {0, azimuth, elevation}: elevation 60 with azimuth 0 gives 90, and
		// azimuth -60 with elevation 0 gives 0.
		tilt(sensors, 0, 60);
		assertEquals(90, Brinelia.baseDisplay.getRotate());
		tilt(sensors, -60, 0);
		assertEquals(0, Brinelia.baseDisplay.getRotate());

		App.key(82);
		App.tap(95, 32);
		App.tap(159, 32); // 90
		assertEquals(90, Brinelia.baseDisplay.getRotate());
		// Turned by 90, the renderer's width becomes 470.
		assertEquals(470, renderer.getWidth());
		assertEquals(90, SettingsManager.instance.getSettings().rotateBook);
		assertEquals(90, DataStore.loadList(new Settings()).get(0).rotateBook);
		assertTrue("the sensor is left", sensors.getListeners().isEmpty());

		App.key(4); // leaving the book restores the menu's rotation
		assertTrue(App.viewable() instanceof MenuView);
		assertEquals(SettingsManager.instance.getSettings().rotateMenu, Brinelia.baseDisplay.getRotate());
		App.tap(100, 80); // read again: the book's rotation
		assertTrue(App.viewable() instanceof BookView);
		assertEquals(90, Brinelia.baseDisplay.getRotate());
	}

	/** Font size, font colour and page colour dialogs restyle the open page at once and are stored. */
	@Test
	public void sizeAndColourDialogsRestyleThePageAndAreStored() throws Exception {
		open();
		int end = renderer.getReadPosition();
		Word heading = ((LinesBlock) renderer.getFirstVisibleBlock()).getWords().get(0); // h1, styled by the CSS
		assertEquals("Chapter", heading.text);
		App.key(82);
		App.tap(159, 32); // font size
		App.pick(4); // 1.5
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals(1.5f, ProfileManager.style.getFont().getDelta(), 0.001f);
		assertEquals(1.5f, DataStore.loadList(new BookStyle()).get(0).getFont().getDelta(), 0.001f);
		// A bigger font fits fewer words, so the page ends earlier.
		assertTrue("fewer words on the page", renderer.getReadPosition() < end);
		// The heading styled by the CSS still takes the profile's size delta.
		assertEquals(1.5f, heading.getFont().getDelta(), 0.001f);

		int red = 0xff9d0101;
		// Before the change there is no text in that red.
		assertEquals(0, count(0, 0, 320, 420, red, 12));
		App.key(82);
		App.tap(223, 32); // font colour
		App.pick(11); // red
		assertEquals(red, ProfileManager.style.getFont().getColor());
		assertEquals(red, DataStore.loadList(new BookStyle()).get(0).getFont().getColor());
		assertTrue("red text", count(0, 0, 320, 420, red, 12) > 200);
		assertEquals(red, heading.getFont().getColor());

		int yellow = 0xfffef3a9;
		App.key(82);
		App.tap(287, 32); // page colour
		App.pick(14); // yellow
		assertEquals(yellow, SettingsManager.instance.getSettings().pageColor);
		assertEquals(yellow, DataStore.loadList(new Settings()).get(0).pageColor);
		// A single page pixel at x 2, y 200 must show the yellow, within 8.
		assertEquals(1, count(2, 200, 3, 201, yellow, 8));
	}

	/**
	 * Sends one orientation event to every registered listener, with the values in the order {0,
	 * azimuth, elevation}.
	 */
	private static void tilt(ShadowSensorManager sensors, float azimuth, float elevation) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(Brinelia.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION))
				.setValues(new float[] {0, azimuth, elevation}).build());
	}

	/** The top-left corner where the bookmark ribbon shows. */
	private static int[] corner() {
		// 24 by 40 pixels read row by row into an array, so that Arrays.equals can compare two
		// snapshots.
		int[] px = new int[24 * 40];
		App.screen().getPixels(px, 0, 24, 0, 0, 24, 40);
		return px;
	}

	/** Writes a book, starts, opens it and turns past the cover and title pages to the first text page. */
	private void open() throws Exception {
		Epubs.full(App.booksFolder(), "z.epub", "Zed");
		App.start();
		App.waitParsed(1);
		book = LibraryManager.instance.getAllBooks().get(0);
		// Both taps hit the top row: the library entry first, then the book menu's Read row.
		App.tap(100, 80);
		App.tap(100, 80);
		view = (BookView) App.viewable();
		renderer = App.renderer();
		App.tap(250, 200);
		App.tap(250, 200);
		assertTrue(renderer.canRenderStatusBar());
	}

	/** The centre of a word as the page shows it (x, y). */
	private int[] at(String text) throws Exception {
		// Walks from the first visible block while each block's top is above the screen's bottom.
		for (Block b = renderer.getFirstVisibleBlock(); b != null && b.y < renderer.getHeight(); b = b.nextBlock) {
			if (b instanceof LinesBlock) {
				for (Word w : ((LinesBlock) b).getWords()) {
					if (w.text.equals(text)) {
						Part p = w.getPart(0);
						// x is the middle of the word's first part; y adds the line's offset
						// inside the block to the block's y, plus half the part's height.
						return new int[] {(int) (p.x + p.getWidth() / 2), p.line.y + b.y + p.getHeight() / 2};
					}
				}
			}
		}
		throw new AssertionError("no " + text + " on the page");
	}

	private void assertOnPage(int position) {
		// Both ends count as on the page.
		int from = renderer.getViewPosition(), to = renderer.getReadPosition();
		assertTrue(from + " <= " + position + " <= " + to, from <= position && position <= to);
	}

	private void tapBar(TextSearchControl bar, int third) throws Exception {
		// The centre of third i is width*(2i+1)/6; with a width of 320 and i = 1, that is x 160.
		App.tap(renderer.getWidth() * (2 * third + 1) / 6, bar.y + bar.getHeight() / 2);
	}

	private void select(int x, int y) throws Exception {
		App.longPress(x, y);
		assertNotNull(field(view, "selector"));
	}

	/** A long press on the selection opens the ring; then a tap on item i. */
	private void ring(int x, int y, int i) throws Exception {
		App.longPress(x, y);
		Twister twister = field(view, "twister");
		assertNotNull(twister);
		TwisterItem item = (TwisterItem) ((List<?>) field(twister, "menuItems")).get(i);
		// Taps 1.3 times the item's size from its centre at -angle-90 degrees; for angle 0 that
		// points straight up, as screen y grows downward.
		int r = (int) (item.size * 1.3);
		double a = Math.toRadians(-item.angle - 90);
		App.tap(item.x + (int) (r * Math.cos(a)), item.y + (int) (r * Math.sin(a)));
		assertNull(field(view, "twister"));
	}

	/** Pixels of the search highlight (0x99FFAA55 over the white page). */
	private static int highlightPixels() {
		return count(0, 0, 320, 470, 0xffffcc99, 24);
	}

	/**
	 * Counts pixels in [x0,x1) by [y0,y1) whose blue, green and red, at shifts 0, 8 and 16, each
	 * lie within tolerance; alpha is ignored.
	 */
	private static int count(int x0, int y0, int x1, int y1, int color, int tolerance) {
		Bitmap s = App.screen();
		int n = 0;
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				int p = s.getPixel(x, y);
				boolean near = true;
				for (int shift = 0; shift < 24; shift += 8) {
					near &= Math.abs((p >> shift & 0xff) - (color >> shift & 0xff)) <= tolerance;
				}
				n += near ? 1 : 0;
			}
		}
		return n;
	}
}
