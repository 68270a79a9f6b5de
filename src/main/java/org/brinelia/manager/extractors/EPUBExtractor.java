/*
 * Fills a Book from an EPUB file. It reads the cached metadata, copies size, title and encoding,
 * and saves the book. It then stores one table-of-contents bookmark per chapter under the book's
 * id, adds authors, annotation and language, and finally decodes and attaches a cover. Progress is
 * reported in steps from 10 to 100 along the way.
 */
package org.brinelia.manager.extractors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.managers.BookmarkManager;
import org.brinelia.managers.DataStore;
import org.brinelia.managers.EPUBMetadataManager;
import org.brinelia.managers.LibraryManager;
import org.brinelia.objects.FileEntity;
import org.brinelia.objects.StoreImage;
import org.brinelia.objects.book.Author;
import org.brinelia.objects.book.Book;
import org.brinelia.objects.book.Bookmark;
import org.brinelia.source.epub.EPUBChapter;
import org.brinelia.source.epub.EPUBMetadata;

public class EPUBExtractor implements BookExtractor {

	@Override
	public Book extractBook(Book book) throws Exception {

		book.setProgress(10);
		EPUBMetadata metadata = EPUBMetadataManager.extract(book.sourcePath);
		book.setProgress(20);

		book.size = metadata.fileSize;
		book.startPosition = 0L;
		book.endPosition = metadata.contentSize;
		book.title = metadata.title;
		book.setEncoding(metadata.encoding);
		// The book is saved here, before the contents are built, so the book.getId() read below
		// comes after the save.
		DataStore.saveOrUpdateObject(book);

		List<Bookmark> content = extractContent(book, metadata);
		for (Bookmark bookmark : content) {
			bookmark.bookId = book.getId();
		}
		book.setProgress(80);
		BookmarkManager.instance.addContent(content);

		if (metadata.authors.size() > 0)
			for (String author : metadata.authors) {
				Author a = new Author();
				// Each author string goes whole into the first name, with no splitting into parts.
				a.setFirstName(author);
				book.addAuthor(a);
			}

		book.getExtended().annotation = metadata.description;
		book.getExtended().srcLang = metadata.lang;

		book.setProgress(90);
		if (metadata.cover != null) {
			FileEntity file = new FileEntity(metadata.cover.path);

			// Any failure while reading, decoding or resizing the cover is swallowed, and the book
			// is still returned, just without a cover.
			try {
				Bitmap cover = BitmapFactory.decodeStream(file.getInputStream());
				cover = LibraryManager.instance.createBookCover(cover);
				StoreImage storeImage = new StoreImage(cover);
				book.setCover(storeImage);
			} catch (Exception e) {
			}
		}

		book.setProgress(100);

		return book;
	}

	/**
	 * Turns each table-of-contents chapter into a bookmark, keeping chapter order, level, title
	 * and href; the caller sets bookId.
	 */
	private List<Bookmark> extractContent(Book book, EPUBMetadata metadata) throws Exception {
		List<Bookmark> content = new ArrayList<Bookmark>();

		List<EPUBChapter> chapters = metadata.getTableOfContents();

		for (EPUBChapter epubChapter : chapters) {
			Bookmark bookmark = new Bookmark();
			// table of contents entry
			bookmark.type = 2;
			bookmark.chapterLevel = epubChapter.level;
			bookmark.name = epubChapter.title;
			bookmark.href = epubChapter.href;
			content.add(bookmark);
		}

		return content;
	}
}
