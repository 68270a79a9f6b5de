/*
 * Walks the library and a book's menu the way a user would, with taps, a drag and back keys
 * through App's helpers, checking titles, rows and the message box after each step. The second
 * test seeds a bookmark and a quote straight through the managers, so the book menu grows
 * Bookmarks and Quotes rows. It then opens, shares and deletes them until those rows are gone
 * again.
 */
package org.brinelia.menu.set;

import static org.brinelia.App.field;
import static org.brinelia.App.menu;
import static org.brinelia.App.rows;
import static org.brinelia.App.tapRow;
import static org.brinelia.App.waitParsed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Arrays;

import org.brinelia.App;
import org.brinelia.Brinelia;
import org.brinelia.Epubs;
import org.brinelia.managers.BookmarkManager;
import org.brinelia.managers.DataStore;
import org.brinelia.managers.LibraryManager;
import org.brinelia.menu.MenuItem;
import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.Bookmark;
import org.brinelia.objects.book.Quote;
import org.brinelia.utils.MessageBox;
import org.brinelia.view.BookView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library list and a book's menu with its sub-menus, as a user walks them. */
@RunWith(RobolectricTestRunner.class)
public class BookMenuTest {

	@Before
	public void freshInstall() throws Exception {
		App.freshInstall();
	}

	@Test
	public void libraryScrollsOpensBookMenuAndBackWalksUp() throws Exception {
		// Six books make the list long enough to scroll.
		for (int i = 0; i < 6; i++) {
			Epubs.full(App.booksFolder(), "b" + i + ".epub", "Book " + i);
		}
		App.start();
		waitParsed(6);
		assertEquals("All books", menu().getTitle());
		MenuItem first = menu().getItems().get(0);
		App.drag(100, 400, 100, 300);
		// The 100 px drag upward moves the first row's y from 48 to -52.
		assertEquals("the list scrolled by the drag", 48 - 100, first.getY());
		String under = menu().getItems().get(1).toString();
		// After the scroll, the tap lands on the second book, the one whose name was read just
		// before.
		App.tap(100, 80);
		assertEquals("the book under the tap after the scroll", under, menu().getTitle());
		// Without bookmarks or quotes, the book menu has only these four rows.
		assertEquals(Arrays.asList("Read", "Contents", "Jump to", "Book info"), rows());

		tapRow("Book info");
		MessageBox box = (MessageBox) field(App.viewable(), "messageBox");
		assertEquals(under, field(box, "title"));
		App.tap(box.button1.left + 5, box.button1.top + 5);
		assertNull("OK closes the box", field(App.viewable(), "messageBox"));

		tapRow("Contents");
		assertEquals("Contents - " + under, menu().getTitle());
		assertEquals(Arrays.asList("Chapter 1", "Chapter 2"), rows());
		// Key 4 is Android's back key. Each press climbs one level: from sub-menu to book menu,
		// then to the library.
		App.key(4);
		assertEquals(under, menu().getTitle());
		tapRow("Jump to");
		assertEquals(Arrays.asList("Beginning", "End", "To percent"), rows());
		App.key(4);
		assertEquals(under, menu().getTitle());
		App.key(4);
		assertEquals("All books", menu().getTitle());
		assertNull(field(App.viewable(), "messageBox"));
	}

	@Test
	public void bookmarksAndQuotesOpenShareAndDelete() throws Exception {
		Epubs.full(App.booksFolder(), "a.epub", "Alpha");
		App.start();
		waitParsed(1);
		Book book = LibraryManager.instance.getAllBooks().get(0);
		// What a reader leaves behind: a bookmark at 60 % and a quote in chapter two.
		int at = (int) (book.startPosition + (book.endPosition - book.startPosition) * 0.6);
		Bookmark mark = new Bookmark();
		mark.bookId = book.getId();
		// Type 1 is the kind the Bookmarks menu lists and that Delete removes, as the check after
		// deletion shows.
		mark.type = 1;
		mark.positionData = at;
		mark.percentagePosition = 60;
		mark.text = "marked words";
		BookmarkManager.instance.saveBookmark(mark);
		book.addQuote("Far away in zanzibar", at);

		App.tap(100, 80);
		assertEquals(Arrays.asList("Read", "Contents", "Bookmarks", "Quotes", "Jump to", "Book info"), rows());

		tapRow("Quotes");
		assertEquals(Arrays.asList("Quote 1"), rows());
		tapRow("Quote 1");
		assertEquals(Arrays.asList("Open in book", "Share", "Delete"), rows());
		tapRow("Share");
		// Share starts a chooser that wraps an ACTION_SEND carrying the quote as its text.
		Intent chooser = shadowOf(Brinelia.context).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Far away in zanzibar", send.getStringExtra(Intent.EXTRA_TEXT));
		tapRow("Open in book");
		assertOpenedNear(book, 60);
		// Back from the reader returns to the quote's own menu, where Delete is tapped.
		App.key(4);
		assertEquals("Quote", menu().getTitle());
		tapRow("Delete");
		assertEquals("Quotes - Alpha", menu().getTitle());
		assertTrue(rows().isEmpty());
		// The quote is gone from the database, not only from the menu.
		assertTrue(DataStore.loadList(new Quote()).isEmpty());
		App.key(4);

		tapRow("Bookmarks");
		assertEquals(Arrays.asList("Bookmark 1"), rows());
		tapRow("Bookmark 1");
		assertEquals(Arrays.asList("Open in book", "Delete"), rows());
		tapRow("Open in book");
		assertOpenedNear(book, 60);
		App.key(4);
		tapRow("Delete");
		assertEquals("Bookmarks - Alpha", menu().getTitle());
		assertTrue(rows().isEmpty());
		// Other bookmark rows, such as contents or the reading position saved when the book was
		// opened, may remain. Only type 1 must be gone.
		for (Bookmark b : DataStore.loadList(new Bookmark())) {
			assertFalse("the bookmark row is deleted", b.type == 1);
		}
		App.key(4);
		assertEquals("the book menu no longer offers them", Arrays.asList("Read", "Contents", "Jump to", "Book info"), rows());
	}

	/** The reader shows and records its place, a page or so from the given percentage. */
	private static void assertOpenedNear(Book book, double percent) throws Exception {
		assertTrue("the reader is shown", App.viewable() instanceof BookView);
		Bookmark read = BookmarkManager.instance.getLastReadPositionForBook(book);
		// A tolerance of 8 percentage points either way allows for the reader landing on a nearby
		// page start.
		assertEquals(percent, read.percentagePosition, 8);
		assertEquals(book.getId(), LibraryManager.instance.getLastReadBook().getId());
	}
}
