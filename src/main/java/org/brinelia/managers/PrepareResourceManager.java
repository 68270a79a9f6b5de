/*
 * Scans the application folder once, in name order. For each EPUB not yet known, it adds a
 * placeholder book to the library's live list and hands it to BookParser.
 */
package org.brinelia.managers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.brinelia.objects.book.Book;
import org.brinelia.utils.Utils;

/**
 * Runs on the splash thread after LibraryManager.load: queues the EPUB files of the app folder
 * that the library does not hold yet.
 */
public class PrepareResourceManager {

	public void process() throws Exception {
		List<Book> books = LibraryManager.instance.getAllBooks();
		File[] files = new File(Utils.getAppPath()).listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (File file : files) {
			// A book counts as known only by exact absolute path; the extension check ignores
			// case.
			if (!file.getName().toLowerCase().endsWith(".epub") || isInLibrary(books, file.getAbsolutePath()))
				continue;
			// Listed at once with status 0; BookParser stores it when parsed.
			Book book = new Book();
			book.sourcePath = file.getAbsolutePath();
			book.title = file.getName();
			book.size = (int) file.length();
			books.add(book);
			BookParser.instance.addBook(book);
		}
	}

	private boolean isInLibrary(List<Book> books, String path) {
		for (Book book : books)
			if (path.equals(book.sourcePath))
				return true;
		return false;
	}
}
