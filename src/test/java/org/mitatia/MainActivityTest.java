/*
 * Checks what MainActivity shows at start. With no books it shows the empty "All books" library.
 * With one epub written into the books folder and the activity restarted, that book is listed.
 * After paging into the book and restarting, it reopens on the last-read page. restart destroys
 * the activity the way Android would and starts it again through App.start.
 */
package org.mitatia;

import static org.brinelia.App.menu;
import static org.brinelia.App.renderer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.brinelia.App;
import org.brinelia.Epubs;
import org.brinelia.managers.BookmarkManager;
import org.brinelia.managers.LibraryManager;
import org.brinelia.menu.BookLabel;
import org.brinelia.objects.book.Book;
import org.brinelia.render.BookSourceRenderer;
import org.brinelia.view.BookView;
import org.brinelia.view.MenuView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void freshInstall() throws Exception {
		App.freshInstall();
	}

	/** No books: the library "All books", empty. One .epub: listed. A last-read book: reopened at its page. */
	@Test
	public void startShowsTheLibraryOrReopensTheLastReadBook() throws Exception {
		ActivityController<MainActivity> controller = App.start();
		assertTrue(App.viewable() instanceof MenuView);
		assertEquals("All books", menu().getTitle());
		assertTrue(menu().getItems().isEmpty());

		// Written after the first start, so only the restart below picks it up.
		Epubs.full(App.booksFolder(), "one.epub", "Only One");
		controller = restart(controller);
		List<Book> books = LibraryManager.instance.getAllBooks();
		assertEquals(1, books.size());
		Book book = books.get(0);
		// Waits for one book to finish parsing before its status and the menu entry are checked.
		App.waitParsed(1);
		assertEquals(1, book.getStatus());
		assertEquals(1, menu().getItems().size());
		assertSame(book, ((BookLabel) menu().getItems().get(0)).getBook());

		App.tap(100, 90); // the book: its book menu
		App.tap(100, 75); // "Read"
		assertTrue(App.viewable() instanceof BookView);
		for (int i = 0; i < 3; i++)
			App.tap(280, 300); // past the cover page, two pages on; each release stores the position
		BookSourceRenderer renderer = renderer();
		// viewPosition is where the shown page begins and readPosition where it ends, so together
		// they bound the page.
		int pageStart = renderer.getViewPosition(), pageEnd = renderer.getReadPosition();
		assertTrue(pageStart > 0);
		// The stored last-read position must equal the start of the page on screen.
		assertEquals(pageStart, BookmarkManager.instance.getLastReadPositionForBook(book).positionData);

		restart(controller);
		assertTrue(App.viewable() instanceof BookView);
		renderer = renderer();
		assertEquals(book.getId(), renderer.getBook().getId());
		int shown = renderer.getViewPosition();
		// After the restart the shown page may begin anywhere from the stored position up to just
		// before the old page end.
		assertTrue(pageStart + " <= " + shown + " < " + pageEnd, shown >= pageStart && shown < pageEnd);
	}

	private static ActivityController<MainActivity> restart(ActivityController<MainActivity> controller) throws Exception {
		controller.pause().stop().destroy();
		return App.start();
	}
}
