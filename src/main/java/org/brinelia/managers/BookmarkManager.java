/*
 * Keeps every bookmark in memory, loaded once by init, and writes each change through DataStore.
 * Entries are told apart by type: 0 is a book's last read position, 1 is what getBookmarksForBook
 * returns, and 2 is a table-of-contents entry as EPUBExtractor creates. Queries filter the list by
 * book id and type and return new lists sorted by percentagePosition.
 */
package org.brinelia.managers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.Bookmark;

public class BookmarkManager {

	public static BookmarkManager instance = new BookmarkManager();

	private List<Bookmark> bookmarks = new ArrayList<Bookmark>();

	private BookmarkManager() {
	}

	public void init() throws Exception {
		bookmarks = DataStore.loadList(new Bookmark());
	}

	public Bookmark getLastReadPositionForBook(Book book) {
		return getLastReadPositionForBook(book.getId());
	}

	/**
	 * Returns the first type-0 entry for the book, or null when there is none.
	 */
	private Bookmark getLastReadPositionForBook(int bookId) {
		for (Bookmark bookmark : bookmarks)
			if (bookmark.bookId == bookId && bookmark.type == 0) {
				return bookmark;
			}
		return null;
	}

	public List<Bookmark> getContentForBook(Book book) {
		return getContentForBook(book.getId());
	}

	private List<Bookmark> getContentForBook(int bookId) {
		List<Bookmark> content = new ArrayList<Bookmark>();
		for (Bookmark bookmark : bookmarks)
			if (bookmark.bookId == bookId && bookmark.type == 2) {
				content.add(bookmark);
			}
		return sort(content);
	}

	/**
	 * Sorts in place by ascending percentagePosition; Collections.sort is stable, so entries with
	 * equal positions keep their list order.
	 */
	private List<Bookmark> sort(List<Bookmark> list) {
		Collections.sort(list, new Comparator<Bookmark>() {

			public int compare(Bookmark b1, Bookmark b2) {
				return b1.percentagePosition == b2.percentagePosition ? 0 : (b1.percentagePosition > b2.percentagePosition ? 1 : -1);
			}

		});
		return list;
	}

	public List<Bookmark> getBookmarksForBook(Book book) {
		return getBookmarksForBook(book.getId());
	}

	public List<Bookmark> getAllBookmarksForBook(Book book) {
		return getAllBookmarksForBook(book.getId());
	}

	private List<Bookmark> getBookmarksForBook(int bookId) {
		List<Bookmark> marks = new ArrayList<Bookmark>();
		for (Bookmark bookmark : bookmarks) {
			if (bookmark.bookId == bookId && bookmark.type == 1)
				marks.add(bookmark);
		}

		return sort(marks);
	}

	/**
	 * Returns entries of every type for the book, mixed together in one position order.
	 */
	private List<Bookmark> getAllBookmarksForBook(int bookId) {
		List<Bookmark> marks = new ArrayList<Bookmark>();
		for (Bookmark bookmark : bookmarks) {
			if (bookmark.bookId == bookId)
				marks.add(bookmark);
		}

		return sort(marks);
	}

	public void saveBookmark(Bookmark bookmark) throws Exception {
		// only one last read position is kept per book
		if (bookmark.type == 0) {
			// The new position takes over the old entry's id and replaces it in memory, so the
			// save carries the same id rather than a new one.
			Bookmark oldPosition = getLastReadPositionForBook(bookmark.bookId);
			if (oldPosition != null) {
				bookmark.setId(oldPosition.getId());
				bookmarks.remove(oldPosition);
			}
		}
		bookmarks.add(bookmark);
		processBookmark(bookmark);
		DataStore.saveOrUpdateObject(bookmark);
	}

	public void removeBookmark(Bookmark bookmark) throws Exception {
		bookmarks.remove(bookmark);
		DataStore.deleteObject(bookmark);
	}

	/**
	 * Normalises each entry and adds it to memory first, then saves them all in one DataStore
	 * transaction.
	 */
	public void addContent(List<Bookmark> content) throws Exception {
		for (int i = 0; i < content.size(); i++) {
			processBookmark(content.get(i));
			bookmarks.add(content.get(i));
		}
		DataStore.saveOrUpdateObjects(content, new Bookmark());
	}

	/**
	 * Collapses runs of spaces in name and text by repeating the pair-to-one replace until no pair
	 * is left: four spaces become two on the first pass and one on the second. Only the space
	 * character is touched, and both fields must be non-null or indexOf throws.
	 */
	private void processBookmark(Bookmark bookmark) {
		String s = bookmark.name;
		while (s.indexOf("  ") > -1) {
			s = s.replace("  ", " ");
		}
		bookmark.name = s;

		s = bookmark.text;
		while (s.indexOf("  ") > -1) {
			s = s.replace("  ", " ");
		}
		bookmark.text = s;
	}
}
