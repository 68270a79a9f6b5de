/*
 * Keeps the in-memory book list the rest of the app reads, and coordinates start-up loading and
 * book removal across the other managers and DataStore. getAllBooks hands out the live list
 * itself, so PrepareResourceManager adds queued books to it directly.
 */
package org.brinelia.managers;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.Bookmark;
import org.brinelia.utils.Utils;

/**
 * The list of books and the start-up loading of everything stored.
 */
public class LibraryManager {

	public static LibraryManager instance = new LibraryManager();

	private List<Book> books = new ArrayList<Book>();

	private LibraryManager() {
	}

	/**
	 * Reads settings, profile style, books and bookmarks; runs before the splash.
	 */
	public void load() throws Exception {
		// Settings must load first, because ProfileManager.load reads settings.pageColor.
		SettingsManager.instance.load();
		ProfileManager.load();
		books = DataStore.loadList(new Book());
		BookmarkManager.instance.init();
	}

	public List<Book> getAllBooks() {
		return books;
	}

	/**
	 * Stores a parsed book with its authors, extended data and cover (BookParser thread).
	 */
	public void addBook(Book book) throws Exception {
		// A book with no title is named after its source file.
		if (Utils.isEmpty(book.title))
			book.title = new File(book.sourcePath).getName();
		book.lang = book.getExtended().srcLang;
		DataStore.saveOrUpdateObject(book);
		// The same book object may already be listed by PrepareResourceManager, so it is added
		// only once.
		if (!books.contains(book))
			books.add(book);
	}

	/**
	 * Removes the book with its links, bookmarks and quotes; deleteFile also deletes the source.
	 */
	public void removeBook(Book book, boolean deleteFile) throws Exception {
		for (Bookmark bookmark : BookmarkManager.instance.getAllBookmarksForBook(book))
			BookmarkManager.instance.removeBookmark(bookmark);
		SQLiteDatabase db = DataStore.getWritableDatabase();
		String[] args = new String[] { String.valueOf(book.getId()) };
		db.delete("quotes", "bookId = ?", args);
		// Authors are deleted through book_author before those link rows go, because the subquery
		// needs them.
		db.delete("authors", "id in (select authorId from book_author where bookId = ?)", args);
		db.delete("book_author", "bookId = ?", args);
		if (book.getCover() != null)
			DataStore.deleteObject(book.getCover());
		DataStore.deleteObject(book.getExtended());
		DataStore.deleteObject(book);
		books.remove(book);
		if (deleteFile)
			new File(book.sourcePath).delete();
	}

	/**
	 * Scales a cover to fit the box BookLabel draws, keeping its proportions.
	 */
	public Bitmap createBookCover(Bitmap cover) {
		// Worked example: a finger-tip size of 100 gives height 150 and width 115. A 600x800 cover
		// scales by min(0.1917, 0.1875) = 0.1875, giving 113x150.
		int height = (int) (DensityManager.getFingerTipSize() * 1.5);
		int width = (int) (height / 1.3);
		float scale = Math.min((float) width / cover.getWidth(), (float) height / cover.getHeight());
		return Bitmap.createScaledBitmap(cover, Math.round(cover.getWidth() * scale), Math.round(cover.getHeight() * scale), true);
	}

	/**
	 * Null when there is none or it can no longer be opened.
	 */
	public Book getLastReadBook() {
		int id = SettingsManager.instance.getSettings().lastReadBookId;
		// All three must hold: a matching id, status 1 and a readable source.
		for (Book book : books)
			if (book.getId() == id && book.getStatus() == 1 && book.isSourceAvailable())
				return book;
		return null;
	}

	public void setLastReadBook(Book book) throws Exception {
		// The choice is written to the database at once.
		SettingsManager.instance.getSettings().lastReadBookId = book.getId();
		SettingsManager.instance.saveSettings();
	}
}
