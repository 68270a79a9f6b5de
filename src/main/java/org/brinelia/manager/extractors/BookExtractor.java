/*
 * Contract for filling in a Book from its source file and returning that book.
 */
package org.brinelia.manager.extractors;

import org.brinelia.objects.book.Book;

public interface BookExtractor {

	Book extractBook(Book book) throws Exception;
}
