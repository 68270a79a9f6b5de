/*
 * Drives the whole app through the App test harness with taps at screen coordinates, keys, drags
 * and long presses, then checks the reader's state through the renderer and through pixels of
 * App.screen(). Each test starts from freshInstall, writes an EPUB into the books folder, starts
 * the app, waits until one book is parsed and opens its book menu, whose rows are hit at fixed y
 * values. Taps at x 250 turn forward and taps at x 50 turn back; the first two forward taps leave
 * the cover and then the title page. The helpers read positions from renderer() and compare
 * colours within a tolerance.
 */
package org.brinelia.view;

import static org.brinelia.App.menu;
import static org.brinelia.App.renderer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.util.concurrent.Callable;

import org.brinelia.App;
import org.brinelia.Brinelia;
import org.brinelia.Epubs;
import org.brinelia.components.Block;
import org.brinelia.components.Line;
import org.brinelia.components.LinesBlock;
import org.brinelia.components.Part;
import org.brinelia.components.Word;
import org.brinelia.managers.BookmarkManager;
import org.brinelia.managers.LibraryManager;
import org.brinelia.managers.SettingsManager;
import org.brinelia.menu.Label;
import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.Bookmark;
import org.brinelia.render.BookSourceRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reading jobs, played as a user plays them: book menu rows, taps, drags, keys, long presses. */
@RunWith(RobolectricTestRunner.class)
public class BookViewTest {
	// rows of a menu under its title bar
	private static final int ROW1 = 75, ROW2 = 132, ROW3 = 189;

	/**
	 * Each test starts from an empty install, so settings, bookmarks and the library left by
	 * another test do not carry over.
	 */
	@Before
	public void freshInstall() throws Exception {
		App.freshInstall();
	}

	/** Cover, title page, then text; right/left taps and the volume keys slide the pages; the bar shows the percentage. */
	@Test
	public void readOpensCoverThenTitleThenTextAndSlidesPages() throws Exception {
		openBookMenu(Epubs.full(App.booksFolder(), "a.epub", "Alpha"));
		App.tap(100, ROW1);
		assertTrue(App.viewable() instanceof BookView);
		assertTrue(isCover());
		// -1 means the bottom-right pixel is not the bar colour, so no status bar is drawn over
		// the cover.
		assertEquals(-1, progress());
		App.tap(250, 200);
		// The status bar is still off on the title page.
		assertFalse(renderer().canRenderStatusBar());
		assertTrue(!isCover() && hasDarkPixels());
		App.tap(250, 200);
		assertEquals("Chapter one", pageStart(2));
		assertProgressShown();
		assertEquals(80, Brinelia.getBatteryCharge()); // the level App.start gives
		int p1 = renderer().getViewPosition();
		App.tap(250, 200);
		int p2 = renderer().getViewPosition();
		assertTrue(p2 > p1);
		assertPageIsOnScreen();
		assertProgressShown();
		// A back turn must land exactly on p1, not merely somewhere before p2.
		App.tap(50, 200);
		assertEquals(p1, renderer().getViewPosition());
		// Android key code 25 is volume down and turns forward; 24 is volume up and turns back.
		App.key(25);
		int p3 = renderer().getViewPosition();
		assertTrue(p3 > p1);
		assertProgressShown();
		App.key(24);
		assertTrue(renderer().getViewPosition() < p3);
	}

	/** Paging mode 3: taps curl the page over, a corner dragged far enough turns it, a short drag puts it back. */
	@Test
	public void curlModeTurnsByTapsAndCornerDrags() throws Exception {
		openBookMenu(Epubs.full(App.booksFolder(), "a.epub", "Alpha"));
		// The setting is changed before Read is tapped, so the book view opens in mode 3.
		SettingsManager.instance.getSettings().pagingMode = 3;
		App.tap(100, ROW1);
		App.tap(250, 200);
		App.tap(250, 200);
		int p1 = renderer().getViewPosition();
		App.tap(250, 200);
		int p2 = renderer().getViewPosition();
		assertTrue(p2 > p1);
		assertPageIsOnScreen();
		App.tap(50, 200);
		assertEquals(p1, renderer().getViewPosition());
		assertPageIsOnScreen();
		// A drag of 280 pixels from right to left turns forward.
		App.drag(300, 400, 20, 400);
		p2 = renderer().getViewPosition();
		assertTrue(p2 > p1);
		assertPageIsOnScreen();
		// A 40-pixel drag is too short: the page falls back and the position stays p2.
		App.drag(300, 400, 260, 400);
		assertEquals(p2, renderer().getViewPosition());
		assertPageIsOnScreen();
		App.drag(20, 400, 300, 400);
		assertEquals(p1, renderer().getViewPosition());
		assertPageIsOnScreen();
	}

	/** Back shows the page's percentage and first words on the "Read" row, and "Read" reopens that page. */
	@Test
	public void backShowsThePlaceOnReadAndReadReopensIt() throws Exception {
		Book book = openBookMenu(Epubs.full(App.booksFolder(), "a.epub", "Alpha"));
		App.tap(100, ROW1);
		for (int i = 0; i < 3; i++) {
			App.tap(250, 200);
		}
		App.key(25);
		BookSourceRenderer r = renderer();
		int p = r.getViewPosition();
		String first = ((LinesBlock) r.getCurrentBlock()).getWords().get(0).text;
		// getPercentValueOfPosition gives a fraction, so it is scaled to match the percentage
		// written in the row.
		float percent = 100 * r.getPercentValueOfPosition(p);
		// Key code 4 is back, which leaves the book for its menu.
		App.key(4);
		assertTrue(App.viewable() instanceof MenuView);
		String comment = ((Label) menu().getItems().get(0)).getComment();
		assertNotNull(comment);
		// The row's comment reads "percent% - first words"; the number must match within 0.01 and
		// the text must start with the page's first word and a space.
		String[] parts = comment.split("% - ");
		assertEquals(percent, Double.parseDouble(parts[0]), 0.01);
		assertTrue(comment, parts[1].startsWith(first + " "));
		// Leaving the book also stored the view position as its last-read bookmark.
		assertEquals(p, BookmarkManager.instance.getLastReadPositionForBook(book).positionData);
		App.tap(100, ROW1);
		assertTrue(App.viewable() instanceof BookView);
		// Reopening goes straight to the saved text page, with the status bar on.
		assertTrue(renderer().canRenderStatusBar());
		assertEquals(p, renderer().getViewPosition());
	}

	/** A chapter of the contents opens at its first words. */
	@Test
	public void contentsOpensTheChapter() throws Exception {
		openBookMenu(Epubs.full(App.booksFolder(), "a.epub", "Alpha"));
		App.tap(100, ROW2);
		App.tap(100, ROW2);
		assertTrue(App.viewable() instanceof BookView);
		assertEquals("Chapter two", pageStart(2));
	}

	/** Jump to: beginning, end, 50 %, and "abc" or nothing, which change nothing. */
	@Test
	public void jumpToBeginningEndAndPercent() throws Exception {
		Book book = openBookMenu(Epubs.full(App.booksFolder(), "a.epub", "Alpha"));
		// ROW3 opens Jump to, whose rows are beginning, end and a percent entry.
		App.tap(100, ROW3);
		App.tap(100, ROW1);
		assertEquals("Chapter one", pageStart(2));
		App.key(4);
		App.tap(100, ROW2);
		// End shows the last page: the read position is past 90 % and the last fully visible word
		// is "end.".
		assertTrue(renderer().getPercentValueOfPosition(renderer().getReadPosition()) > 0.9);
		assertEquals("end.", lastWordOnPage());
		App.key(4);
		App.tap(100, ROW3);
		App.type("50");
		// Half of endPosition less 100; for endPosition 10100, middle is 5000 and the view
		// position must lie in 4961..5000.
		int middle = (int) ((book.endPosition - 100) / 2);
		int p = renderer().getViewPosition();
		assertTrue(p <= middle && p > middle - 40);
		App.key(4);
		Bookmark before = BookmarkManager.instance.getLastReadPositionForBook(book);
		// Neither bad entry may leave the menu or change the last-read bookmark taken before.
		for (String bad : new String[] {"abc", ""}) {
			App.tap(100, ROW3);
			App.type(bad);
			assertTrue(App.viewable() instanceof MenuView);
			assertEquals(before, BookmarkManager.instance.getLastReadPositionForBook(book));
		}
	}

	/** A long press on a web link starts ACTION_VIEW; on an internal link it jumps to the anchor in chapter 2. */
	@Test
	public void longPressFollowsLinks() throws Exception {
		openBookMenu(Epubs.full(App.booksFolder(), "a.epub", "Alpha"));
		App.tap(100, ROW1);
		App.tap(250, 200);
		App.tap(250, 200);
		int[] web = findLink("http://example.org/");
		App.longPress(web[0], web[1]);
		// The link opens an activity only after the app settles, so the check polls.
		waitFor(() -> shadowOf(Brinelia.context).peekNextStartedActivity() != null);
		Intent intent = shadowOf(Brinelia.context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.org/", intent.getDataString());
		int[] internal = findLink("ch2.xhtml#far");
		App.longPress(internal[0], internal[1]);
		// The jump is polled until the page starts at the anchor's word.
		waitFor(() -> "Far".equals(pageStart(1)));
		assertTrue(App.viewable() instanceof BookView);
	}

	/** A long press on a secure web link starts ACTION_VIEW too. */
	@Test
	public void longPressOpensSecureWebLinks() throws Exception {
		openBookMenu(Epubs.write(new File(App.booksFolder(), "s.epub"), "Secure", "Anna", false,
				"<p><a href=\"https://example.org/\">Secure</a> link.</p>" + Epubs.words(300)));
		App.tap(100, ROW1);
		App.tap(250, 200);
		App.tap(250, 200);
		int[] web = findLink("https://example.org/");
		App.longPress(web[0], web[1]);
		waitFor(() -> shadowOf(Brinelia.context).peekNextStartedActivity() != null);
		assertEquals("https://example.org/", shadowOf(Brinelia.context).getNextStartedActivity().getDataString());
	}

	/** A right tap turns on through a book whose one paragraph is longer than a page. */
	@Test
	public void tapsTurnPagesInsideTheLastLongParagraph() throws Exception {
		openBookMenu(Epubs.write(new File(App.booksFolder(), "p.epub"), "Long", "Anna", false,
				Epubs.words(400).replace(".</p><p>", ". ")));
		App.tap(100, ROW1);
		App.tap(250, 200);
		App.tap(250, 200);
		int p1 = renderer().getViewPosition();
		App.tap(250, 200);
		assertTrue(renderer().getViewPosition() > p1);
	}

	/** With hyphenation on, long words at line ends are split: a part ending in "-", the rest on the next line. */
	@Test
	public void hyphenationSplitsLongWordsAtLineEnds() throws Exception {
		StringBuilder text = new StringBuilder("<p>");
		// three syllable groups, the middle one wider than a line
		text.append("a bab" + "r".repeat(60) + "aba ");
		for (int i = 0; i < 20; i++) {
			text.append("a internationalization extraordinarily characteristically ");
		}
		openBookMenu(Epubs.write(new File(App.booksFolder(), "h.epub"), "Hyphen", "Anna", false, text + "</p>"));
		// A fresh install has hyphenation on, so no setting is changed.
		assertTrue(SettingsManager.instance.getSettings().hyphenation);
		App.tap(100, ROW1);
		App.tap(250, 200);
		App.tap(250, 200);
		int split = 0;
		for (Line line : ((LinesBlock) renderer().getCurrentBlock()).lines) {
			// Only the last part of each line can end in a hyphen.
			Part last = line.getPart(line.parts.size() - 1);
			if (last.hyphen) {
				split++;
				assertTrue(last.getText().endsWith("-"));
				Word w = last.word;
				StringBuilder joined = new StringBuilder();
				for (int i = 0; i < w.getPartCount(); i++) {
					// With each part's trailing hyphen removed, the parts must join back into the
					// whole word.
					joined.append(w.getPart(i).getText().replaceAll("-$", ""));
				}
				assertEquals(w.text, joined.toString());
			}
		}
		assertTrue(split > 0);
	}

	/** Lost images, inline and alone, then a chapter opening with a word wider than the line are read to the book's end, with nothing below it. */
	@Test
	public void lostImagesAndAWideWordReadToTheEnd() throws Exception {
		String wide = "x".repeat(60);
		openBookMenu(Epubs.write(new File(App.booksFolder(), "w.epub"), "Wide", null, false,
				"<p>Lost <img src=\"no.png\"/> inline.</p><p><img src=\"no.png\"/></p>", "<p>" + wide + "</p><p>The end.</p>"));
		App.tap(100, ROW1);
		for (int i = 0; i < 3; i++) {
			App.tap(250, 200);
		}
		BookSourceRenderer r = renderer();
		assertEquals(wide, pageStart(1));
		// App.field reads the renderer's private lastBlock, which must be the book's final
		// paragraph.
		assertEquals("The end.", ((LinesBlock) App.field(r, "lastBlock")).getAsText());
		// A point two pixels above the bottom finds no word, so nothing is laid out below the end.
		assertNull(r.getWordForPointer(160, r.getHeight() - 2));
	}

	// --- helpers ---

	/** Starts the app with the book in its folder, waits until it is readable and opens its book menu. */
	private static Book openBookMenu(File epub) throws Exception {
		App.start();
		App.waitParsed(1);
		// y 80 is the first library row; the helper returns the book from the library list.
		App.tap(100, 80);
		return LibraryManager.instance.getAllBooks().get(0);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 200 rounds of 50 ms settling, about ten seconds of app time; the final assert
		// checks once more so that a late success still passes.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			App.settle(50);
		}
		assertTrue("timed out", condition.call());
	}

	/** The first n words at the top of the page. */
	private static String pageStart(int n) throws Exception {
		BookSourceRenderer r = renderer();
		StringBuilder sb = new StringBuilder();
		int p = r.getViewPosition();
		// The current block may begin above the page, so words before the view position are
		// skipped; the loop stops after the first block that gave any word.
		for (Block b = r.getCurrentBlock(); b != null && sb.length() == 0; b = r.getNextBlock(b)) {
			for (Word w : ((LinesBlock) b).getWords()) {
				// n is decremented only for words at or past the view position, because && skips
				// n-- for earlier ones, so at most n words are taken.
				if (w.position >= p && n-- > 0) {
					sb.append(sb.length() > 0 ? " " : "").append(w.text);
				}
			}
		}
		return sb.toString();
	}

	private static String lastWordOnPage() throws Exception {
		BookSourceRenderer r = renderer();
		Word last = null;
		// Visits blocks while they are visible and keeps the last word of the last fully visible
		// line.
		for (Block b = r.getCurrentBlock(); b != null && b.isVisible(0, r.getHeight()); b = r.getNextBlock(b)) {
			for (Line line : ((LinesBlock) b).lines) {
				if (line.isFullVisible(0, r.getHeight(), b.y)) {
					last = line.getPart(line.parts.size() - 1).word;
				}
			}
		}
		return last.text;
	}

	/** Where on screen the app's own hit test finds a word linking to href. */
	private static int[] findLink(String href) throws Exception {
		// A grid of 6 by 4 pixels over the page; the first hit in reading order is returned.
		for (int y = 5; y < 440; y += 4) {
			for (int x = 5; x < 320; x += 6) {
				Word w = renderer().getWordForPointer(x, y);
				if (w != null && w.link != null && href.equals(w.link.href)) {
					return new int[] {x, y};
				}
			}
		}
		throw new AssertionError("no link to " + href);
	}

	private static boolean isCover() {
		return near(App.screen().getPixel(160, 200), 0xffcc3333);
	}

	private static boolean hasDarkPixels() {
		Bitmap s = App.screen();
		for (int y = 0; y < s.getHeight(); y += 2) {
			for (int x = 0; x < s.getWidth(); x++) {
				// Every second row is scanned, and a red channel below 60 counts as a dark pixel.
				if (Color.red(s.getPixel(x, y)) < 60) {
					return true;
				}
			}
		}
		return false;
	}

	/** The page the renderer holds is what the screen shows (the turn ended on the new page). */
	private static void assertPageIsOnScreen() throws Exception {
		Bitmap shown = App.screen();
		// Rendering again must leave the screen unchanged; a turn that stopped mid-animation would
		// differ.
		renderer().render();
		assertTrue(shown.sameAs(App.screen()));
	}

	/** Length of the status bar's progress line, or -1 when the bar is cleared (page colour). */
	private static int progress() {
		Bitmap s = App.screen();
		int x = s.getWidth() - 1;
		int y = s.getHeight() - 1;
		// The bottom-right pixel must have the bar colour, or there is no bar.
		if (!near(s.getPixel(x, y), 0xff303030)) {
			return -1;
		}
		// Climbs to the top row of the bar, where the progress line is measured.
		while (near(s.getPixel(x, y - 1), 0xff303030)) {
			y--;
		}
		int n = 0;
		for (int i = 0; i < s.getWidth(); i++) {
			// Counts the pixels in the progress colour across that row.
			n += near(s.getPixel(i, y), 0xff4a90d9) ? 1 : 0;
		}
		return n;
	}

	private static void assertProgressShown() throws Exception {
		BookSourceRenderer r = renderer();
		assertTrue(r.canRenderStatusBar());
		float percent = r.getPercentValueOfPosition(r.getReadPosition());
		assertTrue(percent > 0);
		// On a screen 320 pixels wide, 25 % gives a line of 80 pixels, with 2 pixels allowed
		// either way.
		assertEquals(320 * percent, progress(), 2);
	}

	private static boolean near(int c, int d) {
		// Each of red, green and blue must differ by less than 12; alpha is not compared.
		return Math.abs(Color.red(c) - Color.red(d)) < 12 && Math.abs(Color.green(c) - Color.green(d)) < 12
				&& Math.abs(Color.blue(c) - Color.blue(d)) < 12;
	}
}
