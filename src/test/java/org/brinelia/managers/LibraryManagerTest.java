/*
 * Takes books from the books folder through the parser into the database, the menu and the toasts,
 * and reads them back after a restart. Each test writes epub files with Epubs, calls App.start,
 * then waits in parsed until no book has status 0. In these checks status 1 is a parsed book and
 * status 2 a broken one. The helpers count rows with raw SQL and fetch the open message box
 * through App.field. The checks therefore see what the database and screen hold, not only what the
 * managers keep in memory.
 */
package org.brinelia.managers;

import static org.brinelia.App.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.AsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.brinelia.App;
import org.brinelia.Epubs;
import org.brinelia.menu.BookLabel;
import org.brinelia.objects.BookStyle;
import org.brinelia.objects.Settings;
import org.brinelia.objects.StoreImage;
import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.Bookmark;
import org.brinelia.objects.book.Quote;
import org.brinelia.render.SourceRenderer;
import org.brinelia.utils.MessageBox;
import org.brinelia.view.BookView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibraryManagerTest {

	@Before
	public void freshInstall() throws Exception {
		App.freshInstall();
	}

	/** Two good books and a broken one: all listed; the good ones stored with their data and announced. */
	@Test
	public void importListsAndStoresTheBooks() throws Exception {
		File dir = App.booksFolder();
		Epubs.full(dir, "a.epub", "Full Book");
		Epubs.write(new File(dir, "b.epub"), "Plain Book", "Bo Writer", false, "<p>Plain text.</p>");
		// Not a zip at all: the parser must fail on it and still list it.
		Files.write(new File(dir, "c.epub").toPath(), "not a zip".getBytes());
		App.start();
		List<Book> books = parsed(3);
		// The test relies on the library keeping the files' order a, b, c.
		Book full = books.get(0), plain = books.get(1), broken = books.get(2);
		// The menu rows hold the very same Book objects as the library, at the same indexes.
		for (int i = 0; i < 3; i++)
			assertSame(books.get(i), ((BookLabel) menu().getItems().get(i)).getBook());

		assertEquals(1, full.getStatus());
		assertEquals("Full Book", full.getInfo().get(0));
		assertEquals("Anna Author", full.getInfo().get(1));
		assertEquals("en", full.lang);
		assertNotNull(DataStore.loadObject(full.getCover().getId(), new StoreImage()));
		// The cover must fit a box 1.5 finger tips high and that height over 1.3 wide, plus one
		// pixel. For example, a finger tip of 40 gives box 60 and a width of at most 60 / 1.3 + 1,
		// about 47.1.
		int box = (int) (DensityManager.getFingerTipSize() * 1.5);
		assertTrue(full.getCover().getImage().getHeight() <= box && full.getCover().getImage().getWidth() <= box / 1.3 + 1);
		List<Bookmark> toc = BookmarkManager.instance.getContentForBook(full);
		assertEquals(2, toc.size());
		assertEquals("Chapter 1", toc.get(0).name);
		// Both contents entries are stored as bookmark rows of type 2.
		assertEquals(2, DataStore.loadList(new Bookmark(), "type = 2 and bookId = " + full.getId()).size());

		assertEquals(1, plain.getStatus());
		assertEquals("Bo Writer", plain.getInfo().get(1));
		assertNull(plain.getCover());

		assertEquals(2, broken.getStatus());
		// A broken book keeps its error text where the author would be.
		assertTrue(broken.getInfo().toString(), broken.getInfo().get(1).startsWith("Error: "));

		// The broken book has no stored row. The strings are sorted so the check does not depend
		// on the database's row order.
		List<String> stored = new ArrayList<String>();
		for (Book b : DataStore.loadList(new Book()))
			stored.add(b.getStatus() + " " + b.getInfo().subList(0, 2));
		stored.sort(null);
		assertEquals("[1 [Full Book, Anna Author], 1 [Plain Book, Bo Writer]]", stored.toString());
		// Only the two good books raise a toast.
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("Book \"Full Book\" added to library."));
		assertTrue(ShadowToast.showedToast("Book \"Plain Book\" added to library."));
	}

	/**
	 * A ready book opens its book menu; one still parsed shows an OK box; one whose file is gone
	 * asks yes/no, and yes removes it with its rows.
	 */
	@Test
	public void tapRoutesABookByItsState() throws Exception {
		File dir = App.booksFolder();
		Epubs.full(dir, "a.epub", "First");
		App.start();
		Book first = parsed(1).get(0);
		first.addQuote("a quote", 10);
		// The first library row sits under this tap, and it opens the book's own menu, titled with
		// the book.
		App.tap(100, 90);
		assertEquals("First", menu().getTitle());

		// The latch keeps the second book at status 0 while the block runs. The finally releases
		// it even when an assertion fails, so the parser can finish.
		CountDownLatch gate = new CountDownLatch(1);
		try {
			// Holds AsyncTask's serial queue, so the parser waits behind it.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					gate.await();
				} catch (InterruptedException e) {
				}
			});
			Epubs.full(dir, "b.epub", "Second");
			// Run by hand so the new file is picked up and listed while its parse still waits.
			new PrepareResourceManager().process();
			App.key(4); // back to the library, which lists the queued book
			assertEquals(2, menu().getItems().size());
			assertEquals(0, LibraryManager.instance.getAllBooks().get(1).getStatus());
			// Taps the second row, the book still queued.
			App.tap(100, 187);
			MessageBox box = box();
			assertEquals("OK", box.button1.getText());
			// A box with only OK leaves the second button without text.
			assertNull(box.button2.getText());
			App.tap(box.button1.left + 5, box.button1.top + 5);
			assertNull(box());
		} finally {
			gate.countDown();
		}
		parsed(2);

		// With its file gone, the same tap on the first row now asks yes or no.
		new File(first.sourcePath).delete();
		App.tap(100, 90);
		MessageBox box = box();
		assertEquals("Yes", box.button1.getText());
		assertEquals("No", box.button2.getText());
		SourceRenderer message = App.field(box, "renderer");
		// With no title, the message must end above the buttons: its top plus its height stays
		// below the first button's top.
		assertTrue("untitled text above the buttons", message.getTop() + (int) App.field(box, "messageHeight") < box.button1.top);
		App.tap(box.button1.left + 5, box.button1.top + 5);
		assertEquals(1, menu().getItems().size());
		assertEquals(1, LibraryManager.instance.getAllBooks().size());
		// Yes removes the book row with its author link, bookmark and quote rows, while the author
		// row itself stays.
		assertNull(DataStore.loadObject(first.getId(), new Book()));
		assertEquals(0, count("book_author where bookId = " + first.getId()));
		assertEquals(0, count("bookmarks where bookId = " + first.getId()));
		assertEquals(0, count("quotes where bookId = " + first.getId()));
		assertEquals(1, count("authors"));
	}

	/** After reading, a restart reads library, settings, style, bookmarks and quotes back from the database. */
	@Test
	public void restartReadsEverythingBack() throws Exception {
		Epubs.full(App.booksFolder(), "a.epub", "Kept");
		ActivityController<?> controller = App.start();
		Book book = parsed(1).get(0);
		App.tap(100, 90); // book menu
		App.tap(100, 75); // Read
		App.tap(280, 300); // past the cover page
		App.tap(20, 40); // the top-left corner: a bookmark
		book.addQuote("kept quote", 42);
		Settings settings = SettingsManager.instance.getSettings();
		settings.light = 55;
		SettingsManager.instance.saveSettings();
		ProfileManager.style.getStyle().setIndent(33);
		ProfileManager.saveStyle();
		// The bookmark left by the corner tap. Its stored position is what the restart must bring
		// back.
		Bookmark mark = BookmarkManager.instance.getBookmarksForBook(book).get(0);
		int markAt = mark.positionData;
		// The restart must not announce the book again, so the toast count must not grow.
		int toasts = ShadowToast.shownToastCount();

		// Changed in memory only: the restart must not keep these.
		settings.light = 11;
		// Clearing the static style proves the restart loads it from the database instead of
		// reusing memory.
		ProfileManager.style = null;
		mark.positionData = -7;
		// A full activity teardown before the second start, as a real restart would do.
		controller.pause().stop().destroy();
		App.start();

		assertTrue(App.viewable() instanceof BookView);
		Book again = LibraryManager.instance.getAllBooks().get(0);
		// A new Book object with the same id shows the library was rebuilt from the database.
		assertNotSame(book, again);
		assertEquals(book.getId(), again.getId());
		assertEquals(1, again.getStatus());
		assertEquals("[Kept, Anna Author]", again.getInfo().subList(0, 2).toString());
		assertNotNull(again.getCover());
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(55, SettingsManager.instance.getSettings().light);
		assertEquals(33, ProfileManager.style.getStyle().getIndent());
		assertEquals(markAt, BookmarkManager.instance.getBookmarksForBook(again).get(0).positionData);
		assertEquals(2, BookmarkManager.instance.getContentForBook(again).size());
		List<Quote> quotes = again.getQuotes();
		assertEquals(1, quotes.size());
		assertEquals("kept quote", quotes.get(0).quote);
		assertEquals(42, quotes.get(0).position);
	}

	/**
	 * First-start defaults; settings and style round trip with their columns (pagingMode is
	 * scrollMode); one last-read position per book; the last-read book is kept in the settings.
	 */
	@Test
	public void storageRules() throws Exception {
		Epubs.full(App.booksFolder(), "a.epub", "Rules");
		App.start();
		Book book = parsed(1).get(0);
		Settings settings = SettingsManager.instance.getSettings();
		// First-start defaults, with the animation speed strictly between 0 and 20.
		assertEquals(2, settings.pagingMode);
		assertEquals(0xffffffff, settings.pageColor);
		assertEquals(100, settings.light);
		assertTrue(settings.hyphenation);
		assertTrue(settings.animationSpeed > 0 && settings.animationSpeed < 20);
		assertEquals(BookStyle.ALIGNMENT_JUSTIFY, ProfileManager.style.getStyle().getAlignment());

		settings.pagingMode = 3;
		settings.pageColor = 0xff112233;
		settings.light = 40;
		settings.animationSpeed = 9;
		settings.hyphenation = false;
		settings.imageQuality = 2;
		settings.rotateMenu = 90;
		settings.rotateBook = 180;
		SettingsManager.instance.saveSettings();
		// pagingMode is stored in the scrollMode column, so the raw query names that column.
		assertEquals(1, count("settings where scrollMode = 3"));
		List<Settings> rows = DataStore.loadList(new Settings());
		assertEquals(1, rows.size());
		Settings back = rows.get(0);
		// All eight fields are compared in one string, so a failure shows every value at once.
		assertEquals("3 ff112233 40 9 false 2 90 180", back.pagingMode + " " + Integer.toHexString(back.pageColor) + " "
				+ back.light + " " + back.animationSpeed + " " + back.hyphenation + " " + back.imageQuality + " "
				+ back.rotateMenu + " " + back.rotateBook);

		BookStyle style = ProfileManager.style;
		style.getStyle().setPaddingLeft(7);
		style.getStyle().setLineSpacing(4);
		style.getFont().setBold(true);
		style.getFont().setColor(0xff445566);
		ProfileManager.saveStyle();
		List<BookStyle> styles = DataStore.loadList(new BookStyle());
		assertEquals(1, styles.size());
		// The single stored style must equal the edited one after the padding, spacing, bold and
		// colour changes.
		assertTrue(style.equals(styles.get(0)));

		BookmarkManager marks = BookmarkManager.instance;
		// A second save for the same book replaces the first, leaving one type 0 row with position
		// 200. The third save is for a different book id and keeps its own row.
		marks.saveBookmark(position(book.getId(), 100, "one"));
		marks.saveBookmark(position(book.getId(), 200, "two   spaces"));
		marks.saveBookmark(position(book.getId() + 1000, 5, "other"));
		List<Bookmark> stored = DataStore.loadList(new Bookmark(), "type = 0 and bookId = " + book.getId());
		assertEquals(1, stored.size());
		assertEquals(200, stored.get(0).positionData);
		// Runs of spaces in the name are stored as one.
		assertEquals("two spaces", stored.get(0).name);
		// typeof shows the position is stored as text, yet compares and reads back as 200.
		assertEquals(1, count("bookmarks where typeof(positionData) = 'text' and positionData = '200'"));
		assertEquals(200, marks.getLastReadPositionForBook(book).positionData);
		assertEquals(1, count("bookmarks where type = 0 and bookId = " + (book.getId() + 1000)));

		// getLastReadBook is null before any book is set, while the book has status 0, and while
		// its file is missing. It returns the same object once all of these hold again.
		assertNull(LibraryManager.instance.getLastReadBook());
		LibraryManager.instance.setLastReadBook(book);
		assertEquals(1, count("settings where lastReadBookId = " + book.getId()));
		assertSame(book, LibraryManager.instance.getLastReadBook());
		book.setStatus(0);
		assertNull(LibraryManager.instance.getLastReadBook());
		book.setStatus(1);
		File moved = new File(book.sourcePath + ".away");
		new File(book.sourcePath).renameTo(moved);
		assertNull(LibraryManager.instance.getLastReadBook());
		moved.renameTo(new File(book.sourcePath));
		assertSame(book, LibraryManager.instance.getLastReadBook());
	}

	/**
	 * Builds a type 0 bookmark, the kind getLastReadPositionForBook returns.
	 */
	private static Bookmark position(int bookId, int at, String name) {
		Bookmark b = new Bookmark();
		b.bookId = bookId;
		b.type = 0;
		b.positionData = at;
		b.name = name;
		return b;
	}

	/** The library once all n books are parsed (status 0 no more). */
	private static List<Book> parsed(int n) throws Exception {
		List<Book> books = LibraryManager.instance.getAllBooks();
		// Polls up to 200 times 50 ms, about 10 s, then asserts exactly n books with none at
		// status 0. It returns the live library list.
		for (int i = 0; i < 200 && (books.size() < n || books.stream().anyMatch(b -> b.getStatus() == 0)); i++)
			App.settle(50);
		assertEquals(n, books.size());
		assertTrue(books.stream().noneMatch(b -> b.getStatus() == 0));
		return books;
	}

	private static int count(String from) {
		// The argument is pasted after "from", so callers pass a table with an optional where
		// clause.
		Cursor c = DataStore.getReadableDatabase().rawQuery("select count(*) from " + from, null);
		// count(*) always yields exactly one row, so the result of moveToFirst needs no check.
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/**
	 * Null when no box is open, which the tests use to see a box closed.
	 */
	private static MessageBox box() throws Exception {
		return App.field(App.viewable(), "messageBox");
	}
}
