/*
 * Parses queued books one at a time on a background task. addBook puts a book at the head of the
 * queue and starts a task if none is running. The task takes the head, extracts EPUB books and
 * adds them to the library, then removes the book and fetches the next one under the same lock. It
 * ends once the queue is empty, and the most recently added book is always processed next.
 */
package org.brinelia.managers;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.Brinelia;
import org.brinelia.manager.extractors.EPUBExtractor;
import org.brinelia.objects.book.Book;

public class BookParser {

	public static BookParser instance = new BookParser();

	private List<Book> books = new ArrayList<Book>();
	private boolean running = false;
	private LibraryManager lib = LibraryManager.instance;

	private BookParser() {

	}

	private synchronized void start() {
		running = true;
		new BookParserTask().execute();
	}

	// Under the lock with addBook, so a book added while the queue runs empty either is taken by
	// the running task or finds running false and starts a new one.
	private synchronized Book getNextBook() {
		running = books != null && books.size() > 0;
		return running ? books.get(0) : null;
	}

	public synchronized void addBook(Book book) {
		books.add(0, book);
		if (!running)
			start();
	}

	private class BookParserTask extends AsyncTask<Void, Book, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Book book = getNextBook();
			while (book != null) {
				try {
					// Status is 0 when parsing starts, 1 after a successful extraction, and 2,
					// with the exception message, on failure.
					book.setStatus(0);

					if (book.isEPUB()) {
						new EPUBExtractor().extractBook(book);
						book.setStatus(1);
						lib.addBook(book);
					}
					publishProgress(book);
				} catch (Exception e) {
					// Errors while recording the failure are ignored, so the finally block still
					// advances the queue.
					try {
						book.setStatus(2);
						book.setErrorMessage(e.getMessage());
						Log.e("Parsing book", e.getLocalizedMessage());
					} catch (Exception ignored) {
					}
				} finally {
					synchronized (BookParser.this) {
						books.remove(book);
						book = getNextBook();
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Book... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread for each published book; values holds just that one book.
			Brinelia.showMessage("Book \"" + values[0].title + "\" added to library.");
		}

	}

}
